/*
 * Shows either a single status line or the names of the Bluetooth devices in AppResources.devices,
 * on an implicit list whose commands go to the shared AppResources listener.
 */
package unnamed;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public final class DeviceList extends List {
	public DeviceList() {
		super("GPS列表", List.IMPLICIT);
		addCommand(new Command("连接GPS", Command.SCREEN, 1));
		addCommand(new Command("搜索GPS", Command.SCREEN, 2));
		addCommand(AppResources.backCommand);
		setCommandListener(AppResources.commandListener);
	}

	public final void showStatus(String text) {
		while (super.size() > 0)
			super.delete(0);

		append(text, null);
	}

	/**
	 * Rows follow vector order. An exception from a name lookup is printed and that device gets no
	 * row. An empty vector shows one placeholder row instead.
	 */
	public final void showDevices() {
		while (super.size() > 0)
			super.delete(0);

		if (AppResources.devices.size() > 0)
			for (int i = 0; i < AppResources.devices.size(); i++)
				try {
					RemoteDevice rd = (RemoteDevice) AppResources.devices.elementAt(i);
					append(rd.getFriendlyName(false), null);
				} catch (final Exception e) {
					e.printStackTrace();
				}
		else
			append("[未找到蓝牙GPS]", null);
	}
}
