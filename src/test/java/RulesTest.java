/*
 * Checks the game's rules by calling GameCanvas, TileMap and Player methods directly on the live
 * canvas while its thread idles on the menu. setUp boots to the menu and loads level one, so each
 * test starts at the bottom of map1 with a fresh player and enemies. Each test sets fields by
 * hand, calls one method and asserts the exact numbers it leaves. tearDown stops the MIDlet, so
 * the next setUp gets a new canvas.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, called on the running canvas while it waits on the menu, where its
 * thread leaves the game alone. Level one is loaded first, as New game does.
 */
public class RulesTest {

	/**
	 * These shortcuts are set again in every setUp, because each start replaces the canvas and its
	 * statics.
	 */
	GameCanvas g;
	Player p;
	TileMap map;
	Actor[] e;

	@Before
	public void setUp() {
		g = Phone.toMenu();
		g.loadLevel();
		p = GameCanvas.player;
		map = GameCanvas.map;
		e = GameCanvas.enemies;
	}

	@After
	public void tearDown() throws InterruptedException {
		Phone.stop();
	}

	/**
	 * Compares the three in-memory score fields only; the record store is read by the tests that
	 * need it.
	 */
	private void assertScores(int first, int second, int third) {
		assertArrayEquals(new int[] {first, second, third}, new int[] {g.firstScore, g.secondScore, g.thirdScore});
	}

	@Test
	public void loadMapReadsBothLayersOfEachShippedMap() {
		// One wall cell per map, listed in order: map1, map2, map3 and map4.
		int[][] walls = {{2, 100}, {6, 105}, {3, 110}, {5, 98}};
		for (int m = 0; m < 4; m++) {
			map.loadMap("/map" + (m + 1) + ".txt");
			// The maps are indexed [x][y], with 11 columns of 130 rows each.
			assertEquals(11, map.tileMap.length);
			assertEquals(130, map.tileMap[0].length);
			assertEquals(11, map.collisionMap.length);
			assertEquals(130, map.collisionMap[0].length);
			int tiles = 0, blocked = 0;
			for (int x = 0; x < 11; x++) {
				for (int y = 0; y < 130; y++) {
					tiles += map.tileMap[x][y];
					if (map.collisionMap[x][y] != 0) {
						blocked++;
					}
				}
			}
			assertEquals("every tile is 1", 11 * 130, tiles);
			// The 24 blocked cells are the 11 of the bottom row plus 13 in the short walls.
			assertEquals("five short walls and the bottom row", 24, blocked);
			assertEquals(2, map.collisionMap[walls[m][0]][walls[m][1]]);
			assertEquals(2, map.collisionMap[10][129]);
		}
	}

	@Test
	public void wallsAndScreenEdgesBlockThePlayerAndTheTank() {
		// State 1 with direction 0 is walking up; from its start the player steps to posY 150 on
		// free tiles.
		p.state = 1;
		Player.direction = 0;
		p.move();
		assertEquals("a free tile lets the player walk", 150, p.posY);
		// At scrollY 1508, posY 102 puts map1's wall directly above the player.
		map.scrollY = 1508;
		p.posY = 102;
		p.move();
		assertEquals("a wall ahead blocks", 102, p.posY);
		map.scrollY = 1872;
		p.posY = 162;
		// checkCollision takes a direction (0 up, 1 down, 2 right, 3 left) and returns 1 when the
		// way is blocked.
		assertEquals(0, map.checkCollision(1));
		p.posY = 166;
		assertEquals("the bottom row is a wall", 1, map.checkCollision(1));
		p.posX = 0;
		assertEquals("the left edge", 1, map.checkCollision(3));
		p.posY = -2;
		assertEquals("the top edge", 1, map.checkCollision(0));
		p.posX = 156;
		assertEquals("the right edge", 1, map.checkCollision(2));
		Player.direction = 2;
		p.move();
		assertEquals(156, p.posX);
		Actor tank = e[4];
		tank.active = true;
		tank.posX = 80;
		tank.posY = 150;
		// updateCanMove clears canMove for an active tank with a wall ahead, here at posY 156 but
		// not at 150.
		map.updateCanMove();
		assertTrue(tank.canMove);
		tank.posY = 156;
		map.updateCanMove();
		assertFalse("a wall stops the tank", tank.canMove);
	}

