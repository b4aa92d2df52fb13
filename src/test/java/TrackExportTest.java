/*
 * Writes track record stores into the emulator's RMS, then checks the track list, the folder
 * pickers and the KML from TrackRecorder2.writeKml. Points are packed as the recorder packs them.
 * They are read back from the KML by a regex and rounded to four decimals, so truncation in the
 * scaling does not affect the match. The export lands under the emulator's c/ root inside the temp
 * user.home that Phone.start set, so the test can read the file from disk.
 */
import unnamed.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The track list and the KML export. */
public class TrackExportTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/** Stores points as TrackRecorder2 does: two 24-bit values, scaled by 46603. */
	private static void track(String name, double... latitudeLongitude) throws Exception {
		// true creates the store when it does not exist yet.
		RecordStore store = RecordStore.openRecordStore(name, true);
		for (int i = 0; i < latitudeLongitude.length; i += 2) {
			// The cast truncates toward zero: 39.9042 × 46603 = 1859655.4 gives 1859655. Even 180
			// × 46603 = 8388540 stays below the signed 24-bit limit of 8388607.
			int latitude = (int) (latitudeLongitude[i] * 46603);
			int longitude = (int) (latitudeLongitude[i + 1] * 46603);
			// The bytes go big-endian; each (byte) cast keeps the low 8 bits, so a negative value
			// keeps its two's complement in 24 bits.
			byte[] record = { (byte) (latitude >> 16), (byte) (latitude >> 8), (byte) latitude,
					(byte) (longitude >> 16), (byte) (longitude >> 8), (byte) longitude };
			store.addRecord(record, 0, 6);
		}
		store.closeRecordStore();
	}

	private static String kml(String name) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		TrackRecorder2.writeKml(new DataOutputStream(bytes), name, null);
		return bytes.toString("UTF-8");
	}

	private static String coordinates(String kml) {
		StringBuilder points = new StringBuilder();
		// Only lines that begin with a newline and end with ",0" and a carriage return are
		// counted.
		Matcher matcher = Pattern.compile("\n(-?[0-9.]+),(-?[0-9.]+),0\r").matcher(kml);
		while (matcher.find())
			points.append(String.format("%.4f,%.4f ", Double.parseDouble(matcher.group(1)),
					Double.parseDouble(matcher.group(2))));
		return points.toString().trim();
	}

	@Test
	public void aChosenTrackIsSavedAsKmlInTheChosenFolder() throws Exception {
		track("20261212-080000", 39.9042, 116.4074, 39.9050, 116.4080, 39.9061, 116.4093);
		Phone.press("轨迹");
		RecordStoreList tracks = Phone.waitFor(RecordStoreList.class);
		assertEquals(1, tracks.size());
		assertEquals("20261212-080000", tracks.getString(0));
		Phone.press("确认");
		FileSaveDialog roots = Phone.waitFor(FileSaveDialog.class);
		assertEquals("c/", roots.getString(0));
		Phone.select(0);
		Phone.waitFor(FileBrowserList.class);
		// Choosing row 0 of the browser saves into c/ itself, as the alert path shows.
		Phone.select(0);
		assertEquals("已保存: file:///c/20261212-080000.kml", Phone.alert());
		Phone.waitFor(RecordStoreList.class);

		// The emulator keeps its file system under user.home in .microemulator/filesystem.
		String kml = new String(Files.readAllBytes(new File(Phone.home,
				".microemulator/filesystem/c/20261212-080000.kml").toPath()), "UTF-8");
		assertTrue(kml.contains("<name>geo.example GPS在线</name>"));
		assertTrue(kml.indexOf("<name>Start</name>") < kml.indexOf("<name>Track</name>"));
		assertTrue(kml.indexOf("<name>Track</name>") < kml.indexOf("<name>End</name>"));
		// Start, the line, End; longitude first
		assertEquals("116.4074,39.9042 116.4074,39.9042 116.4080,39.9050 116.4093,39.9061 116.4093,39.9061",
				coordinates(kml));
	}

	@Test
	public void kmlOfOnePointAndOfNegativeCoordinates() throws Exception {
		track("one", 39.9042, 116.4074);
		// A single point appears three times: Start, the line, End.
		assertEquals("116.4074,39.9042 116.4074,39.9042 116.4074,39.9042", coordinates(kml("one")));
		track("south-west", -33.8583, -151.2);
		// -151.2 × 46603 = -7046373.6 truncates to -7046373 and still decodes back to -151.2000.
		assertEquals("-151.2000,-33.8583 -151.2000,-33.8583 -151.2000,-33.8583", coordinates(kml("south-west")));
		// Deleted so these stores do not stay in the RMS shared with the other tests.
		RecordStore.deleteRecordStore("one");
		RecordStore.deleteRecordStore("south-west");
	}

	@Test
	public void folderListShowsFoldersOnly() throws Exception {
		File root = new File(Phone.home, ".microemulator/filesystem/e");
		new File(root, "tracks").mkdirs();
		new File(root, "notes.txt").createNewFile();
		// Built directly on e/, without the screens that lead to it.
		List folders = new FileBrowserList(null, "t", 0, "file:///e/", null,
				new FileLister());
		// Three rows, with the folder third and shown with a trailing slash; the plain file is not
		// expected among them.
		assertEquals(3, folders.size());
		assertEquals("tracks/", folders.getString(2));
	}
}
