/*
 * Renders a fixed-size bar into an off-screen image once, at construction. The bar has a blue
 * background, a border, a left label and a right-aligned label, both centred vertically. Callers
 * draw the image from returnImage. No setters exist for the labels or the size, so the image stays
 * as first drawn.
 */
package CalneZo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuBar {
	
	private Image image;
	private Graphics graphics;
	
	private int width, height;
	
	private Font font;
	
	private String leftText, rightText;
	
	public MenuBar(int width, int height, String leftText, String rightText){
		this.width = width;
		this.height = height;
		
		this.leftText = leftText;
		this.rightText = rightText;
		
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		
		image = Image.createImage(width, height);
		graphics = image.getGraphics();
		
		this.drawMenuBar();
	}
	
	public int getWidth(){ return this.width; }
	public int getHeight(){ return this.height; };
	public Image returnImage(){ return this.image; }
	
	public void drawMenuBar(){
		graphics.setFont(font);
		graphics.setColor(Colour.BACKGROUND_BLUE);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(Colour.BORDER);
		// Uses width - 1 and height - 1 so the one-pixel outline stays inside the image on both
		// the right and bottom edges.
		graphics.drawRect(0, 0, width - 1, height - 1);
		graphics.setColor(Colour.WHITE);
		graphics.drawString(this.leftText, 
							2, 
							height/2 - font.getHeight()/2, 
							Graphics.TOP | Graphics.LEFT
		);
		// Right-aligns the label with the same 2 px margin as the left one. For example, a 240 px
		// bar with a 28 px wide "Exit" puts it at x = 210.
		graphics.drawString(this.rightText, 
				width - font.stringWidth(this.rightText) - 2, 
				height/2 - font.getHeight()/2, 
				Graphics.TOP | Graphics.LEFT
		);
	}
	
}
