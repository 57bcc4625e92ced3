package com.zallador.sdo.codegen;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is a placeholder for the options that can be set on the generator
 *
 */
public class GeneratorOptions {
	
	/**
	 * indicates whether we should only clean the directory associated to the
	 * compiled xsd and resulting java files if the type is a non-mapped type 
	 * or for all types including mapped types
	 */
	public static final String CLEAR_PACKAGE_FOR_NM ="CLEAR_PACKAGE_FOR_NM";
	
	/**
	 * Indicates it the generated Java class from the xsd should be rewritten only
	 * if there is any change in the xsd or in Java  
	 */
	public static final String GENERATE_ONLY_IF_CHANGED ="GENERATE_ONLY_IF_CHANGED";	
	
	/**
	 * Value is a Date 
	 */
	public static final String GENERATE_IF_OLDER_THAN ="GENERATE_IF_OLDER_THAN";
	
	/**
	 * A HashMap, so toString lists options in no fixed order.
	 */
	private Map options = null;

	/**
	 * Creates a new instance of the GeneratorOptions object with default values 
	 */
	private GeneratorOptions (){
		options = new HashMap();
		// Every known option is present after construction, some with null values.
		resetOptions();		
	}		
	
	public static GeneratorOptions newInstance () {
		return new GeneratorOptions();
	}
	
	/**
	 * sets the value of the given option 
	 */
	public void setOption (String optionName, Object value) {
		options.put(optionName, value);	
	}	

	/**
	 * returns the value of the given option 
	 */	
	public Object getOptionValue (String optionName) {
		return options.get(optionName);
	}
	
	/**
	 * returns the value of the given option as a String
	 */		
	protected String getValueAsString(String optionName) {
		return (String)options.get(optionName);
	}
	
	/**
	 * returns the value of the given option as a boolean
	 */
	protected boolean getValueAsBoolean(String optionName) {
		// Throws NullPointerException when the option is null or absent, and ClassCastException
		// when it holds something other than a Boolean.
		return ((Boolean)options.get(optionName)).booleanValue();
	}		
	
	/**
	 * return the set Options as a Map<Option Name, Option Value>
	 */	
	protected Map getOptions() {
		// The live map is returned; changes through it alter these options.
		return options;
	}

    /**
     * returns the value of the given option as a Date
     */
    protected Date getValueAsDate(String optionName) {
        return (Date)options.get(optionName);
    }
	
	/**
	 * Means you loose/clear any previous settings and reinitializes all options to their
	 * default values 
	 */	
	public void resetOptions() {
		options.clear();
		// Null is stored explicitly so the key appears in toString as "null".
		options.put (CLEAR_PACKAGE_FOR_NM, null);
		// The boolean option defaults to FALSE so getValueAsBoolean works without a setting.
		options.put (GENERATE_ONLY_IF_CHANGED, Boolean.FALSE);
		options.put (GENERATE_IF_OLDER_THAN, null);		
	}
	
	public String toString() {
		String result = "";
		Set keySet = options.keySet();
		Iterator keyIterator = keySet.iterator();		
		while(keyIterator.hasNext()) {
			String key = (String) keyIterator.next();
			result += key + " : " + String.valueOf(options.get(key)) + "\n";
		}
		return result;
	}
}
