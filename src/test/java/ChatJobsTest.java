/*
 * Drives the chat screens as a user through Phone: logging in with stored credentials, listing
 * contacts, opening chats, receiving and sending messages, losing the connection and logging out.
 * bob and carol sign in first so alice's roster has someone online. Private fields are read by
 * reflection to check state the screens do not expose.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import CalneZo.ChatScreen;
import CalneZo.Contact;
import CalneZo.ContactsList;
import CalneZo.ContactsScreen;
import CalneZo.Login;
import CalneZo.Message;
import CalneZo.RoundedTextField;
import Main.FChat;
import Main.SettingsStore;
import TelroZa.RequestGenerator;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 5 to 11, behind the licence check (FChat.MainMenu()), against the chat server stand-in;
 * bob and carol are second accounts on their own sockets.
 */
public class ChatJobsTest {
	private FChat midlet;
	private ChatClient bob, carol;

	@Before
	public void startMIDlet() throws Exception {
		midlet = Phone.start();
	}

	/**
	 * Not every test opens both accounts, hence the null checks; their sockets must not outlive
	 * the test.
	 */
	@After
	public void signOutContacts() throws Exception {
		if (bob != null) bob.close();
		if (carol != null) carol.close();
	}

	/** Alice logs in with stored credentials: the Login button is selected, Fire presses it. */
	private void logIn(String password) throws Exception {
		SettingsStore.updateUsername("alice");
		SettingsStore.updatePassword(password);
		midlet.MainMenu();
		// MainMenu's screen change is queued, so the key must wait until the Login canvas is
		// current.
		Phone.settle();
		Phone.key(Canvas.FIRE);
	}

	/** Logs alice in and waits until this many contacts are listed. */
	private ContactsList contactsOnline(int count) throws Exception {
		// This is the password the login is expected to accept; wrongPassword uses a different
		// one.
		logIn("wonderland");
		ContactsList list = (ContactsList) Phone.get(Phone.current(), "contactsList");
		// waitFor polls every 50 ms for up to 200 rounds, about 10 seconds.
		Phone.waitFor(() -> list.onlineContacts.size() == count);
		return list;
	}

