/*
 * Records a GPS track on a background thread into a record store per session, queues points for
 * sending, and can export a stored track as KML. start() reads preferences, opens a store named
 * after the current time and launches run(). run() wakes every two seconds to update moving and
 * stopped time and the running distance, and, when the time and distance thresholds allow, saves a
 * point both to the store and to the send queue. stop() sets the flag and closes the store; the
 * thread sees the flag after its current sleep. writeKml reads a store back by name and writes
 * Start, Track and End placemarks.
 */
package unnamed;

import Maply.MaplyMidlet;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;


public final class TrackRecorder2 implements Runnable {

    private RecordStore store = null;
    /**
     * Assigned before the store is opened, so a failed open still leaves the new name here.
     */
    public String storeName = "";

    private String userName;
    private String phoneNumber;

    private boolean stopped;
    private FixedNumber minDistance;
    public FixedNumber totalDistance;

    private long intervalMs;

    /**
     * Milliseconds spent below speed 3 and at or above it, added per sample by run(); start()
     * resets both.
     */
    private int movingMs;
    private int stoppedMs;

    private String mapId;
    
    /**
     * Throws RecordStoreException when the store cannot be opened; then no thread is started and
     * the caller decides what to show.
     */
    public final void start() throws RecordStoreException {
        Preferences pref = MaplyMidlet.getPreferences();
        this.minDistance = new FixedNumber(pref.minDistance);
        this.totalDistance = new FixedNumber(0L);
        // minTime is in seconds. For example, 30 gives 30000 ms between saved points.
        this.intervalMs = pref.minTime * 1000;
        
        this.movingMs = 0;
        this.stoppedMs = 0;

        this.store = null;
        
        this.userName = pref.userName;
        this.mapId = pref.publishCode;

        try {
            this.storeName = MaplyMidlet.getDateString(System.currentTimeMillis());

            this.phoneNumber = MaplyMidlet.getPn();

            // true creates the store if it is missing; each start() uses a name built from its own
            // start time.
            this.store = RecordStore.openRecordStore(this.storeName, true);

            this.stopped = false;
            new Thread(this).start();
            
        } catch (RecordStoreException exception) {
            if (this.store != null) {
                this.store.closeRecordStore();
            }
            throw exception;
        }
    }
    
