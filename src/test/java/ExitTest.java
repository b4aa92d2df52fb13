/*
 * Presses the exit command and polls for up to 50 × 100 ms for the MIDlet to be gone.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import Maply.MaplyMidlet;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone.start();
		Phone.press("退出");
		for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() instanceof MaplyMidlet; i++)
			Thread.sleep(100);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MaplyMidlet);
	}
}
