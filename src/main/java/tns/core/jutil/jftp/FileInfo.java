package tns.core.jutil.jftp;

/**
 * One entry of a remote directory listing: its name, and whether it is a plain file.
 */
public class FileInfo {

	public FileInfo(String name, boolean file) {
		_name = name;
		_file = file;
	}

	public String getName() {
		return _name;
	}

	public boolean isFile() {
		return _file;
	}

	String _name;
	boolean _file;
}
