package com.zallador.sdo.codegen;

import com.zallador.sdo.impl.AbstractTypeImpl;
import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.helper.XSDHelper;
import commonj.sdo.impl.HelperProvider;
import commonj.sdo.impl.HelperProviderImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * 
 * Generator for Java Code
 *
 */
public class JavaGenerator {

	private String codeDir;
	
	//types queued for generation
	private List queuedTypes = new ArrayList();

	protected boolean clearStaticCodeDir = false;
	
	//Is turning on verbosity?
	//At its current, if its true all log will be piped to std out.
	//One needs to call enableVerbose() to turn on verbosity.
	public static boolean verbose = false;
	
	//The Uri of the type to be generated
	private String typeUri;

	//Name of the type to be generated
	private String typeName;

	//The type to be generated
	private Type type;

	//Type Registry to be used for generation.
	private TypeRegistry registry;

	//If Impl classes are created too, or just the interface
	//By Default an implementation class is also created.
	private boolean implGeneration = true;

	//Logging settings used during generation
	private String logDir;
	protected Logger logger;
	public static boolean enableLogging = false;

	private String SchemaURI = null;

	//Keeps track of already generated Classes
	private List generatedInterfaces = new ArrayList();

	//Default Options for Code Generation can be saved
	//in this structure
	private GeneratorOptions genOptions;

	public void generate(DataObject dataObject) {
		type = dataObject.getType();
		generateJavaCode();
	}

	public void generateJavaCode() {
		if (type == null)
			throw new RuntimeException("Type can not be null.");

		if (clearStaticCodeDir){
			TypeRegistry typeReg = ((AbstractTypeImpl)type).getTypeRegistry();
			// Package names map to folders, e.g. "a.b" becomes "a/b" under codeDir.
			String prefix = typeReg.getPackageName(type.getURI()).replace('.', File.separatorChar);
			File file = new File(codeDir+File.separator + prefix);
			if (file.exists()){
				log(logger,"Clearing the directory :"+ file.getPath());
				GeneratorUtil.clearDirectoryForType(typeReg, type.getURI(), codeDir, logger);
				log(logger,"Directory cleared :"+ file.getPath());
			}

		}
		// Default options are created only when none were set; CLEAR_PACKAGE_FOR_NM is read only
		// from caller-supplied options.
		if (genOptions == null) {
			genOptions = GeneratorOptions.newInstance();
		} else {
			String uri = genOptions
					.getValueAsString(GeneratorOptions.CLEAR_PACKAGE_FOR_NM);
			if (uri != null) {
				TypeRegistry typeReg = ((AbstractTypeImpl)type).getTypeRegistry();
				GeneratorUtil.clearDirectoryForType(typeReg, uri, codeDir,logger);
			}
		}

		// The root type's URI is passed down to every recursive call unchanged.
		generate(type, type.getURI());

		// Closing the handlers releases the log file; the logger keeps the closed handlers
		// afterwards.
		if(logger != null){
			//Wrap up the logger and release its file handles
			Handler []handlers = logger.getHandlers();
			for (int i = 0; i < handlers.length; i++) {
				Handler handler = handlers[i];
				handler.close();
			}
			
		}
	}

	public static void main(String args[]) {
		JavaGenerator generator = new JavaGenerator();

		XSDHelper xsdHelper = HelperProvider.getXSDHelper();
		TypeHelper typeHelper = HelperProvider.getTypeHelper();
		
		generator.readOptions(args);

		// Both URI and name are required; otherwise usage is printed and the process exits.
		if (generator.typeUri != null && generator.typeName != null) {
			
			if (generator.registry == null) {
				if (generator.SchemaURI != null) {

					File schemaFile = new File(generator.getSchemaURI());
					String schemaLocation = schemaFile.getParent();

					Reader schemaReader = null;
					try {
						schemaReader = new FileReader(generator.getSchemaURI());
					} catch (FileNotFoundException e) {
						throw new RuntimeException(e);
					}
					xsdHelper.define(schemaReader, schemaLocation);
				}
				generator.type = typeHelper.getType(generator.getTypeUri(),
						generator.getTypeName());
			} else {
				
				typeHelper = HelperProviderImpl.typeHelper(generator.registry);

				generator.type = typeHelper.getType(generator.typeUri,
						generator.typeName);
			}
		} else {
			generator.printUsageandExit();
		}

		generator.generateJavaCode();
	}

