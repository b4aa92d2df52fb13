/*
 * Feeds NMEA sentences to a GpsReceiver's parse, and sets positions on the shared receiver by
 * hand, so no Bluetooth link is opened. The recorder then samples those positions so its distance
 * and time gates can be checked.
 */
import unnamed.*;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import Maply.MaplyMidlet;

/** The NMEA parser's rules and TrackRecorder2's gates. */
public class GpsRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void parserReadsBothHemispheresAndSkipsSentencesWithoutAFix() {
		GpsReceiver gps = new GpsReceiver();
		// Status V in the RMC and quality 0 in the GGA both mean no fix, so nothing is set.
		gps.parse("$GPRMC,123519,V,,,,,,,230394,,*6A");
		gps.parse("$GPGGA,123519,,,,,0,00,,,M,,M,,*66");
		assertNull(gps.position);
		assertNull(gps.getDateTime());
		assertEquals(0, gps.fixCount);

		gps.parse("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47");
		gps.parse("$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230308,003.1,W*6A");
		// 4807.038 is 48 + 7.038 / 60 = 48.1173, and 01131.000 is 11 + 31 / 60 = 11.516667.
		assertEquals("48.1173", MaplyMidlet.floatToString(gps.position.latitude, 4));
		assertEquals("11.516667", MaplyMidlet.floatToString(gps.position.longitude, 6));
		assertEquals("545.4", gps.altitude.toString());
		assertEquals(8, gps.satelliteCount);
		assertEquals(1, gps.fixCount);
		// 22.4 knots × 1852 / 1000 = 41.4848 km/h.
		assertEquals("41.4848", gps.getSpeed().toString());
		assertEquals("2008-3-23 12:35:19", gps.getDateTime().toString());

		gps.parse("$GPGGA,123520,3351.500,S,15112.000,W,1,05,1.2,,M,,M,,*00");
		gps.parse("$GPRMC,123520,A,3351.500,S,15112.000,W,,,230394,,*00");
		// S and W negate the value: 33 + 51.5 / 60 = 33.858333 becomes -33.8583.
		assertEquals("-33.8583", MaplyMidlet.floatToString(gps.position.latitude, 4));
		assertEquals("-151.2000", MaplyMidlet.floatToString(gps.position.longitude, 4));
		// Empty altitude and speed fields give 0 instead of keeping the earlier values.
		assertEquals("0", gps.altitude.toString());
		assertEquals(2, gps.fixCount);
		assertEquals("0", gps.getSpeed().toString());
		// Empty fields are kept, which lets parse rely on fixed field positions.
		assertArrayEquals(new String[] { "", "a", "" }, StringSplitter.split(",a,", ","));
	}

	@Test
	public void aMarkerWithoutAFixSaysSoAndStaysOnTheStatusScreen() throws Exception {
		move("-33.8583");
		MaplyMidlet.display(MaplyMidlet.getTrackStatus());
		Phone.waitFor(TrackInfoForm.class);
		Phone.choose("发送地标");
		assertEquals("GPS无数据，返回", Phone.alert());
		Phone.waitFor(TrackInfoForm.class);
		Phone.press("停止");
		Phone.waitFor(MainMenu.class);
	}

	@Test
	public void recorderGatesPointsByDistanceAndTimeAndSkipsJumpsInTheDistance() throws Exception {
		Preferences preferences = MaplyMidlet.getPreferences();
		preferences.minDistance = 10;
		preferences.minTime = 0;
		TrackRecorder2 track = MaplyMidlet.getTrack();
		// samples come every 2 s from start(): each move lands between two samples
		move("40.0");
		track.start();
		Thread.sleep(3000);
		assertEquals(0, track.getRecordCount());
		// At 111.1 m per 0.001 degree, 0.000045 is 5 m, below minDistance 10.
		move("40.000045"); // 5 m
		Thread.sleep(2000);
		assertEquals(0, track.getRecordCount());
		move("40.00018"); // 20 m from the start
		Thread.sleep(2000);
		assertEquals(1, track.getRecordCount());
		assertEquals("20", MaplyMidlet.floatToString(track.totalDistance, 0));
		// This step of about 500 m is recorded, but it is not added to totalDistance, which stays
		// at 20.
		move("40.0047"); // a 500 m jump
		Thread.sleep(2000);
		assertEquals(2, track.getRecordCount());
		assertEquals("20", MaplyMidlet.floatToString(track.totalDistance, 0));
		track.stop();

		Thread.sleep(1000);
		preferences.minDistance = 0;
		preferences.minTime = 10;
		move("40.0");
		track.start();
		Thread.sleep(3000);
		move("40.00018");
		Thread.sleep(2000);
		assertEquals(1, track.getRecordCount());
		move("40.00036");
		Thread.sleep(2000);
		// Only time gates now: the first move was recorded, but a second move 2 s later is not,
		// being under minTime 10.
		assertEquals(1, track.getRecordCount());
		track.stop();
	}

	private static void move(String latitude) {
		// Writes the position and altitude straight into the shared GpsReceiver's fields, where
		// parse would put a fix.
		MaplyMidlet.getGps().position = new Coordinate(FixedNumber.parse(latitude, 10),
				FixedNumber.parse("116.4", 10));
		MaplyMidlet.getGps().altitude = new FixedNumber(50L);
	}
}
