import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules the jobs rest on, run on the game's own objects while the game waits in its menu.
 */
@RunWith(PhoneRunner.class)
public class RulesTest {
    private final TXIngameCanvas level = TXIngameCanvas.getInstance();
    private final Image screen = Image.createImage(level.getWidth(), level.getHeight());
    private final Graphics g = screen.getGraphics();
    private boolean loaded;

    /**
     * Lays the track of a level and sets it up as the game does, past the countdown.
     */
    private TXSegInfo[] play(int number) {
        Phone.mainMenu();
        TripleX.score = 0;
        TripleX.levelNumber = number;
        TripleX.getInstance().preparePath();
        level.newGame();
        level.loadArt();
        loaded = true;
        level.endingCode = 0;
        level.onTick(5000);
        return TripleX.getInstance().getSegInfo();
    }

    /**
     * Puts a road object with the given id at x on a segment of the track.
     */
    private static void place(TXSegInfo[] track, int segment, int id, int x) {
        track[segment].obj = new TXRoadObject();
        track[segment].obj.objID = id;
        track[segment].obj.objX = x;
    }

    private static void clear(TXSegInfo[] track) {
        for (int i = 0; i < track.length; i++)
            track[i].obj = null;
    }

    /**
     * Ticks and paints the level as its loop does until it ends, and returns the ending code.
     */
    private int playToEnd() {
        for (int i = 0; i < 300 && level.endingCode == 0; i++) {
            level.onTick(100);
            level.onPaint(g);
        }
        return level.endingCode;
    }

    @After
    public void reset() {
        if (loaded)
            level.onDone();
        TripleX.difLevel = 0;
        TripleX.levelGame = false;
    }

    @Test
    public void tracksCurveAndPlaceOneObjectPerBlock() {
        for (int number = 0; number < 3; number++) {
            TXSegInfo[] track = play(number);
            assertEquals(800 - 50 * number, track.length);
            // The first block may put its object on segment 0, which the loop below skips.
            int objects = track[0].obj != null ? 1 : 0;
            for (int i = 1; i < track.length; i++) {
                if (i < track.length - 40)
                    assertEquals(track[i - 1].absoluteCurve + track[i].curve, track[i].absoluteCurve);
                TXRoadObject o = track[i].obj;
                if (o == null)
                    continue;
                objects++;
                assertTrue(i < track.length - 40);
                assertTrue(o.objX > -200 && o.objX <= 200);
                assertEquals(number == 0, o.objID >= 1 && o.objID <= 4);
            }
            // Levels 2 and 3 have a box in each block of 50; level 1 a hazard in each block of 8
            // to 6 segments at Normal.
            if (number > 0)
                assertEquals((track.length - 41) / 50, objects);
            else
                assertTrue(objects >= 759 / 8 && objects <= 759 / 6 + 1);
            level.onDone();
            loaded = false;
        }
        assertEquals(7424, TripleX.enemy[0].z_pos);
        assertEquals(13824, TripleX.enemy[1].z_pos);
        assertEquals(4864, TripleX.boat.z_pos);
    }

    @Test
    public void difficultyChangesLifeHazardsAndPoints() {
        int[] hazards = new int[3];
        for (int dif = 0; dif < 3; dif += 2) {
            TripleX.difLevel = dif;
            TXSegInfo[] track = play(1);
            assertEquals(160000 - 15000 * dif, level.car.life);
            level.onDone();
            loaded = false;

            TripleX.levelNumber = 0;
            TripleX.getInstance().preparePath();
            track = TripleX.getInstance().getSegInfo();
            for (int i = 0; i < track.length; i++)
                if (track[i].obj != null)
                    hazards[dif]++;
            TXCar car = new TXCar();
            car.z_pos = 101 * 256;
            place(track, 100, 3, 150);
            TripleX.score = 0;
            car.proceedCollisions();
            assertEquals(20 + 3 * dif, TripleX.score);
        }
        assertTrue(hazards[2] > hazards[0]);
    }

    @Test
    public void passingHittingAndPickingUp() {
        TXSegInfo[] track = play(0);
        TXCar car = level.car;
        car.z_pos = 301 * 256;
        place(track, 300, 4, 100);
        car.proceedCollisions();
        car.proceedCollisions();
        assertEquals(20, TripleX.score);
        assertTrue(track[300].obj.gone);

        place(track, 300, 2, -60);
        car.velocity = 2000;
        car.proceedCollisions();
        assertEquals(100, car.velocity);
        assertTrue(track[300].obj.blow);
        assertEquals(4, car.shaking);
        assertEquals(20, TripleX.score);

        int rockets = car.rocketNumber;
        place(track, 300, 5, 200);
        car.proceedCollisions();
        assertEquals(rockets, car.rocketNumber);
        place(track, 300, 5, 0);
        car.proceedCollisions();
        assertEquals(rockets + 1, car.rocketNumber);
        assertEquals(5, car.getRocket);
    }

