package tns.core.kamora.io;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter by file name extension. IPPanel only declares one and builds none, so
 * nothing of its own is written here; FileRegexFilter is the filter the pages use.
 */
public abstract class FileExtensionFilter extends FileFilter {
}
