/*
 * Plays each job end to end on a live MIDlet. Phone.start, toMenu or toPlay boot the emulator and
 * step through the splash, menu and story. Each test then presses keys through the canvas's own
 * handlers and polls its public fields until the game thread reaches the expected state. Timing
 * rests on Phone.ticks, which sleeps about 100 ms per tick plus 50 ms, and on waitFor, which polls
 * every 10 ms for up to 15 seconds. Player, map and enemies are GameCanvas statics, so each test
 * reads them only after its own start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.junit.After;
import org.junit.Test;

/**
 * One test for each job a player reaches, numbered as in the job list, each played through the
 * running MIDlet with the canvas's own key handlers.
 */
public class JobsTest {

	/**
	 * Stops the MIDlet and joins its game thread, so the next test's start does not meet a canvas
	 * that is still ticking.
	 */
	@After
	public void end() throws InterruptedException {
		Phone.stop();
	}

	@Test
	public void job1StartShowsTheSplashThenTheMenuAndWritesDefaultScores() throws Exception {
		GameCanvas g = Phone.start();
		assertNotNull(g.logoImage);
		// A fresh in-memory store already holds the three default scores right after start, before
		// any game has been played.
		assertArrayEquals(new int[] {10000, 1000, 500}, Phone.storedScores());
		// Ten ticks is about 1050 ms, which is still inside the 30-tick splash, so screenState
		// must still be 0.
		Phone.ticks(10);
		assertEquals("the splash stays for 30 ticks", 0, g.screenState);
		// The time is taken before the presses, so the check below measures only how fast three
		// centre presses reach the menu; 1500 ms is well short of the 30-tick splash.
		long pressed = System.currentTimeMillis();
		Phone.press(-5);
		Phone.press(-5);
		Phone.press(-5);
		Phone.waitFor("the menu shows", () -> g.screenState == 1);
		assertTrue("three presses end the splash early", System.currentTimeMillis() - pressed < 1500);
	}

	@Test
	public void job2MenuMovesWrapsChoosesAndJumpsToTheQuitPage() {
		GameCanvas g = Phone.toMenu();
		// Four down presses (-2) move from item 0 to item 4, the last of the five items.
		for (int i = 0; i < 4; i++) {
			Phone.press(-2);
		}
		assertEquals(4, g.menuIndex);
		// Key 56 is the digit 8, which moves down like -2, so from item 4 it wraps to item 0.
		Phone.press(56);
		assertEquals("down wraps to the top", 0, g.menuIndex);
		Phone.press(-1);
		assertEquals("up wraps to the bottom", 4, g.menuIndex);
		// Key 50 (digit 2) moves up from 4 to 3, and then 49 (digit 1) leaves the index at 3.
		Phone.press(50);
		Phone.press(49);
		assertEquals("a key the menu ignores", 3, g.menuIndex);
		assertEquals(0, g.menuSelection);
		// Key 53 (digit 5) chooses the highlighted item, as centre does.
		Phone.press(53);
		assertEquals("About", 3, g.menuSelection);
		// -7 leaves the About page for the menu, and -6 on the menu chooses the still-highlighted
		// item 3 again.
		Phone.press(-7);
		Phone.press(-6);
		assertEquals(3, g.menuSelection);
		// The first -7 leaves About; the second, pressed on the menu, opens item 4.
		Phone.press(-7);
		Phone.press(-7);
		assertEquals("the right softkey jumps to the quit page", 4, g.menuSelection);
	}

	@Test
	public void job3NewGameRunsTheStoryLoadingAndTitleIntoPlay() {
		GameCanvas g = Phone.toMenu();
		// Centre on item 0 starts a new game with the story screen, state 2.
		Phone.press(-5);
		Phone.waitFor("the story scrolls up", () -> g.screenState == 2 && g.storyY < 180);
		// Near its last line the story ends by itself; toPlay ends it with a key.
		Phone.waitFor("the level title shows", () -> {
			// Each poll pulls storyY to -190 at most, so the story ends without a key and the
			// title screen, state 4, follows by itself.
			if (g.storyY > -190) {
				g.storyY = -190;
			}
			return g.screenState == 4;
		});
		long shown = System.currentTimeMillis();
		assertEquals(0, g.level);
		// Cell [2][100] is a wall only in map1; the level-two test checks that it is 0 once map2
		// is loaded.
		assertEquals("map1 is loaded", 2, GameCanvas.map.collisionMap[2][100]);
		Phone.waitFor("play starts", () -> g.screenState == 5);
		// The title stays for at least 900 ms before play starts.
		assertTrue(System.currentTimeMillis() - shown >= 900);
		assertEquals(1872, GameCanvas.map.scrollY);
		assertEquals(100, GameCanvas.player.energy);
	}

