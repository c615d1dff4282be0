/*
 * Shows the high-score table as a single shared canvas. SetValues prepares a fresh five-entry
 * name/score table and, from selIndex and the championship flag, decides whether to celebrate a
 * first place or another place. The TXCanvas loop then calls onTick on each pass; onTick reports
 * work through step and asks for a repaint. onPaint draws a black title bar, five framed rows and
 * a black footer, and animates the title bar through champCounter, which counts paints since
 * SetValues. The OK command ends the loop through exit, so run and start return that command's
 * type.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class Score extends TXCanvas implements CommandListener
{
    public String defaultName;
    String title;
    private int score;        
    /**
     * Number of rows: the table arrays, the frame height in onPaint and the place test in
     * SetValues all depend on it.
     */
    private final int N_SCORES = 5;
    
    /**
     * Static, and SetValues replaces both arrays with new ones of N_SCORES entries; onPaint reads
     * indexes 0 to N_SCORES-1 of both and passes each scoreName entry straight to drawString.
     */
    static int highScore[];
    static String scoreName[];
    
    int selIndex;
    private RecordStore recordStore = null;
    
    public String lastEnteredName = "Player";
    
    private static Command command = new Command( "OK", Command.ITEM, 1 );

    /**
     * Created eagerly, so getInstance returns the same object every time and SetValues has to
     * reset its state before each showing.
     */
    private static Score instance = new Score();
    boolean isChampion,isPlace;
    private int champCounter;
    int cursor;
    public static Score getInstance()
    {
        return instance;
    }
    int tableNumber = 0;
    /**
     * Example: selIndex 0 with hasChampionship sets isChampion; selIndex 3 sets isPlace and gives
     * a footer of "New #4 Result"; a negative selIndex, one of 5 or more, or hasChampionship false
     * sets neither flag. tableNumber selects the footer from tableTitle and must be 0 to 3.
     */
    public void SetValues( String title, int selIndex, boolean hasChampionship, int tableNumber )
    {
        defaultName = "Player";
        this.title = title;        
        this.tableNumber = tableNumber;
        highScore = new int[N_SCORES];
        scoreName = new String[N_SCORES];
        isChampion = false; isPlace = false;
        // Restarting the count replays the title-bar animation from its first frame.
        champCounter = 0;
        this.selIndex = selIndex;
        if( this.selIndex == 0 && hasChampionship )
        {
            isChampion = true;
        }
        else
            if( this.selIndex > 0 && this.selIndex < N_SCORES && hasChampionship )
            {
                isPlace = true;
            }
    }    

    private final String[] tableTitle = new String[] {
            "TRIPLE THREAT",
            "PROVE YOURSELF",            
            "YELENA'S HERO",
            "SHOWDOWN"
    };    

    public Score()
    {
        super();
    }
    
    protected void onStart() {
    }
    protected void onTick( long dt ) 
    {
        // step tells the TXCanvas loop that this tick did work, so run flushes the repaint and
        // waits out any pause.
        super.step();
        repaint();        
    }
    protected void onInit() {
        addCommand( command );
        setCommandListener( this );
    }
    protected void onDone() {
        removeCommand( command );
    }
    
    public void commandAction( Command command, Displayable displayable ) {
        // OK is the only command added, so the exit code is Command.ITEM.
        exit(command.getCommandType());
    }
    protected void onPaint(Graphics g) 
    {
        // Counts paints rather than time, so the animation speed follows the tick rate.
        champCounter++;
        
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD|Font.STYLE_ITALIC, Font.SIZE_LARGE));
        int x = 0;        
        int height = g.getFont().getHeight()+8;        
        g.setColor(0x0000);        
        g.fillRect( x, 0, canvasWidth, height);
        g.setColor(0xFF0000);
        if( isChampion )
        {
            // Because the counter is incremented first, "New Champion" shows on paints 1, 4-5 and
            // 8-9 and hides on 2-3, 6-7 and 10-11; "First Place" holds for paints 12 to 19, and
            // from paint 21 on the normal title appears.
            if( (champCounter%4)<2 && champCounter < 12 )
            {
                g.drawString("New Champion", x+canvasWidth/2, 5, g.HCENTER|g.TOP);
            }
            else
                if( champCounter >= 12 && champCounter < 20 )
                {
                    g.drawString("First Place", x+canvasWidth/2, 5, g.HCENTER|g.TOP);                                
                }        
                else
                    if( champCounter > 20 )
                    {
                        g.drawString(title, x+(canvasWidth-g.getFont().stringWidth(title))/2, 5, g.LEFT|g.TOP);                                
                    }
        }
        else
        {
            g.drawString(title, x+(canvasWidth-g.getFont().stringWidth(title))/2, 5, g.LEFT|g.TOP);                                
        }
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int i = x;
        g.drawLine(x, 0, canvasWidth, 0);
        
        g.drawLine(x, height, x+canvasWidth, height);
        
        // Frame height covers all score rows
        g.drawLine(x, height+g.getFont().getHeight()*N_SCORES+20, x, 0);        
        // Each row below advances height by fontHeight+4, so five rows take fontHeight*5+20, which
        // is where these vertical lines end; the middle line sits 5 pixels right of centre.
        g.drawLine(x+canvasWidth/2+5, height+g.getFont().getHeight()*N_SCORES+20, x+canvasWidth/2+5, height);        
        g.drawLine(x+canvasWidth-1, height+g.getFont().getHeight()*N_SCORES+20, x+canvasWidth-1, 0);        

        for(i=0; i < N_SCORES; i++)
        {
            // The row at selIndex is drawn bold black and the others plain grey; a negative
            // selIndex makes every row bold.
            if( selIndex >= 0 && selIndex != i )
            { // Рисуем квадраты
                g.setColor(0xffffff);
                g.fillRect( 2, height+2, 2, 2 );
                g.setColor(0x555555);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            }
            else
            {
                g.setColor(0xffffff);
                g.fillRect( 2, height+2, 2, 2 );
                g.setColor(0x000000);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));        
            }
            
            String s = "" + highScore[i];            

            // The score is right-aligned 3 pixels inside the right frame line, and the name starts
            // 2 pixels inside the left one.
            g.drawString(s, x+canvasWidth-g.getFont().stringWidth(s)-1-2, height+2, Graphics.LEFT|Graphics.TOP);
            g.drawString(scoreName[i], x+2, height+2, Graphics.LEFT|Graphics.TOP);

            height += g.getFont().getHeight()+4;
            g.setColor(0x000000);
            g.drawLine(x, height, x+canvasWidth, height);            
        }
        
        // Size 0 is Font.SIZE_MEDIUM.
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD|Font.STYLE_ITALIC, 0));
        g.setColor(0x0000);
        // The footer fills from the line under the last row to the bottom of the canvas.
        g.fillRect(0, height, canvasWidth+1, getHeight()-height );
        g.setColor(0xFF0000);
        if( isPlace )
        {
            g.drawString("New #"+(selIndex+1)+" Result", x+(canvasWidth-g.getFont().stringWidth("New #"+(selIndex+1)+" Result"))/2, height+8+1, g.LEFT|g.TOP);
        }
        else
        {
            g.drawString(tableTitle[tableNumber], x+(canvasWidth-g.getFont().stringWidth(tableTitle[tableNumber]))/2, height+8+1, g.LEFT|g.TOP);
        }
    }
}
