package tns.core.kamora.io;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows the folders and the files whose names match a pattern such
 * as "*.idu" ('*' stands for any run of characters, '?' for one).
 */
public class FileRegexFilter extends FileFilter {
	private Pattern _pattern;
	private String _description;

	public FileRegexFilter(String pattern, String description)
	{
		_pattern = Pattern.compile(pattern.replace(".", "\\.").replace("?", ".").replace("*", ".*"));
		_description = description;
	}

	public boolean accept(File f)
	{
		return f.isDirectory() || _pattern.matcher(f.getName()).matches();
	}

	public String getDescription()
	{
		return _description;
	}
}
