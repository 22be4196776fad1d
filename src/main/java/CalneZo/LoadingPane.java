package CalneZo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Pane which shows a rolling animation to indicate the user
* needs to wait.
*/
public class LoadingPane implements Runnable {
	private ContactsScreen screen;
	
	private volatile boolean running;
	
	// width and height of the pane
	private int width, height;
	
	// images used
	private Image image;
	private Image[] frames;
	
	private Graphics graphics;
	private int frameIndex;
	
	///////////
	/////////// Loading Pane Specific Methods ///////////
	///////////
	
	public LoadingPane(ContactsScreen screen, int width, int height){
		this.screen = screen;
		
		this.width = width;
        this.height = height;
        
        this.running = false;
        
        this.frameIndex = 0;
        
        this.image = Image.createImage(width, height);
        this.graphics = this.image.getGraphics();
        
        // Loads frames /l0.png to /l11.png; a failed load leaves later entries null, so drawing
        // that frame fails.
        this.frames = new Image[12];
        try{
        for (int i = 0; i < frames.length; i++){
        	this.frames[i] = Image.createImage("/l" + String.valueOf(i) + ".png");
        }
        } catch(Exception e){ System.out.println(e); }
        this.drawLoadingPane();
        
	}
	
	/**
	 * Start the animation of the loading pane using a new thread.
	 */
	public void setActive(){
		// Each call starts another thread; calling it twice without deactivate runs two loops that
		// both advance the frame.
		this.running = true;
		Thread thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Stop the running thread so the rolling animation stops.
	 */
	public void deactivate(){
		// The loop checks this flag only once per cycle, so the thread can draw one more frame
		// after this returns.
		this.running = false;
	}
	
	/**
	 * Cycles the animation frames while the pane is active.
	 */
	public void run(){
		while(this.running){
		
			// Wraps after the last frame back to 0.
			if ((this.frameIndex + 1) == frames.length) {
				this.frameIndex = 0;
			} else {
				this.frameIndex++;
			}
			
			this.drawLoadingPane();
			
			screen.repaint();
			
			try{ Thread.sleep(100); } catch(Exception e){ System.out.println(e); }
		
		}
	}
	
	/**
	 * Used to return the image that is the pane at that frame.
	 * @return image
	 */
	public Image returnImage(){ return this.image; }
	
	/**
	 * Draw the frame to memory before to be drawn to
	 * the screen.
	 */
	public void drawLoadingPane(){
		// Fill the background white
		graphics.setColor(Colour.WHITE);
		// Clears the whole pane before each frame so the previous frame does not show through.
		graphics.fillRect(0, 0, width, height);
		
		// Draw the borders of the control
		graphics.setColor(Colour.BORDER);
		graphics.drawRect(0, 0, width -1, height - 1);
		
		// Draw the current image to the centre of the pane
		graphics.drawImage(this.frames[this.frameIndex], 
				width/2 - this.frames[this.frameIndex].getWidth()/2, 
				height/2 - this.frames[this.frameIndex].getHeight()/2, 
				Graphics.TOP | Graphics.LEFT);
		
	}
	
}
