/*
 * Searches a directory tree depth first for a subdirectory with a given name, stopping at the
 * first match.
 */
package com.ixrovel.util;

import java.io.File;

public class FileUtil {

	public static boolean searchFileNameinDirectory(File parentDirectory, String folderNameToFind) {
		File[] rootDirectoryFiles = parentDirectory.listFiles();
		Boolean foundFolder = false;
		for (File file : rootDirectoryFiles) {

			// Only non-file entries are compared, so a regular file with that name does not count.
			if (!file.isFile()) {
				if (file.getName().equals(folderNameToFind)) {
					foundFolder = true;
					break;
				} else {
					if (file.isDirectory() && searchFileNameinDirectory(file, folderNameToFind)) {
						foundFolder = true;
						break;
					}
				}
			}
		}
		return foundFolder;
	}

}
