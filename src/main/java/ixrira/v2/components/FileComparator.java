package ixrira.v2.components;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, ignoring case as the 
 * SD card's file system does.
 */
public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File f1, File f2) {
		return f1.getName().compareToIgnoreCase(f2.getName());
	}

}
