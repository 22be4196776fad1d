/*
 * Draws one chat entry into a fixed-size off-screen image. The display picture goes at the
 * top-left, and the message text is wrapped by LineEnumeration into the space to its right. A
 * separator line goes under whichever of the text or picture reaches lower. Drawing happens only
 * in the constructor. The setters change fields without redrawing, so the image keeps its first
 * content unless drawMessage is called again.
 */
package CalneZo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Message {
	
	private String message, name;
	private Image displayPic, image;
	
	private Graphics graphics;
	private Font font;
	
	private int width, height;
	
	public Message(int width, int height, String name, String message, Image displayPic){
		
		this.width = width;
		this.height = height;
		
		this.name = name;
		this.message = message;
		
		this.displayPic = displayPic;
		
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		image = Image.createImage(width, height);
		graphics = image.getGraphics();
		
		drawMessage();
		
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public Image getDisplayPic() {
		return this.displayPic;
	}
	
	public void setDisplayPic(Image displayPic) {
		this.displayPic = displayPic;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Image returnImage(){
		return this.image;
	}
	
	public void drawMessage(){
		
		graphics.setFont(font);
		
		graphics.drawImage(displayPic, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		// Text starts 5 px right of the picture, and the wrap width is what remains. For example,
		// a 200 px entry with a 40 px picture gives x = 45 and a wrap width of 155.
		int textOffsetX = displayPic.getWidth() + 5;
		int textOffsetY = 0;
		
		// The message must be non-null, because LineEnumeration reads its length in the
		// constructor.
		LineEnumeration enumeration = new LineEnumeration(font, message, width - textOffsetX);
		
		while(enumeration.hasMoreElements()){
			String line = String.valueOf(enumeration.nextElement()); 
			graphics.drawString(line, textOffsetX, textOffsetY, Graphics.TOP | Graphics.LEFT);
			// Each line advances by exactly the font height, with none of the extra pixel that
			// LineEnumeration.writeTo adds.
			textOffsetY += font.getHeight();
		}
		
		textOffsetY += 5;
		
		// Places the separator 5 px under the lower of the text and the picture. For example, two
		// lines at a 13 px font height end at 26 + 5 = 31, but a 40 px picture gives 45.
		int bottomY = Math.max(textOffsetY, displayPic.getHeight() + 5);
		
		graphics.setColor(Colour.UNDERLINE_COLOUR);
		graphics.drawLine(5, bottomY, width - 5, bottomY);
		
	}

}
