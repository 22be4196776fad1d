/*
 * Renders a single-line input field into an off-screen image: a rounded box whose fill colour
 * shows selection. Its text is cut to fit with a trailing ellipsis, or masked with asterisks when
 * protected. Selection and message changes redraw at once. returnImage also redraws before
 * returning, which is the only point where a change made by setProtected appears.
 */
package CalneZo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RoundedTextField {
	
	private String message;
	private Font font;
	private Image image;
	private Graphics graphics;
	
	private int width, height;
	
	private boolean selected, protectedFlag;
	
	public RoundedTextField(int width, int height){
		
		message = "";
		
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		
		image = Image.createImage(width, height);
		graphics = image.getGraphics();
		
		this.width = width;
		this.height = height;
		
		
		
		selected = false;
		protectedFlag = false;
		
		drawTextField();
		
	}
	
	public void setProtected(boolean b){
		this.protectedFlag = b;
	}
	
	public void select(){
		selected = true;
		drawTextField();
	}
	public void unSelect(){
		selected = false;
		drawTextField();
	}
	
	public void setMessage(String s){
		message = s;
		drawTextField();
	}
	
	public String getMessage(){
		return this.message;
	}
	
	public void updateMessage(String message){
		this.message = message;
		drawTextField();
	}
	
	public int getWidth(){ return width; }
	public int getHeight(){ return height; }
	
	public Image returnImage(){
		
		drawTextField();
		
		return this.image;
	}
	
	public void drawTextField(){
		
		graphics.setFont(font);
		
		graphics.setColor(Colour.DARK_BLUE);
		graphics.fillRect(0, 0, width, height);
		
		// Draw background based on whether this textField was selected
		if (this.selected){
			graphics.setColor(Colour.TEXT_FIELD_SELECTED);
		} else {
			graphics.setColor(Colour.WHITE);
		}
		
		// The square fill is drawn first, so the corners outside the rounded shape stay dark blue
		// rather than keeping old pixels.
		graphics.fillRoundRect(0, 0, width - 1, height - 1, 10, 10);
		graphics.setColor(Colour.TAB_BORDER_COLOUR_BLUE);
		graphics.drawRoundRect(0, 0, width - 1, height - 1, 10, 10);
		
		String fixedToFitMessage = message;
		int messageLength = font.stringWidth(message);
		boolean edited = false;
		
		// Trims two characters per pass until the measured width is no more than the field width.
		// When any trimming happened, three more characters are then replaced by "...".
		while (messageLength > width){
			edited = true;
			fixedToFitMessage = fixedToFitMessage.substring(0, fixedToFitMessage.length() - 2);
			messageLength = font.stringWidth(fixedToFitMessage);
		}
		if (edited){
			fixedToFitMessage = fixedToFitMessage.substring(0, fixedToFitMessage.length() - 3);
			fixedToFitMessage += "...";
		}
		
		// Preform a check whether the TextField is hiding text, by changing every character into "*"
		if (protectedFlag){
			
			// Get the current message's length
			int l = fixedToFitMessage.length();
			// The mask uses the length after truncation, so a trimmed password shows one star for
			// each kept character and for each of the three dots. A 4-character password shows
			// "****".
			fixedToFitMessage = "";
			// fill up "fixedToFitMessage" with as many "*"s as the length of the original message
			for (int i = 0; i < l; i++){
				fixedToFitMessage += "*";
			}
			
		}
		
		graphics.setColor(Colour.BLACK);
		
		// Draws the text 5 px from the left edge, centred vertically. For example, a 21 px field
		// with a 16 px font height puts it at y = 10 - 8 = 2.
		graphics.drawString(fixedToFitMessage, 5, height/2 - font.getHeight()/2, Graphics.TOP | Graphics.LEFT);
		
	}

}
