import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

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
        Phone.restart();
        Phone.waitFor(Class.forName("TripleX$Splash"));
        Phone.command(Command.EXIT);
        Phone.quit();
        assertTrue(TripleX.exitLoad);
        assertTrue(TripleX.currentImage < 65);

        Phone.restart();
        Phone.mainMenu();
        assertEquals(65, TripleX.currentImage);
    }
}
