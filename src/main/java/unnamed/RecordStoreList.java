/*
 * Lists each record store of the suite except "preferences" as a track. OK or a selection opens a
 * FileSaveDialog for the chosen name with mode 0, and any failure is shown over this list.
 */
package unnamed;

import Maply.MaplyMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/** The recorded tracks: every record store but "preferences". Choosing one saves it as KML. */
public final class RecordStoreList extends List implements CommandListener {
	private Displayable parent;
	private Command okCommand;
	private Command backCommand;

	public RecordStoreList(Displayable parent) {
		super("轨迹", List.IMPLICIT);
		this.parent = parent;

		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; i < stores.length; i++)
			if (!stores[i].equals("preferences"))
				append(stores[i], null);

		addCommand(okCommand = new Command("确认", Command.OK, 0));
		addCommand(backCommand = new Command("返回", Command.BACK, 0));
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		// An IMPLICIT list sends SELECT_COMMAND when a row is picked, so both paths end here. With
		// no rows, getSelectedIndex is -1, getString throws, and the catch shows that error
		// instead.
		if (command == okCommand || command == List.SELECT_COMMAND) {
			try {
				MaplyMidlet.display(new FileSaveDialog(this, getString(getSelectedIndex()), 0));
			} catch (Exception e) {
				MaplyMidlet.display(e, this);
			}
		} else if (command == backCommand) {
			MaplyMidlet.display(parent);
		}
	}
}
