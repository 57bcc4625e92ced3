package com.zallador.sdo.impl;

import java.util.HashMap;

/**
 * Type-safe enumeration class that defines options used to load and save XML documents and data objects using the XMLHelper. 
 */
public final class XMLOption {

	/**
	 * Each constant carries only its name. A set of values lives in the options map of an instance
	 * built with the private no-argument constructor.
	 */
	private String option;
	private HashMap options = new HashMap();
	/**
	 * Indicates whether elements should be indented when the XMLDocument or DataObject is saved as XML.
	 * 	Default value is false. 
	 */
	public static final XMLOption INDENT = new XMLOption("indent");
	/**
	 * Indicates whether the XML declaration should be omitted when the XMLDocument is saved as a String.
	 * 	Default value is false. 
	 */
	public static final XMLOption OMIT_XML_DECLARATION = new XMLOption("omit-xml-declaration");
	/**
	 * Indicates whether the default prefix should be used when saving the XMLDocument.
	 * 	Default value is false.
	 */
	public static final XMLOption USE_DEFAULT_PREFIX = new XMLOption("use-default-prefix");
	/**
	 * Indicates the encoding on the saved XMLDocument.
	 * 	Default value is utf-8.
	 */
	public static final XMLOption ENCODING = new XMLOption("encoding");
	/**
	 * Adds additional namespace declarations to the saved XMLDocument.
	 * 	Default value is null.
	 */
	public static final XMLOption NAMESPACE_DECLARATIONS = new XMLOption("namespace-declarations");
	/**
	 * Indicates whether to ignore any unknown content when loading a XMLDocument.
	 * 	Default value is true.
	 */
	public static final XMLOption IGNORE_UNKNOWN = new XMLOption("ignore-unknown");
	/**
	 * Indicates whether unknown elements should be created when loading a XMLDocument.
	 * 	Default value is false.
	 */
	public static final XMLOption CREATE_UNKNOWN = new XMLOption("create-unknown");
	/**
	 * Indicates whether to include open content when saving the XMLDocument.
	 * 	Default value is false.
	 */
	public static final XMLOption SAVE_UNKNOWN = new XMLOption("save-unknown");
	/**
	 * Only a root type with the specified URI can be loaded from the XMLDocument
	 */
	public static final XMLOption LOAD_ROOTTYPE_URI = new XMLOption("load-roottype-uri");
	/**
	 * Only a root type with the specified name can be loaded from the XMLDocument
	 */
	public static final XMLOption LOAD_ROOTTYPE_NAME = new XMLOption("load-roottype-name");
	
	
	/**
	 * Creates an empty option set.
	 */
	private XMLOption(){
	}
	
	/**
	 * Creates an option with the specified name.
	 */
	private XMLOption(String option){
		this.option = option;
	}

	/**
	 * Returns the default XMLOption used to save XMLDocuments and data objects.
	 * @return returns the default XMLOption used to save XMLDocuments and data objects.
	 */
	public static XMLOption getDefaultSaveOptions(){
		// Only these six options are set. Any other option reads back as false or null through its
		// getter.
		XMLOption xmlOption = new XMLOption();
		
		xmlOption.setOptionValue(ENCODING, "utf-8");
		xmlOption.setOptionValue(INDENT, Boolean.FALSE);
		xmlOption.setOptionValue(OMIT_XML_DECLARATION, Boolean.FALSE);
		xmlOption.setOptionValue(USE_DEFAULT_PREFIX, Boolean.FALSE);
		xmlOption.setOptionValue(IGNORE_UNKNOWN, Boolean.TRUE);
		xmlOption.setOptionValue(SAVE_UNKNOWN, Boolean.FALSE);

		return xmlOption;
	}
	
	/**
	 * Returns the default XMLOption used to load XMLDocuments and data objects. 
	 * @return returns the default XMLOption used to load XMLDocuments and data objects.
	 */
	public static XMLOption getDefaultLoadOptions(){
		// Loading sets only the two unknown-content options: unknown content is ignored and not
		// created.
		XMLOption xmlOption = new XMLOption();
		
		xmlOption.setOptionValue(IGNORE_UNKNOWN, Boolean.TRUE);
		xmlOption.setOptionValue(CREATE_UNKNOWN, Boolean.FALSE);

		return xmlOption;
	}

	public void setOptionValue(XMLOption option, Object value){
		// This overload stores the value under the XMLOption object itself, and the typed getters
		// below look values up by that same object.
		options.put(option,value);
	}
	
	public void setOptionValue(Object option, Object value){
		// This overload stores both the key and the value as strings, so a value set here is held
		// as text rather than as a Boolean.
		options.put(option.toString(),value.toString());
	}	

	public Object getOptionValue(XMLOption option){
		return (options.get(option)!=null)?options.get(option).toString():null;
	}

	public boolean getOmitXMLDeclaration(){
		// A missing value counts as false. A value that is present must be a Boolean, or the cast
		// throws.
		return (options.get(OMIT_XML_DECLARATION)!=null)?((Boolean)options.get(OMIT_XML_DECLARATION)).booleanValue():false;
	}

	public String getEncoding(){
		return (options.get(ENCODING)!=null)?options.get(ENCODING).toString():null;
	}
	
	public boolean getIndenting(){
		return (options.get(INDENT)!=null)?((Boolean)options.get(INDENT)).booleanValue():false;
	}
	
	public String getNamespacePrefix(String uri){
		// Namespace prefixes are stored under the namespace URI itself as the key, in the same map
		// as the options.
		return (options.get(uri)!=null)?options.get(uri).toString():null;
	}
	
	public boolean getUseDefaultPrefix(){
		return (options.get(USE_DEFAULT_PREFIX)!=null)?((Boolean)options.get(USE_DEFAULT_PREFIX)).booleanValue():false;
	}
	
	public boolean getIGNORE_UNKNOWN(){
		return (options.get(IGNORE_UNKNOWN)!=null)?((Boolean)options.get(IGNORE_UNKNOWN)).booleanValue():false;
	}

	public boolean getCREATE_UNKNOWN(){
		return (options.get(CREATE_UNKNOWN)!=null)?((Boolean)options.get(CREATE_UNKNOWN)).booleanValue():false;
	}

	public boolean getSAVE_UNKNOWN(){
		return (options.get(SAVE_UNKNOWN)!=null)?((Boolean)options.get(SAVE_UNKNOWN)).booleanValue():false;
	}

	public String getLOAD_ROOTTYPE_URI(){
		return (options.get(LOAD_ROOTTYPE_URI)!=null)?options.get(LOAD_ROOTTYPE_URI).toString():null;
	}
	
	public String getLOAD_ROOTTYPE_NAME(){
		return (options.get(LOAD_ROOTTYPE_NAME)!=null)?options.get(LOAD_ROOTTYPE_NAME).toString():null;
	}

	public boolean equals(Object obj){
		if (obj instanceof XMLOption){
			// Two options are equal when their names match, for example two instances built from
			// "indent"; an option set, which has no name, equals only itself.
			return (this.option != null) ? this.option.equals(((XMLOption)obj).option) : this == obj;
		}else{
			return false;
		}
	}
	
	public String toString(){
		return option;
	}
}
