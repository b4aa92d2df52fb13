/*
 * Main menu form: it shows intro text and routes six commands, five to other screens through
 * MaplyMidlet.display and exit to MaplyMidlet.exit. Start is the only command with branching
 * logic, and it checks the preferences to choose among login, track options, the start form and a
 * Bluetooth device search. Each branch returns at once, so one call handles one command.
 */
package unnamed;

import Maply.MaplyMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

public final class MainMenu
		extends Form
		implements CommandListener {
	private Command helpCommand;
	private Command aboutCommand;
	private Command startCommand;
	private Command optionsCommand;
	private Command trackCommand;
	private Command exitCommand;

	public MainMenu() {
		super("Maply");

		append(new StringItem(null, "GPS在线定位\n"));
		append(new StringItem(null, "实时分享你的轨迹和地标\n"));
		append(new StringItem(null, "请到tracksite.example/showmap查看最新公开轨迹\n"));
		append(new StringItem(null, "保密轨迹请到论坛“人在旅途”版查看、下载\n"));
		append(new StringItem(null, "\n"));
		append(new StringItem(null, "版本 1.1\n"));

		startCommand = new Command("开始", Command.SCREEN, 0);
		addCommand(startCommand);

		trackCommand = new Command("轨迹", Command.SCREEN, 1);
		addCommand(trackCommand);

		optionsCommand = new Command("选项", Command.SCREEN, 1);
		addCommand(optionsCommand);

		helpCommand = new Command("帮助", Command.SCREEN, 1);
		addCommand(helpCommand);

		aboutCommand = new Command("关于", Command.SCREEN, 1);
		addCommand(aboutCommand);

		exitCommand = new Command("退出", Command.EXIT, 0);
		addCommand(exitCommand);

		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == trackCommand) {
			// The track list opens only when at least two record stores exist. With fewer, a
			// message saying no track has been recorded is shown, passing the number 3 and this
			// menu.
			if (RecordStore.listRecordStores().length < 2) {
				MaplyMidlet.display(
						"您还没有记录任何轨迹.",
						3, this);
			} else
				MaplyMidlet.display(new RecordStoreList(this));
			return;
		}

		if (command == optionsCommand) {
			MaplyMidlet.display(new OptionsForm(this));
			return;
		}

		if (command == helpCommand) {
			MaplyMidlet.display(
					"Maply能够连接GPS设备，获得位置信息，记录轨迹，并将位置和轨迹信息实时发布到网络. "
							+ "您可以通过Maply记录自己的轨迹，也可以通过网络与朋友分享自己的轨迹，或者让家人与朋友实时了解您的位置. "
							+ "轨迹发布后请登录www.tracksite.example/showmap查看您的轨迹. ",
					this);
			return;
		}

		if (command == aboutCommand) {
			MaplyMidlet.display("2008 www.tracksite.example\n", this);
			return;
		}

		if (command == startCommand) {
			final Preferences prefs = MaplyMidlet.getPreferences();

			String userName = prefs.userName;
			String onDate = prefs.date;
			String today = MaplyMidlet.getDateStr(1);

			// The checks run in order. A guest user goes to login even if the stored date is
			// stale. A date that differs from getDateStr(1) goes to track options. A nonzero
			// setupDone goes to StartForm. Otherwise a Bluetooth search starts, or a message is
			// shown if the device lacks Bluetooth.
			if ((userName.equals(null) || userName.equals("guest"))) {
				MaplyMidlet.display(new LoginForm());
			} else if (onDate == null || !onDate.equals(today)) {
				MaplyMidlet.display(new TrackOptionsForm(this));
			} else if (prefs.setupDone != 0)
				MaplyMidlet.display(new StartForm(this));
			else if (MaplyMidlet.bluetoothCapable())
				MaplyMidlet.display(
						new BluetoothDevicePicker(this).startSearch());
			else
				MaplyMidlet.display("您的设备不支持蓝牙.", this);
			return;
		}

		if (command == exitCommand)
			MaplyMidlet.exit();
	}
}
