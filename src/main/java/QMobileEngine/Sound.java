/*
 * Keeps an application's sound choice as a single byte in its own record store named after the
 * application. The constructor builds the form and restores the saved index. setSound writes a new
 * one. Nothing here saves on the Save command; the choice is stored only when setSound is called
 * with the index.
 */
package QMobileEngine;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

/**
 * The sound setting of an application: a form to switch sound on or off, kept in a record store.
 */
public class Sound {
	public Form soundForm;
	public ChoiceGroup cg;
	public Command Save;

	private String storeName;

	public Sound(String appName) {
		storeName = appName + "-sound";

		// Index 0 is On and 1 is Off. If reading the store fails, the first choice stays selected.
		cg = new ChoiceGroup("Sound", Choice.EXCLUSIVE, new String[] { "On", "Off" }, null);
		Save = new Command("Save", Command.OK, 1);

		soundForm = new Form("Sound");
		soundForm.append(cg);
		soundForm.addCommand(Save);

		try {
			RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
			if (recordStore.getNumRecords() > 0) {
				// The stored byte is used directly as the choice index.
				cg.setSelectedIndex(recordStore.getRecord(1)[0], true);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Keeps the chosen index of cg.
	 */
	public void setSound(int index) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
			byte[] record = { (byte) index };
			// A new store is empty, so the first write adds record 1 and later writes overwrite
			// it.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(record, 0, 1);
			} else {
				recordStore.setRecord(1, record, 0, 1);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
