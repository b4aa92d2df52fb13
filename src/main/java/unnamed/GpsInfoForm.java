/*
 * Shows the latest GPS reading as text items on a form: UTC time, latitude, longitude, altitude
 * and satellite count. The values come from the receiver that MaplyMidlet.getGps() returns when
 * the form is built. Nothing changes until refresh() is called, and each call copies whatever the
 * receiver holds at that moment. The commands either switch to the track status screen, call
 * MaplyMidlet.stop(), or create a LocationNameBox for this form.
 */
package unnamed;

import Maply.MaplyMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class GpsInfoForm
		extends Form
		implements CommandListener {
	private Command stopCommand;
	private Command switchCommand;
	private Command sendMarkerCommand;
	private StringItem gmtItem;
	private StringItem latitudeItem;
	private StringItem longitudeItem;
	private StringItem altitudeItem;
	private StringItem satellitesItem;
	private GpsReceiver gpsReceiver;

	{
		// The instance initializer runs before the constructor body. This is the only place the
		// field is assigned, so the form keeps the receiver it got here.
		gpsReceiver = MaplyMidlet.getGps();
	}

	public GpsInfoForm() {
		super("GPS信息");

		this.append(gmtItem = new StringItem("GMT:", ""));
		this.append(latitudeItem = new StringItem("纬度:", ""));
		this.append(longitudeItem = new StringItem("经度:", " \n"));
		this.append(altitudeItem = new StringItem("高度:", " \n"));
		this.append(satellitesItem = new StringItem("卫星数:", " \n"));

		this.addCommand(stopCommand = new Command("停止", Command.STOP, 0));
		this.addCommand(switchCommand = new Command("切换", Command.SCREEN, 0));
		this.addCommand(sendMarkerCommand = new Command("发送地标", Command.SCREEN, 0));

		setCommandListener(this);
	}

	public final void refresh() {
		updateDisplay();
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == switchCommand) {
			MaplyMidlet.display(MaplyMidlet.getTrackStatus());
		} else if (command == stopCommand) {
			MaplyMidlet.stop();
		} else if (command == sendMarkerCommand) {
			new LocationNameBox(this);
		}
	}

	private void updateDisplay() {
		DateTime time = gpsReceiver.getDateTime();

		// A null time, position or altitude leaves the previous text in place, so the last known
		// value stays on screen.
		if (time != null)
			gmtItem.setText(time.toString() + '\n');
		Coordinate location = gpsReceiver.position;

		if (location != null) {
			// Coordinates are shown in decimal degrees to four places, not in the
			// degree-and-minute form that Coordinate.toString produces.
			latitudeItem.setText(MaplyMidlet.floatToString(location.latitude, 4) + '°' + '\n');
			longitudeItem.setText(MaplyMidlet.floatToString(location.longitude, 4) + '°' + '\n');
		}
		FixedNumber altitude = gpsReceiver.altitude;

		if (altitude != null)
			altitudeItem.setText(MaplyMidlet.floatToString(altitude, 0) + " m" + '\n');
		// Set on every refresh: the count is 0 before the first fix.
		satellitesItem.setText(gpsReceiver.satelliteCount + "\n");
	}
}
