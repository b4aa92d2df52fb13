/*
 * Drives the emulated MIDlet through login and its upload queue against a local HTTPS server from
 * GeoServer, which checks an accounts file and appends each uploaded line to a temp file. The
 * login test types into the form's first two fields and reads the status from its third. The queue
 * test stops the server, queues a marker, restarts the server and polls the queue's sent counter.
 * Both tests share the one emulator from Phone.start and the static server field.
 */
import unnamed.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpsServer;

import Maply.MaplyMidlet;

/** Login and the upload queue against the stand-in server. */
public class LoginUploadTest {
	static File uploads;
	static HttpsServer server;

	@BeforeClass
	public static void start() throws Exception {
		// The server appends to this file and the tests read it back, so both must use the same
		// path.
		uploads = File.createTempFile("uploads", ".txt", new File("target"));
		server = GeoServer.start(new File("stubs/accounts.txt"), uploads);
		Phone.start();
	}

	@Test
	public void loginRefusesShortInputAndAWrongPasswordAndSavesAGoodOne() throws Exception {
		Phone.press("开始");
		LoginForm form = Phone.waitFor(LoginForm.class);
		login(form, "de", "demo123");
		// Read at once, with no polling, so this refusal is expected before any server reply; the
		// server refusal below is polled instead.
		assertEquals("用户名和密码错误，请重新输入", status(form));

		login(form, "demo", "wrong");
		waitForStatus(form, "用户名密码错误，请重试");
		assertEquals("guest", MaplyMidlet.getPreferences().userName);

		login(form, "demo", "demo123");
		Phone.waitFor(TrackOptionsForm.class);
		assertEquals("demo", MaplyMidlet.getPreferences().userName);
		// A new Preferences reads what was stored, so this proves the name was saved and not just
		// held in memory.
		assertEquals("demo", new Preferences().userName);
		Phone.press("确认");
		assertEquals(MaplyMidlet.getDateStr(1), new Preferences().date);
		assertEquals("32001", new Preferences().publishCode);
	}

	@Test
	public void linesStayQueuedWhileTheServerIsDown() throws Exception {
		server.stop(0);
		int markers = MaplyMidlet.qs.markersSent;
		MaplyMidlet.qs.addMarker("mm,39.9,116.4,50,20261212080000,demo,Gate,-,11,32001");
		// Two seconds let the queue try and fail; the sent counter must not move.
		Thread.sleep(2000);
		assertEquals(markers, MaplyMidlet.qs.markersSent);
		assertFalse(Files.readString(uploads.toPath()).contains("Gate"));

		// The static field is replaced so later users of server see the running instance.
		server = GeoServer.start(new File("stubs/accounts.txt"), uploads);
		// Polls up to 100 × 100 ms, about 10 s.
		for (int i = 0; i < 100 && MaplyMidlet.qs.markersSent == markers; i++)
			Thread.sleep(100);
		assertEquals(markers + 1, MaplyMidlet.qs.markersSent);
		// The server writes each '|'-separated line followed by "\n", so matching the newline
		// checks that the line arrived whole.
		assertTrue(Files.readString(uploads.toPath()).contains("mm,39.9,116.4,50,20261212080000,demo,Gate,-,11,32001\n"));
	}

	@Test
	public void urlEncodingTakesTheTextsBytes() {
		// A space becomes '+', and letters, digits and "-_.*" stay as they are. Each UTF-8 byte of
		// a CJK character becomes %XX, so 中 gives three escapes: E4 B8 AD.
		assertEquals("%E4%B8%AD%E6%96%87+a-Z_0.*", UrlEncoder.encode("中文 a-Z_0.*", "UTF-8"));
		assertEquals("%26%3D%2B%25%7C%2C", UrlEncoder.encode("&=+%|,", "UTF-8"));
	}

	private static void login(LoginForm form, String user, String password) throws Exception {
		((TextField) form.get(0)).setString(user);
		((TextField) form.get(1)).setString(password);
		Phone.press("登录");
	}

	private static String status(LoginForm form) {
		return ((StringItem) form.get(2)).getText();
	}

	private static void waitForStatus(LoginForm form, String text) throws InterruptedException {
		// The server answer arrives on another thread, so the status is polled for up to 10 s.
		for (int i = 0; i < 100 && !status(form).equals(text); i++)
			Thread.sleep(100);
		assertEquals(text, status(form));
	}
}