	@Test
	public void job4WalkingUpScrollsTheMapAndWallsAndEdgesBlock() throws InterruptedException {
		GameCanvas g = Phone.toPlay();
		Player p = GameCanvas.player;
		TileMap map = GameCanvas.map;
		// The up key is held through keyPressed alone, so the thread keeps moving until
		// keyReleased.
		g.keyPressed(-1);
		Phone.waitFor("the map scrolls", () -> map.scrollY < 1860);
		g.keyReleased(-1);
		// Once the map scrolls, the player is held at posY 102 and the map moves instead.
		assertEquals("the player stays at the middle", 102, p.posY);
		// One tick lets the step already under way finish; the three ticks after it prove nothing
		// moves without a held key.
		Phone.ticks(1);
		int scrolled = map.scrollY;
		Phone.ticks(3);
		assertEquals("the scroll stops with the key", scrolled, map.scrollY);
		// The wall at row 100 of map1 stands just above the player from scrollY 1508.
		map.scrollY = 1528;
		// Key 50 (digit 2) also walks up; from scrollY 1528 it scrolls 20 more before the wall
		// stops it at 1508.
		g.keyPressed(50);
		Phone.waitFor("the wall stops the scroll", () -> map.scrollY == 1508);
		Phone.ticks(3);
		assertEquals(1508, map.scrollY);
		assertEquals(102, p.posY);
		g.keyReleased(50);
		// Key 52 (digit 4) walks left until posX reaches 0; the two extra ticks show the edge
		// holds it there.
		g.keyPressed(52);
		Phone.waitFor("the player walks to the left edge", () -> p.posX == 0);
		Phone.ticks(2);
		assertEquals(0, p.posX);
		g.keyReleased(52);
		// Key 51 (digit 3) sets direction 5 and # leaves it unchanged; posX staying 0 shows
		// neither press moved the player.
		Phone.press(51);
		Phone.press(35);
		assertEquals("key 3 turns the body up and right; # does nothing", 5, Player.direction);
		assertEquals(0, p.posX);
	}

	@Test
	public void job5ShotsFlyFourAtOnceAndGrenadesComeFromTheStock() {
		GameCanvas g = Phone.toPlay();
		Player p = GameCanvas.player;
		// Centre fires into slot 0 at posX + 8, and row 2 of that slot reads 180 once it is fired.
		Phone.press(-5);
		assertEquals(p.posX + 8, g.playerBullets[0][0]);
		assertEquals(180, g.playerBullets[2][0]);
		// Key 53 (digit 5) also fires; with one shot already flying, these presses fill slots 0 to
		// 3 and slot 4 stays free.
		for (int i = 0; i < 4; i++) {
			Phone.press(53);
		}
		assertEquals("four shots at most", 0, Phone.freeSlots(g.playerBullets, 0, 3));
		assertEquals("shots leave the grenade's slot", 1, Phone.freeSlots(g.playerBullets, 4, 4));
		assertEquals(9, p.grenades);
		// Key 48 (digit 0) throws a grenade into slot 4 and takes one from the stock of 9.
		Phone.press(48);
		assertEquals(8, p.grenades);
		assertEquals(180, g.playerBullets[2][4]);
		// A second throw while slot 4 is still busy leaves the stock at 8.
		Phone.press(48);
		assertEquals("a grenade in flight costs nothing", 8, p.grenades);
	}

