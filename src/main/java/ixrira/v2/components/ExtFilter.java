package ixrira.v2.components;

import java.io.File;
import java.io.FileFilter;

/**
 * Simple FileFilter class that filters 
 * the directory listing on a specific extension 
 */
public class ExtFilter implements FileFilter {
	
	private String ext;
	
	/**
	 * Constructs an ExtFilter that filters on the specified extension
	 * @param extention the extension of the files allowed through the filter
	 */
	public ExtFilter(String extention){
		ext = extention;
	}

	@Override
	public boolean accept(File f) {
		// Only the name is upper-cased, so ext must be given in upper case, e.g. ".PRE", to match.
		return f.getName().toUpperCase().endsWith(ext);
	}
	
}
