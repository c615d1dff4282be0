import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * One test for each job the game offers, played in the phone from the main menu as a player
 * would, each ending back in the menu. The phone starts the game for the first test.
 */
@RunWith(PhoneRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    private static final TXIngameCanvas level = TXIngameCanvas.getInstance();

    /**
     * Start Game > New Game, through the level splash, briefing and controls, into level 1.
     */
    private static void newGame() {
        startGameList();
        Phone.press(Canvas.KEY_NUM1);
        splash();
        Phone.next("Triple Threat");
        Phone.next("Controls");
        Phone.waitFor(level);
    }

    /**
     * From the main menu into the Start Game list.
     */
    private static Menu startGameList() {
        Phone.mainMenu();
        Phone.press(Canvas.KEY_NUM1);
        return Phone.list(Menu.IDC_NEWGAME);
    }

    /**
     * Closes the splash with NEXT once it shows.
     */
    private static void splash() {
        Phone.waitFor(TXSplash.getInstance());
        Phone.command(Command.ITEM);
    }

    /**
     * Through the controls, level splash and briefing of a single level, into the level.
     */
    private static void singleLevel() {
        Phone.next("Controls");
        splash();
        Phone.next("Triple Threat");
        Phone.waitFor(level);
    }

    /**
     * From New Game, 9, 0 and the given key start level 3 (7) or 2 (9) alone.
     */
    private static void keySequence(int last) {
        startGameList();
        Phone.press(Canvas.KEY_NUM9);
        Phone.press(Canvas.KEY_NUM0);
        Phone.press(last);
        singleLevel();
    }

    /**
     * Waits for the countdown to end and the car to drive.
     */
    private static void driving() {
        new Phone.Until() { boolean done() { return level.car.velocity > 0; } }.await("driving");
    }

    /**
     * Takes every hazard and pickup off the road, so that none scores or adds a rocket.
     */
    private static void clearTrack() {
        TXSegInfo[] track = TripleX.getInstance().getSegInfo();
        for (int i = 0; i < track.length; i++)
            track[i].obj = null;
    }

    /**
     * Starts the game again and chooses EXIT on its loading screen, which quits.
     */
    private static void cancelLoading() throws Exception {
        Phone.restart();
        Class loading = Class.forName("TripleX$Splash");
        // Loading takes only milliseconds here, and EXIT counts only while an image loads, so
        // EXIT is chosen again with no pause until the game quits.
        long end = System.currentTimeMillis() + 30000;
        while (TripleX.getInstance() != null) {
            assertTrue("timed out waiting for cancel", System.currentTimeMillis() < end);
            Displayable screen = Phone.current();
            if (loading.isInstance(screen))
                ((CommandListener) screen).commandAction(new Command("", Command.EXIT, 1), screen);
            Thread.yield();
        }
    }

    private static void exitLevel() {
        Phone.command(Command.ITEM);
        Phone.list(Menu.IDC_CONTINUE);
        Phone.press(Canvas.KEY_NUM4);
        Phone.menu();
    }

    @Test
    public void job01StartLoadAndCancel() throws Exception {
        // Two logos, 65 loads on the loading screen, the title, then the main menu; with no save
        // yet, the default high scores.
        Phone.mainMenu();
        assertEquals(65, TripleX.currentImage);
        assertTrue(TripleX.imageItems[16] != null && TripleX.imageEnd != null);
        assertEquals(1, TripleX.firstTime);
        assertEquals(1000, BestData.bestScore[0][0]);
        assertEquals(200, BestData.bestScore[3][4]);

        // EXIT on the loading screen cancels the load and quits.
        Phone.command(Command.EXIT);
        Phone.quit();
        cancelLoading();
        assertTrue(TripleX.exitLoad);
        assertTrue(TripleX.currentImage < 65);

        Phone.restart();
        Phone.mainMenu();
        assertEquals(65, TripleX.currentImage);
    }

    @Test
    public void job02MenuNavigation() {
        Menu menu = Phone.mainMenu();
        Phone.press(Canvas.UP);
        assertEquals(3, menu.menuItems[0].selected);
        Phone.press(Canvas.DOWN);
        assertEquals(0, menu.menuItems[0].selected);

        // Select Level is locked: DOWN skips it and key 2 does nothing.
        Phone.press(Canvas.KEY_NUM1);
        Phone.list(Menu.IDC_NEWGAME);
        Phone.press(Canvas.DOWN);
        assertEquals(2, menu.menuItems[0].selected);
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(2, menu.menuItems[0].selected);
        Phone.command(Command.ITEM);
        Phone.list(Menu.IDC_FULLGAME);
        Phone.command(Command.BACK);
        Phone.list(Menu.IDC_NEWGAME);
        Phone.command(Command.BACK);
        Phone.list(Menu.IDC_STARTGAME);
    }

    @Test
    public void job03Help() {
        Phone.mainMenu();
        Phone.press(Canvas.KEY_NUM3);
        TXForm form = (TXForm) Phone.waitFor(TripleX.getInstance().form);
        assertEquals("Help", form.title);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        assertTrue(form.itemsNumber > form.getHeight() / 16);
        for (int i = 0; i < form.itemsNumber; i++)
            assertTrue(form.itemName[i], font.stringWidth(form.itemName[i]) <= form.getWidth());

        int[] top = Phone.shot(form);
        Phone.press(Canvas.DOWN);
        assertFalse(Arrays.equals(top, Phone.shot(form)));
        Phone.press(Canvas.UP);
        assertTrue(Arrays.equals(top, Phone.shot(form)));
        Phone.command(Command.ITEM);
        Phone.list(Menu.IDC_STARTGAME);
    }

    @Test
    public void job04About() {
        Phone.mainMenu();
        Phone.press(Canvas.KEY_NUM2);
        Phone.list(Menu.IDC_DIFFICULTY);
        Phone.press(Canvas.KEY_NUM2);
        TXForm form = (TXForm) Phone.waitFor(TripleX.getInstance().form);
        assertEquals("About", form.title);
        assertTrue(form.itemsNumber > 10);
        Phone.command(Command.ITEM);
        Phone.list(Menu.IDC_DIFFICULTY);
    }

    @Test
    public void job05Difficulty() {
        Phone.mainMenu();
        Phone.press(Canvas.KEY_NUM2);
        Phone.list(Menu.IDC_DIFFICULTY);
        Phone.press(Canvas.KEY_NUM1);
        Menu menu = Phone.list(Menu.IDC_NORMAL);
        assertEquals(0, menu.menuItems[0].selected);
        Phone.press(Canvas.KEY_NUM3);
        Phone.list(Menu.IDC_DIFFICULTY);
        assertEquals(2, TripleX.difLevel);

        // The list opens on the current difficulty; Normal sets it back.
        Phone.press(Canvas.KEY_NUM1);
        Phone.list(Menu.IDC_NORMAL);
        assertEquals(2, menu.menuItems[0].selected);
        Phone.press(Canvas.KEY_NUM1);
        Phone.list(Menu.IDC_DIFFICULTY);
        assertEquals(0, TripleX.difLevel);
    }

    @Test
    public void job06FullGame() {
        newGame();
        assertEquals(0, TripleX.levelNumber);
        assertFalse(TripleX.levelGame);
        for (int next = 1; next <= 2; next++) {
            // Put the car just before the finish with enough points; the time left becomes
            // points, then "Congratulations!" leads on to the next level, the score carried over.
            TripleX.score = TripleX.levelScore[next - 1] + 100;
            level.car.life = 20000;
            level.car.z_pos = (TripleX.getInstance().getSegInfo().length - 41) * 256;
            Phone.next("Congratulations!");
            assertTrue(TripleX.score > TripleX.levelScore[next - 1] + 100);
            int score = TripleX.score;
            splash();
            Phone.next("Triple Threat");
            Phone.waitFor(level);
            assertEquals(next, TripleX.levelNumber);
            assertEquals(score, TripleX.score);
        }
        assertTrue(TXIngameCanvas.enemy.length == 2 && TripleX.boat != null);
        exitLevel();
    }

    @Test
    public void job07Driving() {
        newGame();
        driving();
        final int start = level.car.z_pos / 256;
        new Phone.Until() { boolean done() { return level.car.z_pos / 256 > start + 3; } }.await("segments passed");

        Phone.hold(Canvas.LEFT, true);
        new Phone.Until() { boolean done() { return level.car.x_pos > 0; } }.await("steer left");
        Phone.hold(Canvas.LEFT, false);
        Phone.hold(Canvas.RIGHT, true);
        new Phone.Until() { boolean done() { return level.car.x_pos < 0; } }.await("steer right");
        Phone.hold(Canvas.RIGHT, false);

        // The super charge starts full and runs down; braking ends it and slows the car, and a
        // new charge needs time, meanwhile UP shows "charging".
        Phone.hold(Canvas.UP, true);
        Phone.sleep(300);
        Phone.hold(Canvas.UP, false);
        assertTrue(level.car.carTurbo);
        assertTrue(level.car.currentTurboTime < 5000);
        Phone.hold(Canvas.DOWN, true);
        final int speed = level.car.velocity;
        new Phone.Until() { boolean done() { return level.car.velocity < speed; } }.await("braking");
        assertFalse(level.car.carTurbo);
        Phone.hold(Canvas.DOWN, false);
        Phone.hold(Canvas.UP, true);
        Phone.sleep(300);
        assertTrue(level.car.showCharging > 0);
        Phone.hold(Canvas.UP, false);
        assertFalse(level.car.carTurbo);
        exitLevel();
    }

    @Test
    public void job08Weapons() {
        // Level 2 straight from New Game by 9, 0, 9.
        keySequence(Canvas.KEY_NUM9);
        assertEquals(1, level.car.weaponNumber);
        assertEquals(2, level.car.rocketNumber);
        Phone.press(Canvas.KEY_NUM9);
        assertEquals(0, level.car.weaponNumber);
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(1, level.car.weaponNumber);

        // A rocket flies to the van that has closed in and blows it up. A new van is drawn full
        // until its first tick, so its place tells when it is close.
        clearTrack();
        driving();
        final TXEnemyObject van = TXIngameCanvas.enemy[0];
        new Phone.Until() { boolean done() { return van.z_pos < level.car.z_pos + 1024; } }.await("van close");
        Phone.hold(Canvas.KEY_NUM3, true);
        Phone.sleep(300);
        Phone.hold(Canvas.KEY_NUM3, false);
        assertEquals(1, level.car.rocketNumber);
        new Phone.Until() { boolean done() { return TripleX.score >= 300; } }.await("van hit");
        exitLevel();
    }

    @Test
    public void job09SubSunk() {
        // Level 3 by 9, 0, 7; the sub sinks, the ending shows and single levels unlock.
        keySequence(Canvas.KEY_NUM7);
        assertEquals(2, TripleX.levelNumber);
        assertTrue(TripleX.levelGame);
        driving();
        TripleX.boat.blowState = 2;
        Phone.next("Triple Threat");
        assertEquals(9998, level.endingCode);
        assertEquals(2, TripleX.maxLevel);
        Phone.waitFor(TXSplash.getInstance());
        assertTrue(TXSplash.splashImage != null);
        Phone.command(Command.ITEM);
        Phone.waitFor(Score.getInstance());
        Phone.command(Command.ITEM);
        Phone.menu();
    }

    @Test
    public void job10SingleLevel() {
        // Unlocked, Select Level picks a level that plays alone.
        TripleX.maxLevel = 2;
        Menu menu = startGameList();
        Phone.press(Canvas.DOWN);
        assertEquals(1, menu.menuItems[0].selected);
        Phone.command(Command.ITEM);
        Phone.list(Menu.IDC_LEVEL1);
        Phone.press(Canvas.KEY_NUM2);
        singleLevel();
        assertEquals(1, TripleX.levelNumber);
        assertTrue(TripleX.levelGame);
        exitLevel();
        TripleX.maxLevel = 0;
    }

    @Test
    public void job11IngameMenu() {
        newGame();
        driving();
        Phone.command(Command.ITEM);
        Phone.list(Menu.IDC_CONTINUE);
        Phone.command(Command.BACK);
        Phone.waitFor(level);

        Phone.command(Command.ITEM);
        Phone.list(Menu.IDC_CONTINUE);
        Phone.press(Canvas.KEY_NUM3);
        Phone.next("Help");
        Phone.waitFor(level);

        TripleX.score = 500;
        Phone.command(Command.ITEM);
        Phone.list(Menu.IDC_CONTINUE);
        Phone.press(Canvas.KEY_NUM2);
        Phone.waitFor(level);
        assertEquals(0, TripleX.score);
        assertEquals(1024, level.car.z_pos);
        exitLevel();
        assertEquals(Menu.IDC_NEWGAME, Menu.getInstance().menuItems[0].ID);
    }

    @Test
    public void job12NewHighScore() {
        // 900 beats the second row of the full game table; out of time it is entered.
        newGame();
        driving();
        clearTrack();
        TripleX.score = 900;
        level.car.life = 50;
        Phone.next("Triple Threat");
        assertEquals("Game Over", TripleX.getInstance().form.itemName[0]);
        EnterNameForm name = (EnterNameForm) Phone.waitFor(EnterNameForm.getInstance());
        assertEquals("Enter Your Name", name.getTitle());
        assertTrue(name.get(0) instanceof ImageItem);
        assertEquals(TripleX.playerName, name.nameField.getString());
        // OK on an empty name asks again; the name is padded to 8.
        name.nameField.setString("");
        Phone.command(Command.OK);
        assertEquals(name, Phone.current());
        assertEquals("", name.nameField.getString());
        Phone.type("Tester");
        Phone.command(Command.OK);

        Score table = (Score) Phone.waitFor(Score.getInstance());
        assertEquals(1, table.selIndex);
        assertTrue(table.isPlace);
        assertEquals(900, Score.highScore[1]);
        assertEquals("Tester  ", Score.scoreName[1]);
        assertEquals(800, BestData.bestScore[0][2]);
        assertEquals(400, BestData.bestScore[0][4]);
        Phone.command(Command.ITEM);
        Phone.menu();
    }

    @Test
    public void job13HighScoreTables() {
        startGameList();
        Phone.press(Canvas.KEY_NUM3);
        Phone.list(Menu.IDC_FULLGAME);
        Phone.press(Canvas.KEY_NUM1);
        Score table = (Score) Phone.waitFor(Score.getInstance());
        assertEquals(0, table.tableNumber);
        assertEquals(BestData.bestScore[0][1], Score.highScore[1]);
        Phone.command(Command.ITEM);

        BestData.bestScore[2][0] = 1234;
        Phone.list(Menu.IDC_FULLGAME);
        Phone.press(Canvas.KEY_NUM2);
        Phone.list(Menu.IDC_RECORD1);
        Phone.press(Canvas.KEY_NUM2);
        Phone.waitFor(table);
        assertEquals(2, table.tableNumber);
        assertEquals(1234, Score.highScore[0]);
        Phone.command(Command.ITEM);
        Phone.menu();
    }

    @Test
    public void job14SaveAndLoad() throws Exception {
        // Start Game > Exit saves; the next start loads it all back.
        TripleX.difLevel = 1;
        TripleX.maxLevel = 2;
        TripleX.playerName = "Saver   ";
        BestData.bestScore[3][0] = 4321;
        BestData.bestScoreName[3][0] = "Saver   ";
        startGameList();
        Phone.press(Canvas.KEY_NUM4);
        Phone.quit();
        BestData.bestScore[3][0] = 0;
        Phone.restart();
        Phone.mainMenu();
        assertEquals(0, TripleX.firstTime);
        assertEquals(1, TripleX.difLevel);
        assertEquals(2, TripleX.maxLevel);
        assertEquals("Saver   ", TripleX.playerName);
        assertEquals(4321, BestData.bestScore[3][0]);
        assertEquals("Saver   ", BestData.bestScoreName[3][0]);
        assertEquals("Tester  ", BestData.bestScoreName[0][1]);

        // A cancelled load quits, and the save stays as it was.
        Phone.press(Canvas.KEY_NUM4);
        Phone.quit();
        cancelLoading();
        Phone.restart();
        Phone.mainMenu();
        assertEquals(4321, BestData.bestScore[3][0]);
        TripleX.difLevel = 0;
        TripleX.maxLevel = 0;
    }

    @Test
    public void job15Exit() throws Exception {
        // Main menu Exit saves and ends the MIDlet.
        Phone.mainMenu();
        TripleX.difLevel = 2;
        Phone.press(Canvas.KEY_NUM4);
        Phone.quit();
        RecordStore save = RecordStore.openRecordStore("Save", false);
        assertEquals(1, save.getNumRecords());
        save.closeRecordStore();
        Phone.restart();
        Phone.mainMenu();
        assertEquals(2, TripleX.difLevel);
        TripleX.difLevel = 0;
    }
}
