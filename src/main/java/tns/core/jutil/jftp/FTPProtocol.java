package tns.core.jutil.jftp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tns.core.jutil.ftp.FtpClient;
import tns.core.jutil.regex.RegExp;

/**
 * The file jobs of the software management wizard on a unit's FTP service, done through an
 * FtpClient. Each server reply becomes the status that getStatus returns and that the
 * StatusListeners receive.
 */
public class FTPProtocol {

	public FTPProtocol() {
	}

	public String getStatus() {
		return _status;
	}

	public synchronized void addStatusListener(StatusListener l) {
		_statusListener.addElement(l);
	}

	public synchronized void removeStatusListener(StatusListener l) {
		_statusListener.removeElement(l);
	}

	/**
	 * Connects to the FTP port of host: 21, or the value of the system property ftp.port.
	 */
	public void connect(String host) throws IOException {
		_client = new FtpClient(host, Integer.getInteger("ftp.port", 21).intValue());
		_ascii = false;
		fireStatusChange();
	}

	public void login(String user, String passwd) throws IOException {
		command("USER " + user);
		command("PASS " + passwd);
	}

	public void disconnect() throws IOException {
		_client.close();
		fireStatusChange();
	}

	/**
	 * "ASCII" sends text with the server's line ends; any other type ("BINARY") sends bytes as
	 * they are.
	 */
	public void setType(String type) throws IOException {
		_ascii = type.equals("ASCII");
		command(_ascii ? "TYPE A" : "TYPE I");
	}

	/**
	 * Makes dir the current remote directory; an absolute dir starts at the root of the server.
	 */
	public void changeDir(String dir, boolean absolute) throws IOException {
		command("CWD " + dir);
	}

	/**
	 * Stores what in holds as remoteName in the current remote directory, and closes in.
	 * localName names the source.
	 */
	public void putFile(String localName, InputStream in, String remoteName) throws IOException {
		try {
			if (_ascii) {
				Writer out = _client.getWriter("STOR " + remoteName);
				new InputStreamReader(in).transferTo(out);
				out.close();
			} else {
				OutputStream out = _client.getOutputStream("STOR " + remoteName);
				in.transferTo(out);
				out.close();
				_client.closeTransferSocket();
			}
		} finally {
			in.close();
		}
		fireStatusChange();
	}

	public void putFileInBytes(String localName, String content, String remoteName) throws IOException {
		putFile(localName, new ByteArrayInputStream(content.getBytes()), remoteName);
	}

	/**
	 * Deletes the files of remoteDir whose names match pattern (see convertToRegex), whatever
	 * their case, and leaves remoteDir the current remote directory.
	 */
	public void removeRemoteFiles(String remoteDir, String pattern) throws IOException {
		RegExp re = new RegExp("(?i)" + convertToRegex(pattern));
		Vector files = list(remoteDir);
		for (int i = 0; i < files.size(); i++) {
			FileInfo fi = (FileInfo)files.elementAt(i);
			if (fi.isFile() && re.match(fi.getName()) != null) {
				command("DELE " + fi.getName());
			}
		}
	}

	/**
	 * Writes each file of remoteDir into zo, as an entry named after the file, and returns the
	 * FileInfo of every entry of remoteDir.
	 */
	public Vector getAllFilesCompressed(String remoteDir, ZipOutputStream zo) throws IOException {
		Vector files = list(remoteDir);
		for (int i = 0; i < files.size(); i++) {
			FileInfo fi = (FileInfo)files.elementAt(i);
			if (!fi.isFile()) continue;
			zo.putNextEntry(new ZipEntry(fi.getName()));
			InputStream in = _client.getInputStream("RETR " + fi.getName());
			in.transferTo(zo);
			in.close();
			_client.closeTransferSocket();
			zo.closeEntry();
			fireStatusChange();
		}
		return files;
	}

	/**
	 * Turns a file name pattern into a RegExp pattern: '*' stands for any run of characters and
	 * '?' for one character; the others stay as they are, so "2.1*" gives "2.1.*".
	 */
	public static String convertToRegex(String glob) {
		return glob.replace("?", ".").replace("*", ".*");
	}

	/**
	 * Makes dir the current remote directory and lists it. The lines are Unix style, such as
	 * "-rw-r--r-- 1 user group 120 Jan 01 12:00 rc.jav": '-' first marks a plain file.
	 */
	Vector list(String dir) throws IOException {
		changeDir(dir, true);
		Vector files = new Vector();
		BufferedReader in = new BufferedReader(new InputStreamReader(_client.getInputStream("LIST")));
		String ln;
		while ((ln = in.readLine()) != null) {
			files.addElement(new FileInfo(ln.substring(ln.lastIndexOf(' ') + 1), ln.charAt(0) == '-'));
		}
		in.close();
		_client.closeTransferSocket();
		fireStatusChange();
		return files;
	}

	void command(String cmd) throws IOException {
		_client.sendCommand(cmd);
		fireStatusChange();
	}

	void fireStatusChange() {
		_status = _client.getResponse().getMessage();
		Vector listeners = (Vector)_statusListener.clone();
		for (int i = 0; i < listeners.size(); i++) {
			((StatusListener)listeners.elementAt(i)).statusChanged(_status);
		}
	}

	FtpClient _client;
	boolean _ascii = false;
	String _status = "";
	Vector _statusListener = new Vector();
}