	private void readOptions(String[] options) {
		for (int i = 0; i < options.length; i++) {
			if (options[i].equalsIgnoreCase("-dir")
					|| options[i].equalsIgnoreCase("-d")) {
				// The value is read with ++i; a flag given as the last argument throws
				// ArrayIndexOutOfBoundsException.
				setCodeDir(options[++i]);
			}
			if (options[i].equalsIgnoreCase("-clrdir")
					|| options[i].equalsIgnoreCase("-c")) {

				setClearStaticCodeDir(true);
			}
			if (options[i].equalsIgnoreCase("-verbose")
					|| options[i].equalsIgnoreCase("-v")) {
				enableVerbose();
			}
			if (options[i].equalsIgnoreCase("-typeuri")
					|| options[i].equalsIgnoreCase("-u")) {
				setTypeUri(options[++i]);
			}
			if (options[i].equalsIgnoreCase("-typename")
					|| options[i].equalsIgnoreCase("-n")) {
				setTypeName(options[++i]);
			}
			if (options[i].equalsIgnoreCase("-schema")
					|| options[i].equalsIgnoreCase("-s")) {
				setSchemaURI(options[++i]);
			}
			if (options[i].equalsIgnoreCase("-help")
					|| options[i].equalsIgnoreCase("-?")
					|| options[i].equalsIgnoreCase("-h")) {
				printUsageandExit();
			}
			if (options[i].equalsIgnoreCase("-logdir")
					|| options[i].equalsIgnoreCase("-l")) {
				// Options are handled in order, so a later -l starts a new log and a later -v only
				// affects messages logged after it.
				enableLogging = true;
				logDir = options[++i];
				enableLogging();
			}
		}
	}

	private void printUsageandExit() {
		System.out.println("Usage : CodeGenerator <options>");
		System.out.println("Where possible options include :");
		System.out.println("-d OR -dir     : Specify where to put generated code. ");
		System.out.println("-c OR -clrdir  : Clearance of directory before generation");
		System.out.println("-u OR -typeuri : Specify URI of the type.");
		System.out.println("-n OR -typename: Specify name of the type.");
		System.out.println("-v OR -verbose : Enable verbose.");
		System.out.println("-s OR -schema  : Specify the schema location.");
		System.out.println("-l OR -logdir  : Specify log directory location.");
		System.out.println("-? OR -help    : Provides Usage help.");
		System.exit(0);
	}

	protected void generate(Type type, String notRegenerateURI) {

		log(logger,"Generating Interface for Type :{"+ type.getURI() + "}" + type.getName() );

		List propNamesList = new ArrayList();
		String packageName = ((AbstractTypeImpl)type).getTypeRegistry().getPackageName(type.getURI());
		JavaInterfaceGenerator gen = new JavaInterfaceGenerator(codeDir, packageName, logger, genOptions);
		// visitType may append base types to the shared queue, so they are generated after this
		// type.
		gen.visitType(type, queuedTypes);
		List properties = type.getDeclaredProperties();
		if (properties == null)
			return;

		Iterator iterator = properties.iterator();

		while (iterator.hasNext()) {
			Property property = (Property) iterator.next();

			log(logger, "Creating method for :" + property.getName());

			// propNamesList is never filled, so this check always passes and every declared
			// property is visited.
			if (!propNamesList.contains(property.getName())) {

				gen.visitProperty(property);
				Type propType = property.getType();

				// Only non-data types are queued and imported; data types map to Java types and
				// need no generated interface.
				if (!(((AbstractTypeImpl) propType).isDataType())) {
					// A type already queued is not queued a second time, but it is imported here.
					if (!queuedTypes.contains(propType))
						queuedTypes.add(propType);

					String propTypeName = propType.getName();
					String propTypePackageName = ((AbstractTypeImpl)type).getTypeRegistry().getPackageName(propType.getURI());

					// The import uses the registry package of the property type plus its name with
					// the first letter upper-cased, e.g. package "a.b" and type "item" give
					// "a.b.Item".
					gen.getInterfaceStructure().addImport(propTypePackageName + "."	+ Character.toUpperCase(propTypeName.charAt(0))	+ propTypeName.substring(1));
				}
			}
		}
		gen.visitEnd(notRegenerateURI);

		if (!generatedInterfaces.contains(type))
			generatedInterfaces.add(type);

		// The implementation class is built from the interface structure filled above, so it has
		// to follow visitEnd.
		if (implGeneration) {
			InterfaceStructure interfaceStruct = gen.getInterfaceStructure();

			Interface2JavaGenerator generator = new Interface2JavaGenerator(logger,genOptions);
			generator.setInterfaceClass(interfaceStruct);
			try {
				generator.writeClass();
				generator.dumpClassFile(codeDir, notRegenerateURI);
			} catch (Exception e) {

				throw new RuntimeException(e);
			}
		}
		// The queue is drained one head element at a time; each element is removed before its type
		// is generated, so the recursive call can append further types to the same list without
		// disturbing this iterator.
		while (queuedTypes.size() != 0) {
			Iterator listIterator = queuedTypes.iterator();

			Type queuedType = null;
			Object element = listIterator.next();

			// An element may be a list of data objects rather than a Type; the type of its first
			// data object is used then, and an empty inner list would throw here.
			if (element instanceof List) {
				List dataObjList = (List) element;
				DataObject dataObj = (DataObject) dataObjList.get(0);
				queuedType = dataObj.getType();
			} else {
				queuedType = (Type) element;
			}
			listIterator.remove();
			// Types already in generatedInterfaces are skipped, which keeps cyclic references
			// between types from recursing forever.
			if (!generatedInterfaces.contains(queuedType))
				generate(queuedType, notRegenerateURI);
		}
	}

