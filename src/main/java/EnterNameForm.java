import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the player's name. start() shows the form and returns once OK is chosen, with the
 * typed name in TripleX.playerName.
 */
public class EnterNameForm extends Form implements CommandListener {
	//-----------------------------------------------
	private static Command command = new Command("OK", Command.OK, 1);
	//-----------------------------------------------
	private static EnterNameForm instance = new EnterNameForm();
	//-----------------------------------------------
	TextField nameField = new TextField("Name", "", 8, TextField.ANY);
	private boolean done;
	//-----------------------------------------------
	public static EnterNameForm getInstance() {
		return instance;
	}
	//-----------------------------------------------
	public EnterNameForm() {
		super("");
		addCommand(command);
		setCommandListener(this);
	}
	//-----------------------------------------------
	public void setInitValues(String title, Image image, String name) {
		setTitle(title);
		// When the form asks again its items stay, so the name field keeps the focus.
		if (size() == 0) {
			append(image);
			append(nameField);
		}
		nameField.setString(name);
	}
	//-----------------------------------------------
	public synchronized void start() {
		done = false;
		// Showing the form again while it is shown would hide it after, and take the focus away.
		if (!isShown())
			Display.getDisplay(TripleX.getInstance()).setCurrent(this);
		while (!done) {
			try { wait(); } catch (InterruptedException e) {}
		}
	}
	//-----------------------------------------------
	public synchronized void commandAction(Command c, Displayable d) {
		TripleX.playerName = nameField.getString();
		done = true;
		notify();
	}
}