	@Test
	public void job6EnemiesComeFromTheTablesFireAndDieForTheirScore() {
		GameCanvas g = Phone.toPlay();
		Player p = GameCanvas.player;
		Actor soldier = GameCanvas.enemies[0];
		// The first soldier takes slot 0 at the x given by the first row of level1Spawns.
		Phone.waitFor("a soldier comes from the spawn table", () -> soldier.active);
		assertEquals(g.level1Spawns[0][1], soldier.posX);
		// -4 walks right until posX reaches 44, where the player stands under the soldier's line
		// of fire.
		g.keyPressed(-4);
		Phone.waitFor("the player stands below the soldier", () -> p.posX >= 44);
		g.keyReleased(-4);
		Phone.waitFor("the soldier's shot hurts", () -> p.energy < 100);
		assertEquals("the soldier faces down", 1, soldier.facing);
		// Several shots may land before the poll sees them, so the test checks only that the loss
		// is a multiple of the soldier's strength.
		assertEquals("by its strength", 0, (100 - p.energy) % soldier.strength);
		// Key 50 (digit 2) turns the player up toward the soldier, and each poll fires with centre
		// until the soldier is gone.
		Phone.press(50);
		Phone.waitFor("shots kill the soldier", () -> {
			Phone.press(-5);
			return !soldier.active;
		});
		// The soldier is worth 40, and its spawn entry is marked -1 so it never comes back.
		assertEquals(40, p.score);
		assertEquals(-1, g.soldierSpawned[1]);
		// Jumping to scrollY 1640 makes the first row of level1Tanks due; tanks use slot 4 of
		// enemies.
		GameCanvas.map.scrollY = 1640;
		Actor tank = GameCanvas.enemies[4];
		Phone.waitFor("a tank comes from its table", () -> tank.active);
		assertEquals(g.level1Tanks[0][0], tank.posX);
		int y = tank.posY;
		Phone.waitFor("the tank rolls forward", () -> tank.posY > y + 2);
	}

	@Test
	public void job7PauseHaltsPlayUntilContinueOrMenu() throws InterruptedException {
		GameCanvas g = Phone.toPlay();
		// The shot fired here gives the pause check something that moves.
		Phone.press(-5);
		Phone.press(-6);
		assertEquals(6, g.screenState);
		// One tick settles the thread, then the shot's y, row 1 of slot 0, must not change over
		// three more ticks.
		Phone.ticks(1);
		int y = g.playerBullets[1][0];
		Phone.ticks(3);
		assertEquals("the shot stands still", y, g.playerBullets[1][0]);
		Phone.press(-5);
		assertEquals("the pause screen ignores centre", 6, g.screenState);
		// -6 toggles the pause, so a second press resumes play, state 5.
		Phone.press(-6);
		assertEquals(5, g.screenState);
		Phone.waitFor("the shot flies on", () -> g.playerBullets[1][0] != y);
		// Pausing again and pressing -7 leaves the game for the menu, state 1.
		Phone.press(-6);
		Phone.press(-7);
		assertEquals(1, g.screenState);
		Phone.press(-5);
		Phone.ticks(2);
		assertEquals("New game starts with the story", 2, g.screenState);
		Phone.press(-5);
		Phone.waitFor("a new game plays", () -> g.screenState == 5);
		// The new game starts again from the bottom of map1.
		assertEquals(1872, GameCanvas.map.scrollY);
	}

	@Test
	public void job8RightSoftkeyInPlayEndsTheMIDlet() {
		// In play, -7 ends the MIDlet at once, without the quit page.
		Phone.toPlay();
		Phone.press(-7);
		Phone.waitFor("the MIDlet ends", Phone::ended);
	}

