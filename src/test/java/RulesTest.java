/*
 * Unit tests for the rules behind the contacts and chat screens: contact sorting and merging, line
 * wrapping, keys and drags on the contacts screen, and hit-testing on a Map. All tests share one
 * Controller, built once from Phone.start() before any test runs. Each screen test builds its own
 * ContactsScreen on that controller and reads the screen's list through Phone.get.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import CalneZo.ChatScreen;
import CalneZo.Contact;
import CalneZo.ContactsList;
import CalneZo.ContactsScreen;
import CalneZo.LineEnumeration;
import CalneZo.Map;
import CalneZo.Sort;
import Main.Controller;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the contacts and chat screens rest on, on the running phone. */
public class RulesTest {
	/**
	 * Shared by every test and never replaced, so contacts added in one test stay on that test's
	 * own ContactsScreen and do not leak into another test.
	 */
	private static Controller controller;

	@BeforeClass
	public static void startPhone() throws Exception {
		controller = new Controller(Phone.start());
	}

	/**
	 * Joins each name directly to its status number, then trims the trailing space, so the
	 * expected strings read like "Al1 Bo2".
	 */
	private static String names(Vector contacts) {
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = (Contact) contacts.elementAt(i);
			names.append(contact.getName()).append(contact.getStatus()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void sortOrdersByNameThenStatusAndCombineKeepsBothInOrder() {
		Vector online = new Vector();
		online.addElement(new Contact("c", "Cy", null, Contact.ONLINE));
		online.addElement(new Contact("b2", "Bo", null, Contact.IDLE));
		online.addElement(new Contact("a", "Al", null, Contact.ONLINE));
		online.addElement(new Contact("b1", "Bo", null, Contact.ONLINE));
		// The names tie on "Bo", so status breaks the tie. b1 (ONLINE, 1) must come before b2
		// (IDLE, 2), even though b2 was added first.
		Sort.sortByNameThenStatus(online);
		assertEquals("Al1 Bo1 Bo2 Cy1", names(online));

		Vector idle = new Vector();
		idle.addElement(new Contact("z", "Zed", null, Contact.IDLE));
		// The idle vector is expected after the online one, with each keeping its own order.
		assertEquals("Al1 Bo1 Bo2 Cy1 Zed2", names(Sort.combineVectors(online, idle)));
	}

	@Test
	public void lineEnumerationWrapsAtSpacesAndLineFeeds() {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// The width is exactly that of "aaa bbb", so "ccc" cannot fit on the first line. The line
		// feed then forces "d" onto a line of its own.
		LineEnumeration lines = new LineEnumeration(font, "aaa bbb ccc\nd", font.stringWidth("aaa bbb"));
		assertEquals("aaa bbb", lines.nextElement());
		assertEquals("ccc", lines.nextElement());
		assertEquals("d", lines.nextElement());
		assertFalse(lines.hasMoreElements());
	}

	@Test
	public void contactsScreenKeysMoveTheSelectionAndScrollPastTheRowsThatFit() throws Exception {
		ContactsScreen screen = new ContactsScreen(controller);
		ContactsList list = (ContactsList) Phone.get(screen, "contactsList");
		// Two more contacts than fit, so the list can scroll by at most two rows.
		int count = list.contactsFit + 2;
		for (int i = 0; i < count; i++) {
			screen.addContact("c" + i, "Contact " + (char) ('A' + i));
			screen.updateContactPresence("c" + i, Contact.ONLINE);
		}
		int up = screen.getKeyCode(Canvas.UP), down = screen.getKeyCode(Canvas.DOWN);

		// Up at the first row does not wrap around; the selection stays at 0.
		screen.keyPressed(up);
		assertEquals(0, list.selectedContact);
		// One press more than needed checks that the selection stops at the last contact. At that
		// point startIndex is 2, which is count minus contactsFit.
		for (int i = 0; i < count + 1; i++) {
			screen.keyPressed(down);
		}
		assertEquals(count - 1, list.selectedContact);
		assertEquals(2, list.startIndex);
		screen.keyPressed(up);
		assertEquals(count - 2, list.selectedContact);
		assertEquals(1, list.startIndex);

		// A drag near the right edge is expected to set startIndex from y. At y 100 it reaches the
		// last start, 2, and dragging up through 50 and 40 to 30 brings it back to 0.
		int right = screen.getWidth() - 5;
		screen.pointerDragged(right, 100);
		assertEquals(2, list.startIndex);
		screen.pointerDragged(right, 50);
		screen.pointerDragged(right, 40);
		screen.pointerDragged(right, 30);
		assertEquals(0, list.startIndex);
	}

	@Test
	public void contactsScreenOpensNothingWithNoContactAndFindsAPaddedJid() throws Exception {
		ContactsScreen screen = new ContactsScreen(controller);
		// With no contacts, FIRE and a tap must not open a ChatScreen.
		screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
		screen.pointerPressed(30, 30);
		Phone.settle();
		assertFalse(controller.getDisplay().getCurrent() instanceof ChatScreen);

		screen.addContact("c@x", "C");
		// The sender JID has spaces around it. The contact stored as "c@x" is still expected to be
		// flagged with a new message.
		screen.deliverMessage(" c@x ", "Hi");
		ContactsList list = (ContactsList) Phone.get(screen, "contactsList");
		assertTrue(((Contact) list.contacts.get("c@x")).isNewMessage());
	}

	@Test
	public void mapIsTouchedOnlyStrictlyInside() {
		// The assertions treat 5, 0, 100 and 27 as the edges: only points strictly between them
		// count, and any point on an edge is outside.
		Map map = new Map(5, 0, 100, 27, 3);
		assertTrue(map.touched(6, 1));
		assertTrue(map.touched(99, 26));
		assertFalse(map.touched(5, 10));
		assertFalse(map.touched(50, 0));
		assertFalse(map.touched(100, 10));
		assertFalse(map.touched(50, 27));
	}
}
