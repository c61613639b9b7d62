package tns.core.jutil;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads one entry of a zip file (an install package or a backup archive) as an InputStream.
 * Closing it closes the zip file.
 */
public class ZipEntryStream extends FilterInputStream {

	public ZipEntryStream(String entryName, String zipFilePath) throws IOException {
		super(null);
		_zip = new ZipFile(zipFilePath);
		_entry = _zip.getEntry(entryName);
		if (_entry == null) {
			_zip.close();
			throw new FileNotFoundException(entryName + " not found in " + zipFilePath);
		}
		in = _zip.getInputStream(_entry);
	}

	/**
	 * The uncompressed size of the entry.
	 */
	public int getSize() {
		return (int)_entry.getSize();
	}

	public void close() throws IOException {
		_zip.close();
	}

	ZipFile _zip;
	ZipEntry _entry;
}
