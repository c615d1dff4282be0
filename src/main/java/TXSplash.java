/*
 * Shows a centered image on a background color, optionally with a network-connecting notice. It
 * leaves through exit either when a timed deadline passes or when NEXT is chosen. Callers set the
 * image, color, text flag and optional time before the canvas is shown. setTime must come before
 * onInit, because the command is only added when no time is set. onDone clears those settings, so
 * each showing starts from the defaults.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TXSplash extends TXCanvas implements CommandListener {
	//-----------------------------------------------
	public static Image splashImage;
	private int cursor = 0;
	private boolean isTimeSet = false;
	private long timeForShow = 0;
	private int bkgColor = 0x00000000;
	private boolean isText = false;
	//-----------------------------------------------
	private static Command command = new Command("NEXT", Command.ITEM, 1);
	//-----------------------------------------------
	private static TXSplash instance = new TXSplash();
	//-----------------------------------------------
	public static TXSplash getInstance() {
		return instance;
	}
	//-----------------------------------------------
	//-----------------------------------------------
	public TXSplash() {
		super();
	}
	//-----------------------------------------------
	public void setImage(Image image) {
		splashImage = image;
	}
	//-----------------------------------------------
	public void setColor(int color) {
		bkgColor = color;
	}
	//-----------------------------------------------
	public void setText() {
		isText = true;
	}
	//-----------------------------------------------
	public void setTime(long t) {
		isTimeSet = true;
		// Stores an absolute deadline; t is a delay in milliseconds from now.
		timeForShow = t + System.currentTimeMillis();
	}
	//-----------------------------------------------
	protected void onStart() {
	}

	//-----------------------------------------------
	protected void onTick(long t) {
		step();
		repaint();
		//--------------------
		if (isTimeSet && timeForShow < System.currentTimeMillis()) {
			// The deadline is checked only on ticks, so the screen stays up until the first tick
			// after it passes, then calls exit with 7.
			exit(7);
		}
	}
	//-----------------------------------------------
	public final void startNew() {
		// Makes this canvas the current screen on the display of the TripleX MIDlet.
		Display.getDisplay(TripleX.getInstance()).setCurrent(this);
	}
	//-----------------------------------------------
	protected void onInit() {
		if (!isTimeSet) {
			addCommand(command);
			setCommandListener(this);
		}
	}
	//-----------------------------------------------
	protected void onDone() {
		removeCommand(command);
		isTimeSet = false;

		splashImage = null;
		bkgColor = 0x00000000;
		isText = false;
	}
	//-----------------------------------------------
	protected void onPaint(Graphics g) {
		// Painting is skipped without an image, so after onDone clears it, setImage must be called
		// again before anything shows.
		if (splashImage == null) {return;}
		cursor++;
		
		g.setColor(bkgColor);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.drawImage(splashImage,getWidth() / 2,getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
		
		
		if (isText) {
			g.setColor(0xffffff);
	        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	        // The two notice lines sit 24 and 12 pixels above the bottom edge, centered
	        // horizontally.
	        g.drawString("Now connecting", getWidth() / 2, getHeight() - 24, Graphics.TOP | Graphics.HCENTER);
	        g.drawString("to network...", getWidth() / 2, getHeight() - 12, Graphics.TOP | Graphics.HCENTER);		
	        g.setColor(0x00000000);
		}
	}
	//-----------------------------------------------
	 public void commandAction(Command c, Displayable d) {
		exit(c.getCommandType());
	 }
}
