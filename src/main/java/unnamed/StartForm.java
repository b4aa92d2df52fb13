/*
 * A prompt asking whether to connect to GPS that shows the stored Bluetooth address. Yes opens
 * GpsWaitForm and passes parent on, No returns to parent, and the search command opens a Bluetooth
 * device picker or a notice when the device has no Bluetooth support.
 */
package unnamed;

import Maply.MaplyMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class StartForm extends Form implements CommandListener {

	private Command yesCommand;
	private Command noCommand;
	private Command searchCommand;
	private Displayable parent;

	public StartForm(Displayable parent) {
		super("开始");
		this.parent = parent;

		Preferences preferences = MaplyMidlet.getPreferences();

		append(new StringItem(null, "连接GPS?\n"));
		// The address is null when none has been stored, for example after preferences were reset.
		append(new StringItem("蓝牙:", preferences.bluetoothAddress));

		addCommand(yesCommand = new Command("是", Command.OK, 0));
		addCommand(noCommand = new Command("否", Command.CANCEL, 0));
		addCommand(searchCommand = new Command("搜索蓝牙设备", Command.SCREEN, 0));
		setCommandListener(this);
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		if (command == yesCommand) {
			MaplyMidlet.display(new GpsWaitForm(parent));
		} else if (command == noCommand) {
			MaplyMidlet.display(parent);
		} else if (command == searchCommand) {
			if (MaplyMidlet.bluetoothCapable()) {
				// The picker is given this form as its return screen, so the user comes back to
				// this prompt.
				MaplyMidlet.display(new BluetoothDevicePicker(this).startSearch());
			} else {
				MaplyMidlet.display("您的设备不支持蓝牙.", this);
			}
		}
	}
	
}
