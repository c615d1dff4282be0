/*
 * Animated multi-level menu drawn on an lcdui canvas. The constructor builds a tree of Item arrays
 * linked by children and parent, and menuItems points at the level on screen, whose first element
 * holds the selected index for the whole level. Keys and soft-key commands pick an item, and
 * goNext or commandAction then sets nextItems or callID. onTick then slides the current level off
 * screen and either swaps in the next level and replays the entry slide through onStart, or passes
 * callID to exit. onPaint draws each item by clipping one strip out of a shared image.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu extends TXCanvas implements CommandListener
{
	public static final int IDC_STARTGAME = 0;
	public static final int IDC_OPTIONS = 1;
	public static final int IDC_EXIT = 2;
	
	public static final int IDC_NEWGAME = 3;
	public static final int IDC_SELECTLEVEL = 4;
	
	public static final int IDC_LEVEL1 = 5;
	public static final int IDC_LEVEL2 = 6;
	public static final int IDC_LEVEL3 = 7;
	
	public static final int IDC_ABOUT = 8;
	public static final int IDC_CREDITS = 9;
	
	public static final int IDC_CONTINUE = 10;
	public static final int IDC_RESTART = 11;
	public static final int IDC_EXITMENU = 12;
	
	public static final int IDC_HIGHSCORE = 13;
	public static final int IDC_HELP = 14;
	public static final int IDC_DIFFICULTY = 15;
	
	public static final int IDC_NORMAL = 16;
	public static final int IDC_ADVANCED= 17;
	public static final int IDC_XXXTREME = 18;
	
	public static final int IDC_RECORD1 = 19;
	public static final int IDC_RECORD2 = 20;
	public static final int IDC_RECORD3 = 21;
	public static final int IDC_RECORD0 = 22;
	
	public static final int IDC_FULLGAME = 23;
	public static final int IDC_LEVELS = 24;
	
	public static final int IDC_EXITBACK = 25;
	public static final int IDC_INGAMEHELP = 26;
	
	/**
	 * The main level gets commands1 and every other level, including the in-game one, gets
	 * commands2; the arrays are static, so all Menu instances share these Command objects.
	 */
	private static Command[] commands1 = { new Command("EXIT", Command.EXIT, 2), new Command("SELECT", Command.ITEM, 1) };
	private static Command[] commands2 = { new Command("BACK", Command.BACK, 2), new Command("SELECT", Command.ITEM, 1) };

	/**
	 * An item's image holds a selected strip from xS, width wS, and a normal strip from xN, width
	 * wN; new Item(0, 93, 185, ...) gives a selected strip at 0 of width 93 and a normal strip at
	 * 93 of width 92.
	 */
	public class Item
	{
		public int xS, wS;
		public int xN, wN;
		/**
		 * xH is -1 when the item has no header; otherwise columns xH to xH+wH of
		 * imageItems[numberH] are shown above the level the item opens.
		 */
		public int xH = -1, wH = -1, numberH = 0;
		public int image;
		public Item[] children;
		/**
		 * Only element 0 of each array has its parent and selected read; selected there is the
		 * index chosen in that whole level.
		 */
		public Item[] parent;
		public int ID = 0;
		public int selected;

		public Item(int xS, int xN, int xN1, int image, int ID)
		{
			this.xS = xS; wS = xN - xS;
			this.xN = xN; wN = xN1 - xN;
			this.image = image;
			this.ID = ID;
		}
	}

	/**
	 * menuItems is the level on screen and, through element 0, also carries that level's
	 * selection.
	 */
	public Item[] menuItems, mainMenuItems, ingameMenuItems, stMenuItems;
	/**
	 * When non-null, the level that replaces menuItems once the slide-out finishes.
	 */
	private Item[] nextItems;

	/**
	 * Item ID waiting to be handed to exit after the slide-out, or -1 when none is pending.
	 */
	private int callID = -1;
	/**
	 * Created when the class initialises, so the tree is built once and shared through
	 * getInstance.
	 */
	private static Menu instance = new Menu();
	public static Menu getInstance()
	{
		return instance;
	}
	/**
	 * Fixed point with 8 fraction bits (divide by 256 for pixels); menuItemsX is a slide distance,
	 * not a screen coordinate.
	 */
	private int menuItemsY, menuItemsX, menuHeaderX, menuHeaderY;
	/**
	 * Either 0 or 1: rows whose index parity equals it slide one way, the rest the other, and
	 * onStart flips it for each new level.
	 */
	private int flag;
	/**
	 * Pixels per 1000 units of deltaTime; onTick also multiplies by 256 to stay in the fixed-point
	 * scale.
	 */
	private final int menuItemsVSpeed = 128 * 4, menuItemsHSpeed = 128 * 4,
		  menuHeaderVSpeed = 16 * 4, menuHeaderHSpeed = 128 * 4;
	/**
	 * Deadline of the window in which the 9, 0, then 9 or 7 key sequence on the new-game item
	 * counts.
	 */
	private long timeToPressNine;
	/**
	 * Set when 0 is pressed inside that window and cleared when a fresh window starts.
	 */
	private boolean starPressed = false;
	private boolean eraseBkgnd = true;
	private boolean initialized = false;
	
	public Menu()
	{
		// These locals shadow the fields of the same names; only the main, in-game and start-game
		// arrays end up in fields, and the rest are reached through children and parent.
		Item[] mainMenuItems			= new Item[4];
		Item[] startGameMenuItems		= new Item[4];
		Item[] levelMenuItems			= new Item[3];
		Item[] difficultyMenuItems		= new Item[3];
		Item[] optionsMenuItems			= new Item[2];
		Item[] ingameMenuItems			= new Item[4];
		Item[] highScoresMenuItems		= new Item[3];
		Item[] selectedLevelMenuItems	= new Item[2];
		
		mainMenuItems[0] = new Item(0, 93, 185, 0, Menu.IDC_STARTGAME);
		mainMenuItems[1] = new Item(0, 66, 132, 1, Menu.IDC_OPTIONS);
		mainMenuItems[2] = new Item(0, 37, 73, 2, Menu.IDC_HELP);
		mainMenuItems[3] = new Item(132, 165, 196, 1, Menu.IDC_EXIT);
		startGameMenuItems[0] = new Item(82, 146, 210, 3, Menu.IDC_NEWGAME);
		startGameMenuItems[1] = new Item(0, 81, 160, 4, Menu.IDC_SELECTLEVEL);
		startGameMenuItems[2] = new Item(0, 78, 156, 7, Menu.IDC_HIGHSCORE);
		startGameMenuItems[3] = new Item(102, 128, 153, 6, Menu.IDC_EXITBACK);
		levelMenuItems[0] = new Item(0, 115, 228, 11, Menu.IDC_LEVEL1);
		levelMenuItems[1] = new Item(0, 112, 222, 12, Menu.IDC_LEVEL2);
		levelMenuItems[2] = new Item(0, 102, 202, 13, Menu.IDC_LEVEL3);
		highScoresMenuItems[0] = new Item(0, 115, 228, 11, Menu.IDC_RECORD1);
		highScoresMenuItems[1] = new Item(0, 112, 222, 12, Menu.IDC_RECORD2);
		highScoresMenuItems[2] = new Item(0, 102, 202, 13, Menu.IDC_RECORD3);
		difficultyMenuItems[0] = new Item(136, 187, 238, 8, Menu.IDC_NORMAL);
		difficultyMenuItems[1] = new Item(0, 67, 130, 9, Menu.IDC_ADVANCED);
		difficultyMenuItems[2] = new Item(0, 64, 126, 10, Menu.IDC_XXXTREME);
		optionsMenuItems[0] = new Item(0, 68, 136, 8, Menu.IDC_DIFFICULTY);
		optionsMenuItems[1] = new Item(0, 42, 82, 3, Menu.IDC_ABOUT);
		ingameMenuItems[0] = new Item(0, 61, 120, 5, Menu.IDC_CONTINUE);
		ingameMenuItems[1] = new Item(0, 52, 102, 6, Menu.IDC_RESTART);
		ingameMenuItems[2] = new Item(121, 153, 184, 5, IDC_INGAMEHELP);
		ingameMenuItems[3] = new Item(102, 129, 153, 6, IDC_EXITMENU);
		selectedLevelMenuItems[0] = new Item(0, 67, 129, 14, Menu.IDC_FULLGAME);
		selectedLevelMenuItems[1] = new Item(0, 43, 83, 16, Menu.IDC_LEVELS);
		
		// The main and in-game levels get no parent, which marks them as top levels for BACK, the
		// header and the command lists.
		selectedLevelMenuItems[0].parent = startGameMenuItems;
		startGameMenuItems[0].parent = mainMenuItems;
		levelMenuItems[0].parent = startGameMenuItems;
		optionsMenuItems[0].parent = mainMenuItems;
		difficultyMenuItems[0].parent = optionsMenuItems;
		highScoresMenuItems[0].parent = selectedLevelMenuItems;
		
		mainMenuItems[0].children = startGameMenuItems;
		mainMenuItems[1].children = optionsMenuItems;		
		startGameMenuItems[1].children = levelMenuItems;			
		optionsMenuItems[0].children = difficultyMenuItems;	
		startGameMenuItems[2].children = selectedLevelMenuItems;
		selectedLevelMenuItems[1].children = highScoresMenuItems;

		// Only these items show a header strip over the level they open.
		mainMenuItems[0].xH = 0; mainMenuItems[0].wH = 92; mainMenuItems[0].numberH = 0;
		mainMenuItems[1].xH = 0; mainMenuItems[1].wH = 67; mainMenuItems[1].numberH = 1;
		startGameMenuItems[1].xH = 0; startGameMenuItems[1].wH = 81; startGameMenuItems[1].numberH = 4;
		startGameMenuItems[2].xH = 0; startGameMenuItems[2].wH = 78; startGameMenuItems[2].numberH = 7;
		selectedLevelMenuItems[1].xH = 0; selectedLevelMenuItems[1].wH = 78; selectedLevelMenuItems[1].numberH = 7;
		optionsMenuItems[0].xH = 0; optionsMenuItems[0].wH = 68; optionsMenuItems[0].numberH = 8;
		
		menuItems = this.mainMenuItems = mainMenuItems;
		this.ingameMenuItems = ingameMenuItems;
		stMenuItems = startGameMenuItems;
	}
	
	/**
	 * Uses the first item's image height for every row plus the 4-pixel gap onPaint adds, so 4
	 * rows of height 20 give 96; before images are loaded each row counts as 16.
	 */
	protected int getItemsHeight()
	{
		if (TripleX.imageItems[0] == null)
			return menuItems.length * 16;
		else
			return menuItems.length * (TripleX.imageItems[menuItems[0].image].getHeight() + 4);
	}
	
	protected void onStart()
	{
		// Rows start one screen height plus their own height below the top, and the header starts
		// half a screen to the left; width 176 gives menuHeaderX -22528, that is -88 pixels.
		menuItemsX = 0;
		menuItemsY = (getHeight() + getItemsHeight()) * 256;
		menuHeaderX = -getWidth() * 128;
		flag ^= 1;
		flag &= 1;
		menuHeaderY = 0;
		// The deadline is put 4 s in the past so a fresh level has no key-sequence window open.
		this.timeToPressNine = System.currentTimeMillis() - 4000;
		
		// The difficulty level opens with the current difficulty highlighted.
		if (menuItems[0].ID == IDC_NORMAL)
			menuItems[0].selected = TripleX.difLevel;	
	}
	
	protected void onInit()
	{
		TripleX.getInstance(); // make sure the game instance exists
		initialized = true;
	}
	
	protected void onDone()
	{
		initialized = false;			
	}

	protected void onPaint(Graphics g)
	{
		// Nothing is drawn between onDone and the next onInit.
		if (!initialized)
			return;
		{
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();

			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(TripleX.imageMenu, getWidth() >> 1, 3, Graphics.HCENTER | Graphics.TOP);

			int selected = menuItems[0].selected;
			// Each row advances y by its own image height plus 4, which matches getItemsHeight.
			int y = menuItemsY / 256;
			for (int i = 0; i < menuItems.length; i++)
			{
				Item item = menuItems[i];
				Image image = TripleX.imageItems[item.image];
				int x = menuItemsX >> 8;
				// Negating the slide for one parity makes alternate rows leave in opposite
				// directions.
				if ((i & 1) == flag)
					x = -x;
				int w, xx;
				if (selected == i)
				{
					w = item.wS;
					xx = item.xS;
				}	
				else
				{
					w = item.wN;
					xx = item.xN;
				}
				// While maxLevel is below 2, the select-level row shows the first 81 columns of
				// imageItems[15] instead of its own strip.
				if (TripleX.maxLevel < 2 && item.ID == Menu.IDC_SELECTLEVEL)
				{
					w = 81;
					xx = 0;
					x += (getWidth() - w) / 2;
					Image imageUnavail = TripleX.imageItems[15];
					g.setClip(x, y, w, imageUnavail.getHeight());
					g.drawImage(imageUnavail, x - xx, y, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					// Centre the strip, clip to it, then shift the whole image left by xx so only
					// that strip shows.
					x += (getWidth() - w) / 2;
					g.setClip(x, y, w, image.getHeight());
					g.drawImage(image, x - xx, y, Graphics.TOP | Graphics.LEFT);
				}
				y += image.getHeight() + 4;
			}
			if (menuItems[0].parent != null)
			{
				int yy = 12;
				// The full-game and high-score levels black out the top 33 rows, draw two lines of
				// hint text there and raise the header to y 4.
				if (menuItems[0].ID == IDC_FULLGAME || menuItems[0].ID == IDC_RECORD1)
				{
					g.setClip(0, 0, getWidth(), getHeight());
					g.setColor(0);
					g.fillRect(0, 0, getWidth(), 33);
					yy = 4;
					g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g.drawString("menuItemsX " + (menuItemsX / 256), 0, 0, Graphics.TOP | Graphics.LEFT);
					
					g.setColor(0xFFFFFF);
					if (menuItems[0].ID == IDC_FULLGAME)
					{
						g.drawString("Select full game", getWidth() >> 1, 16 + 5, Graphics.TOP | Graphics.HCENTER);
						g.drawString("or separate levels", getWidth() >> 1, 34, Graphics.TOP | Graphics.HCENTER);
					}
					else
					{
						g.drawString("Select a level", getWidth() >> 1, 16 + 5, Graphics.TOP | Graphics.HCENTER);
						g.drawString("to view scores", getWidth() >> 1, 34, Graphics.TOP | Graphics.HCENTER);
					}	
				}
				// The parent level's selected item is the one whose choice opened this level, so
				// its header is shown.
				Item item = menuItems[0].parent[menuItems[0].parent[0].selected];
				if (item.xH != -1)
				{
					int xx = menuHeaderX / 256 + (getWidth() - item.wH) / 2;

					Image image = TripleX.imageItems[item.numberH];
					g.setClip(xx, yy, item.wH, image.getHeight());
					// menuHeaderY moves the image while the clip stays at yy, so during slide-out
					// the header vanishes upward.
					g.drawImage(image, xx - item.xH, yy + menuHeaderY / 256, Graphics.TOP | Graphics.LEFT);
				}
			}
			// Restores the caller's clip, which every row changed.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			eraseBkgnd = true;
		}
	}
	
	protected void keyPressed(int keyCode)
	{
		int action = getKeyAction(keyCode);
		switch (action)
		{
			case UP:
				// select upper item
				int selected = menuItems[0].selected;
				// Wraps around and skips the select-level item while it is locked; in the
				// start-game level with 2 selected and maxLevel 1, UP reaches 1, skips it and
				// stops at 0.
				do
				{
					if (--selected < 0)
						selected = menuItems.length - 1;
				} while (TripleX.maxLevel < 2 && menuItems[selected].ID == Menu.IDC_SELECTLEVEL);
				menuItems[0].selected = selected;
				eraseBkgnd = false; repaint();
				break;
				
			case DOWN:
				// select lower item
				selected = menuItems[0].selected;
				// Same as UP in the other direction; from the last index it wraps to 0.
				do
				{
					if (++selected >= menuItems.length)
						selected = 0;
				} while (TripleX.maxLevel < 2 && menuItems[selected].ID == Menu.IDC_SELECTLEVEL);
				menuItems[0].selected = selected;
				eraseBkgnd = false; repaint();
				break;
				
			// 0 counts only inside an open window and with the new-game item selected.
			case Canvas.KEY_NUM0:
				if (timeToPressNine > System.currentTimeMillis() && menuItems[menuItems[0].selected].ID == Menu.IDC_NEWGAME)
					starPressed = true;
				break;

			// Digits 1 to 4 select index 0 to 3 and activate it at once; digits beyond a level's
			// item count are ignored.
			case Canvas.KEY_NUM1:
				menuItems[0].selected = 0;
				eraseBkgnd = false; repaint();
				goNext();
				break;
				
			case Canvas.KEY_NUM2:
				// 2 is refused when index 1 is the locked select-level item.
				if ((menuItems.length > 1) && (TripleX.maxLevel >= 2 || menuItems[1].ID != Menu.IDC_SELECTLEVEL))
				{
					menuItems[0].selected = 1;
					eraseBkgnd = false; repaint();
					goNext();
				}
				break;
				
			case Canvas.KEY_NUM3:
				if (menuItems.length > 2)
				{
					menuItems[0].selected = 2;
					eraseBkgnd = false; repaint();
					goNext();
				}
				break;
				
			case Canvas.KEY_NUM4:
				if (menuItems.length > 3)
				{
					menuItems[0].selected = 3;
					eraseBkgnd = false; repaint();
					goNext();
				}
				break;

			// 7 ends the sequence by launching IDC_LEVEL3 through callID, unless a level switch is
			// already pending.
			case Canvas.KEY_NUM7:
				if (timeToPressNine > System.currentTimeMillis()
					&& menuItems[menuItems[0].selected].ID == Menu.IDC_NEWGAME && starPressed)
				{
					clearCommands();
					if (nextItems == null)
						callID = IDC_LEVEL3;
					step();
					repaint();
				}
				break;
			
			// 9 opens a 5 s window when none is open, extends an open one while 0 has not been
			// pressed, and after 0 launches IDC_LEVEL2 the same way 7 launches IDC_LEVEL3.
			case Canvas.KEY_NUM9:
				if (timeToPressNine > System.currentTimeMillis())
				{
					if (starPressed)
					{
						if (menuItems[menuItems[0].selected].ID == Menu.IDC_NEWGAME)
						{
							clearCommands();
							if (nextItems == null)
								callID = IDC_LEVEL2;
							step();
							repaint();
						}
					}
					else
						timeToPressNine = System.currentTimeMillis() + 5000;
				}
				else
				{
					// A new window starts the sequence again, so 0 is needed once more.
					timeToPressNine = System.currentTimeMillis() + 5000;
					starPressed = false;
				}
				break;
		}
	}
	
	private void goNext()
	{
		// An item with children opens that level; a leaf either finishes the difficulty choice or
		// becomes callID.
		nextItems = menuItems[menuItems[0].selected].children;
		if (nextItems == null)
		{
			// In the difficulty level, a leaf stores its index as TripleX.difLevel and goes back
			// to the parent level instead of exiting.
			if (menuItems[0].ID == Menu.IDC_NORMAL)
			{
				nextItems = menuItems[0].parent;
				TripleX.difLevel = menuItems[0].selected;
			}
			else
				callID = menuItems[menuItems[0].selected].ID;
		}
		else
		{
			if (nextItems[0].ID == Menu.IDC_NORMAL)
				nextItems[0].selected = TripleX.difLevel;
		}
		// Commands are removed while menuItems is still the old level, so clearCommands picks the
		// same list that updateCommands added.
		clearCommands();
		step();
		repaint();
	}

	/**
	 * Digit and pound key codes are returned unchanged;
	 * any other key code is mapped to its game action.
	 */
	private int getKeyAction(int keyCode)
	{
		switch (keyCode)
		{
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
			case Canvas.KEY_POUND:
				return keyCode;
		}
		// Keys without a game action make getGameAction throw IllegalArgumentException; they map
		// to 0, which matches no case in keyPressed.
		int action = 0;
		try
		{
			action = getGameAction(keyCode);
		}
		catch (IllegalArgumentException e)
		{				
		}
		return action;
	}
	
	protected void onTick(long deltaTime)
	{
		// The header area is 26 pixels, plus one item-image height when the parent's chosen item
		// shows a header.
		int headerHeight = 26;
		if (menuItems[0].parent != null)
		{
			Item item = menuItems[0].parent[menuItems[0].parent[0].selected];
			if (item != null && item.xH != -1)
				headerHeight += TripleX.imageItems[0].getHeight();
		}
		// The target centres the rows below the header: height 208, header 26 and items 96 give
		// (26 + 43) * 256.
		int y = (headerHeight + (getHeight() - headerHeight - getItemsHeight()) / 2) * 256;
		// Entry phase: runs while no switch is pending and the rows are still below the target or
		// the header is still left of 0.
		if (nextItems == null && callID == -1 && (menuItemsY > y || menuHeaderX < 0))
		{
			menuItemsY -= deltaTime * menuItemsVSpeed * 256 / 1000;
			menuHeaderX += deltaTime * menuHeaderHSpeed * 256 / 1000;
			// Clamping lands both positions exactly on their targets, which the check below needs.
			if (menuItemsY < y)
				menuItemsY = y;
			if (menuHeaderX > 0)
				menuHeaderX = 0;
			step();
			// Commands are added on the tick both positions land; after that the entry branch
			// stops running, so they are added once.
			if (menuItemsY == y && menuHeaderX == 0)
				updateCommands();
		}
		else
			if (nextItems != null || callID != -1)
			{
				// Once the slide covers the full width, a pending callID goes to exit and is
				// cleared so later ticks don't send it again; otherwise the next level takes over
				// and onStart restarts the entry slide.
				if (menuItemsX >= getWidth() * 256)
				{
					if (callID != -1)
					{
						exit(callID);
						callID = -1;
						return;
					}

					menuItems = nextItems;
					nextItems = null;
					onStart();
				}
				else
				{
					// Rows slide sideways and the header moves up together until the width is
					// covered.
					menuItemsX += deltaTime * menuItemsHSpeed * 256 / 1000;
					menuHeaderY -= deltaTime * menuHeaderVSpeed * 256 / 1000;
					if (menuItemsY < y)
						menuItemsY = y;
				}
				if (TripleX.getInstance() != null)
					step();
			}
		repaint();
	}

	void updateCommands()
	{
		Command[] comList;
		// Only the main level, with no parent and not the in-game level, offers EXIT; all other
		// levels offer BACK.
		if (menuItems[0].parent == null && menuItems != ingameMenuItems)
			comList = commands1;
		else
			comList = commands2;
		for (int i = 0; i < comList.length; i++)
			addCommand(comList[i]);
		setCommandListener(this);
	}

	void clearCommands()
	{
		Command[] comList;
		if (menuItems[0].parent == null && menuItems != ingameMenuItems)
			comList = commands1;
		else
			comList = commands2;
		for (int i = 0; i < comList.length; i++)
			removeCommand(comList[i]);
	}

	public void commandAction(Command c, Displayable d)
	{
		boolean doStep = false;
		switch (c.getCommandType())
		{
			case Command.BACK:
				// BACK from the in-game level leaves with IDC_EXIT; elsewhere it opens the parent
				// level, and a level without a parent ignores it.
				if (menuItems == ingameMenuItems)
				{
					callID = Menu.IDC_EXIT;
					doStep = true;
				}
				else
				{
					nextItems = menuItems[0].parent;
					if (nextItems != null)
					{	
						clearCommands();
						doStep = true;
					}
				}
				break;
				
			case Command.EXIT:
				callID = Menu.IDC_EXIT;
				doStep = true;
				break;
				
			// SELECT activates the highlighted item the same way the digit keys do.
			case Command.ITEM:
				goNext();
				break;
		}
		if (doStep)
		{	
			step();
			repaint();
		}
	}
}
