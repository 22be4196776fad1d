/*
 * Holds one roster entry: its jid, name, picture, presence status, chat screen and a new message
 * flag, all read and changed by the contacts screens.
 */
package CalneZo;

import javax.microedition.lcdui.Image;

public class Contact {
	/**
	 * Presence values that ContactsList compares against; only ONLINE and IDLE contacts are drawn
	 * there.
	 */
	public static int ONLINE = 1;
	public static int IDLE = 2;
	public static int OFFLINE = 3;
	
	private String jid;
	private Image displayPicture;
	private String name;
	private int status;
	private ChatScreen chatScreen;
	/**
	 * Set when a message is delivered and cleared when the chat is opened; ContactsList draws
	 * flagged names in red.
	 */
	private boolean newMessage = false;
	
	public Contact(String jid, String name, Image displayPicture, int status) {
		this.jid = jid;
		this.name = name;
		this.displayPicture = displayPicture;
		this.status = status;
		
		// A missing picture is replaced by the bundled placeholder; if loading fails the error is
		// printed and the picture stays null.
		if(this.displayPicture == null) {
			try{
				this.displayPicture = Image.createImage("/placeholder.png");
			} catch (Exception e) {
				System.out.println("ContactsList - Failed to load image.");
				
				e.printStackTrace();
			}
		}
	}
	
	public String getJid() {
		return jid;
	}
	
	public void setJid(String jid) {
		this.jid = jid;
	}
	
	public Image getDisplayPicture() {
		return displayPicture;
	}
	
	public void setDisplayPicture(Image displayPicture) {
		this.displayPicture = displayPicture;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public boolean isNewMessage() {
		return newMessage;
	}
	
	public void setNewMessage(boolean newMessage) {
		this.newMessage = newMessage;
	}
	
	public ChatScreen getChatScreen() {
		return chatScreen;
	}

	public void setChatScreen(ChatScreen chatScreen) {
		this.chatScreen = chatScreen;
	}

}
