package CalneZo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CustomTextField {
	private Font font;
	private Image image;
	private Graphics graphics;
	private int width;
	private int height;
	private String message = "";
	private boolean selected;
	private boolean protectedText;
	
	/**
	 * A custom text field class that is drawn to screen.
	 * @param width
	 * @param height
	 */
	public CustomTextField(int width, int height) {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		
		image = Image.createImage(width, height);
		graphics = image.getGraphics();
		
		this.width = width;
		this.height = height;
		
		selected = false;
		
		protectedText = false;
		
		drawTextField();
	}
	
	/**
	 * When set, the text is drawn as one asterisk per displayed character.
	 */
	public void setProtected(boolean value) {
		protectedText = value;
	}
	
	/**
	 * Selects the text field.
	 */
	public void select() {
		selected = true;
		drawTextField();
	}
	
	/**
	 * Unselects the text field.
	 */
	public void unSelect() {
		selected = false;
		drawTextField();
	}
	
	/**
	 * Sets the current message.
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
		
		drawTextField();
	}
	
	/**
	 * Returns the current message typed into the text field.
	 * @return String
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Updates the current message with a new message.
	 * @param message
	 */
	public void updateMessage(String message) {
		this.message = message;
		
		drawTextField();
	}
	
	/**
	 * Returns the current width of the text field.
	 * @return
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Returns the current height of the text field.
	 * @return
	 */
	public int getHeight() {
		return height;
	}
	
	public Image returnImage() {
		return image;
	}
	
	/**
	 * Draws the text field onto its image.
	 */
	public void drawTextField() {
		graphics.setFont(font);
		
		graphics.setColor(Colour.DARK_BLUE);
		graphics.fillRect(0, 0, width, height);
		
		if (selected) {
			graphics.setColor(Colour.TEXT_FIELD_SELECTED);
		} else {
			graphics.setColor(Colour.WHITE);
		}
		
		graphics.fillRoundRect(0, 0, width - 1, height - 1, 10, 10);
		
		graphics.setColor(Colour.TAB_BORDER_COLOUR_BLUE);
		graphics.drawRoundRect(0, 0, width - 1, height - 1, 10, 10);
		
		String displayMessage = message;
		int stringWidth = font.stringWidth(message);
		boolean addDots = false;
		
		// Removes two characters at a time until the text fits, then three more make room for the
		// dots.
		while (stringWidth > width) {
			addDots = true;
			displayMessage = displayMessage.substring(0, 
					displayMessage.length() - 2);
			
			stringWidth = font.stringWidth(displayMessage);
		}
		
		if (addDots) {
			displayMessage = displayMessage.substring(0, 
					displayMessage.length() - 3);
			displayMessage += "...";
		}
		
		// Masking runs after truncation, so the asterisk count matches the shortened text, dots
		// included.
		if (protectedText) {
			int length = displayMessage.length();
			
			displayMessage = "";
			
			for (int i = 0; i < length; i++) {
				displayMessage += "*";
			}
		}
		
		graphics.setColor(Colour.BLACK);
		// The text is inset 5 pixels and vertically centred.
		graphics.drawString(displayMessage, 5, (height / 2) - (font.getHeight() / 2),
				Graphics.TOP | Graphics.LEFT);
	} 
}