	@Test
	public void job9LevelEndSavesTheScoreAndLoadsTheNextMap() throws Exception {
		GameCanvas g = Phone.toPlay();
		// A score of 5000 ranks between 10000 and 1000, so the save visibly shifts the table.
		GameCanvas.player.score = 5000;
		Phone.scrollToLevelEnd(g);
		// Level one has no boss, so its end goes straight to state 7.
		assertEquals(7, g.screenState);
		Phone.waitFor("the score is saved", () -> g.scoresSaved);
		// 5000 takes second place, 1000 moves to third and 500 drops off.
		assertArrayEquals(new int[] {10000, 5000, 1000}, Phone.storedScores());
		Phone.waitFor("level two plays", () -> g.screenState == 5);
		// Level index 1 is the second level, and it raises the weapon level to 2.
		assertEquals(1, g.level);
		assertEquals(2, GameCanvas.player.weaponLevel);
		assertEquals("map2 is loaded", 2, GameCanvas.map.collisionMap[6][105]);
		assertEquals(0, GameCanvas.map.collisionMap[2][100]);
		assertEquals(1872, GameCanvas.map.scrollY);
	}

	/** Cuts the level-end wipe short and waits for the next level to play. */
	private static void nextLevel(GameCanvas g, int level) {
		Phone.waitFor("level " + (level + 1) + " plays", () -> {
			// Raising wipeX to at least 172 on every poll ends the wipe at once.
			g.wipeX = Math.max(g.wipeX, 172);
			return g.screenState == 5 && g.level == level;
		});
	}

	/** Ends the level that plays, turns with the given key and shoots until the boss dies. */
	private static Actor fightBoss(GameCanvas g, int type, int turn) {
		// On levels two to four the level's end leads to the boss, state 9, rather than straight
		// to state 7.
		Phone.scrollToLevelEnd(g);
		assertEquals(9, g.screenState);
		Phone.waitFor("the boss comes", () -> Actor.bossSpawned);
		Actor boss = GameCanvas.enemies[0];
		assertEquals(type, boss.type);
		// Fewer than five free enemy slots means the boss has fired at least once.
		Phone.waitFor("the boss fires", () -> Phone.freeSlots(g.enemyBullets, 0, 4) < 5);
		Phone.press(turn);
		// With its points set to 1, a single hit kills the boss, so the test does not depend on
		// the boss's full strength.
		boss.points = 1;
		Phone.waitFor("a shot kills the boss", () -> {
			Phone.press(-5);
			return g.screenState == 7;
		});
		return boss;
	}

	@Test
	public void job10BossesEndLevelsTwoToFourAndTheWinLeadsToTheMenu() throws Exception {
		GameCanvas g = Phone.toPlay();
		GameCanvas.player.score = 5000;
		// Level one is ended first, so the first boss fought is the level-two boss, type 4.
		Phone.scrollToLevelEnd(g);
		nextLevel(g, 1);
		// Key 50 (digit 2) turns the player up to shoot at the level-two boss.
		Actor boss = fightBoss(g, 4, 50);
		assertTrue("the level 2 boss follows the player from x 88", boss.posX < 88);
		Phone.waitFor("the score is saved", () -> g.scoresSaved);
		// The 5000 saved at level one's end sat in second place; the run's higher score now holds
		// that place, and 1000 stays third.
		assertArrayEquals("the run keeps one place", new int[] {10000, GameCanvas.player.score, 1000}, Phone.storedScores());
		nextLevel(g, 2);
		// Shots to the right cross the supertank and the emplacement as they bob.
		fightBoss(g, 5, -4);
		nextLevel(g, 3);
		fightBoss(g, 6, -4);
		// After the last boss, type 6, the win picture loads, then the game returns to the menu
		// with the level reset to 0.
		Phone.waitFor("the win picture shows", () -> g.winImage != null);
		Phone.waitFor("back to the menu", () -> g.screenState == 1);
		assertEquals(0, g.level);
	}

