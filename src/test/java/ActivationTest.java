/*
 * Checks the activation form the MIDlet shows after the splash: its title, that a code is refused
 * with the server's 403 answer and nothing is stored, that an empty code is refused before any
 * request, the Get Code round trip, and Exit. Each test starts a new MIDlet through Phone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Main.FChat;
import QMobileEngine.Activation;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** Jobs 1 to 4: the start and the licence check, which the activation stand-in never passes. */
public class ActivationTest {
	private FChat midlet;
	private Form activationForm;

	@Before
	public void startMIDlet() throws Exception {
		midlet = Phone.start();
		activationForm = (Form) Phone.current();
	}

	private String answer() {
		// The answer item is the third one appended, after the code field and the hint.
		return ((StringItem) activationForm.get(2)).getText();
	}

	@Test
	public void startShowsTheActivationFormAfterTheSplash() throws Exception {
		assertEquals("Activation", activationForm.getTitle());
		// The form on screen must be the one the MIDlet keeps in its activationForm field.
		assertSame(activationForm, Phone.get(midlet, "activationForm"));
	}

	@Test
	public void submittedCodeIsRefusedAndNothingIsStored() throws Exception {
		((TextField) activationForm.get(0)).setString("1234-5678");
		Phone.command("Submit Code");

		assertSame(activationForm, Phone.current());
		assertTrue(answer(), answer().startsWith("Refused: the activation server answered 403"));
		// A new Activation with the same name opens the same store, so false here means no record
		// was added.
		Activation again = new Activation("Q-FChat");
		again.initRecordStore();
		assertFalse(again.needActivating());

		((TextField) activationForm.get(0)).setString("");
		Phone.command("Submit Code");
		assertEquals("Refused: enter a code first.", answer());
	}

	@Test
	public void getCodeSendsTheRequestAndBackReturns() throws Exception {
		Phone.command("Get Code");
		Form getCodeForm = (Form) Phone.current();
		assertEquals("Get Code", getCodeForm.getTitle());
		Phone.command("Back");
		assertSame(activationForm, Phone.current());

		Phone.command("Get Code");
		((TextField) ((Form) Phone.current()).get(0)).setString("0123456789");
		Phone.command("Get Code");
		assertSame(activationForm, Phone.current());
		// sendCode shows the server's reply as it is, without the "Refused: " prefix.
		assertTrue(answer(), answer().startsWith("the activation server answered 403"));
	}

	@Test
	public void exitEndsTheMIDlet() throws Exception {
		Phone.command("Exit");
		Phone.waitFor(() -> !Phone.running());
	}
}