	@Test
	public void scrollMapScrollsOnlyPastTheMiddleAndStopsAtTheEnds() {
		p.state = 1;
		Player.direction = 0;
		map.scrollMap();
		// At posY 150 the player is below the middle, so the player moves and the map does not.
		assertEquals("below the middle the player walks", 150, p.posY);
		assertEquals(1872, map.scrollY);
		p.posY = 102;
		e[0].active = true;
		e[0].posY = 50;
		e[1].posY = 50;
		// At posY 102 the map scrolls 4 instead, from 1872 to 1868, and active enemies move down
		// 4, from 50 to 54, to keep their place on the map; inactive ones stay put.
		map.scrollMap();
		assertEquals(1868, map.scrollY);
		assertEquals(102, p.posY);
		assertEquals("active enemies keep their place on the map", 54, e[0].posY);
		assertEquals(50, e[1].posY);
		map.scrollY = 0;
		map.scrollMap();
		assertEquals("at the top the player walks on", 98, p.posY);
		assertEquals(0, map.scrollY);
		// Facing down at scrollY 1872 the map cannot scroll further, so the player walks from 110
		// to 114; at 1000 the map scrolls to 1004 and the enemy moves back to 50.
		Player.direction = 1;
		map.scrollY = 1872;
		p.posY = 110;
		map.scrollMap();
		assertEquals("at the bottom the player walks", 114, p.posY);
		assertEquals(1872, map.scrollY);
		map.scrollY = 1000;
		map.scrollMap();
		assertEquals(1004, map.scrollY);
		assertEquals(50, e[0].posY);
	}

	@Test
	public void updateSpawnsGivesAnEntryTheFirstFreeSoldierSlotOrLetsItWait() {
		Player.direction = 0;
		// At scrollY 1780 entry 2 of level1Spawns falls due; slot 0 is busy, so the soldier takes
		// slot 1 at y 1776 - 1780 = -4, just above the screen.
		map.scrollY = 1780;
		e[0].active = true;
		g.updateSpawns();
		assertTrue(e[1].active);
		assertEquals(g.level1Spawns[0][2], e[1].posX);
		assertEquals(1776 - 1780, e[1].posY);
		assertEquals(2, e[1].spawnIndex);
		assertEquals(1, g.soldierSpawned[2]);
		assertFalse(e[2].active);
		// The entry is reset and slots 2 and 3 are filled, so all four soldier slots are busy.
		g.soldierSpawned[2] = 0;
		e[2].active = true;
		e[3].active = true;
		g.updateSpawns();
		assertEquals("with all four slots busy the entry waits", 0, g.soldierSpawned[2]);
	}

	@Test
	public void shotsDealTheLevelGrenadesNineAndAKillAddsTheScore() {
		Actor s = e[0];
		s.active = true;
		// All bullet slots are at (0, 0), and a soldier at its default place is not hit, so its
		// points stay at 4.
		g.checkBulletHits();
		assertEquals("free slots hit no enemy at the top-left", 4, s.points);
		s.posX = 40;
		s.posY = 50;
		s.spawnIndex = 3;
		p.weaponLevel = 2;
		// The shot at (42, 60) lands inside the soldier at (40, 50); with weaponLevel 2 it takes 4
		// - 2 = 2 points, clears the slot's y and starts the blast.
		g.playerBullets[0][0] = 42;
		g.playerBullets[1][0] = 60;
		g.checkBulletHits();
		assertEquals("a shot on level 2 deals 2", 2, s.points);
		assertEquals(0, g.playerBullets[1][0]);
		assertTrue(g.blastActive);
		assertEquals(0, p.score);
		// With weapon 1, slot 4 holds a grenade: 2 - 9 = -7, the soldier enters state 3 and the
		// score gains 40.
		p.weapon = 1;
		g.playerBullets[0][4] = 42;
		g.playerBullets[1][4] = 60;
		g.checkBulletHits();
		assertEquals("a grenade deals 9", -7, s.points);
		assertEquals(3, s.state);
		assertEquals(40, p.score);
		// updateGame clears the dying soldier and marks its spawn entry 3 as -1.
		g.updateGame();
		assertFalse(s.active);
		assertEquals("the entry never comes back", -1, g.soldierSpawned[3]);
	}

