package QMobileEngine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen shown while the MIDlet starts. The engine's splash art is missing, so it paints a plain
 * background.
 */
public class SplashScreen extends Canvas {

	public SplashScreen() {
		// In full screen mode, getWidth and getHeight span the whole display, so the fill covers
		// it all.
		setFullScreenMode(true);
	}

	protected void paint(Graphics graphics) {
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, getWidth(), getHeight());
	}
}
