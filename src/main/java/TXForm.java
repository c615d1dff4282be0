/*
 * Shows a title and a block of text on a black full-screen canvas, word-wrapped to the screen
 * width and scrolled with the UP and DOWN keys. setText splits the message into at most 40 lines
 * using getLineStart and getLineEnd. It stores each line's end index so the next line can begin
 * after it. Key presses set direction flags, scrollRun repeats the step on each onTick, and
 * onPaint draws the lines offset by currentShift below a fixed header. The NEXT command hands its
 * type to exit.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TXForm extends TXCanvas implements CommandListener {
	//-----------------------------------------------
	public static Image splashImage;
	private int cursor = 0;
	/**
	 * Fixed line spacing in pixels, used for both drawing and scrolling; it does not follow the
	 * real height of textFont.
	 */
	private final int fontHeight = 16;
	//-----------------------------------------------
	int h;
	private int currentShift = 0;
	private int imageHeight = 0;
	final int shift = fontHeight;
	/**
	 * Holds the wrapped lines of the current text. With 40 slots, a 41st line throws inside
	 * setText, the empty catch stops wrapping, and only the first 40 lines are kept.
	 */
	String itemName[] = new String[40];
	
	
    int itemPosition[] = new int[40];
    int itemsNumber;
    static int currentItem;
    Font textFont;
	//-----------------------------------------------
	private static Command command = new Command("NEXT", Command.ITEM, 1);
	//-----------------------------------------------
	private static TXForm instance = new TXForm();
	
    String text;
    private char widestChar = 'W';
    private int nbrDisplayableLines, firstDisplayedLineIdx = 0, lastDisplayedLineIdx = 0;
    private StringBuffer textBuff;
    private int[] lineEndIndices = new int[40];
    private int minCharsInLine;
    private int nbrOfChars;
    private boolean editable = false;
    /**
     * Read once when the instance is built, so getLineEnd wraps to the width the canvas had at
     * construction.
     */
    private final int screenWidth = getWidth();
   
    private int constraints;
    
    static boolean fl_up;
    static boolean fl_down;
    
    private long timeToScroll;
    private final long scrollPause = 250;
    String title;
    
	//-----------------------------------------------
	public static TXForm getInstance() {
		return instance;
	}
	//-----------------------------------------------
	//-----------------------------------------------
	public TXForm() {
	    super();
	}
	//-----------------------------------------------
	public static void setImage(Image image) {
	    splashImage = image;
	}
	//-----------------------------------------------
	int fontH = 0;
	public void setText(String title, String mess) {
	    this.title = title;
	    currentShift = 0;
	    // h is the header height: the text area starts at h + 3 and the separator line is drawn at
	    // h + 2.
	    h = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
	    
	    
	    currentItem = 0;
	    itemsNumber = 0;
	    text = mess;
	    fl_up = false;
	    fl_down = false;
	    
	  
	    try {
	    	textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	    	nbrDisplayableLines = getHeight() / textFont.getHeight();
	    	minCharsInLine = getWidth() / textFont.charWidth(widestChar);

	    	// A null mess throws here. The empty catch swallows it and itemsNumber stays 0, so
	    	// onPaint draws nothing.
	    	nbrOfChars = text.length();

	    	textBuff = new StringBuffer(nbrOfChars);


	    	if (text != null) {
	    		textBuff.insert(0, text);
	    	   // lineEnd starts at -1, so empty text, whose last index is also -1, skips the loop
	    	   // and yields no lines.
	    	   int lineEnd = -1, lineStart;
	    	 int  prevLineEnd = -1;
	    		 lastDisplayedLineIdx=0;
	    		// split the text into wrapped lines until the last character is reached
	    		while (lineEnd != textBuff.length() - 1)
	    		 {
	    	
	    			lineStart = getLineStart(lastDisplayedLineIdx);

	    			
	    			lineEnd = getLineEnd(lineStart);
	    			// getLineStart reads this entry on the next pass to find where the following
	    			// line begins, so it must be stored before the loop repeats.
	    			lineEndIndices[lastDisplayedLineIdx] = lineEnd;
	    			char[] temp = new char[lineEnd - lineStart + 1];
	    			textBuff.getChars(lineStart, lineEnd + 1, temp, 0);
	    			 itemName[itemsNumber] = new String(temp);
	        			itemsNumber ++;
	        			lastDisplayedLineIdx++;
	    		
	    		}
	    	}
	    }
	    catch (Exception err) {
	    }
	        }
	    
	
	
	//-----------------------------------------------
	protected void onStart() {
	    
	}
	//-----------------------------------------------
	protected void onTick(long t) {
		scrollRun();
	 	step();
		repaint();
	}
	//-----------------------------------------------
	protected void onInit() {
		addCommand(command);
		setCommandListener(this);
	}
	//-----------------------------------------------
	protected void onDone() {
		removeCommand(command);
	}
	//-----------------------------------------------
	protected void onPaint(Graphics g) {
		 // Nothing is drawn until setText has produced at least one line.
		 if (itemsNumber <= 0)
		        return;
		  cursor++;
		  
		  
		    g.setColor(0x00000000);
		    g.fillRect(0, 0, getWidth(), getHeight());
		    

		    // Clipping to the area under the header keeps scrolled lines from drawing over the
		    // title.
		    g.setClip(0, h + 3, getWidth()	, getHeight() - (h + 3));
		    
		    g.setColor(0x00000000);
		    g.fillRect(0, h + 3, getWidth(), getHeight() - (h + 3));
		    
		    
		   
		    for (int i = 0; i < itemsNumber; i++) {
		    	   g.setColor(0xff, 0, 0); 
		        g.drawString((itemName[i]), 2, h + 3 - (currentShift * fontHeight)/2 + i * fontHeight, Graphics.LEFT | Graphics.TOP);
		    }
		
		    
	    g.setClip(0, 0, getWidth(), getHeight());
	    g.setColor(0x00000000);
	    // Refilling the header black with the clip reset hides any part of a line that scrolled
	    // above the text area.
	    g.fillRect(0, 0, getWidth(), h + 3);
	    
	    
	    //--------------------------------------------------------
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
	    
	    g.setColor(0xff, 0, 0); 
	    int headLen = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(title);
	    
	    
	    // Centers the title by taking its bold-font width away from the canvas width and halving
	    // the rest.
	    g.drawString(title, (getWidth() - headLen)/2, 1, Graphics.LEFT | Graphics.TOP);


	    //--------------------------------------------------------
	    
	
    //-------------------------------------------------------
    g.drawLine(0, h + 2, getWidth(), h + 2);
    
	}
	//-----------------------------------------------
	 public void commandAction(Command c, Displayable d) {
		 // Passes the command's type, Command.ITEM for NEXT, on to exit.
		 exit(c.getCommandType());
	 }
	 
	 private int getLineStart(int lineNo) {
		 int start = 0;
		 if (lineNo > 0) {
			 // A line starts right after the previous line's last character.
			 start = lineEndIndices[lineNo - 1] + 1;
			 int length = textBuff.length() - 1;
			 if (start < length) {
				 // One leading space is dropped when the character after it is not a space and
				 // both lie before the last index.
				 if (textBuff.charAt(start) == ' ') {
					 if (((start + 1) < length) && (textBuff.charAt(start + 1) != ' ')) {
						 start++;
					 }
				 }
			 }
		 }

		   return start;
	 }
	 
	 private int getLineEnd(int lineStart) {
		 int length = textBuff.length() - 1;
		 int lineEnd = lineStart;
		 char c;
		 // Adds character widths until the next character would push the line past screenWidth,
		 // then keeps only the characters that fit.
		 for (int i = lineStart, pixelLength = 0; ; i++) {
			 lineEnd = i;
			 c = textBuff.charAt(i);
			 if (c == '\n') {
				 // A newline ends the line at its own index and becomes a space, so it prints as a
				 // blank and the next line starts after it.
				 textBuff.deleteCharAt(i);
				 textBuff.insert(i, ' ');
				 return i;
			 }
			 pixelLength += textFont.charWidth(c);
			 if (pixelLength > screenWidth) {
				 lineEnd--;
				 break;
			 }
			 if (i == length) {
				 break;
			 }
		 }
		 // break the line at the last space so words are not split
		 if (lineEnd < length && textBuff.charAt(lineEnd + 1) != ' ') {
			 // Example with 10-pixel characters, a 100-pixel screen and "hello world": the fit
			 // ends at index 9. Index 10 ('d') is not a space, so the line backs up to the space
			 // at 5 and becomes "hello ". If no space follows lineStart, the word is split at the
			 // fit.
			 for (int i = lineEnd; i > lineStart; i--) {
				 if (textBuff.charAt(i) == ' ') {
					 lineEnd = i;
					 break;
				 }
			 }
		 }
		 return lineEnd;
	}
	 
	 private boolean lastLine(int lineNo) {

	 return  (textBuff.length() == 0) || (lineEndIndices[lineNo] == textBuff.length() - 1);
	 }
		//---------------------------------------------------------------

		private void scrollRun(){
		
		
		    // Steps at most once per scrollPause while a flag is set; keyPressed puts the first
		    // repeat 500 ms ahead.
		    if((System.currentTimeMillis() - this.timeToScroll) > 0){
		    	// Re-arming before stepping gives one step per scrollPause while the key stays
		    	// held.
		    	timeToScroll = System.currentTimeMillis() + scrollPause;
		        if (fl_up) {
		            scrollUp();

		        } else 
		        	if (fl_down) {
		            scrollDown();

		        }
		    }
		}

		//---------------------------------------------------------------

		private void scrollUp(){
		    if(currentShift > 0) 
		    	currentShift --;
		
		}

		//---------------------------------------------------------------

		private void scrollDown(){
			
			// y is the bottom of the text at the current shift, plus a 10-pixel margin and the
			// splash image height if one is set.
			int y = h + 3 - (currentShift * fontHeight)/2 + itemsNumber * fontHeight + 10;

		    if (splashImage != null) {
		    	y += splashImage.getHeight();
		    }
	       
		    // Scrolling stops once that bottom is within 4 pixels of the edge. For example, h = 16
		    // with 30 lines on a 320-pixel screen gives y = 509 at shift 0, so 25 steps are
		    // allowed, ending at y = 309.
		    if (y > getHeight() - 4) {
		        currentShift++;
		        
		    }
		}
		
		//---------------------------------------------------------------
	    private int key = 0;
		protected void keyPressed(int code) {
		
			//  	Match game actions to keys (keypad values).
			switch (getKeyAction(code)) {
	
				case Canvas.UP:
				
					// The step below happens at once; the flag makes onTick repeat it until
					// keyReleased clears it.
					fl_up = true;
					fl_down = false;
					timeToScroll = System.currentTimeMillis() + 500;
					
					scrollUp();

				    break;
				case Canvas.DOWN:

					fl_up = false;
					
					fl_down = true;
					
					timeToScroll = System.currentTimeMillis() + 500;
					scrollDown();
		            
				    break;
							
				// LEFT and RIGHT only repaint; any other action returns without repainting.
				case Canvas.LEFT:
					break;
						
				case Canvas.RIGHT:
			
					break;

				default:
					return;
			}
		
			repaint();
			}
		protected void keyReleased(int code) {   
		    key = 0;
		    fl_up = false;
		    fl_down = false;
		}
		
		private int getKeyAction(int keycode) {
			int ga = 0;
			try {
				ga = getGameAction(keycode);
			} catch (IllegalArgumentException ex) {
				// getGameAction throws for codes that are not valid keys. Returning 0 matches no
				// case in keyPressed, so such keys are ignored.
				ga = 0;
			}
			return ga;
			
		}
}
