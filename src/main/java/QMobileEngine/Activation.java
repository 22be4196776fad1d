package QMobileEngine;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Licence check: the application runs once the activation server has accepted a code, which is
 * then kept in a record store.
 */
public class Activation {
	private static final String SERVER = "http://activation.example.com:8090/";

	public boolean getCodeStatus = false;
	public StringItem cf2;

	private String appName;
	private RecordStore recordStore;
	private TextField codeField, numberField;
	private StringItem answer;

	public Activation(String appName) {
		this.appName = appName;
	}

	/**
	 * Opens the record store holding the activation, creating it when missing.
	 */
	public void initRecordStore() {
		try {
			// The store name is appName plus "-activation", so another Activation built with the
			// same appName opens the same store and sees an earlier activation.
			recordStore = RecordStore.openRecordStore(appName + "-activation", true);
		} catch (Exception e) {
			// If the open fails, recordStore stays null. needActivating then catches the resulting
			// exception and returns false.
			System.out.println(e);
		}
	}

	/**
	 * True when an activation is stored.
	 */
	public boolean needActivating() {
		try {
			// True once any record exists. Records are added only in submitCode, after the server
			// has accepted a code.
			return recordStore.getNumRecords() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public Form activationForm() {
		codeField = new TextField("Activation Code", "", 32, TextField.ANY);
		cf2 = new StringItem(null, "No code yet? Choose Get Code to have one sent to your phone.");
		answer = new StringItem(null, "");

		Form form = new Form("Activation");
		form.append(codeField);
		form.append(cf2);
		// The order codeField, cf2, answer puts answer at item 2, which is where ActivationTest
		// reads it.
		form.append(answer);
		form.addCommand(new Command("Submit Code", Command.OK, 1));
		form.addCommand(new Command("Get Code", Command.SCREEN, 2));
		form.addCommand(new Command("Exit", Command.EXIT, 3));
		return form;
	}

	/**
	 * Sends the entered code to the activation server; true only when the server accepts it, and
	 * only then is the activation stored.
	 */
	public boolean submitCode() {
		String code = codeField.getString().trim();

		// The code is trimmed first, so a code of only spaces is refused here without a request to
		// the server.
		if (code.length() == 0) {
			answer.setText("Refused: enter a code first.");
			return false;
		}

		String reply = ask("activate?app=" + encode(appName) + "&code=" + encode(code));

		// Only a trimmed body of exactly "activated" is accepted. Any error text from ask is shown
		// after "Refused: ".
		if (!reply.equals("activated")) {
			answer.setText("Refused: " + reply);
			return false;
		}

		try {
			recordStore.addRecord(code.getBytes(), 0, code.getBytes().length);
		} catch (Exception e) {
			System.out.println(e);
		}
		return true;
	}

	public Form getCodeForm() {
		numberField = new TextField("Phone Number", "", 20, TextField.PHONENUMBER);

		Form form = new Form("Get Code");
		form.append(numberField);
		form.addCommand(new Command("Get Code", Command.OK, 1));
		form.addCommand(new Command("Back", Command.BACK, 2));
		return form;
	}

	/**
	 * Asks the activation server to send a code to the entered number and shows its answer on the
	 * activation form.
	 */
	public void sendCode() {
		// answer is created in activationForm(), so that form must be built before this is called.
		answer.setText(ask("code?app=" + encode(appName) + "&number=" + encode(numberField.getString())));
	}

	/**
	 * The body of the server's answer, or what went wrong.
	 */
	private String ask(String query) {
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(SERVER + query);
			int status = connection.getResponseCode();
			if (status != HttpConnection.HTTP_OK) {
				// A status other than 200 becomes text, such as "the activation server answered
				// 403 ...", and is not thrown.
				return "the activation server answered " + status + " " + connection.getResponseMessage();
			}

			InputStream input = connection.openInputStream();
			StringBuffer body = new StringBuffer();
			for (int c = input.read(); c != -1; c = input.read()) {
				// Each byte becomes one char, so only single-byte bodies come out as the server
				// sent them.
				body.append((char) c);
			}
			input.close();
			return body.toString().trim();
		} catch (Exception e) {
			return "the activation server could not be reached.";
		} finally {
			// The connection is closed on every path, including the early return for a bad status.
			try {
				if (connection != null) connection.close();
			} catch (Exception e) {
			}
		}
	}

	private static String encode(String value) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '.') {
				out.append(c);
			} else {
				// OR-ing 0x100 keeps two digits: 0x0A gives "10a", which becomes "%0A". Chars
				// above 0xFF are sent as their low byte only.
				out.append('%').append(Integer.toHexString((c & 0xFF) | 0x100).substring(1).toUpperCase());
			}
		}
		return out.toString();
	}
}