    /**
     * The thread is not interrupted: it exits after its current sleep, up to two seconds later,
     * and a point it tries to save meanwhile finds no store or a closed one.
     */
    public final void stop() {
        this.stopped = true;
        
        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            } catch (Exception exception) {
            }
            this.store = null;
        }
    }

    /**
     * Returns 0 when no store is open or the count cannot be read.
     */
    public final int getRecordCount() {
        int recordCount = 0;
        
        if (this.store != null) {
            try {
                recordCount = this.store.getNumRecords();
            } catch (Exception exception) {
            }
        }
        
        return recordCount;
    }

    public final void run() {
        Coordinate previousFix = null;
        Coordinate lastRecorded = null;
        
        // lastRecordTime starting at 0 lets the first sample pass the interval check, and it keeps
        // passing on every sample until a point is actually saved.
        long lastSampleTime = 0;
        long lastRecordTime = 0;

        GpsReceiver gps = MaplyMidlet.getGps();
        
        try {
            while (!this.stopped) {
                Thread.sleep(2000L);
                
                long now = System.currentTimeMillis();
                // The first sample sets lastSampleTime to now, so its timeDiff is 0.
                if(lastSampleTime == 0) {
                    lastSampleTime = now;
                }
                long timeDiff = now - lastSampleTime;
                lastSampleTime = now; 

                // Example: samples 2000 ms apart at speed 2 add 2000 to stoppedMs; at speed 3 or
                // more they go to movingMs.
                if(gps.getSpeed().lessThan(3L)) {
                    this.stoppedMs += timeDiff;
                } else {
                    this.movingMs += timeDiff;
                }

                Coordinate currentCoord = gps.position;

                if (currentCoord != null) {
                    // The first reading is compared with itself, giving a distance of 0.
                    if (previousFix == null) {
                        previousFix = currentCoord; 
                    }
                    FixedNumber distance = previousFix.distanceTo(currentCoord);
                    previousFix = currentCoord;
                    
                    // Jumps of 100 or more are ignored for the total distance.
                    if (distance.lessThan(100L)) {
                        // Example: steps of 40 and then 150 add only 40 to the total.
                        this.totalDistance = this.totalDistance.add(distance);         
                    }
                    
                    // A point is saved only when intervalMs has passed since the last save. It
                    // must also have moved more than minDistance from the last saved point and have
                    // both axes at 1 or more.
                    if(now - lastRecordTime >= this.intervalMs) {
                        // For the first save the distance is 0, so the first point is written only
                        // if minDistance is below 0.
                        if (lastRecorded == null) {
                            lastRecorded = currentCoord;
                        }
                        // Example with minDistance 20: the first sample sets lastRecorded and
                        // saves nothing; later samples are measured from that first fix, and the
                        // first one more than 20 away is saved, which also starts the interval
                        // timing.
                        FixedNumber gpsDistance = lastRecorded.distanceTo(currentCoord);
                        
                        // A latitude or longitude below 1 counts as no fix, the same test used
                        // when naming a location.
                        if (!currentCoord.longitude.lessThan(1L) && !currentCoord.latitude.lessThan(1L)) {
                            if (gpsDistance.greaterThan(this.minDistance)) {
                                this.recordPoint(currentCoord);
                                
                                lastRecordTime = now;
                                lastRecorded = currentCoord;
                                
                                // Queue record fields: pp, latitude, longitude, altitude, date,
                                // user name, phoneNumber, distance from the previous saved point,
                                // speed and map id.
                                String postString = "pp,";
                                postString += MaplyMidlet.floatToString(currentCoord.latitude, 6)+",";
                                postString += MaplyMidlet.floatToString(currentCoord.longitude, 6)+",";
                                postString += MaplyMidlet.floatToString(gps.altitude, 0)+",";
                                postString += MaplyMidlet.getDateStr(2)+",";
                                postString += this.userName+",";
                                postString += this.phoneNumber+",";
                        
                                postString += MaplyMidlet.floatToString(gpsDistance, 0)+",";
                                
                                postString += MaplyMidlet.floatToString(gps.getSpeed(), 0)+",";
                                postString += this.mapId;
                                
                                MaplyMidlet.qs.addPoint(postString);
                            }
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
        }
    }
    
    // Stores latitude and longitude, scaled by 46603, as two 24-bit values.
    private void recordPoint(Coordinate c) {
        try {
        	byte[] item = new byte[6];
        	int val;
            // Only the low 24 bits of the scaled value are kept, high byte first; for example 30
            // gives 30 × 46603 = 1398090 = 0x15554A, stored as 0x15, 0x55, 0x4A. Scaled values
            // must lie within -8388608 to 8388607 to come back intact from the sign extension in
            // writeKmlBody.
            val = (int) (c.latitude.multiply(46603L).toLong());
            item[0] = (byte) (0xFF & (val >> 16));
            item[1] = (byte) (0xFF & (val >> 8));
            item[2] = (byte) (0xFF & val);

            val = (int) (c.longitude.multiply(46603L).toLong());
            item[3] = (byte) (0xFF & (val >> 16));
            item[4] = (byte) (0xFF & (val >> 8));
            item[5] = (byte) (0xFF & val);

            // stop() may close and null the field meanwhile: a closed store throws, and is caught
            RecordStore store = this.store;
            if (store != null) {
                // A store error is swallowed below, so the point is then missing from the store
                // but is still queued for sending by run().
                store.addRecord(item, 0, item.length);
            }
            
        } catch (RecordStoreException e) {
        }
    }

    /**
     * The caller owns the output stream, which is not closed here; the gauge may be null.
     */
    public static void writeKml(DataOutputStream output, String storeName, Gauge gauge) throws IOException, RecordStoreException {
        writeKmlBody(output, storeName, gauge);
    }
    
    private static void writeKmlBody(DataOutputStream output, String storeName, Gauge gauge) throws IOException, RecordStoreException {
        RecordStore store = null;
        
        try {
            output.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n".getBytes());
            output.write("<kml xmlns=\"http://www.google.com/earth/kml/2\">\r\n".getBytes());
            output.write("  <Document>\r\n".getBytes());
            output.write("    <name>geo.example GPS\u5728\u7ebf</name>\r\n".getBytes("UTF-8"));
            
            output.write("    <Style id=\"waypoint\">\r\n".getBytes());
            output.write("      <IconStyle>\r\n".getBytes());
            output.write("        <Icon>\r\n".getBytes());
            output.write("          <href>root://icons/bitmap-4.png</href>\r\n".getBytes());
            output.write("          <x>160</x>\r\n".getBytes());
            output.write("          <w>32</w>\r\n".getBytes());
            output.write("          <h>32</h>\r\n".getBytes());
            output.write("        </Icon>\r\n".getBytes());
            output.write("      </IconStyle>\r\n".getBytes());
            output.write("    </Style>\r\n".getBytes());
            
            output.write("    <Style id=\"track\">\r\n".getBytes());
            output.write("      <LineStyle>\r\n".getBytes());
            output.write("        <color>ff00ff00</color>\r\n".getBytes());
            output.write("        <width>2.5</width>\r\n".getBytes());
            output.write("      </LineStyle>\r\n".getBytes());
            output.write("    </Style>\r\n".getBytes());
            
            // false means the store must already exist; a missing name throws RecordStoreException
            // after the header and styles have been written.
            store = RecordStore.openRecordStore(storeName, false);
            // With zero records the loop body never runs and the output holds only the header and
            // styles.
            int records = store.getNumRecords();
            
            byte[] b = new byte[6];
            // Record ids are read as 1 to the record count, which fits a store that start()
            // created fresh and recordPoint only appends to.
            for (int i = 1; i <= records; i++) {
                store.getRecord(i, b, 0);

                // Rebuild the 24-bit values and sign-extend them.
                int lat = (b[0] << 16 & 0xFF0000) | (b[1] << 8 & 0xFF00) | (b[2] & 0xFF);
                // Example: bytes 0xFF 0xFF 0xFF give 0xFFFFFF; bit 23 is set, so the top byte is
                // filled and the value becomes -1, while 0x15 0x55 0x4A stays 1398090.
                lat |= ((lat & 0x800000) != 0) ? 0xFF000000 : 0;

                int lng = (b[3] << 16 & 0xFF0000) | (b[4] << 8 & 0xFF00) | (b[5] & 0xFF);
                lng |= ((lng & 0x800000) != 0) ? 0xFF000000 : 0;

                // The first point opens the Start placemark and the track line and is also the
                // line's first vertex; with a single record the same pass also closes the line and
                // writes End at that point.
                if(i == 1) {
                    output.write("    <Placemark>\r\n".getBytes());
                    output.write("      <name>Start</name>\r\n".getBytes());
                    output.write("      <styleUrl>#waypoint</styleUrl>\r\n".getBytes());
                    output.write("      <Point>\r\n".getBytes());
                    output.write("        <coordinates>\r\n".getBytes());

                    writeCoordinate(output, lat, lng);

                    output.write("        </coordinates>\r\n".getBytes());
                    output.write("      </Point>\r\n".getBytes());
                    output.write("    </Placemark>\r\n".getBytes());

                    output.write("    <Placemark>\r\n".getBytes());
                    output.write("      <name>Track</name>\r\n".getBytes());
                    output.write("      <styleUrl>#track</styleUrl>\r\n".getBytes());
                    output.write("      <LineString>\r\n".getBytes());
                    output.write("        <coordinates>\r\n".getBytes());
                }

                writeCoordinate(output, lat, lng);
                
                if(i == records) {
                    output.write("        </coordinates>\r\n".getBytes());
                    output.write("      </LineString>\r\n".getBytes());
                    output.write("    </Placemark>\r\n".getBytes());

                    output.write("    <Placemark>\r\n".getBytes());
                    output.write("      <name>End</name>\r\n".getBytes());
                    output.write("      <styleUrl>#waypoint</styleUrl>\r\n".getBytes());
                    output.write("      <Point>\r\n".getBytes());
                    output.write("        <coordinates>\r\n".getBytes());

                    writeCoordinate(output, lat, lng);

                    output.write("        </coordinates>\r\n".getBytes());
                    output.write("      </Point>\r\n".getBytes());
                    output.write("    </Placemark>\r\n".getBytes());
                }

                if(gauge != null) {
                	 // The gauge runs from 0 to 10 across the export; for example record 3 of 7
                	 // sets 30 / 7 = 4.
                	 gauge.setValue(i * 10 / records);
                }

                try {
                    // Each record costs at least 100 ms, so 500 points take at least 50 seconds;
                    // an interrupt just skips the pause.
                    Thread.sleep(100L);
                } catch (InterruptedException ie) {
                }
            }
            
            output.write("  </Document>\r\n".getBytes());
            output.write("</kml>\r\n".getBytes());

        } finally {
            try {
                if (store != null) {
                    // Close errors are swallowed so they cannot replace an exception already
                    // thrown from the body.
                    store.closeRecordStore();
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Writes one KML tuple as longitude, latitude and altitude 0, dividing each stored integer
     * back by 46603.
     */
    private static void writeCoordinate(DataOutputStream output, int lat, int lng) throws IOException {
        output.write(new FixedNumber(lng).divide(46603L).toString().getBytes());
        output.write(",".getBytes());
        output.write(new FixedNumber(lat).divide(46603L).toString().getBytes());
        output.write(",0\r\n".getBytes());

    }
}
