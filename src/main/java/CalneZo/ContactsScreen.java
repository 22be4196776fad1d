package CalneZo;

import Main.Controller;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen that displays the contacts list.
 */
public class ContactsScreen extends Canvas implements CommandListener{
	/**
	 * These codes differ from Contact's, where OFFLINE is 3.
	 */
	public static final int OFFLINE = 0;
	public static final int ONLINE = 1;
	public static final int IDLE = 2;
	private int width;
	private int height;
	private int status = ONLINE;
	private ContactsList contactsList;
	private MenuBar menuBar;
	private Command logoutCommand;
	private Command logoutActionCommand;
	private LoadingPane loadingPane;
	private boolean loading = true;
	private int lastPointerY = 0;
	
	Image placeholderImage;
	
	Controller controller;
	
	/**
	 * Constructor taking in the controller.
	 * @param controller
	 */
	public ContactsScreen(Controller controller) {
		this.controller = controller;
		
		setFullScreenMode(true);
		
		width = getWidth();
		height = getHeight();
		
		logoutCommand = new Command("Logout", Command.BACK, 1);
		logoutActionCommand = new Command("Logout", Command.ITEM, 2);
		
		menuBar = new MenuBar(width, 20, "", "Logout");
		
		contactsList = new ContactsList(controller, width - 20, 
				height - menuBar.getHeight() - 20);
		
		loadingPane = new LoadingPane(this, width - 20,
			height - menuBar.getHeight() - 20);
		
		loadingPane.setActive();
		
		try{
			placeholderImage = Image.createImage("/placeholder.png");
		} catch (Exception e) {
			System.out.println("ContactsList - Failed to load image.");
			
			e.printStackTrace();
		}
		
		setCommandListener(this);
		
		addCommand(logoutCommand);
		addCommand(logoutActionCommand);
	}
	
	/**
	 * Adds a contact to the hashtable.
	 * @param jid
	 * @param contactName
	 */
	public void addContact(String jid, String contactName) {
		Contact c = new Contact(jid, contactName, null, Contact.OFFLINE);
		
		// Contacts are keyed by the trimmed jid, so lookups must also trim.
		contactsList.contacts.put(jid.trim(), c);
		
		contactsList.drawContactsList();
		
		repaint();
	}
	
	/**
	 * Creates the chat screen on first message, marks the contact as having new mail and redraws;
	 * an unknown jid throws and is only logged.
	 */
	public void deliverMessage(String jid, String message) {
		try {
			Contact contact = (Contact) contactsList.contacts.get(jid.trim());
			
			if (contact.getChatScreen() == null) {
				contact.setChatScreen(new ChatScreen(this, contact));
				contact.getChatScreen().addMessage(message);
				contact.getChatScreen().repaint();
				contact.setNewMessage(true);
			} else {
				contact.setNewMessage(true);
				contact.getChatScreen().addMessage(message);
				contact.getChatScreen().repaint();
			}
			
			contactsList.drawContactsList();
			
			repaint();
			
			// Only vibrates if the screen is viewable.
			if (controller.getDisplay().getCurrent() == this) {
				// Vibrates for 800 milliseconds.
				controller.getDisplay().vibrate(800);
			}
		} catch (Exception e) {
			System.out.println("Count not update Contact " + jid + ".");
		}
	}
	
	/**
	 * Sets the status of the contact to the presence sent by the server.
	 * @param jid
	 * @param presence
	 */
	public void updateContactPresence(String jid, int presence) {
		try {
			if (loading) {
				loading = false;
				loadingPane.deactivate();
			}
			
			Contact contact = (Contact) contactsList.contacts.get(jid.trim());
			contact.setStatus(presence);
			// The chat screen is made once, so a presence update keeps the messages shown on it.
			if (contact.getChatScreen() == null) {
				contact.setChatScreen(new ChatScreen(this, contact));
			}
			
			contactsList.drawContactsList();
			
			repaint();
		} catch (Exception e) {
			System.out.println("Count not update Contact " + jid + ".");
		}
	}
	
	public void updateImage(Image img) {	
		// Copies the pixels and scales them to 22 by 22 to become the picture used for sent
		// messages.
		int[] rgb = new int[img.getWidth() * img.getHeight()];
		
		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		
		int[] scaled = scale(rgb, img.getWidth(), img.getHeight(), 22, 22);
		
		placeholderImage = Image.createRGBImage(scaled, 22, 22, true);
	}
	
	/**
	 * Updates the image of a contact identified by its jid.
	 * @param jid
	 * @param img
	 */
	public void updateContactImage(String jid, Image img) {
		try {
			Contact contact = (Contact) contactsList.contacts.get(jid.trim());
		
			int[] rgb = new int[img.getWidth() * img.getHeight()];
		
			img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		
			int[] scaled = scale(rgb, img.getWidth(), img.getHeight(), 22, 22);
		
			contact.setDisplayPicture(Image.createRGBImage(scaled, 22, 22, true));
		
			contactsList.drawContactsList();
		
			repaint();
		} catch (Exception e) {
			System.out.println("Count not update Contact " + jid + ".");
		}
	}
	