    @Test
    public void carChargesKeepsToTheRoadAndFinishes() {
        TXSegInfo[] track = play(0);
        clear(track);
        TXCar car = level.car;
        car.currentTurboTime = 4000;
        car.keyUp = true;
        car.tick(100);
        assertFalse(car.carTurbo);
        assertEquals(3, car.showCharging);
        car.currentTurboTime = 5000;
        car.tick(100);
        assertTrue(car.carTurbo);
        car.keyUp = false;

        car.x_pos = 400;
        car.velocity = 3000;
        car.tick(100);
        assertEquals(190, car.x_pos);
        assertEquals(2048, car.velocity);

        car.life = 45300;
        car.z_pos = (track.length - 39) * 256;
        car.tick(100);
        assertTrue(car.finished);
        assertEquals(450, TXIngameCanvas.bonusScore);

        car.finished = false;
        car.life = 50;
        car.tick(100);
        assertEquals(0, car.life);
        assertEquals(30, car.outOfTime);

        // A cell one before the start wraps to the last segment.
        car.setPos(-1, 0);
        assertEquals((track.length - 1) * 256, car.z_pos);
    }

    @Test
    public void levelEndings() {
        // At the finish the time left turns into points, 100 for each 10000 ms; with the points
        // needed the level is done (7), short of them it is lost (9995).
        clear(play(0));
        level.car.finished = true;
        level.car.life = 25500;
        TripleX.score = 800;
        assertEquals(7, playToEnd());
        assertEquals(1050, TripleX.score);
        level.onDone();

        clear(play(0));
        level.car.finished = true;
        level.car.life = 25500;
        assertEquals(9995, playToEnd());
        assertEquals(250, TripleX.score);
        level.onDone();

        // A single level needs no points.
        play(0);
        TripleX.levelGame = true;
        level.car.finished = true;
        level.car.life = 5000;
        assertEquals(7, playToEnd());
        level.onDone();

        play(0);
        level.car.life = 0;
        assertEquals(9999, playToEnd());
        level.onDone();

        TXSegInfo[] track = play(2);
        TripleX.boat.z_pos = (track.length - TXIngameCanvas.linePos + 1) * 256;
        assertEquals(9996, playToEnd());
        level.onDone();

        play(2);
        level.car.finished = true;
        assertEquals(9997, playToEnd());
    }

    @Test
    public void weaponsAndVansShootingBack() {
        play(1);
        TXCar car = level.car;
        TXEnemyObject[] vans = TXIngameCanvas.enemy;
        // The gun hurts the van in its column only.
        vans[0].z_pos = car.z_pos + 3 * 256;
        level.enX[0] = level.getWidth() / 2 - 10;
        level.enW[0] = 20;
        assertTrue(level.shootHim(0, g));
        assertEquals(8, vans[0].life);
        level.enX[0] = 0;
        level.enX[1] = 0;
        assertFalse(level.shootHim(0, g));
        assertEquals(8, vans[0].life);

        // A rocket goes to the nearer van in reach, or to none.
        vans[1].z_pos = car.z_pos + 20 * 256;
        level.blowHim();
        assertTrue(level.rocket.available);
        assertEquals(0, level.rocket.enemyNumber);
        assertEquals(1, car.rocketNumber);
        level.rocket.available = false;
        vans[0].z_pos = car.z_pos + 30 * 256;
        level.blowHim();
        assertFalse(level.rocket.available);
        assertEquals(1, car.rocketNumber);

        // A van firing an even count halves the car's speed.
        vans[0].z_pos = car.z_pos + 512;
        vans[0].shooting = 4;
        vans[0].nextShootingTime = Long.MAX_VALUE;
        car.velocity = 2000;
        vans[0].tick(100, 0);
        assertEquals(1000, car.velocity);
        level.onDone();

        // On level 3 the sub is the rocket's target when no van is in reach.
        play(2);
        TXIngameCanvas.enemy[0].z_pos = level.car.z_pos + 30 * 256;
        TXIngameCanvas.enemy[1].z_pos = level.car.z_pos + 30 * 256;
        TripleX.boat.z_pos = level.car.z_pos + 10 * 256;
        level.blowHim();
        assertEquals(2, level.rocket.enemyNumber);
    }

    @Test
    public void onlyHidingTheCurrentCanvasPausesTheGame() {
        Menu menu = Phone.mainMenu();
        // MicroEmulator shows the next canvas first, then hides the one it replaced.
        TripleX.getInstance().form.hideNotify();
        assertFalse(TripleX.paused);
        menu.hideNotify();
        assertTrue(TripleX.paused);
        menu.showNotify();
        assertFalse(TripleX.paused);
    }

    @Test
    public void horizonFillsTheBandAboveTheRoad() {
        play(0);
        g.setColor(0xff0000);
        g.fillRect(0, 0, level.getWidth(), level.getHeight());
        level.onPaint(g);
        int h = level.getHeight();
        int[] column = new int[h];
        screen.getRGB(column, 0, 1, level.getWidth() - 1, 0, 1, h);
        int ground = 0;
        while ((column[ground] & 0xffffff) != 0xe6e6e6)
            ground++;
        for (int y = 0; y < ground; y++)
            assertEquals("row " + y, y < ground - 30 ? 0xecf4ff : 0x5a78a0, column[y] & 0xffffff);
    }

    @Test
    public void formWrapsAtSpacesAndNewlines() {
        TXForm form = new TXForm();
        String word = "abcdefghij";
        StringBuffer text = new StringBuffer("first\n");
        for (int i = 0; i < 12; i++)
            text.append(word).append(' ');
        form.setText("T", text.toString());
        assertEquals("first ", form.itemName[0]);
        assertTrue(form.itemsNumber > 2);
        // Lines break at spaces, so every line holds whole words.
        for (int i = 1; i < form.itemsNumber; i++) {
            String[] words = form.itemName[i].trim().split(" ");
            for (int j = 0; j < words.length; j++)
                assertEquals(word, words[j]);
        }
    }
}
