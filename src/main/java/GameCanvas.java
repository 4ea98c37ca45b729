/*
 * Runs a scrolling shooter on a full-screen MIDP canvas. The constructor starts one thread, and
 * run() advances the game about every 100 ms according to screenState; it then forces paint to
 * draw that same state. Key events change screenState, the menu fields, the player's heading and
 * the bullet slots, and run() then moves and tests the bullets. Bullets live in the columns of
 * int[3][5] arrays holding x, y and heading, and a slot is free when x and y are both 0. The
 * static map, player, enemies and images are shared with TileMap, Player and Actor, and the top
 * three scores are kept in a record store named scores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas
  extends Canvas
  implements Runnable
{
  /**
   * run() calls exit() on this object once its loop stops because running went false.
   */
  public C_MIDlet midlet;
  /**
   * Full-screen background, loaded once by the constructor. paint draws it under the play area in
   * states 5, 7 and 9, and drawPause shows it behind the pause labels.
   */
  public Image backPic;
  /**
   * Origin of the 176x208 play area, centred on screen; a 240x320 display gives 32 and 56. The
   * constructor sets both once setFullScreenMode(true) has given the canvas the whole screen.
   */
  public int offsetX;
  public int offsetY;
  /**
   * Shared scrolling map: screen y equals map y minus map.scrollY. run() ends the scrolling part
   * of a level once scrollY falls to 0 or below.
   */
  public static TileMap map = new TileMap();
  /**
   * Created only when level 0 loads; later levels reuse the same object.
   */
  public static Player player;
  /**
   * Slots 0-3 hold soldiers and slot 4 the heavier enemy during scrolling play. In the boss phase
   * clearImages(0) nulls all five and spawnBoss refills only slot 0. Every branch taken while
   * Actor.bossPhase is true must therefore touch only enemies[0].
   */
  public static Actor[] enemies = new Actor[5];
  /**
   * Graphics of the paint call in progress, set by paint and again by drawGame. player.draw() and
   * the enemies' draw() take no Graphics argument.
   */
  public static Graphics currentGraphics;
  /**
   * Started as the last step of the constructor; it runs run() until running goes false.
   */
  public Thread gameThread = new Thread(this);
  /**
   * Cleared by the right softkey on the quit page and by -7 during play. run() then leaves its
   * loop and calls midlet.exit().
   */
  public boolean running = true;
  /**
   * Selects both the per-tick work in run() and the drawing in paint: 0 splash, 1 menu, 2 story, 3
   * loading, 4 level title, 5 scrolling play, 6 pause, 7 level-end wipe, 8 game over, 9 boss
   * fight.
   */
  public int screenState = 0;
  /**
   * Page shown while screenState is 1: 0 main list, 1 scores, 2 help, 3 about, 4 quit
   * confirmation. run() also scrolls creditsY whenever this is 2 or 3, whatever the screen state.
   */
  public int menuSelection = 0;
  /**
   * Highlighted row of the main list, 0-4 in menuItems order. The up and down keys wrap it at both
   * ends.
   */
  public int menuIndex = 0;
  /**
   * Current level, 0-3. loadLevel, clearImages, spawnBoss and drawLevelWipe all branch on it, and
   * level 0 is the one level that ends without a boss fight.
   */
  public int level = 0;
  /**
   * The order must match the menuIndex cases in keyPressed and the row positions in drawMenu.
   */
  public String[] menuItems = { "New game", "Check the scores", "Help", "About", "Quit" };
  /**
   * Texts of the quit page: index 0 is the centred message, 1 the bottom-left label and 2 the
   * bottom-right label, placed to match the -6 quit key and the -7 back key.
   */
  public String[] endTexts = { "ThanksForYourSupports", "Quit", "Back" };
  /**
   * Index 0 is the heading of the scores page, and 1-3 are the rank labels drawn beside
   * firstScore, secondScore and thirdScore.
   */
  public String[] scoreTexts = { "Check the scores", "1", "2", "3" };
  /**
   * Rolled upward by drawCredits with 18 pixels per line. The roll stops at a fixed storyY, so
   * with 17 lines the last one is still mid-screen at that point.
   */
  public String[] storyLines = { "The World War II", "was near the end", "Evil shadow of", "Fascist will be", "reach the end", "In order to win", "the battle our", "army will launch", "the decisive", "battleto Japan", "Headquarters gave", "a command XX team", "will be the vanguard", "They will start", "the attack under", "the lead of the", "team header" };
  /**
   * Loaded on demand by drawMenu. drawStory nulls menuImage and drawLoading nulls backImage, so
   * neither is held during play.
   */
  public Image menuImage = null;
  public Image backImage = null;
  /**
   * Loaded on demand by drawGameOver, by the quit page and by drawLevelWipe. run() nulls both
   * gameOverImage and winImage on every tick of scrolling play.
   */
  public Image gameOverImage = null;
  public Image winImage = null;
  /**
   * Sheet of 12x12 HUD icons. loadLevel loads it and clearImages releases it.
   */
  public Image thingsImage = null;
  /**
   * Static sprite sheets that loadLevel loads only when null and clearImages releases. A level
   * therefore reloads only the sheets the previous release dropped.
   */
  public static Image mapImage = null;
  public static Image actorImage = null;
  public static Image gunSoldierImage = null;
  public static Image missileSoldierImage = null;
  public static Image tankImage = null;
  /**
   * Boss sheets, loaded by spawnBoss for levels 1, 2 and 3 respectively and released by
   * clearImages stage 1.
   */
  public static Image bossImage = null;
  public static Image superTankImage = null;
  public static Image emplacementImage = null;
  public static Image bulletImage = null;
  public static Image bombImage = null;
  public static Image blastImage = null;
  /**
   * Top of the story roll. drawCredits subtracts 2 per frame, and it is set back to 190 wherever
   * the game returns to the menu.
   */
  public int storyY = 190;
  /**
   * run() leaves the story for loading once this is false. drawCredits clears it at the end of the
   * roll, and any key press clears it earlier.
   */
  public boolean storyRunning = true;
  /**
   * Set by loadLevel. In state 3, run() loads while it is false and moves on to the level title
   * once it is true. Level ends, game over and leaving from pause clear it so the next load runs.
   */
  public boolean levelStarted;
  /**
   * Counts the ticks of the level title. Values 0-10 each add one, so state 4 lasts 12 ticks,
   * about 1.2 s at the 100 ms pace.
   */
  public byte transitionCounter;
  /**
   * Grenade animation frame 0-2, advanced by drawBullets on every frame while weapon is 1.
   */
  public byte bombFrame;
  /**
   * Row 0 holds x and row 1 map y of the soldier entries. loadLevel points it at one of the levelN
   * tables, which are only read.
   */
  public int[][] spawnPoints = new int[2][18];
  /**
   * Same layout as spawnPoints, with six entries, for the enemy in slot 4.
   */
  public int[][] tankSpawnPoints = new int[2][6];
  /**
   * Map y values run from high to low because scrollY falls toward 0 during play, and the level
   * ends when it reaches 0. Each row must keep 18 entries (6 for the tank tables) to match the
   * loop bounds in updateSpawns.
   */
  public int[][] level1Spawns = { { 136, 40, 120, 24, 56, 24, 8, 120, 136, 56, 136, 136, 8, 56, 8, 136, 8, 40 }, { 1968, 1872, 1776, 1696, 1456, 1440, 1360, 1296, 1088, 912, 880, 704, 640, 496, 400, 336, 240, 240 } };
  public int[][] level1Tanks = { { 80, 80, 48, 16, 96, 64 }, { 1632, 1344, 1168, 864, 544, 272 } };
  public int[][] level2Spawns = { { 40, 56, 120, 88, 56, 88, 104, 120, 136, 56, 72, 136, 8, 56, 24, 9, 136, 40 }, { 1872, 1776, 1776, 1648, 1456, 1456, 1376, 1296, 1088, 912, 704, 704, 640, 496, 416, 368, 336, 240 } };
  public int[][] level2Tanks = { { 144, 80, 96, 16, 128, 64 }, { 1568, 1168, 896, 672, 496, 272 } };
  public int[][] level3Spawns = { { 120, 56, 120, 88, 88, 104, 40, 120, 136, 56, 152, 152, 56, 24, 24, 152, 136, 40 }, { 1888, 1776, 1776, 1648, 1456, 1376, 1344, 1296, 1088, 912, 816, 704, 496, 448, 416, 368, 336, 240 } };
  public int[][] level3Tanks = { { 144, 144, 96, 16, 112, 80 }, { 1568, 1184, 992, 704, 448, 272 } };
  public int[][] level4Spawns = { { 88, 120, 56, 88, 72, 104, 152, 56, 88, 88, 120, 152, 40, 72, 88, 56, 88, 120 }, { 1872, 1872, 1648, 1648, 1408, 1408, 1248, 1168, 1168, 960, 960, 784, 704, 704, 528, 448, 448, 448 } };
  public int[][] level4Tanks = { { 144, 144, 32, 144, 144, 80 }, { 1728, 1392, 1216, 992, 480, 288 } };
  /**
   * Per-entry spawn state: 0 not yet on screen, 1 currently spawned, -1 killed and never spawned
   * again. tankSpawned uses the same values for tankSpawnPoints.
   */
  public byte[] soldierSpawned = new byte[18];
  public byte[] tankSpawned = new byte[6];
  /**
   * Rows are x, y and heading. Columns 0-3 are shots and column 4 the grenade. Headings: 180 up,
   * 360 down, 90 right, 270 left, 225 up-left, 135 up-right, 315 down-left, 45 down-right.
   */
  public int[][] playerBullets = new int[3][5];
  /**
   * Same layout as playerBullets. In scrolling play column i belongs to enemies[i]; in the boss
   * fight the boss fills any free column.
   */
  public int[][] enemyBullets = new int[3][5];
  /**
   * Set by TileMap.scrollMap when the map scrolls up or down. Cleared on every key release and on
   * every boss-phase tick; moveBullets reads them to change the vertical bullet steps.
   */
  public static boolean scrollingUp;
  public static boolean scrollingDown;
  /**
   * Scratch references for the collision tests; each test replaces them with the arrays returned
   * by getOffsets, getShotHitbox or getHitbox.
   */
  private int[] playerBounds = new int[4];
  private int[] playerRect = new int[4];
  private int[] enemyRect = new int[4];
  private int[] bulletRect = new int[4];
  /**
   * Width of each of the four black bars in the wipes. It grows by 4 per frame, so on a 240-wide
   * screen a wipe finishes on its 61st frame.
   */
  public int wipeX;
  /**
   * Blast animation frame: 0 idle, 1-3 drawn.
   */
  public int blastFrame;
  /**
   * Loaded by the constructor and dropped by run() once the menu is reached.
   */
  public Image logoImage;
  /**
   * Counts splash frames in drawSplashLogo. The logo shows while it is below 30, run() leaves the
   * splash at 30, and key presses jump it ahead.
   */
  public int splashTimer = 0;
  /**
   * Top three scores, kept in descending order by updateHighScores and persisted by saveScores and
   * loadScores.
   */
  public int firstScore;
  public int secondScore;
  public int thirdScore;
  /**
   * Set by any bullet hit; drawBlast plays three frames at blastX, blastY and then clears it.
   */
  public boolean blastActive;
  /**
   * Keeps states 7 and 8, which repeat every tick, from updating and saving the scores more than
   * once per level end. loadLevel clears it.
   */
  public boolean scoresSaved;
  /** The score this game last put into the top three, 0 while it has no place there. */
  public int savedScore;
  /**
   * Position of the shot that last hit, in play-area coordinates.
   */
  public int blastX;
  public int blastY;
  /**
   * Parameter passed through a field: checkBulletHits sets it before each bulletHitsEnemy call.
   */
  public int currentEnemyIndex;
  public int currentShooterIndex;
  /**
   * Scroll offset of the help and about text. It starts at the screen height so the text enters
   * from the bottom; run() moves it up 5 per tick and wraps it.
   */
  public int creditsY;
  
  public GameCanvas(C_MIDlet midlet)
  {
    this.midlet = midlet;
    
    setFullScreenMode(true);
    this.offsetX = getWidth() / 2 - 88;
    this.offsetY = getHeight() / 2 - 104;
    // Start the help and about scroll at the bottom edge, which is known only after full-screen
    // mode is set.
    this.creditsY = getHeight();
    // Under MIDP this returns null when the MIDlet owns no record stores, which marks a first run.
    String[] scores = RecordStore.listRecordStores();
    try
    {
      this.logoImage = Image.createImage("/logo.png");
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    // On a first run saveScores(true) writes the default table 10000/1000/500; loadScores then
    // reads it back, so both paths leave the fields set from the store.
    if (scores == null)
    {
      saveScores(true);
      loadScores();
    }
    else
    {
      loadScores();
    }
    try
    {
      this.backPic = Image.createImage("/backPic.png");
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    // The thread starts last, so run() sees every field the constructor sets.
    this.gameThread.start();
  }
  
  /**
   * Called by run() on each tick of state 3 while levelStarted is false; each case ends by setting
   * levelStarted, so it runs once per level. It loads any still-null shared sheet, then by level
   * selects the spawn tables and map file, builds fresh enemies in all five slots, zeroes counters
   * and spawn flags, leaves the boss phase and resets the player, map and blast.
   */
  public void loadLevel()
  {
    // A failed load only prints the stack trace and leaves the field null.
    if (mapImage == null) {
      try
      {
        mapImage = Image.createImage("/map.png");
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    if (actorImage == null) {
      try
      {
        actorImage = Image.createImage("/actor.png");
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    if (this.thingsImage == null) {
      try
      {
        this.thingsImage = Image.createImage("/things.png");
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    if (gunSoldierImage == null) {
      try
      {
        gunSoldierImage = Image.createImage("/gunsoldier.png");
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    if (missileSoldierImage == null) {
      try
      {
        missileSoldierImage = Image.createImage("/missilesoldier.png");
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    if (tankImage == null) {
      try
      {
        tankImage = Image.createImage("/tank.png");
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    if (bulletImage == null) {
      try
      {
        bulletImage = Image.createImage("/bullet.png");
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    if (bombImage == null) {
      try
      {
        bombImage = Image.createImage("/bomb.png");
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    if (blastImage == null) {
      try
      {
        blastImage = Image.createImage("/blast.png");
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    byte index;
    switch (this.level)
    {
    case 0: 
      // Clearing scoresSaved lets the next level end record the score. Only level 0 zeroes
      // savedScore, so a new game starts without a place in the table while later levels keep it.
      this.scoresSaved = false;
      this.savedScore = 0;
      // Assigns the level's table itself, not a copy.
      this.spawnPoints = this.level1Spawns;
      this.tankSpawnPoints = this.level1Tanks;
      map.loadMap("/map1.txt");
      // Only level 0 builds a new Player; the later cases reuse player.
      player = new Player();
      player.reset();
      
      // All five slots get new Actor objects because clearImages nulls slots at level ends and at
      // the boss fight. initStats follows construction for each.
      enemies[0] = new Actor(1);
      enemies[1] = new Actor(2);
      enemies[2] = new Actor(1);
      enemies[3] = new Actor(2);
      
      enemies[4] = new Actor(3);
      enemies[0].initStats();
      enemies[1].initStats();
      enemies[2].initStats();
      enemies[3].initStats();
      
      enemies[4].initStats();
      // Zeroed so the level title runs its full 12 ticks.
      this.transitionCounter = 0;
      this.bombFrame = 0;
      // Zeroing every flag also clears the -1 marks left by the previous level.
      for (index = 0; index < 18; index++) {
        this.soldierSpawned[index] = 0;
      }
      for (index = 0; index < 6; index++) {
        this.tankSpawned[index] = 0;
      }
      // bossPhase false selects the scrolling-play branches everywhere. bossSpawned false lets the
      // first boss-phase tick in run() call spawnBoss exactly once.
      Actor.bossPhase = false;
      Actor.bossSpawned = false;
      player.resetAll();
      map.reset();
      this.blastActive = false;
      this.levelStarted = true;
      
      break;
    case 1: 
      // Levels 1-3 repeat level 0's setup but keep the existing Player object and savedScore.
      // updateHighScores can then replace the entry this game made at an earlier level end.
      this.scoresSaved = false;
      this.spawnPoints = this.level2Spawns;
      this.tankSpawnPoints = this.level2Tanks;
      map.loadMap("/map2.txt");
      
      enemies[0] = new Actor(1);
      enemies[1] = new Actor(2);
      enemies[2] = new Actor(1);
      enemies[3] = new Actor(2);
      
      enemies[4] = new Actor(3);
      enemies[0].initStats();
      enemies[1].initStats();
      enemies[2].initStats();
      enemies[3].initStats();
      
      enemies[4].initStats();
      this.transitionCounter = 0;
      this.bombFrame = 0;
      for (index = 0; index < 18; index++) {
        this.soldierSpawned[index] = 0;
      }
      for (index = 0; index < 6; index++) {
        this.tankSpawned[index] = 0;
      }
      Actor.bossPhase = false;
      Actor.bossSpawned = false;
      player.resetAll();
      map.reset();
      this.blastActive = false;
      this.levelStarted = true;
      
      break;
    case 2: 
      this.scoresSaved = false;
      this.spawnPoints = this.level3Spawns;
      this.tankSpawnPoints = this.level3Tanks;
      map.loadMap("/map3.txt");
      
      enemies[0] = new Actor(1);
      enemies[1] = new Actor(2);
      enemies[2] = new Actor(1);
      enemies[3] = new Actor(2);
      
      enemies[4] = new Actor(3);
      enemies[0].initStats();
      enemies[1].initStats();
      enemies[2].initStats();
      enemies[3].initStats();
      
      enemies[4].initStats();
      this.transitionCounter = 0;
      this.bombFrame = 0;
      for (index = 0; index < 18; index++) {
        this.soldierSpawned[index] = 0;
      }
      for (index = 0; index < 6; index++) {
        this.tankSpawned[index] = 0;
      }
      Actor.bossPhase = false;
      Actor.bossSpawned = false;
      player.resetAll();
      map.reset();
      this.blastActive = false;
      this.levelStarted = true;
      
      break;
    case 3: 
      this.scoresSaved = false;
      this.spawnPoints = this.level4Spawns;
      this.tankSpawnPoints = this.level4Tanks;
      map.loadMap("/map4.txt");
      
      enemies[0] = new Actor(1);
      enemies[1] = new Actor(2);
      enemies[2] = new Actor(1);
      enemies[3] = new Actor(2);
      
      enemies[4] = new Actor(3);
      enemies[0].initStats();
      enemies[1].initStats();
      enemies[2].initStats();
      enemies[3].initStats();
      
      enemies[4].initStats();
      this.transitionCounter = 0;
      this.bombFrame = 0;
      for (index = 0; index < 18; index++) {
        this.soldierSpawned[index] = 0;
      }
      for (index = 0; index < 6; index++) {
        this.tankSpawned[index] = 0;
      }
      Actor.bossPhase = false;
      Actor.bossSpawned = false;
      player.resetAll();
      map.reset();
      this.blastActive = false;
      
      this.levelStarted = true;
      
      break;
    }
  }
  
  /**
   * Each tick of scrolling play, places the soldier and tank entries whose map y has just reached
   * the edge of the view the player is heading toward. It converts their map y to screen y and
   * marks them 1 so they are not placed twice. Entries marked -1 (killed) or 1 (on screen) are
   * skipped.
   */
  public void updateSpawns()
  {
    byte j;
    if (!Actor.bossPhase)
    {
      for (byte i = 0; i < 18; i++) {
        // Headings 2-7 match neither case, so nothing spawns while the player faces sideways or
        // diagonally.
        switch (Player.direction)
        {
        case 0: 
          // Heading 0 window: map y from scrollY - 16 to scrollY + 8, which is screen y -16 to 8
          // around the top edge. With scrollY 1880, level one's entry at 1872 appears at screen y
          // -8.
          if ((this.spawnPoints[1][i] <= map.scrollY + 8) && (this.spawnPoints[1][i] >= map.scrollY - 16) && (this.soldierSpawned[i] == 0)) {
            // Takes the first inactive slot of 0-3. When all four are busy the flag stays 0, so
            // the entry is retried on later ticks while it remains in the window.
            for (j = 0; j < 4; j++) {
              if (!enemies[j].active)
              {
                enemies[j].active = true;
                this.soldierSpawned[i] = 1;
                enemies[j].posX = this.spawnPoints[0][i];
                enemies[j].posY = (this.spawnPoints[1][i] - map.scrollY);
                // spawnIndex keeps the table index so updateGame can mark this entry -1 when
                // the enemy dies.
                enemies[j].spawnIndex = i;
                enemies[j].initStats();
                break;
              }
            }
          }
          break;
        case 1: 
          // Heading 1 window: map y from scrollY + 208 to scrollY + 224, which is screen y 208 to
          // 224 just below the 208-pixel play area.
          if ((this.spawnPoints[1][i] <= map.scrollY + 208 + 16) && (this.spawnPoints[1][i] >= map.scrollY + 208) && (this.soldierSpawned[i] == 0)) {
            for (j = 0; j < 4; j++) {
              if (!enemies[j].active)
              {
                enemies[j].active = true;
                this.soldierSpawned[i] = 1;
                enemies[j].posX = this.spawnPoints[0][i];
                enemies[j].posY = (this.spawnPoints[1][i] - map.scrollY);
                enemies[j].spawnIndex = i;
                enemies[j].initStats();
                break;
              }
            }
          }
          break;
        }
      }
      // Tanks use slot 4 alone. An entry found while slot 4 is busy stays 0 and is retried while
      // it remains in the window.
      for (byte i = 0; i < 6; i++) {
        switch (Player.direction)
        {
        case 0: 
          if ((this.tankSpawnPoints[1][i] <= map.scrollY + 8) && (this.tankSpawnPoints[1][i] >= map.scrollY - 16) && (this.tankSpawned[i] == 0) && (!enemies[4].active))
          {
            enemies[4].active = true;
            this.tankSpawned[i] = 1;
            enemies[4].posX = this.tankSpawnPoints[0][i];
            enemies[4].posY = (this.tankSpawnPoints[1][i] - map.scrollY);
            enemies[4].spawnIndex = i;
            enemies[4].initStats();
          }
          break;
        case 1: 
          if ((this.tankSpawnPoints[1][i] <= map.scrollY + 208 + 16) && (this.tankSpawnPoints[1][i] >= map.scrollY + 208) && (this.tankSpawned[i] == 0) && (!enemies[4].active))
          {
            enemies[4].active = true;
            this.tankSpawned[i] = 1;
            enemies[4].posX = this.tankSpawnPoints[0][i];
            enemies[4].posY = (this.tankSpawnPoints[1][i] - map.scrollY);
            enemies[4].spawnIndex = i;
            enemies[4].initStats();
          }
          break;
        }
      }
    }
  }
  
  /**
   * Starts the boss phase for levels 1-3; level 0 never gets here because run() sends it straight
   * to state 7. Player energy is refilled to 100 and slot 0 is replaced with this level's boss.
   * Setting Actor.bossSpawned keeps run() from calling this again.
   */
  public void spawnBoss()
  {
    player.energy = 100;
    switch (this.level)
    {
    case 1: 
      if (bossImage == null) {
        try
        {
          bossImage = Image.createImage("/boss.png");
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      // A new Actor replaces slot 0. Positions are in play-area coordinates, so posY 16 places the
      // boss near the top of the 208-pixel area.
      enemies[0] = new Actor(4);
      enemies[0].initStats();
      enemies[0].posX = 88;
      enemies[0].posY = 16;
      Actor.bossSpawned = true;
      
      break;
    case 2: 
      if (superTankImage == null) {
        try
        {
          superTankImage = Image.createImage("/supertank.png");
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      enemies[0] = new Actor(5);
      enemies[0].initStats();
      enemies[0].posX = 64;
      enemies[0].posY = 32;
      Actor.bossSpawned = true;
      
      break;
    case 3: 
      if (emplacementImage == null) {
        try
        {
          emplacementImage = Image.createImage("/emplacement.png");
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      enemies[0] = new Actor(6);
      enemies[0].initStats();
      enemies[0].posX = 64;
      enemies[0].posY = 16;
      Actor.bossSpawned = true;
      
      break;
    }
  }
  
  /**
   * Draws word four times, one pixel left, right, above and below, in the background colour (br,
   * bg, bb), then once on top in the foreground colour (fr, fg, fb), which gives a one-pixel
   * outline. position is a Graphics anchor; callers pass 17 (HCENTER|TOP), 65 (HCENTER|BASELINE),
   * 36 (LEFT|BOTTOM), 40 (RIGHT|BOTTOM) and 0.
   */
  public void drawOutlinedText(Graphics gc, String word, int tx, int ty, int position, int br, int bg, int bb, int fr, int fg, int fb)
  {
    gc.setColor(br, bg, bb);
    gc.drawString(word, tx + 1, ty, position);
    gc.drawString(word, tx - 1, ty, position);
    gc.drawString(word, tx, ty + 1, position);
    gc.drawString(word, tx, ty - 1, position);
    
    gc.setColor(fr, fg, fb);
    gc.drawString(word, tx, ty, position);
  }
  
  private void drawCredits(Graphics g, String[] lines)
  {
    // storyY is lowered before use, so the first frame already draws at 188. Line i sits at rollY
    // + 18*i.
    int rollY = this.storyY -= 2;
    for (int i = 0; i < this.storyLines.length; i++)
    {
      int y = i * 18 + rollY;
      // Lines whose y is 190 or more are hidden, so the text appears to rise out of a fixed line
      // at y 190. drawStory applies no translation.
      if (y < 190)
      {
        g.setColor(255, 0, 0);
        g.drawString(lines[i], getWidth() / 2 + 1, y, 17);
        g.drawString(lines[i], getWidth() / 2 - 1, y, 17);
        g.drawString(lines[i], getWidth() / 2 + 1, y + 1, 17);
        g.drawString(lines[i], getWidth() / 2 + 1, y - 1, 17);
        g.setColor(99, 57, 27);
        g.drawString(lines[i], getWidth() / 2, y, 17);
      }
    }
    // The end test is an exact match, so the start value and the 2-pixel step must land on -198.
    // From 190 that takes 194 frames.
    if (rollY == -198) {
      this.storyRunning = false;
    }
  }
  
  /**
   * Status bar across the last 12 pixels of the 208-pixel play area. The icons are 12x12 cells of
   * thingsImage at x 0, 12 and 24. It shows energy, the grenade stock (grenades, which drops by one
   * per grenade thrown), player.weaponLevel (the level number, which is also shot damage) and the
   * score.
   */
  public void drawHud(Graphics gc)
  {
    gc.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    
    gc.setColor(168, 110, 42);
    // The band starts at y 196, so it covers the last 12 rows of the map drawn under it.
    gc.fillRect(0, 196, 176, 12);
    
    drawSprite(gc, this.thingsImage, 0, 196, 0, 0, 12, 12);
    gc.setColor(255, 255, 255);
    gc.drawString("" + player.energy, 24, 196, 0);
    
    drawSprite(gc, this.thingsImage, 60, 196, 12, 0, 12, 12);
    gc.drawString("" + player.grenades, 77, 196, 0);
    
    drawSprite(gc, this.thingsImage, 96, 196, 24, 0, 12, 12);
    gc.drawString("" + player.weaponLevel, 108, 196, 0);
    
    // The score has no icon and starts at x 132, leaving 44 pixels before the band's right end.
    gc.drawString("" + player.score, 132, 196, 0);
  }
  
  public void drawIntro(Graphics g)
  {
    drawSplashLogo(g, getWidth() / 2, getHeight() / 2);
  }
  
  /**
   * Draws the menu page chosen by menuSelection. It first loads menu.png and back.png if drawStory
   * or drawLoading released them. The main list and the scores page translate the Graphics origin
   * into play-area coordinates; the other pages draw in screen coordinates.
   */
  public void drawMenu(Graphics gc)
  {
    gc.setColor(0);
    gc.fillRect(0, 0, 176, 208);
    int i;
    if (this.menuImage == null) {
      try
      {
        this.menuImage = Image.createImage("/menu.png");
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    if (this.backImage == null) {
      try
      {
        this.backImage = Image.createImage("/back.png");
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    switch (this.menuSelection)
    {
    case 0: 
      gc.drawImage(this.menuImage, 0, 0, 0);
      // After this translation the rows use the 176x208 play-area layout, so x 88 is the centre.
      gc.translate(this.offsetX, this.offsetY);
      for (i = 0; i < 5; i++) {
        // Row i sits at baseline y 84 + 20*i (84, 104, 124, 144, 164). The highlight cases below
        // repeat those values, so changing the spacing means changing both.
        drawOutlinedText(gc, this.menuItems[i], 88, 84 + i * 20, 65, 168, 110, 42, 255, 255, 255);
      }
      // The selected row is drawn again over its white copy in red, with the same outline.
      switch (this.menuIndex)
      {
      case 0: 
        drawOutlinedText(gc, this.menuItems[0], 88, 84, 65, 168, 110, 42, 255, 0, 0);
        break;
      case 1: 
        drawOutlinedText(gc, this.menuItems[1], 88, 104, 65, 168, 110, 42, 255, 0, 0);
        break;
      case 2: 
        drawOutlinedText(gc, this.menuItems[2], 88, 124, 65, 168, 110, 42, 255, 0, 0);
        break;
      case 3: 
        drawOutlinedText(gc, this.menuItems[3], 88, 144, 65, 168, 110, 42, 255, 0, 0);
        break;
      case 4: 
        drawOutlinedText(gc, this.menuItems[4], 88, 164, 65, 168, 110, 42, 255, 0, 0);
      }
      break;
    // Scores page: heading and Back label in screen coordinates, then a horizontal-only
    // translation for the table.
    case 1: 
      gc.drawImage(this.backImage, 0, 0, 0);
      drawOutlinedText(gc, this.scoreTexts[0], getWidth() / 2, 10, 17, 168, 110, 42, 255, 255, 255);
      
      drawOutlinedText(gc, "Back", getWidth(), getHeight(), 40, 168, 110, 42, 255, 255, 0);
      
      gc.translate(this.offsetX, 0);
      // Label row i sits at y 28*i + 40, so 68, 96 and 124, the same y values the three scores use
      // at x 90.
      for (i = 1; i < 4; i++)
      {
        drawOutlinedText(gc, this.scoreTexts[i], 20, i * 28 + 40, 0, 168, 110, 42, 255, 255, 255);
        
        drawOutlinedText(gc, "" + this.firstScore, 90, 68, 0, 168, 110, 42, 255, 255, 255);
        
        drawOutlinedText(gc, "" + this.secondScore, 90, 96, 0, 168, 110, 42, 255, 255, 255);
        
        drawOutlinedText(gc, "" + this.thirdScore, 90, 124, 0, 168, 110, 42, 255, 255, 255);
      }
      break;
    // Help and about pages draw scrolling text positioned by creditsY, which run() advances while
    // menuSelection is 2 or 3.
    case 2: 
      gc.drawImage(this.backImage, 0, 0, 0);
      drawHelp(gc);
      drawOutlinedText(gc, "Back", getWidth(), getHeight(), 40, 168, 110, 42, 255, 255, 0);
      break;
    case 3: 
      gc.drawImage(this.backImage, 0, 0, 0);
      drawAboutText(gc);
      drawOutlinedText(gc, "Back", getWidth(), getHeight(), 40, 168, 110, 42, 255, 255, 255);
      break;
    // Quit confirmation: it reuses the game-over art, with Quit bottom-left for -6 and Back
    // bottom-right for -7.
    case 4: 
      if (this.gameOverImage == null) {
        try
        {
          this.gameOverImage = Image.createImage("/gameover.png");
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      gc.setColor(0);
      gc.fillRect(0, 0, 176, 208);
      
      gc.drawImage(this.gameOverImage, 0, 0, 0);
      drawOutlinedText(gc, this.endTexts[1], 0, getHeight(), 36, 168, 110, 42, 255, 255, 255);
      
      drawOutlinedText(gc, this.endTexts[2], getWidth(), getHeight(), 40, 168, 110, 42, 255, 255, 255);
      
      drawOutlinedText(gc, this.endTexts[0], getWidth() / 2, 109, 17, 168, 110, 42, 255, 255, 0);
    }
  }
  
  /**
   * Releases the menu and game-over images because the story leads straight into play. backImage
   * is still drawn here and is released in drawLoading.
   */
  public void drawStory(Graphics gc)
  {
    this.menuImage = null;
    this.gameOverImage = null;
    gc.drawImage(this.backImage, 0, 0, 0);
    drawCredits(gc, this.storyLines);
  }
  
  /**
   * Releases backImage, paints a near-black fill reaching past the screen edges, and centres
   * Loading in the play area. The fill starts at y -20 and is 50 pixels taller than the screen.
   */
  public void drawLoading(Graphics gc)
  {
    this.backImage = null;
    gc.setColor(0, 0, 5);
    gc.fillRect(0, -20, getWidth(), getHeight() + 50);
    gc.translate(this.offsetX, this.offsetY);
    drawOutlinedText(gc, "Loading", 88, 104, 17, 168, 110, 42, 255, 255, 0);
  }
  
  /**
   * Shows the level name centred at (88, 104) of the play area while run() counts
   * transitionCounter in state 4.
   */
  public void drawLevelTitle(Graphics g)
  {
    g.setColor(0, 0, 5);
    g.fillRect(0, -20, getWidth(), getHeight() + 50);
    g.translate(this.offsetX, this.offsetY);
    switch (this.level)
    {
    case 0: 
      drawOutlinedText(g, "level one", 88, 104, 17, 168, 110, 42, 255, 255, 255);
      break;
    case 1: 
      drawOutlinedText(g, "level two", 88, 104, 17, 168, 110, 42, 255, 255, 255);
      break;
    case 2: 
      drawOutlinedText(g, "level Three", 88, 104, 17, 168, 110, 42, 255, 255, 255);
      break;
    case 3: 
      drawOutlinedText(g, "level four", 88, 104, 17, 168, 110, 42, 255, 255, 255);
    }
  }
  
  /**
   * Expects the caller to have translated to the play-area origin. Draw order sets layering: map
   * buffer, bullets, player, enemies, HUD, then blast, each later layer covering the earlier.
   */
  public void drawGame(Graphics g)
  {
    currentGraphics = g;
    map.render();
    g.drawImage(map.buffer, 0, 0, 0);
    drawBullets(g);
    player.draw();
    byte i;
    // In the boss fight slots 1-4 are null, so only slot 0 is drawn, without an active check.
    if (!Actor.bossPhase) {
      for (i = 0; i < 5; i++) {
        if (enemies[i].active) {
          enemies[i].draw();
        }
      }
    } else {
      enemies[0].draw();
    }
    drawHud(g);
    drawBlast(g);
  }
  
  /**
   * Pause screen: background plus Continue bottom-left (-6 resumes) and Menu bottom-right (-7
   * returns to the menu).
   */
  public void drawPause(Graphics gc)
  {
    gc.drawImage(this.backPic, 0, 0, 0);
    drawOutlinedText(gc, "Continue", 0, getHeight(), 36, 168, 110, 42, 255, 255, 0);
    
    drawOutlinedText(gc, "Menu", getWidth(), getHeight(), 40, 168, 110, 42, 255, 255, 0);
    gc.translate(this.offsetX, this.offsetY);
  }
  
  public void drawTransitionScreen(Graphics gc)
  {
    drawLevelWipe(gc);
  }
  
  /**
   * Game-over wipe. clearImages(1) runs on every frame with the level the game ended on: level 0
   * drops all sheets and enemies, levels 1-3 drop the stage 1 set. The four bars start at x 0,
   * w/4, w/2 and 3w/4 and each widen by wipeX. On a 240-wide screen they cover the screen once
   * wipeX reaches 60, and the state changes on the 61st frame.
   */
  public void drawGameOver(Graphics gc)
  {
    clearImages(1);
    if (this.gameOverImage == null) {
      try
      {
        this.gameOverImage = Image.createImage("/gameover.png");
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    gc.drawImage(this.gameOverImage, 0, 0, 0);
    gc.setColor(0);
    gc.fillRect(0, 0, this.wipeX, 350);
    gc.fillRect(getWidth() / 4, 0, this.wipeX, 350);
    gc.fillRect(getWidth() / 2, 0, this.wipeX, 350);
    gc.fillRect(getWidth() / 4 * 3, 0, this.wipeX, 350);
    byte i;
    // On completion it returns to the menu at level 0 with score 0 and weaponLevel 1, and the
    // story reset to play again.
    if (this.wipeX >= getWidth())
    {
      this.wipeX = 0;
      this.level = 0;
      player.weaponLevel = 1;
      this.levelStarted = false;
      this.screenState = 1;
      this.menuIndex = 0;
      this.storyY = 190;
      this.storyRunning = true;
      player.score = 0;
      // Clearing x and y frees the five player slots, since every free test reads only those two
      // rows.
      for (i = 0; i < 5; i++)
      {
        this.playerBullets[0][i] = 0;
        this.playerBullets[1][i] = 0;
      }
    }
    else
    {
      this.wipeX += 4;
    }
  }
  
  /**
   * Level-end wipe, using the same bars as drawGameOver. When the wipe completes it advances
   * level, sets player.weaponLevel to the new level number (1-4), clears player shots and goes to
   * loading; after level 3 it returns to the menu instead. The image release runs after this.level
   * has changed, so clearImages picks its branch from the new level.
   */
  public void drawLevelWipe(Graphics gc)
  {
    byte i;
    // After the last level the win image is drawn under the bars; earlier levels wipe over the
    // backPic that paint drew.
    if (this.level == 3)
    {
      clearImages(1);
      if (this.winImage == null) {
        try
        {
          this.winImage = Image.createImage("/win.png");
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      gc.drawImage(this.winImage, 0, 0, 0);
    }
    gc.setColor(0);
    gc.fillRect(0, 0, this.wipeX, 350);
    gc.fillRect(getWidth() / 4, 0, this.wipeX, 350);
    gc.fillRect(getWidth() / 2, 0, this.wipeX, 350);
    gc.fillRect(getWidth() / 4 * 3, 0, this.wipeX, 350);
    if (this.wipeX >= getWidth())
    {
      this.wipeX = 0;
      switch (this.level)
      {
      case 0: 
        // Level n+1 gets weaponLevel n+1, which sets both the shot sprite column and the damage
        // per shot.
        this.level = 1;
        player.weaponLevel = 2;
        this.levelStarted = false;
        this.screenState = 3;
        for (i = 0; i < 5; i++)
        {
          this.playerBullets[0][i] = 0;
          this.playerBullets[1][i] = 0;
        }
        // The new level is 1, and clearImages chooses its branch from it. Stage 0 drops the five
        // enemies and the soldier and tank sheets, while the map, player, bullet and blast sheets
        // stay for loadLevel to reuse.
        clearImages(0);
        break;
      case 1: 
        this.level = 2;
        player.weaponLevel = 3;
        this.levelStarted = false;
        this.screenState = 3;
        for (i = 0; i < 5; i++)
        {
          this.playerBullets[0][i] = 0;
          this.playerBullets[1][i] = 0;
        }
        // The new level is 2, so stage 1 drops enemies[0], the level sheets and the boss sheets.
        clearImages(1);
        break;
      case 2: 
        this.level = 3;
        player.weaponLevel = 4;
        this.levelStarted = false;
        this.screenState = 3;
        for (i = 0; i < 5; i++)
        {
          this.playerBullets[0][i] = 0;
          this.playerBullets[1][i] = 0;
        }
        clearImages(1);
        break;
      case 3: 
        // After level 3 the game returns to the menu. clearImages then sees level 0 and drops
        // every level sheet and all five enemies.
        this.level = 0;
        player.weaponLevel = 1;
        this.levelStarted = false;
        this.screenState = 1;
        this.menuIndex = 0;
        this.storyY = 190;
        this.storyRunning = true;
        for (i = 0; i < 5; i++)
        {
          this.playerBullets[0][i] = 0;
          this.playerBullets[1][i] = 0;
        }
        clearImages(1);
      }
    }
    else
    {
      this.wipeX += 4;
    }
  }
  
  public void drawSplashLogo(Graphics g, int x, int y)
  {
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, 176, 208);
    // Anchor 3 is HCENTER|VCENTER, so the logo is centred on (x, y). The white fill still covers
    // 176x208 once the logo disappears at 30.
    if (this.splashTimer < 30) {
      g.drawImage(this.logoImage, x, y, 3);
    }
    this.splashTimer += 1;
  }
  
  public void drawBlast(Graphics g)
  {
    if (this.blastActive)
    {
      // The frame advances before drawing, so a new blast shows cells at x 0, 10 and 20 on three
      // successive frames and then stops. A hit during the animation moves blastX and blastY but
      // does not restart the frames.
      this.blastFrame += 1;
      switch (this.blastFrame)
      {
      case 1: 
        drawSprite(g, blastImage, this.blastX, this.blastY, 0, 0, 10, 10);
        
        break;
      case 2: 
        drawSprite(g, blastImage, this.blastX, this.blastY, 10, 0, 10, 10);
        
        break;
      case 3: 
        drawSprite(g, blastImage, this.blastX, this.blastY, 20, 0, 10, 10);
        
        this.blastFrame = 0;
        this.blastActive = false;
      }
    }
  }
  
  public void paint(Graphics g)
  {
    // paint is driven by serviceRepaints in run(), so the
    // frame counters advanced in the draw methods move once per tick.
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    currentGraphics = g;
    switch (this.screenState)
    {
    case 0: 
      drawIntro(g);
      break;
    case 1: 
      drawMenu(g);
      break;
    case 2: 
      drawStory(g);
      break;
    case 3: 
      drawLoading(g);
      break;
    case 4: 
      drawLevelTitle(g);
      break;
    // Level-end wipe drawn over the background; drawLevelWipe itself changes screenState when it
    // finishes.
    case 7: 
      g.drawImage(this.backPic, 0, 0, 0);
      drawTransitionScreen(g);
      break;
    case 8: 
      drawGameOver(g);
      break;
    case 5: 
    // Scrolling play and the boss fight share one layout. The Pause and Exit labels sit at the
    // bottom corners of the screen and the game is drawn in between.
    case 9: 
      g.drawImage(this.backPic, 0, 0, 0);
      drawOutlinedText(g, "Pause", 0, getHeight(), 36, 168, 110, 42, 255, 255, 0);
      
      drawOutlinedText(g, "Exit", getWidth(), getHeight(), 40, 168, 110, 42, 255, 255, 0);
      
      // drawGame works in play-area coordinates; the translation is undone at once so the next
      // steps use screen coordinates.
      g.translate(this.offsetX, this.offsetY);
      drawGame(g);
      g.translate(-this.offsetX, -this.offsetY);
      // Redraws the background over rows 0 to offsetY - 1, covering anything drawn above the play
      // area at negative y. On a 240x320 screen that is rows 0-55. The band below the play area is
      // not redrawn, so the corner labels stay.
      g.setClip(0, 0, getWidth(), this.offsetY);
      g.drawImage(this.backPic, 0, 0, 0);
      break;
    case 6: 
      drawPause(g);
    }
  }
  
  // Draws one frame of a sprite sheet by clipping to the frame's area, then restores the clip
  public static void drawSprite(Graphics gc, Image img, int x, int y, int animFrame, int animLine, int spriteWidth, int spriteHeight)
  {
    int tx = gc.getClipX();
    int ty = gc.getClipY();
    int tw = gc.getClipWidth();
    int th = gc.getClipHeight();
    
    gc.setClip(x, y, spriteWidth, spriteHeight);
    // Anchor 20 is TOP|LEFT. The sheet is shifted left by animFrame and up by animLine, so its
    // cell at (animFrame, animLine) lands at (x, y), and the clip hides the rest.
    gc.drawImage(img, x - animFrame, y - animLine, 20);
    gc.setClip(tx, ty, tw, th);
  }
  
  /**
   * Overlap test of player shot slot `bullet` against enemies[currentEnemyIndex]; the caller must
   * set currentEnemyIndex first. The shot's box is the player's hitbox moved to the shot position.
   * Edges are inclusive, so boxes that only touch count as a hit. A free slot hits nothing.
   */
  public boolean bulletHitsEnemy(int bullet)
  {
    int eX = 0;int eY = 0;int eW = 0;int eH = 0;
    int bX = 0;int bY = 0;int bW = 0;int bH = 0;
    if ((this.playerBullets[0][bullet] == 0) && (this.playerBullets[1][bullet] == 0)) {
      return false;
    }
    
    // The box size comes from the player's shot hitbox for every slot, grenade included, so weapon
    // and weaponLevel do not change what counts as a hit.
    this.playerRect = player.getShotHitbox();
    this.enemyRect = enemies[this.currentEnemyIndex].getHitbox();
    
    bX = this.playerRect[0] + this.playerBullets[0][bullet];
    bY = this.playerRect[1] + this.playerBullets[1][bullet];
    bW = this.playerRect[2];
    bH = this.playerRect[3];
    
    eX = this.enemyRect[0] + enemies[this.currentEnemyIndex].posX;
    eY = this.enemyRect[1] + enemies[this.currentEnemyIndex].posY;
    eW = this.enemyRect[2];
    eH = this.enemyRect[3];
    // Example: a shot box spanning x 50-55 and an enemy box spanning x 55-71 overlap in x, because
    // 50 + 5 >= 55.
    if ((bY + bH >= eY) && (bY <= eY + eH) && (bX + bW >= eX) && (bX <= eX + eW)) {
      return true;
    }
    return false;
  }
  
  /**
   * The caller must set currentShooterIndex first, because that enemy's shot hitbox gives the size
   * of bullet slot `bullet`. Edges are inclusive. A free slot hits nothing.
   */
  public boolean enemyBulletHitsPlayer(int bullet)
  {
    int eX = 0;int eY = 0;int eW = 0;int eH = 0;
    int bX = 0;int bY = 0;int bW = 0;int bH = 0;
    if ((this.enemyBullets[0][bullet] == 0) && (this.enemyBullets[1][bullet] == 0)) {
      return false;
    }
    
    // The player's box is the offsets from getOffsets added to the player's position.
    this.playerBounds = player.getOffsets();
    this.bulletRect = enemies[this.currentShooterIndex].getShotHitbox();
    
    eX = this.bulletRect[0] + this.enemyBullets[0][bullet];
    eY = this.bulletRect[1] + this.enemyBullets[1][bullet];
    eW = this.bulletRect[2];
    eH = this.bulletRect[3];
    
    bX = this.playerBounds[0] + player.posX;
    bY = this.playerBounds[1] + player.posY;
    bW = this.playerBounds[2];
    bH = this.playerBounds[3];
    if ((eY + eH >= bY) && (eY <= bY + bH) && (eX + eW >= bX) && (eX <= bX + bW)) {
      return true;
    }
    return false;
  }
  
  /**
   * Body contact test between enemies[enemyIndex] and the player, with inclusive edges like the
   * bullet tests. It does not check active, so callers must.
   */
  public boolean enemyTouchesPlayer(int enemyIndex)
  {
    int eX = 0;int eY = 0;int eW = 0;int eH = 0;
    int bX = 0;int bY = 0;int bW = 0;int bH = 0;
    
    this.playerBounds = player.getOffsets();
    this.enemyRect = enemies[enemyIndex].getHitbox();
    
    eX = this.enemyRect[0] + enemies[enemyIndex].posX;
    eY = this.enemyRect[1] + enemies[enemyIndex].posY;
    eW = this.enemyRect[2];
    eH = this.enemyRect[3];
    
    bX = this.playerBounds[0] + player.posX;
    bY = this.playerBounds[1] + player.posY;
    bW = this.playerBounds[2];
    bH = this.playerBounds[3];
    if ((eY + eH >= bY) && (eY <= bY + bH) && (eX + eW >= bX) && (eX <= bX + bW)) {
      return true;
    }
    return false;
  }
  
  /**
   * Called for key events. It changes state that run() and paint read on later ticks, moves
   * between menu pages and screens, sets the player's heading, and places shots and grenades into
   * free bullet slots. 48-57 are the Canvas codes KEY_NUM0 to KEY_NUM9; the negative codes follow
   * the keys described in drawHelp's text.
   */
  public void keyPressed(int keyCode)
  {
    switch (this.screenState)
    {
    case 0: 
      // A press moves splashTimer to the next multiple of 10: at 4 it jumps to 10, at 15 to 20,
      // and from 20-29 to 30, after which run() moves to the menu on its next tick.
      if (this.splashTimer < 10) {
        this.splashTimer = 10;
      } else if (this.splashTimer < 20) {
        this.splashTimer = 20;
      } else if (this.splashTimer < 30) {
        this.splashTimer = 30;
      }
      break;
    case 1: 
      switch (this.menuSelection)
      {
      case 0: 
        switch (keyCode)
        {
        // Keys 56 (KEY_NUM8) and -2 move the highlight down, wrapping from 4 to 0.
        case 56: 
        case -2: 
          if (this.menuIndex == 4) {
            this.menuIndex = 0;
          } else {
            this.menuIndex += 1;
          }
          break;
        // Keys 50 (KEY_NUM2) and -1 move the highlight up, wrapping from 0 to 4.
        case 50: 
        case -1: 
          if (this.menuIndex == 0) {
            this.menuIndex = 4;
          } else {
            this.menuIndex -= 1;
          }
          break;
        // Key 53 (KEY_NUM5), -5 and -6 select the highlighted row.
        case 53: 
        case -5: 
        case -6: 
          switch (this.menuIndex)
          {
          case 0: 
            // New game goes to the story; run() then reaches loading, which calls loadLevel with
            // the level still 0.
            this.screenState = 2;
            
            break;
          case 1: 
            
            // The scores are read from the store again so the page shows the saved table.
            loadScores();
            this.menuSelection = 1;
            break;
          case 2: 
            this.menuSelection = 2;
            
            break;
          case 3: 
            this.menuSelection = 3;
            
            break;
          case 4: 
            this.menuSelection = 4;
            
            break;
          }
          break;
        // -7 on the main list jumps straight to the quit confirmation.
        case -7: 
          this.menuSelection = 4;
        }
        break;
      case 1: 
        switch (keyCode)
        {
        case -7: 
          this.menuSelection = 0;
          break;
        }
        break;
      case 2: 
        switch (keyCode)
        {
        // creditsY is set back to the bottom so the text starts from there next time.
        case -7: 
          this.menuSelection = 0;
          this.creditsY = getHeight();
          break;
        }
        break;
      case 3: 
        switch (keyCode)
        {
        case -7: 
          this.menuSelection = 0;
          this.creditsY = getHeight();
          break;
        }
        break;
      case 4: 
        switch (keyCode)
        {
        // -6 confirms quitting; run() then ends its loop and calls midlet.exit().
        case -6: 
          this.running = false;
          break;
        case -7: 
          this.menuSelection = 0;
        }
        break;
      }
      break;
    // Any key ends the story early.
    case 2: 
      this.storyRunning = false;
      break;
    case 5: 
    case 9: 
      // During play, walking keys set player.state 1 and the heading Player.direction. 50 or -1
      // gives 0 up, 56 or -2 gives 1 down, 54 or -4 gives 2 right, 52 or -3 gives 3 left, and keys
      // 1, 3, 7 and 9 give the diagonal headings 4-7.
      switch (keyCode)
      {
      case 50: 
      case -1: 
        player.state = 1;
        Player.direction = 0;
        
        break;
      case 56: 
      case -2: 
        player.state = 1;
        Player.direction = 1;
        
        break;
      case 54: 
      case -4: 
        player.state = 1;
        Player.direction = 2;
        
        break;
      case 52: 
      case -3: 
        player.state = 1;
        Player.direction = 3;
        
        break;
      // The diagonal headings are 4 up-left, 5 up-right, 6 down-left and 7 down-right, matching
      // the start corners and headings given to shots below.
      case 49: 
        player.state = 1;
        Player.direction = 4;
        
        break;
      case 51: 
        player.state = 1;
        Player.direction = 5;
        
        break;
      case 55: 
        player.state = 1;
        Player.direction = 6;
        
        break;
      case 57: 
        player.state = 1;
        Player.direction = 7;
        
        break;
      // Grenade: it needs a stock above 0 and uses slot 4 only. The stock drops only when slot 4
      // is free, so pressing again while a grenade is in flight costs nothing and throws nothing.
      // weapon 1 switches drawing to the grenade sprite and makes hits deal 9 damage.
      case 48: 
        if (player.grenades > 0)
        {
          player.state = 2;
          player.weapon = 1;
          if ((this.playerBullets[0][4] == 0) && (this.playerBullets[1][4] == 0))
          {
            if (player.grenades <= 0) {
              player.grenades = 0;
            } else {
              player.grenades -= 1;
            }
          }
          // The grenade starts at the same edge or corner, with the same heading, as a normal shot
          // would for this direction.
          switch (Player.direction)
          {
          case 0: 
            if ((this.playerBullets[0][4] == 0) && (this.playerBullets[1][4] == 0))
            {
              this.playerBullets[0][4] = (player.posX + 8);
              this.playerBullets[1][4] = player.posY;
              this.playerBullets[2][4] = 180;
            }
            break;
          case 1: 
            if ((this.playerBullets[0][4] == 0) && (this.playerBullets[1][4] == 0))
            {
              this.playerBullets[0][4] = (player.posX + 8);
              this.playerBullets[1][4] = (player.posY + 16);
              this.playerBullets[2][4] = 360;
            }
            break;
          case 2: 
            if ((this.playerBullets[0][4] == 0) && (this.playerBullets[1][4] == 0))
            {
              this.playerBullets[0][4] = (player.posX + 16);
              this.playerBullets[1][4] = (player.posY + 8);
              this.playerBullets[2][4] = 90;
            }
            break;
          case 3: 
            if ((this.playerBullets[0][4] == 0) && (this.playerBullets[1][4] == 0))
            {
              this.playerBullets[0][4] = player.posX;
              this.playerBullets[1][4] = (player.posY + 8);
              this.playerBullets[2][4] = 270;
            }
            break;
          case 4: 
            if ((this.playerBullets[0][4] == 0) && (this.playerBullets[1][4] == 0))
            {
              this.playerBullets[0][4] = player.posX;
              this.playerBullets[1][4] = player.posY;
              this.playerBullets[2][4] = 225;
            }
            break;
          case 5: 
            if ((this.playerBullets[0][4] == 0) && (this.playerBullets[1][4] == 0))
            {
              this.playerBullets[0][4] = (player.posX + 16);
              this.playerBullets[1][4] = player.posY;
              this.playerBullets[2][4] = 135;
            }
            break;
          case 6: 
            if ((this.playerBullets[0][4] == 0) && (this.playerBullets[1][4] == 0))
            {
              this.playerBullets[0][4] = player.posX;
              this.playerBullets[1][4] = (player.posY + 16);
              this.playerBullets[2][4] = 315;
            }
            break;
          case 7: 
            if ((this.playerBullets[0][4] == 0) && (this.playerBullets[1][4] == 0))
            {
              this.playerBullets[0][4] = (player.posX + 16);
              this.playerBullets[1][4] = (player.posY + 16);
              this.playerBullets[2][4] = 45;
            }
            break;
          }
        }
        break;
      // -7 during play quits the whole application, not just the game.
      case -7: 
        this.running = false;
        break;
      // Pausing works only from scrolling play; in the boss fight (state 9) -6 does nothing.
      case -6: 
        if (this.screenState == 5) {
          this.screenState = 6;
        }
        break;
      // Shot: takes the first free slot of 0-3, so at most four shots fly at once and nothing
      // fires when none is free. weapon 0 also hides any grenade still in slot 4 from
      // drawBullets, though moveBullets keeps moving it.
      case -5: 
      case 53: 
        player.state = 2;
        player.weapon = 0;
        
        byte i;
        // Each heading starts the shot on the matching edge or corner of the square from (posX,
        // posY) to (posX + 16, posY + 16), and stores the heading that moveBullets reads: 0 gives
        // 180, 1 gives 360, 2 gives 90, 3 gives 270, 4 gives 225, 5 gives 135, 6 gives 315, 7
        // gives 45.
        switch (Player.direction)
        {
        case 0: 
          for (i = 0; i < 4; i++) {
            if ((this.playerBullets[0][i] == 0) && (this.playerBullets[1][i] == 0))
            {
              this.playerBullets[0][i] = (player.posX + 8);
              this.playerBullets[1][i] = player.posY;
              this.playerBullets[2][i] = 180;
              
              break;
            }
          }
          break;
        case 1: 
          for (i = 0; i < 4; i++) {
            if ((this.playerBullets[0][i] == 0) && (this.playerBullets[1][i] == 0))
            {
              this.playerBullets[0][i] = (player.posX + 8);
              this.playerBullets[1][i] = (player.posY + 16);
              this.playerBullets[2][i] = 360;
              
              break;
            }
          }
          break;
        case 2: 
          for (i = 0; i < 4; i++) {
            if ((this.playerBullets[0][i] == 0) && (this.playerBullets[1][i] == 0))
            {
              this.playerBullets[0][i] = (player.posX + 16);
              this.playerBullets[1][i] = (player.posY + 8);
              this.playerBullets[2][i] = 90;
              
              break;
            }
          }
          break;
        case 3: 
          for (i = 0; i < 4; i++) {
            if ((this.playerBullets[0][i] == 0) && (this.playerBullets[1][i] == 0))
            {
              this.playerBullets[0][i] = player.posX;
              this.playerBullets[1][i] = (player.posY + 8);
              this.playerBullets[2][i] = 270;
              
              break;
            }
          }
          break;
        case 4: 
          for (i = 0; i < 4; i++) {
            if ((this.playerBullets[0][i] == 0) && (this.playerBullets[1][i] == 0))
            {
              this.playerBullets[0][i] = player.posX;
              this.playerBullets[1][i] = player.posY;
              this.playerBullets[2][i] = 225;
              
              break;
            }
          }
          break;
        case 5: 
          for (i = 0; i < 4; i++) {
            if ((this.playerBullets[0][i] == 0) && (this.playerBullets[1][i] == 0))
            {
              this.playerBullets[0][i] = (player.posX + 16);
              this.playerBullets[1][i] = player.posY;
              this.playerBullets[2][i] = 135;
              
              break;
            }
          }
          break;
        case 6: 
          for (i = 0; i < 4; i++) {
            if ((this.playerBullets[0][i] == 0) && (this.playerBullets[1][i] == 0))
            {
              this.playerBullets[0][i] = player.posX;
              this.playerBullets[1][i] = (player.posY + 16);
              this.playerBullets[2][i] = 315;
              
              break;
            }
          }
          break;
        case 7: 
          for (i = 0; i < 4; i++) {
            if ((this.playerBullets[0][i] == 0) && (this.playerBullets[1][i] == 0))
            {
              this.playerBullets[0][i] = (player.posX + 16);
              this.playerBullets[1][i] = (player.posY + 16);
              this.playerBullets[2][i] = 45;
              
              break;
            }
          }
        }
        break;
      }
      break;
    // On the pause screen the left softkey resumes play and the right softkey leaves the game for
    // the menu, where New game starts again from the story and level one.
    case 6: 
      if (keyCode == -6) {
        this.screenState = 5;
      }
      if (keyCode == -7) {
        this.screenState = 1;
        this.level = 0;
        this.levelStarted = false;
        this.storyY = 190;
        this.storyRunning = true;
      }
      break;
    }
  }
  
  /**
   * Any key release stops walking and clears both scrolling flags, whichever key was let go.
   */
  public void keyReleased(int keyCode)
  {
    if ((this.screenState == 5) || (this.screenState == 9))
    {
      player.state = 0;
      scrollingUp = false;
      scrollingDown = false;
    }
  }
  
  /**
   * Player shots are drawn according to weapon. Weapon 1 draws only the grenade in slot 4,
   * cycling bombFrame through 0, 1, 2 over 4-pixel frames. Weapon 0 draws slots 0-3 with a 5x5
   * sprite column chosen by player.weaponLevel (x 0 on level 1, x 15 on level 4).
   */
  public void drawBullets(Graphics gc)
  {
    switch (player.weapon)
    {
    case 1: 
      // bombFrame cycles on every frame while weapon is 1, whether or not a grenade is flying.
      if (this.bombFrame >= 2) {
        this.bombFrame = 0;
      } else {
        this.bombFrame++;
      }
      if ((this.playerBullets[0][4] != 0) && (this.playerBullets[1][4] != 0)) {
        drawSprite(gc, bombImage, this.playerBullets[0][4], this.playerBullets[1][4], this.bombFrame * 4, 0, 4, 4);
      }
      break;
    // The sprite column is weaponLevel minus 1, times 5; a weaponLevel outside 1-4 draws no shots.
    case 0:   switch (player.weaponLevel)
      {
      case 1: 
        for (byte i = 0; i < 4; i++) {
          if ((this.playerBullets[0][i] != 0) && (this.playerBullets[1][i] != 0)) {
            drawSprite(gc, bulletImage, this.playerBullets[0][i], this.playerBullets[1][i], 0, 0, 5, 5);
          }
        }
        break;
      case 2: 
        for (byte i = 0; i < 4; i++) {
          if ((this.playerBullets[0][i] != 0) && (this.playerBullets[1][i] != 0)) {
            drawSprite(gc, bulletImage, this.playerBullets[0][i], this.playerBullets[1][i], 5, 0, 5, 5);
          }
        }
        break;
      case 3: 
        for (byte i = 0; i < 4; i++) {
          if ((this.playerBullets[0][i] != 0) && (this.playerBullets[1][i] != 0)) {
            drawSprite(gc, bulletImage, this.playerBullets[0][i], this.playerBullets[1][i], 10, 0, 5, 5);
          }
        }
        break;
      case 4: 
        for (byte i = 0; i < 4; i++) {
          if ((this.playerBullets[0][i] != 0) && (this.playerBullets[1][i] != 0)) {
            drawSprite(gc, bulletImage, this.playerBullets[0][i], this.playerBullets[1][i], 15, 0, 5, 5);
          }
        }
      }
      break;
    }
    // Enemy shots use the x 5 cell of the bullet sheet in both phases and are drawn for all five
    // columns.
    byte i;
    if (!Actor.bossPhase) {
      for (i = 0; i < 5; i++) {
        if ((this.enemyBullets[0][i] != 0) && (this.enemyBullets[1][i] != 0)) {
          drawSprite(gc, bulletImage, this.enemyBullets[0][i], this.enemyBullets[1][i], 5, 0, 5, 5);
        }
      }
    } else {
      for (i = 0; i < 5; i++) {
        if ((this.enemyBullets[0][i] != 0) && (this.enemyBullets[1][i] != 0)) {
          drawSprite(gc, bulletImage, this.enemyBullets[0][i], this.enemyBullets[1][i], 5, 0, 5, 5);
        }
      }
    }
  }
  
  /**
   * Moves every bullet by one tick. Player shots move 8 pixels along x wherever the heading has an
   * x part; the y step for each heading depends on scrollingUp and scrollingDown as written in
   * each case. Slot 4 moves too, so a grenade travels like a shot.
   */
  public void moveBullets()
  {
    // Player shots step 8 on x for every heading with an x part. Enemy shots step 4 per axis in
    // scrolling play and 6 per axis in the boss fight.
    int speedFull = 8;
    int speedDiagonalFull = 8;
    int speedDiagonalComponent = 4;
    
    int speedAxisTurbo = 12;
    int speedAxisSlow = 4;
    int speedAxisNormal = 8;
    int speedBossBullet = 6;
    for (byte i = 0; i < 5; i++) {
      if ((this.playerBullets[0][i] != 0) || (this.playerBullets[1][i] != 0)) {
        switch (this.playerBullets[2][i])
        {
        // Example for heading 180 (up): 4 pixels while scrollingUp, 12 while scrollingDown, 8
        // otherwise.
        case 180: 
          if (scrollingUp)
          {
            this.playerBullets[1][i] -= speedAxisSlow;
          }
          else if (scrollingDown)
          {
            this.playerBullets[1][i] -= speedAxisTurbo;
          }
          else
          {
            this.playerBullets[1][i] -= speedAxisNormal;
          }
          break;
        case 225: 
          if (scrollingUp)
          {
            this.playerBullets[1][i] -= speedDiagonalComponent;
            this.playerBullets[0][i] -= speedFull;
          }
          else if (scrollingDown)
          {
            this.playerBullets[1][i] -= speedAxisTurbo;
            this.playerBullets[0][i] -= speedFull;
          }
          else
          {
            this.playerBullets[0][i] -= speedFull;
            this.playerBullets[1][i] -= speedDiagonalFull;
          }
          break;
        // Horizontal headings get a 4-pixel y drift while scrolling: heading 270 moves 4 down
        // while scrollingUp and 4 up while scrollingDown.
        case 270: 
          if (scrollingUp)
          {
            this.playerBullets[1][i] += speedDiagonalComponent;
            this.playerBullets[0][i] -= speedFull;
          }
          else if (scrollingDown)
          {
            this.playerBullets[1][i] -= speedDiagonalComponent;
            this.playerBullets[0][i] -= speedFull;
          }
          else
          {
            this.playerBullets[0][i] -= speedFull;
          }
          break;
        case 315: 
          if (scrollingUp)
          {
            this.playerBullets[1][i] += speedAxisTurbo;
            this.playerBullets[0][i] -= speedFull;
          }
          else if (scrollingDown)
          {
            this.playerBullets[1][i] += speedAxisSlow;
            this.playerBullets[0][i] -= speedFull;
          }
          else
          {
            this.playerBullets[0][i] -= speedFull;
            this.playerBullets[1][i] += speedDiagonalFull;
          }
          break;
        case 360: 
          if (scrollingUp)
          {
            this.playerBullets[1][i] += speedAxisTurbo;
          }
          else if (scrollingDown)
          {
            this.playerBullets[1][i] += speedAxisSlow;
          }
          else
          {
            this.playerBullets[1][i] += speedAxisNormal;
          }
          break;
        case 45: 
          if (scrollingUp)
          {
            this.playerBullets[1][i] += speedAxisTurbo;
            this.playerBullets[0][i] += speedFull;
          }
          else if (scrollingDown)
          {
            this.playerBullets[1][i] += speedAxisSlow;
            this.playerBullets[0][i] += speedFull;
          }
          else
          {
            this.playerBullets[0][i] += speedFull;
            this.playerBullets[1][i] += speedDiagonalFull;
          }
          break;
        case 90: 
          if (scrollingUp)
          {
            this.playerBullets[1][i] += speedDiagonalComponent;
            this.playerBullets[0][i] += speedFull;
          }
          else if (scrollingDown)
          {
            this.playerBullets[1][i] -= speedDiagonalComponent;
            this.playerBullets[0][i] += speedFull;
          }
          else
          {
            this.playerBullets[0][i] += speedFull;
          }
          break;
        case 135: 
          if (scrollingUp)
          {
            this.playerBullets[1][i] -= speedDiagonalComponent;
            this.playerBullets[0][i] += speedFull;
          }
          else if (scrollingDown)
          {
            this.playerBullets[1][i] -= speedAxisTurbo;
            this.playerBullets[0][i] += speedFull;
          }
          else
          {
            this.playerBullets[0][i] += speedFull;
            this.playerBullets[1][i] -= speedDiagonalFull;
          }
        }
      }
    }
    byte i;
    // In the boss fight the scroll flags are cleared every tick, so enemy shots move at a fixed 6
    // pixels on each axis their heading uses.
    if (Actor.bossPhase)
    {
      for (i = 0; i < 5; i++) {
        if ((this.enemyBullets[0][i] != 0) || (this.enemyBullets[1][i] != 0)) {
          switch (this.enemyBullets[2][i])
          {
          case 180: 
            this.enemyBullets[1][i] -= speedBossBullet;
            break;
          case 225: 
            this.enemyBullets[1][i] -= speedBossBullet;
            this.enemyBullets[0][i] -= speedBossBullet;
            break;
          case 270: 
            this.enemyBullets[0][i] -= speedBossBullet;
            break;
          case 315: 
            this.enemyBullets[1][i] += speedBossBullet;
            this.enemyBullets[0][i] -= speedBossBullet;
            break;
          case 360: 
            this.enemyBullets[1][i] += speedBossBullet;
            break;
          case 45: 
            this.enemyBullets[1][i] += speedBossBullet;
            this.enemyBullets[0][i] += speedBossBullet;
            break;
          case 90: 
            this.enemyBullets[0][i] += speedBossBullet;
            break;
          case 135: 
            this.enemyBullets[1][i] -= speedBossBullet;
            this.enemyBullets[0][i] += speedBossBullet;
          }
        }
      }
    } else {
      // Scrolling play: enemy shots step 4 pixels per axis, with the y step changed by scrollingUp
      // and scrollingDown.
      for (i = 0; i < 5; i++) {
        if ((this.enemyBullets[0][i] != 0) || (this.enemyBullets[1][i] != 0)) {
          switch (this.enemyBullets[2][i])
          {
          // In scrolling play an up-moving enemy shot (180) stays still on screen while
          // scrollingUp, moves 8 while scrollingDown and 4 otherwise; heading 360 mirrors this.
          case 180: 
            if (!scrollingUp)
            {
              if (scrollingDown)
              {
                this.enemyBullets[1][i] -= speedDiagonalFull;
              }
              else
              {
                this.enemyBullets[1][i] -= speedDiagonalComponent;
              }
            }
            break;
          case 225: 
            if (scrollingUp)
            {
              this.enemyBullets[0][i] -= speedDiagonalComponent;
            }
            else if (scrollingDown)
            {
              this.enemyBullets[1][i] -= speedDiagonalFull;
              this.enemyBullets[0][i] -= speedDiagonalComponent;
            }
            else
            {
              this.enemyBullets[0][i] -= speedDiagonalComponent;
              this.enemyBullets[1][i] -= speedDiagonalComponent;
            }
            break;
          case 270: 
            if (scrollingUp)
            {
              this.enemyBullets[0][i] -= speedDiagonalComponent;
              this.enemyBullets[1][i] += speedDiagonalComponent;
            }
            else if (scrollingDown)
            {
              this.enemyBullets[0][i] -= speedDiagonalComponent;
              this.enemyBullets[1][i] -= speedDiagonalComponent;
            }
            else
            {
              this.enemyBullets[0][i] -= speedDiagonalComponent;
            }
            break;
          case 315: 
            if (scrollingUp)
            {
              this.enemyBullets[0][i] -= speedDiagonalComponent;
              this.enemyBullets[1][i] += speedDiagonalFull;
            }
            else if (scrollingDown)
            {
              this.enemyBullets[0][i] -= speedDiagonalComponent;
            }
            else
            {
              this.enemyBullets[0][i] -= speedDiagonalComponent;
              this.enemyBullets[1][i] += speedDiagonalComponent;
            }
            break;
          case 360: 
            if (scrollingUp)
            {
              this.enemyBullets[1][i] += speedDiagonalFull;
            }
            else if (!scrollingDown)
            {
              this.enemyBullets[1][i] += speedDiagonalComponent;
            }
            break;
          case 45: 
            if (scrollingUp)
            {
              this.enemyBullets[0][i] += speedDiagonalComponent;
              this.enemyBullets[1][i] += speedDiagonalFull;
            }
            else if (scrollingDown)
            {
              this.enemyBullets[0][i] += speedDiagonalComponent;
            }
            else
            {
              this.enemyBullets[0][i] += speedDiagonalComponent;
              this.enemyBullets[1][i] += speedDiagonalComponent;
            }
            break;
          case 90: 
            if (scrollingUp)
            {
              this.enemyBullets[0][i] += speedDiagonalComponent;
              this.enemyBullets[1][i] += speedDiagonalComponent;
            }
            else if (scrollingDown)
            {
              this.enemyBullets[0][i] += speedDiagonalComponent;
              this.enemyBullets[1][i] -= speedDiagonalComponent;
            }
            else
            {
              this.enemyBullets[0][i] += speedDiagonalComponent;
            }
            break;
          case 135: 
            if (scrollingUp)
            {
              this.enemyBullets[0][i] += speedDiagonalComponent;
            }
            else if (scrollingDown)
            {
              this.enemyBullets[0][i] += speedDiagonalComponent;
              this.enemyBullets[1][i] -= speedDiagonalFull;
            }
            else
            {
              this.enemyBullets[0][i] += speedDiagonalComponent;
              this.enemyBullets[1][i] -= speedDiagonalComponent;
            }
            break;
          }
        }
      }
    }
  }
  
  /**
   * Frees any slot, player or enemy, whose position has left the play area: x must stay between 1
   * and 175 and y between 1 and 207. The heading is cleared too. A shot at y 4 heading up moves to
   * -4 and is freed on the same tick.
   */
  public void removeOffscreenBullets()
  {
    for (byte i = 0; i < 5; i++)
    {
      // The bounds are tested only while both coordinates are nonzero.
      if (((this.playerBullets[0][i] != 0) && (this.playerBullets[1][i] != 0)) && ((this.playerBullets[0][i] <= 0) || (this.playerBullets[0][i] >= 176) || (this.playerBullets[1][i] <= 0) || (this.playerBullets[1][i] >= 208)))
      {
        this.playerBullets[0][i] = 0;
        this.playerBullets[1][i] = 0;
        this.playerBullets[2][i] = 0;
      }
      if (((this.enemyBullets[0][i] != 0) && (this.enemyBullets[1][i] != 0)) && ((this.enemyBullets[0][i] <= 0) || (this.enemyBullets[0][i] >= 176) || (this.enemyBullets[1][i] <= 0) || (this.enemyBullets[1][i] >= 208)))
      {
        this.enemyBullets[0][i] = 0;
        this.enemyBullets[1][i] = 0;
        this.enemyBullets[2][i] = 0;
      }
    }
  }
  
  /**
   * Turns each active enemy toward the player and sets state 2, which makes updateGame fire on the
   * next call. The tests run in a fixed order and the first match wins. When none match, facing
   * and state keep their previous values. In the scrolling branch all five slots must be non-null,
   * because getHitbox is called before the active check.
   */
  public void aimEnemies()
  {
    if (!Actor.bossPhase) {
      for (byte i = 0; i < 5; i++)
      {
        int[] aimBox = enemies[i].getHitbox();
        if (enemies[i].active) {
          // Example with a 16x16 box at (100, 50): a player at (108, 40) is inside the x span and
          // above y 58, so facing 0. At (80, 55) the player is left of x 108 and within y 50-66,
          // so facing 3.
          if ((player.posX > enemies[i].posX) && (player.posX < enemies[i].posX + aimBox[2]) && (player.posY < enemies[i].posY + aimBox[3] / 2))
          {
            enemies[i].facing = 0;
            enemies[i].state = 2;
          }
          else if ((player.posX > enemies[i].posX) && (player.posX < enemies[i].posX + aimBox[2]) && (player.posY > enemies[i].posY + aimBox[3] / 2))
          {
            enemies[i].facing = 1;
            enemies[i].state = 2;
          }
          else if ((player.posX < enemies[i].posX + aimBox[2] / 2) && (player.posY > enemies[i].posY) && (player.posY < enemies[i].posY + aimBox[3]))
          {
            enemies[i].facing = 3;
            enemies[i].state = 2;
          }
          else if ((player.posX > enemies[i].posX + aimBox[2] / 2) && (player.posY > enemies[i].posY) && (player.posY < enemies[i].posY + aimBox[3]))
          {
            enemies[i].facing = 2;
            enemies[i].state = 2;
          }
          else if ((player.posX + 16 <= enemies[i].posX) && (player.posY + 16 <= enemies[i].posY))
          {
            enemies[i].facing = 4;
            enemies[i].state = 2;
          }
          else if ((player.posX >= enemies[i].posX + aimBox[2]) && (player.posY + 16 <= enemies[i].posY))
          {
            enemies[i].facing = 5;
            enemies[i].state = 2;
          }
          else if ((player.posX + 16 <= enemies[i].posX) && (player.posY >= enemies[i].posY + aimBox[3]))
          {
            enemies[i].facing = 6;
            enemies[i].state = 2;
          }
          else if ((player.posX >= enemies[i].posX + aimBox[2]) && (player.posY >= enemies[i].posY + aimBox[3]))
          {
            enemies[i].facing = 7;
            enemies[i].state = 2;
          }
        }
      }
    } else {
      // In the boss fight only slot 0 exists. This runs after moveBoss in run(), so a match here
      // replaces the facing that moveBoss chose.
      int[] aimBox = enemies[0].getHitbox();
      if ((player.posX > enemies[0].posX) && (player.posX < enemies[0].posX + aimBox[2]) && (player.posY < enemies[0].posY + aimBox[3] / 2))
      {
        enemies[0].facing = 0;
        enemies[0].state = 2;
      }
      else if ((player.posX > enemies[0].posX) && (player.posX < enemies[0].posX + aimBox[2]) && (player.posY > enemies[0].posY + aimBox[3] / 2))
      {
        enemies[0].facing = 1;
        enemies[0].state = 2;
      }
      else if ((player.posX < enemies[0].posX + aimBox[2] / 2) && (player.posY > enemies[0].posY) && (player.posY < enemies[0].posY + aimBox[3]))
      {
        enemies[0].facing = 3;
        enemies[0].state = 2;
      }
      else if ((player.posX > enemies[0].posX + aimBox[2] / 2) && (player.posY > enemies[0].posY) && (player.posY < enemies[0].posY + aimBox[3]))
      {
        enemies[0].facing = 2;
        enemies[0].state = 2;
      }
      else if ((player.posX + 16 <= enemies[0].posX) && (player.posY + 16 <= enemies[0].posY))
      {
        enemies[0].facing = 4;
        enemies[0].state = 2;
      }
      else if ((player.posX >= enemies[0].posX + aimBox[2]) && (player.posY + 16 <= enemies[0].posY))
      {
        enemies[0].facing = 5;
        enemies[0].state = 2;
      }
      else if ((player.posX + 16 <= enemies[0].posX) && (player.posY >= enemies[0].posY + aimBox[3]))
      {
        enemies[0].facing = 6;
        enemies[0].state = 2;
      }
      else if ((player.posX >= enemies[0].posX + aimBox[2]) && (player.posY >= enemies[0].posY + aimBox[3]))
      {
        enemies[0].facing = 7;
        enemies[0].state = 2;
      }
    }
  }
  
  /**
   * Drops image and enemy references so the sheets can be collected. The branch depends on
   * this.level as it stands when called, and only then on stage. Nulled enemy slots must be
   * rebuilt before any scrolling-phase loop reads them; loadLevel and spawnBoss do that.
   */
  public void clearImages(int stage)
  {
    byte i;
    switch (this.level)
    {
    // Level 0 ignores stage and drops everything it loaded; its boss sheets were never loaded.
    case 0: 
      for (i = 0; i < 5; i++) {
        enemies[i] = null;
      }
      mapImage = null;
      actorImage = null;
      this.thingsImage = null;
      gunSoldierImage = null;
      missileSoldierImage = null;
      tankImage = null;
      bulletImage = null;
      bombImage = null;
      blastImage = null;
      
      break;
    case 1: 
    case 2: 
    case 3: 
      switch (stage)
      {
      // Stage 0 is used when a boss fight starts and after level 0's wipe. It keeps the map,
      // player, bullet and blast sheets, which the fight or the next level still draws.
      case 0: 
        for (i = 0; i < 5; i++) {
          enemies[i] = null;
        }
        gunSoldierImage = null;
        missileSoldierImage = null;
        tankImage = null;
        
        break;
      // Stage 1 drops the fight's remaining references, boss sheets included. The soldier and tank
      // sheets are not touched here because stage 0 already dropped them.
      case 1: 
        enemies[0] = null;
        mapImage = null;
        actorImage = null;
        this.thingsImage = null;
        bulletImage = null;
        bombImage = null;
        blastImage = null;
        bossImage = null;
        superTankImage = null;
        emplacementImage = null;
      }
      break;
    }
  }
  
  /**
   * Tests player shots against enemies. A hit places the blast at the shot, frees its slot and
   * removes points. A normal shot removes player.weaponLevel points (the level number, so 2 on level
   * 2); a shot while weapon is 1 removes 9. Damage follows the weapon current at the time of the
   * check. An enemy at 0 points or less goes to state 3 and its score is added to the
   * player's; later in the same updateGame it is deactivated.
   */
  public void checkBulletHits()
  {
    byte i;
    if (!Actor.bossPhase)
    {
      for (i = 0; i < 5; i++)
      {
        // Set before the active check because bulletHitsEnemy reads it to find the target.
        this.currentEnemyIndex = i;
        if (enemies[i].active) {
          // The loop covers all five slots, so the grenade in slot 4 hits like a shot. A slot that
          // hits is freed, so it cannot also hit a later enemy in the same pass.
          for (byte j = 0; j < 5; j++) {
            if (bulletHitsEnemy(j))
            {
              this.blastActive = true;
              this.blastX = this.playerBullets[0][j];
              this.blastY = this.playerBullets[1][j];
              if ((this.playerBullets[0][j] != 0) && (this.playerBullets[1][j] != 0))
              {
                this.playerBullets[0][j] = 0;
                this.playerBullets[1][j] = 0;
                this.playerBullets[2][j] = 0;
              }
              switch (player.weapon)
              {
              case 0: 
                // Example: an enemy with 5 points at weaponLevel 2 goes 5, 3, 1, -1 and dies on
                // the third hit. A grenade hit removes 9 instead.
                enemies[i].points -= player.weaponLevel;
                if (enemies[i].points <= 0)
                {
                  enemies[i].state = 3;
                  player.score += enemies[i].score;
                }
                break;
              case 1: 
                enemies[i].points -= 9;
                if (enemies[i].points <= 0)
                {
                  enemies[i].state = 3;
                  player.score += enemies[i].score;
                }
                break;
              }
            }
          }
        }
      }
    }
    else
    {
      // Boss fight: the same test and damage, against slot 0 only.
      this.currentEnemyIndex = 0;
      for (i = 0; i < 5; i++) {
        if (bulletHitsEnemy(i))
        {
          this.blastActive = true;
          this.blastX = this.playerBullets[0][i];
          this.blastY = this.playerBullets[1][i];
          if ((this.playerBullets[0][i] != 0) && (this.playerBullets[1][i] != 0))
          {
            this.playerBullets[0][i] = 0;
            this.playerBullets[1][i] = 0;
            this.playerBullets[2][i] = 0;
          }
          switch (player.weapon)
          {
          case 0: 
            enemies[0].points -= player.weaponLevel;
            if (enemies[0].points <= 0)
            {
              enemies[0].state = 3;
              player.score += enemies[0].score;
            }
            break;
          case 1: 
            enemies[0].points -= 9;
            if (enemies[0].points <= 0)
            {
              enemies[0].state = 3;
              player.score += enemies[0].score;
            }
            break;
          }
        }
      }
    }
  }
  
  /**
   * Scrolling play only: tests every enemy shot against the player once per active enemy. A hit
   * frees the slot, so each shot deals damage once. Energy at 0 or below sets player.state 3 and
   * switches to the game-over screen.
   */
  public void checkEnemyBulletHits()
  {
    byte j;
    if (!Actor.bossPhase)
    {
      for (byte i = 0; i < 5; i++)
      {
        // enemyBulletHitsPlayer reads currentShooterIndex for the bullet size, so it is set before
        // the test.
        this.currentShooterIndex = i;
        if (enemies[i].active) {
          for (j = 0; j < 5; j++) {
            if (enemyBulletHitsPlayer(j))
            {
              if ((this.enemyBullets[0][j] != 0) && (this.enemyBullets[1][j] != 0))
              {
                this.enemyBullets[0][j] = 0;
                this.enemyBullets[1][j] = 0;
                this.enemyBullets[2][j] = 0;
              }
              // The damage is the strength of the enemy whose pass found the hit.
              player.energy -= enemies[i].strength;
              if (player.energy <= 0)
              {
                player.state = 3;
                this.screenState = 8;
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Boss-fight counterpart of checkEnemyBulletHits, which does nothing in that phase. run() calls
   * it once per tick in state 9, before updateGame. Every slot is sized by the boss's shot hitbox
   * and deals the boss's strength.
   */
  public void checkBossBulletHits()
  {
    this.currentShooterIndex = 0;
    if (Actor.bossPhase)
    {
      for (byte i = 0; i < 5; i++) {
        if (enemyBulletHitsPlayer(i))
        {
          if ((this.enemyBullets[0][i] != 0) && (this.enemyBullets[1][i] != 0))
          {
            this.enemyBullets[0][i] = 0;
            this.enemyBullets[1][i] = 0;
            this.enemyBullets[2][i] = 0;
          }
          player.energy -= enemies[0].strength;
          if (player.energy <= 0)
          {
            player.state = 3;
            this.screenState = 8;
          }
        }
      }
    }
  }
  
  /**
   * Contact costs 20 energy on each tick of overlap, so full energy of 100 lasts 5 ticks of steady
   * contact. In scrolling play only slot 4 deals contact damage; soldiers in slots 0-3 do not.
   */
  public void checkBossCollision()
  {
    if (Actor.bossPhase)
    {
      if (enemyTouchesPlayer(0))
      {
        player.energy -= 20;
        if (player.energy <= 0)
        {
          player.state = 3;
          this.screenState = 8;
        }
      }
    }
    else if ((enemies[4].active) && (enemyTouchesPlayer(4)))
    {
      player.energy -= 20;
      if (player.energy <= 0)
      {
        player.state = 3;
        this.screenState = 8;
      }
    }
  }
  
  /**
   * Only level 1's boss moves. It steps enemies[0].speed pixels toward the player's x, and when
   * the two x values match exactly it faces down and fires.
   */
  public void moveBoss()
  {
    // run() calls this only on level 1; the level 2 and 3 bosses stay where spawnBoss placed them.
    if (player.posX < enemies[0].posX)
    {
      enemies[0].posX -= enemies[0].speed;
      enemies[0].state = 1;
      enemies[0].facing = 3;
    }
    else if (player.posX > enemies[0].posX)
    {
      enemies[0].posX += enemies[0].speed;
      enemies[0].state = 1;
      enemies[0].facing = 2;
    }
    else
    {
      enemies[0].facing = 1;
      enemies[0].state = 2;
    }
  }
  
  /**
   * Inserts the player's score into the descending top three. With 10000/1000/500, a score of
   * 1000 gives 10000/1000/1000 and a score of 1200 gives 10000/1200/1000. A game keeps one
   * place: the entry it made at an earlier level end is taken out first.
   */
  public void updateHighScores()
  {
    // First takes out the entry this game made earlier. If it is first, second and third move up;
    // if it is second, third moves up. The last place is then zeroed in every case.
    if (this.savedScore != 0)
    {
      if (this.firstScore == this.savedScore)
      {
        this.firstScore = this.secondScore;
        this.secondScore = this.thirdScore;
      }
      else if (this.secondScore == this.savedScore)
      {
        this.secondScore = this.thirdScore;
      }
      // Example: with 10000/1200/1000 and savedScore 1200, a score of 1500 first gives
      // 10000/1000/0 and then 10000/1500/1000.
      this.thirdScore = 0;
    }
    // Insertion needs a score strictly above thirdScore, so ties are not entered. When the score
    // does not qualify, savedScore keeps its earlier value.
    if (player.score > this.thirdScore) {
      this.savedScore = player.score;
      if (player.score > this.secondScore) {
        if (player.score > this.firstScore)
        {
          this.thirdScore = this.secondScore;
          this.secondScore = this.firstScore;
          this.firstScore = player.score;
        }
        else
        {
          this.thirdScore = this.secondScore;
          this.secondScore = player.score;
        }
      } else {
        this.thirdScore = player.score;
      }
    }
  }
  
  /**
   * Rewrites the store with a single record of three ints (12 bytes, written big-endian by
   * DataOutputStream): the defaults when reset is true, the current fields otherwise.
   */
  public void saveScores(boolean reset)
  {
    RecordStore recordStore = null;
    try
    {
      // Deleting first means the new store's first record gets ID 1, the ID loadScores reads. The
      // delete fails on a first run with no store, which the empty catch absorbs.
      RecordStore.deleteRecordStore("scores");
    }
    catch (Exception ex) {}
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(baos);
    try
    {
      if (reset)
      {
        this.firstScore = 10000;
        this.secondScore = 1000;
        this.thirdScore = 500;
        output.writeInt(this.firstScore);
        output.writeInt(this.secondScore);
        output.writeInt(this.thirdScore);
      }
      else
      {
        output.writeInt(this.firstScore);
        output.writeInt(this.secondScore);
        output.writeInt(this.thirdScore);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    try
    {
      output.flush();
    }
    catch (Exception ex) {}
    // The bytes are taken after flush so all three ints are in the buffer.
    byte[] theRecord = baos.toByteArray();
    try
    {
      // Opened with create true, because the store was just deleted.
      recordStore = RecordStore.openRecordStore("scores", true);
      recordStore.addRecord(theRecord, 0, theRecord.length);
    }
    catch (Exception ex) {}
    try
    {
      output.close();
      baos.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (recordStore != null) {
          recordStore.closeRecordStore();
        }
      }
      catch (Exception ex) {}
    }
  }
  
  /**
   * Reads the three scores from record 1 in the order saveScores wrote them. Any failure, such as
   * a missing store or record, leaves the fields unchanged.
   */
  public void loadScores()
  {
    RecordStore recordStore = null;
    // Skips all store access when the MIDlet has no record stores, which makes listRecordStores
    // return null.
    if (RecordStore.listRecordStores() != null)
    {
      try
      {
        recordStore = RecordStore.openRecordStore("scores", false);
      }
      catch (Exception ex) {}
      try
      {
        // If the open above failed, recordStore is null here; the resulting exception falls into
        // the empty catch.
        ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
        DataInputStream input = new DataInputStream(bais);
        this.firstScore = input.readInt();
        this.secondScore = input.readInt();
        this.thirdScore = input.readInt();
        input.close();
        bais.close();
      }
      catch (Exception ex) {}
      finally
      {
        try
        {
          if (recordStore != null) {
            recordStore.closeRecordStore();
          }
        }
        catch (Exception ex) {}
      }
    }
  }
  
  /**
   * One game update, called by run() in states 5 and 9. Hits are resolved first, then enemies that
   * died are removed, then enemies that scrolled out are despawned, and firing comes last. The
   * firing uses the state-2 flags that aimEnemies set on the previous tick.
   */
  public void updateGame()
  {
    checkBulletHits();
    checkEnemyBulletHits();
    checkBossCollision();
    
    byte j;
    if (!Actor.bossPhase)
    {
      // Killed enemies are deactivated and their table entry is marked -1, so that entry never
      // spawns again this level.
      for (byte i = 0; i < 4; i++) {
        if (enemies[i].state == 3)
        {
          enemies[i].active = false;
          this.soldierSpawned[enemies[i].spawnIndex] = -1;
        }
      }
      if (enemies[4].state == 3)
      {
        enemies[4].active = false;
        this.tankSpawned[enemies[4].spawnIndex] = -1;
      }
    }
    if (!Actor.bossPhase)
    {
      // Despawning follows the heading: while heading up (0) an enemy below y 208 leaves, and
      // while heading down (1) one above y 0 leaves.
      for (byte i = 0; i < 4; i++) {
        if (enemies[i].active) {
          switch (Player.direction)
          {
          case 0: 
            if (enemies[i].posY > 208)
            {
              enemies[i].active = false;
              enemies[i].initStats();
              // Every entry still marked 1 goes back to 0, not just the one whose enemy left, so
              // any of them can spawn again when it re-enters a window.
              for (j = 0; j < 18; j++) {
                if (this.soldierSpawned[j] == 1) {
                  this.soldierSpawned[j] = 0;
                }
              }
            }
            break;
          case 1: 
            if (enemies[i].posY < 0)
            {
              enemies[i].active = false;
              enemies[i].initStats();
              for (j = 0; j < 18; j++) {
                if (this.soldierSpawned[j] == 1) {
                  this.soldierSpawned[j] = 0;
                }
              }
            }
            break;
          }
        }
      }
      if (enemies[4].active) {
        switch (Player.direction)
        {
        case 0: 
          if (enemies[4].posY > 208)
          {
            enemies[4].active = false;
            enemies[4].initStats();
            for (j = 0; j < 6; j++) {
              if (this.tankSpawned[j] == 1) {
                this.tankSpawned[j] = 0;
              }
            }
          }
          break;
        case 1: 
          // While heading down, the tank also leaves when it is below y 208.
          if ((enemies[4].posY < 0) || (enemies[4].posY > 208))
          {
            enemies[4].active = false;
            enemies[4].initStats();
            for (j = 0; j < 6; j++) {
              if (this.tankSpawned[j] == 1) {
                this.tankSpawned[j] = 0;
              }
            }
          }
          break;
        }
      }
    }
    int[] aimBox;
    // Each active enemy in state 2 fires into its own column i, and only when that column is free,
    // so each has at most one shot in flight.
    if (!Actor.bossPhase) {
      for (byte i = 0; i < 5; i++) {
        if ((enemies[i].active) && (enemies[i].state == 2))
        {
          aimBox = enemies[i].getHitbox();
          switch (enemies[i].facing)
          {
          case 0: 
            // Start points use the hitbox size from posX and posY: top middle for facing 0, bottom
            // middle for 1, right middle for 2, left middle for 3, and the corners for 4-7.
            if ((this.enemyBullets[0][i] == 0) && (this.enemyBullets[1][i] == 0))
            {
              this.enemyBullets[0][i] = (enemies[i].posX + aimBox[2] / 2);
              this.enemyBullets[1][i] = enemies[i].posY;
              this.enemyBullets[2][i] = 180;
            }
            break;
          case 1: 
            if ((this.enemyBullets[0][i] == 0) && (this.enemyBullets[1][i] == 0))
            {
              this.enemyBullets[0][i] = (enemies[i].posX + aimBox[2] / 2);
              this.enemyBullets[1][i] = (enemies[i].posY + aimBox[3]);
              this.enemyBullets[2][i] = 360;
            }
            break;
          case 2: 
            if ((this.enemyBullets[0][i] == 0) && (this.enemyBullets[1][i] == 0))
            {
              this.enemyBullets[0][i] = (enemies[i].posX + aimBox[2]);
              this.enemyBullets[1][i] = (enemies[i].posY + aimBox[3] / 2);
              this.enemyBullets[2][i] = 90;
            }
            break;
          case 3: 
            if ((this.enemyBullets[0][i] == 0) && (this.enemyBullets[1][i] == 0))
            {
              this.enemyBullets[0][i] = enemies[i].posX;
              this.enemyBullets[1][i] = (enemies[i].posY + aimBox[3] / 2);
              this.enemyBullets[2][i] = 270;
            }
            break;
          case 4: 
            if ((this.enemyBullets[0][i] == 0) && (this.enemyBullets[1][i] == 0))
            {
              this.enemyBullets[0][i] = enemies[i].posX;
              this.enemyBullets[1][i] = enemies[i].posY;
              this.enemyBullets[2][i] = 225;
            }
            break;
          case 5: 
            if ((this.enemyBullets[0][i] == 0) && (this.enemyBullets[1][i] == 0))
            {
              this.enemyBullets[0][i] = (enemies[i].posX + aimBox[2]);
              this.enemyBullets[1][i] = enemies[i].posY;
              this.enemyBullets[2][i] = 135;
            }
            break;
          case 6: 
            if ((this.enemyBullets[0][i] == 0) && (this.enemyBullets[1][i] == 0))
            {
              this.enemyBullets[0][i] = enemies[i].posX;
              this.enemyBullets[1][i] = (enemies[i].posY + aimBox[3]);
              this.enemyBullets[2][i] = 315;
            }
            break;
          case 7: 
            if ((this.enemyBullets[0][i] == 0) && (this.enemyBullets[1][i] == 0))
            {
              this.enemyBullets[0][i] = (enemies[i].posX + aimBox[2]);
              this.enemyBullets[1][i] = (enemies[i].posY + aimBox[3]);
              this.enemyBullets[2][i] = 45;
            }
            break;
          }
        }
      }
    } else if (enemies[0].state == 2)
    {
      // The boss fires at most one new bullet per update, into the first free slot
      aimBox = enemies[0].getHitbox();
      // The boss uses the first free column of five, so up to five boss shots can be in flight.
      for (j = 0; j < 5; j++) {
        switch (enemies[0].facing)
        {
        case 0: 
          if ((this.enemyBullets[0][j] == 0) && (this.enemyBullets[1][j] == 0))
          {
            this.enemyBullets[0][j] = (enemies[0].posX + aimBox[2] / 2);
            this.enemyBullets[1][j] = enemies[0].posY;
            this.enemyBullets[2][j] = 180;
            // return ends updateGame, which is safe only because firing is its last step.
            return;
          }
          break;
        case 1: 
          if ((this.enemyBullets[0][j] == 0) && (this.enemyBullets[1][j] == 0))
          {
            this.enemyBullets[0][j] = (enemies[0].posX + aimBox[2] / 2);
            this.enemyBullets[1][j] = (enemies[0].posY + aimBox[3]);
            this.enemyBullets[2][j] = 360;
            return;
          }
          break;
        case 2: 
          if ((this.enemyBullets[0][j] == 0) && (this.enemyBullets[1][j] == 0))
          {
            this.enemyBullets[0][j] = (enemies[0].posX + aimBox[2]);
            this.enemyBullets[1][j] = (enemies[0].posY + aimBox[3] / 2);
            this.enemyBullets[2][j] = 90;
            return;
          }
          break;
        case 3: 
          if ((this.enemyBullets[0][j] == 0) && (this.enemyBullets[1][j] == 0))
          {
            this.enemyBullets[0][j] = enemies[0].posX;
            this.enemyBullets[1][j] = (enemies[0].posY + aimBox[3] / 2);
            this.enemyBullets[2][j] = 270;
            return;
          }
          break;
        case 4: 
          if ((this.enemyBullets[0][j] == 0) && (this.enemyBullets[1][j] == 0))
          {
            this.enemyBullets[0][j] = enemies[0].posX;
            this.enemyBullets[1][j] = enemies[0].posY;
            this.enemyBullets[2][j] = 225;
            return;
          }
          break;
        case 5: 
          if ((this.enemyBullets[0][j] == 0) && (this.enemyBullets[1][j] == 0))
          {
            this.enemyBullets[0][j] = (enemies[0].posX + aimBox[2]);
            this.enemyBullets[1][j] = enemies[0].posY;
            this.enemyBullets[2][j] = 135;
            return;
          }
          break;
        case 6: 
          if ((this.enemyBullets[0][j] == 0) && (this.enemyBullets[1][j] == 0))
          {
            this.enemyBullets[0][j] = enemies[0].posX;
            this.enemyBullets[1][j] = (enemies[0].posY + aimBox[3]);
            this.enemyBullets[2][j] = 315;
            return;
          }
          break;
        case 7: 
          if ((this.enemyBullets[0][j] == 0) && (this.enemyBullets[1][j] == 0))
          {
            this.enemyBullets[0][j] = (enemies[0].posX + aimBox[2]);
            this.enemyBullets[1][j] = (enemies[0].posY + aimBox[3]);
            this.enemyBullets[2][j] = 45;
            return;
          }
          break;
        }
      }
    }
  }
  
  /**
   * Game loop. Each tick does the work for screenState, scrolls the help and about text, runs the
   * garbage collector, pads the tick to 100 ms, and then repaints and waits for paint to finish.
   * Frame counters advanced inside the draw methods therefore move once per tick.
   */
  public void run()
  {
    while (this.running)
    {
      // Start time of the tick, used below to pad it to 100 ms.
      long tickStart = System.currentTimeMillis();
      switch (this.screenState)
      {
      case 0: 
        if (this.splashTimer >= 30) {
          this.screenState = 1;
        }
        break;
      case 1: 
        // Once the menu is reached the logo is released and the splash timer reset.
        this.logoImage = null;
        this.splashTimer = 0;
        
        break;
      case 2: 
        if (!this.storyRunning) {
          this.screenState = 3;
        }
        break;
      case 3: 
        // The tick that loads the level sets levelStarted, so the level title starts on the next
        // tick.
        if (this.levelStarted)
        {
          this.screenState = 4;
        }
        else
        {
          loadLevel();
        }
        break;
      case 4: 
        // Holds the level title for 12 ticks; see transitionCounter.
        if (this.transitionCounter > 10)
        {
          this.screenState = 5;
          this.transitionCounter = 0;
        }
        else
        {
          this.transitionCounter++;
        }
        break;
      case 5: 
        this.winImage = null;
        this.gameOverImage = null;
        
        // Order matters: updateGame resolves hits at last tick's positions, scrollMap updates
        // scrollY and the scroll flags, updateSpawns uses the new scrollY, and moveBullets reads
        // the flags. aimEnemies comes last, so the enemies fire on the next tick.
        updateGame();
        map.scrollMap();
        updateSpawns();
        moveBullets();
        removeOffscreenBullets();
        aimEnemies();
        // Level 0 goes straight to the level-end wipe, and levels 1-3 start their boss fight.
        if (map.scrollY <= 0) {
          switch (this.level)
          {
          case 0: 
            this.screenState = 7;
            break;
          case 1: 
          case 2: 
          case 3: 
            this.screenState = 9;
          }
        }
        break;
      case 7: 
        // States 7 and 8 repeat every tick while paint runs the wipe; scoresSaved limits the score
        // update to the first of those ticks.
        if (!this.scoresSaved)
        {
          updateHighScores();
          saveScores(false);
          this.scoresSaved = true;
        }
        // All three rows of both bullet arrays are zeroed, headings included, so no shot survives
        // into the next screen.
        for (byte i = 0; i < 3; i++) {
          for (byte j = 0; j < 5; j++)
          {
            this.playerBullets[i][j] = 0;
            this.enemyBullets[i][j] = 0;
          }
        }
        break;
      case 8: 
        if (!this.scoresSaved)
        {
          updateHighScores();
          saveScores(false);
          this.scoresSaved = true;
        }
        for (byte i = 0; i < 3; i++) {
          for (byte j = 0; j < 5; j++)
          {
            this.playerBullets[i][j] = 0;
            this.enemyBullets[i][j] = 0;
          }
        }
        break;
      case 9: 
        // Cleared every boss tick, so moveBullets uses its no-scroll steps during the fight.
        scrollingUp = false;
        scrollingDown = false;
        // First boss-phase tick only: spawnBoss sets Actor.bossSpawned, so the image release and
        // the spawn do not repeat. Actor.bossPhase stays true from here until loadLevel clears it.
        if (!Actor.bossSpawned)
        {
          Actor.bossPhase = true;
          clearImages(0);
          spawnBoss();
        }
        // Checked before this tick's update, so a boss killed in the update below is noticed on
        // the next tick.
        if (enemies[0].state == 3) {
          this.screenState = 7;
        }
        // A level outside 1-3 skips the fight updates.
        switch (this.level)
        {
        case 1: 
          checkBossBulletHits();
          // The level 1 boss moves before aiming. The order for all bosses is: test boss shots,
          // aim, update, move the player, move and cull bullets.
          moveBoss();
          aimEnemies();
          updateGame();
          player.move();
          moveBullets();
          removeOffscreenBullets();
          
          break;
        case 2: 
        case 3: 
          checkBossBulletHits();
          
          aimEnemies();
          updateGame();
          player.move();
          moveBullets();
          removeOffscreenBullets();
        }
      }
      // About text wraps once 700 + creditsY drops below -10. On a 320-pixel screen that is after
      // 207 ticks, about 21 s.
      if (this.menuSelection == 3)
      {
        this.creditsY -= 5;
        if (700 + this.creditsY < -10) {
          this.creditsY = getHeight();
        }
      }
      // Help text wraps at 330, the offset of its last line. On a 320-pixel screen that is after
      // 133 ticks.
      if (this.menuSelection == 2)
      {
        this.creditsY -= 5;
        if (330 + this.creditsY < -10) {
          this.creditsY = getHeight();
        }
      }
      System.gc();
      // A tick that already took 100 ms or more continues without sleeping; otherwise it sleeps
      // for the rest of the 100 ms.
      long delta = 100L - (System.currentTimeMillis() - tickStart);
      if (delta > 0L) {
        try
        {
          Thread.sleep(delta);
        }
        catch (InterruptedException ex)
        {
          ex.printStackTrace();
        }
      }
      repaint();
      serviceRepaints();
    }
    // Reached only after running went false.
    if (!this.running) {
      this.midlet.exit();
    }
  }
  
  /**
   * Draws 35 centred lines (anchor 17) 20 pixels apart, starting at creditsY + 10 and ending at
   * creditsY + 690. run() wraps creditsY using the offset 700 from this layout.
   */
  public void drawAboutText(Graphics g)
  {
    g.setColor(255, 190, 1);
    g.drawString("Examplesoft is", getWidth() / 2, 20 + this.creditsY - 10, 17);
    g.drawString("a professional ", getWidth() / 2, 40 + this.creditsY - 10, 17);
    g.drawString("company which ", getWidth() / 2, 60 + this.creditsY - 10, 17);
    g.drawString("deals in ", getWidth() / 2, 80 + this.creditsY - 10, 17);
    g.drawString("mobile games ", getWidth() / 2, 100 + this.creditsY - 10, 17);
    g.drawString("and other mobile ", getWidth() / 2, 120 + this.creditsY - 10, 17);
    g.drawString("products,you can ", getWidth() / 2, 140 + this.creditsY - 10, 17);
    g.drawString("find the best,", getWidth() / 2, 160 + this.creditsY - 10, 17);
    g.drawString("and cheapest ", getWidth() / 2, 180 + this.creditsY - 10, 17);
    g.drawString("games herewhich ", getWidth() / 2, 200 + this.creditsY - 10, 17);
    g.drawString("can make your ", getWidth() / 2, 220 + this.creditsY - 10, 17);
    g.drawString("game experience ", getWidth() / 2, 240 + this.creditsY - 10, 17);
    g.drawString("much more ", getWidth() / 2, 260 + this.creditsY - 10, 17);
    g.drawString("wonderful, each ", getWidth() / 2, 280 + this.creditsY - 10, 17);
    g.drawString("game is selected ", getWidth() / 2, 300 + this.creditsY - 10, 17);
    g.drawString("carefully by our ", getWidth() / 2, 320 + this.creditsY - 10, 17);
    g.drawString("professional ", getWidth() / 2, 340 + this.creditsY - 10, 17);
    g.drawString("staffs in order ", getWidth() / 2, 360 + this.creditsY - 10, 17);
    g.drawString("to make you ", getWidth() / 2, 380 + this.creditsY - 10, 17);
    g.drawString("satisfied. If ", getWidth() / 2, 400 + this.creditsY - 10, 17);
    g.drawString("you have any ", getWidth() / 2, 420 + this.creditsY - 10, 17);
    g.drawString("questions or ", getWidth() / 2, 440 + this.creditsY - 10, 17);
    g.drawString("suggestions, ", getWidth() / 2, 460 + this.creditsY - 10, 17);
    g.drawString("please login ", getWidth() / 2, 480 + this.creditsY - 10, 17);
    g.drawString("our website:", getWidth() / 2, 500 + this.creditsY - 10, 17);
    g.drawString("www.examplesoft.example", getWidth() / 2, 520 + this.creditsY - 10, 17);
    g.drawString("to find the", getWidth() / 2, 540 + this.creditsY - 10, 17);
    g.drawString("answers or", getWidth() / 2, 560 + this.creditsY - 10, 17);
    g.drawString("email us at", getWidth() / 2, 580 + this.creditsY - 10, 17);
    g.drawString("support@examplesoft", getWidth() / 2, 600 + this.creditsY - 10, 17);
    g.drawString(".example,", getWidth() / 2, 620 + this.creditsY - 10, 17);
    g.drawString("we will be", getWidth() / 2, 640 + this.creditsY - 10, 17);
    g.drawString("always there", getWidth() / 2, 660 + this.creditsY - 10, 17);
    g.drawString("and waiting", getWidth() / 2, 680 + this.creditsY - 10, 17);
    g.drawString(" for you!", getWidth() / 2, 700 + this.creditsY - 10, 17);
  }
  
  public void drawHelp(Graphics g)
  {
    g.setColor(255, 170, 0);
    g.drawString("Arrow up or", getWidth() / 2, 10 + this.creditsY, 17);
    g.drawString("key 2:Move up", getWidth() / 2, 30 + this.creditsY, 17);
    g.drawString("Arrow down or", getWidth() / 2, 50 + this.creditsY, 17);
    g.drawString("key 8: Move Down", getWidth() / 2, 70 + this.creditsY, 17);
    g.drawString("Arrow left or", getWidth() / 2, 90 + this.creditsY, 17);
    g.drawString("key 4: Move Left", getWidth() / 2, 110 + this.creditsY, 17);
    g.drawString("Arrow right or", getWidth() / 2, 130 + this.creditsY, 17);
    g.drawString("key 6: Move Right", getWidth() / 2, 150 + this.creditsY, 17);
    g.drawString("Center key or", getWidth() / 2, 170 + this.creditsY, 17);
    g.drawString("key 5: Shoot", getWidth() / 2, 190 + this.creditsY, 17);
    g.drawString("Key 0: Grenade", getWidth() / 2, 210 + this.creditsY, 17);
    g.drawString("Key 1/3/7/9:", getWidth() / 2, 230 + this.creditsY, 17);
    g.drawString("Turn your body", getWidth() / 2, 250 + this.creditsY, 17);
    g.drawString("Left softkey:", getWidth() / 2, 270 + this.creditsY, 17);
    g.drawString("Pause", getWidth() / 2, 290 + this.creditsY, 17);
    g.drawString("Right softkey:", getWidth() / 2, 310 + this.creditsY, 17);
    g.drawString("Quit", getWidth() / 2, 330 + this.creditsY, 17);
  }
}
