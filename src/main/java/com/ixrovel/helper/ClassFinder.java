/*
 * Lists the top-level classes directly in a package, with no subpackages, by asking the context
 * class loader for every class-path resource matching the package path and reading each as a jar's
 * entry list or a folder's file list; each name found is loaded through addClass.
 */
package com.ixrovel.helper;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Lists the classes of a package found on the class path, in class folders and in jars.
 */
public class ClassFinder {

	public static List<Class<?>> find(String packageName) throws IOException, ClassNotFoundException {
		String packagePath = packageName.replace('.', '/');
		List<Class<?>> classes = new ArrayList<Class<?>>();
		Enumeration<URL> resources = Thread.currentThread().getContextClassLoader().getResources(packagePath);
		while (resources.hasMoreElements()) {
			URL resource = resources.nextElement();
			if (resource.getProtocol().equals("jar")) {
				JarFile jarFile = ((JarURLConnection) resource.openConnection()).getJarFile();
				Enumeration<JarEntry> entries = jarFile.entries();
				while (entries.hasMoreElements()) {
					String entryName = entries.nextElement().getName();
					// The last slash must sit right after the package path: for com/a,
					// com/a/B.class passes (slash at index 5, the path's length) but
					// com/a/b/C.class fails.
					if (entryName.startsWith(packagePath + "/") && entryName.endsWith(".class")
							&& entryName.lastIndexOf('/') == packagePath.length()) {
						// Drops the six characters of ".class" and turns slashes into dots to get
						// the class name.
						addClass(classes, entryName.substring(0, entryName.length() - 6).replace('/', '.'));
					}
				}
			} else {
				// The URL's file part is percent-encoded, so a space arrives as %20 and must be
				// decoded; listFiles gives null when the path is no readable folder.
				File[] files = new File(URLDecoder.decode(resource.getFile(), "UTF-8")).listFiles();
				if (files == null)
					continue;
				for (File file : files) {
					if (file.isFile() && file.getName().endsWith(".class")) {
						addClass(classes, packageName + "." + file.getName().substring(0, file.getName().length() - 6));
					}
				}
			}
		}
		return classes;
	}

	private static void addClass(List<Class<?>> classes, String className) throws ClassNotFoundException {
		// inner and anonymous classes are not glue or keyword classes
		if (!className.contains("$")) {
			// Class.forName also initializes the class; a ClassNotFoundException here ends the
			// whole find call.
			classes.add(Class.forName(className));
		}
	}
}
