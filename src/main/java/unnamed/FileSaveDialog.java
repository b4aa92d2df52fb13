package unnamed;

import Maply.MaplyMidlet;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** A dialog for choosing where to save a file. */
public final class FileSaveDialog extends List implements CommandListener {

    /** The displayable to go back to. */
    private Displayable previous;

    /** The default file name. */
    private String fileName;

    /** The mode of the dialog. */
    private int mode;

    /** The OK command. */
    private Command okCommand;

    /** The cancel command. */
    private Command cancelCommand;

    /** File access helper, loaded by class name. */
    private FileLister fileAccess;

    /**
     * Constructor for the FileSaveDialog object
     *
     * @param previous the screen to go back to
     * @param fileName the default file name for the saved file
     * @param mode     the browsing mode
     */
    public FileSaveDialog(Displayable previous, String fileName, int mode) throws
            ClassNotFoundException,
            InstantiationException,
            IllegalAccessException {
        super("\u4fdd\u5b58\u6587\u4ef6\u5230:", List.IMPLICIT);
        this.previous = previous;
        this.fileName = fileName;
        this.mode = mode;
        
        // Class lookup or instantiation failures propagate from this constructor as the declared
        // exceptions.
        fileAccess = (FileLister)Class.forName("unnamed.FileLister").newInstance();
        

        Enumeration root = fileAccess.listRoots();
        // Each root name becomes one list entry; getString later reads it back to build the URL.
        while (root.hasMoreElements()) {
            String s = (String) root.nextElement();
            append(s, null);
        }
        okCommand = new Command("\u786e\u8ba4", Command.OK, 0);
        addCommand(okCommand);
        cancelCommand = new Command("\u53d6\u6d88", Command.CANCEL, 0);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
     * Handles the user actions.
     *
     * @param command     Command
     * @param displayable Displayable
     */
    public final void commandAction(Command command, Displayable displayable) {
        // An IMPLICIT list fires SELECT_COMMAND on selection, so choosing a root and pressing OK
        // both open the browser.
        if (command == okCommand || command == List.SELECT_COMMAND) {
            // The selected root name is prefixed with the file URL scheme and empty host.
            String url = "file:///" + getString(getSelectedIndex());
            try {
                MaplyMidlet.display(new FileBrowserList(previous, fileName, mode,
                        url, this, fileAccess));
            }
            catch (Exception e) {
                MaplyMidlet.display(e, previous);
            }
        }
        else if (command == cancelCommand) {
            MaplyMidlet.display(previous);
        }
    }
}