	public boolean isClearStaticCodeDir() {
		return clearStaticCodeDir;
	}

	public void setClearStaticCodeDir(boolean clearDirectory) {
		this.clearStaticCodeDir = clearDirectory;
	}

	public String getCodeDir() {
		return codeDir;
	}

	public void setCodeDir(String codeDir) {
		this.codeDir = codeDir;
	}

	public String getSchemaURI() {
		return SchemaURI;
	}

	public void setSchemaURI(String schemaURI) {
		this.SchemaURI = schemaURI;
	}

	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}
	
	public String getLogDir() {
		return this.logDir;
	}
	
	public void disableVerbose() {
		JavaGenerator.verbose = false;
	}

	
	public void enableVerbose() {
		JavaGenerator.verbose = true;
	}

	/**
	 * returns the Type structure set to the generator
	 * @return
	 */
	public Type getType() {
		return type;
	}

	//Sets the type to be generated
	public void setType(Type type) {
		this.type = type;
	}

	//Gets the name of the type to be generated
	public String getTypeName() {
		return typeName;
	}

	/**
	 * Sets the name of the type for which class is to be generated
	 * @param typeName
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Retuns the Uri of the type
	 * @return
	 */
	public String getTypeUri() {
		return typeUri;
	}

	/**
	 *Sets the Uri of the type for which class is to be generated
	 * @param typeUri
	 */
	public void setTypeUri(String typeUri) {
		this.typeUri = typeUri;
	}

	
	/**
	 * Implementation class will be generated
	 * @return
	 */
	public boolean isImplGeneration() {
		return implGeneration;
	}

	/**
	 * Turns off Implementation class generation
	 */
	public void disableImplGeneration() {
		this.implGeneration = false;
	}
	
	/**
	 * Turns on Implementation class generation
	 */
	public void enableImplGeneration() {
		this.implGeneration = true;
	}

	
	/**
	 * Turns off the logging during generation
	 */
	public void disableLogging() {
		enableLogging = false;
	}

	/**
	 * Sets the Globally Generating options for the Code generator
	 * @param options an object of the type GeneratorOptions
	 */
	public void setGeneratorOptions(GeneratorOptions options){
		genOptions = options;
	}
	
	
	/**
	 * Turn on the Logging system of the Java Generator.
	 * If no logdir has been specified, the system temporary directory will be used.
	 * A new logger instance is created for each enabling action
	 * 
	 */
	public void enableLogging() {
		enableLogging = true;
		
		if (logDir == null) {
			try{
				
				logDir = File.createTempFile("Log","tmp").getParentFile().getPath();
			} catch(IOException e){
				e.printStackTrace();
				
			}
		}
		
		String logFileName = null;
		Date date = new Date();
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		String dateString = dateFormat.format(date);
		// Spaces become dashes and commas and colons are removed so the date text fits in a file
		// name.
		logFileName = dateString.replaceAll(" ", "-");
		logFileName = logFileName.replaceAll(",", "");
		logFileName = logFileName.replaceAll(":", "");
		
		// The logger is named by the formatted date and time; if that name is already registered
		// within the same second, a random suffix makes a fresh logger.
		if (LogManager.getLogManager().getLogger(dateString) == null) { 
		    logger = Logger.getLogger(dateString); 
		    LogManager.getLogManager().addLogger(logger);
	    } else { 
			logger = Logger.getLogger(dateString + Math.random()); 
	    }
	
		logger.setUseParentHandlers(false);
		FileHandler loghandler = null;
		try {
			// "%u" is a FileHandler pattern field that adds a unique number when the file is
			// already locked.
			loghandler = new FileHandler(logDir + File.separator + logFileName + "%u"+".log");
			loghandler.setFormatter(new SimpleFormatter());
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A handler that could not be created is not added; the error is printed above.
		if (loghandler != null)
			logger.addHandler(loghandler);

		log(logger," Log Generated on :" + new Date());
		log(logger," By :" + logger.getName());
		log(logger, "---------------------------------------------------");
	}

	/**
	 * Logs the details of the execution of generation. The logs are created, only if 
	 * JavaGenerator.enableLogging flag is set to true.
	 * @param logger is the logger to be used for logging the messages
	 * @param msg is the message to be logged
	 */
	public static void log(Logger logger, String msg) {
		// Verbose output and file logging are independent; either, both or neither may apply.
		if (JavaGenerator.verbose) {
			System.out.println(msg);
		}
		if (enableLogging && logger != null) {
			logger.log(Level.INFO, msg);
		}
	}
}
