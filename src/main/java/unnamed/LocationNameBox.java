/*
 * Lets the user name the current GPS position and queues it as a marker for sending. The
 * constructor takes latitude, longitude, altitude, date and speed as strings from the receiver,
 * and shows itself only when a fix is present. The OK handler later joins those values with the
 * typed name and the saved preferences into one comma-separated record and hands it to the send
 * queue. Both commands end by returning to the parent screen.
 */
package unnamed;

import Maply.MaplyMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class LocationNameBox extends TextBox implements CommandListener {
    
    private Command okCommand;
    private Command cancelCommand;
    
    private String latitude;
    private String longitude;
    private String altitude;
    private String date;
    
    private String speed;
    
    private Displayable parent;

    /**
     * Callers should not display this box themselves: the constructor decides which screen is
     * shown.
     */
    public LocationNameBox(Displayable parent) {
        // At most 20 characters of any kind can be typed.
        super("\u8bf7\u8f93\u5165\u5730\u70b9\u540d\u79f0", "", 20, TextField.ANY);

        this.parent = parent;
        
        this.okCommand = new Command("\u786e\u8ba4", Command.OK, 0);
        this.addCommand(this.okCommand);
        
        this.cancelCommand = new Command("\u53d6\u6d88", Command.CANCEL, 0);
        this.addCommand(this.cancelCommand);
        
        this.setCommandListener(this);
        
        GpsReceiver gps = MaplyMidlet.getGps();
        Coordinate coord = gps.position;
        // Readings below 1 in either axis are treated as no fix. The box then never shows and
        // hands control back to the parent; with a fix it shows itself.
        if(!coord.latitude.lessThan(1L) && !coord.longitude.lessThan(1L)) {
            // The values are captured here, so OK stores the position from when the box opened,
            // not from when it was confirmed.
            this.latitude = MaplyMidlet.floatToString(coord.latitude, 6);
            this.longitude = MaplyMidlet.floatToString(coord.longitude, 6);
            
            this.altitude = MaplyMidlet.floatToString(gps.altitude, 0);
            this.date = MaplyMidlet.getDateStr(2);
            
            this.speed = MaplyMidlet.floatToString(gps.getSpeed(), 0); 
            MaplyMidlet.display(this);
        } else {
            MaplyMidlet.display("GPS\u65e0\u6570\u636e\uff0c\u8fd4\u56de", 1, this.parent);
        }
    }

    public final void commandAction(Command c, Displayable displayable) {
        if (c == this.okCommand) {
            Preferences pref = MaplyMidlet.getPreferences();
            
            String mapCode = pref.publishCode;
            
            String str = this.getString();
            // An empty name becomes a fixed placeholder; otherwise commas and line breaks are
            // swapped out so the name cannot add fields or lines to the comma-separated record.
            if(str.length() < 1) {
                str = "\u672a\u547d\u540d";
            } else {
                str = str.replace(',', '\uff0c');
                str = str.replace('|', '/');
                str = str.replace('\r', ' ');
                str = str.replace('\n', ' ');
            }

            // Field order: mm, latitude, longitude, altitude, date, user name, encoded name, a '-'
            // placeholder, speed, publish code, ten fields in all.
            String addString = "mm,";
            addString += this.latitude+",";
            addString += this.longitude+",";
            addString += this.altitude+",";
            addString += this.date+",";
            addString += pref.userName+",";
            addString += UrlEncoder.encode(str, "UTF-8")+",";
            addString += "-,"+this.speed+",";
            addString += mapCode;
            
            MaplyMidlet.qs.addMarker(addString);
            
            MaplyMidlet.display("\u5730\u6807\u5df2\u8fdb\u5165\u53d1\u9001\u961f\u5217\uff0c\u8fd4\u56de", 1, this.parent);

        } else if (c == this.cancelCommand) {
            MaplyMidlet.display(this.parent);
        }
    }
}
