/*
 * Runs a small phone game as a state machine. runFrame is called once per frame with the screen
 * Graphics and calls the draw method of the current state, which also reads input; afterwards it
 * forgets key releases, so each release is seen for one frame only. changeState runs the exit
 * handler of the old state and the load handler of the new one, and these load and drop images.
 * Key events arrive through setKeyPressed and setKeyReleased into a shared 128-slot array. The
 * game builds a 6x7 board of road tiles, floods the road ahead of Bob with markPath, moves him
 * with updateBob, lets the player rotate tiles under a cursor, and spawns tiles and items on a
 * timer. resetGame must run, and canvas must be set, before the first frame.
 */
package GalveZo;

import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Not a Canvas itself: the screen size, the display and the MIDlet are all reached through the
 * canvas field.
 */
public class CourierBobCanvas 
{  
  
  /**
   * Key index for the back action; the char 'x' is code 120, inside the 0..127 range that
   * keyStates covers, so a release of it also counts as an ANY_KEY release.
   */
  static final int KEY_BACK = 'x';
  /**
   * State numbers used by changeState and runFrame; states 2, 4, 6, 7, 8 and 12 have draw and exit
   * handlers that do nothing.
   */
  final int STATE_SPLASH = 0;
  final int STATE_MAIN_MENU = 1;
  final int STATE_IDLE_2 = 2;
  final int STATE_OPTIONS = 3;
  final int STATE_IDLE_4 = 4;
  final int STATE_GAME = 5;
  final int STATE_IDLE_6 = 6;
  final int STATE_IDLE_7 = 7;
  final int STATE_IDLE_8 = 8;
  final int STATE_SCORES = 9;
  final int STATE_MANUAL = 10;
  final int STATE_CREDITS = 11;
  final int STATE_IDLE_12 = 12;
  final int STATE_DIFFICULTY = 13;
  final int STATE_NO_SOUND = 14;
  /**
   * Marks that no state is active yet, so the first changeState runs no exit handler.
   */
  final int STATE_NONE = -1;
  /**
   * Sentinel key code above 127 that makes isKeyPressed and isKeyReleased scan every slot instead
   * of indexing one.
   */
  final int ANY_KEY = 999;
    final int spareLimit = 33;
  int state;
  int creditsPage;
  boolean stateUpdated;
  /**
   * Set when a state is entered and cleared at the start of each runFrame, so that only the first
   * changeState of a frame switches states.
   */
  boolean stateEntered;
  /**
   * Guards the exit step in changeState: while it is true, the exit handler of the current state
   * is not run.
   */
  boolean exiting;
  /**
   * Returned by runFrame as the keep-going flag; resetGame sets it true.
   */
  boolean keepRunning;
  boolean spareFlag;
  boolean active;
  boolean soundOn;
  long frameDelay;
  /**
   * Time of the last backlight refresh done in runFrame.
   */
  long lastLightTime;
  int previousState;
  /**
   * Splash step: 0 while the first logo shows, 1 once the second logo and the blinking prompt are
   * shown.
   */
  int logoPhase;
  protected Graphics graphics;
  protected Font smallFont;
  protected GameCanvas canvas;
  /**
   * Start time of a timed screen: the 2 s splash delay and the 1.5 s credits page cycle.
   */
  long stateStartTime;
  int lastCommand;
  Image logo, scrollImage, artistsImage, screenImage, incomingImage, logoImage, spareImage;
  Image creditsImage;
  /**
   * Entry selected in the current menu, changed together with the TextScroller by the draw
   * methods; on the manual screen it is the first help line shown.
   */
  int menuCursor;
    int spareStateA;
    int spareStateB;
        /**
         * Seeded with 0, so its sequence is the same on each run; the board, spawns and items use
         * boardRandom instead.
         */
        Random rng;
    /**
     * Bob's pixel position in the scene buffer, his sprite frame, and the code written by the
     * difficulty menu (0 or 9).
     */
    int bobX, bobY, bobFrame, difficultyCode;
    /**
     * Tile size in pixels; several methods use the literal 16 for it, so these fields alone do not
     * change the board geometry.
     */
    private final int tileWidth = 16;
    private final int tileHeight = 16;
    /**
     * Time of the last spawnItem call, compared with spawnTimeout in drawGame.
     */
    private long lastSpawnTime = 0, spawnInterval=10000;
    /**
     * Cursor top-left corner in scene pixels, moved 16 px per key, and the spawn period in ms that
     * setDifficulty overwrites for each level.
     */
    private int cursorX=16, cursorY=16, spawnTimeout=12000;
    /**
     * Millisecond time the level clock started; 0 means play has not begun yet, and drawGame sets
     * it on the first play frame.
     */
    private long levelStartTime = 0;
    /**
     * Lookup for sinScaled: 91 entries indexed by whole degrees 0..90, rising from 0 to 1000, so
     * amplitude * entry / 1000 gives at most amplitude.
     */
    private final static int SINE_TABLE[] = {
            0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225,
            242, 259, 276, 292, 309, 326, 342, 359, 375, 391, 407, 423,
            439, 454, 470, 485, 500, 515, 530, 545, 559, 574, 588, 602,
            616, 630, 643, 656, 669, 682, 695, 707, 720, 732, 743, 755,
            766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875,
            883, 891, 899, 907, 914, 921, 927, 934, 940, 946, 951, 956,
            961, 966, 970, 974, 978, 982, 985, 988, 990, 993, 995, 996,
            998, 999, 999, 1000, 1000
    };
    /**
     * Per-level time limit in seconds, since drawGame compares it with elapsed milliseconds
     * divided by 1000; indexed by level 0..3.
     */
    private static final int LEVEL_TIME_LIMITS[] = {500,450,300,350};
    /**
     * Delivery totals that end each level; deliveredCount is not reset between levels 0..3, so
     * level 1 ends at 7 deliveries in all, not 7 more.
     */
    private static final int LEVEL_ITEM_GOALS[]  = {3,7,12,18};
    /**
     * introPhase shows the Get Ready overlay until Fire is pressed; gameOver stops play until Fire
     * returns to the menu.
     */
    private boolean introPhase=true, gameOver=false;
    /**
     * readyCounter counts intro frames, 20 per message; level runs 0..3 and indexes both tables
     * above.
     */
    private int readyCounter=0, score=0, level=0;
    /**
     * Lets one game submit at most one high score entry; startGame sets it again.
     */
    private boolean canRecordScore = true;
    /**
     * Unseeded generator behind randomInt, used for the board, spawned tiles and items.
     */
    private Random boardRandom = new Random();
    /**
     * Board index of the tile under the cursor, refreshed by clampCursor and read by rotateTile.
     */
    private int tileIndex = 0;
    /**
     * pathDone stops Bob's movement and drawing in drawGame once updateBob reports the end;
     * spawnedOnce is read by spawnItem.
     */
    private boolean pathDone=false,spawnedOnce=false;
    /**
     * Start tile of the current markPath walk, so the walk stops when the road leads back to it.
     */
    private int markRow = 0, markCol = 0, maxLevelTicks = 20;
    // Open sides of each tile: 1 = left, 2 = top, 4 = right, 8 = bottom
    private int []tileTypes = new int[50];
    /**
     * Graphic number 1..9 of each tile, the frame drawTileFrame cuts from a 3x3 sheet; it must
     * agree with tileTypes. The board uses 42 of the 50 slots.
     */
    private int []tileFrames  = new int[50];
    /**
     * True for tiles on the road markPath traced from Bob this frame; they are drawn with the
     * flooded road image, and Bob moves only while his own tile is set.
     */
    private boolean []flowTiles   = new boolean[50];
    /**
     * Tiles drawn with the highlighted road image when not flooded; markPath and spawnItem set
     * entries and clearTileFlags clears them on each play frame.
     */
    private boolean []highlighted = new boolean[50];
    /**
     * Created and loaded again each time the scores screen opens.
     */
    HighScores highScores;
    private Image roadImage=null, wroadImage=null, yroadImage=null, bobImage=null ,
                  boxImage=null, mailboxImage=null, coinsImage=null, camsImage=null, fuelImage=null,
                  parcelImage=null, metreImage=null, lowhighImage=null, scoreImage=null, sImage=null, 
                  numbersImage=null, levelupImage=null;
    private Image spareImage1=null, spareImage2=null, spareImage3=null, spareImage4=null;
    private Image spareImage5=null, spareImage6=null, spareImage7=null, spareImage8=null;
    /**
     * parcelsCarried is capped at 3 when a box is collected; boxesCount and mailboxCount count
     * those items on the board, and deliveredCount drives the level advance.
     */
    private int spareCount=0, lowestHighScore=0, parcelsCarried=0, boxesCount=0, mailboxCount=0, deliveredCount=0;
    /**
     * Per-level caps on cams and boxes from setDifficulty; tileChanged is set by rotateTile and
     * cleared on each play frame.
     */
    private int camsCount=0, maxCams=2, maxBoxes=2, tileChanged=0;
    /**
     * Direction values double as the open-side bits of tileTypes, so direction & mask tests
     * whether a tile opens that way.
     */
    private final int DIR_LEFT = 1;
    private final int DIR_UP = 2;
    private final int DIR_RIGHT = 4;
    private final int DIR_DOWN = 8;
  
    /**
     * bobDirection is the way Bob heads on his current tile and nextDirection the way he will
     * leave it; moveTick counts frames between steps; bobCol and bobRow give his tile.
     */
    private int bobDirection = 0, nextDirection = 0, moveTick = 0, bobCol = 0, bobRow = 0;
    /**
     * Frames per movement step: 6 means Bob moves on every sixth frame; setDifficulty sets the
     * fast and slow values and the '0' key swaps between them.
     */
    private int moveDelay = 6, fastMoveDelay = 4, slowMoveDelay = 6;
    private long spareTime = 0L;
    /**
     * Pixels Bob has moved inside his tile on each axis; past 2 the turn is done, past 8 he enters
     * the next tile.
     */
    private int bobOffsetX = 0, bobOffsetY = 0;
    /**
     * Length in ms of the busy wait in pauseBriefly, set per level.
     */
    private long pauseDuration = 2000L;
    private int spareInt1 = 0, spareInt2 = 0;
    /**
     * Board size in tiles; the 6-column width is also written out in index math such as row * 6 +
     * col.
     */
    private int cols = 6, rows = 7;
    /**
     * One entry per board index: x is the item kind (0 none, 1 box, 2 mailbox, 3 coins, 4 cams, 5
     * fuel, going by the images drawWorld uses) and y its animation counter.
     */
    private Point []items;
    /**
     * Pivot of the timer dial hand, inside the 32x32 clip at (64, 33) that drawTimerDial sets.
     */
    private int dialCenterX = 82, dialCenterY = 52;
    final String pressAnyKey = "Press Any Key";

    protected TextScroller difficultyMenu=null;
    protected String difficultyLabels[] = { "Easy","Medium","Hard" };
    
    protected TextScroller optionsMenu=null;
    protected String optionsLabels[] = {"Level","Sound","Back"};
    
    protected TextScroller mainMenu=null;
    protected String mainLabels[] = { "Play","Options","Manual","Hi-Score","Credits","Quit" };
    
