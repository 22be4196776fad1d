/*
 * Shows the conversation with one contact on a full-screen canvas. Incoming text arrives through
 * addMessage, and typed text comes back from a ChatTextBox through commandAction; both wrap the
 * text to measure it, build a Message image of that height and append it to messages. scrollIndex
 * names the first message painted, and update stacks messages downward from it until the white
 * area is full. Commands move the display between this canvas, the text box and the contacts
 * screen.
 */
package CalneZo;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Chat screen
 */
public class ChatScreen extends Canvas implements CommandListener{
	private int width;
	private int height;
	private Font font;
	private Vector messages;
	private MenuBar menuBar;
	private Command backCommand;
	private Command sendCommand;
	private ChatTextBox textBox;
	/**
	 * Index of the first message painted at the top; the scroll keys keep it between 0 and the
	 * last index.
	 */
	private int scrollIndex = 0;
	private ContactsScreen contactsScreen;
	private Contact contact;
	
	public ChatScreen(ContactsScreen contactsScreen, Contact contact) {
		this.contactsScreen = contactsScreen;
		this.contact = contact;
		
		// Full-screen mode is set first so the width and height read next cover the whole display.
		setFullScreenMode(true);
		
		width = getWidth();
		height = getHeight();
		
		textBox = new ChatTextBox();
		textBox.setCommandListener(this);
		
		backCommand = new Command("Back", Command.BACK, 1);
		sendCommand = new Command("Send Message", Command.OK, 1);
		
		messages = new Vector();
		
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		menuBar = new MenuBar(width, 20, "Back", "Send Message");
		
		addCommand(backCommand);
		addCommand(sendCommand);
		
		setCommandListener(this);
	}
	
	/**
	 * Adds a received message to the vector of messages.
	 * @param message
	 */
	public void addMessage(String message) {
		// Text wraps in the width left beside the contact's picture; a 22 pixel picture leaves the
		// width minus 27.
		int offset = contact.getDisplayPicture().getWidth() + 5;
		
		int totalHeight = 0;
		
		LineEnumeration enumeration = new LineEnumeration(font, message, width - offset);
		
		while (enumeration.hasMoreElements()) {
			enumeration.nextElement();
			
			totalHeight = totalHeight + font.getHeight();
		}
		
		// A message is at least as tall as the picture; e.g. three 13 pixel lines give 39, a 22
		// pixel picture keeps 39, and the Message is 46 tall after the 7 pixel padding.
		totalHeight = Math.max(totalHeight, contact.getDisplayPicture().getHeight());
		
		Message message2 = new Message(width - 22, totalHeight + 7,
				contact.getName(), message, contact.getDisplayPicture());
		
		messages.addElement(message2);
	
		// Sums the heights, with a 2 pixel gap each, from the first visible message through the
		// new one, starting at the same 12 pixel offset that update uses.
		int currentPosition = 12;
		
		for (int i = scrollIndex; i < messages.size(); i++) {
			currentPosition += ((Message) messages.elementAt(i)).getHeight() + 2;
		}
		
		// When that stack would run past the white area, the view jumps so the newest message is
		// drawn at the top.
		if (currentPosition > height - menuBar.returnImage().getHeight() - 20) {
			scrollIndex = messages.size() - 1;
		}
		
		repaint();
	}
	
	/**
	 * Handles a key being pressed.
	 */
	public void keyPressed(int keyCode) {
		// Fire or key 5
		if (getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			triggerEvent();
		}
		
		// Scroll up (up or key 2)
		if (getGameAction(keyCode) == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
			if (scrollIndex - 1 >= 0) {
				scrollIndex--;
			}
		// Scroll down (down or key 8)
		} else if (getGameAction(keyCode) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			// Stops at the last message, so at least one message stays on screen whenever any
			// exist.
			if (scrollIndex + 1 <= messages.size() - 1) {
				scrollIndex++;
			}
		}
		
		updateSelected();
	}
	
	/**
	 * Triggers an event.
	 */
	public void triggerEvent() {}
	
	/**
	 * Updates the item that is currently selected.
	 */
	public void updateSelected() {
		repaint();
	}
	
	/**
	 * Handles commands.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			contactsScreen.display();
		}
		
		if (command == sendCommand) {
			// Its Back and Submit commands come back to this method because the constructor
			// registered this screen as the text box's listener.
			contactsScreen.controller.getDisplay().setCurrent(textBox);
		}
		
		if (command == textBox.backCommand) {
			contactsScreen.controller.getDisplay().setCurrent(this);
		}
		
		if (command == textBox.submitCommand) {
			contactsScreen.controller.sendMessage(contact.getJid(), textBox.getString());
			
			contactsScreen.controller.getDisplay().setCurrent(this);
			
			// Empty text adds nothing to the history; otherwise the message is measured and placed
			// as in addMessage.
			if (!textBox.getString().equals("")) {

				int offset = contact.getDisplayPicture().getWidth() + 5;
				
				int totalHeight = 0;
				
				LineEnumeration enumeration = new LineEnumeration(font, 
						textBox.getString(), width - offset);
				
				while (enumeration.hasMoreElements()) {
					enumeration.nextElement();
					
					totalHeight = totalHeight + font.getHeight();
				}
				
				totalHeight = Math.max(totalHeight, contact.getDisplayPicture().getHeight());
				
				Message message2 = new Message(width - 22, totalHeight + 7, 
						contact.getName(), textBox.getString(), contactsScreen.placeholderImage);

				messages.addElement(message2);
				
				int currentPosition = 12;
				
				for (int i = scrollIndex; i < messages.size(); i++) {
					currentPosition += ((Message) messages.elementAt(i)).getHeight() + 2;
				
				}
				
				if (currentPosition > height - menuBar.returnImage().getHeight() - 20) {
					scrollIndex = messages.size() - 1;
				}
				
				// Clearing the box means the next Send Message opens it empty.
				textBox.setString("");
				
				repaint();
			}
		}
	}

	/**
	 * Overrides the paint method, to just call update.
	 */
	public void paint(Graphics graphics) {
		update(graphics);
	}
	
	/**
	 * Paints the chat screen and the messages that fit on it.
	 */
	public void update(Graphics graphics) {
		graphics.setColor(Colour.BACKGROUND_BLUE);
		graphics.fillRect(0, 0, width, height);
		
		graphics.setColor(Colour.BORDER);
		graphics.drawRect(0, 0, width - 1, height - 1);
		
		graphics.setColor(Colour.WHITE);
		// The white message area has a 10 pixel margin on the left, top and right and ends 10
		// pixels above the menu bar.
		graphics.fillRect(10, 10, width - 20, 
				height - menuBar.returnImage().getHeight() - 20);
		
		graphics.drawImage(menuBar.returnImage(), 0, 
			height - menuBar.returnImage().getHeight(), 
			Graphics.TOP | Graphics.LEFT);

		int currentPosition = 12;
		
		for (int i = scrollIndex; i < messages.size(); i++) {
			Message mess = (Message) messages.elementAt(i);
			
			// The first message that would end past the white area, less a few pixels, stops the
			// loop, so no later message is drawn either.
			if (currentPosition + mess.getHeight() > height - 
					menuBar.returnImage().getHeight() - 25) {
				break;
			}
			
			graphics.drawImage(mess.returnImage(), 12, currentPosition, 
					Graphics.TOP | Graphics.LEFT);
			
			currentPosition += mess.getHeight() + 2;
		}
		
		graphics.setColor(Colour.BLACK);
	}

}
