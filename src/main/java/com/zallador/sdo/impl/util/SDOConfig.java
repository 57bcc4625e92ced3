package com.zallador.sdo.impl.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class to manage SDOConfig settings
 * 
 */
public class SDOConfig {
	/**
	 * Default used when no bundle is found; load() overwrites it with the bundle's value.
	 */
	private static String packagePrefix = "sdo.generated";
	private static boolean isLoaded = false;
	
	static {
		// Runs once at class initialization, so getPackagePrefix() reflects the bundle before any
		// caller reads it.
		load();
	}
	/**
	 * Loads the package prefix config parameter '<b>packageprefix</b>' from
	 * the resource bundle 'com.zallador.sdo.impl.util.sdoconfig'. If the
	 * bundle is missing, the packagePrefix falls back to the default
	 * "sdo.generated"
	 */
	public static void load() {		
		try {
			ResourceBundle bundle = ResourceBundle.getBundle("com.zallador.sdo.impl.util.sdoconfig"); // the default property file is
                                             // sdoconfig.properties
			if (bundle != null) {
				// Throws MissingResourceException if the bundle exists but lacks the key, which
				// the catch below turns into the default prefix.
				packagePrefix = bundle.getString("packageprefix");
				isLoaded = true;
			}
		} catch (MissingResourceException ex) {
			// Resets to the default so a later call to load() after a failure never keeps a
			// previously loaded prefix.
			packagePrefix = "sdo.generated";
			isLoaded = false;
		}
		
	}

	/**
	 * Provides the package Prefix
	 * @return String value of package Prefix Eg. sdo.generated
	 */
	public static String getPackagePrefix() {
		return packagePrefix;
	}

	/**
	 * Provides value of loaded variable, indicating the sucess of config file
	 * parsing
	 * 
	 * @return boolean value indicating success or failure
	 *         
	 */
	public static boolean isLoaded() {
		return isLoaded;
	}
	
	/**
	 * test method to test functionality
	 * @param args string array
	 */
	public static void main(String[] args) {
		System.out.println(isLoaded());
		System.out.println(getPackagePrefix());
	}

}