	/**
     * Nearest neighbour image scaling method that resizes RGB int arrays.
     * 
     * @param in      - a RGB int array of pixels to be scaled
     * @param inWidth - the source image width
     * @param inHeight - the source image height
     * @param outWidth - the destination image width
     * @param outHeight - the destination image height
     * @return the scaled RGB pixel values in a contiguous array, starting at 
     * 0 to outWidth*outHeight - 1
     */
    private static int[] scale(final int in[], 
    		final int inWidth, final int inHeight, 
    		final int outWidth, final int outHeight) {
        int[] out = new int[outWidth * outHeight];

        for (int row = 0; row < outHeight; row++) {
            // Maps each output pixel to a source pixel by integer division; for a 44 pixel wide
            // input scaled to 22, column 5 reads source column 10.
            int ySrc = row * inHeight / outHeight;
            for (int col = 0; col < outWidth; col++) {
                int thisPix = (ySrc * inWidth) + (col * inWidth / outWidth);
                out[(row * outWidth) + col] = in[thisPix];
            } 
        }

        return out;
    }
    
    public int getCurrentStatus() {
    	return status;
    }
    
    public void setCurrentStatus(int status) {
    	this.status = status;
    }
	
	/**
	 * Handle key presses.
	 * @param keyCode
	 */
	public void keyPressed(int keyCode) {
		// Fire key or key 5 pressed
		if (getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			triggerAction();
		}
		// Up key or key 2 pressed
		if (getGameAction(keyCode) == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
			if (contactsList.selectedContact - 1 >= 0) {
				// Once the selection is past the rows that fit, moving up also scrolls the list up
				// by one.
				if (contactsList.selectedContact > contactsList.contactsFit - 1) {
					contactsList.startIndex--;
				}
			
				contactsList.selectedContact--;
			}
		// Down key or key 8 pressed
		} else if (getGameAction(keyCode) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			if (contactsList.selectedContact + 1 < contactsList.onlineContacts.size()) {
				contactsList.selectedContact++;
				
				// Moving below the last row that fits scrolls the list down with the selection.
				if (contactsList.selectedContact > contactsList.contactsFit - 1) {
					contactsList.startIndex++;
				}
			}
		}
		
		updateSelected();
	}
	
	public void triggerAction() {
		// Opens the chat screen of the selected contact and clears its new message marker; with no
		// contact listed at the selection there is nothing to open.
		if (contactsList.selectedContact >= contactsList.onlineContacts.size()) {
			return;
		}
		Contact contact = (Contact) contactsList.onlineContacts.elementAt(contactsList.selectedContact);
		contact.setNewMessage(false);
		controller.getDisplay().setCurrent(contact.getChatScreen());
		contactsList.drawContactsList();
		
		repaint();
	}
	
	/**
	 * Updates the selected item.
	 */
	public void updateSelected() {
		contactsList.drawContactsList();
		
		repaint();
	}
	
	/**
	 * Displays this screen.
	 */
	public void display() {
		controller.getDisplay().setCurrent(this);
	}
	
	public int touchedContact(int x, int y) {
		for (int i = 0; i < contactsList.screenMap.size(); i++) {
			Map map = (Map) contactsList.screenMap.elementAt(i);
			
			// The right third of the screen is reserved for drag scrolling, so taps there select
			// nothing.
			// The list image is drawn at (10, 10), so its map is offset by that.
			if (map.touched(x - 10, y - 10) && x <= width - (width / 3)) {
				return map.getIndex();
			}
		}
		
		return -1;
	}
	
	public void pointerPressed(int x, int y) {
		// Taps are only handled below the last drag position.
		if (y > lastPointerY) {
			if (x <= width - (width / 3)) {
				int contact = touchedContact(x, y);
			
				if (contact != -1) {
					contactsList.selectedContact = contact;
			
					updateSelected();
				
					repaint();
			
					triggerAction();
				}
			}
		}
	}
	
	public void pointerDragged(int x, int y) {
		// Dragging in the right third scrolls down when moving downward and up otherwise, one row
		// per event.
		if (y > lastPointerY && x > width - (width / 3)) {
			if (contactsList.startIndex + 1 < contactsList.onlineContacts.size()) {
				contactsList.startIndex += 1;
			}
		
			
		} else if (x > width - (width / 3)) {
			if (contactsList.startIndex - 1 >= 0) {
				contactsList.startIndex -= 1;
			}	
		}
		
		contactsList.drawContactsList();
		
		lastPointerY = y;
		
		repaint();
	}
	
	/**
	 * Handles command events.
	 * @param command
	 * @param displayable
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == logoutCommand || command == logoutActionCommand) {
			controller.logout();
		} 
		
		repaint();
	}
	
	/**
	 * Paints the loading pane while loading, otherwise the contacts list.
	 * @param graphics
	 */
	public void paint(Graphics graphics) {
		if (loading) {
			graphics.setColor(Colour.BACKGROUND_BLUE);
			graphics.fillRect(0, 0, width, height);
			
			graphics.setColor(Colour.BORDER);
			graphics.drawRect(0, 0, width - 1, height - 1);
			
			graphics.drawImage(menuBar.returnImage(), 0, 
				height - menuBar.returnImage().getHeight(), 
				Graphics.TOP | Graphics.LEFT);
			
			graphics.drawImage(loadingPane.returnImage(), 10, 10, 
					Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.setColor(Colour.BACKGROUND_BLUE);
			graphics.fillRect(0, 0, width, height);
		
			graphics.setColor(Colour.BORDER);
			graphics.drawRect(0, 0, width - 1, height - 1);
		
			graphics.drawImage(menuBar.returnImage(), 0, 
				height - menuBar.returnImage().getHeight(), 
				Graphics.TOP | Graphics.LEFT);
			
			graphics.drawImage(contactsList.returnImage(), 10, 10, 
					Graphics.TOP | Graphics.LEFT);
		}
	}
}
