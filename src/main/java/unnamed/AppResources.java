package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/** What the device search shares with DeviceList. */
public final class AppResources {
	/** The RemoteDevices found by the last search, in the order DeviceList shows them. */
	public static final Vector devices = new Vector();

	/**
	 * BluetoothDevicePicker recognises Back by identity, so screens must add this same instance.
	 */
	public static final Command backCommand = new Command("返回", Command.BACK, 1);

	/** The listener DeviceList installs: the picker that made it. */
	public static CommandListener commandListener;
}
