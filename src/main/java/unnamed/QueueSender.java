package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The upload queue: recorded points ("pp,...") and place markers ("mm,...") wait here until the
 * server has taken them. Its thread, started with the MIDlet, posts up to MAX_LINES of them at
 * once, joined with '|'; lines that could not be sent stay queued for the next try.
 */
public final class QueueSender implements Runnable {
	private static final String URL = "https://geo.example/showmap/upload.php";
	private static final int MAX_LINES = 10;
	private static final long RETRY_MS = 5000L;

	/** Points sent, shown by TrackInfoForm. */
	public int pointsSent;
	/** Markers sent, shown by TrackInfoForm. */
	public int markersSent;

	private final Vector lines = new Vector();

	public final void addPoint(String line) {
		add(line);
	}

	public final void addMarker(String line) {
		add(line);
	}

	private synchronized void add(String line) {
		this.lines.addElement(line);
		// Wakes run if it is waiting on an empty queue.
		notify();
	}

	public final void run() {
		try {
			while (true) {
				int count;
				StringBuffer body = new StringBuffer();
				synchronized (this) {
					while (this.lines.isEmpty())
						wait();
					// The batch is copied under the lock, but posted outside it, so add is never
					// held up by the network.
					count = Math.min(this.lines.size(), MAX_LINES);
					for (int i = 0; i < count; i++) {
						if (i > 0)
							body.append('|');
						body.append((String) this.lines.elementAt(i));
					}
				}
				if (post(body.toString())) {
					synchronized (this) {
						// New lines are only ever appended, so the first count lines are exactly
						// the ones that were posted.
						for (int i = 0; i < count; i++) {
							if (((String) this.lines.elementAt(0)).startsWith("mm,"))
								this.markersSent++;
							else
								this.pointsSent++;
							this.lines.removeElementAt(0);
						}
					}
				} else {
					// On failure the batch stays at the head and is retried in the same order
					// after 5 s.
					Thread.sleep(RETRY_MS);
				}
			}
		} catch (InterruptedException e) {
		}
	}

	/** True when the server answered 200. */
	private static boolean post(String body) {
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(URL);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "text/plain");
			OutputStream output = connection.openOutputStream();
			output.write(body.getBytes());
			output.close();
			// Any other status counts as a failure, so those lines are sent again.
			return connection.getResponseCode() == HttpConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (IOException e) {
			}
		}
	}
}
