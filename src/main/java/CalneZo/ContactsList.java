/*
 * Draws the available contacts into an off-screen image that ContactsScreen paints at (10, 10).
 * contacts holds every Contact by trimmed jid; each drawContactsList call rebuilds onlineContacts
 * from the ONLINE and IDLE entries, each group sorted, and rebuilds screenMap with one Map per
 * drawn row. selectedContact and startIndex are public indexes into onlineContacts that
 * ContactsScreen changes before asking for a redraw.
 */
package CalneZo;

import Main.Controller;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Custom list class for displaying contacts.
 */
public class ContactsList {
	private Image onlineIcon;
	private Image onlineSelectedIcon;
	private Image idleIcon;
	private Image idleSelectedIcon;
	private Image listImage;
	private Graphics graphics;
	private Font font;
	private int width;
	private int height;
	/**
	 * Rows are assumed 26 pixels tall; a 260 pixel list gives 10.
	 */
	public int contactsFit;
	public int selectedContact = 0;
	public int startIndex = 0;
	public Hashtable contacts;
	public Vector onlineContacts;
	/**
	 * One Map per drawn row, used to turn a touch into a contact index; valid only until the next
	 * draw.
	 */
	public Vector screenMap;
	
	/**
	 * Constructor for the contacts list.
	 * @param width
	 * @param height
	 */
	public ContactsList(Controller controller, int width, int height) {
		this.width = width;
		this.height = height;
		
		try {
			onlineIcon = Image.createImage("/online.png");
			onlineSelectedIcon = Image.createImage("/online_selected.png");
			idleIcon = Image.createImage("/idle.png");
			idleSelectedIcon = Image.createImage("/idle_selected.png");
		} catch (Exception e) {
			// If an icon fails to load, it and any after it stay null.
			System.out.println(e);
			
			e.printStackTrace();
		}
		
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 
				Font.SIZE_MEDIUM);
		
		listImage = Image.createImage(width, height);
		graphics = listImage.getGraphics();
		
		contacts = new Hashtable();
		
		contactsFit = height / 26;
			
		drawContactsList();
	}
	
	/**
	 * Returns a custom image.
	 * @return Image
	 */
	public Image returnImage() {
		return listImage;
	}
	
	/**
	 * Draws the online and idle contacts onto the list image.
	 */
	public void drawContactsList() {
		graphics.setColor(Colour.WHITE);
		graphics.fillRect(0, 0, width, height);
		
		graphics.setColor(Colour.CONTACT_COLOUR);
		graphics.setFont(font);
		
		int currentHeight = 0;
		
		onlineContacts = new Vector();
		
		screenMap = new Vector();
		
		Vector online = new Vector();
		Vector idle = new Vector();
		
		Enumeration enumeration = contacts.elements();
		
		// Contacts of any other status, such as OFFLINE, are left out of the list.
		while (enumeration.hasMoreElements()) {
			Contact contact = (Contact) enumeration.nextElement();
			
			if (contact.getStatus() == Contact.ONLINE) {
				online.addElement(contact);
			}
			
			if (contact.getStatus() == Contact.IDLE) {
				idle.addElement(contact);
			}
		}
		
		Sort.sortByNameThenStatus(online);
		Sort.sortByNameThenStatus(idle);
		
		onlineContacts = Sort.combineVectors(online, idle);
		
		// Drawing starts at startIndex, so that contact is the first row and currentHeight is
		// measured from the image top.
		for (int i = startIndex; i < onlineContacts.size(); i++) {
			Contact contact = (Contact) onlineContacts.elementAt(i);
			
			int topOfHighlight = currentHeight;
			
			if (selectedContact == i) {
				graphics.setColor(Colour.SELECTED_CONTACT);
				// The highlight band reaches 2 pixels above and below the picture, with a darker
				// line along each edge.
				graphics.fillRect(0, currentHeight - 2, width, 
						contact.getDisplayPicture().getHeight() + 4);
				
				graphics.setColor(Colour.SELECTED_CONTACT_OUTLINE);
				graphics.drawLine(0, currentHeight - 2, 
					width, currentHeight - 2);
				graphics.drawLine(0, currentHeight + contact.getDisplayPicture().getHeight() + 2, 
						width, currentHeight + 
						contact.getDisplayPicture().getHeight() + 2);
			}
			
			graphics.drawImage(contact.getDisplayPicture(), 5, 
					currentHeight, Graphics.TOP | Graphics.LEFT);
			
			// The name starts after a 5 pixel margin, the picture and a 5 pixel gap: 32 for a 22
			// pixel picture.
			int x = 5 + contact.getDisplayPicture().getWidth() + 5;
			int y = (contact.getDisplayPicture().getHeight() / 2) 
					- (font.getHeight() / 2) + currentHeight;
			
			// Each pass cuts four characters and adds three dots, one shorter overall, until the
			// name ends before the status icon; the shortened name is stored back on the contact.
			while (x + font.stringWidth(contact.getName()) > width 
					- onlineIcon.getWidth() - 7) {
				contact.setName(contact.getName().substring(0, 
						contact.getName().length() - 4));
				contact.setName(contact.getName() + "...");
			}
			
			if (selectedContact == i) {
				graphics.setColor(Colour.WHITE);
			
				graphics.drawString(contact.getName(), x, y, 
						Graphics.TOP | Graphics.LEFT);
			
			
			
			} else {		
						
				if (contact.isNewMessage() == true) {
					graphics.setColor(Colour.RED);
					graphics.drawString(contact.getName(), x, y, 
							Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.setColor(Colour.CONTACT_COLOUR);
					graphics.drawString(contact.getName(), x, y, 
							Graphics.TOP | Graphics.LEFT);
				}
			}
			
			// The status icon sits 7 pixels in from the right edge, centred on the picture like
			// the name.
			int iX = width - onlineIcon.getWidth() - 7;
			int iY = (contact.getDisplayPicture().getHeight() / 2)
					- (onlineIcon.getHeight() / 2) + currentHeight;
			
			// Only ONLINE and IDLE contacts reach here, so the else branches draw the idle icons.
			if (selectedContact == i) {
				if (contact.getStatus() == Contact.ONLINE) {
					graphics.drawImage(onlineSelectedIcon, iX, iY, 
							Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawImage(idleSelectedIcon, iX, iY, 
							Graphics.TOP | Graphics.LEFT);
				}
			} else {
				
				if (contact.getStatus() == Contact.ONLINE) {
					graphics.drawImage(onlineIcon, iX, iY, 
							Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawImage(idleIcon, iX, iY, 
							Graphics.TOP | Graphics.LEFT);
				}
			}
			
			// Records the row's area and its index i, which ContactsScreen.touchedContact returns
			// for a tap inside that area.
			Map map = new Map(5, topOfHighlight, width, 
					currentHeight + contact.getDisplayPicture().getHeight() + 5, i);
			
			screenMap.addElement(map);
			
			// Rows step by picture height plus 5: 27 pixels for a 22 pixel picture.
			currentHeight += contact.getDisplayPicture().getHeight() + 5;
			
			// Stops once another row of this picture height would pass the bottom; e.g. height 260
			// and currentHeight 243 give 267, so drawing ends.
			if (currentHeight + contact.getDisplayPicture().getHeight() + 2 > height) {
				break;
			}
		}
	}
	
}
