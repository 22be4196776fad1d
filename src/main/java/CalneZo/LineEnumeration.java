package CalneZo;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Splits text into lines that fit maxWidth in the given font, preferring to break at a space or
 * line feed; each nextElement returns the next line.
 */
public class LineEnumeration implements Enumeration {
	
	private int lineStart = 0;
	
	private String text;
	private int position;
	private int end;
	
	private int maxWidth;
	private Font font;
	
	private int lineCount = 1;
	
	public LineEnumeration (Font f, String text, int maxWidth){
		this.font = f;
		this.text = text;
		this.maxWidth = maxWidth;
		// The text must be non-null; end is fixed here, so later changes to the text are not seen.
		this.end = text.length();
	}

	public boolean hasMoreElements() {
		if (position < end){
			return true;
		}
		return false;
	}

	/**
	 * The measured width includes the character at i only on the next pass, so a line can end one
	 * character past the width limit.
	 */
	public Object nextElement(){
        try {

            int start = position;
            int lastSpace = -1;

            // Measure how many characters fit on the line, stopping at a line feed
            int i = start;
            for (; i < end && font.stringWidth(text.substring(position, i)) <= maxWidth; ++i) {
                if (text.charAt(i) == ' ') {
                    lastSpace = i;
                } else if (text.charAt(i) == '\n') {
                    lastSpace = i;
                    break;
                }
            }

            // Line breaking
            if (i == end) position = i;
            else if (lastSpace == position) ++position;
            else if (lastSpace < position) position = i;
            else position = lastSpace;

            // Returned line runs from the previous line start to the new break, so a trailing
            // break character stays at the front of the next line unless it is skipped below.
            int newLineStart = position;
            String line = text.substring(lineStart, newLineStart);
            this.lineStart = newLineStart;
            // Skips one leading space or line feed of the next line, but only when at least two
            // characters remain, so a lone trailing break is returned as its own line.
            if (text.length() - 1 > lineStart){
                if (text.charAt(lineStart) == '\n' ||
                        text.charAt(lineStart) == ' ') {
                    lineCount++;
                    position++;
                    lineStart++;
                }
            }

            return line;

        } catch (IndexOutOfBoundsException e) {

            // Callers that read past the end get NoSuchElementException, as the Enumeration
            // contract expects.
            throw new NoSuchElementException(e.getMessage());

        } catch (Exception e) {

            throw new NoSuchElementException(e.getMessage());

        }
    }

    /**
     * Writes all the lines contained in the LineEnumeration to a graphics object.
     * @param graphics The graphics object that the lines will be writen to.
     * @param startX The x position where the text will be drawn.
     * @param startY The y position where the first line of text will be drawn.
     * @param font The font that the text will be drawn with.
     * @return The next y position where the next line of text would be drawn.
     */
    public int writeTo(Graphics graphics, int startX, int startY, Font font) {

        // A variable to store the next y position after the last line.
        int y = startY;

        // Loop through all the lines of the LineEnumeration.
        int lineHeight = font.getHeight() + 1;
        // One extra pixel between lines; for a 14 pixel font, three lines move y by 45.
        while (hasMoreElements()) {

            // Draw each line to the graphics object.
            graphics.drawString(String.valueOf(this.nextElement()), startX, y,
                    Graphics.TOP | Graphics.LEFT);

            // Calculate the next y position.
            y += lineHeight;
        }

        // Send back the y position where the next line would have been drawn.
        return y;

    }
    
    /**
     * Clears only the cursor fields; lineCount keeps counting across resets.
     */
    public void reset(){
    	this.lineStart = 0;
    	this.position = 0;
    }
	
}
