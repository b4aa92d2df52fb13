package unnamed;

import Maply.MaplyMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Reads NMEA sentences from the Bluetooth GPS receiver saved in Preferences on a thread of its own,
 * and keeps the last fix ($GPGGA) and the last speed, date and time ($GPRMC).
 */
public final class GpsReceiver implements Runnable {
	/** Signed decimal degrees, south and west negative; set after altitude, from the same fix. */
	public Coordinate position;
	/** Metres above sea level. */
	public FixedNumber altitude;
	/** Satellites in use. */
	public int satelliteCount;
	/** Fixes received since connect(). */
	public int fixCount;

	private FixedNumber speed = new FixedNumber(0L);
	private DateTime dateTime;
	private StreamConnection connection;
	private InputStream input;
	private boolean stopped;

	public final void connect() {
		this.fixCount = 0;
		// Reset before the thread starts so the reading loop does not see a stop left from an
		// earlier disconnect.
		this.stopped = false;
		new Thread(this).start();
	}

	public final void disconnect() {
		// Closing the stream also ends a read that is blocked waiting for data. The IOException
		// that follows is caught in run.
		this.stopped = true;
		close();
	}

	/** Kilometres an hour, 0 until a valid $GPRMC arrives. */
	public final FixedNumber getSpeed() {
		return this.speed;
	}

	/** UTC date and time of the last fix, null before the first. */
	public final DateTime getDateTime() {
		return this.dateTime;
	}

	public final void run() {
		try {
			// Opens RFCOMM channel 1 on the saved device address.
			this.connection = (StreamConnection) Connector.open("btspp://"
					+ MaplyMidlet.getPreferences().bluetoothAddress + ":1");
			this.input = this.connection.openInputStream();
			StringBuffer line = new StringBuffer();
			int c;
			while (!this.stopped && (c = this.input.read()) != -1) {
				if (c == '\n') {
					// trim drops the '\r' from NMEA's CRLF line endings.
					parse(line.toString().trim());
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	private void close() {
		try {
			if (this.input != null)
				this.input.close();
			if (this.connection != null)
				this.connection.close();
		} catch (IOException e) {
		}
		this.input = null;
		this.connection = null;
	}

	/** Takes one sentence; a sentence with no fix, or that cannot be read, changes nothing. */
	public final void parse(String sentence) {
		try {
			String[] field = StringSplitter.split(sentence, ",");
			// A fix quality of "0", or an empty latitude, means there is no fix.
			if (field[0].equals("$GPGGA") && !field[6].equals("0") && field[2].length() > 0) {
				Coordinate fix = new Coordinate(degrees(field[2], field[3].equals("S")),
						degrees(field[4], field[5].equals("W")));
				this.satelliteCount = Integer.parseInt(field[7]);
				this.altitude = field[9].length() > 0 ? FixedNumber.parse(field[9], 10) : new FixedNumber(0L);
				// Set last, so a sentence that fails part way leaves the previous position in
				// place.
				this.position = fix;
				this.fixCount++;
			} else if (field[0].equals("$GPRMC") && field[2].equals("A")) {
				// knots to km/h
				this.speed = field[7].length() > 0
						? FixedNumber.parse(field[7], 10).multiply(1852L).divide(1000L) : new FixedNumber(0L);
				String time = field[1];
				String date = field[9];
				// The time is hhmmss and the date ddmmyy, with the year taken as 20yy. Time
				// "080005.00" gives 8, 0, 5.
				this.dateTime = new DateTime(2000 + Integer.parseInt(date.substring(4, 6)),
						Integer.parseInt(date.substring(2, 4)), Integer.parseInt(date.substring(0, 2)),
						Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2, 4)),
						Integer.parseInt(time.substring(4, 6)));
			}
		} catch (RuntimeException e) {
		}
	}

	/** ddmm.mmmm (or dddmm.mmmm) to decimal degrees. */
	private static FixedNumber degrees(String text, boolean negative) {
		// Example: 3954.0000 / 100 = 39.54. The whole part is 39, and .54 × 100 = 54 minutes, / 60
		// = 0.9, giving 39.9.
		FixedNumber hundreds = FixedNumber.parse(text, 10).divide(100L);
		// the fraction of hundreds is minutes / 100
		FixedNumber value = FixedNumber.truncate(hundreds)
				.add(FixedNumber.fraction(hundreds).multiply(100L).divide(60L));
		return negative ? value.negate() : value;
	}
}