	@Test
	public void job11GameOverSavesTheScoreAndANewGameStartsAtLevelOne() throws Exception {
		GameCanvas g = Phone.toPlay();
		Player p = GameCanvas.player;
		// 700 ranks third, and 3 energy is enough for one soldier's shot to end the game, as in
		// the rules test where a shot costs 3.
		p.score = 700;
		p.energy = 3;
		Phone.waitFor("a soldier comes", () -> GameCanvas.enemies[0].active);
		g.keyPressed(-4);
		Phone.waitFor("the player stands below the soldier", () -> p.posX >= 44);
		g.keyReleased(-4);
		Phone.waitFor("the soldier's shot ends the game", () -> g.screenState == 8);
		assertTrue(p.energy <= 0);
		Phone.waitFor("the score is saved", () -> g.scoresSaved);
		// 700 replaces 500 in third place.
		assertArrayEquals(new int[] {10000, 1000, 700}, Phone.storedScores());
		// Waiting for the menu's first paint loads the images the story needs before New game is
		// chosen.
		Phone.waitForMenu(g);
		// The first centre starts a new game and the second cuts the story short.
		Phone.press(-5);
		Phone.press(-5);
		Phone.waitFor("a new game plays", () -> g.screenState == 5);
		assertEquals(0, g.level);
		assertEquals(100, GameCanvas.player.energy);
		assertEquals(0, GameCanvas.player.score);
		assertEquals(1, GameCanvas.player.weaponLevel);
		assertEquals(1872, GameCanvas.map.scrollY);
	}

	@Test
	public void job12ScoresShowFromTheStoreAndPersistAcrossStarts() throws Exception {
		// Deletes the emulator's file store under the user's home folder; the reverse order
		// removes files before their folders, so the run starts from the defaults.
		File home = new File(System.getProperty("user.home"), ".microemulator");
		if (home.exists()) {
			Files.walk(home.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		// "--rms file" keeps the store on disk, so it outlives the stop below.
		GameCanvas g = Phone.toPlay("--rms", "file");
		GameCanvas.player.score = 5000;
		Phone.scrollToLevelEnd(g);
		Phone.waitFor("the score is saved", () -> g.scoresSaved);
		Phone.stop();
		GameCanvas again = Phone.toMenu("--rms", "file");
		// The fields are zeroed, so the values checked below can only come from the store, read
		// when the Scores page opens.
		again.firstScore = again.secondScore = again.thirdScore = 0;
		// Down then centre opens item 1, the scores page.
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(1, again.menuSelection);
		assertArrayEquals(new int[] {10000, 5000, 1000}, new int[] {again.firstScore, again.secondScore, again.thirdScore});
		Phone.press(-5);
		assertEquals("the scores page ignores centre", 1, again.menuSelection);
		Phone.press(-7);
		assertEquals(0, again.menuSelection);
	}

	/** Opens a scrolling page from the menu and leaves it with the right softkey. */
	private static void scrollsAndGoesBack(int item) {
		// item is the number of down presses from item 0, and so the index of the page to open.
		GameCanvas g = Phone.toMenu();
		for (int i = 0; i < item; i++) {
			Phone.press(-2);
		}
		Phone.press(-5);
		assertEquals(item, g.menuSelection);
		// The page starts at this creditsY and scrolls by lowering it.
		int top = g.creditsY;
		Phone.waitFor("the text scrolls", () -> g.creditsY < top - 10);
		Phone.press(-5);
		assertEquals("centre does nothing here", item, g.menuSelection);
		Phone.press(-7);
		assertEquals(0, g.menuSelection);
		// Leaving the page puts creditsY back at the canvas height, so the page scrolls from the
		// bottom the next time it opens.
		assertEquals(g.getHeight(), g.creditsY);
	}

	@Test
	public void job13HelpScrollsAndGoesBack() {
		scrollsAndGoesBack(2);
	}

	@Test
	public void job14AboutScrollsAndGoesBack() {
		scrollsAndGoesBack(3);
	}

	@Test
	public void job15QuitPageGoesBackOrEndsTheMIDlet() {
		GameCanvas g = Phone.toMenu();
		// Up from item 0 wraps to item 4, the quit page, and its picture loads once the page is
		// shown.
		Phone.press(-1);
		Phone.press(-5);
		assertEquals(4, g.menuSelection);
		Phone.waitFor("the game-over picture shows", () -> g.gameOverImage != null);
		Phone.press(-5);
		assertEquals("the quit page ignores centre", 4, g.menuSelection);
		// -7 goes back to the menu with the highlight still on item 4.
		Phone.press(-7);
		assertEquals(0, g.menuSelection);
		// The first -6 chooses item 4 again, and the second, on the quit page, ends the MIDlet.
		Phone.press(-6);
		Phone.press(-6);
		Phone.waitFor("the MIDlet ends", Phone::ended);
	}
}
