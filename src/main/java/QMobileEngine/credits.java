/*
 * Builds a new form on each call, showing the given name, version and year as labelled items with
 * a Back command; nothing is kept between calls.
 */
package QMobileEngine;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * The credits screen of an application.
 */
public class credits {

	public Form creditsView(String name, String version, String year) {
		Form form = new Form("Credits");
		form.append(new StringItem("Application", name));
		form.append(new StringItem("Version", version));
		form.append(new StringItem("Year", year));
		form.addCommand(new Command("Back", Command.BACK, 1));
		return form;
	}
}
