/*
 * In-game racing screen that moves the simulation on each timer tick and redraws the road view on
 * each paint. onTick runs the start countdown and the delay before the level ends, then moves the
 * car, the vans, the boat and the rocket, settles rocket hits and picks the ending code. onPaint
 * projects the road segments ahead of the car into screen slices and paints the sky, horizon,
 * road, roadside objects, vans and boat from far to near. It then paints the car, gunfire, HUD
 * text and the bottom bar. The car, the static enemy array, the boat, the shared renderData pool
 * and the needSky, needWeapon and needScore flags are shared between the two paths; the flags let
 * a frame skip repainting the sky and HUD when nothing there changed. newGame must run before
 * onInit's loadArt. Images locked by loadArt are released by onDone. shootHim relies on the hit
 * boxes that drawSegments wrote earlier in the same paint.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TXIngameCanvas extends TXCanvas implements CommandListener{
	private long prevAmount = 0;
	/**
	 * Frame counter, raised once per onPaint. Its parity and cursor % 4 > 1 (true on two frames
	 * out of every four) drive the blinking text, the gunfire flashes and the alternating boat
	 * frames.
	 */
	private int cursor;
	/**
	 * Screen rectangles of the two vans, rewritten by drawEnemy on each paint and read by shootHim
	 * for hit tests. The index matches the enemy array, and blowHim reads enemy[0] and enemy[1]
	 * directly.
	 */
	public int[] enX = new int[2];
	public int[] enY = new int[2];
	public int[] enW = new int[2];
	public int[] enH = new int[2];
	/**
	 * Screen rectangle of the boat, written by drawBoat and used by shootHim in the same way as
	 * the van boxes.
	 */
	public int boatX = 0, boatY = 0, boatW = 0, boatH = 0;
	private TXBoatObject boat;
	TXRocketObject rocket;
	/**
	 * Once true, the score box shows the score number instead of the "Score:" label.
	 */
	public static boolean firstScore = false;
	
	static int FPS;
	/**
	 * Number of pixels the bottom bar is raised above the screen edge; newGame resets it to 0.
	 */
	static int bonusShift = 0;
	static int bonusScore = 0;
	/**
	 * Horizon scroll offset drawn last time. The horizon image is drawn again only when this
	 * changes or needSky is set; onInit sets it to MAX_VALUE so the first frame always draws it.
	 */
	static int oldHorizontShift;
	private long globalAmount;
	/**
	 * Countdown in milliseconds, 5000 at the start. While it is positive, onTick does no
	 * simulation, the fire keys are ignored and onPaint shows 3, 2, 1, GO.
	 */
	private long startTimeShow;
	/**
	 * Set when a rocket hits the boat without destroying it; drawBoat draws the hit image once and
	 * then clears it.
	 */
	private boolean needToHitBoat;
	/**
	 * Set when the boat passes 7/8 of the track; it turns on the blinking escape warning in
	 * onPaint.
	 */
	private boolean almostEscape = false;
	private boolean pressingFire = false;
	public static TXEnemyObject[] enemy;
	/**
	 * Milliseconds left before exit(endingCode) is called. exit1 arms it, and while it is positive
	 * onTick skips the simulation.
	 */
	public long timeForEnding;
	public int endingCode;
	static int levelNumber;
	/**
	 * Compared against the squared distance of each projected slice, so its square root is the
	 * view range.
	 */
	private static final long renderDistance = 18874368;//4608 * 4096;
	private Image imageHorizont;
	private Image imageLight;
	private Image[] imageVan = new Image[8];
	private Image[] imageRocket = new Image[3];
	private Image[] imageWeapon = new Image[2];
	private Image[] imageBoat = new Image[6];
	private Image[] imageBoom = new Image[4];
	private Image imageSpark;
	private Image[] imageBlowVan = new Image[3];
	private Image imageFire;
	private Image imageHit;
	private Image[] imageCar = new Image[3];
	private Image[] imageBar	= new Image[4];
	private Image imageBox;
	private Image[]  imageBlowBar= new Image[2];
	private final static int RENDER_DEPTH = 0;
	private static int QUALITY = 8;
	/**
	 * Pool of projected slices, static and allocated once by the first constructor. Each frame
	 * updateSegments fills it from index 0 and stops when it is full.
	 */
	private static LineRenderData[] renderData;
	public TXCar car = new TXCar();
	/**
	 * Created when the class is first used; getInstance always returns this object.
	 */
	private static TXIngameCanvas instance = new TXIngameCanvas();
	/**
	 * A single PAUSE command; commandAction passes its command type to exit.
	 */
	private static Command[] commands1 = { new Command( "PAUSE", Command.ITEM, 1 ) }; 
	/**
	 * updateSegments uses it for the highest projected height seen so far, which works as an
	 * occlusion limit. drawSegments then turns it into the screen y of the horizon line.
	 */
	private int horizont;
	private static final int DEPTH_CLOSE = 0;
	/**
	 * Distance of the finish band from the end of the track, in segments. Segments length -
	 * linePos through length - linePos + 3 are drawn white. On level 2 the boat escapes once it
	 * passes length - linePos.
	 */
	public static final int linePos = 40;
	public boolean needSky = true;
	public boolean needWeapon = true;
	public static boolean needScore = true;
	public static TXIngameCanvas getInstance() {
		return instance;
	}
	
	/**
	 * Allocates the slice pool only if it is still null, so every instance shares the same 200
	 * entries.
	 */
	public TXIngameCanvas() {
		if (renderData == null) {
			renderData = new LineRenderData[ 200 ];
			for (int i = 0; i < renderData.length; ++i) {
				renderData[ i ] = new LineRenderData();
			}
		}
		cursor = 0;
	}
	
	/**
	 * Builds a new car whose starting life is MAX_LIFE - difLevel * 15000; drawBar uses the same
	 * formula as its full-life value. For example, difLevel 2 starts 30000 below MAX_LIFE. On
	 * levels above 0 the rocket launcher is selected and 3 - levelNumber rockets are given, so
	 * level 1 gets 2 and level 2 gets 1.
	 */
	public void newGame(){
		car = new TXCar();
		car.life = car.MAX_LIFE - TripleX.difLevel * 15 * 1000;
		car.finished = false;
		car.outOfTime = 0;
		car.currentTurboTime = car.maxTurboTime;
		if (TripleX.levelNumber > 0 && car != null){
			car.weaponNumber = 1;
			car.rocketNumber = 3 - TripleX.levelNumber;
			car.getRocket = 0;
		}
		firstScore = false;
		bonusShift = 0;
		bonusScore = 0;
		startTimeShow = 5 * 1000;
		timeForEnding = 0;
		needToHitBoat = false;
		almostEscape = false;
		levelNumber = TripleX.getInstance().levelNumber;
		enemy = TripleX.getInstance().enemy;
		// The boat is fetched only for level 2; other levels never read it.
		if (levelNumber == 2)
			boat = TripleX.getInstance().boat;
		needSky = true;
	}

	/**
	 * Walks the track forward from an eye point behind the car, adding up the curves into a path.
	 * Each slice is rotated into the car's view, and only slices that rise above every nearer
	 * slice are kept, since lower ones are hidden by a hill. Returns how many renderData entries
	 * were filled.
	 */
	private int updateSegments(Graphics g) {
		TXSegInfo[] segInfo = TripleX.getInstance().getSegInfo();
		int sliceX, sliceY, sliceZ, segCount, seg;
		int h, z_pos = car.z_pos;
		int angle, sin, cos;
		boolean done, firstDone;
		int absoluteAngle = 0;
		
		sliceX = 0;
		sliceY = 0;
		sliceZ = 0;
		segCount = 0;
		// Each segment covers 256 units of z.
		seg = z_pos / 256;
		angle = 0;
		// Heading of the view: the segment's absolute curve plus the car angle rounded to whole
		// 256-unit steps. For example, carAngle 300 gives (300 + 128) / 256 = 1.
		absoluteAngle = segInfo[seg].absoluteCurve + (car.carAngle + 128) / 256;
		
		sin = TXMath.sin(absoluteAngle);
		cos = TXMath.cos(absoluteAngle);
		
		// the eye sits a little behind the car
		int x_off = 0;
		int z_off = 0;
		// The later division by f treats sin and cos as fixed point with 256 as one. Looking
		// straight ahead, this puts the eye 1024 units, or four segments, back.
		z_off -= 4 * cos;
		x_off -= 4 * sin;
		
		int eyeX = car.x_pos+x_off;
		int eyeY = car.y_pos;
		int eyeZ = car.z_pos+z_off;
		
		seg = eyeZ / 256;
		// Position of the eye inside its segment; it is subtracted so slice depths are measured
		// from the eye.
		int d = eyeZ % 256;		
		int offX = eyeX;
		// Camera height above the road surface.
		int offY = 100 - eyeY;
		// Starts at the lowest value so the first slice in front of the camera always passes the
		// occlusion test.
		horizont = -Integer.MAX_VALUE;	

		done = false;
		firstDone = true;

		int projX, projY, projZ, relX, relY, relZ;
		int f = 256;
					
		if (sliceZ > 0) {
			LineRenderData rd = renderData[ segCount++ ];
			rd.x = sliceX + offX; 
			rd.y = sliceY - offY; 
			rd.z = sliceZ - d; 
			rd.first = true;
			firstDone = false;
		}
		g.setColor( 0xa000 );
		while ( ! done ) {
			// Starts at the segment after the eye's segment and wraps at the end, so the track
			// loops.
			++seg;
			seg %= segInfo.length;
			
			TXSegInfo si = segInfo[seg];

			// Steps one segment along the local heading: x moves by sin and z by cos, rounded back
			// to integer units.
			int stepCos = TXMath.cos(angle);
			sliceX += TXMath.sin(angle);
			sliceZ += (stepCos * f + 128) / f;

			relX = sliceX + offX; 
			relY = sliceY - offY; 
			relZ = sliceZ - d; 

			// Rotates by the car's absolute heading; y is not rotated.
			projX = (relX * cos + relZ * sin) / f;
			projY = relY;
			projZ = (relZ * cos - relX * sin) / f;
			
			// Curves add up only past the car's own segment, so the stretch between the eye and
			// the car runs straight.
			if (seg > car.z_pos / 256) {
				angle += si.curve;
			}
			// Computed before the visibility checks, so the slice that crosses the range limit is
			// still handled before the loop ends.
			done = (long)projX * projX + (long)projY * projY + (long)projZ * projZ > renderDistance;
			
				// A slice at or behind the camera is skipped. The next kept slice is marked first
				// so no road quad joins across the gap.
				if ( projZ <= 0 ) {
					firstDone = true;
					continue;
				}
				// Projected height; a larger h lands higher on the screen.
				h = f * projY / projZ;
				// Lower than a nearer slice, so it is hidden; the next visible slice starts a new
				// run.
				if ( h < horizont) {
					firstDone = true;
					continue;      
				}
						
				LineRenderData drawData = renderData[ segCount++ ];
				drawData.x = projX; 
				drawData.y = projY; 
				drawData.z = projZ;
				drawData.segNum = seg;
				drawData.first = firstDone;
				firstDone = false;
				horizont = h;
			// Stops once the pool is full, even before the range limit is reached.
			if (segCount == renderData.length) 
				break;
		}
		
		return segCount;
	}
	
	/**
	 * Draws the weapon icon in the top-right corner only when needWeapon is set, then clears it.
	 * The rocket count is shown only while weapon 1 is selected.
	 */
	private void drawWeapon(Graphics g){
		if (!needWeapon)
			return;
		needWeapon = false;
		g.drawImage( imageWeapon[car.weaponNumber], this.getWidth(),0,Graphics.TOP|Graphics.RIGHT);
		// "+ Rocket" shows while getRocket counts down. needSky wipes it afterwards.
		if (car.getRocket > 0){
			car.getRocket--;
			g.setColor(0x0ff0000);
			g.drawString("+ Rocket", this.getWidth()-1, 15, Graphics.TOP|Graphics.RIGHT);
			needSky = true;
		} else if (car.weaponNumber == 1) {
			g.setColor(0x00000000);
			g.drawString(""+car.rocketNumber, this.getWidth() - 5, 15, Graphics.TOP|Graphics.RIGHT);
		}
	}
	/**
	 * Bottom bar. On levels 0 and 1 it shows the remaining life; on level 2 it shows how far the
	 * boat still is from escaping. It grows 7 pixels taller during the countdown and after
	 * finishing to make room for text.
	 */
	private void drawBar(Graphics g){
		int height = 0;
		if (levelNumber < 2){
			if (startTimeShow > 0 || car.finished)
				height = 7;
		}				
		g.setColor(0x00000000);
		g.fillRect(0, this.getHeight() - 8 - bonusShift - height, this.getWidth(), 8 + height);
		int width = 0;
		if (levelNumber < 2) {
			// Fill is proportional to life. For example, a 128-pixel screen with half the starting
			// life gives 64.
			width = this.getWidth() * car.life / (car.MAX_LIFE - TripleX.difLevel * 15 * 1000);
		} else {
			// Fraction of the run the boat has left before length - linePos: full width at segment
			// 0 and zero at the escape point.
			width = this.getWidth() * (TripleX.getInstance().getSegInfo().length - linePos - boat.z_pos / 256) / (TripleX.getInstance().getSegInfo().length - linePos);
		}
		// Fades from green (0,255,0) at full life to red (255,0,0) at zero life.
		g.setColor(255 - 255 * car.life / (car.MAX_LIFE - TripleX.difLevel * 15 * 1000), 255 * car.life / (car.MAX_LIFE - TripleX.difLevel * 15 * 1000), 0);
		// Orange is used instead unless life is at 24% or less, so at low life the bar flashes
		// between the fading colour and orange on alternate pairs of frames.
		if (100 * car.life / (car.MAX_LIFE - TripleX.difLevel * 15 * 1000) > 24 || cursor % 4 > 1 || car.finished){
			g.setColor(0x00ff8f01);
		}
		g.fillRect(1, this.getHeight() - 7 - bonusShift - height, width, 6 + height);
		if (levelNumber < 2){
			if (startTimeShow > 0 && cursor % 4 > 1){
				g.setColor(0x00ffffff);
				g.drawString("Time", this.getWidth() / 2, this.getHeight() - 7 - height,Graphics.TOP | Graphics.HCENTER );
				g.setClip(0,0, this.getWidth(), this.getHeight());
			} else {
				// The bonus text is drawn orange across the bar, then white clipped to the filled
				// part, so its colour changes where the fill ends. The clip is then reset to the
				// full screen.
				if (car.finished && cursor % 4 > 1){
					g.setColor(0x00ff8f01);
					g.drawString("Bonus Score  " + bonusScore, this.getWidth() / 2, this.getHeight() - 7 - bonusShift - height,Graphics.TOP | Graphics.HCENTER );
					g.setColor(0x00ffffff);
					g.setClip(1, this.getHeight() - 7 - bonusShift - height, width, 6+height);
					g.drawString("Bonus Score  " + bonusScore, this.getWidth() / 2, this.getHeight() - 7 - bonusShift - height,Graphics.TOP | Graphics.HCENTER );
					g.setClip(0,0, this.getWidth(), this.getHeight());
				}
			}
		}
	}
	/**
	 * Draws a roadside object by its objID. The image is drawn at full size, anchored at its
	 * bottom centre. The clip is set to the size the image would have at depth z (1024 * size /
	 * z), so distant objects appear cropped rather than scaled. For example, a 40-pixel image at z
	 * 2048 gets a 20-pixel clip. The caller's clip is saved and restored.
	 */
	private void drawO(Graphics g, int x, int y, int z, TXRoadObject o){
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		
		int width = 0;
		int height = 0;
		// Objects whose base, after the 5-pixel shift, lies within 2 pixels of the bottom edge are
		// not drawn.
		y+=5;
		if (y > this.getHeight() - 2)
			return;
		switch (o.objID) {
			case 1:
				width = 1024 * imageBar[0].getWidth() / z;
				height = 1024 * imageBar[0].getHeight() / z;
				g.setClip(x - width / 2, y - height, width, height);
				g.drawImage(imageBar[0], x, y, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 2:
				width = 1024 * imageBar[1].getWidth() / z;
				height = 1024 * imageBar[1].getHeight() / z;
				g.setClip(x - width / 2, y - height, width, height);
				g.drawImage(imageBar[1], x, y, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 3:
				width = 1024 * imageBar[0].getWidth() / z;
				height = 1024 * imageBar[0].getHeight() / z;
				g.setClip(x - width / 2, y - height, width, height);
				g.drawImage(imageBar[2], x, y, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 4:
				width = 1024 * imageBar[3].getWidth() / z;
				height = 1024 * imageBar[3].getHeight() / z;
				g.setClip(x - width / 2, y - height, width, height);
				g.drawImage(imageBar[3], x, y, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 5:
				// Type 5 disappears once its gone flag is set.
				if (!o.gone){
					width = 40 * 1024 / z;
					height = 20 * 1024 / z;
					g.setClip(x - width / 2, y - height, width, height);
					g.drawImage(imageBox, x, y, Graphics.BOTTOM | Graphics.HCENTER);
				}
				break;
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}//drawO
	/**
	 * Records the van's hit box for shootHim, then draws either its blow-up animation or its
	 * sprite.
	 */
	private void drawEnemy(Graphics g, int x, int y, int z, TXEnemyObject o, int number){
		int width = 60*1024 / z;
		int height = 60*1024 / z;
		g.setColor(0x000000ff);
		enX[number] = x - width / 2;
		enY[number] = y - height / 2 +9;
		enW[number] = width; 
		enH[number] = height; 
		if (o.blowState > 0){
			needSky = true;
			// Frame 7 - blowState, capped at 2: blowState 7 shows frame 0, 6 shows frame 1, and 5
			// down to 1 show frame 2.
			int image = 7 - o.blowState;
			if (image > 2){
				image = 2;
			}
			g.drawImage(imageBlowVan[image], x, y + 8, Graphics.BOTTOM | Graphics.HCENTER);
			o.blowState--;
			// When the explosion ends, the van respawns 100 to 109 segments ahead with life 10 and
			// cannot shoot for 3 seconds. Until then it slides back 100 units per frame.
			if (o.blowState == 0){
				o.life = 10;
				o.z_pos = car.z_pos + 100 * 256 + (TXMath.rand() % 10) * 256;
				o.nextShootingTime = System.currentTimeMillis() + 3000;
			} else {
				o.z_pos -= 100;
			}
		} else {
			// Sprite chosen by apparent width (61440 / z): 20 or more uses the van's own
			// picNumber, 17 to 19 uses 5, 14 to 16 uses 6, and anything smaller uses 7. For
			// example, z 3072 gives width 20.
			if (width >= 20){
				g.drawImage(imageVan[o.picNumber], x,y + 15, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				if (width >= 17){
					g.drawImage(imageVan[5], x,y + 15, Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					if (width >= 14){
						g.drawImage(imageVan[6], x,y + 14, Graphics.BOTTOM | Graphics.HCENTER);
					} else {
						g.drawImage(imageVan[7], x,y + 11, Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
			}
			// On odd values of the shooting countdown a muzzle flash is drawn and car.shooted is
			// set. onPaint reads car.shooted after drawSegments to put a spark on the car.
			if (o.shooting > 0){
				o.shooting--;
				if (o.shooting % 2 == 1){
					g.drawImage(imageFire, x, y - 2,Graphics.VCENTER|Graphics.HCENTER);
					car.shooted = true;
				}
			}
		}
	}//drawEnemy
	/**
	 * Like drawEnemy, but for the boat. Reaching the end of the blow-up animation calls
	 * exit1(9998). A boat with no life left that is not blowing up is not drawn.
	 */
	private void drawBoat(Graphics g, int x, int y, int z, TXBoatObject o){
		int width = 60*1024 / z;
		int height = 60*1024 / z;
		boatX = x - width / 2;
		boatY = y - height / 2 + 8;
		boatW = width;
		boatH = height;
		if (o.blowState > 0){
			needSky = true;
			// Frame 9 - blowState, capped at 3.
			int image = 9 - o.blowState;
			if (image > 3){
				image = 3;
			}
			g.drawImage(imageBoom[image], x, y + 8, Graphics.BOTTOM | Graphics.HCENTER);
			o.blowState--;
			if (o.blowState == 0){
				exit1(9998);
			} else {
				o.z_pos -= 100;
			}
		} else {
			if (o.life > 0){
				if (width > 18){
					// The boat alternates between two frames at each of its three size steps.
					g.drawImage(imageBoat[2 + cursor % 2], x, y + 22, Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					if (width > 12){
						g.drawImage(imageBoat[4 + cursor % 2], x, y + 14, Graphics.BOTTOM | Graphics.HCENTER);
					} else {
						g.drawImage(imageBoat[cursor % 2], x, y + 8, Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
				if (needToHitBoat){
					needToHitBoat = false;
					g.drawImage(imageHit, x, y + 14,Graphics.BOTTOM|Graphics.HCENTER);
				}
			} 
		}
	}
	/**
	 * Draws an object that is blowing up. For objID 1 it shows the frames at o.image 0 and 1,
	 * which drawSegments advances once per paint, and draws nothing after that. Other types keep
	 * their normal image at full size.
	 */
	private void drawBlowO(Graphics g, int x, int y, int z, TXRoadObject o) {
		needSky = true;
		y+=4;
		switch (o.objID) {
			case 1:
				if (o.image < 2 && o.image > -1){
					g.drawImage(imageBlowBar[o.image], x, y, Graphics.BOTTOM | Graphics.HCENTER);
				}
				break;
			case 2:
				g.drawImage(imageBar[1], x, y, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 3:
				g.drawImage(imageBar[2], x, y, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 4:
				g.drawImage(imageBar[3], x, y, Graphics.BOTTOM | Graphics.HCENTER);
				break;
		}
	}
	/**
	 * Fills the road trapezoid between this slice (the far edge) and the previous one (the near
	 * edge) in 2-pixel strips. Each strip's x and width are interpolated linearly along the
	 * height.
	 */
	private void drawPL0(Graphics g, int sliceX, int sliceY, int quadW, int prevX, int prevY, int prevW, boolean isBase) {
		// Screen bottom in the current translated coordinates.
		int hh = this.getHeight() - g.getTranslateY();

		// cut the quad at the bottom of the screen
		if ( prevY > hh ) {
			// Cuts the near edge at the screen bottom by interpolation. For example, with sliceY
			// 100, prevY 140 and hh 120, the near width and x are taken halfway between the two
			// edges.
			prevW = quadW + (prevW - quadW) * (hh - sliceY) / (prevY - sliceY);
			prevX = sliceX + (prevX - sliceX) * (hh - sliceY) / (prevY - sliceY);
			prevY = hh;
		}
		
		// The finish band is white; other road is light grey on level 0 and darker grey on the
		// other levels.
		if (isBase){
			g.setColor(0x00ffffff);
		} else {
			if (TripleX.levelNumber == 0){
				g.setColor(0x00969696);
			} else {
				g.setColor(0x00606060);
			}
		}
		int height = prevY - sliceY;
		int deltaX = prevX - sliceX;
		int deltaQuadW = prevW - quadW;
		for ( int d = 0; d < height; d += 2 )
			g.fillRect(sliceX + deltaX * d / height, d + sliceY, quadW + deltaQuadW * d / height, 2);

	}
	/**
	 * Same trapezoid fill as drawPL0, used on level 2. Each strip also fills a 4-pixel-high
	 * rectangle in a second colour, offset right by 10/9 of the strip width.
	 */
	private void drawPL2(Graphics g, int sliceX, int sliceY, int quadW, int prevX, int prevY, int prevW, boolean isBase) {
		int hh = this.getHeight() - g.getTranslateY();
		
		// cut the quad at the bottom of the screen
		if ( prevY > hh ) {
			prevW = quadW + (prevW - quadW) * (hh - sliceY) / (prevY - sliceY);
			prevX = sliceX + (prevX - sliceX) * (hh - sliceY) / (prevY - sliceY);
			prevY = hh;
		}
		
		int roadColor = isBase? 0xffffff : 0x606060;
				
		int height = prevY - sliceY;
		int deltaX = prevX - sliceX;
		int deltaQuadW = prevW - quadW;
		for ( int d = 0; d < height; d += 2 ) {
			int qx = sliceX + deltaX * d / height, qw = quadW + deltaQuadW * d / height, qy = d + sliceY;
			g.setColor(roadColor);
			g.fillRect(qx, qy, qw, 2);
			int barW = 10 * qw / 9;
			g.setColor(13000);
			g.fillRect(qx + barW,qy,qw,4);
		}
	}	
	/**
	 * Paints the whole road view: it runs updateSegments, paints the sky and horizon, fills the
	 * ground, draws the road quads from near to far, then draws the objects, vans and boat from
	 * far to near.
	 */
	private void drawSegments(Graphics g) {
		TXSegInfo[] segInfo = TripleX.getInstance().getSegInfo();
		int segCount = updateSegments(g);
		
		int sliceX, sliceY, hh;
		int prevX = 0, prevY = this.getHeight() + 10, prevSliceW = 0;
		
		int width = this.getWidth();
		int height = this.getHeight();
		int offsetY = 0;
		// the road view is at most 128 pixels high, at the bottom of the screen
		if (height > 128){
			// For example, a 160-pixel-high screen gets offsetY 32.
			offsetY = height - 128;
			height = 128;
		}
		// Turns the topmost projected height into the screen y of the horizon.
		horizont = height / 2 - horizont;
		// needAll is set by onStart, so the first paint after the screen starts repaints
		// everything.
		if (super.needAll){
			needSky = true;
			super.needAll = false;}
		// needSky means the sky must be repainted this frame. Overlays drawn over the sky set it
		// so their text is wiped on the next frame, and it also forces the weapon and score areas
		// to be drawn again.
		if (needSky) {
			g.setColor(236,244,255);
			// The sky is filled down to 30 pixels above the horizon. The fill happens before the
			// translate, so offsetY is added here.
			g.fillRect(0, 0, width, horizont - 30 + offsetY);
			needWeapon = true;
			needScore = true;
		}
		g.translate(0,offsetY);

		// Horizon scroll from the car angle, kept between -127 and 127 by the % 128. Two copies of
		// the image are drawn, the second placed to the right for negative shifts and to the left
		// for positive ones, so no gap shows.
		int horizontShift = ( car.carAngle / 128 ) % 128;
		if ( horizontShift != oldHorizontShift || needSky ) {
			oldHorizontShift = horizontShift;
			if ( horizontShift < 0 ) {
				g.drawImage(imageHorizont, horizontShift, horizont, Graphics.BOTTOM | Graphics.LEFT );
				g.drawImage(imageHorizont, imageHorizont.getWidth() + horizontShift, horizont, Graphics.BOTTOM | Graphics.LEFT );
			} else {
				g.drawImage(imageHorizont, horizontShift, horizont, Graphics.BOTTOM | Graphics.LEFT );
				g.drawImage(imageHorizont, horizontShift - imageHorizont.getWidth(), horizont, Graphics.BOTTOM | Graphics.LEFT );
			}
		}
		
		// Cleared after it is used, so overlays drawn later in this frame can set it again for the
		// next frame.
		needSky = false;
		if (TripleX.levelNumber == 0) {
			g.setColor( 0x00e6e6e6);
		} else {
			g.setColor( 0x009ece6d);
		}
		// Ground is filled from the horizon down to 8 pixels above the bottom of the road view.
		g.fillRect(0, horizont, width, height - horizont - 8);
		if (TripleX.levelNumber == 2){
			for (int i = 0; i < segCount; ++i) {
				LineRenderData drawData = renderData[ i ];
				// Road width on screen shrinks in inverse proportion to depth; x is centred and
				// then shifted by the projected lateral offset.
				hh = 97280 / drawData.z;
				sliceX = ( width - hh ) / 2 + (256 * ( drawData.x) / drawData.z);
				sliceY = height / 2 - ( 256 * drawData.y / drawData.z );
				// Slices less than 2 pixels above the last drawn one are skipped to save fills,
				// except the last two slices and slices near the bottom. A skipped slice does not
				// update prev, so the next quad spans from the last drawn slice.
				if (((prevY - sliceY) < 2) && (i < (segCount - 2)) && 
					(sliceY < (this.getHeight() - 8)))
					continue;
				// A slice that starts a run only becomes the near edge for the next quad.
				if ( ! drawData.first )
					drawPL2( g, sliceX, sliceY, hh, prevX, prevY, prevSliceW, drawData.segNum >= segInfo.length - linePos &&
							drawData.segNum <= segInfo.length - linePos + 3);
				prevX = sliceX;
				prevY = sliceY;
				prevSliceW = hh;
			}
		}else{
			for (int i = 0; i < segCount; ++i) {
				LineRenderData drawData = renderData[ i ];
				hh = 97280 / drawData.z;
				sliceX = ( width - hh ) / 2 + (256 * ( drawData.x) / drawData.z);
				sliceY = height / 2 - ( 256 * drawData.y / drawData.z );
				// Same culling as on level 2, but with a 4-pixel threshold.
				if (((prevY - sliceY) < 4) && (i < (segCount - 2)) && 
					(sliceY < (this.getHeight() - 8)))
				continue;
				if ( ! drawData.first )
					drawPL0( g, sliceX, sliceY, hh, prevX, prevY, prevSliceW, drawData.segNum >= segInfo.length - linePos &&
							drawData.segNum <= segInfo.length - linePos + 3);
				prevX = sliceX;
				prevY = sliceY;
				prevSliceW = hh;
			}
		}
		
		// Walks from far to near so nearer sprites are painted over farther ones. Every stored
		// slice is visited, including those the road loop skipped.
		for (int i = segCount; --i >= 0; ) {
			LineRenderData drawData = renderData[ i ];
			TXSegInfo si = segInfo[ drawData.segNum ];
			TXRoadObject o = si.obj;
			if (o != null){
				if (o.blow){
					o.image++;
				}
				// The object's lateral offset objX is added before projection.
				int x = this.getWidth() / 2 + (256 * ( drawData.x + o.objX) / drawData.z);
				int y = height / 2 - (256 * drawData.y / drawData.z );
				if (o.blow){
					drawBlowO(g, x, y, drawData.z, o);
				} else {
					drawO(g, x, y, drawData.z, o);
				}
			}
			//draw van
			if (levelNumber >= 1 ){
				for (int j = 0; j < enemy.length; ++j){
					TXEnemyObject e = enemy[j];
					if (e.z_pos / 256 == drawData.segNum){
						int x = this.getWidth() / 2 + (256 * ( drawData.x + e.x_pos) / drawData.z);
						int y = height / 2 - (256 * drawData.y / drawData.z );
						drawEnemy(g, x, y, drawData.z, e, j);
					}
				}
			}
			//draw boat
			if (levelNumber == 2 && boat.z_pos / 256 == drawData.segNum){
				int x = this.getWidth() / 2 + (256 * ( drawData.x + boat.x_pos) / drawData.z);
				int y = height / 2 - (256 * drawData.y / drawData.z );
				drawBoat(g, x, y, drawData.z, boat);
			}
		}

		// Undoes the translate so the HUD drawn by onPaint uses screen coordinates.
		g.translate( 0, -offsetY );
	}
	/**
	 * Every caller gets red text, because the colour is set here.
	 */
	void drawString(String label, int x, int y, int anchor, Graphics g) {
		g.setColor( 0x00ff3232);
		g.drawString( label, x, y, anchor );
	}
	/**
	 * After finishing, it paints a white panel with the mission text and score on every frame and
	 * sets needSky so the panel is cleared once it stops. Otherwise it repaints the score box only
	 * when needScore is set.
	 */
	private void drawScores(Graphics g){
		if (car.finished){
			needSky = true;
			g.setColor( 0x00ffffff);
			g.fillRect( 0, 0, this.getWidth(), 35 );
			Font f = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
			g.setFont( f );
			String mis = "Mission";
			String acc = "accomplished";
			int misLen = f.stringWidth( mis );
			int accLen = f.stringWidth( acc );
			drawString(mis, ( this.getWidth() - misLen ) / 2, 2, Graphics.TOP | Graphics.LEFT, g );
			drawString(acc, ( this.getWidth() - accLen ) / 2, 16, Graphics.TOP | Graphics.LEFT, g);

			String infoStr = "Your Score: "+TripleX.score;
			int infoWidth = f.stringWidth( infoStr );
			drawString(infoStr, ( this.getWidth() - infoWidth ) / 2, 32, Graphics.TOP | Graphics.LEFT,  g  );
		} else {
			if (!needScore){
				return;
			}
			needScore = false;
			Font f = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
			g.setFont( f );
			// Same colour as the sky (236, 244, 255), so the old score text is erased.
			g.setColor( 0x00ecf4ff);
			g.fillRect( 0, 0, 40, 12 );
			g.setColor( 0x0 );
			if (firstScore){
				g.drawString( "" + TripleX.score, 0, 1, Graphics.TOP | Graphics.LEFT  );
			} else {
				g.drawString( "Score:", 0, 1, Graphics.TOP | Graphics.LEFT  );
			}
		}
	}
	/**
	 * After finishing, this runs on every third frame to turn the remaining life into score: each
	 * 10000 life gives 100 points, and a remainder of 10000 or less gives 10 points per whole
	 * 1000, after which life is set to 1. For example, life 25500 gives 100 twice, then 50, then
	 * life 1; onTick takes life == 1 as the end of the count.
	 */
	private void makeScore(){	
		if (car.life > 1){
			if (cursor % 3 == 0){
				if (car.life > 10000){
					car.life -= 10000;
					TripleX.score += 100;
					needScore = true;
				} else {
					TripleX.score += 10 * (car.life / 1000);
					car.life = 1;
				}
				if (car.life < 1){
					car.life = 1;
				}
			}
		}
	}

	protected void onStart() {
		super.needAll = true;
	}
	/**
	 * Locks the images needed by the current level from TripleX: level 0 uses the second horizon
	 * and the barrier images, other levels use vans, weapons and effects, and level 2 also uses
	 * the boat and its explosion. onDone releases the same set according to levelNumber, so
	 * levelNumber must not change in between. Also creates a new rocket.
	 */
	public void loadArt(){
		TripleX tx = TripleX.getInstance();
		for (int i = 0; i < imageCar.length; i++){
			imageCar[i] = tx.imageCar[i].lock();
		}
		if (TripleX.levelNumber == 0){
			imageHorizont = tx.imageHorizont2.lock();
			
			for (int i = 0; i < imageBlowBar.length; i++){
				imageBlowBar[i] = tx.imageBlowBar[i].lock();
			}
			for (int i = 0; i < imageBar.length; i++){
				imageBar[i] = tx.imageBar[i].lock();
			}
		} else {
			imageHorizont = tx.imageHorizont.lock();
			imageLight = tx.imageLight.lock();
			imageSpark = tx.imageSpark.lock();
			imageFire = tx.imageFire.lock();
			imageHit = tx.imageHit.lock();
			for (int i = 0; i < imageBlowVan.length; i++){
				imageBlowVan[i] = tx.imageBlowVan[i].lock();
			}
			for (int i = 0; i < imageVan.length; i++){
				imageVan[i] = tx.imageVan[i].lock();
			}
			for (int i = 0; i < imageRocket.length; i++){
				imageRocket[i] = tx.imageRocket[i].lock();
			}
			for (int i = 0; i < imageWeapon.length; i++){
				imageWeapon[i] = tx.imageWeapon[i].lock();
			}
			imageBox = tx.imageBox.lock();
		}
		if (TripleX.levelNumber == 2){
			for (int i = 0; i < imageBoat.length; i++){
				imageBoat[i] = tx.imageBoat[i].lock();
			}
			for (int i = 0; i < imageBoom.length; i++){
				imageBoom[i] = tx.imageBoom[i].lock();
			}
		}
		rocket = new TXRocketObject();
	}
	protected void onTick(long amount) {
		// During the countdown only the timer, step and repaint run; the car and enemies do not
		// move.
		if (startTimeShow > 0){
			startTimeShow -= amount;
			if (startTimeShow < 0){
				startTimeShow = 0;
			}
			prevAmount = amount;
			globalAmount = amount;
			step();
			this.repaint();
			return;
		} else {
			// During the ending delay the scene keeps painting, and exit(endingCode) is called
			// once the delay runs out.
			if (timeForEnding > 0){
				timeForEnding -= amount;
				if (timeForEnding <= 0){
					exit(endingCode); 
					timeForEnding = 0;
				}
				prevAmount = amount;
				globalAmount = amount;
				step();
				this.repaint();
				return;
			}
		}
		prevAmount = amount;
		globalAmount = amount;
		step();
		this.repaint();
		// The car is moved after the repaint is requested.
		car.tick(amount);
		TripleX tx = TripleX.getInstance();
		int i;
		// Vans stop moving once the car has finished.
		if (levelNumber >= 1 && !car.finished){
			for (i = 0; i < enemy.length; i++){
				enemy[i].tick(amount, i);
			} 
		}
		if (levelNumber == 2){
			boat.tick(amount);
			// Escape test for the boat. For example, with a 400-segment track the boat escapes
			// past segment 360 (code 9996) and triggers the warning past segment 310.
			if (boat.z_pos / 256 > tx.getSegInfo().length - linePos){
				exit1(9996);
			} else
				if ( boat.z_pos / 256 > 7 * tx.getSegInfo().length / 8 - linePos ){
					almostEscape = true;
				} 
		}
		
		if (rocket.available){
			rocket.tick( amount);
			// State 0 means the rocket has arrived. Target 2 is the boat (see blowHim): it loses 5
			// life per rocket and blows up at 0 or less for 1000 + 100 * difLevel points. A van
			// hit by a rocket blows up at once for 300 + 30 * difLevel points.
			if (rocket.state == 0){
				rocket.available = false;
				if (rocket.enemyNumber == 2){
					boat.life -= 5;
					if (boat.life <= 0){
						boat.blowState = 9;
						car.scoreNumber = 1000 + 100 * TripleX.difLevel;
						TripleX.score += car.scoreNumber;
						needScore = true;
						car.timeForShowScore = System.currentTimeMillis() + 800;
					} else {
						needToHitBoat = true;
					}
				} else {
					TXEnemyObject e = enemy[rocket.enemyNumber];
					e.blowState = 7;
					e.shooting = 0;
					car.scoreNumber = 300 + 30 * TripleX.difLevel;
					TripleX.score += car.scoreNumber;
					car.timeForShowScore = System.currentTimeMillis() + 800;
					firstScore = true;
					needScore = true;
				}
			}
		} 

		// With no rockets left, the gun is forced as the weapon.
		if (car.rocketNumber == 0){
			car.weaponNumber = 0;
		}
		
		// On level 2, finishing ends the level with 9997. On other levels makeScore drains life
		// until it reaches exactly 1; then 7 is used if the score beats the level target or
		// levelGame is set, and 9995 otherwise.
		if (car.finished){
			if (TripleX.levelNumber == 2){
				exit1(9997);
			} else 
				if (car.life == 1){
					if (TripleX.score > TripleX.levelScore[levelNumber] || TripleX.levelGame){
						exit1(7);
					} else {
						exit1(9995);
					}
				} else {
					makeScore();
				}
		} else {
			// With no life left, outOfTime counts down once per tick while onPaint shows the
			// banner, then 9999 is scheduled. After exit1 arms timeForEnding, the early return
			// above stops these checks from running again.
			if (car.life <= 0){
				if (car.outOfTime > 0){
					car.outOfTime--;
				} else {
					exit1(9999);
				}
			}
		}
	}
	
	/**
	 * Forces the first horizon draw, loads the art and installs the pause command with this object
	 * as its listener.
	 */
	protected void onInit() {
		oldHorizontShift = Integer.MAX_VALUE;
		loadArt();
		for ( int i = 0; i < commands1.length; ++i ) {
			this.addCommand( commands1[i] );
		}
		this.setCommandListener( this );
	}
	//Utilities
	public void exit1(int code){
		timeForEnding = 3000;
		endingCode = code;
	}

	/**
	 * Removes the pause command and releases every image that loadArt locked for this level,
	 * clearing the local references.
	 */
	protected void onDone() {
		for ( int i = 0; i < commands1.length; ++i ) {
			this.removeCommand( commands1[i] );
		}
		TripleX tx = TripleX.getInstance();
		if (tx != null){
			for (int i = 0; i < imageCar.length; i++){
				tx.imageCar[i].release();
				imageCar[i] = null;
			}
			if (TripleX.levelNumber == 0){
				tx.imageHorizont2.release();
				imageHorizont = null;
				
				for (int i = 0; i < imageBlowBar.length; i++){
					imageBlowBar[i] = null;
					tx.imageBlowBar[i].release();
				}
				for (int i = 0; i < imageBar.length; i++){
					imageBar[i] = null;
					tx.imageBar[i].release();
				}
			} else {
				tx.imageHorizont.release();
				imageHorizont = null;
				tx.imageLight.release();
				imageLight = null;
				tx.imageSpark.release();
				imageSpark = null;
				tx.imageFire.release();
				imageFire = null;
				tx.imageHit.release();
				imageHit = null;
				for (int i = 0; i < imageBlowVan.length; i++){
					tx.imageBlowVan[i].release();
					imageBlowVan[i] = null;
				}
				for (int i = 0; i < imageVan.length; i++){
					tx.imageVan[i].release();
					imageVan[i] = null;
				}
				for (int i = 0; i < imageRocket.length; i++){
					tx.imageRocket[i].release();
					imageRocket[i] = null;
				}
				for (int i = 0; i < imageWeapon.length; i++){
					tx.imageWeapon[i].release();
					imageWeapon[i] = null;
				}
				tx.imageBox.release();
				imageBox = null;
			}
			if (TripleX.levelNumber == 2){
				for (int i = 0; i < imageBoat.length; i++){
					tx.imageBoat[i].release();
					imageBoat[i] = null;
				}
				for (int i = 0; i < imageBoom.length; i++){
					tx.imageBoom[i].release();
					imageBoom[i] = null;
				}
			}
		}
		rocket = null;
	}

	/**
	 * Paints the road view first, because it writes the hit boxes that shootHim reads and the
	 * shooted flag that the spark check reads. Then it paints the car and weapon effects, and then
	 * the HUD overlays. Until loadArt has set imageHorizont, only the frame counter moves.
	 */
	protected void onPaint( Graphics g ) {
		cursor++;
		if (imageHorizont == null)
			return;
		drawSegments(g);
		
		int carPosX = 0;
		if (car.carLeft)
			carPosX = 1;
		else if (car.carRight)
			carPosX = 2;
		if (cursor % 2 == 0){
			// Gun light flashes on even frames while firing weapon 0.
			if  ( car.myshoot && levelNumber >= 1 && car.weaponNumber == 0){
				g.drawImage(imageLight, this.getWidth() / 2 - 2, this.getHeight() + car.carY - 4 - 32, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
		int shakeX = 0, shakeY = 0;
		// Shakes the car for as many frames as car.shaking. When rand returns non-negative values,
		// each offset is between -2 and 3.
		if (car.shaking > 0){
			car.shaking--;
			shakeX = 3 - TXMath.rand() % 6;
			shakeY = 3 - TXMath.rand() % 6;
		}
		if (rocket.available){
			// Rocket frames above 2 reuse frame 2.
			if (rocket.picNumber < 3){
				g.drawImage( imageRocket[rocket.picNumber], rocket.xPic, rocket.yPic + 5, Graphics.VCENTER | Graphics.HCENTER );
			}else{
				g.drawImage( imageRocket[2], rocket.xPic, rocket.yPic + 5, Graphics.VCENTER | Graphics.HCENTER );
			}
		}
		g.drawImage(imageCar[carPosX], this.getWidth() / 2 + shakeX, this.getHeight() + car.carY - 4 + shakeY, Graphics.BOTTOM | Graphics.HCENTER);
		if (car.shooted){
			car.shooted = false;
			g.drawImage(imageSpark, this.getWidth() / 2 + shakeX + 5 - (TXMath.rand() % 10), this.getHeight() + car.carY - 27 + shakeY + 5 - (TXMath.rand() % 10),Graphics.VCENTER|Graphics.HCENTER);
		}
		
		g.setColor( 0x00ffffff);
		if (levelNumber >= 1){
			// 3x3 aim mark at the same x that shootHim uses for its hit test.
			if (carPosX == 0){
				g.fillRect(this.getWidth() / 2, this.getHeight() + car.carY - 57 + 8, 3, 3);
			}else if(carPosX == 1){
				g.fillRect(this.getWidth() / 2 -8 , this.getHeight() + car.carY - 57 + 8, 3, 3);
			} else{
				g.fillRect(this.getWidth() / 2 + 8, this.getHeight() + car.carY - 57 + 8, 3, 3);
			}
			// The gun is tested on every frame the fire key is held. A rocket is launched only if
			// none is in flight.
			if (car.myshoot){
				if (car.weaponNumber == 0){
					shootHim(carPosX, g);
				} else {
					if (!rocket.available){
						blowHim();
					}
				}
			}
			drawWeapon(g);
		}
		
		if (car.carTurbo){
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(0x00000000);
			g.drawString("Super", 40, 0, Graphics.TOP|Graphics.LEFT);
			g.drawString("Charge", 40, 12, Graphics.TOP|Graphics.LEFT);
		} else {
			if (car.showCharging > 0){
				Font f = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				g.setFont(f);
 				car.showCharging--;
				g.setColor(0x00000000);
				g.drawString("charging", 40, 0, Graphics.TOP|Graphics.LEFT);
				g.setColor(0x00ff0000);
				// Charge bar width is the word width scaled by the fraction of turbo time left.
				int width = (int)(f.stringWidth("charging") * car.currentTurboTime / car.maxTurboTime);
				g.fillRect(40, 15, width, 3);
				needSky = true;
			}
		}
		drawScores(g);
		if (car.outOfTime > 0){
			Font f = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			g.setFont(f);
			// The banner slides down 4 pixels for each count of outOfTime and stops at 40. For
			// example, outOfTime 25 gives y 20.
			int y = (30 - car.outOfTime) * 4;
			if (y > 40){
				y = 40;
			}
			String outOfTime = "Out Of Time";
			int width = f.stringWidth(outOfTime);
			drawString(outOfTime, ( this.getWidth() - width) / 2, y, Graphics.TOP | Graphics.LEFT, g);
			needSky = true;
		}

		if (!car.finished)
		{
			if (almostEscape && cursor % 4 > 1)
			{
				Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
				g.setFont(f);
				String str_is_escaping = "is escaping";
				// The text switches to "escaped" once the escape ending (9996) has been scheduled.
				if ( endingCode == 9996 )
				{
					str_is_escaping = "escaped";
				}
				int y = 30;
				String str_AHAB_sub = "The AHAB sub";
				int width = f.stringWidth(str_AHAB_sub);
				g.setColor(0x00fa3232);
				drawString(str_AHAB_sub, ( this.getWidth() - width) / 2, y,
					Graphics.TOP | Graphics.LEFT, g);
				width = f.stringWidth(str_is_escaping);
				drawString(str_is_escaping, ( this.getWidth() - width) / 2, y + 15,
					Graphics.TOP | Graphics.LEFT, g);
				needSky = true;
			}
		}

		if (startTimeShow > 0){
			Font f = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			g.setFont(f);			
			int width;
			String s = "";
			// Starting at 5000, "3" shows for 2 seconds, then "2" and "1" for 1 second each, then
			// GO for the last second.
			if (startTimeShow > 3000){
				s = "3";
			} else {
				if (startTimeShow > 2000){
					s = "2";
				} else {
					if (startTimeShow > 1000){
						s = "1";
					}else{
						s = "GO";
					}
				}
			}
			width = f.stringWidth(s);
			drawString(s, ( this.getWidth() - width) / 2, 38, Graphics.TOP | Graphics.LEFT, g);
			// The score target for the level is shown unless levelGame is set.
			if (!TripleX.levelGame){
				s = "" +TripleX.levelScore[TripleX.levelNumber] + " points";
				width = f.stringWidth(s);
				drawString(s, ( this.getWidth() - width) / 2, 10, Graphics.TOP | Graphics.LEFT, g);
				s = "needed";
				width = f.stringWidth(s);
				drawString(s, ( this.getWidth() - width) / 2, 24, Graphics.TOP | Graphics.LEFT, g);
			}
			needSky = true;
		}
		// The points just earned blink for 800 ms after a kill.
		if (System.currentTimeMillis() < car.timeForShowScore) {
			if (cursor % 2 == 0)
			{
				g.setColor( 0x00ff0000);
				g.setFont( Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,Font.SIZE_LARGE));
				g.drawString( "+" + car.scoreNumber, 2, 20, Graphics.TOP
					| Graphics.LEFT );
				needSky = true;
			}
		}
		
		drawBar(g);
	}
	/**
	 * Fires one rocket per key press, since myshoot is cleared first. The target is the nearer van
	 * if it is not blowing up and is within 13 segments (3328 units) ahead; otherwise van 1 under
	 * the same checks. On level 2, if no van qualifies, the boat is targeted when it is 3 to 15
	 * segments ahead.
	 */
	protected void blowHim(){
		car.myshoot = false;
		if (car.rocketNumber <= 0){
			return;
		}
		needSky = true;
		
		int enemyNumber = -1;
		
		if (enemy[0].z_pos < enemy[1].z_pos && enemy[0].blowState == 0){
			if (enemy[0].z_pos < car.z_pos + 10 * 256 + 3 * 256){
				enemyNumber = 0;
			}
		} else {
			if (enemy[1].z_pos < car.z_pos + 10 * 256 + 3 * 256 && enemy[1].blowState == 0){
				enemyNumber = 1;
			}
		}
		if (enemyNumber == -1 && levelNumber == 2){
			if (boat.z_pos > car.z_pos + 3 * 256 ){
				if (boat.z_pos < car.z_pos + 15 * 256){
					enemyNumber = 2;
				}
			}
		}
		// When a target is found, one rocket is used, the icon is redrawn and the gun is selected
		// once the last rocket is gone.
		if (enemyNumber != -1){
			car.rocketNumber--;
			needWeapon = true;
			if (car.rocketNumber == 0){
				car.weaponNumber = 0;
			}
			rocket.available = true;
			rocket.set(enemyNumber);
		}
	}
	
	/**
	 * Gun hit test for one frame. Van i is in reach within 10 + 3 * i segments ahead (10 for van
	 * 0, 13 for van 1), and the aim x must fall inside its box widened by 2 pixels. A van loses 2
	 * life per frame and blows up for 300 + 50 * difLevel points. The boat check on level 2 tests
	 * only the horizontal box and costs it 1 life per frame. At most one target is hit per frame;
	 * returns whether one was.
	 */
	protected boolean shootHim(int carPosX, Graphics g){
		// myshoot stays set only while pressingFire holds, so without it a shot lasts a single
		// frame.
		if (!pressingFire){
			car.myshoot = false;
		}
		// Screen y of the aim point, 1 pixel above the aim mark drawn in onPaint.
		int bx = this.getHeight() + car.carY - 57 -1;
		int ex;
		if (carPosX == 0){
			ex = this.getWidth() / 2;
		}else if(carPosX == 1){
			ex = this.getWidth() / 2 - 8;
		} else{
			ex = this.getWidth() / 2 + 8;
		}
		for (int i = 0; i < enemy.length; i++){
			TXEnemyObject e = enemy[i];
			if (e.z_pos < car.z_pos + 10 * 256 + 3 * i * 256){
				if (ex > (enX[i] - 2) && ex < (enX[i] + enW[i] + 2)){
					if (e.blowState == 0){
						if (cursor % 2 == 0){
							g.drawImage(imageHit, ex, bx, Graphics.VCENTER | Graphics.HCENTER);
							needSky = true;
						}	
						e.life -= 2;
						if (e.life <= 0){
							e.blowState = 7;
							e.shooting = 0;
							TripleX.score += 300 + 50 * TripleX.difLevel;
							car.scoreNumber = 300 + 50 * TripleX.difLevel;
							car.timeForShowScore = System.currentTimeMillis() + 800;
							
							firstScore = true;
							needScore = true;
						}
						
						return true;
					}
				}
			}
		}//for
		if (levelNumber == 2){
			if (ex > (boatX - 2) && ex < (boatX + boatW + 2)){
				if (boat.blowState == 0){
					if (cursor % 2 == 0){
						g.drawImage(imageSpark, ex, bx, Graphics.VCENTER | Graphics.HCENTER);
					}
							boat.life --;
							if (boat.life <= 0){
								boat.blowState = 9;
								TripleX.score += 1000 + 100 * TripleX.difLevel;
								car.scoreNumber = 1000 + 100 * TripleX.difLevel;
								car.timeForShowScore = System.currentTimeMillis() + 800;
								firstScore = true;
								needScore = true;
							}
							return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Passes the command type to exit.
	 */
	public void commandAction(Command c, Displayable d) {
		exit(c.getCommandType());
	}

	protected void keyPressed( int key_code ) {
		switch ( getKeyAction( key_code ) ) {
			case KEY_NUM2:
			case UP:	car.keyUp = true; break;
			case KEY_NUM8:
			case DOWN:	car.keyDown = true; break;
			case KEY_NUM3:
			case KEY_NUM5:
				// Fire presses during the countdown or the ending delay are ignored.
				if (startTimeShow <= 0 && timeForEnding <= 0){
					car.myshoot = true;
					pressingFire = true;
				}
				break;
			case LEFT:	car.keyLeft = true; break;
			case RIGHT:	car.keyRight = true; break;

			case KEY_NUM4:
				car.keyLeft = true; break;
			case KEY_NUM6:
				car.keyRight = true; break;
			case KEY_NUM1: 
			case KEY_NUM9:
				// Switches between weapon 0 (gun) and 1 (rockets). needSky forces the weapon
				// image to be redrawn.
				car.weaponNumber = 1 - car.weaponNumber;
				needSky = true;
				break;
		}
	}
	

	/**
	 * Releasing 3 or 5 stops the gun; only the FIRE game action clears pressingFire.
	 */
	protected void keyReleased( int key_code ) {
		switch ( getKeyAction( key_code ) ) {
			case KEY_NUM2:
			case UP:	car.keyUp = false; break;
			case DOWN:	car.keyDown = false; break;
			case LEFT:	car.keyLeft = false; break;
			case RIGHT:	car.keyRight = false; break;
				
			case KEY_NUM4:	car.keyLeft = false; break;
			case KEY_NUM6:	car.keyRight = false; break;
			case KEY_NUM8:	car.keyDown = false; break;
			case KEY_NUM3:
			case KEY_NUM5: 
				car.myshoot = false;
				break;
			case FIRE: 
			pressingFire = false;
			break;
		}
	}
	
	/**
	 * The listed number keys and # are returned as their own codes, so they are not turned into
	 * game actions. Other keys go through getGameAction, and a code it rejects with
	 * IllegalArgumentException maps to 0, which no case handles.
	 */
	private int getKeyAction( int key_code ) {
		int result = 0;
		if (key_code == KEY_NUM2 || key_code == KEY_NUM4 || key_code == KEY_NUM6 || 
			key_code == KEY_NUM8 || key_code == KEY_NUM5 || 
			key_code == KEY_NUM1 || key_code == KEY_NUM7 || key_code == KEY_NUM9 ||
			key_code == KEY_POUND || key_code == KEY_NUM3)
		{
			result = key_code;
		} else {
			try { result = this.getGameAction( key_code ); } catch( IllegalArgumentException e ) { result = 0;  }
		}		
		return result;
	}
	/**
	 * One projected slice in view space: x, y and z after the rotation, the track segment it came
	 * from, and first, which marks the start of a run after a hidden gap.
	 */
	final class LineRenderData {
		boolean first;
		int x;
		int y;
		int z;
		int	segNum;	
	}

}
