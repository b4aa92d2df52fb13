/*
 * A directory browser for choosing where to save. Row 0 saves into the current path, row 1 goes
 * back one screen, and every later row is a subdirectory. Picking a subdirectory pushes a new
 * FileBrowserList with this one as its callerForm, so the chain of screens works as a directory
 * stack. Cancel jumps straight back to parentForm, however deep the chain is.
 */
package unnamed;

import Maply.MaplyMidlet;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class FileBrowserList extends List implements CommandListener {

	private Command okCommand;
	private Command cancelCommand;
	private Displayable parentForm;
	private Displayable callerForm;
	private String fileName;
	private int mode;
	private String currentPath;
	private FileLister fileLister;

	public FileBrowserList(Displayable parentForm, String fileName, int mode,
			String currentPath, Displayable callerForm,
			FileLister fileLister) throws IOException {
		super(currentPath, List.IMPLICIT);
		this.parentForm = parentForm;
		this.fileName = fileName;
		this.mode = mode;
		this.currentPath = currentPath;
		this.callerForm = callerForm;
		this.fileLister = fileLister;
		// The listing happens during construction, so an IOException here means no list is built;
		// commandAction reports such failures against parentForm.
		Enumeration files = this.fileLister.listFiles(currentPath);
		append("[保存]", null);
		append("[上一级目录]", null);

		while (files.hasMoreElements()) {
			String filename = (String) files.nextElement();
			// Only names ending in the platform file separator are shown, and they are treated as
			// directories; plain files are skipped.
			if (filename.endsWith(System.getProperty("file.separator"))) {
				append(filename, null);
			}
		}

		addCommand(okCommand = new Command("确认", Command.OK, 0));
		addCommand(cancelCommand = new Command("取消", Command.CANCEL, 0));
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand || command == List.SELECT_COMMAND) {
			// The two fixed rows are appended before the directory entries, so directory rows
			// always start at index 2.
			switch (getSelectedIndex()) {
			case 0:
				// save
				MaplyMidlet.display(new SaveFileProgressForm(parentForm, fileName, mode,
						currentPath, fileLister));
				break;
			case 1:
				// go to parent directory (prev form)
				MaplyMidlet.display(callerForm);
				break;
			default:
				// Directory names keep their trailing separator, so with currentPath "e:/" and
				// entry "maps/" the new path is "e:/maps/".
				String newPath = currentPath + getString(getSelectedIndex());
				try {
					MaplyMidlet.display(new FileBrowserList(parentForm, fileName, mode,
							newPath, this, fileLister));
				} catch (IOException e) {
					MaplyMidlet.display(e, parentForm);
				}
				break;
			}
		} else if (command == cancelCommand) {
			// return to the parent form
			MaplyMidlet.display(parentForm);
		}
	}
}
