/*
 * Command-line tool that generates Java source from an XML schema file. main reads flags into this
 * object and the inherited JavaGenerator state, shows usage and exits unless both a schema path
 * and an output directory are set. generate then parses the schema with Castor, gets its SDO types
 * from the XSD helper, optionally clears the output directory, and passes each non-data type to
 * the inherited generator. If logging is requested, it is configured while the flags are read.
 */
package com.zallador.sdo.codegen;

import com.zallador.sdo.impl.TypeRegistryHelper;
import com.zallador.sdo.impl.XSDHelperImpl;
import com.zallador.sdo.impl.util.CustomURIResolver;

import commonj.sdo.Type;
import commonj.sdo.helper.XSDHelper;
import commonj.sdo.impl.HelperProvider;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.reader.SchemaReader;
import org.xml.sax.InputSource;

public class XSD2JavaGenerator extends JavaGenerator
{
	/**
	 * Local file path from -s; it is opened with FileReader, and its parent directory goes to the
	 * URI resolver.
	 */
	private String schemaURI;
	/**
	 * Log directory from -l; when it is null, enableLogging uses the directory of a new temp file.
	 */
	private String logDir;

	public static void main(String[] args) 
	{
		XSD2JavaGenerator gen = new XSD2JavaGenerator();
		gen.readOptions(args);
		
		// printUsageNExit calls System.exit(0), so a run without -s or -d ends here with exit
		// status zero.
		if((gen.schemaURI == null) ||
		   (gen.getCodeDir() == null)
		  ) {
			gen.printUsageNExit();
		}
		
		if(gen.schemaURI != null) {
			try {
				gen.generate();
			} catch(IOException ioe) {
				throw new RuntimeException(ioe);
			}
		} else {
			throw new RuntimeException("Schema Location can't be null.");
		}
	}
	
	private void generate() throws IOException
	{
		super.setGeneratorOptions(GeneratorOptions.newInstance());
		XSDHelper xsdHelper = HelperProvider.getXSDHelper();
		
		File schemaFile = new File(schemaURI);
		// getParent returns null for a bare file name, and that null is passed on to the resolver.
		String schemaLocation = schemaFile.getParent();

		// A missing file ends the run with its own error.
		Reader fileReader = new FileReader(schemaURI);
		InputSource is = new InputSource(fileReader);
		
		SchemaReader schemaReader = new SchemaReader(is);
		schemaReader.setURIResolver(new CustomURIResolver(schemaLocation));
		
		Schema schema = schemaReader.read();
		// The cast requires HelperProvider to supply an XSDHelperImpl; any other helper causes a
		// ClassCastException.
		List types = ((XSDHelperImpl) xsdHelper).getTypes(schema);
		
		// Set by -c. The directory is cleared once, for the schema's target namespace, before any
		// file is generated.
		if(clearStaticCodeDir)
			GeneratorUtil.clearDirectoryForType(
					TypeRegistryHelper.getDefaultTypeRegistry(),
					schema.getTargetNamespace(), super.getCodeDir(), logger);
	
		 
		for(Iterator iterator = types.iterator(); iterator.hasNext();) {			
			Type type = (Type)iterator.next();
			// Data types get no code, and implementation generation is re-enabled before each
			// other type.
			if(type.isDataType()==false) {
				super.enableImplGeneration();
				super.generate(type, type.getURI());
			}
		}
	}

	private void readOptions(String[] options)
	{
		// Flags match without regard to case, and unknown words are skipped. The checks are
		// separate ifs, and flags that take a value advance i first, so the later checks in the
		// same pass also test the consumed value.
		for(int i=0; i<options.length; i++) {

			if (options[i].equalsIgnoreCase("-dir") || 
				options[i].equalsIgnoreCase("-d")) {
				super.setCodeDir(options[++i]);
			}

			if (options[i].equalsIgnoreCase("-clrdir") || 
			    options[i].equalsIgnoreCase("-c")) {
				super.setClearStaticCodeDir(true);
			}

			if (options[i].equalsIgnoreCase("-logdir") || 
			    options[i].equalsIgnoreCase("-l")) {
				enableLogging = true;
				logDir = options[++i];
				enableLogging();
			}

			if (options[i].equalsIgnoreCase("-verbose") || 
			    options[i].equalsIgnoreCase("-v")) {
				super.enableVerbose();
			}

			if (options[i].equalsIgnoreCase("-schema") || 
			    options[i].equalsIgnoreCase("-s")) {
				
				setSchemaURI(options[++i]);
			}

			// Help exits at once, wherever it appears in the arguments.
			if (options[i].equalsIgnoreCase("-help") || 
			    options[i].equalsIgnoreCase("-?") || 
			    options[i].equalsIgnoreCase("-h")) {
				printUsageNExit();
			}

		}
	}

	private void printUsageNExit()
	{	
		System.out.println("Usage : XSD2JavaGenerator <options>");		
		System.out.println("Where possible options include :");
		System.out.println("-d OR -dir     : Specify where to put generated code. ");
		System.out.println("-c OR -clrdir  : Clearance of directory before generation");
		System.out.println("-v OR -verbose : Enable verbose.");
		System.out.println("-config        : Provide all configurations as a .XML file.");
		System.out.println("-s OR -schema  : Specify schema file with full path.");
		System.out.println("-l OR -logdir  : Specify the log directory location.");
		System.out.println("-? OR -help    : Provides Usage help.");		

		System.exit(0);
	}

	public String getSchemaURI() {
		return schemaURI;
	}

	public void setSchemaURI(String schemaURI) {
		this.schemaURI = schemaURI;
	}
	
	public void enableLogging() {
		enableLogging = true;

		// createTempFile makes a real empty file; only its directory is kept.
		if (logDir == null) {
			try {
				logDir = File.createTempFile("Log", "tmp")
						.getParentFile().getPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String logFileName = null;
		Date date = new Date();
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		String dateString = dateFormat.format(date);
		
		// The file name is the locale's date-time text, with spaces turned into dashes and commas
		// and colons dropped.
		logFileName           = dateString.replaceAll(" ", "-");
		    logFileName       = logFileName.replaceAll(",", "");
		        logFileName   = logFileName.replaceAll(":", "");
		
		// A second call within the same formatted second would get the same logger, so a random
		// suffix gives it a fresh one instead.
		if (LogManager.getLogManager().getLogger(dateString) != null) {
			logger = Logger.getLogger(dateString+Math.random());
		} else {
			logger = Logger.getLogger(dateString);
			LogManager.getLogManager().addLogger(logger);
		}
		// Records go only to the file handler and not to parent handlers such as the root console
		// handler.
		logger.setUseParentHandlers(false);

		FileHandler loghandler = null;
		try {
			// "%u" is the FileHandler unique-number placeholder that avoids name clashes.
			loghandler = new FileHandler(logDir + File.separator + logFileName
					+ "%u.log");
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
		log(logger," By :"+ logger.getName());
		log(logger,"---------------------------------------------------");
	}
}
