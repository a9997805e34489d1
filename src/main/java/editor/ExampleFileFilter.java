package editor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts directories and the files with one of the
 * given extensions, in any case.
 */
public class ExampleFileFilter extends FileFilter {
	private String[] extensions = null; // Extensions without the dot.
	private String description = null; // Text shown in the chooser.

	/**
	 * Constructor.
	 * 
	 * @param extension
	 *            the extension accepted, without the dot.
	 * @param description
	 *            the text shown in the chooser.
	 */
	public ExampleFileFilter(String extension, String description) {
		this(new String[] { extension }, description);
	}

	/**
	 * Constructor.
	 * 
	 * @param extensions
	 *            the extensions accepted, without the dot.
	 * @param description
	 *            the text shown in the chooser.
	 */
	public ExampleFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			if (name.endsWith("." + extensions[i].toLowerCase()))
				return true;
		}
		return false;
	}

	/**
	 * The description followed by its extensions, for example "Portable
	 * graphics network (*.png)".
	 */
	public String getDescription() {
		String list = "";
		for (int i = 0; i < extensions.length; i++) {
			list += (i > 0 ? ", " : "") + "*." + extensions[i];
		}
		return description + " (" + list + ")";
	}
}
