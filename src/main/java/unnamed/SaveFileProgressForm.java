package unnamed;

import Maply.MaplyMidlet;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Writes the track named fileName as fileName.kml in the chosen folder on a thread of its own,
 * with a gauge that writeKml drives from 0 to 10, then returns to the parent.
 */
public final class SaveFileProgressForm extends Form implements Runnable {
	private Displayable parentForm;
	private String fileName;
	private String currentPath;
	private FileLister fileLister;
	private Gauge gauge;

	public SaveFileProgressForm(Displayable parentForm, String fileName, int mode,
			String currentPath, FileLister fileLister) {
		super("保存文件");
		this.parentForm = parentForm;
		this.fileName = fileName;
		this.currentPath = currentPath;
		this.fileLister = fileLister;
		append(gauge = new Gauge(fileName + ".kml", false, 10, 0));
		// The thread starts in the constructor, so writing begins as soon as the form is made,
		// even before it is shown.
		new Thread(this).start();
	}

	public final void run() {
		// currentPath is joined as it stands, so it must already end with a separator.
		String url = currentPath + fileName + ".kml";
		try {
			DataOutputStream output = fileLister.openForWriting(url);
			try {
				TrackRecorder2.writeKml(output, fileName, gauge);
			} finally {
				// The stream is closed before its connection.
				output.close();
				fileLister.closeConnection();
			}
			// Reported only after both closes succeed. A failure while closing shows the error
			// instead.
			MaplyMidlet.display("已保存: " + url, 2, parentForm);
		} catch (Exception e) {
			MaplyMidlet.display(e, parentForm);
		}
	}
}
