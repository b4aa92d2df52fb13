/*
 * Keeps the application settings in one record of the RMS store "preferences". The constructor
 * loads that record; if the store is missing or the record cannot be read, the fields are reset to
 * defaults and saved. save writes five ints and then seven UTF strings in a fixed order, and load
 * reads them back in the same order, so the two methods must change together. Null strings are
 * written as empty and come back as null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Preferences {

	public int setupDone;
	private int mode;
	private int state;
	public int minDistance;
	public int minTime;
	public String bluetoothAddress;
	public String deviceName;
	private String accountId;
	private String serverKey;
	public String date;
	public String publishCode;
	public String userName;

	/**
	 * 创建一个preferences类 初始化参数并且load或者save.
	 */
	public Preferences() {
		load();
	}

	/**
	 *将数据保存到默认的保存数据存储器中
	 */
	public final void save() {
		RecordStore store;
		try {
			store = RecordStore.openRecordStore("preferences", true);
		} catch (RecordStoreException e) {
			return;
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bout);
		try {
			out.writeInt(this.mode);
			out.writeInt(this.state);
			out.writeInt(this.setupDone);
			out.writeInt(this.minDistance);
			out.writeInt(this.minTime);
			out.writeUTF(nullToEmpty(bluetoothAddress));
			out.writeUTF(nullToEmpty(deviceName));
			out.writeUTF(nullToEmpty(accountId));
			out.writeUTF(nullToEmpty(serverKey));
			out.writeUTF(nullToEmpty(date));
			out.writeUTF(nullToEmpty(publishCode));
			out.writeUTF(nullToEmpty(userName));
			byte[] data = bout.toByteArray();
			// On a new store the first addRecord gets record ID 1, which is the ID later used by
			// setRecord and load.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			out.close();
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException closed) {
			}
		}
	}

	private static String nullToEmpty(String value) {
		return (value != null) ? value : "";
	}

	private static String emptyToNull(String value) {
		// readUTF never yields null, so value is always non-null here.
		return (value.length() > 0) ? value : null;
	}

	private void load() {
		RecordStore store = null;
		try {
			// Passing false means a missing store throws rather than being created; the catch
			// below then installs the defaults.
			store = RecordStore.openRecordStore("preferences", false);
			byte[] data = store.getRecord(1);
			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bin);
			this.mode = in.readInt();
			this.state = in.readInt();
			this.setupDone = in.readInt();
			this.minDistance = in.readInt();
			this.minTime = in.readInt();
			bluetoothAddress = emptyToNull(in.readUTF());
			deviceName = emptyToNull(in.readUTF());
			accountId = emptyToNull(in.readUTF());
			serverKey = emptyToNull(in.readUTF());
			date = emptyToNull(in.readUTF());
			publishCode = emptyToNull(in.readUTF());
			userName = emptyToNull(in.readUTF());
			in.close();
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (RecordStoreException closed) {
			}
			// reset preferences
			this.mode = 0;
			this.state = 0;
			this.setupDone = 0;
			// The default minimum distance and minimum time are both 10.
			this.minDistance = 10;
			this.minTime = 10;
			this.bluetoothAddress = null;
			this.deviceName = null;
			this.accountId = null;
			this.serverKey = null;
			// date and publishCode default to empty strings, but after a save and load they come
			// back as null through emptyToNull.
			this.date = "";
			this.publishCode = "";
			this.userName = "guest";
			// Writing the defaults creates the record, so the next start reads it instead of
			// resetting again.
			save();
		}
	}
}
