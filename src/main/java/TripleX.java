/*
 * Runs a driving game: a background thread shows two logo splashes, loads the artwork behind a
 * progress-bar canvas, restores scores and settings from a record store, then loops over a main
 * menu. A menu choice starts either the full run or a single level. Either way a randomized road
 * of segments with obstacles and enemies is built, and tick() runs the in-game canvas and reacts
 * to its result codes with text forms, level advancement and high-score entry. Much of the state
 * is static and shared between these steps: level number, difficulty, score, player name, load
 * counters and the images in public fields. Quitting writes the save record before notifying the
 * platform.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The first constructed instance becomes the singleton and owns the worker thread; run() on that
 * thread holds the whole application flow once startApp starts it.
 */
public class TripleX extends MIDlet implements Runnable {
  /**
   * Performs one image load per start() call: a load method sets the path and the source, start()
   * runs the canvas, onTick loads and exits with exitCodeN, and the load method takes the image
   * from currentImage. While it runs it paints the logo and a progress bar driven by the static
   * load counters.
   */
  private final static class Splash extends TXCanvas 
      implements CommandListener {
    private Command commandExit;
    private Command commandNone;
    private Image splashImage;
    /**
     * True selects ImageEx.loadImage, false selects ImageEx.loadRemoteImage.
     */
    private boolean isLocal;
    private String currentPath;
    /**
     * Holds the image loaded in onTick until loadImage or loadLocImage takes it and clears the
     * field.
     */
    private ImageEx currentImage;
    private final TripleX owner;
    /**
     * Exit code handed to exit(): 1 for a normal load, 2 once the user chose EXIT, and 0 when the
     * load throws.
     */
    private int exitCodeN;

    public Splash(TripleX owner) {
      super();

      this.owner = owner;

      commandExit = new Command("EXIT", Command.EXIT, 2);
      // Carries an empty label; commandAction handles only the EXIT type, so selecting this
      // command does nothing.
      commandNone = new Command("", Command.ITEM, 1);

      addCommand(commandNone);
      addCommand(commandExit);

      setCommandListener(this);
    }

    public void setImage(Image img) {
      splashImage = img;
    }

    protected void onStart() {
    }
    
    protected void onInit() {
      // Sets the normal-completion code; commandAction switches it to 2 when EXIT is chosen.
      exitCodeN = 1;
    }

    protected void onDone() {
    }

    public void commandAction(Command c, Displayable s) {
      switch(c.getCommandType()) {
      case Command.EXIT:
        // loading cancelled by the user
        exitCodeN = 2;
        break;
      }
    }

    /**
     * The whole load happens inside one tick, so the canvas does not exit until the image is read
     * or the load fails.
     */
    protected void onTick(long timeMs) {
      try {
        // When the load throws, exit(0) ends the canvas, and the caller throws on that code.
        if (isLocal)
          currentImage = ImageEx.loadImage(currentPath);
        else
          currentImage = ImageEx.loadRemoteImage(currentPath);

        // If EXIT was pressed during the load, the image is still read, but code 2 tells the
        // caller to drop it.
        exit(exitCodeN);
      }
      catch(Exception e) { exit(0); }

      repaint();
      step();
    }

    public ImageEx loadImage(String path) throws Exception {
      // Counts the load before it runs so the bar moves forward; with maxImage 65, the 13th call
      // shows 13*100/65 = 20 %.
      TripleX.currentImage++;
    
      isLocal = false;
      currentPath = path;
      // start() yields the code passed to exit(), so 0 means the load threw.
      if (start() == 0) 
        throw new Exception();
      // A cancel sets the shared static exitLoad, which loadSequence and loadArt check to stop
      // further work; because null is returned here, callers must test exitLoad before using the
      // result.
      if (exitCodeN == 2) {
        exitLoad = true;
        return null;
      }
      
      // Handing over the image and clearing the field keeps the canvas from holding a reference
      // between loads.
      ImageEx res = this.currentImage;
      this.currentImage = null;
      return res;
    }

    /**
     * Same flow as loadImage, except that isLocal routes onTick to ImageEx.loadImage.
     */
    public ImageEx loadLocImage(String path) throws Exception {
      TripleX.currentImage++;
    
      currentPath = path;
      isLocal = true;
      if (start() == 0) 
        throw new Exception();
      if (exitCodeN == 2) {
        exitLoad = true;
        return null;
      }
      
      ImageEx res = this.currentImage;
      this.currentImage = null;
      return res;
    }

    /**
     * Draws a black screen, the logo centred 13 px above the middle, then a red 15 px bar 20 px
     * above the bottom, filled in proportion to the images loaded so far, with the percentage on
     * top.
     */
    protected void onPaint(Graphics g) {
      g.setClip(0, 0, getWidth(), getHeight());

      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());

      if (splashImage != null) {
        g.drawImage(
          splashImage, getWidth()/2, getHeight()/2-13,
          Graphics.HCENTER | Graphics.VCENTER
        );
      }

      g.setColor(0xff, 0x00, 0x00);

      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      
      int left = getWidth() - 1;
      int top = getHeight() - 20;

      g.drawRect(0, top, left, 15);

      // Multiplying in long before dividing keeps the product from overflowing; on a 176 px wide
      // screen with 13 of 65 images loaded, the fill is 176*13/65 = 35 px. maxImage must be
      // non-zero, and loadArt sets it before creating this canvas.
      int fill = (int)((long)getWidth() * TripleX.currentImage / maxImage);
      String msg = "Loading " + (TripleX.currentImage*100L/maxImage) + " %";

      g.fillRect(0, top, fill, 15);

      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      
      // first pass draws the text in red, second pass in white over the filled part
      for (int a=0; a < 2; a++) {
        // The x position comes from the bold medium font's string width and is shifted 3 px right,
        // while the text itself is drawn in the plain medium font.
        g.drawString(
          msg, (getWidth()-Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(msg))/2+3, top+2, Graphics.TOP | Graphics.LEFT
        );
        if (a==0) {
          g.setColor(0x00ffffff);
          // Clipping the second pass to the filled width turns only the part of the text that lies
          // over the red fill white.
          g.setClip(0, top, fill, 15);
        }
      }

      // Restores the full-screen clip.
      g.setClip(0, 0, getWidth(), getHeight());
    }
  }

  /**
   * Returns null before the first construction and after quit().
   */
  public static TripleX getInstance() {
    return instance;
  }

  public TXSegInfo[] getSegInfo() {
    return segInfo;
  }
    
  public boolean isPaused() {
    return paused;
  }
    
  /**
   * Later instances neither replace the singleton nor get a thread, so startApp on them starts
   * nothing.
   */
  public TripleX() {
    if (instance == null) {
      instance = this;
      thread = new Thread(this);
      bestData = new BestData();
    }
  }

  private static TripleX instance;

  final String httpString = "";
  final String togleStr = "";

  /**
   * Road built by preparePath; one entry per segment, read by other classes through getSegInfo.
   */
  private TXSegInfo[] segInfo;
  public static TXEnemyObject[] enemy;
  public static TXBoatObject boat;
  TXForm form;
  TXSplash splash;

  static BestData bestData;
  static Score scoreTable;

  private boolean exit = false;

  /**
   * True while playing a single level picked from the menu; tick() then ends after that level, and
   * bestScoreShow uses the per-level table.
   */
  static boolean levelGame = false;
  
  /**
   * Set by the Splash canvas when the user cancels loading; loadArt resets it and checks it
   * between loads.
   */
  static boolean exitLoad = false;
  
  private final String helpText = "You control a new breed of secret agent, Xander Cage. Your mission is to defeat Yorgi of the crime ring Anarchy 99. To advance to a new level, you must finish with at least the posted number of points before the timer runs out. Completing all three levels unlocks the ability to play individual levels.\n<Left> <Right> or <4> <6> = steer Xander's car\n<Down> or <8> = reduce speed\n<Up> or <2> = super charge\n<1> or <9> = change weapon\n<3> or <5>  = fire active weapon";
  /**
   * Indexed by levelNumber, 0 to 2.
   */
  private final String[] shortHelpText = {
  "Prove yourself by avoiding the road hazards before time runs out.\n<Left> <Right> or <4> <6> = steer Xander's car\n<Down> or <8> = reduce speed\n<Up> or <2> = super charge",
  "Destroy Yorgi's Anarchy 99 vans before time runs out.\n<Up> or <2> = super charge\n<1> or <9> = change weapon\n<3> or <5>  = fire active weapon\nAnarchy 99 Van = 300 pts.",
  "Destroy Yorgi's sub before it reaches the city with the Silent Night Gas.\n<Up> or <2> = super charge\n<1> or <9> = change weapon\n<3> or <5>  = fire active weapon\nAnarchy 99 Van = 300 pts."};

  private final String aboutText = "Published by Northwind Media\nDeveloped by Bluecrest Mobile\nxXx: Triple Threat\nVersion 1.1.3\n(c) 2002 Harbor Films\nBluecrest and the Bluecrest spiral logo are trademarks of Bluecrest, Inc. in the United States and/or other countries.\nBLUECREST TEAM\nDesigner:\nIvan Petrov\nProgrammers:\nIvan Petrov\nPavel Orlov\nArt director:\nMark Fielding\nArtist:\nBoris Lebedev\nTechnical Writer:\nNina Sorokina\nTesters:\nVera Kozlova\nGleb Volkov\nProducers:\nRoman Zaitsev\nPaul Whitaker\nExecutive Producer:\nFrank Holloway\n";
  private final int AST_MENU = 0;
  private final int AST_GAME = 1;

  /**
   * levelNumber is 0 to 2. firstTime is 1 when no save could be read; it is written to the save
   * and cleared after a successful read.
   */
  static int levelNumber, firstTime;
  private int appState;
  static boolean paused = false;
  private Thread thread;
  /**
   * Set to 2 when the last level is completed; saved and restored with the other settings.
   */
  static int maxLevel = 0;
  static int splashNumber;
  /**
   * Progress counters drawn by the Splash bar: currentImage counts loads started, maxImage is the
   * expected total.
   */
  static int currentImage;
  static int maxImage;

  private String levelText[] = 
  {"Let's see what you've got.\n\nTurn up the heat! Steer around the road hazards to earn points before time expires.", 
  "You just entered the Xander Zone!\n\nYour car is fitted with MACHINE GUNS and a LAUNCHER. Yorgi's Anarchy 99 goons will try to stop you.",
  "Yorgi has released his remote control AHAB sub filled with Silent Night Gas! Blast it with rockets."};
  
  /**
   * Several of these ImageEx fields are locked into plain Image fields and then nulled, so only
   * the locked Image stays referenced.
   */
  public ImageEx imageLogo, imageMenuEx, imageAbout, imageLogo1, imageLogo2, imageLoad, imageTitleEx, imageItemsEx[] = new ImageEx[17];
  public ImageEx imageHorizont, imageHorizont2, imageLight, imageVan[] = new ImageEx[8];
  public ImageEx imageRocket[] = new ImageEx[3], imageWeapon[] = new ImageEx[2], imageSpark, imageBlowVan[] = new ImageEx[3];
  public ImageEx imageFire, imageHit, imageCar[] = new ImageEx[3], imageBar[] = new ImageEx[4];
  public ImageEx imageBox, imageBlowBar[] = new ImageEx[2];
  public ImageEx imageLevel[] = new ImageEx[3];
  public ImageEx imageBoat[] = new ImageEx[6], imageBoom[] = new ImageEx[4];
  public static Image imageMenu;
  public static Image imageItems[] = new Image[17];
  public static Image imageTitle;
  public static ImageEx imageEnd;
  static int difLevel = 0;
  static int score = 0;
  static String playerName = "Xander  ";
  
  /**
   * Point goal per level, indexed by levelNumber; it appears in the message when the finish line
   * is crossed short of it.
   */
  static int levelScore[] = new int[] {850, 2000, 5000};

  private Splash splashScreen;

  /**
   * Shows the name form until playerName is non-empty, then pads it with spaces to 8 characters,
   * e.g. "ABC" plus five spaces. Longer names are kept as they are.
   */
  private void enterName() {
    boolean done = false;
    while (!done) {
      EnterNameForm.getInstance().setInitValues("Enter Your Name", imageLogo.lock(), playerName);
      EnterNameForm.getInstance().start();
      if (playerName.length() > 0) {
        done = true;
        // pad the name to 8 characters
        while (playerName.length() < 8)
          playerName += " ";
      }
    }
  }
  
  /**
   * Opens the "Save" store without creating it. A missing store raises RecordStoreException, which
   * resets the best scores, sets firstTime and returns false. Record 1 holds 4 tables of 5 entries
   * (int score, int name length, the name's chars), then difLevel, maxLevel, firstTime and the
   * player name with its length prefix, in the same order save_game writes them.
   */
  private boolean load_game()
  { 
    RecordStore db = null;
    ByteArrayInputStream bdis = null;
    try
    {
      db = RecordStore.openRecordStore("Save", false);
      
      try {
        byte[] data = db.getRecord(1);
      
        bdis = new ByteArrayInputStream(data);
      } finally {
        // The record bytes are already in hand, so the store is closed before any parsing.
        db.closeRecordStore();
      }
    } 
    catch (RecordStoreException e)
    {
      BestData.initValues();
      firstTime = 1;
      return false;
    }
    if(db == null)
    {
      BestData.initValues();
      firstTime = 1;
      return false;
    }
    DataInputStream dis = new DataInputStream(bdis);
    try
    {
      for(int i = 0; i < 4; i ++)
        for(int j = 0; j < 5; j ++)
        {
          // Each name starts empty and is rebuilt char by char from its length prefix.
          BestData.bestScoreName[i][j] = "";
          BestData.bestScore[i][j] = dis.readInt();
          int size = dis.readInt();
          char ch;
          for(int k = 0; k < size; k ++)
          {
            ch = dis.readChar();
            BestData.bestScoreName[i][j] += ch;
          }
        }
      difLevel = dis.readInt();
      maxLevel = dis.readInt();
      firstTime = dis.readInt();
      int size = dis.readInt();
      char ch;
      playerName = "";
      for(int i = 0; i < size; i ++)
      {
        ch = dis.readChar();
        playerName += ch;
      }
      // A complete read always ends with firstTime 0, whatever value was stored.
      firstTime = 0;
    } catch (IOException e)
    {
      // On a short or damaged record, fields read so far keep their new values and the rest keep
      // their old ones.
      return false;
    }
    return true;
  }
  
  /**
   * Creates the store if needed, serializes everything in the layout load_game reads, and writes
   * it to record 1. Returns false on any failure; quit() ignores the result.
   */
  private boolean save_game()
  {
    RecordStore db = null;
    try
    {
      db = RecordStore.openRecordStore("Save", true);
    } catch (RecordStoreException e)
    {
      return false;
    }
    
    if(db == null)
    {
      return false;
    }
    
    ByteArrayOutputStream bdos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bdos);
    try
    {
      for(int i = 0; i < 4; i ++)
        for(int j = 0; j < 5; j ++)
        {
          dos.writeInt(BestData.bestScore[i][j]);
          // The length prefix tells load_game how many 16-bit chars to read back.
          dos.writeInt(BestData.bestScoreName[i][j].length());
          for(int k = 0; k < BestData.bestScoreName[i][j].length(); k ++)
            dos.writeChar(BestData.bestScoreName[i][j].charAt(k));
        }
      dos.writeInt(difLevel);
      dos.writeInt(maxLevel);
      dos.writeInt(firstTime);
      dos.writeInt(playerName.length());
      for(int i = 0; i < playerName.length(); i ++)
        dos.writeChar(playerName.charAt(i));
    } catch (IOException e)
    {
      return false;
    }
    byte data[] = bdos.toByteArray();
    try
    {
      // In a new store addRecord assigns record ID 1, the ID that load_game and the setRecord
      // branch use.
      if(db.getNumRecords() == 0)
        db.addRecord(data, 0, data.length);
      else
        db.setRecord(1, data, 0, data.length);
    } catch (RecordStoreException e)
    {
      return false;
    }
    finally
    {
      // Close errors are swallowed, so they cannot change the returned result.
      try { db.closeRecordStore(); } catch (RecordStoreException e) { }
    }
    return true;
  }
  
  /**
   * Builds 800 - 50*levelNumber segments, e.g. 800 for level 0 and 700 for level 2. Each loop pass
   * picks a random piece and fills period segments with one curve direction. Any choice without a
   * case, 6 included, keeps the default of 20 straight segments.
   */
  protected void preparePath() {
    segInfo = new TXSegInfo[800 - levelNumber * 50];

    for (int i = 0; i < segInfo.length;) {
      int choice = TXMath.rand() % 11;
      int period = 20;
      int curveDir = 0;
      switch(choice) {
      case 0: // straight road
        period = 50;
        break;
      case 1: // short turn right
        period = 10;
        curveDir = 1;
        break;
      case 2: // short turn left
        period = 10;
        curveDir = -1;
        break;
      case 3: // long turn right
        period = 15;
        curveDir = 1;
        break;
      case 4: // long turn left
        period = 15;
        curveDir = -1;
        break;
      case 5: // long straight road
        period = 100;
        break;
      case 7: // short straight piece
        period = 3;
        break;
      case 8: // short straight piece
        period = 3;
        break;
      case 9: // single straight segment
        period = 1;
        break;
      case 10: // single straight segment
        period = 1;
        break;
      }

      int i1 = i + period;
      // The last piece is cut short so that filling stops exactly at the array end.
      if (i1 > segInfo.length) i1 = segInfo.length;

      for (; i < i1; i++) {
        segInfo[i] = new TXSegInfo();
        segInfo[i].curve = curveDir;
      }
    }

    // absoluteCurve is a running total: each later segment adds the previous total and its own
    // curve to its field.
    segInfo[0].absoluteCurve = segInfo[0].curve;
    
    // The last TXIngameCanvas.linePos segments get no running total and no objects.
    for (int i = 1; i < segInfo.length - TXIngameCanvas.linePos; i++) {
      segInfo[i].absoluteCurve += segInfo[i-1].absoluteCurve + segInfo[i].curve;

      if (levelNumber == 0) {
        // Level 0 window size: p = 8 - difLevel - i/340, so on normal difficulty p is 8 below
        // segment 340, 7 up to 679, then 6. At difLevel 2 it is 6, 5, then 4.
        int p = (8 - difLevel - (i/340));
        // At the last segment of each window, one obstacle goes at a random slot within that
        // window, i-p+1 to i.
        if (i % p == p - 1) {
          int rand = TXMath.rand() % p;
          // The loop body runs once and breaks.
          while (true) {
            segInfo[i - p + 1 + rand].obj = new TXRoadObject(); 
            segInfo[i - p + 1 + rand].obj.objID = TXMath.rand() % 4 + 1;
            segInfo[i - p + 1 + rand].obj.gone = false;
            // For a non-negative rand, objX ranges from 200 down to -199; objID 1 to 4 picks the
            // obstacle kind.
            segInfo[i - p + 1 + rand].obj.objX = 200 - TXMath.rand() % 400;
            break;
          }
        }
      }
      else {
        // Other levels place one object with ID 5 in each 50-segment window.
        if (i % 50 == 49) {
          int p = 50;
          int rand = TXMath.rand() % p;
          segInfo[i - p + 1 + rand].obj = new TXRoadObject(); 
          segInfo[i - p + 1 + rand].obj.objID = 5;
          segInfo[i - p + 1 + rand].obj.gone = false;
          segInfo[i - p + 1 + rand].obj.objX = 200 - TXMath.rand() % 400;
        }
      }
      if(levelNumber == 1) {
        enemy = new TXEnemyObject[2];
        for(int j = 0; j < enemy.length; j ++) {
          enemy[j] = new TXEnemyObject();
          enemy[j].x_pos = 0;
          enemy[j].blowState = 0;
          // The two vans start at z 1024+6400 = 7424 and 1024+12800 = 13824, with 10 life each and
          // their first shot 3 s away.
          enemy[j].z_pos = 1024 + 25 * (j + 1) * 256;
          enemy[j].life = 10;
          enemy[j].nextShootingTime = System.currentTimeMillis() + 3000;
        }
      }
      else if(levelNumber == 2) {
        // Level 2 adds the boat at z 4864 and reuses any enemy objects left from an earlier level.
        boat = new TXBoatObject();
        boat.z_pos = 4864;
        if(enemy == null)
          enemy = new TXEnemyObject[2];
        for(int j = 0; j < enemy.length; j ++) {
          if(enemy[j] == null)
            enemy[j] = new TXEnemyObject();
          enemy[j].x_pos = 0;
          enemy[j].blowState = 0;
          enemy[j].z_pos = 1024 + 25 * (j + 1) * 256;
          enemy[j].life = 10;
          enemy[j].nextShootingTime = System.currentTimeMillis() + 3000;
        }
      }
    }
  }

  protected void destroyApp(boolean unconditional) {
  }

  protected void pauseApp() {
    paused = true;
  }

  /**
   * After a pause, startApp runs again and start() on the running thread throws
   * IllegalThreadStateException; the catch absorbs it.
   */
  protected void startApp() {
    paused = false;
    try {
      if (thread != null){
        thread.start();
      }
    } 
    catch (Exception e) {
    }
  }

  /**
   * Clearing instance makes run() return at its next loop check.
   */
  public void quit() {
    save_game();
    paused = false;
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }
  /**
   * Loads "/" + pref + index + ".png", with index counting from st; e.g. "bar00" with st 1 into
   * two slots loads /bar001.png and /bar002.png.
   */
  private void loadSequence(String pref, ImageEx seq[], int st) throws Exception {
    for (int a=0; a < seq.length; a++) {
      if (exitLoad) return;
      
      seq[a] = splashScreen.loadImage("/" + pref + (a+st) + ".png");
    }
  }

  /**
   * Makes exactly 65 Splash loads, which matches maxImage: title 1, the 14 single images through
   * menu, 17 items, popal 1, 31 from the sequences (2+8+3+2+3+3+6+4) and end 1. Returns false on
   * cancel or any exception, and run() then quits.
   */
  private boolean loadArt() {
    exitLoad = false;

    try {
      currentImage = 0;
      maxImage = 65;

      splashScreen = new Splash(this);

      // Loaded directly rather than through the Splash, so it does not count toward progress.
      imageLogo = ImageEx.loadRemoteImage("/Logo.png");

      splashScreen.setImage(imageLogo.lock());

      imageTitleEx = splashScreen.loadImage("/title.png");
      imageTitle = imageTitleEx.lock();
      imageTitleEx = null;

      // imageLogo2 was loaded in run() and has already been shown by its splash.
      imageLogo2.release();
      imageLogo2 = null;

      imageHorizont = splashScreen.loadImage("/Hor.png");
      imageHorizont2 = splashScreen.loadImage("/Hor2.png");
      imageLight = splashScreen.loadImage("/shot.png");
      imageSpark = splashScreen.loadImage("/spark.png");
      imageFire = splashScreen.loadImage("/fire.png");
      imageCar[0] = splashScreen.loadImage("/Car0.png");
      imageCar[1] = splashScreen.loadImage("/CarL1.png");
      imageCar[2] = splashScreen.loadImage("/CarR1.png");
      imageBar[0] = splashScreen.loadImage("/Bar0.png");
      imageBar[1] = splashScreen.loadImage("/Hole2.png");
      imageBar[2] = splashScreen.loadImage("/Cone.png");
      imageBar[3] = splashScreen.loadImage("/Zabor.png");
      imageBox = splashScreen.loadImage("/box.png");
      imageMenuEx = splashScreen.loadImage("/menu.png");

      // Checked before lock(), because a cancelled load returns null.
      if (exitLoad) return false;

      imageMenu = imageMenuEx.lock();
      imageMenuEx = null;

      for (int a=0; a < imageItems.length; a++) {
        imageItemsEx[a] = splashScreen.loadLocImage("/i" + a + ".png");

        if (exitLoad) return false;

        imageItems[a] = imageItemsEx[a].lock();
        imageItemsEx[a] = null;
      }

      imageHit = splashScreen.loadLocImage("/popal.png");

      loadSequence("weapon", imageWeapon, 0);
      loadSequence("van", imageVan, 0);
      loadSequence("r", imageRocket, 0);
      loadSequence("bar00", imageBlowBar, 1);
      loadSequence("level", imageLevel, 0);
      loadSequence("e0", imageBlowVan, 1);
      loadSequence("boat0", imageBoat, 1);
      loadSequence("Boom", imageBoom, 0);

      if (exitLoad) return false;

      imageEnd = splashScreen.loadImage("/end.png");
      if (exitLoad) return false;

      imageLogo.release();

      return true;
    }
    catch(Exception e) { return false; }
  }

  private void tick() {
    int n;
    Menu.Item menuItems[];
    
    exit = false;
    while (true) {
      if (exit)
        return;
      // Runs the in-game canvas and acts on its result code; any code without a case simply runs
      // the canvas again.
      n = TXIngameCanvas.getInstance().start();
      switch (n) {
      case 7: // level completed
        form.setText("Congratulations!", "Mission accomplished.\nYour Score:" + score);
        form.start();
        if(levelGame) {
          exit = true;
          bestScoreShow();
        }
        else 
        {
          // Full-game mode moves to the next level; past index 2 the index is clamped back to 2,
          // all levels are marked unlocked and the run ends.
          levelNumber ++;
          if(levelNumber == 3)
          {
            levelNumber = 2;
            maxLevel = 2;
            exit = true;
            bestScoreShow();
          }
        }
	if(!exit)
	{
	  // Shows the next level's picture and intro, then builds a new road; score is not reset, so
	  // it carries across levels.
	  splash.splashImage = imageLevel[levelNumber].lock();
	  splash.start();
	  imageLevel[levelNumber].release();
	  form.setText("Triple Threat", levelText[levelNumber]);
	  form.start();
	  preparePath();
	  TXIngameCanvas.getInstance().newGame();
	}
        break;

      case Command.ITEM: // PAUSE: in-game menu
        // Swaps the in-game items into the shared Menu and restores the saved items afterwards, so
        // the main menu comes back intact.
        menuItems = Menu.getInstance().menuItems;
	Menu.getInstance().menuItems = Menu.getInstance().ingameMenuItems;
	Menu.getInstance().menuItems[0].selected = 0;
	switch (Menu.getInstance().start()) {
	// Full-game mode restarts from level 0; level mode replays the current level. Score restarts
	// at 0 either way.
	case Menu.IDC_RESTART:
          if(!levelGame)
            levelNumber = 0;
          score = 0;
	  preparePath();
	  TXIngameCanvas.getInstance().newGame();
          break;
	case Menu.IDC_EXITMENU: // exit to main menu
          exit = true;
	  break;
	case Menu.IDC_INGAMEHELP:
	  form.setText("Help", shortHelpText[levelNumber]);
          form.start();
	  break;
        }
	Menu.getInstance().menuItems = menuItems;
	break;

      case 9995: // finish reached without enough points
        form.setText("Triple Threat", "Finished line crossed. Point goal of " + levelScore[levelNumber] + " not met.");
        form.start();
        form.setText("Game Over", "Try again");
        form.start();
        bestScoreShow();
        exit = true;
        break;
        
      case 9996: // the sub escaped
        form.setText("Triple Threat", "The AHAB sub escaped.\nTry again.");
        form.start();
        bestScoreShow();
        exit = true;
        break;

      case 9997:
        form.setText("Triple Threat", "Game Over");
        form.start();
        bestScoreShow();
        exit = true;
        break;
        
      case 9998: // whole game completed
        maxLevel = 2;
        form.setText("Triple Threat", "Kick back with Yelena in Bora Bora.");
        form.start();
        splash.splashImage = imageEnd.lock();
        splash.start();
        imageEnd.release();
        bestScoreShow();
        exit = true;
        break;

      case 9999:
        form.setText("Triple Threat", "Game Over");
        form.start();
        bestScoreShow();
        exit = true;
        break;
      }
    }
  }

  /**
   * Table 0 is the full game and 1 to 3 are the single levels; all five entries are copied into
   * Score before showing it.
   */
  protected void scoreTableShow(int difLevel) {
    Score.getInstance().SetValues("HIGH SCORES", -1, false, difLevel);
    for(int i = 0; i < 5; i ++)
    {
      Score.getInstance().highScore[i] = BestData.bestScore[difLevel][i];
      Score.getInstance().scoreName[i] =  BestData.bestScoreName[difLevel][i];
    }
    Score.getInstance().start();
  }

  /**
   * The table is 0 in full-game mode and levelNumber+1 in level mode. The first slot whose score
   * is not above the player's is taken: with 900,700,500,300,100 and a score of 500, k is 2, the
   * old 500 moves down and 100 drops out. A score of 0 never enters.
   */
  protected void bestScoreShow() {
    int difLevel = 0, k = -1, i, j;
    if(levelGame)
      difLevel = levelNumber + 1;
    i = 0;
    if(score > 0)
    {
      for(; i < 5; i ++ )
        if(score < BestData.bestScore[difLevel][i])
          continue;
        else break;
      if(i < 5)
        k = i;
    }
    if(k != -1)
    {
      enterName();
      
      for(j = 4; j > k; j --)
      {
        BestData.bestScore[difLevel][j] = BestData.bestScore[difLevel][j - 1];
        BestData.bestScoreName[difLevel][j] = BestData.bestScoreName[difLevel][j - 1];
      }
      BestData.bestScore[difLevel][k] = score;
      BestData.bestScoreName[difLevel][k] = playerName;
    }
    // k is -1 when no entry was made.
    Score.getInstance().SetValues("HIGH SCORES", k, true, difLevel);
    for(int a = 0; a < 5; a ++)
    {
      Score.getInstance().highScore[a] = BestData.bestScore[difLevel][a];
      Score.getInstance().scoreName[a] =  BestData.bestScoreName[difLevel][a];
    }
    Score.getInstance().start();
  }
  
  public void run() {
    form = new TXForm();
      
    try {
      imageLogo1 = ImageEx.loadImage("/logo1.png");
    } catch (Exception e) {}

    try {
      imageLogo2 = ImageEx.loadImage("/logo2.png");
    } catch (Exception e) {}

    splash = TXSplash.getInstance();
    splash.splashImage = imageLogo1.lock();
    splash.setTime(1500);
    splash.setColor(0x00ffffff);
    splash.start();
    imageLogo1.release();
    imageLogo1 = null;
      
    splash = TXSplash.getInstance();
    splash.splashImage = imageLogo2.lock();
    splash.setTime(1500);
    splash.start();
    
    // Defaults are set first so that a failed load_game leaves them in place.
    BestData.initValues();
    playerName = "Xander  ";
    if (!loadArt()) {
      // Reads the save first, so quit writes back what is stored and not the defaults.
      load_game();
      quit();
      return;
    }
    // Both are reset here, then load_game may replace them with the saved values.
    difLevel = 0;
    splash = TXSplash.getInstance();
    splash.splashImage = imageTitle;
    splash.setTime(3000);
    splash.start();
    imageTitle = null;
    maxLevel = 0;
    load_game();
    try {
      for (;;) {
        if (instance == null) return;

        switch (appState) {
        case AST_MENU:
          switch (Menu.getInstance().start()) {
          case Menu.IDC_EXIT:
            quit();
            break;
          case Menu.IDC_HELP:
            form.setText("Help", helpText);
            form.start();
            break;
          case Menu.IDC_ABOUT:
            form.setText("About", aboutText);
            form.start();
            break;
          case Menu.IDC_NEWGAME:
            levelNumber = 0;
	    score = 0;
            TXSplash.splashImage = imageLevel[0].lock();
            splash.start();
            imageLevel[0].release();
            form.setText("Triple Threat", levelText[levelNumber]);
            form.start();
            form.setText("Controls", shortHelpText[levelNumber]);
            form.start();
            // preparePath reads levelNumber and difLevel, so both must be set before it runs.
            preparePath();
            // False selects full-game flow in tick() and table 0 in bestScoreShow.
            levelGame = false;
            TXIngameCanvas.getInstance().newGame();
            tick();
            break;
          case Menu.IDC_LEVEL1:
            score = 0;
            beginLevel(0);
            break;

          case Menu.IDC_LEVEL2:
            score = 0;
            beginLevel(1);
	    break;
          case Menu.IDC_LEVEL3:
            score = 0;
            beginLevel(2);
            break;
	  case Menu.IDC_NORMAL:
	    // difLevel sets obstacle spacing in preparePath and is written by save_game.
	    difLevel = 0;
            break;
	  case Menu.IDC_ADVANCED:
	    difLevel = 1;
            break;
	  case Menu.IDC_XXXTREME:
	    difLevel = 2;
            break;
	  case Menu.IDC_RECORD1: // high scores, level 1
	    scoreTableShow(1);
	    break;
	  case Menu.IDC_RECORD2: // high scores, level 2
	    scoreTableShow(2);
	    break;
	  case Menu.IDC_RECORD3: // high scores, level 3
	    scoreTableShow(3);
	    break;
	  case Menu.IDC_FULLGAME: // high scores, full game
	    scoreTableShow(0);
	    break;
          case Menu.IDC_EXITBACK: // Start Game > Exit
            quit();
            break;
          }
          break;
        }
      }
    } 
    catch (Exception e) {
      // Any exception ends the application, and quit() saves first.
      quit();
    }
  }

  /**
   * Shows controls before the level picture and intro, then builds the road with levelGame set so
   * tick() stops after this level. Callers reset score beforehand.
   */
  public void beginLevel(int level) {
    form.setText("Controls", shortHelpText[level]);
    form.start();
    levelNumber = level;
    TXSplash.splashImage = imageLevel[levelNumber].lock();
    splash.start();
    imageLevel[levelNumber].release();
    form.setText("Triple Threat", levelText[levelNumber]);
    form.start();
    preparePath();
    levelGame = true;
    TXIngameCanvas.getInstance().newGame();
    tick();
  }
}
