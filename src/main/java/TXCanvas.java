/*
 * Base canvas that runs a game loop of at least 100 ms per tick on the calling thread. start calls
 * onStart and onInit, makes this canvas current, polls until the display shows it, and then runs
 * the loop until exit is called or the MIDlet instance is gone. Each pass calls onTick with the
 * elapsed milliseconds. A subclass calls step inside onTick to report work, after which the loop
 * flushes repaints and sleeps while TripleX.paused is set. showNotify clears that flag and wakes a
 * thread waiting for the canvas; hideNotify sets it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class TXCanvas extends Canvas  {
    
    /**
     * A running sum and count of tick lengths, seeded with one 100 ms tick, give the average dt
     * that updateTime uses.
     */
    private long globalAmount = 100L;
    private long globalCount = 1L;
    private long lastTime = 0L;
    
    private int waitState = 1;
	
    private boolean exitThread = false;
    private int exitCode = -1;
    
    protected abstract void onInit();
    protected abstract void onDone();
    protected abstract void onPaint( Graphics g );
    protected abstract void onTick( long dt );
    protected abstract void onStart();    
    
    private final void updateTime() {
        // Backdating lastTime by the average tick makes the next dt about one typical tick instead
        // of nearly zero; with the seed values the first dt is about 100.
        lastTime = System.currentTimeMillis() - globalAmount / globalCount;
    }
    
    protected final void paint( Graphics g ) {
        onPaint( g );
    }
    
    private final synchronized void notifyEx() {
        this.notify();
    }
    
    private final synchronized void waitEx() throws InterruptedException {
        this.wait();
    }
    
    protected void showNotify() {
        notifyEx();
        needAll = true;
        TripleX.paused = false;
    }
    protected boolean needAll;
    
    protected void hideNotify() {
        // MicroEmulator hides the old canvas after showing the new one; only a hide of the
        // current canvas pauses the game.
        if( isShown() )
            TripleX.paused = true;
    }

    public final int run() {        
        try {
            exitCode = -1;
            Display disp = Display.getDisplay( TripleX.getInstance());
            if( disp.getCurrent() != this ) {
                // Woken by showNotify through notifyEx.
                waitEx();
            }
            updateTime();
            long start = System.currentTimeMillis();
            long cur_time;
            while( !exitThread && TripleX.getInstance() != null ) {
                // Ticks come no faster than every 100 ms; the wait counts in dt.
                long wait = lastTime + 100L - System.currentTimeMillis();
                if( wait > 0 )
                    Thread.sleep( wait );
                cur_time = System.currentTimeMillis();
                long dt = cur_time - lastTime;
                lastTime = cur_time;
                globalAmount += dt;
                globalCount ++;
                // Set to 1 before onTick, and step resets it to 0. If it is still 1, onTick
                // skipped step, so it becomes 2 and the next step resyncs the clock with
                // updateTime.
                waitState = 1;
                onTick( dt );
                if( waitState == 1 ) {
                    waitState = 2;                	
                } else {
                	serviceRepaints();
                    long h = System.currentTimeMillis();
                    while( TripleX.paused )
                        Thread.sleep( 100L );
                    // Shifts lastTime by the paused span, so the next dt leaves the pause out.
                    lastTime += System.currentTimeMillis() - h;
                }
            }
            onDone();
        } catch( InterruptedException ex ) {
            onDone();
            TripleX.getInstance().quit();
            return -1;
        }
        return exitCode;
    }
    
    public final int start() {
       onStart();
       onInit();
       exitThread = false;
       Display disp = Display.getDisplay( TripleX.getInstance());
       if( disp.getCurrent() != this )
           disp.setCurrent( this );
       // Polls every 100 ms until the display reports this canvas as current, then enters the
       // loop.
       while( disp.getCurrent() != this ) {
            try { Thread.sleep( 100L ); } catch( InterruptedException e ) {}
        }
       run();
       return exitCode;
    }
    
    public final void step() {
        boolean signal = waitState == 2;
        if( signal )
            updateTime();
        waitState = 0;
        if( signal )
            notifyEx();
    }
    
    protected void exit( int code ) {
        exitThread = true;
        exitCode = code;
    }
}
