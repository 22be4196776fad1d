import Main.FChat;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs Main.FChat in MicroEmulator headless, with the stand-ins of stubs/, and works it as a user:
 * soft-key commands, keys and pointer through the emulator's display.
 */
public class Phone {
	private static boolean serversStarted = false;

	static synchronized void startServers() throws Exception {
		// The servers stay up for all tests in the JVM, so they are started only once.
		if (!serversStarted) {
			ChatServer.start(5222, new File("stubs"));
			ActivationServer.start(8090);
			serversStarted = true;
		}
	}

	/** Starts the MIDlet as the emulator does and waits until the splash has passed. */
	static FChat start() throws Exception {
		startServers();
		// The MIDlet is loaded by the system class loader, so the cast to FChat below matches the
		// test's own class.
		Headless.main(new String[] { "--usesystemclassloader", "Main.FChat" });
		// The splash is a Canvas, so the first Form shown means the splash has passed.
		waitFor(() -> current() instanceof Form);
		try {
			// The emulator keeps record stores in memory across starts: a new phone has no settings.
			RecordStore.deleteRecordStore("Q-FaceChatStore");
		} catch (RecordStoreNotFoundException e) {
			// none stored yet
		}
		return (FChat) MIDletBridge.getCurrentMIDlet();
	}

	static boolean running() {
		return MIDletBridge.getCurrentMIDlet() instanceof FChat;
	}

	static Displayable current() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		return midlet instanceof FChat ? ((FChat) midlet).getDisplay().getCurrent() : null;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses the soft key of the current screen's command with this label. */
	static void command(String label) throws Exception {
		Displayable screen = current();
		// getCommands is not public, so it is reached through reflection.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		Vector commands = (Vector) getCommands.invoke(screen);
		for (int i = 0; i < commands.size(); i++) {
			Command command = (Command) commands.elementAt(i);
			if (command.getLabel().equals(label)) {
				// The command goes through the display, as a soft-key press would, and reaches the
				// screen's listener.
				display().commandAction(command, screen);
				settle();
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	/** Presses the key of a game action (Canvas.UP, DOWN, FIRE) on the current canvas. */
	static void key(int gameAction) throws Exception {
		Displayable screen = current();
		// The game action is mapped to the canvas's own key code before it is pressed.
		display().keyPressed(((Canvas) screen).getKeyCode(gameAction));
		settle();
	}

	/**
	 * Waits until the emulator's event thread has handled what is queued so far, and then what that
	 * queued in turn (a key press that changes the screen queues the change).
	 */
	static void settle() throws Exception {
		for (int round = 0; round < 2; round++) {
			CountDownLatch handled = new CountDownLatch(1);
			display().getDisplay().callSerially(handled::countDown);
			// The await result is not checked; after 10 seconds the method goes on anyway.
			handled.await(10, TimeUnit.SECONDS);
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 checks at 50 ms each give about 10 seconds before the test fails.
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out; showing " + current());
	}

	/** A private field of the first commit's classes, read as the screens hold it. */
	static Object get(Object object, String name) throws Exception {
		// The field may be declared in a superclass, so each class up the chain is tried.
		for (Class type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
