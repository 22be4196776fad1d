package CalneZo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Custom text box for the chat screen.
 */
public class ChatTextBox extends TextBox{
	Command backCommand;
	Command submitCommand;
	
	/**
	 * Returns a textbox with the label 'Enter message', with commands 'Back'
	 * and 'Submit'.
	 */
	public ChatTextBox() {
		// Input is limited to 250 characters of any kind.
		super("Enter Message", "", 250, TextField.ANY);
		
		backCommand = new Command("Back", Command.BACK, 1);
		// The submit command has a lower priority than Back, so Back is placed first by the
		// device.
		submitCommand = new Command("Submit", Command.ITEM, 2);
		
		addCommand(backCommand);
		addCommand(submitCommand);
	}
}
