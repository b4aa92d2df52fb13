/*
 * Runs a device inquiry and handles the commands of both the DeviceList it shows and any error
 * alert it returns instead. Found devices collect in the shared AppResources.devices vector, which
 * the list shows once the inquiry completes. Picking a row saves that device's address and name in
 * Preferences with setupDone 1, then moves on to a GpsWaitForm. Back, or the end of the alert,
 * returns to the screen given at construction.
 */
package unnamed;

import Maply.MaplyMidlet;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Searches for Bluetooth devices, lists them in a DeviceList and saves the one the user picks as
 * the GPS receiver.
 */
public final class BluetoothDevicePicker implements CommandListener, DiscoveryListener {
	private Displayable parent;
	private DeviceList deviceList;

	public BluetoothDevicePicker(Displayable parent) {
		this.parent = parent;
	}

	/** Starts a device inquiry and returns the list to show; the list fills in when it ends. */
	public final Displayable startSearch() {
		// Set before the DeviceList is made, so the list made next can take this picker from
		// AppResources.
		AppResources.commandListener = this;
		deviceList = new DeviceList();
		try {
			search();
		} catch (BluetoothStateException e) {
			Alert alert = new Alert(null, "蓝牙无法启动: " + e.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(3000);
			// With a listener set, the alert's end comes here as DISMISS_COMMAND.
			alert.setCommandListener(this);
			return alert;
		}
		return deviceList;
	}

	private void search() throws BluetoothStateException {
		// Clearing first keeps a repeated search from showing devices found by an earlier one;
		// results come back through deviceDiscovered and inquiryCompleted.
		AppResources.devices.removeAllElements();
		deviceList.showStatus("[搜索蓝牙GPS中...]");
		LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == AppResources.backCommand || command == Alert.DISMISS_COMMAND) {
			MaplyMidlet.display(parent);
		} else if (command.getLabel().equals("搜索GPS")) {
			try {
				search();
			} catch (BluetoothStateException e) {
				MaplyMidlet.display(e, deviceList);
			}
		} else if (command == List.SELECT_COMMAND || command.getLabel().equals("连接GPS")) {
			int index = deviceList.getSelectedIndex();
			// With nothing found, the list still shows a status row at index 0 while the vector is
			// empty, so selecting that row returns here and nothing is saved.
			if (index < 0 || index >= AppResources.devices.size())
				return;
			RemoteDevice device = (RemoteDevice) AppResources.devices.elementAt(index);
			Preferences preferences = MaplyMidlet.getPreferences();
			preferences.bluetoothAddress = device.getBluetoothAddress();
			try {
				// Passing false lets the stack answer from what it already knows; if this still
				// fails, the address is used as the name.
				preferences.deviceName = device.getFriendlyName(false);
			} catch (Exception e) {
				preferences.deviceName = device.getBluetoothAddress();
			}
			preferences.setupDone = 1;
			preferences.save();
			MaplyMidlet.display(new GpsWaitForm(parent));
		}
	}

	public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
		// contains compares with RemoteDevice.equals, so a device reported twice is listed once.
		if (!AppResources.devices.contains(device))
			AppResources.devices.addElement(device);
	}

	public final void inquiryCompleted(int discoveryType) {
		deviceList.showDevices();
	}

	public final void servicesDiscovered(int transactionId, ServiceRecord[] records) {
	}

	public final void serviceSearchCompleted(int transactionId, int responseCode) {
	}
}
