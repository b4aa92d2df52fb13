/*
 * Shows a waiting screen while the GPS receiver connects, then starts track recording once a fix
 * arrives. The constructor connects the receiver and schedules a timer task that checks the
 * receiver's fix counter once a second. On the first positive count, the task cancels the timer,
 * starts the track and shows the track status screen. The cancel command stops the same timer,
 * disconnects the receiver and returns to the screen passed in, so the timer and receiver are
 * shared between the task and the command handler.
 */
package unnamed;

import Maply.MaplyMidlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;


public final class GpsWaitForm extends Form implements CommandListener {
    private Displayable parent;
    private Command cancelCommand;
    private GpsReceiver gps;

    private Timer timer;

    public GpsWaitForm(Displayable targetForm) {
        super("\u5f00\u59cb");
        
        this.parent = targetForm;        
        
        this.gps = MaplyMidlet.getGps();
        
        this.append(new StringItem(null, "\u8fde\u63a5GPS\u4e2d...\n"));
        
        if (MaplyMidlet.midp2Capable()) {
            // Indefinite, continuously running progress indicator (maximum -1, initial value 2);
            // indefinite gauges need MIDP 2, hence the check.
            this.append(new Gauge(null, false, -1, 2));
        }
        
        this.gps.connect();

        this.cancelCommand = new Command("\u53d6\u6d88", Command.CANCEL, 0);
        this.addCommand(this.cancelCommand);
        
        this.setCommandListener(this);
        
        this.timer = new Timer();
        // Poll once a second until the receiver reports a fix, then start recording.
        this.timer.schedule(new TimerTask() {
            public final void run() {
                if (GpsWaitForm.this.gps.fixCount > 0) {
                    // Cancelling from inside the task stops later runs, so the track is started
                    // only once.
                    GpsWaitForm.this.timer.cancel();
                    
                    try {
                        MaplyMidlet.getTrack().start();
                        MaplyMidlet.display(MaplyMidlet.getTrackStatus());
                    } catch (Exception e) {
                        // A failed start still goes on to the status screen once the error is
                        // dismissed.
                        MaplyMidlet.display(e, MaplyMidlet.getTrackStatus());
                    }
                }
            }
        }, 1L, 1000L);
    }

    public final void commandAction(Command c, Displayable displayable) {
        if (c == this.cancelCommand) {
            this.timer.cancel();
            this.gps.disconnect(); 
            MaplyMidlet.display(this.parent);
        }
    }
}