	private static int pixel(Image image) {
		int[] rgb = new int[1];
		// Reads the bottom-left pixel and drops the alpha byte, so 0xFF283CC8 gives 0x283CC8.
		image.getRGB(rgb, 0, 1, 0, image.getHeight() - 1, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	private static Vector messages(Contact contact) throws Exception {
		return (Vector) Phone.get(contact.getChatScreen(), "messages");
	}

	@Test
	public void loginScreenStoresWhatIsTypedAndShowsItAgain() throws Exception {
		midlet.MainMenu();
		Phone.settle();
		Login login = (Login) Phone.current();
		// The password is typed first; each value still lands in its own record.
		Phone.key(Canvas.DOWN);
		Phone.key(Canvas.FIRE);
		((TextBox) Phone.current()).setString("builder");
		Phone.command("Submit");
		assertSame(login, Phone.current());
		Phone.key(Canvas.UP);
		Phone.key(Canvas.FIRE);
		((TextBox) Phone.current()).setString("bob");
		Phone.command("Submit");
		assertSame(login, Phone.current());

		// A new MainMenu builds a new Login that reads both values back from the stored records.
		midlet.MainMenu();
		Phone.settle();
		Login again = (Login) Phone.current();
		assertEquals("bob", ((RoundedTextField) Phone.get(again, "usernameField")).getMessage());
		assertEquals("builder", ((RoundedTextField) Phone.get(again, "passwordField")).getMessage());
		// With both stored, a new username replaces the stored one.
		Phone.key(Canvas.UP);
		Phone.key(Canvas.UP);
		Phone.key(Canvas.FIRE);
		((TextBox) Phone.current()).setString("carol");
		Phone.command("Submit");
		// A tap 30 pixels below the centre lands on the password field and opens its TextBox.
		Phone.display().pointerPressed(again.getWidth() / 2, again.getHeight() / 2 + 30);
		Phone.settle();
		assertSame(again.passwordBox, Phone.current());

		Phone.command("Submit");
		midlet.MainMenu();
		Phone.settle();
		assertEquals("carol", ((RoundedTextField) Phone.get(Phone.current(), "usernameField")).getMessage());
		Phone.command("Exit");
		Phone.waitFor(() -> !Phone.running());
	}

	@Test
	public void logInListsContactsByPresenceWithTheirPictures() throws Exception {
		// carol sends plain presence and bob sends show away, giving Contact.ONLINE and
		// Contact.IDLE.
		carol = new ChatClient("carol", "singer", null);
		bob = new ChatClient("bob", "builder", "away");
		ContactsList list = contactsOnline(2);
		ContactsScreen screen = (ContactsScreen) Phone.current();

		// The online contact is listed before the idle one. The full names come from their vCards.
		Contact first = (Contact) list.onlineContacts.elementAt(0);
		Contact second = (Contact) list.onlineContacts.elementAt(1);
		assertEquals("Carol Clark", first.getName());
		assertEquals(Contact.ONLINE, first.getStatus());
		assertEquals("Bob Brown", second.getName());
		assertEquals(Contact.IDLE, second.getStatus());
		// The three bottom-left colours tell carol's picture, bob's picture and the placeholder
		// apart.
		Phone.waitFor(() -> pixel(first.getDisplayPicture()) == 0x283CC8 && pixel(second.getDisplayPicture()) == 0x289628
				&& pixel((Image) Phone.get(screen, "placeholderImage")) == 0xC82828);

		// A contact who signs off leaves the list.
		carol.close();
		// The Contact object stays referenced here, so its status can still be seen after it
		// leaves the list.
		Phone.waitFor(() -> list.onlineContacts.size() == 1 && first.getStatus() == Contact.OFFLINE);
	}

	@Test
	public void lostConnectionBringsBackTheLoginScreen() throws Exception {
		bob = new ChatClient("bob", "builder", null);
		contactsOnline(1);
		// The test reaches through the screen's controller to the connection's input stream.
		// Closing it makes the reader hit the end of the stream.
		Object connection = Phone.get(Phone.get(Phone.current(), "controller"), "connection");
		((InputStream) Phone.get(connection, "input")).close();
		Phone.waitFor(() -> Phone.current() instanceof Login);
	}

	@Test
	public void wrongPasswordBringsBackLoginWithTheWarning() throws Exception {
		logIn("looking-glass");
		// incorrectLogin is a boolean field, read boxed through reflection.
		Phone.waitFor(() -> Phone.current() instanceof Login && (Boolean) Phone.get(Phone.current(), "incorrectLogin"));
	}

	@Test
	public void contactsListKeysAndTapsOpenTheChatScreen() throws Exception {
		carol = new ChatClient("carol", "singer", null);
		bob = new ChatClient("bob", "builder", null);
		ContactsList list = contactsOnline(2);
		ContactsScreen screen = (ContactsScreen) Phone.current();

		Phone.key(Canvas.DOWN);
		// selectedContact is zero-based, so one DOWN from the first row gives 1.
		assertEquals(1, list.selectedContact);
		Phone.key(Canvas.FIRE);
		assertSame(((Contact) list.onlineContacts.elementAt(1)).getChatScreen(), Phone.current());
		Phone.command("Back");
		assertSame(screen, Phone.current());

		// The lower part of the first row, as drawn 10 pixels in from the screen's corner.
		Phone.display().pointerPressed(30, 30);
		Phone.settle();
		assertEquals(0, list.selectedContact);
		assertSame(((Contact) list.onlineContacts.elementAt(0)).getChatScreen(), Phone.current());
	}

	@Test
	public void receivedMessageLandsOnTheChatScreenAndMarksTheContact() throws Exception {
		bob = new ChatClient("bob", "builder", null);
		ContactsList list = contactsOnline(1);
		Contact contact = (Contact) list.onlineContacts.elementAt(0);

		// The message is addressed to alice with bob's jid, so it lands in bob's chat screen.
		bob.send(RequestGenerator.sendMessage("bob@chat.facebook.com", "alice@chat.facebook.com", "Tea at five?"));
		Phone.waitFor(() -> contact.isNewMessage());
		assertEquals(1, messages(contact).size());
		assertEquals("Tea at five?", ((Message) messages(contact).elementAt(0)).getMessage());

		// A change of presence keeps the message.
		bob.send("<presence><show>away</show></presence>");
		Phone.waitFor(() -> contact.getStatus() == Contact.IDLE);
		assertEquals(1, messages(contact).size());
	}

	@Test
	public void sentMessageReachesTheContactAndAnEmptyOneIsNotShown() throws Exception {
		bob = new ChatClient("bob", "builder", null);
		ContactsList list = contactsOnline(1);
		ContactsScreen screen = (ContactsScreen) Phone.current();
		Contact contact = (Contact) list.onlineContacts.elementAt(0);

		Phone.key(Canvas.FIRE);
		Phone.command("Send Message");
		((TextBox) Phone.current()).setString("1 < 2 & 3");
		Phone.command("Submit");
		String[] received = bob.nextMessage();
		assertEquals("alice@chat.facebook.com", received[0]);
		assertEquals("1 < 2 & 3", received[1]);
		assertTrue(Phone.current() instanceof ChatScreen);
		assertEquals(1, messages(contact).size());
		// A sent message carries the contacts screen's placeholder image as its picture.
		assertSame(Phone.get(screen, "placeholderImage"), ((Message) messages(contact).elementAt(0)).getDisplayPic());

		Phone.command("Send Message");
		((TextBox) Phone.current()).setString("");
		// An empty text adds nothing, so the count stays at 1.
		Phone.command("Submit");
		assertEquals(1, messages(contact).size());
	}

	@Test
	public void logoutEndsTheStreamAndTheMIDlet() throws Exception {
		bob = new ChatClient("bob", "builder", null);
		contactsOnline(1);

		Phone.command("Logout");
		String[] presence = bob.nextPresence();
		// Other presences may come first, so the loop reads on until the unavailable one that
		// logout sends.
		while (!"unavailable".equals(presence[1])) {
			presence = bob.nextPresence();
		}
		assertEquals("alice@chat.facebook.com", presence[0]);
		Phone.waitFor(() -> !Phone.running());
	}
}
