import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Drives the phone that PhoneRunner started: its keys and soft keys, and waits for what the game
 * shows.
 */
public class Phone {
    /**
     * Starts the MIDlet again, as the phone does, after the game has quit.
     */
    static void restart() throws Exception {
        MIDletBridge.setThreadMIDletContext(null);
        MIDletBridge.getMIDletAccess(new TripleX()).startApp();
        MIDletBridge.setThreadMIDletContext(null);
    }

    /**
     * Waits for the game to quit.
     */
    static void quit() {
        new Until() { boolean done() { return TripleX.getInstance() == null; } }.await("quit");
    }

    /**
     * A condition to wait for: await() polls it and fails after a minute.
     */
    static abstract class Until {
        abstract boolean done();

        void await(String what) {
            long end = System.currentTimeMillis() + 60000;
            while (!done()) {
                if (System.currentTimeMillis() > end)
                    Assert.fail("timed out waiting for " + what);
                sleep(20);
            }
        }
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) {}
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(TripleX.getInstance()).getDisplayAccess();
    }

    static Displayable current() {
        TripleX game = TripleX.getInstance();
        DisplayAccess display = game == null ? null : display();
        return display == null ? null : display.getCurrent();
    }

    static Displayable waitFor(final Displayable screen) {
        new Until() { boolean done() { return current() == screen && !TripleX.paused; } }.await("" + screen);
        return screen;
    }

    static Displayable waitFor(final Class screen) {
        new Until() { boolean done() { return screen.isInstance(current()) && !TripleX.paused; } }.await(screen.getName());
        return current();
    }

    /**
     * Presses and releases a key of the phone's keypad; a game action such as Canvas.UP is sent
     * as the key code the phone gives it.
     */
    static void press(int key) {
        Canvas screen = (Canvas) current();
        int code = key < Canvas.KEY_NUM0 && key != Canvas.KEY_POUND ? screen.getKeyCode(key) : key;
        display().keyPressed(code);
        display().keyReleased(code);
        sleep(150);
    }

    static void hold(int key, boolean down) {
        Canvas screen = (Canvas) current();
        int code = key < Canvas.KEY_NUM0 && key != Canvas.KEY_POUND ? screen.getKeyCode(key) : key;
        if (down)
            display().keyPressed(code);
        else
            display().keyReleased(code);
        sleep(150);
    }

    /**
     * Chooses the soft key command of the given type on the current screen, as its listener gets
     * it from the phone.
     */
    static void command(int type) {
        Displayable screen = current();
        ((CommandListener) screen).commandAction(new Command("", type, 1), screen);
        sleep(150);
    }

    /**
     * Waits for the menu to show the list that starts with the given item id.
     */
    static Menu list(final int firstId) {
        final Menu menu = Menu.getInstance();
        new Until() { boolean done() {
            return current() == menu && !TripleX.paused && menu.menuItems[0].ID == firstId;
        } }.await("menu list " + firstId);
        return menu;
    }

    /**
     * Goes back to the main menu from whichever list the menu shows.
     */
    static Menu mainMenu() {
        final Menu menu = (Menu) waitFor(Menu.getInstance());
        while (menu.menuItems != menu.mainMenuItems) {
            final Menu.Item[] from = menu.menuItems;
            command(Command.BACK);
            new Until() { boolean done() { return menu.menuItems != from; } }.await("parent list");
        }
        return list(Menu.IDC_STARTGAME);
    }
}
