import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEInputMethod;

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
     * A condition to wait for: await() polls it and fails after 30 s.
     */
    static abstract class Until {
        abstract boolean done();

        void await(String what) {
            long end = System.currentTimeMillis() + 30000;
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

    /**
     * The screen shown, or null while there is no game or it is quitting.
     */
    static Displayable current() {
        try {
            return display().getCurrent();
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Waits until the screen is shown and, for a game screen, its tick loop has ticked, so that
     * a key or command now reaches it.
     */
    static Displayable waitFor(final Displayable screen) {
        new Until() { boolean done() { return current() == screen && !TripleX.paused; } }.await("" + screen);
        if (screen instanceof TXCanvas) {
            new Until() { boolean done() { return Boolean.FALSE.equals(field(screen, "exitThread")); } }.await("start of " + screen);
            final Object ticks = field(screen, "globalCount");
            new Until() { boolean done() { return !ticks.equals(field(screen, "globalCount")); } }.await("tick of " + screen);
        }
        return screen;
    }

    private static Object field(Displayable screen, String name) {
        try {
            Field field = TXCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits for the game's text screen to show the given title, then closes it with NEXT.
     */
    static TXForm next(final String title) {
        final TXForm form = TripleX.getInstance().form;
        new Until() { boolean done() { return title.equals(form.title); } }.await(title);
        waitFor(form);
        command(Command.ITEM);
        return form;
    }

    /**
     * Paints the screen as the phone would into an image of its size, and returns its pixels.
     */
    static int[] shot(TXCanvas screen) {
        int w = screen.getWidth(), h = screen.getHeight();
        Image image = Image.createImage(w, h);
        screen.onPaint(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }

    /**
     * Presses and releases a key of the phone's keypad; a game action such as Canvas.UP is sent
     * as the key code the phone gives it.
     */
    static void press(int key) {
        hold(key, true);
        hold(key, false);
    }

    static void hold(int key, boolean down) {
        int code = key < Canvas.KEY_NUM0 && key != Canvas.KEY_POUND ? ((Canvas) current()).getKeyCode(key) : key;
        if (down)
            display().keyPressed(code);
        else
            display().keyReleased(code);
        sleep(150);
    }

    /**
     * Types the text into the field that has the focus, as the phone's input method does.
     */
    static void type(String text) {
        ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).clipboardPaste(text);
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
     * Waits for the game to be back in its menu, out of the in-game menu.
     */
    static Menu menu() {
        final Menu menu = Menu.getInstance();
        new Until() { boolean done() { return menu.menuItems != menu.ingameMenuItems; } }.await("menu");
        waitFor(menu);
        return menu;
    }

    /**
     * Goes back to the main menu from whichever list the menu shows.
     */
    static Menu mainMenu() {
        final Menu menu = menu();
        while (menu.menuItems != menu.mainMenuItems) {
            final Menu.Item[] from = menu.menuItems;
            command(Command.BACK);
            new Until() { boolean done() { return menu.menuItems != from; } }.await("parent list");
        }
        return list(Menu.IDC_STARTGAME);
    }
}
