/*
 * Wraps the MIDP file connection API to list file system roots, list a directory's entries and
 * open a file for writing. listFiles opens and closes its own read-only connection. openForWriting
 * instead keeps its connection in the shared field, so closeConnection must be called once the
 * returned stream is finished.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileLister {

	public FileConnection connection;

	public final Enumeration listRoots() {
		Enumeration e = FileSystemRegistry.listRoots();
		return e;
	}

	public final Enumeration listFiles(String aDirectory) throws IOException {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(aDirectory, Connector.READ);
			return fc.list();
		} finally {
			// Closing in finally releases the connection even when list throws.
			if (fc != null) fc.close();
		}
	}
	
	public final DataOutputStream openForWriting(String url) throws IOException
	{
		connection = (FileConnection) Connector.open(url);
		// A missing file is created before the stream is opened, and an existing one emptied.
		if (!connection.exists()){
			connection.create();
		} else {
			connection.truncate(0);
		}
		connection.setWritable(true);
		return connection.openDataOutputStream();
	}
	
	public final void closeConnection() throws IOException
	{
		if (connection != null) connection.close();
	}
}
