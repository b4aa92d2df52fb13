package Maply;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.FixedNumber;
import unnamed.GpsInfoForm;
import unnamed.GpsReceiver;
import unnamed.MainMenu;
import unnamed.Preferences;
import unnamed.QueueSender;
import unnamed.TrackInfoForm;
import unnamed.TrackRecorder2;

/**
 * The MIDlet, and the static facade the screens call: one Preferences, GPS receiver, track
 * recorder and status screen each, made on first use, and the upload queue.
 */
public final class MaplyMidlet extends MIDlet {
	public static final QueueSender qs = new QueueSender();

	private static MaplyMidlet instance;
	private static Display display;
	private static MainMenu mainMenu;
	private static Timer refreshTimer;

	private static Preferences preferences;
	private static GpsReceiver gps;
	private static TrackRecorder2 track;
	private static TrackInfoForm trackStatus;
	private static GpsInfoForm gpsStatus;

	protected void startApp() {
		// startApp runs again when the MIDlet resumes after pauseApp. This guard keeps a single
		// queue thread, timer and main menu.
		if (instance != null)
			return;
		instance = this;
		display = Display.getDisplay(this);
		// Preferences are loaded before any screen is made.
		getPreferences();
		mainMenu = new MainMenu();
		new Thread(qs).start();
		// The status screens only change on refresh(): refresh the one shown once a second.
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			public void run() {
				Displayable current = display.getCurrent();
				// Screens are compared by identity. The null check stops an empty display from
				// matching a status screen that has not been made yet.
				if (current != null && current == trackStatus)
					trackStatus.refresh();
				else if (current != null && current == gpsStatus)
					gpsStatus.refresh();
			}
		}, 1000L, 1000L);
		display(mainMenu);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// This assumes startApp has run, since refreshTimer is only set there.
		refreshTimer.cancel();
		// Only what was already made is stopped, because getTrack or getGps would create a new one
		// here.
		if (track != null)
			track.stop();
		if (gps != null)
			gps.disconnect();
	}

	/**
	 * Synchronized so the UI, timer and GPS threads all get the same single instance.
	 */
	public static synchronized Preferences getPreferences() {
		if (preferences == null)
			preferences = new Preferences();
		return preferences;
	}

	public static synchronized GpsReceiver getGps() {
		if (gps == null)
			gps = new GpsReceiver();
		return gps;
	}

	public static synchronized TrackRecorder2 getTrack() {
		if (track == null)
			track = new TrackRecorder2();
		return track;
	}

	public static synchronized TrackInfoForm getTrackStatus() {
		if (trackStatus == null)
			trackStatus = new TrackInfoForm();
		return trackStatus;
	}

	public static synchronized GpsInfoForm getGpsStatus() {
		if (gpsStatus == null)
			gpsStatus = new GpsInfoForm();
		return gpsStatus;
	}

	public static void display(Displayable next) {
		display.setCurrent(next);
	}

	/** Shows text until the user dismisses it, then next. */
	public static void display(String text, Displayable next) {
		alert(text, Alert.FOREVER, next);
	}

	/** Shows text for the given seconds, then next. */
	public static void display(String text, int seconds, Displayable next) {
		// Alert timeouts are in milliseconds: 2 seconds gives 2000.
		alert(text, seconds * 1000, next);
	}

	/** Shows the alert after the screen changes already queued, such as the emulator's Menu's. */
	private static void alert(String text, int timeout, final Displayable next) {
		final Alert alert = new Alert("Maply", text, null, AlertType.INFO);
		alert.setTimeout(timeout);
		display.callSerially(new Runnable() {
			public void run() {
				display.setCurrent(alert, next);
			}
		});
	}

	public static void display(Exception e, Displayable next) {
		e.printStackTrace();
		display(e.toString(), next);
	}

	public static void getback() {
		display(mainMenu);
	}

	/** Stops recording, disconnects the GPS and goes back to the main menu. */
	public static void stop() {
		// Unlike destroyApp, this makes the recorder and receiver if they do not exist yet.
		getTrack().stop();
		getGps().disconnect();
		getback();
	}

	public static void exit() {
		// The platform does not call destroyApp after notifyDestroyed, so cleanup must run first.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	public static boolean bluetoothCapable() {
		try {
			// This only checks that the Bluetooth API class is present, without using it.
			Class.forName("javax.bluetooth.LocalDevice");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static boolean midp2Capable() {
		String profiles = System.getProperty("microedition.profiles");
		// The profile list is a string such as "MIDP-2.0", so a substring match is enough.
		return profiles != null && profiles.indexOf("MIDP-2") >= 0;
	}

	/** The record store name of a track started at the given time: yyyyMMdd-HHmmss. */
	public static String getDateString(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		return digits(calendar, false) + "-" + digits(calendar, true);
	}

	/** 1: today, yyyyMMdd; 2: now, yyyyMMddHHmmss. */
	public static String getDateStr(int kind) {
		Calendar calendar = Calendar.getInstance();
		// Any kind other than 2 gives the date alone.
		return kind == 2 ? digits(calendar, false) + digits(calendar, true) : digits(calendar, false);
	}

	private static String digits(Calendar calendar, boolean timeOfDay) {
		int[] fields = timeOfDay
				? new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND }
				: new int[] { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH };
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < fields.length; i++) {
			// Calendar months count from 0, hence +1. Each value is padded to two digits, so
			// 9:05:07 gives 090507. The four-digit year is never padded.
			int value = calendar.get(fields[i]) + (fields[i] == Calendar.MONTH ? 1 : 0);
			if (value < 10)
				text.append('0');
			text.append(value);
		}
		return text.toString();
	}

	/** The phone's number where the platform gives one, else empty. */
	public static String getPn() {
		String number = System.getProperty("phone.number");
		return number != null ? number : "";
	}

	/** value rounded to the given decimals (0: none). */
	public static String floatToString(FixedNumber value, int decimals) {
		long scale = 1L;
		for (int i = 0; i < decimals; i++)
			scale *= 10L;
		// Adding 0.5 after scaling the absolute value, then dropping the fraction, rounds half
		// away from zero. For 2.675 to 2 decimals: 267.5 + 0.5 = 268, which gives "2.68".
		long scaled = FixedNumber.abs(value).multiply(scale).add(new FixedNumber(5L, -1L)).toLong();
		StringBuffer text = new StringBuffer();
		// There is no minus sign when the rounded value is zero: -0.004 to 2 decimals gives
		// "0.00".
		if (value.lessThan(0L) && scaled != 0)
			text.append('-');
		text.append(scaled / scale);
		if (decimals > 0)
			text.append('.').append(String.valueOf(scale + scaled % scale).substring(1));
		return text.toString();
	}
}
