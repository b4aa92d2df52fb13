/*
 * Shows live track statistics on a form: recorded and sent point counts, speed, distance covered,
 * sent markers and the record store name. It reads the GPS receiver and track recorder fetched
 * from MaplyMidlet when it is built, plus counters in MaplyMidlet.qs. Values change only when
 * refresh() is called. The commands mirror GpsInfoForm: switch goes to the GPS status screen, stop
 * calls MaplyMidlet.stop(), and send marker creates a LocationNameBox for this form.
 */
package unnamed;

import Maply.MaplyMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class TrackInfoForm
		extends Form
		implements CommandListener {
	private Command stopCommand;
	private Command switchCommand;
	private Command sendMarkerCommand;
	private StringItem trackPointItem;
	private StringItem speedItem;
	private StringItem distanceItem;
	private StringItem fileNameItem;
	private StringItem sentItem;
	private GpsReceiver gpsReceiver;
	private TrackRecorder2 track;

	{
		gpsReceiver = MaplyMidlet.getGps();
		track = MaplyMidlet.getTrack();
	}

	public TrackInfoForm() {
		super("轨迹信息");

		this.append(trackPointItem = new StringItem("轨迹航点:", " \n"));
		this.append(speedItem = new StringItem("当前速度:", " \n"));
		this.append(distanceItem = new StringItem("前进距离:", " \n"));
		this.append(sentItem = new StringItem("已发送路标:", " \n"));
		this.append(fileNameItem = new StringItem("文件名:", " \n"));

		this.addCommand(stopCommand = new Command("停止", Command.STOP, 0));
		this.addCommand(switchCommand = new Command("切换", Command.SCREEN, 0));
		this.addCommand(sendMarkerCommand = new Command("发送地标", Command.SCREEN, 0));

		setCommandListener(this);
	}

	public final void refresh() {
		// The label shows speed as kilometres per hour. A null speed keeps the old text.
		final FixedNumber speed = gpsReceiver.getSpeed();
		// A null distance leaves the previous text on screen.
		final FixedNumber distance = track.totalDistance;

		// The file name, point counts and sent-marker count are rewritten on every call, unlike
		// speed and distance.
		fileNameItem.setText(track.storeName + "\n");
		trackPointItem.setText(
				"记录" + track.getRecordCount()
						+ "个,已发送" + MaplyMidlet.qs.pointsSent + '个'
						+ '\n');
		if (speed != null)
			speedItem.setText(MaplyMidlet.floatToString(speed, 1) + "公里/小时" + '\n');
		// Below 1000 the distance is shown in whole metres, so 850 shows as 850 米. From 1000 up it
		// is divided by 1000 and shown with two decimals, so 1534.6 becomes 1.5346 before
		// formatting.
		if (distance != null)
			if (distance.lessThan(1000)) {
				distanceItem.setText(MaplyMidlet.floatToString(distance, 0) + "米" + '\n');
			} else {
				distanceItem.setText(MaplyMidlet.floatToString(distance.divide(1000), 2) + "公里" + '\n');
			}
		sentItem.setText(MaplyMidlet.qs.markersSent + "个");
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == switchCommand) {
			MaplyMidlet.display(MaplyMidlet.getGpsStatus());
		} else if (command == stopCommand) {
			MaplyMidlet.stop();
		} else if (command == sendMarkerCommand) {
			new LocationNameBox(this);
		}
	}
}
