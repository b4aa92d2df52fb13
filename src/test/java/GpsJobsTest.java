/*
 * Drives the MIDlet through its screens against a second emulated Bluetooth stack that replays a
 * generated NMEA walk. GeoServer writes what it receives to the uploads file. The tests check the
 * recorded track store, the live status and GPS screens, the point and marker upload lines, a
 * record store that fails at start, and device search and pick. All tests share one Preferences
 * object and the stacks set up in start.
 */
import unnamed.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import Maply.MaplyMidlet;

/** The GPS jobs against the stand-in device on an in-process emulated stack, and the server. */
public class GpsJobsTest {
	static File uploads;
	/**
	 * Written on the device stack's thread and read by the tests, hence volatile.
	 */
	static volatile String deviceAddress;

	@BeforeClass
	public static void start() throws Exception {
		EmulatorTestsHelper.startInProcessServer();
		uploads = File.createTempFile("uploads", ".txt", new File("target"));
		GeoServer.start(new File("stubs/accounts.txt"), uploads);
		// a walk north, about 10 m a fix, two fixes a second
		List<String> walk = new ArrayList<String>();
		for (int i = 0; i < 200; i++) {
			// Latitude is in ddmm.mmmm, starting at 3954.0000, which is 39.9 degrees. Each step
			// adds 0.0054 minutes, 0.00009 degree, about 10 m north.
			String latitude = String.format("%09.4f", 3954.0 + i * 0.0054);
			// The speed, 5.83 knots, is 5.83 × 1852 / 1000 = 10.797 km/h and is shown as 10.8. The
			// longitude, 11624.4440, is 116 + 24.444 / 60 = 116.4074 degrees.
			walk.add("$GPRMC,0800" + String.format("%02d", i % 60) + ".00,A," + latitude
					+ ",N,11624.4440,E,5.83,45.0,121226,,,A*00");
			// Fix quality 1, 7 satellites and altitude 51.0 are the values the GPS screen is
			// checked for below.
			walk.add("$GPGGA,0800" + String.format("%02d", i % 60) + ".00," + latitude
					+ ",N,11624.4440,E,1,07,0.9,51.0,M,-8.0,M,,*00");
		}
		EmulatorTestsHelper.runNewEmulatorStack(() -> {
			try {
				deviceAddress = LocalDevice.getLocalDevice().getBluetoothAddress();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			new GpsDevice(walk, 500L).run();
		});
		// the MIDlet's side gets a stack of its own too, the one every other thread uses
		EmulatorTestsHelper.useThreadLocalEmulator();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		Phone.start();
		Preferences preferences = MaplyMidlet.getPreferences();
		preferences.userName = "demo";
		preferences.date = MaplyMidlet.getDateStr(1);
		// Zero distance and time gates turn every sample into a record; publishCode ends each
		// upload line.
		preferences.minDistance = 0;
		preferences.minTime = 0;
		preferences.publishCode = "32001";
	}

	@Test
	public void recordsTheWalkShowsItLiveAndUploadsPointsAndAMarker() throws Exception {
		Preferences preferences = MaplyMidlet.getPreferences();
		preferences.bluetoothAddress = deviceAddress;
		// With an address saved and setupDone 1, 开始 leads to the StartForm rather than to a device
		// search.
		preferences.setupDone = 1;
		Phone.press("开始");
		Phone.waitFor(StartForm.class);
		Phone.press("是");
		TrackInfoForm status = Phone.waitFor(TrackInfoForm.class);
		String track = MaplyMidlet.getTrack().storeName;
		Thread.sleep(7000);

		RecordStore store = RecordStore.openRecordStore(track, false);
		assertTrue(store.getNumRecords() >= 2);
		byte[] first = store.getRecord(1);
		// A record holds the latitude and then the longitude, three bytes each, read back by
		// degrees.
		assertEquals(39.9, degrees(first, 0), 0.01);
		assertEquals(116.4074, degrees(first, 3), 0.0001);
		assertTrue(degrees(store.getRecord(2), 0) > degrees(first, 0));

		assertTrue(text(status, 0).startsWith("记录"));
		assertEquals("10.8公里/小时\n", text(status, 1));
		assertTrue(text(status, 2).matches("[1-9][0-9]*米\n"));
		assertEquals(track + "\n", text(status, 4));
		List<String> sent = Files.readAllLines(uploads.toPath());
		// The point line carries the longitude to six decimals, altitude 51, a 14-digit time, the
		// user name and an empty field where a marker line has its name.
		assertTrue(sent.get(0).matches("pp,39\\.9[0-9]+,116\\.407400,51,[0-9]{14},demo,,[0-9]+,11,32001"));
		// the screen shows what the server has answered for, as of its last refresh
		int shown = Integer.parseInt(text(status, 0).replaceAll(".*,已发送([0-9]+)个\n", "$1"));
		// The screen lags the file. It refreshes once a second and counts lines only after the
		// post returns, so it may be up to two lines behind.
		assertTrue(shown > 0 && shown <= sent.size() && shown >= sent.size() - 2);

		Phone.press("切换");
		GpsInfoForm gpsStatus = Phone.waitFor(GpsInfoForm.class);
		// Waits past one tick of the one-second refresh so the GPS screen shows a recent fix.
		Thread.sleep(1500);
		assertTrue(text(gpsStatus, 0).matches("2026-12-12 8:00:[0-9]{2}\n"));
		assertTrue(text(gpsStatus, 1).matches("39\\.9[0-9]{3}°\n"));
		assertEquals("116.4074°\n", text(gpsStatus, 2));
		assertEquals("51 m\n", text(gpsStatus, 3));
		assertEquals("7\n", text(gpsStatus, 4));

		Phone.press("发送地标");
		LocationNameBox nameBox = Phone.waitFor(LocationNameBox.class);
		nameBox.setString("Gate, 1");
		Phone.press("确认");
		Phone.alert();
		Phone.waitFor(GpsInfoForm.class);
		Phone.press("切换");
		Phone.waitFor(TrackInfoForm.class);
		Thread.sleep(2500);
		assertTrue(Files.readAllLines(uploads.toPath()).stream().anyMatch(line -> line
				.matches("mm,39\\.9[0-9]+,116\\.407400,51,[0-9]{14},demo,Gate%EF%BC%8C\\+1,-,11,32001")));
		assertEquals("1个", text(status, 3));

		Phone.press("停止");
		Phone.waitFor(MainMenu.class);
		int recorded = RecordStore.openRecordStore(track, false).getNumRecords();
		Thread.sleep(2500);
		// Equal counts taken 2.5 seconds apart show that 停止 ended the sampling.
		assertEquals(recorded, RecordStore.openRecordStore(track, false).getNumRecords());
	}

	@Test
	public void aTrackThatCannotStartShowsWhyThenTheStatusScreen() throws Exception {
		Preferences preferences = MaplyMidlet.getPreferences();
		preferences.bluetoothAddress = deviceAddress;
		preferences.setupDone = 1;
		Common emulator = (Common) MIDletBridge.getMicroEmulator();
		RecordStoreManager stores = emulator.getRecordStoreManager();
		// Every openRecordStore through the emulator now throws RecordStoreFullException; all
		// other calls go to the real manager.
		emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { RecordStoreManager.class }, (proxy, method, arguments) -> {
					if (method.getName().equals("openRecordStore"))
						throw new RecordStoreFullException("full");
					return method.invoke(stores, arguments);
				}));
		try {
			Phone.press("开始");
			Phone.waitFor(StartForm.class);
			Phone.press("是");
			// The alert text is the exception's toString, as MaplyMidlet.display(Exception, …)
			// shows it.
			assertEquals("javax.microedition.rms.RecordStoreFullException: full", Phone.alert());
		} finally {
			// Restored in finally so the other tests get working record stores even when the
			// assert fails.
			emulator.setRecordStoreManager(stores);
		}
		Phone.waitFor(TrackInfoForm.class);
		Phone.press("停止");
		Phone.waitFor(MainMenu.class);
	}

	/** A 24-bit axis of a track record, scaled by 46603. */
	private static double degrees(byte[] record, int offset) {
		// Unsigned big-endian 24 bits: & 0xFF keeps each byte from sign-extending before the
		// shift.
		return ((record[offset] & 0xFF) << 16 | (record[offset + 1] & 0xFF) << 8 | record[offset + 2] & 0xFF)
				/ 46603.0;
	}

	private static String text(javax.microedition.lcdui.Form form, int item) {
		return ((StringItem) form.get(item)).getText();
	}

	@Test
	public void searchListsTheDeviceAndPickingItSavesIt() throws Exception {
		// setupDone 0 makes 开始 start a device search instead of opening the StartForm.
		MaplyMidlet.getPreferences().setupDone = 0;
		Phone.press("开始");
		DeviceList devices = Phone.waitFor(DeviceList.class);
		while (devices.getString(0).startsWith("[搜索"))
			Thread.sleep(100);
		assertEquals(1, devices.size());
		assertTrue(devices.getString(0).startsWith("EmuDevice"));
		Phone.select(0);
		// GpsWaitForm connects to the picked device and goes on to recording at the first fix
		Phone.waitFor(TrackInfoForm.class);
		// A fresh Preferences reads back what was saved, which shows the pick reached storage and
		// not only the shared object.
		Preferences saved = new Preferences();
		assertEquals(deviceAddress, saved.bluetoothAddress);
		assertEquals(devices.getString(0), saved.deviceName);
		assertEquals(1, saved.setupDone);
		Phone.press("停止");
		Phone.waitFor(MainMenu.class);
		Phone.press("开始");
		StartForm startForm = Phone.waitFor(StartForm.class);
		assertEquals(deviceAddress, ((StringItem) startForm.get(1)).getText());
		Phone.press("否");
		Phone.waitFor(MainMenu.class);
	}
}