    /**
     * Whole board drawn off screen, 96x112 pixels, that is 6 x 16 by 7 x 16; drawWorld copies the
     * visible part to the screen.
     */
    protected Image sceneBuffer = Image.createImage(96, 112);
    protected Graphics sceneGraphics = null;
    /**
     * Size of the on-screen window into the scene buffer; viewX and viewY are the buffer's offset,
     * kept between 68 - 96 = -28 and 0 across and between 52 - 112 = -60 and 0 down.
     */
    int viewWidth     = 68;
    int viewHeight    = 52;
    int viewX         = 0;
    int viewY         = 0;
    
  /**
   * Per-key state: 1 after a press, -1 after a release, 0 otherwise; key codes index it directly,
   * so they must lie in 0..127.
   */
  private int keyStates[];
    private int spareKeyStates[];

  /**
   * Allocates the key arrays and seeds rng; the font and first state are set up later by
   * resetGame.
   */
  public CourierBobCanvas()
  {
        keyStates = new int [128
            ];
        spareKeyStates = new int [32
            ];
        active = true;
        rng = new Random(0);
  }

  /**
   * Forgets every press and release, so a key held or released on the previous screen does not act
   * on the new one; the load handlers call this first.
   */
  public final void clearKeys()
  {
    for(int i=0; i<128; i++)
      keyStates[i] = 0;
  }

  /**
   * The code is used directly as an index, so a code outside 0..127 throws
   * ArrayIndexOutOfBoundsException.
   */
  public final void setKeyPressed(int i)
  {
    keyStates[i] = 1;
  }

  public final void setKeyReleased(int i)
  {
    keyStates[i] = -1;
  }

  /**
   * Reports a key that is down, or with ANY_KEY whether any key 0..127 is down; the state stays 1
   * until a release or clearKeys.
   */
  public final boolean isKeyPressed(int i)
  {
    if(i == ANY_KEY)
    {
      for(int i1 = 0; i1 < 128; i1++)
        if(isKeyPressed(i1))
          return true;

      return false;
    }
    if(keyStates[i] == 1)
      return true;
    else
      return false;
  }

  /**
   * ANY_KEY matches a release of any key in 0..127.
   */
  public final boolean isKeyReleased(int i)
  {
    if(i == ANY_KEY)
    {
      for(int i1 = 0; i1 < 128; i1++)
        if(isKeyReleased(i1))
          return true;

      return false;
    }
    if(keyStates[i] == -1)
      return true;
    else
      return false;
  }

  /**
   * Prepares the first frame: with no state active, entering the splash runs no exit handler. Must
   * run before runFrame.
   */
  public final void resetGame()
  {
    state = STATE_NONE;
    exiting = false;
    stateEntered = false;
    keepRunning = true;
    frameDelay = 50L;
    lastCommand = -1;
    spareFlag = false;
    smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    enterSplash();
  }

  public final void enterSplash()
  {
    changeState(STATE_SPLASH);
  }

  /**
   * Turns each -1 into 0 after a frame so a release is reported during exactly one runFrame;
   * always returns 1.
   */
  private final int clearReleasedKeys()
  {
    for(int i = 0; i < 128; i++)
      if(keyStates[i] == -1)
        keyStates[i] = 0;

    return 1;
  }

  /**
   * Switches state in two steps: the current state's exit handler, then the new state's load
   * handler. Only the first call in a frame switches, because stateEntered stays true until the
   * next runFrame; a second call in the same frame still runs the exit handler of the state just
   * entered and leaves exiting true, so the next switch skips its exit step.
   */
  public final void changeState(int i)
  {
    // Skipped on the first call after resetGame, when no state exists, and while an exit is
    // already under way.
    if(state != STATE_NONE && !exiting)
    {
      exiting = true;
      switch(state)
      {
      case STATE_SPLASH:
        releaseSplash();
        break;
      case STATE_MAIN_MENU:
              releaseMainMenu();
        break;
      case STATE_IDLE_2:
          exitIdle2();
        break;
        case STATE_OPTIONS:
            releaseOptions();
                break;
        case STATE_IDLE_4:
            exitIdle4();
            break;
     
        case STATE_GAME:
            releaseGame();
            break;
        case STATE_IDLE_6:
            exitIdle6();
            break;
        case STATE_IDLE_7:
            exitIdle7();
            break;
        case STATE_IDLE_8:
            exitIdle8();
            break;
            case STATE_SCORES:
                releaseScoreScreen();
                break;
            case STATE_MANUAL:
                releaseManualScreen();
                break;
            case STATE_CREDITS:
                releaseCreditsScreen();
                break;
            
        case STATE_IDLE_12:
            exitIdle12();
            break;
        case STATE_DIFFICULTY:
            releaseDifficulty();
            break;
        case STATE_NO_SOUND:
            releaseNoSound();
            break;
      }
    }
    // previousState keeps the state being left; exiting is cleared only after the new load handler
    // returns.
    if(!stateEntered)
    {
      previousState = state;
      state = i;
      stateUpdated = false;
      stateEntered = true;
      switch(i)
      {
      case STATE_SPLASH:
        loadSplash();
        break;
      case STATE_MAIN_MENU: 
            loadMainMenu();
        break;
      case STATE_OPTIONS:
          loadOptions();
                break;
      case STATE_IDLE_4:
            resetMenuCursor();
            break;
      case STATE_GAME:
            startGame();
            break;
      case STATE_IDLE_6:
            enterIdle6();
            break;
      case STATE_IDLE_7:
          enterIdle7();
            break;
      case STATE_IDLE_8:
            enterIdle8();
            break;
      case STATE_SCORES: 
            loadScoreScreen();
            break;
      case STATE_MANUAL: 
          loadManualScreen();
            break;
      case STATE_CREDITS:
            loadCreditsScreen();
            break;
        
      case STATE_IDLE_12: 
          enterIdle12();
            break;
      case STATE_DIFFICULTY:
             loadDifficulty();
            break;
      case STATE_NO_SOUND:
             loadNoSound();
            break;
      }
      exiting = false;
    }
  }

  /**
   * Called once per frame; since input is read inside each draw method, key releases can be
   * cleared only after drawing, as done at the end.
   */
  public final boolean runFrame(Graphics g)
  {
    // Refreshes the backlight through the DeviceControl API at most every 2 seconds.
    if(System.currentTimeMillis() - lastLightTime > 2000L) {
      DeviceControl.setLights(0, 100);
      lastLightTime = System.currentTimeMillis();
    }
    graphics = g;
    long curTime = System.currentTimeMillis();
    // Allows one state change during this frame.
    stateEntered = false;
    switch(state) {
    case STATE_SPLASH:
      drawSplash();
      break;
    case STATE_MAIN_MENU:
      drawMainMenu();
      break;
    case STATE_IDLE_2:
      drawIdle2();
      break;
    case STATE_OPTIONS:
      drawOptionsMenu();
	    break;
	  case STATE_IDLE_4:
	    drawIdle4();
	    break;
	  case STATE_GAME:
	    drawGame();
	    break;
	  case STATE_IDLE_6:
	    drawIdle6();
	    break;
	  case STATE_IDLE_7:
	    drawIdle7();
	    break;
	  case STATE_IDLE_8:
	    drawIdle8();
	    break;
	  case STATE_SCORES:
	    drawScores();
	    break;
	  case STATE_MANUAL:
	    drawManualScreen();
	    break;
	  case STATE_CREDITS:
	      drawCreditsScreen();
	      break;
	  
	  case STATE_IDLE_12:
	      drawIdle12();
	      break;
	  case STATE_DIFFICULTY:
	      drawDifficultyMenu();
	      break;
	  case STATE_NO_SOUND:
	      drawNoSoundMenu();
	      break;
      }
    // Releases last one frame; presses stay until released.
    clearReleasedKeys();
    return keepRunning;
  }

  /**
   * Loads the first logo and starts the splash timer; if the load throws, logo keeps its previous
   * value.
   */
  public final void loadSplash()
  {
    clearKeys();
    logoPhase = 0;
    try
    {
      logo = Image.createImage("/GalveZo/graphics/maxlogo.png");
    }
    catch(IOException ioexception)
    {
    }
    stateStartTime = System.currentTimeMillis();
  }

  /**
   * Shows the first logo for up to 2 s, then the second with a blinking prompt; a key release in
   * phase 1 opens the main menu.
   */
  public final void drawSplash()
  {
    graphics.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
    if(logoPhase == 1)
    {
      Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
      // Centers the prompt across the screen, with its middle near y = 60.
      int i = canvas.getWidth() / 2 - font.stringWidth(pressAnyKey) / 2;
      int j = 60 - font.getHeight() / 2;
      graphics.setFont(font);
      graphics.setColor(0, 0, 0);
      // Four black copies offset one pixel diagonally give the prompt an outline.
      graphics.drawString(pressAnyKey, i - 1, j - 1, Graphics.TOP | Graphics.LEFT);
      graphics.drawString(pressAnyKey, i - 1, j + 1, Graphics.TOP | Graphics.LEFT);
      graphics.drawString(pressAnyKey, i + 1, j - 1, Graphics.TOP | Graphics.LEFT);
      graphics.drawString(pressAnyKey, i + 1, j + 1, Graphics.TOP | Graphics.LEFT);
      // The gray level follows the clock modulo 255, so the prompt flickers between dark and
      // light.
      graphics.setColor((int)(System.currentTimeMillis() % 255L), (int)(System.currentTimeMillis() % 255L), (int)(System.currentTimeMillis() % 255L));
      graphics.drawString(pressAnyKey, i, j, Graphics.TOP | Graphics.LEFT);
    }
    // A release in phase 0 only moves to phase 1, so leaving the splash early takes two releases.
    if(logoPhase == 1 && isKeyReleased(ANY_KEY))
      changeState(STATE_MAIN_MENU);
    else
      if((System.currentTimeMillis() - stateStartTime > 2000L) || isKeyReleased(ANY_KEY))
      {
        try
        {
          logo = Image.createImage("/GalveZo/graphics/gamelogo.png");
        }
            catch(IOException ioexception)
        {
        }
        logoPhase = 1;
      }
  }

  /**
   * Drops the reference to the logo when leaving the splash.
   */
  public final void releaseSplash()
  {
    logo = null;
  }

  public final void drawIdle2()
  {
  }

  public final void exitIdle2()
  {
  }

  /**
   * Drops the images loaded by loadMainMenu.
   */
  public final void releaseMainMenu()
  {
    artistsImage = null;
    screenImage = null;
    incomingImage = null;
    logoImage = null;
        spareImage = null;
  }

    /**
     * Draws the main menu and handles its keys. The TextScroller is created on first use and kept
     * for later visits; menuCursor must move in step with it, so both are changed together.
     */
    public final void drawMainMenu() {

        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);