	@Test
	public void enemyShotsAndTankContactCostEnergyAndNoneLeftEndsTheGame() {
		e[0].active = true;
		// The player is placed at (0, -2), so the free enemy slots at (0, 0) miss.
		p.posX = 0;
		p.posY = -2;
		g.checkEnemyBulletHits();
		assertEquals("free slots miss a player at the top-left", 100, p.energy);
		// A shot 4 right and 10 down of the player's corner hits: energy falls 100 - 3 = 97 and
		// the slot's x is cleared.
		g.enemyBullets[0][0] = p.posX + 4;
		g.enemyBullets[1][0] = p.posY + 10;
		g.checkEnemyBulletHits();
		assertEquals("a soldier's strength", 97, p.energy);
		assertEquals(0, g.enemyBullets[0][0]);
		// A tank on the player costs 20: 97 - 20 = 77, which leaves energy, so the screen stays on
		// the menu.
		e[4].active = true;
		e[4].posX = p.posX;
		e[4].posY = p.posY;
		g.checkBossCollision();
		assertEquals(77, p.energy);
		assertEquals("energy is left, so no game over", 1, g.screenState);
		// With 20 left the same contact brings energy to 0, which puts the player in state 3 and
		// the screen in game over, state 8.
		p.energy = 20;
		g.checkBossCollision();
		assertEquals(0, p.energy);
		assertEquals(3, p.state);
		assertEquals(8, g.screenState);
	}

	@Test
	public void updateHighScoresPutsTheScoreInItsPlace() {
		// 400 is below all three scores, so the table is unchanged; 700 takes third place only.
		p.score = 400;
		g.updateHighScores();
		assertScores(10000, 1000, 500);
		p.score = 700;
		g.updateHighScores();
		assertScores(10000, 1000, 700);
		// 2000 takes second place, 1000 moves to third and 500 drops off; 50000 pushes every entry
		// down one place.
		p.score = 2000;
		g.updateHighScores();
		assertScores(10000, 2000, 1000);
		p.score = 50000;
		g.updateHighScores();
		assertScores(50000, 10000, 1000);
	}

	@Test
	public void scoresMakeARoundTripThroughTheRecordStore() throws Exception {
		g.firstScore = 30;
		g.secondScore = 20;
		g.thirdScore = 10;
		// saveScores(false) writes the three fields, and loadScores reads them back into the
		// fields.
		g.saveScores(false);
		g.firstScore = g.secondScore = g.thirdScore = 0;
		g.loadScores();
		assertScores(30, 20, 10);
		// With no store left, loadScores leaves the fields as they are.
		RecordStore.deleteRecordStore("scores");
		g.loadScores();
		assertScores(30, 20, 10);
		// saveScores(true) writes the defaults 10000, 1000 and 500 rather than the fields.
		g.saveScores(true);
		g.firstScore = 0;
		g.loadScores();
		assertScores(10000, 1000, 500);
	}

	@Test
	public void offscreenShotsFreeTheirSlotAtEachEdge() {
		int[][] b = g.playerBullets;
		// Four shots sit just past the left, right, top and bottom edges, and the fifth is on the
		// screen at (50, 50).
		int[][] at = {{-4, 50}, {176, 50}, {50, -4}, {50, 208}, {50, 50}};
		for (int i = 0; i < 5; i++) {
			b[0][i] = at[i][0];
			b[1][i] = at[i][1];
		}
		// Enemy slot 2 is placed off the right edge at x 180; after the call all five enemy slots
		// read as free.
		g.enemyBullets[0][2] = 180;
		g.enemyBullets[1][2] = 20;
		g.removeOffscreenBullets();
		assertEquals(4, Phone.freeSlots(b, 0, 3));
		assertEquals("a shot on the screen flies on", 0, Phone.freeSlots(b, 4, 4));
		assertEquals(5, Phone.freeSlots(g.enemyBullets, 0, 4));
	}
}
