/*
 * Lets the user choose whether a track is private or public, stores the choice as a publish code
 * along with a date string, and saves the preferences. It then continues to StartForm when
 * setupDone is non-zero, or otherwise goes directly to Bluetooth device search. Cancel returns
 * through MaplyMidlet.getback.
 */
package unnamed;

import Maply.MaplyMidlet;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class TrackOptionsForm extends Form implements CommandListener {

	private ChoiceGroup prvChoice;
	private Command cancelCommand;
	private Command okCommand;
	private Displayable trackerForm;

	private static final String[] options = { "保密", "公开" };

	/**
	 * 创建一个轨迹选项窗体。
	 */
	public TrackOptionsForm(Displayable trackerForm) {
		super("轨迹选项");
		this.trackerForm = trackerForm;

		prvChoice = new ChoiceGroup("是否公开发布？", ChoiceGroup.EXCLUSIVE, options, null);
		// Private, at index 0, is preselected, so a selection always exists when OK is pressed.
		prvChoice.setSelectedIndex(0, true);

		cancelCommand = new Command("取消", Command.EXIT, 1);
		okCommand = new Command("确认", Command.OK, 1);

		append(prvChoice);
		addCommand(cancelCommand);
		addCommand(okCommand);
		setCommandListener(this);
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			Preferences preferences = MaplyMidlet.getPreferences();
			int index = prvChoice.getSelectedIndex();
			String prv = null;
			// Index 0 ("保密") is stored as "32001" and index 1 ("公开") as "0".
			if (index == 0) {
				prv = "32001";
			} else if (index == 1) {
				prv = "0";
			}
			preferences.date = MaplyMidlet.getDateStr(1);
			preferences.publishCode = prv;
			// The date and the publish code are persisted together in one save of the whole
			// preferences record.
			preferences.save();
			// setupDone is zero after a reset to defaults, so a fresh install skips StartForm and
			// opens the Bluetooth search first.
			if (preferences.setupDone != 0){
				MaplyMidlet.display(new StartForm(trackerForm));
			} else {
				if (MaplyMidlet.bluetoothCapable()) {
					MaplyMidlet.display(new BluetoothDevicePicker(trackerForm).startSearch());
				} else {
					MaplyMidlet.display("您的设备不支持蓝牙.", trackerForm);
				}
			}
		} else if (command == cancelCommand) {
			MaplyMidlet.getback();
		}
	}

}
