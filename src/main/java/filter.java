import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files with one ending in a file chooser.
 */
public class filter extends FileFilter {

	private String ending;

	public filter(String ending) {
		this.ending = ending;
	}

	public boolean accept(File f) {
		// Folders always pass, so the chooser can still open them.
		return f.isDirectory() || f.getName().endsWith(ending);
	}

	public String getDescription() {
		return "*" + ending;
	}
}
