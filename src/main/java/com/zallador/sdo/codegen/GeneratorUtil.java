package com.zallador.sdo.codegen;

import com.zallador.sdo.impl.registry.TypeRegistry;

import java.io.File;
import java.io.Writer;
import java.util.logging.Logger;

/**
 * This class is basically a suite of utility methods used among classes present
 * in this package 
 *
 */
public class GeneratorUtil {

	/**
	 * Clears the directory of the package for the given type, i.e. all the
	 * old java classes <b>prior to generating</b> the Java from the given xml.
	 * 
	 * This method will call its companion <code>clearDirectory</code>  prodiving it 
	 * the File object for the last directory(moving up in tree using parent) 
	 */
	public static void clearDirectoryForType (TypeRegistry registry, String typeURI, 
			String codeDir, Logger logger)  {
		String packageName = registry.getPackageName(typeURI);		
		// Builds the path with the platform's separator, e.g. package a.b under codeDir c gives c/a/b.
		String fileName =codeDir +File.separator+packageName.replace('.',File.separatorChar);		
		File file = new File (fileName);
		if (!file.exists()) {
			return;			
		}
		// we start from the package's last directory and go up, below codeDir, until we
		// encounter a folder with other siblings; all folders passed are destroyed. The 
		// idea is that packages are recursive and would have empty folders as parent
		File top = new File(codeDir).getAbsoluteFile();
		file = file.getAbsoluteFile();
		while (!file.getParentFile().equals(top) && file.getParentFile().listFiles().length == 1) {
			file = file.getParentFile();
		}
		JavaGenerator.log(logger,"Clearing Directory :"+file.getPath());
		clearDirectory(file, logger);
	}


	public static void clearDirectory(File file, Logger logger) {
		// A plain file is deleted first; listFiles then returns null for it and the method returns
		// below.
		if (!file.isDirectory()) {
			file.delete();
		}
		File[] files = file.listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				JavaGenerator.log(logger,"Deleting file :"+files[i].getPath());
				files[i].delete();
			} else {
				JavaGenerator.log(logger,"Clearing Directory :"+files[i].getPath());				
				// Recursion empties subfolders before deleting them, since File.delete cannot
				// remove a non-empty directory.
				clearDirectory (new File(file, files[i].getName()), logger);
				JavaGenerator.log(logger,"Deleting Directory :"+files[i].getPath());				
				files[i].delete();
			}
		}
		// The directory itself is removed only if everything inside it was deleted.
		if (file.listFiles().length == 0) {
			JavaGenerator.log(logger,"Deleting Directory :"+file.getPath());
			file.delete();
		}		
	}
	
	/**
	 * Used to compare the size in Bytes of one file and the size of the 
	 * result of generation
	 */
	public static boolean isBytesSizeSame(Writer writer, File file) {
		long bytes = file.length();
		// getBytes uses the platform default charset, so the comparison depends on the encoding
		// the file was written with; equal sizes do not mean equal contents.
		if (writer.toString().getBytes().length == bytes){
			return true;
		}
		return false;
	}
	
	
	
}
