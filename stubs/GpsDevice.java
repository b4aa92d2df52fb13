/*
 * Stand-in for a Bluetooth GPS receiver (a device, not rebuilt): an emulated BlueCove device
 * (bluecove.stack=emulator) that offers a serial-port (SPP) service and sends whoever connects the
 * NMEA sentences of a file, one fix a second (it pauses after each $GPGGA), from the start again
 * at the end.
 *
 * Run: java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistry=true
 *      -Dbluecove.emu.rmiRegistryPort=PORT GpsDevice walk.nmea
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public final class GpsDevice implements Runnable {
	private final List<String> sentences;
	private final long fixMillis;

	public GpsDevice(List<String> sentences, long fixMillis) {
		this.sentences = sentences;
		this.fixMillis = fixMillis;
	}

	public static void main(String[] args) throws IOException {
		List<String> sentences = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new FileReader(args[0]))) {
			for (String line; (line = reader.readLine()) != null;)
				if (line.startsWith("$"))
					sentences.add(line);
		}
		new GpsDevice(sentences, 1000L).run();
	}

	/** Serves connections, each on a thread of its own, until the process ends. */
	public void run() {
		try {
			LocalDevice device = LocalDevice.getLocalDevice();
			device.setDiscoverable(DiscoveryAgent.GIAC);
			StreamConnectionNotifier notifier = (StreamConnectionNotifier) MicroeditionConnector
					.open("btspp://localhost:0000110100001000800000805F9B34FB;name=GPS");
			System.out.println("GPS device " + device.getBluetoothAddress() + " offers SPP");
			while (true) {
				final StreamConnection connection = notifier.acceptAndOpen();
				new Thread(() -> send(connection)).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void send(StreamConnection connection) {
		try (OutputStream output = connection.openOutputStream()) {
			while (true) {
				for (String sentence : sentences) {
					output.write((sentence + "\r\n").getBytes("US-ASCII"));
					output.flush();
					if (sentence.startsWith("$GPGGA"))
						Thread.sleep(fixMillis);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the receiver hung up
		} finally {
			try {
				connection.close();
			} catch (IOException e) {
			}
		}
	}
}
