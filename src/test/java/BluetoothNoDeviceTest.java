/*
 * Runs a search on an in-process emulated Bluetooth stack that has no other device. It checks that
 * the not-found row appears and that selecting it saves nothing.
 */
import unnamed.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import Maply.MaplyMidlet;

/** A device search on an emulated stack where no other device is. */
public class BluetoothNoDeviceTest {
	@BeforeClass
	public static void start() throws Exception {
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		// Makes this thread's emulated stack the default, so the MIDlet's threads share it.
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		Phone.start();
	}

	@Test
	public void searchFindingNothingSaysSoAndSavesNothing() throws Exception {
		MaplyMidlet.getPreferences().userName = "demo";
		MaplyMidlet.getPreferences().date = MaplyMidlet.getDateStr(1);
		Phone.press("开始");
		DeviceList devices = Phone.waitFor(DeviceList.class);
		// Waits up to 200 × 100 ms, that is 20 seconds, for the searching row to be replaced.
		for (int i = 0; i < 200 && devices.getString(0).startsWith("[搜索"); i++)
			Thread.sleep(100);
		assertEquals("[未找到蓝牙GPS]", devices.getString(0));
		Phone.select(0);
		Phone.waitFor(DeviceList.class);
		assertNull(MaplyMidlet.getPreferences().bluetoothAddress);
		assertEquals(0, new Preferences().setupDone);
		Phone.press("返回");
		Phone.waitFor(MainMenu.class);
	}
}
