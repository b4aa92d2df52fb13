import unnamed.*;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.ui.CommandManager;

/** Starts the MIDlet in headless MicroEmulator, in this JVM, and works its screens as a user. */
final class Phone {
	static File home;

	/** Starts the MIDlet once for this JVM, with JSR-75 on and RMS in memory, at its main menu. */
	static synchronized void start() throws Exception {
		// One MIDlet serves every test class in the JVM, so state left by one test is seen by the
		// next.
		if (home != null)
			return;
		home = Files.createTempDirectory(new File("target").toPath(), "phone").toFile();
		// The emulator keeps its files under user.home, so each run gets a fresh folder in target.
		// Tests read .microemulator/filesystem from here.
		System.setProperty("user.home", home.getPath());
		// Running on the system class loader lets tests reach the running MIDlet's statics through
		// MaplyMidlet. FileSystem adds JSR-75 file connections.
		Headless.main(new String[] { "--usesystemclassloader", "--impl",
				"org.microemu.cldc.file.FileSystem", "Maply.MaplyMidlet" });
		waitFor(MainMenu.class);
	}

	static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Waits up to 20 s for a screen of this class. */
	static <T> T waitFor(Class<T> type) throws InterruptedException {
		// 200 tries of 100 ms make the 20 s.
		for (int i = 0; i < 200; i++) {
			Displayable shown = current();
			if (type.isInstance(shown))
				return type.cast(shown);
			Thread.sleep(100);
		}
		fail("expected " + type.getSimpleName() + " but " + current() + " is shown");
		// fail throws, so this return is never reached and only satisfies the compiler.
		return null;
	}

	/** The text of the alert shown now; dismissing it goes on to the screen after it. */
	static String alert() throws Exception {
		Alert alert = waitFor(Alert.class);
		String text = alert.getString();
		// The alert's first command is taken as its dismiss command.
		press(alert, (Command) commands(alert).get(0));
		return text;
	}

	/** Chooses the command with this label on the screen shown. */
	static void press(String label) throws Exception {
		Displayable shown = current();
		// The first command with the label wins.
		for (Object command : commands(shown))
			if (((Command) command).getLabel().equals(label)) {
				press(shown, (Command) command);
				return;
			}
		fail("no command " + label + " on " + shown);
	}

	/**
	 * Chooses the command with this label from the emulator's own Menu, as the window does: the
	 * menu list fires on the display's event thread, and the screen changes it queues have run.
	 */
	static void choose(String label) throws Exception {
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		CommandManager.getInstance().commandAction(CommandManager.CMD_MENU);
		List menu = waitFor(List.class);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getString(i).equals(label)) {
				menu.setSelectedIndex(i, true);
				CountDownLatch done = new CountDownLatch(1);
				// The selection runs on the display's event thread, and countDown is queued behind
				// the screen changes it queued, so await returns only after they have run.
				display.callSerially(() -> {
					try {
						press(menu, List.SELECT_COMMAND);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					display.callSerially(done::countDown);
				});
				if (!done.await(20, TimeUnit.SECONDS))
					fail("the display's queue did not run");
				return;
			}
		fail("no " + label + " in the emulator's Menu");
	}

	/** Selects a row of the list shown. */
	static void select(int index) throws Exception {
		List list = waitFor(List.class);
		list.setSelectedIndex(index, true);
		press(list, List.SELECT_COMMAND);
	}

	/**
	 * Both methods are private to Displayable, so they are reached by reflection. The listener
	 * runs on the test thread, not the display's.
	 */
	private static void press(Displayable shown, Command command) throws Exception {
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		((CommandListener) listener.invoke(shown)).commandAction(command, shown);
	}

	private static Vector<?> commands(Displayable shown) throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		return (Vector<?>) commands.invoke(shown);
	}
}
