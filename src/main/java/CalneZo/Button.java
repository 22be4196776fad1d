package CalneZo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Button {
	private String label;
	private Font font;
	private int textWidth;
	private int textHeight;
	private Image image;
	private Graphics graphics;
	private boolean selected = false;
	
	/**
	 * Constructor for a button class that constructs and stores a custom border
	 * and text.
	 * @param label
	 * @param width
	 */
	public Button(String label, int width) {
		this.label = label;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 
				Font.SIZE_MEDIUM);
		
		textWidth = font.stringWidth(label);
		textHeight = font.getHeight();
		// The image is a third of the width left after a 10 pixel margin, so three buttons fit side
		// by side; for a width of 240 that is 76 by 21.
		image = Image.createImage((width - 10) / 3, 21);
		graphics = image.getGraphics();
		
		drawButton();
	}
	
	/**
	 * Returns the width of the button image.
	 */
	public int getWidth() {
		return image.getWidth();
	}
	
	/**
	 * Returns the height of the button image.
	 */
	public int getHeight() {
		return image.getHeight();
	}
	
	/**
	 * Selects this button
	 */
	public void select() {
		selected = true;
		drawButton();
	}
	
	/**
	 * Unselects this button.
	 */
	public void unSelect() {
		selected = false;
		drawButton();
	}
	
	/**
	 * Draws the button to screen.
	 */
	public void drawButton() {
		graphics.setFont(font);
		
		// Clears the whole image first, since select and unSelect redraw over the previous state.
		graphics.setColor(Colour.BACKGROUND_BLUE);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		
		if (selected) {
			graphics.setColor(Colour.TAB_SELECTED_COLOUR);
		} else {
			graphics.setColor(Colour.TAB_SELECTED_COLOUR);
		}
		
		// The rounded body is 20 high inside a 21 high image, leaving the bottom row in the
		// background colour.
		graphics.fillRoundRect(0, 0, image.getWidth(), 20, 10, 10);
		
		graphics.setColor(Colour.TAB_BORDER_COLOUR_BLUE);
		graphics.drawRoundRect(0, 0, image.getWidth(), 20, 10, 10);
		
		if (selected) {
			graphics.setColor(Colour.LIGHT_GREEN);
		} else {
			graphics.setColor(Colour.WHITE);
		}
		
		// Centres the label using the width and height measured once in the constructor, so the
		// label and font must not change afterwards.
		graphics.drawString(label, (image.getWidth() / 2) - (textWidth / 2), 
				(image.getHeight() / 2) - (textHeight / 2), Graphics.TOP 
				| Graphics.LEFT);
	}
	
	/**
	 * Return the button image.
	 * @return Image
	 */
	public Image returnImage() {
		return image;
	}
}