        if (mainMenu == null) {
            mainMenu = new TextScroller(this, graphics, mainLabels, 0, 8, canvas.width, canvas.height);
        }

        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        graphics.drawImage(screenImage, 4, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(logoImage, 72, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(artistsImage, 25, 55, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(incomingImage, 4, 12, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0, 0, 0);
        mainMenu.draw();

        // Keys are handled only while isIdle reports true; releases in other frames are lost,
        // because runFrame clears them.
        if (mainMenu.isIdle()) {
            // Down, '8' and Left move forward, wrapping from 5 to 0 over the six entries of
            // mainLabels.
            if (isKeyReleased(Canvas.DOWN) || isKeyReleased('8') || isKeyReleased(Canvas.LEFT)) {
                mainMenu.scrollForward();
                menuCursor++;
                if (menuCursor > 5) {
                    menuCursor = 0;
                }
            }
            if ((isKeyReleased(Canvas.UP) || isKeyReleased('2')) || isKeyReleased(Canvas.RIGHT)) {
                mainMenu.scrollBackward();
                menuCursor--;
                if (menuCursor < 0) {
                    menuCursor = 5;
                }
            }
            // Fire or '5' picks the entry at menuCursor in the order of mainLabels; reset is
            // called first so the scroller starts over on the next visit.
            if (isKeyReleased(Canvas.KEY_NUM5) || isKeyReleased(Canvas.FIRE)) {
                mainMenu.reset();
                switch (menuCursor) {
                    case 0:
                        changeState(STATE_GAME);
                        break;
                    case 1:
                        changeState(STATE_OPTIONS);
                        break;
                    case 2:
                        changeState(STATE_MANUAL);
                        break;
                    case 3:
                        changeState(STATE_SCORES);
                        break;
                    case 4:
                        changeState(STATE_CREDITS);
                        break;
                    case 5:
                        // Quit ends the MIDlet through destroyApp(false).
                        canvas.midlet.destroyApp(false);
                        break;
                }
            }
        }

    }

   /**
    * Loads the menu images; if one load throws, the later loads in the block are skipped.
    */
   public final void loadMainMenu() {
        clearKeys();
        try {
            artistsImage = Image.createImage("/GalveZo/graphics/maxartists.png");
            screenImage = Image.createImage("/GalveZo/graphics/main.png");
            incomingImage = Image.createImage("/GalveZo/graphics/incoming.png");
            logoImage = Image.createImage("/GalveZo/graphics/logothinking.png");
        } catch (IOException ioexception) {
        }
        menuCursor = 0;
    }


    /**
     * Drops the images loaded by loadOptions; each menu screen loads its own copies on entry.
     */
    public final void releaseOptions() {
        artistsImage = null;
        screenImage = null;
        incomingImage = null;
        logoImage = null;
        spareImage = null;
    }

    /**
     * Loads options.png as the header; the other three images are the same as the main menu's.
     */
    public final void loadOptions() {
        clearKeys();
        try {
            artistsImage = Image.createImage("/GalveZo/graphics/maxartists.png");
            screenImage = Image.createImage("/GalveZo/graphics/options.png");
            incomingImage = Image.createImage("/GalveZo/graphics/incoming.png");
            logoImage = Image.createImage("/GalveZo/graphics/logothinking.png");
        } catch (IOException ioexception) {
        }
        menuCursor = 0;
    }

    /**
     * Same layout and key handling as the main menu with three entries: Level opens the difficulty
     * menu, Sound opens the no-sound notice, and Back or the back key returns to the main menu.
     */
    public final void drawOptionsMenu() {

        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);

        if (optionsMenu == null) {
            optionsMenu = new TextScroller(this, graphics, optionsLabels, 0, 16, canvas.width, canvas.height);
        }

        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        graphics.drawImage(screenImage, 4, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(logoImage, 72, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(artistsImage, 25, 55, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(incomingImage, 4, 12, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0, 0, 0);
        optionsMenu.draw();

        if (optionsMenu.isIdle()) {
            if (isKeyReleased(Canvas.DOWN) || isKeyReleased('8') || isKeyReleased(Canvas.LEFT)) {
                optionsMenu.scrollForward();
                menuCursor++;
                if (menuCursor > 2) {
                    menuCursor = 0;
                }
            }
            if ((isKeyReleased(Canvas.UP) || isKeyReleased('2')) || isKeyReleased(Canvas.RIGHT)) {
                optionsMenu.scrollBackward();
                menuCursor--;
                if (menuCursor < 0) {
                    menuCursor = 2;
                }
            }
            if (isKeyReleased(Canvas.KEY_NUM5) || isKeyReleased(Canvas.FIRE)) {
                optionsMenu.reset();
                if (menuCursor == 0) {
                    changeState(STATE_DIFFICULTY);
                }
                if (menuCursor == 1) {
                    changeState(STATE_NO_SOUND);
                }
                if (menuCursor == 2) {
                    changeState(STATE_MAIN_MENU);
                }
            }
            if (isKeyReleased(KEY_BACK)) {
                optionsMenu.reset();
                changeState(STATE_MAIN_MENU);
            }
        }

    }


    public final void releaseDifficulty() {
        artistsImage = null;
        screenImage = null;
        incomingImage = null;
        logoImage = null;
        spareImage = null;
    }

    /**
     * Reuses the options header image.
     */
    public final void loadDifficulty() {
        clearKeys();
        try {
            artistsImage = Image.createImage("/GalveZo/graphics/maxartists.png");
            screenImage = Image.createImage("/GalveZo/graphics/options.png");
            incomingImage = Image.createImage("/GalveZo/graphics/incoming.png");
            logoImage = Image.createImage("/GalveZo/graphics/logothinking.png");
        } catch (IOException ioexception) {
        }
        menuCursor = 0;
    }

    /**
     * Chooses the starting level 0, 1 or 2 and returns to the options menu; the back key goes
     * straight to the main menu.
     */
    public final void drawDifficultyMenu() {

        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);

        if (difficultyMenu == null) {
            difficultyMenu = new TextScroller(this, graphics, difficultyLabels, 0, 24, canvas.width, canvas.height);
        }

        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        graphics.drawImage(screenImage, 4, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(logoImage, 72, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(artistsImage, 25, 55, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(incomingImage, 4, 12, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0, 0, 0);
        difficultyMenu.draw();

        if (difficultyMenu.isIdle()) {
            if (isKeyReleased(Canvas.DOWN) || isKeyReleased('8') || isKeyReleased(Canvas.LEFT)) {
                difficultyMenu.scrollForward();
                menuCursor++;
                if (menuCursor > 2) {
                    menuCursor = 0;
                }
            }
            if ((isKeyReleased(Canvas.UP) || isKeyReleased('2')) || isKeyReleased(Canvas.RIGHT)) {
                difficultyMenu.scrollBackward();
                menuCursor--;
                if (menuCursor < 0) {
                    menuCursor = 2;
                }
            }
            if (isKeyReleased(Canvas.KEY_NUM5) || isKeyReleased(Canvas.FIRE)) {
                difficultyMenu.reset();
                // level here is the starting level of the next game, which initLevel passes to
                // setDifficulty; Medium and Hard both set difficultyCode to 9.
                if (menuCursor == 0) {
                    difficultyCode = 0;
                    level = 0;
                }
                if (menuCursor == 1) {
                    difficultyCode = 9;
                    level = 1;
                }
                if (menuCursor == 2) {
                    difficultyCode = 9;
                    level = 2;
                }
                changeState(STATE_OPTIONS);
            }
            if (isKeyReleased(KEY_BACK)) {
                difficultyMenu.reset();
                changeState(STATE_MAIN_MENU);
            }
        }

    }

    public final void releaseNoSound() {
        artistsImage = null;
        screenImage = null;
        incomingImage = null;
        logoImage = null;
        spareImage = null;
    }

    public final void loadNoSound() {
        clearKeys();
        try {
            artistsImage = Image.createImage("/GalveZo/graphics/maxartists.png");
            screenImage = Image.createImage("/GalveZo/graphics/options.png");
            incomingImage = Image.createImage("/GalveZo/graphics/incoming.png");
            logoImage = Image.createImage("/GalveZo/graphics/logothinking.png");
        } catch (IOException ioexception) {
        }
        menuCursor = 0;
    }

    /**
     * Shows a notice only; any key release returns to options, and since 'x' lies within 0..127
     * the back key also meets the first test.
     */
    public final void drawNoSoundMenu() {

        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);

        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        graphics.drawImage(screenImage, 4, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(logoImage, 72, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(artistsImage, 25, 55, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(incomingImage, 4, 12, Graphics.TOP | Graphics.LEFT);

        graphics.setColor(0, 0, 0);
        graphics.drawString("No Sound Options", canvas.getWidth() / 2 - font.stringWidth("No Sound Options") / 2, canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

        if (isKeyReleased(ANY_KEY)) {
            changeState(STATE_OPTIONS);
        }
        if (isKeyReleased(KEY_BACK)) {
            changeState(STATE_MAIN_MENU);
        }

    }

   /**
    * Entry handler for state 4: clears keys and resets the cursor.
    */
   public final void resetMenuCursor() {
        clearKeys();
        menuCursor = 0;
    }

    public final void drawIdle4() {
    }

    public final void exitIdle4() {
    }

   /**
    * Resets every per-game counter, but keeps the starting level that the Level option set, before
    * loading images and building the first level.
    */
   public final void startGame() {
        clearKeys();
        introPhase = true;
        gameOver = false;
        readyCounter = 0;
        score = 0;
        levelStartTime = 0;
        canRecordScore = true;
        pathDone = false;
        spawnedOnce = false;
        spareCount = 0;
        lowestHighScore = 0;
        parcelsCarried = 0;
        boxesCount = 0;
        mailboxCount = 0;
        deliveredCount = 0;
        camsCount = 0;
        bobDirection = 0;
        nextDirection = 0;
        moveTick = 0;
        bobCol = 0;
        bobRow = 0;
        markRow = 0;
        markCol = 0;
        spareImage8 = null;
        // Images load before initLevel, because the first drawGame frame draws them.
        loadGameImagesAll();
        initLevel();
    }

    /**
     * Builds a fresh board and puts Bob on column 4, row 3 (index 22), heading left; the tiles
     * 19..22 that generateBoard forces to left-right pieces give him a straight start.
     */
    private void initLevel() {
        generateBoard();
        // Also sets introPhase, so every level opens with the Get Ready overlay.
        setDifficulty(level);
        moveDelay = slowMoveDelay;
        bobOffsetX = 0;
        bobOffsetY = 0;
        bobCol = 4;
        bobRow = 3;
        // Pixel position matches the tile: 4 * 16 = 64 and 3 * 16 = 48.
        bobX = 64;
        bobY = 48;
        // Frame 6 is the frame updateBob uses when moving left on a straight tile.
        bobFrame = 6;
        bobDirection = DIR_LEFT;
        // Floods the road from Bob's tile so flowTiles is ready before the first updateBob.
        markPath(bobCol, bobRow, 16);
        // Reads the lowest stored score once per level; it is the threshold for the name entry at
        // game over.
        lowestHighScore = new HighScores().getLowestScore();
        for (int i = 0; i < 50; i++) {
            highlighted[i] = false;
        }
        // A fresh array removes all items; its 56 entries cover the 42 board indices.
        items = new Point[56];
        for (int col=0;col<items.length;col++) {
            items[col] = new Point();
            }
    }

    /**
     * Handles game keys each frame, called from drawGame after the board is drawn. Fire or '5'
     * ends a finished game, leaves the intro, or rotates the tile under the cursor, in that order
     * of precedence.
     */
    public final void updateGame() {

        if (isKeyReleased(KEY_BACK)) {
            changeState(STATE_MAIN_MENU);
        }

        // '5' is tested as held rather than released, so while it stays down the tile under the
        // cursor turns once per frame.
        if (isKeyReleased(Canvas.FIRE) || isKeyPressed(Canvas.KEY_NUM5)) {
            if (gameOver) {
                // A finished game sets the starting level back to 0, so the Level option must be
                // chosen again.
                level = 0;
                if (score > lowestHighScore && canRecordScore) {
                    // Opens the name entry screen with the score when it beats the lowest stored
                    // score; canRecordScore limits this to one entry per game.
                    canvas.display.setCurrent(new NameEntryForm("Hi Score", canvas, canvas.display, canvas.midlet, score));
                    canRecordScore = false;
                }
                changeState(STATE_MAIN_MENU);
            } else if (introPhase) {
                introPhase = false;
            } else {
                rotateTile();
            }
        }

        // Moves the cursor one tile. clampCursor keeps it inside the board.
        if (isKeyReleased(Canvas.RIGHT) || isKeyReleased('6')) {
            cursorX += tileWidth;
        }
        if (isKeyReleased(Canvas.LEFT) || isKeyReleased('4')) {
            cursorX -= tileWidth;
        }
        if (isKeyReleased(Canvas.UP) || isKeyReleased('2')) {
            cursorY -= tileHeight;
        }
        if (isKeyReleased(Canvas.DOWN) || isKeyReleased('8')) {
            cursorY += tileHeight;
        }

        // Toggle Bob's speed
        if (isKeyReleased('0')) {
            // Alternates between the slow and fast delay and swaps the HUD image so it shows the
            // current speed.
            if (moveDelay == slowMoveDelay) {
                moveDelay = fastMoveDelay;
                try {
                    lowhighImage = Image.createImage("/GalveZo/graphics/m_highlow.png");
                } catch (IOException ioexception) {
                }
            } else {
                moveDelay = slowMoveDelay;
                try {
                    lowhighImage = Image.createImage("/GalveZo/graphics/m_lowhigh.png");
                } catch (IOException ioexception) {
                }
            }
        }

    }

    /**
     * Draws one game frame: the board view first, then input, then one of three overlays. During
     * play it checks the level clock, recomputes the road, advances Bob, spawns tiles and draws
     * the HUD. Because drawWorld runs before updateBob, a move shows on screen one frame later.
     */
    public final void drawGame() {

        graphics.setColor(140, 185, 205);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        
        drawWorld(graphics);
        updateGame();
        
        // Outside play the time stays 0, so the dial is drawn at its start position.
        long currentTime = 0;
        if (gameOver) {
            drawHud(graphics);
            graphics.setColor(255, 0, 0);
            drawTimerDial(currentTime, LEVEL_TIME_LIMITS[level], graphics);
            // Centers the overlay image in the screen width minus 32 px and in the full height.
            graphics.setClip((canvas.getWidth() - 32 - levelupImage.getWidth()) / 2, (canvas.getHeight() - levelupImage.getHeight()) / 2, levelupImage.getWidth(), levelupImage.getHeight());
            graphics.drawImage(levelupImage, (canvas.getWidth() - 32 - levelupImage.getWidth()) / 2, (canvas.getHeight() - levelupImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.setColor(0, 0, 0);
            if (currentTime > LEVEL_TIME_LIMITS[level]) {
                graphics.drawString("Time up!", 12, canvas.getHeight() / 2 - 10, Graphics.TOP | Graphics.LEFT);
            }
            graphics.drawString("You lost!", 10, canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } else if (introPhase) {
            int textShift = 16;
            drawHud(graphics);
            
            graphics.setColor(255, 0, 0);
            drawTimerDial(currentTime, LEVEL_TIME_LIMITS[level], graphics);
            graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.setClip((canvas.getWidth() - 32 - levelupImage.getWidth()) / 2, (canvas.getHeight() - levelupImage.getHeight()) / 2, levelupImage.getWidth(), levelupImage.getHeight());
            graphics.setColor(0, 0, 0);
            graphics.drawImage(levelupImage, (canvas.getWidth() - 32 - levelupImage.getWidth()) / 2, (canvas.getHeight() - levelupImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("Level-" + (level + 1), 32 - textShift - 4, canvas.getHeight() / 2 + 2, Graphics.TOP | Graphics.LEFT);


            // Each message lasts 20 frames; Go stays until Fire or '5' is released in updateGame.
            if (readyCounter < 20) {
                graphics.setColor(255, 0, 0);
                graphics.drawString("Get Ready", 22 - textShift, canvas.getHeight() / 2 - 8, Graphics.TOP | Graphics.LEFT);
                readyCounter++;
            } else if (readyCounter < 40) {
                graphics.setColor(255, 128, 64);
                graphics.drawString("Get Set", 32 - textShift, canvas.getHeight() / 2 - 8, Graphics.TOP | Graphics.LEFT);
                readyCounter++;
            } else {
                graphics.setColor(0, 255, 0);
                graphics.drawString("Go", 42 - textShift, canvas.getHeight() / 2 - 8, Graphics.TOP | Graphics.LEFT);
            }
        }
        
        else {

            
            // The level clock starts on the first play frame, so the first level's intro is not
            // timed.
            if (levelStartTime == 0) {
                levelStartTime = System.currentTimeMillis();
            }
            


            // Elapsed whole seconds; a fuel item moves levelStartTime 25 s later, which lowers
            // this.
            currentTime = (System.currentTimeMillis() - levelStartTime) / 1000L;

            
            // When the delivery goal is met the level advances, and after level 3 it wraps back to
            // 0 with the deliveries counted afresh. setDifficulty receives the new level.
            if (deliveredCount >= LEVEL_ITEM_GOALS[level]) {
                if (level == 3) {
                    level = 0;
                    deliveredCount = 0;
                } else {
                    level++;
                }
                setDifficulty(level);
                // The clock restarts at the moment of advancing, so time spent on the following
                // intro screen counts toward the new level's limit.
                levelStartTime = System.currentTimeMillis();
            } else if (currentTime > LEVEL_TIME_LIMITS[level]) {
                // Going past the limit, e.g. more than 500 s on level 0, ends the game.
                gameOver = true;
            }
            
            
            // Clamps the cursor moved by updateGame and refreshes tileIndex.
            clampCursor(graphics);
            // Flags are rebuilt from scratch each frame, since rotations and spawns can change the
            // road.
            clearTileFlags();

            // Main game logic

            markPath(bobCol, bobRow, 16);
            tileChanged = 0;

            // pathDone is set back only by startGame, so once Bob stops he stays stopped until a
            // new game.
            if (!pathDone) {
                // updateBob returns 1 only when Bob leaves the board or meets a closed side; after
                // that he is neither moved nor drawn here.
                if (updateBob() == 1) {
                    pathDone = true;
                }

                // Draw Bob current position
                drawSpriteFrame(sceneGraphics, bobImage, 16, 16, bobX, bobY, bobFrame);
            }

            // Spawns an item roughly every spawnTimeout ms, which setDifficulty sets per level.
            if ((System.currentTimeMillis() - lastSpawnTime) > spawnTimeout) {
                // Because lastSpawnTime starts at 0 and startGame does not reset it, the first
                // play frame after launch spawns at once; later spawns wait spawnTimeout, 15000 ms
                // on level 0 down to 10000 on level 3.
                spawnItem();
                lastSpawnTime = System.currentTimeMillis();
            }

            drawHud(graphics);
            graphics.setColor(255, 0, 0);
            drawTimerDial(currentTime, LEVEL_TIME_LIMITS[level], graphics);
        }
        // Restores the full-screen clip narrowed by drawWorld and drawHud.
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public final void releaseGame() {
    }

    public final void enterIdle6() {
        clearKeys();
    }

    public final void drawIdle6() {
    }

    public final void exitIdle6() {
    }

    public final void enterIdle7() {
    }

    public final void drawIdle7() {
    }

    public final void exitIdle7() {
    }

    public final void enterIdle8() {
    }

    public final void drawIdle8() {
    }

    public final void exitIdle8() {
    }

    /**
     * Creates and loads a fresh HighScores each time the screen opens.
     */
    public final void loadScoreScreen() {
        clearKeys();
        try {
            artistsImage = Image.createImage("/GalveZo/graphics/maxartists.png");
            screenImage = Image.createImage("/GalveZo/graphics/scores.png");
            incomingImage = Image.createImage("/GalveZo/graphics/incoming.png");
            logoImage = Image.createImage("/GalveZo/graphics/logohappy.png");
        } catch (IOException ioexception) {
        }
        highScores = new HighScores();
        highScores.loadScores();
    }

    /**
     * Lists the first three names and scores, with each score's right edge at x = 87; if reading
     * or drawing them throws, the rest of the list is skipped for this frame.
     */
    public final void drawScores() {

        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        graphics.drawImage(screenImage, 4, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(logoImage, 72, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(artistsImage, 25, 55, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(incomingImage, 4, 12, Graphics.TOP | Graphics.LEFT);

        graphics.setColor(0, 0, 0);

        try {
            // Rows start at y = 27 and step 9 px.
            int lineY = 27;
            for (int i = 0; i < 3; i++) {
                graphics.drawString(highScores.names[i], 10, lineY, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(Integer.toString(highScores.scores[i]), 87 - font.stringWidth(Integer.toString(highScores.scores[i])), lineY, Graphics.TOP | Graphics.LEFT);
                lineY += 9;
            }
        } catch (Exception exception) {
        }

        if (isKeyReleased(ANY_KEY)) {
            changeState(STATE_MAIN_MENU);
        }

    }

    public final void releaseScoreScreen() {
        artistsImage = null;
        screenImage = null;
        incomingImage = null;
        logoImage = null;
    }

    /**
     * Loads the manual images plus the scroll bar sheet; menuCursor becomes the first help line
     * shown.
     */
    public final void loadManualScreen() {
        clearKeys();
        try {
            artistsImage = Image.createImage("/GalveZo/graphics/maxartists.png");
            screenImage = Image.createImage("/GalveZo/graphics/manuel.png");
            incomingImage = Image.createImage("/GalveZo/graphics/incoming.png");
            logoImage = Image.createImage("/GalveZo/graphics/logothinking.png");
            scrollImage = Image.createImage("/GalveZo/graphics/scrollgfx.png");
        } catch (IOException ioexception) {
        }
        menuCursor = 0;
    }

    public final void drawManualScreen() {

        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.drawImage(screenImage, 4, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(logoImage, 72, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(artistsImage, 25, 55, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(incomingImage, 4, 12, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0, 0, 0);
        drawHelpText(menuCursor, 3, 27);
        // The two caps and the thumb are cut from one sheet by clipping; the thumb copy is drawn
        // 12 px higher so the right part of the sheet falls inside its 9 px clip.
        graphics.setClip((canvas.getWidth() - 2 - scrollImage.getWidth()) - 6, 24, 23, 5);
        graphics.drawImage(scrollImage, (canvas.getWidth() - 4 - scrollImage.getWidth()) + 4, 24, Graphics.TOP | Graphics.LEFT);
        graphics.setClip((canvas.getWidth() - 2 - scrollImage.getWidth()) - 6, 48, 23, 5);
        graphics.drawImage(scrollImage, (canvas.getWidth() - 4 - scrollImage.getWidth()) + 4, 43, Graphics.TOP | Graphics.LEFT);
        int thumbOffset = (50 * menuCursor) / 100;
        graphics.setClip((canvas.getWidth() - 2 - scrollImage.getWidth()) - 6, 28 + thumbOffset, 23, 9);
        graphics.drawImage(scrollImage, (canvas.getWidth() - 4 - scrollImage.getWidth()) + 4, (28 + thumbOffset) - 12, Graphics.TOP | Graphics.LEFT);
        if (isKeyReleased(Canvas.DOWN) || isKeyReleased('8')) {
            menuCursor += 3;
            if (menuCursor > 33) {
                menuCursor = 33;
            }
        } else if (isKeyReleased(Canvas.UP) || isKeyReleased('2')) {
            menuCursor -= 3;
            if (menuCursor < 0) {
                menuCursor = 0;
            }
        }
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.setFont(font);
        graphics.drawString("Back", 116 - font.stringWidth("Back"), 102, Graphics.TOP | Graphics.LEFT);
        // Only the back key leaves this screen; other keys scroll or are ignored.
        if (isKeyReleased(KEY_BACK)) {
            changeState(STATE_MAIN_MENU);
        }

    }

    public final void releaseManualScreen() {
        artistsImage = null;
        screenImage = null;
        incomingImage = null;
        logoImage = null;
    }

    /**
     * Starts on page 0 and starts the page timer now.
     */
    public final void loadCreditsScreen() {
        clearKeys();
        try {
            artistsImage = Image.createImage("/GalveZo/graphics/maxartists.png");
            screenImage = Image.createImage("/GalveZo/graphics/credits.png");
            incomingImage = Image.createImage("/GalveZo/graphics/incoming.png");
            logoImage = Image.createImage("/GalveZo/graphics/logohappy.png");
            creditsImage = Image.createImage("/GalveZo/graphics/creditscreen.png");
        } catch (IOException ioexception) {
        }
        menuCursor = 0;
        creditsPage = 0;
        stateStartTime = System.currentTimeMillis();
    }

    /**
     * Cycles three pages of credit text over the credits image; any key release returns to the
     * main menu.
     */
    public final void drawCreditsScreen() {


        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.drawImage(screenImage, 4, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(logoImage, 72, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(artistsImage, 25, 55, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(incomingImage, 4, 12, Graphics.TOP | Graphics.LEFT);
        // Centers the image and moves it 6 + 8 - 1 = 13 px down.
        graphics.drawImage(creditsImage, canvas.getWidth() / 2 - creditsImage.getWidth() / 2, (canvas.getHeight() / 2 - creditsImage.getHeight() / 2) + 6 + 8 - 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255, 255, 255);
        // Advances the page every 1.5 s, wrapping from 2 to 0, and restarts the timer.
        if (System.currentTimeMillis() - stateStartTime > 1500L) {
            creditsPage++;
            if (creditsPage > 2) {
                creditsPage = 0;
            }
            stateStartTime = System.currentTimeMillis();
        }

        switch (creditsPage) {
            case 0:
                graphics.drawString("Developed By", canvas.getWidth() / 2 - font.stringWidth("Developed By") / 2, (canvas.getHeight() / 2 - creditsImage.getHeight() / 2) + 20 - 3, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Example Games", canvas.getWidth() / 2 - font.stringWidth("Example Games") / 2, (canvas.getHeight() / 2 - creditsImage.getHeight() / 2) + 29 - 3, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                graphics.drawString("Artwork By", canvas.getWidth() / 2 - font.stringWidth("Artwork By") / 2, (canvas.getHeight() / 2 - creditsImage.getHeight() / 2) + 20 - 3, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Alex Morgan", canvas.getWidth() / 2 - font.stringWidth("Alex Morgan") / 2, (canvas.getHeight() / 2 - creditsImage.getHeight() / 2) + 29 - 3, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Sam Taylor", canvas.getWidth() / 2 - font.stringWidth("Sam Taylor") / 2, (canvas.getHeight() / 2 - creditsImage.getHeight() / 2) + 38 - 3, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Jordan Hale", canvas.getWidth() / 2 - font.stringWidth("Jordan Hale") / 2, (canvas.getHeight() / 2 - creditsImage.getHeight() / 2) + 47 - 3, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                graphics.drawString("Coding By", canvas.getWidth() / 2 - font.stringWidth("Coding By") / 2, (canvas.getHeight() / 2 - creditsImage.getHeight() / 2) + 20 - 3, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Casey Brook", canvas.getWidth() / 2 - font.stringWidth("Casey Brook") / 2, (canvas.getHeight() / 2 - creditsImage.getHeight() / 2) + 29 - 3, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Riley Stone", canvas.getWidth() / 2 - font.stringWidth("Riley Stone") / 2, (canvas.getHeight() / 2 - creditsImage.getHeight() / 2) + 38 - 3, Graphics.TOP | Graphics.LEFT);
                break;
        }
        if (isKeyReleased(ANY_KEY)) {
            changeState(STATE_MAIN_MENU);
        }
    }

    public final void releaseCreditsScreen() {
        artistsImage = null;
        screenImage = null;
        incomingImage = null;
        logoImage = null;
        creditsImage = null;
    }

    public final void enterIdle12() {
    }

    public final void drawIdle12() {
    }

    public final void exitIdle12() {
    }

    private void drawHelpText(int startLine, int x, int y) {

        try {
            InputStream is = getClass().getResourceAsStream("/GalveZo/graphics/Help.png");
            byte b[] = new byte[1];
            String temp = "";

            int lineSpacing = 9;
            Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            graphics.setFont(font);

            // Skip to the first visible line
            int lineNum = 0;
            // If the text has fewer than startLine lines, nothing is drawn.
            while (lineNum != startLine) {
                if (is.read(b) == -1) {
                    return;
                }
                if (b[0] == 10) {
                    lineNum++;
                }
            }

            // numToDraw counts lines drawn and gives each line's offset: 0, 9, then 18 px.
            int numToDraw = 0;
            while ((is.read(b)) != -1) {
                String s = new String(b);
                if (!s.endsWith("" + '\n')) {
                    temp += s;
                    continue;
                }
                // Drops the last character gathered before the newline; a line with nothing before
                // the newline makes substring throw, and the catch ends drawing for this frame.
                String s1 = temp.substring(0, temp.length() - 1);
                graphics.drawString(s1, x, y + (numToDraw * lineSpacing), Graphics.TOP | Graphics.LEFT);
                temp = "";
                if (++numToDraw > 2) {
                    break;
                }
            }

            is.close();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Draws the side panel at x = 64 (score, deliveries, speed image, meter) and at the bottom the
     * score label followed by one parcel icon per carried parcel. Each image sets its own clip, so
     * the clip is left narrow on return.
     */
    private void drawHud(Graphics gc) {
        int offset = 16;
        // xpos is the panel's left edge; the digits are placed relative to it.
        int xpos = 64;
        gc.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        gc.setClip(64, 0, sImage.getWidth(), sImage.getHeight());
        gc.drawImage(sImage, 64, 0, Graphics.TOP | Graphics.LEFT);
        // Score digits sit 6 px right of the panel edge at y = 10.
        drawDigits(gc, xpos + 6, 10, score);
        gc.setClip(66, 0 + 15, parcelImage.getWidth(), parcelImage.getHeight());
        gc.drawImage(parcelImage, 66, 0 + 15, Graphics.TOP | Graphics.LEFT);
        drawDigits(gc, xpos + 6 + 13, 10 + 10, deliveredCount);
        gc.setClip(xpos + 6, 29, lowhighImage.getWidth(), lowhighImage.getHeight());
        gc.drawImage(lowhighImage, xpos + 6, 0 + 29, Graphics.TOP | Graphics.LEFT);
        gc.setClip(xpos + 2, 36, metreImage.getWidth(), metreImage.getHeight());
        gc.drawImage(metreImage, xpos + 2, 0 + 36, Graphics.TOP | Graphics.LEFT);
        gc.setClip(2, canvas.getHeight() - 14, scoreImage.getWidth(), scoreImage.getHeight());
        gc.drawImage(scoreImage, 2, canvas.getHeight() - 14, Graphics.TOP | Graphics.LEFT);

        // One parcel icon per carried parcel
        for (int zi = parcelsCarried; zi > 0; zi--) {
            // Icons start at x = 20 and step 16 px, so three parcels end at x = 52.
            gc.setClip(offset + 4, canvas.getHeight() - 14, parcelImage.getWidth(), parcelImage.getHeight());
            gc.drawImage(parcelImage, offset + 4, canvas.getHeight() - 14, Graphics.TOP | Graphics.LEFT);
            offset += 16;
        }
    }

    /**
     * Draws a number from a strip of 5x6 digit glyphs where digit d starts at x = 5 * d. Each
     * digit clips a 5x6 box and shifts the strip left by 5 * d so only that glyph shows; digits
     * sit 6 px apart. Values of 10000 or more draw nothing.
     */
    private void drawDigits(Graphics gc, int textPosX, int textPosY, int score) {
        int numberWidth = 5, val;
        int numberHeight = 6;
        if (score == 0) {
            gc.setClip(textPosX, textPosY, numberWidth, numberHeight);
            gc.drawImage(numbersImage, textPosX, textPosY, Graphics.TOP | Graphics.LEFT);
        } else if (score < 10) {
            gc.setClip(textPosX, textPosY, numberWidth, numberHeight);
            gc.drawImage(numbersImage, textPosX - score * numberWidth, textPosY, Graphics.TOP | Graphics.LEFT);
        } else if (score < 100) {
            // Units digit; e.g. 47 gives 7, drawn 6 px right of the tens digit 4.
            val = score - (score / 10) * 10;
            gc.setClip(textPosX + numberHeight, textPosY, numberWidth, numberHeight);
            gc.drawImage(numbersImage, ((textPosX - val * numberWidth) + numberHeight), textPosY, Graphics.TOP | Graphics.LEFT);
            val = score / 10;
            gc.setClip(textPosX, textPosY, numberWidth, numberHeight);
            gc.drawImage(numbersImage, textPosX - val * numberWidth, textPosY, Graphics.TOP | Graphics.LEFT);
        } else if (score < 1000) {
            // For 305: units 5, tens 30 - 30 = 0, hundreds 3.
            val = score - (score / 10) * 10;
            gc.setClip(textPosX + numberHeight * 2, textPosY, numberWidth, numberHeight);
            gc.drawImage(numbersImage, (textPosX - val * numberWidth) + numberHeight * 2, textPosY, Graphics.TOP | Graphics.LEFT);
            val = (score / 10) - ((score / 100) * 10);
            gc.setClip(textPosX + numberHeight, textPosY, numberWidth, numberHeight);
            gc.drawImage(numbersImage, (textPosX - val * numberWidth) + numberHeight, textPosY, Graphics.TOP | Graphics.LEFT);
            val = score / 100;
            gc.setClip(textPosX, textPosY, numberWidth, numberHeight);
            gc.drawImage(numbersImage, textPosX - val * numberWidth, textPosY, Graphics.TOP | Graphics.LEFT);
        } else if (score < 10000) {
            val = score - (score / 10) * 10;
            gc.setClip(textPosX + numberHeight * 3, textPosY, numberWidth, numberHeight);
            gc.drawImage(numbersImage, (textPosX - val * numberWidth) + numberHeight * 3, textPosY, Graphics.TOP | Graphics.LEFT);
            // val holds score / 10; e.g. 2345 gives 234, from which tens 4, hundreds 3 and
            // thousands 2 follow.
            val = score / 10;
            int firstNum = val - (val / 10) * 10;
            gc.setClip(textPosX + numberHeight * 2, textPosY, numberWidth, numberHeight);
            gc.drawImage(numbersImage, (textPosX - firstNum * numberWidth) + numberHeight * 2, textPosY, Graphics.TOP | Graphics.LEFT);
            firstNum = (val / 10) - ((val / 100) * 10);
            gc.setClip(textPosX + numberHeight, textPosY, numberWidth, numberHeight);
            gc.drawImage(numbersImage, (textPosX - firstNum * numberWidth) + numberHeight, textPosY, Graphics.TOP | Graphics.LEFT);
            firstNum = val / 100;
            gc.setClip(textPosX, textPosY, numberWidth, numberHeight);
            gc.drawImage(numbersImage, textPosX - firstNum * numberWidth, textPosY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Loads every game image in one block; if one throws IOException, the later loads are skipped
     * and those fields keep their previous values.
     */
    private void loadGameImagesAll() {
        try {
            roadImage = Image.createImage("/GalveZo/graphics/road.png");
            wroadImage = Image.createImage("/GalveZo/graphics/wroad.png");
            yroadImage = Image.createImage("/GalveZo/graphics/yroad.png");
            bobImage = Image.createImage("/GalveZo/graphics/bob.png");
            boxImage = Image.createImage("/GalveZo/graphics/boxs.png");
            mailboxImage = Image.createImage("/GalveZo/graphics/mailbox.png");
            coinsImage = Image.createImage("/GalveZo/graphics/coins.png");
            camsImage = Image.createImage("/GalveZo/graphics/cams.png");
            fuelImage = Image.createImage("/GalveZo/graphics/fuel.png");

            parcelImage = Image.createImage("/GalveZo/graphics/m_parcel.png");
            metreImage = Image.createImage("/GalveZo/graphics/m_metre.png");
            lowhighImage = Image.createImage("/GalveZo/graphics/m_lowhigh.png");
            scoreImage = Image.createImage("/GalveZo/graphics/m_score.png");
            sImage = Image.createImage("/GalveZo/graphics/m_s.png");
            numbersImage = Image.createImage("/GalveZo/graphics/numbers.png");
            levelupImage = Image.createImage("/GalveZo/graphics/levelup.png");
        } catch (IOException ioexception) {
        }
    }


    /**
     * Renders the board, items, cursor and Bob into the scene buffer, then copies it to the screen
     * through a 68x52 window that follows the cursor, or Bob during the intro. The tile index ia
     * runs row by row, so it equals row * 6 + col for 0-based row and column.
     */
    private void drawWorld(Graphics g) {
        // The buffer's Graphics is made once; clampCursor draws through sceneGraphics and needs it
        // to exist.
        if (sceneGraphics == null) {
            sceneGraphics = sceneBuffer.getGraphics();
        }


        int offsetX = 0, offsetY = 0;
        int ia = 0;

        Graphics gc = sceneGraphics;

        for (int row = 1; row <= rows; row++) {     // go through the lines first
            for (int col = 1; col <= cols; col++) {   // through the collumns then
                // Flooded tiles take precedence over highlighted ones.
                if (highlighted[ia] && !flowTiles[ia]) {
                    drawTileFrame(gc, yroadImage, tileWidth, tileHeight, offsetX, offsetY, tileFrames[ia]);
                } else if (flowTiles[ia]) {
                    drawTileFrame(gc, wroadImage, tileWidth, tileHeight, offsetX, offsetY, tileFrames[ia]);
                } else {
                    drawTileFrame(gc, roadImage, tileWidth, tileHeight, offsetX, offsetY, tileFrames[ia]);
                }

                // Items animate as they are drawn: y advances each frame and wraps after 7.
                if (items[ia].x != 0) {
                    switch (items[ia].x) {
                        case 1:
                            drawSpriteFrame(gc, boxImage, tileWidth, tileHeight, offsetX, offsetY, items[ia].y);
                            break;
                        case 2:
                            int val = 0;
                            // Mailboxes use two frames, switching at counter 4.
                            if (items[ia].y < 4) {
                                val = 0;
                            } else {
                                val = 1;
                            }
                            drawSpriteFrame(gc, mailboxImage, tileWidth, tileHeight, offsetX, offsetY, val);
                            break;
                        case 3:
                            // Coins use a 12x13 clip, and their counter is stepped here as well as
                            // below, so it advances twice per frame.
                            drawSpriteFrame(gc, coinsImage, tileWidth-4, tileHeight-3, offsetX, offsetY, items[ia].y);

                            if (items[ia].y >= 6) {
                                items[ia].y = 0;
                            } else {
                                items[ia].y++;
                            }

                            break;
                        case 4:
                            int val2 = 0;
                            // Cams use four frames, two counter values each.
                            if (items[ia].y < 2) {
                                val2 = 0;
                            } else if (items[ia].y < 4) {
                                val2 = 1;
                            } else if (items[ia].y < 6) {
                                val2 = 2;
                            } else {
                                val2 = 3;
                            }
                            drawSpriteFrame(gc, camsImage, tileWidth, tileHeight, offsetX, offsetY, val2);
                            break;

                        case 5:
                            int val5 = 0;
                            // Fuel uses three frames; counters 4..7 all show the last one.
                            if (items[ia].y < 2) {
                                val5 = 0;
                            } else if (items[ia].y < 4) {
                                val5 = 1;
                            } else {
                                val5 = 2;
                            }
                            drawSpriteFrame(gc, fuelImage, tileWidth, tileHeight, offsetX, offsetY, val5);
                            break;
                    }

                    if (items[ia].y >= 7) {
                        items[ia].y = 0;
                    } else {
                        items[ia].y++;
                    }
                }




                offsetX += tileWidth;     // prepare x for next iteration
                ia++;
            }
            offsetY += tileHeight;       // next line
            offsetX = 0;
        }

        clampCursor(gc);
        // Bob is drawn last so he covers tiles and items.
        drawSpriteFrame(gc, bobImage, tileWidth, tileHeight, bobX, bobY, bobFrame);

        // Paint in the scene buffer
        g.setClip(0, 0, viewWidth, viewHeight);

        int mx, my;
        // During the intro the cursor is forced onto Bob, which overwrites any cursor movement
        // made before play starts.
        if (!introPhase) {
            // During gameplay, lets the view follow the cursor
            mx = (cursorX + tileWidth / 2);
            my = (cursorY + tileHeight / 2);
        } else {
            // Before the level starts, center the view on Bob
            cursorX = bobX - tileWidth * 2;
            cursorY = bobY;
            mx = cursorX;
            my = cursorY;
        }

        // Smooth down the camera move with a moving average
        final int factor = 2;

        // Moving average: the view moves a third of the way toward the target each frame. The
        // target centers the point in the 68 px window, clamped to -28..0. E.g. mx = 56 gives
        // target -22; from viewX 0 the view goes to -7, then -12, approaching -22.
        viewX = (viewX * factor + Math.max(viewWidth - 96, Math.min(0, -(mx - viewWidth / 2)))) / (factor + 1);
        viewY = (viewY * factor + Math.max(viewHeight - 112, Math.min(0, -(my - viewHeight / 2)))) / (factor + 1);
        g.drawImage(sceneBuffer, viewX, viewY, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Fills the 6x7 board. tileFrames holds the graphic number 1..9 and tileTypes holds the matching
     * open-side mask: 1 gives 12 (right+bottom), 2 or 8 give 5 (left+right), 3 gives 9
     * (left+bottom), 4 or 6 give 10 (top+bottom), 5 gives 15 (crossing), 7 gives 6 (top+right),
     * and 9 gives 3 (left+top).
     */
    private void generateBoard() {
        // Generate 6x7 tiles = 42 tiles

        int tv = 0;
        int ia = 0;
        for (int row = 1; row <= rows; row++) {
            for (int col = 1; col <= cols; col++) {
                // Interior tiles get any of the nine graphics; tiles on the border get one of the
                // four corners.
                if (row != 1 && col != 1 && row != rows && col != cols) {
                    tv = randomInt(9) + 1;
                } else {
                    // Border tiles are always corners
                    switch (randomInt(4)) {
                        case 0:
                            tv = 1;
                            break;
                        case 1:
                            tv = 9;
                            break;
                        case 2:
                            tv = 7;
                            break;
                        case 3:
                            tv = 3;
                            break;
                    }
                }

                tileFrames[ia] = tv;
                // This mapping must stay identical to the one in spawnItem and consistent with
                // rotateTile's rotations.
                switch (tv) {
                    case 1:
                        tileTypes[ia] = 12;
                        break;
                    case 2:
                    case 8:
                        tileTypes[ia] = 5;
                        break;
                    case 3:
                        tileTypes[ia] = 9;
                        break;
                    case 4:
                    case 6:
                        tileTypes[ia] = 10;
                        break;
                    case 5:
                        tileTypes[ia] = 15;
                        break;
                    case 7:
                        tileTypes[ia] = 6;
                        break;
                    case 9:
                        tileTypes[ia] = 3;
                        break;
                }

                ia++;
            }
        }

        // Forces indices 19..22, row 3 columns 1..4, to left-right pieces so Bob, who starts on
        // index 22 heading left, has a straight road ahead.
        tileTypes[22] = 5;
        tileFrames[22] = 2;
        tileTypes[21] = 5;
        tileFrames[21] = 2;

        tileTypes[20] = 5;
        tileFrames[20] = 2;
        tileTypes[19] = 5;
        tileFrames[19] = 2;
    }


    /**
     * Moves Bob every moveDelay calls along his tile's road, collects the item on it, and moves
     * him to the next tile once an offset passes 8. Returns 1 and sets gameOver when the next tile
     * is off the board or closed on the facing side; otherwise returns 0. Bob does not move while
     * his tile is not flooded.
     */
    private int updateBob() {

        int nextRow = 0, nextCol = 0;
        // moveTick runs 1..moveDelay-1 and then 0, and Bob steps only on 0, e.g. with moveDelay 6
        // on every sixth call.
        moveTick++;
        if (moveTick >= moveDelay) {
            moveTick = 0;
        }

        if (moveTick != 0) {
            return 0;
        }

        // The board is 6 columns wide, so the tile index is row * 6 + col. This must match the
        // layout used by generateBoard, drawWorld and clampCursor.
        int ti = bobRow * 6 + bobCol;
        int tt = tileTypes[ti];
        boolean fl = flowTiles[ti];
        int it = items[ti].x;

        if (fl) {

            // Collect the item on the current tile
            if (it == 1) {
                items[ti].x = 0;
                boxesCount--;
                // A box gives a parcel and 50 points only while fewer than 3 are carried, but the
                // box is removed either way.
                if (parcelsCarried < 3) {
                    parcelsCarried++;
                    score += 50;
                }
            } else if (it == 2) {
                items[ti].x = 0;
                mailboxCount--;
                // A mailbox is removed even when no parcel is carried; with one, it counts a
                // delivery worth 100.
                if (parcelsCarried > 0) {
                    parcelsCarried--;
                    deliveredCount++;
                    score += 100;
                }

            } else if (it == 3) {
                items[ti].x = 0;
                score += 100;
            } else if (it == 4) {
                items[ti].x = 0;
                camsCount--;
                // Collecting cams in fast mode blocks the game for pauseDuration ms.
                if (moveDelay == fastMoveDelay) {
                    pauseBriefly();
                }


            } else if (it == 5) {
                items[ti].x = 0;
                // Moving the start time 25 s later gives 25 more seconds before the limit.
                levelStartTime += 25000L;
            }


            // Each road type places Bob by the way he heads and sets the side he will leave by;
            // curves move him on both axes. E.g. on type 12 (right+bottom) heading left he turns
            // down, otherwise he turns right.
            switch (tt) {
                case 3:
                    if (bobDirection == DIR_DOWN) {
                        bobX = (bobCol * 16) + (bobOffsetX--);
                        bobY = (bobRow * 16) - 4;
                        bobFrame = 1;
                        nextDirection = DIR_LEFT;
                    } else {
                        bobX = (bobCol * 16) + (bobOffsetX++);
                        bobY = (bobRow * 16) - 2 + (bobOffsetY--);
                        bobFrame = 2;
                        nextDirection = DIR_UP;
                    }
                    break;


                case 5:
                    if (bobDirection == DIR_RIGHT) {
                        bobX = (bobCol * 16) + (bobOffsetX++);
                        bobY = (bobRow * 16) - 2;
                        bobFrame = 5;
                        nextDirection = DIR_RIGHT;
                    } else {
                        bobX = (bobCol * 16) + (bobOffsetX--);
                        bobY = (bobRow * 16) - 2;
                        bobFrame = 6;
                        nextDirection = DIR_LEFT;
                    }
                    break;


                case 6:
                    if (bobDirection == DIR_DOWN) {
                        bobX = (bobCol * 16) + (bobOffsetX++);
                        bobY = (bobRow * 16) - 4;
                        bobFrame = 0;
                        nextDirection = DIR_RIGHT;
                    } else {
                        bobX = (bobCol * 16) + (bobOffsetX--);
                        bobY = (bobRow * 16) - 2 + (bobOffsetY--);
                        bobFrame = 3;
                        nextDirection = DIR_UP;
                    }
                    break;
                case 9:
                    if (bobDirection == DIR_RIGHT) {
                        bobX = (bobCol * 16) + (bobOffsetX++);
                        bobY = (bobRow * 16) + (bobOffsetY++);
                        bobFrame = 0;
                        nextDirection = DIR_DOWN;
                    } else {
                        bobX = (bobCol * 16) + (bobOffsetX--);
                        bobY = (bobRow * 16) + (bobOffsetY--);
                        bobFrame = 3;
                        nextDirection = DIR_LEFT;
                    }
                    break;
                case 10:
                    if (bobDirection == DIR_DOWN) {
                        bobX = (bobCol * 16);
                        bobY = (bobRow * 16) + (bobOffsetY++);
                        bobFrame = 7;
                        nextDirection = DIR_DOWN;
                    } else {
                        bobX = (bobCol * 16);
                        bobY = (bobRow * 16) + (bobOffsetY--);
                        bobFrame = 4;
                        nextDirection = DIR_UP;
                    }

                    break;
                case 12:
                    if (bobDirection == DIR_LEFT) {
                        bobX = (bobCol * 16) + (bobOffsetX--);
                        bobY = (bobRow * 16) + (bobOffsetY++);
                        bobFrame = 1;
                        nextDirection = DIR_DOWN;
                    } else {
                        bobX = (bobCol * 16) + (bobOffsetX++);
                        bobY = (bobRow * 16) + (bobOffsetY--);
                        bobFrame = 2;
                        nextDirection = DIR_RIGHT;
                    }
                    break;
                case 15:
                    if (bobDirection == DIR_RIGHT) {
                        bobX = (bobCol * 16) + (bobOffsetX++);
                        bobY = (bobRow * 16) - 2;
                        bobFrame = 2;
                        nextDirection = DIR_RIGHT;
                    } else if (bobDirection == DIR_DOWN) {
                        bobX = (bobCol * 16);
                        bobY = (bobRow * 16) + (bobOffsetY++);
                        bobFrame = 7;
                        nextDirection = DIR_DOWN;
                    } else if (bobDirection == DIR_UP) {
                        bobX = (bobCol * 16);
                        bobY = (bobRow * 16) + (bobOffsetY--);
                        bobFrame = 4;
                        nextDirection = DIR_UP;

                    } else {
                        bobX = (bobCol * 16) + (bobOffsetX--);
                        bobY = (bobRow * 16) - 2;
                        bobFrame = 6;
                        nextDirection = DIR_LEFT;
                    }

                    break;

            }

            // Past the tile's turn: head straight for the next tile
            if ((bobOffsetX > 2 || bobOffsetY > 2 || bobOffsetX < -2 || bobOffsetY < -2)) {
                // Runs after the switch in the same step, so from here the offset along
                // nextDirection changes by 2 per step.
                nextRow = bobRow;
                nextCol = bobCol;
                if (nextDirection == DIR_UP) {
                    nextRow = bobRow - 1;
                    bobX = (bobCol * 16);
                    bobY = (bobRow * 16) + (bobOffsetY--);
                    bobFrame = 4;
                } else if (nextDirection == DIR_DOWN) {
                    nextRow = bobRow + 1;
                    bobX = (bobCol * 16);
                    bobY = (bobRow * 16) + (bobOffsetY++);
                    bobFrame = 7;
                } else if (nextDirection == DIR_RIGHT) {
                    nextCol = bobCol + 1;
                    bobX = (bobCol * 16) + (bobOffsetX++);
                    bobY = (bobRow * 16) - 2;
                    bobFrame = 5;
                } else {
                    nextCol = bobCol - 1;
                    bobX = (bobCol * 16) + (bobOffsetX--);
                    bobY = (bobRow * 16) - 2;
                    bobFrame = 6;
                }
            }

            // Entering the next tile: it must exist and be open on the facing side
            if ((bobOffsetX > 8 || bobOffsetY > 8 || bobOffsetX < -8 || bobOffsetY < -8)) {
                // The board is 6x7, so columns run 0..5 and rows 0..6; leaving it ends the game.
                if (nextCol < 0 || nextCol > 5 || nextRow < 0 || nextRow > 6) {
                    gameOver = true;
                    return 1;
                }

                int nt = tileTypes[nextRow * 6 + nextCol];
                // True when none of the four direction and opening pairs holds: heading up needs
                // the next tile open at its bottom (8), down needs top (2), right needs left (1),
                // left needs right (4). E.g. heading left into mask 12 passes, since 12 & 4 = 4.
                if ((nextDirection != DIR_UP || (nt & DIR_DOWN) <= 0) && (nextDirection != DIR_DOWN || (nt & DIR_UP) <= 0) && (nextDirection != DIR_RIGHT || (nt & DIR_LEFT) <= 0) && (nextDirection != DIR_LEFT || (nt & DIR_RIGHT) <= 0)) {
                    gameOver = true;
                    return 1;
                }

                // Entering the tile restarts the in-tile offsets and scores 5.
                bobOffsetX = 0;
                bobOffsetY = 0;
                bobRow = nextRow;
                bobCol = nextCol;
                bobDirection = nextDirection;
                score += 5;
            }
        }
        
        return 0;
    }

    /**
     * Spins until pauseDuration ms have passed, holding up the frame loop and input for that time.
     */
    private void pauseBriefly() {
        int ti = 0;
        long start = System.currentTimeMillis();
        long now = start;
        while ((now - start) < pauseDuration) {
            now = System.currentTimeMillis();
            for (; ti <= 500; ti++) {
            }
        }
    }

    /**
     * Keeps the cursor on the board, 0..80 across and 0..96 down, draws its red box into the scene
     * buffer, and recomputes tileIndex; e.g. (48, 32) gives 48 / 16 + (32 / 16) * 6 = 15.
     */
    private void clampCursor(Graphics g) {
        if (cursorX < 0) {
            cursorX = 0;
        }
        if (cursorY < 0) {
            cursorY = 0;
        }

        if (cursorX > (cols - 1) * 16) {
            cursorX = cols * 16 - 16;
        }


        if (cursorY > ((rows - 1)) * 16) {
            cursorY = rows * 16 - 16;
        }

        sceneGraphics.setColor(255, 0, 0);
        // The clip is 2 px larger than the tile so the 17-pixel outline that drawRect paints fits
        // inside it.
        sceneGraphics.setClip(cursorX - 1, cursorY - 1, 18, 18);
        sceneGraphics.drawRect(cursorX, cursorY, 16, 16);

        tileIndex = cursorX / 16 + (cursorY / 16) * 6;
    }


    /**
     * Turns the tile under the cursor a quarter turn clockwise: corners cycle 3, 6, 12, 9 and
     * straights swap 5 and 10. A crossing (15) matches no case and stays as it is, though
     * tileChanged is still set.
     */
    private void rotateTile() {
        // Tile will not be modified if Bob is on the tile
        if ((tileIndex - (tileIndex / 6) * 6) == bobCol && (tileIndex / 6) == bobRow) {
            return;
        }

        // Rotate the tile
        switch (tileTypes[tileIndex]) {
            case 3: // left-top      ==> top-right
                tileFrames[tileIndex] = 7;
                tileTypes[tileIndex] = 6;
                break;

            case 5: // left-right    ==> top-bottom
                tileFrames[tileIndex] = 4;
                tileTypes[tileIndex] = 10;
                break;

            case 6: // top-right     ==> right-bottom
                tileFrames[tileIndex] = 1;
                tileTypes[tileIndex] = 12;
                break;

            case 9: // left-bottom   ==> left-top
                tileFrames[tileIndex] = 9;
                tileTypes[tileIndex] = 3;
                break;

            case 10: // top-bottom   ==> left-right
                tileFrames[tileIndex] = 2;
                tileTypes[tileIndex] = 5;
                break;

            case 12: // right-bottom ==> left-bottom
                tileFrames[tileIndex] = 3;
                tileTypes[tileIndex] = 9;
                break;
        }

        tileChanged = 1;
    }


    // Follows the road from a tile; side is the side entered from, 16 starts at Bob's tile
    private void markPath(int col, int row, int side) {
        // Traces the road ahead of Bob, marking each tile it passes as flooded and highlighted.
        // For each tile it takes the open side other than the one entered and recurses into the
        // neighbor, entering it from the opposite side, so marks are set on the way back. The walk
        // ends off the board, at a tile not open on the entry side, or on reaching Bob's tile
        // again.
        boolean res = false;
        if (col > 5) {
            return;
        }

        if (col < 0) {
            return;
        }

        if (row > 6) {
            return;
        }

        if (row < 0) {
            return;
        }

        int tx = row * 6 + col;
        int tt = tileTypes[tx];

        // side 16 is used only for the first call on Bob's own tile.
        if (side == 16) {
            markRow = row;
            markCol = col;
        }

        // Stops when the road leads back to the start tile.
        if (side != 16 && row == markRow && col == markCol) {
            return;
        }

        // Bob's own tile counts as entered from the side opposite his heading, e.g. heading left
        // means entered from the right (4).
        if (side == 16) {
            if (bobDirection == DIR_UP) {
                side = DIR_DOWN;
            }
            if (bobDirection == DIR_DOWN) {
                side = DIR_UP;
            }
            if (bobDirection == DIR_LEFT) {
                side = DIR_RIGHT;
            }
            if (bobDirection == DIR_RIGHT) {
                side = DIR_LEFT;
            }
        }

        // The entry side must be one of the tile's openings; a crossing accepts any side.
        if (side == 16 || (tt & side) > 0 || tt == 15) {
            switch (tt) {
                case 3:
                    res = true;
                    // Type 3 is left+top: entered from any side but the top it exits upward,
                    // entering the tile above from its bottom.
                    if (side != DIR_UP) {
                        markPath(col, row - 1, DIR_DOWN);
                    } else {
                        markPath(col - 1, row, DIR_RIGHT);
                    }
                    break;

                case 5:
                    res = true;
                    if (side != DIR_RIGHT) {
                        markPath(col + 1, row, DIR_LEFT);
                    } else {
                        markPath(col - 1, row, DIR_RIGHT);
                    }
                    break;

                case 6:
                    res = true;
                    if (side != DIR_UP) {
                        markPath(col, row - 1, DIR_DOWN);
                    } else {
                        markPath(col + 1, row, DIR_LEFT);
                    }
                    break;

                case 9:
                    res = true;
                    if (side != DIR_LEFT) {
                        markPath(col - 1, row, DIR_RIGHT);
                    } else {
                        markPath(col, row + 1, DIR_UP);
                    }
                    break;

                case 10:
                    res = true;
                    if (side != DIR_UP) {
                        markPath(col, row - 1, DIR_DOWN);
                    } else {
                        markPath(col, row + 1, DIR_UP);
                    }
                    break;

                case 12:
                    res = true;
                    if (side != DIR_RIGHT) {
                        markPath(col + 1, row, DIR_LEFT);
                    } else {
                        markPath(col, row + 1, DIR_UP);
                    }
                    break;

                case /* crossing */
                        15:
                    if (side != DIR_UP && side != DIR_DOWN) {
                        res = true;
                        if (side != DIR_LEFT) {
                            markPath(col - 1, row, DIR_RIGHT);
                        } else {
                            markPath(col + 1, row, DIR_LEFT);
                        }
                    } else {
                        res = true;
                        if (side != DIR_DOWN) {
                            markPath(col, row + 1, DIR_UP);
                        } else {
                            markPath(col, row - 1, DIR_DOWN);
                        }
                    }
                    break;
            }
        }

        // Only tiles the walk passed through are marked; a closed entry leaves res false.
        if (res == true) {
            flowTiles[tx] = true; // Tile is flooded
            highlighted[tx] = true; // Also highlight it
        }
    }


    /**
     * Clears flood and highlight flags on the 42 board tiles before markPath runs again.
     */
    private void clearTileFlags() {
        int val = 0;
        for (val = 0; val < (cols * rows); val++) {
            if (flowTiles[val] == true) {
                flowTiles[val] = false;
            }

            if (highlighted[val] == true) {
                highlighted[val] = false;
            }
        }
    }


    /**
     * Returns a value from 0 to maxnum-1, taken from the shared boardRandom generator.
     */
    private int randomInt(int maxnum) {
        return Math.abs(boardRandom.nextInt()) % maxnum;
    }

    /**
     * Tile graphics sit in a 3x3 sheet numbered 1..9 row by row; e.g. frame 5 becomes index 4, row
     * 1 column 1, so the sheet is drawn 16 px up and left of the clipped tile.
     */
    private void drawTileFrame(Graphics g, Image img, int sw, int sh, int dx, int dy, int frame) {

        // Tile numbers start at 1
        frame--;

        int frameRow = (frame / 3);
        int frameCol = frame - frameRow * 3;

        g.setClip(dx, dy, sw, sh);
        g.drawImage(img, -(frameCol * sw) + dx,
                -(frameRow * sh) + dy,
                Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Sprites sit in one horizontal strip starting at frame 0; the clip shows only the requested
     * frame at (dx, dy).
     */
    private void drawSpriteFrame(Graphics g, Image img, int sw, int sh, int dx, int dy, int frame) {

        g.setClip(dx, dy, sw, sh);
        g.drawImage(img, -(frame * sw) + dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Replaces one random tile that is off the flooded road and not under Bob with a new random
     * piece, then may put an item on it. Interior tiles get a crossing for rolls 81..99, a
     * vertical straight for 71..80, a horizontal one for 61..70 and a corner otherwise; border
     * tiles always get a corner.
     */
    private void spawnItem() {
        int tt = 0;
        int trow = 0, tcol = 0;
        int ttile = 0;
        boolean found = true;

        // tcol/trow start at 0, so this branch runs whenever spawnedOnce is false. spawnedOnce is
        // never set here, so this branch is always taken.
        if ((!spawnedOnce) || ((tcol == bobCol) && (trow == bobRow))) {
            int hl = randomInt(rows) * 6 + randomInt(cols);
            highlighted[hl] = true;
            trow = 0;
            tcol = 0;
            ttile = 0;
        } else {
            spawnedOnce = true;
        }

        // Pick a tile that is not on the current road and not under Bob
        while (found || ((tcol == bobCol) && (trow == bobRow))) {
            trow = randomInt(rows);
            tcol = randomInt(cols);
            ttile = trow * 6 + tcol;
            found = flowTiles[ttile];
        }
        int ts = randomInt(100);
        if ((tcol != 0) && (trow != 0) && (tcol != (cols - 1)) && (trow != (rows - 1))) {
            if (ts > 80) {
                ts = 5;
            } else if (ts > 70) {
                ts = 4;
            } else if (ts > 60) {
                ts = 2;
            } else {
                switch (randomInt(4)) {
                    case 0:
                        ts = 1;
                        break;
                    case 1:
                        ts = 3;
                        break;
                    case 2:
                        ts = 7;
                        break;
                    case 3:
                        ts = 9;
                        break;
                }
            }
        } else {
            switch (randomInt(4)) {
                case 0:
                    ts = 1;
                    break;
                case 1:
                    ts = 3;
                    break;
                case 2:
                    ts = 7;
                    break;
                case 3:
                    ts = 9;
                    break;
            }
        }

        // Same graphic-to-mask mapping as in generateBoard.
        switch (ts) {
            case 1:
                tt = 12;
                break;
            case 2:
            case 8:
                tt = 5;
                break;
            case 3:
                tt = 9;
                break;
            case 4:
            case 6:
                tt = 10;
                break;
            case 5:
                tt = 15;
                break;
            case 7:
                tt = 6;
                break;
            case 9:
                tt = 3;
                break;
        }

        tileTypes[ttile] = tt;     // tile type
        tileFrames[ttile] = ts;    // tile graphic


        // A box is placed with chance 1 in 3 while fewer than maxBoxes are on the board.
        if ((boxesCount < maxBoxes) && parcelsCarried <= 3 && randomInt(3) == 1) {
            boxesCount++;
            items[ttile].x = 1;
        } else {
            // A mailbox is placed when there are fewer mailboxes than boxes or more carried
            // parcels than mailboxes; otherwise coins (1 in 10), then cams (1 in 6, below maxCams
            // and only with a box on the board), then fuel (1 in 8), or the tile keeps its current
            // item.
            if (mailboxCount >= boxesCount && parcelsCarried <= mailboxCount) {
                if (randomInt(10) == 1) {
                    items[ttile].x = 3;
                } else if ((randomInt(6) == 1) && (camsCount < maxCams) && (boxesCount > 0)) {
                    camsCount++;
                    items[ttile].x = 4;
                } else if (randomInt(8) == 1) {
                    items[ttile].x = 5;
                }
            } else {
                mailboxCount++;
                items[ttile].x = 2;
            }
        }
    }

    /**
     * Sets speed, spawn period, item caps and pause length for levels 0..3; other values leave
     * them unchanged. Each call restarts the intro.
     */
    private void setDifficulty(int diff) {
        switch (diff) {
            case 0:
                // Delays are frames per step, so lower is faster, e.g. 3 against 6 on level 0.
                fastMoveDelay = 3;
                slowMoveDelay = 6;
                spawnTimeout = 15000;
                maxCams = 1;
                maxBoxes = 2;
                pauseDuration = 2000L;
                break;

            case 1:
                fastMoveDelay = 3;
                slowMoveDelay = 6;
                spawnTimeout = 13000;
                maxCams = 2;
                maxBoxes = 2;
                pauseDuration = 2200L;
                break;
            case 2:
                fastMoveDelay = 3;
                slowMoveDelay = 5;
                spawnTimeout = 12000;
                maxCams = 3;
                maxBoxes = 1;
                pauseDuration = 2400L;
                break;
            case 3:
                fastMoveDelay = 2;
                slowMoveDelay = 4;
                spawnTimeout = 10000;
                maxCams = 4;
                maxBoxes = 1;
                pauseDuration = 2500L;
                break;
        }

        // Resetting readyCounter along with introPhase makes the intro start again from Get Ready.
        readyCounter = 0;
        introPhase = true;
    }

    /**
     * Points the dial hand by the share of time left: angle = (cap - time) * 180 / cap - 100
     * degrees, so 80 at the start and -100 at the limit. E.g. cap 500 and time 250 give -10;
     * sinScaled gives -1 and cosScaled 9, so the hand ends at (81, 43).
     */
    private void drawTimerDial(long time, int cap, Graphics g) {
        long angle = (cap - time) * 180L / cap - 100L;

        g.setColor(255, 255, 255);
        g.setClip(64, 33, 32, 32);

        g.drawLine(dialCenterX, dialCenterY, dialCenterX + sinScaled(angle, 10), dialCenterY - cosScaled(angle, 10));
    }

    /**
     * Returns amplitude times the table value for an angle in degrees after folding: negatives are
     * raised by whole turns, values above 360 reduced, the second half of the turn negates the
     * result, and angles past 90 mirror about 90. E.g. -10 becomes 350, then 170 with the sign
     * flipped, then 10, giving -10 * 174 / 1000 = -1.
     */
    private int sinScaled(long angle, int amplitude) {

        if (angle < 0) {
            // Adds one turn more than needed so the result is positive, e.g. -10 becomes 350 and
            // -370 becomes 350.
            angle = (-angle / 360 + 1) * 360 + angle;
        }
        if (angle > 360) {
            angle -= (angle / 360) * 360;
        }

        if (angle > 180) {
            angle -= 180;
            amplitude = -amplitude;
        }
        if (angle > 90) {
            angle = 180 - angle;
        }

        return amplitude * SINE_TABLE[(int) angle] / 1000;
    }

    /**
     * Cosine through the shifted sine: cos a = sin(90 + a).
     */
    private int cosScaled(long angle, int amplitude) {
        return (sinScaled(90 + angle, amplitude));
    }
}
