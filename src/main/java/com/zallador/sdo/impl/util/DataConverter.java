/*
 * Converts values into the Java class that an SDO property holds, for use by property setters.
 * convertStringDataToType parses a String by the target class name and returns null for classes it
 * does not list. convertAnyTypeData picks a branch by target class and then by the value's runtime
 * class, and throws ClassCastException for unsupported pairs. For binary data it reads the
 * property's original type name (hexBinary or base64Binary) to choose between the Xerces HexBin
 * and Base64 helpers. Date and String conversions pick a DataHelper method by the SDO type name
 * under URI commonj.sdo, and fall back to DateTime. Every method is static and the class keeps no
 * state.
 */
package com.zallador.sdo.impl.util;

import com.zallador.sdo.impl.DataHelperImpl;
import com.zallador.sdo.impl.PropertyImpl;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.DataHelper;
import commonj.sdo.impl.HelperProvider;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class is intended to convert data in order to support the property setter methods.
 * A value passed to a setter undergoes an implicit conversion to the data type of the property,
 * or a ClassCastException is thrown if that conversion is not supported.
 */
public class DataConverter
{

	/**
	 * This method is used to convert a String value into a data type according to the specified data type.
	 * @param instanceClass :
	 *  the instance class the string value is converted to
	 * @param stringData
	 * @return Object
	 */
	public static Object convertStringDataToType( Class instanceClass, String stringData )
	{
		// Passes no property and no type; the four-argument version reads neither, so the result
		// depends only on the class and the text.
		return convertStringDataToType(null, null, instanceClass,  stringData);
	}
	/**
	 * This method is used to convert a String value into a data type according to the specified data type.
	 * @param sdoProperty :
	 *  property 
	 * @param sdoTypeOfProperty :
	 *  sdo type of a property 
	 * @param instanceClass :
	 *  the instance class the string value is converted to
	 * @param stringData
	 * @return Object
	 */
	public static Object convertStringDataToType( Property sdoProperty, Type sdoTypeOfProperty, Class instanceClass, String stringData )
	{
		if( instanceClass == null )
		{
			// no instance class to be specific
			return null;
		}
		// Classes are matched by their exact fully qualified name, so a subclass or a primitive
		// class such as int.class (named "int") matches nothing and gets null at the end.
		String instanceClassName = instanceClass.getName();
		
		if( instanceClassName.equals( "java.lang.Boolean" ) )
		{
			// new Boolean(String) is true only for "true" in any letter case; every other text,
			// including null, gives false instead of an error.
			return new Boolean( stringData );
		}
		else if( instanceClassName.equals( "java.lang.Byte" ) )
		{
			// The Byte, Short, Integer and Long constructors parse signed decimal text and throw
			// NumberFormatException on null, empty, non-numeric or out-of-range input, e.g. "128"
			// for Byte.
			return new Byte( stringData );
		}
		else if( instanceClassName.equals( "java.lang.Character" ) )
		{
			// Only the first character is kept, so "abc" becomes 'a'; an empty string throws
			// StringIndexOutOfBoundsException.
			return new Character( stringData.charAt( 0 ) );
		}
		else if( instanceClassName.equals( "java.util.Date" ) )
		{
			// The DataHelper from HelperProvider parses the text; no SDO type picks the format
			// here, unlike the Date branch of convertAnyTypeData.
			return HelperProvider.getDataHelper().toDate( stringData );
		}
		else if( instanceClassName.equals( "java.lang.String" ) )
		{
			return stringData;
		}
		else if( instanceClassName.equals( "java.math.BigDecimal" ) )
		{
			// BigDecimal keeps the exact decimal text and its scale, so "1.50" stays 1.50 with
			// scale 2.
			return new BigDecimal( stringData );
		}
		else if( instanceClassName.equals( "java.lang.Double" ) )
		{
			// Double and Float parsing also accepts exponent forms such as "1e3" and the words
			// "NaN" and "Infinity".
			return new Double( stringData );
		}
		else if( instanceClassName.equals( "java.lang.Float" ) )
		{
			return new Float( stringData );
		}
		else if( instanceClassName.equals( "java.lang.Integer" ) )
		{
			return new Integer( stringData );
		}
		else if( instanceClassName.equals("java.math.BigInteger" ) )
		{
			// Only an optional sign and base-10 digits are accepted, so "1.0" throws
			// NumberFormatException.
			return new BigInteger( stringData );
		}
		else if( instanceClassName.equals( "java.lang.Long" ) )
		{
			return new Long( stringData );
		}
		else if( instanceClassName.equals( "java.lang.Object" ) )
		{
			// An Object target takes the text as it is, the same as a String target.
			return stringData;
		}
		else if( instanceClassName.equals( "java.lang.Short" ) )
		{
			return new Short( stringData );
		}
		else if( instanceClassName.equals( "java.util.List" ) )
		{
			List data = new ArrayList(); 
			// StringTokenizer splits on spaces, tabs, newlines, carriage returns and form feeds,
			// so "a  b\tc" gives ["a","b","c"]. Empty or all-blank text gives an empty list, and
			// each element stays a String.
			StringTokenizer strTok = new StringTokenizer( stringData ); 
			while( strTok.hasMoreTokens() )
			{
				data.add( strTok.nextToken() );
			}
			return data;
		}
		else if( instanceClass.equals( byte[].class ) )
	    {
			// getBytes() without a charset uses the platform default encoding, not the UTF-8 that
			// convertAnyTypeData uses.
			return stringData.getBytes();
	    }
		// Any class not listed gives null instead of an exception.
		return null;
	}
	
	
	public static Object convertAnyTypeData( Class targetDataType, Object dataObj )
	{
		// With no property, the binary checks are false, so strings and byte arrays are handled as
		// plain UTF-8. With no type, dates are read and written as DateTime.
		return convertAnyTypeData( null, null, targetDataType, dataObj );
	}

	// This method provide to encode data type "byte[]" to base64Encode
	public static String encodeBase64( byte[] bArray )
	{
		// Callers turn the encoded text back into bytes, so a byte[] stored for a base64Binary or
		// hexBinary property holds the characters of the encoding, not the raw data.
		return org.apache.xerces.impl.dv.util.Base64.encode( bArray );
	}

	// This method provide to encode data type "byte[]" to hexEncode
	public static String encodeHexbinary( byte[] bArray )
	{
		return org.apache.xerces.impl.dv.util.HexBin.encode( bArray );
	}

	// This method provide to decode data type "String" to base64Decode which is originally byte[]
	public static byte[] decodeBase64( String Base64str )
	{
		// Xerces returns null for text that is not valid base64; the byte[] branches below use
		// that null to decide whether the input is already encoded.
		return org.apache.xerces.impl.dv.util.Base64.decode( Base64str );
	}

	// This method provide to decode data type "String" to hexDecode which is originally byte[]
	public static byte[] decodeHexbinary( String hexStr )
	{
		return org.apache.xerces.impl.dv.util.HexBin.decode( hexStr );
	}

	// This method is used for judging if the property type is hexBinary
	private static boolean isPropTypeHexBin(Property prop)
	{
		if(prop == null)
		{
			return false;
		}
		// The cast requires a PropertyImpl, and any other Property implementation throws
		// ClassCastException. Only the original type's name is compared, not its URI.
		Type org_type=((PropertyImpl)prop).getOriginalType();
		if(org_type.getName().equals("hexBinary"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// This method is used for judging if the property type is base64Binary
	private static boolean isPropTypeBase64Bin(Property prop)
	{
		if(prop == null)
		{
			return false;
		}
		// Same check as isPropTypeHexBin, against the name base64Binary.
		Type org_type=((PropertyImpl)prop).getOriginalType();
		if(org_type.getName().equals("base64Binary"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Conversions between numbers narrow with the JDK xxxValue methods, so they truncate and wrap
	 * instead of failing. For example, Double 300.7 to Byte gives 44, which is 300 mod 256.
	 * Strings are parsed and can throw NumberFormatException. Every unsupported pair throws
	 * ClassCastException naming both classes.
	 */
	public static Object convertAnyTypeData( Property sdoProperty, Type sdoTypeOfProperty, Class targetDataType, Object dataObj )
	{
		// nothing to convert without a target type or a value
		if( targetDataType == null || dataObj == null )
		{
			// A null value comes back as null. A null target returns the value unchanged, with no
			// check.
			return dataObj;
		}
		
		// The source class name is used only in the error messages.
		String instanceClassName = dataObj.getClass().getName();
		String targetInstanceClassName = targetDataType.getName();
		
		if( targetInstanceClassName.equals( "java.lang.Boolean" ) )
		{
			if( dataObj instanceof java.lang.Boolean )
			{
				return dataObj;
			}
			else if( dataObj instanceof java.lang.String )
			{
				// Only "true" in any letter case gives true, so "yes" or "1" give false. A
				// non-String value such as Integer 1 throws.
				return Boolean.valueOf( ( String ) dataObj );
			}
			else
			{
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
						" to " + targetInstanceClassName );
			}
		}
		else if( targetInstanceClassName.equals( "java.lang.Byte" ) )
		{
			if( dataObj instanceof java.lang.Byte )
			{
				return dataObj;
			}
			else if( dataObj instanceof Double )
			{
				// byteValue on a Double casts through int, so the fraction is dropped first: 300.7
				// gives 44 and -1.5 gives -1.
				return new Byte( ( ( Double ) dataObj ).byteValue() );
			}
			else if( dataObj instanceof java.lang.Float )
			{
				return new Byte( ( ( java.lang.Float ) dataObj ).byteValue() );
			}
			else if( dataObj instanceof java.lang.Integer )
			{
				return new Byte( ( ( java.lang.Integer ) dataObj ).byteValue() );
			}
			else if( dataObj instanceof java.lang.Long )
			{
				return new Byte( ( ( java.lang.Long ) dataObj ).byteValue() );
			}
			else if( dataObj instanceof java.lang.Short )
			{
				return new Byte( ( ( java.lang.Short ) dataObj ).byteValue() );
			}
			else if( dataObj instanceof java.lang.String )
			{
				// Parsed as a decimal byte, so "200" throws NumberFormatException. BigDecimal and
				// BigInteger values are not accepted here and reach the throw.
				return new Byte( ( java.lang.String ) dataObj );
			}
			else
			{
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
						" to " + targetInstanceClassName );
			}
		}
		// convert data to the primitive type class "byte[]"
		else if( targetDataType.equals(byte[].class))
		{
			if( dataObj instanceof String )
			{
				try{
					// the property with hexBinary type
					if (isPropTypeHexBin(sdoProperty))
					{
						// The string is not read as hex; its UTF-8 bytes are encoded. "AB" (0x41
						// 0x42) becomes the bytes of "4142".
						return encodeHexbinary(((String) dataObj).getBytes("UTF-8")).getBytes("UTF-8");
					}
					// the property with base64Binary type
					else if (isPropTypeBase64Bin(sdoProperty))
					{
						// data string that can be decoded directly
						byte[] bArr = decodeBase64((java.lang.String) dataObj);
						// Text that is not valid base64 is encoded first. "hi!" (0x68 0x69 0x21)
						// becomes "aGkh". Valid text such as "aGkh" keeps its own bytes, so both
						// inputs store the bytes of "aGkh".
						if (bArr == null) {
							return encodeBase64(((java.lang.String) dataObj).getBytes("UTF-8")).getBytes("UTF-8");
						} else {
							return ((java.lang.String) dataObj).getBytes("UTF-8");
						}
					}
					// the property with other type
					else
					{
						return ((java.lang.String) dataObj).getBytes("UTF-8");
					}
				}
				catch( UnsupportedEncodingException uee )
				{
					// Every Java platform must support UTF-8, so this catch is not expected to
					// run.
					throw new ClassCastException( "String data in UTF-8 representation expected" );
				}
			}
			// encode the data
			else if( dataObj instanceof Integer )
			{
				// The Integer is written as its decimal digits, not as binary. 42 becomes the
				// bytes "42" (0x34 0x32), which hexBinary encodes as "3432" and base64Binary as
				// "NDI=".
				if (isPropTypeHexBin(sdoProperty))
				{
					return encodeHexbinary(((Integer) dataObj).toString().getBytes()).getBytes();
				}
				else if (isPropTypeBase64Bin(sdoProperty))
				{
					return encodeBase64(((Integer) dataObj).toString().getBytes()).getBytes();
				}
				else
				{
					return ((Integer) dataObj).toString().getBytes();
				}
			}
			else if( dataObj instanceof byte[] )
			{
				try
				{
					// the property with hexBinary type
					if (isPropTypeHexBin(sdoProperty))
					{
						// Bytes that already read as valid hex text are kept. Others are encoded:
						// {0x01, 0xFF} fails to decode and becomes the bytes of "01FF". When
						// decoding succeeds, control falls through to the base64 check, which is
						// false for a hexBinary property.
						byte[] bArr = decodeHexbinary(new String((byte[]) dataObj, "UTF-8"));
						if (bArr == null)
						{
							return encodeHexbinary((byte[]) dataObj).getBytes("UTF-8");
						}
					}
					if (isPropTypeBase64Bin(sdoProperty))
					{
						byte[] bArr = decodeBase64( new String( ( byte[] ) dataObj, "UTF-8" ) );
						if (bArr == null)
						{
							return encodeBase64((byte[]) dataObj).getBytes("UTF-8");
						}
					}
				}
				catch( UnsupportedEncodingException uee )
				{
					throw new ClassCastException( "byte[] containing Base64 characters in UTF-8 representation expected" );
				}
				// Reached when the bytes already hold valid encoded text or the property has
				// neither binary type. The same array instance is returned.
				return ( byte [] ) dataObj;
		        }
			else if( dataObj instanceof BigInteger )
			{
				// minimal big-endian two's complement bytes, as new BigInteger(byte[]) reads them
				return ((BigInteger)dataObj).toByteArray();
			}
			else
			{
				// Only String, Integer, byte[] and BigInteger values can become a byte[]; Long or
				// Double values, for example, throw here.
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
						" to " + targetInstanceClassName );
			}
	        }
		else if( targetInstanceClassName.equals( "java.lang.Character" ) )
		{
			if( dataObj instanceof java.lang.Character )
			{
				return dataObj;
			}
			else if( dataObj instanceof java.lang.String )
			{
				// Only the first character is used, so an empty string throws
				// StringIndexOutOfBoundsException.
				return new Character( ( ( java.lang.String ) dataObj ).charAt( 0 ) );
			}
			else
			{
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
						" to " + targetInstanceClassName );
			}
		}
		else if( targetInstanceClassName.equals( "java.lang.Double" ) )
		{
			if( dataObj instanceof java.lang.Double )
			{
				return dataObj;
			}
			else if( dataObj instanceof java.lang.Byte )
			{
				return new Double( ( ( java.lang.Byte ) dataObj ).doubleValue() );
			}
			else if( dataObj instanceof java.lang.Float )
			{
				return new Double( ( ( Float ) dataObj ).doubleValue() );
			}
			else if( dataObj instanceof java.lang.Integer )
			{
				return new Double( ( ( java.lang.Integer ) dataObj ).doubleValue() );
			}
			else if( dataObj instanceof java.lang.Long )
			{
				// A double holds 53 bits of precision, so larger Long and BigInteger values round:
				// 9007199254740993 becomes 9007199254740992.0.
				return new Double( ( ( java.lang.Long ) dataObj ).doubleValue() );
			}
			else if( dataObj instanceof java.lang.Short )
			{
				return new Double( ( ( java.lang.Short ) dataObj ).doubleValue() );
			}
			else if( dataObj instanceof java.lang.String )
			{
				return new Double( ( java.lang.String ) dataObj );
			}
			else if( dataObj instanceof java.math.BigDecimal )
			{
				// A BigDecimal becomes the nearest double, so long decimal expansions lose their
				// lower digits.
				return new Double( ( ( java.math.BigDecimal ) dataObj ).doubleValue() );
			}
			else if( dataObj instanceof java.math.BigInteger )
			{
				return new Double( ( ( java.math.BigInteger ) dataObj ).doubleValue() );
			}
			else
			{
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
						" to " + targetInstanceClassName );
			}
		}
		else if( targetInstanceClassName.equals( "java.lang.Float" ) )
		{
			if( dataObj instanceof java.lang.Float )
			{
				return dataObj;
			}
			else if( dataObj instanceof java.lang.Byte )
			{
				return new Float( ( ( java.lang.Byte ) dataObj ).floatValue() );
			}
			else if( dataObj instanceof java.lang.Double )
			{
				// Doubles beyond the float range become infinity (1e40 gives Infinity), and
				// smaller ones round to 24 bits of precision.
				return new Float( ( ( Double ) dataObj ).floatValue() );
			}
			else if( dataObj instanceof java.lang.Integer )
			{
				// A float holds 24 bits of precision, so Integer 16777217 becomes 16777216.0.
				return new Float( ( ( java.lang.Integer ) dataObj ).floatValue() );
			}
			else if( dataObj instanceof java.lang.Long )
			{
				return new Float( ( ( java.lang.Long ) dataObj ).floatValue() );
			}
			else if( dataObj instanceof java.lang.Short )
			{
				return new Float( ( ( java.lang.Short ) dataObj ).floatValue() );
			}
			else if( dataObj instanceof java.lang.String )
			{
				return new Float( ( java.lang.String ) dataObj );
			}
			else if( dataObj instanceof java.math.BigDecimal )
			{
				return new Float( ( ( java.math.BigDecimal ) dataObj ).floatValue() );
			}
			else if( dataObj instanceof java.math.BigInteger )
			{
				return new Float( ( ( java.math.BigInteger ) dataObj ).floatValue() );
			}
			else
			{
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
						" to " + targetInstanceClassName );
			}
		}
		else if( targetInstanceClassName.equals( "java.lang.Integer" ) )
		{
			if( dataObj instanceof java.lang.Integer )
			{
				return dataObj;
			}
			else if( dataObj instanceof java.lang.Byte )
			{
				return new Integer( ( ( java.lang.Byte ) dataObj ).intValue() );
			}
			else if ( dataObj instanceof byte[] )
			{
				if (isPropTypeHexBin(sdoProperty))
				{
					// Reads the bytes as hex text and then the decoded bytes as decimal digits,
					// the inverse of the Integer-to-byte[] branch: "3432" decodes to "42", giving
					// 42. Text that fails to decode gives null, and new String then throws
					// NullPointerException.
					byte [] bArr = decodeHexbinary( new String( ( byte[] ) dataObj) );
					return new Integer(new String(bArr));
				}
				else if (isPropTypeBase64Bin(sdoProperty))
				{
					// Same steps for base64: the bytes of "NDI=" decode to "42", giving 42.
					byte [] bArr = decodeBase64( new String( ( byte[] ) dataObj) );
					return new Integer(new String(bArr));
				}
				else
				{
					// the bytes hold the decimal digits, as the Integer-to-byte[] branch writes them
					return new Integer( new String( ( byte[] ) dataObj ) );
				}
			}
			else if( dataObj instanceof java.lang.Double )
			{
				// intValue truncates toward zero and clamps at the int limits: 3.9 gives 3, -3.9
				// gives -3, 1e10 gives 2147483647 and NaN gives 0.
				return new Integer( ( ( java.lang.Double ) dataObj ).intValue() );
			}
			else if( dataObj instanceof java.lang.Float )
			{
				return new Integer( ( ( java.lang.Float ) dataObj ).intValue() );
			}
			else if( dataObj instanceof java.lang.Long )
			{
				// Only the low 32 bits are kept, so 4294967297L (2^32 + 1) gives 1.
				return new Integer( ( ( java.lang.Long ) dataObj ).intValue() );
			}
			else if( dataObj instanceof java.lang.Short )
			{
				return new Integer( ( ( java.lang.Short ) dataObj ).intValue() );
			}
			else if( dataObj instanceof java.lang.String )
			{
				return new Integer( ( java.lang.String ) dataObj );
			}
			else if( dataObj instanceof java.math.BigDecimal )
			{
				// BigDecimal drops its fraction and then keeps the low 32 bits, as BigInteger does
				// below.
				return new Integer( ( ( java.math.BigDecimal ) dataObj ).intValue() );
			}
			else if( dataObj instanceof java.math.BigInteger )
			{
				return new Integer( ( ( java.math.BigInteger ) dataObj ).intValue() );
			}
			else
			{
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
						" to " + targetInstanceClassName );
			}
		}
		else if( targetInstanceClassName.equals( "java.lang.Long" ) )
		{
			if( dataObj instanceof java.lang.Long )
			{
				return dataObj;
			}
			else if( dataObj instanceof java.lang.Byte )
			{
				return new Long( ( ( java.lang.Byte ) dataObj ).longValue() );
			}
			else if( dataObj instanceof java.lang.Double )
			{
				// Truncates toward zero and clamps at Long.MAX_VALUE and Long.MIN_VALUE; NaN gives
				// 0.
				return new Long( ( ( java.lang.Double ) dataObj ).longValue() );
			}
			else if( dataObj instanceof java.lang.Float )
			{
				return new Long( ( ( java.lang.Float ) dataObj ).longValue() );
			}
			else if( dataObj instanceof java.lang.Integer )
			{
				return new Long( ( ( java.lang.Integer ) dataObj ).longValue() );
			}
			else if( dataObj instanceof java.lang.Short )
			{
				return new Long( ( ( java.lang.Short ) dataObj ).longValue() );
			}
			else if( dataObj instanceof java.lang.String )
			{
				return new Long( ( java.lang.String ) dataObj );
			}
			else if( dataObj instanceof java.math.BigDecimal )
			{
				return new Long( ( ( java.math.BigDecimal ) dataObj ).longValue() );
			}
			else if( dataObj instanceof java.math.BigInteger )
			{
				return new Long( ( ( java.math.BigInteger ) dataObj ).longValue() );
			}
			else if( dataObj instanceof java.util.Date )
			{
				// A Date becomes milliseconds since the epoch. The Long branch of the Date target
				// turns them back into a Date.
				return new Long( ( ( java.util.Date ) dataObj ).getTime() );	
			}
			else
			{
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
						" to " + targetInstanceClassName );
			}
		}
		else if( targetInstanceClassName.equals( "java.lang.Short" ) )
		{
			if( dataObj instanceof java.lang.Short )
			{
				return dataObj;
			}
			else if( dataObj instanceof java.lang.Byte )	
			{
				return new Short( ( ( java.lang.Byte ) dataObj ).shortValue() );
			}
			else if( dataObj instanceof Double )
			{
				return new Short( ( ( Double ) dataObj ).shortValue() );
			}
			else if( dataObj instanceof java.lang.Float )
			{
				return new Short( ( ( java.lang.Float ) dataObj ).shortValue() );
			}
			else if( dataObj instanceof java.lang.Integer )
			{
				// shortValue keeps the low 16 bits, so Integer 70000 gives 4464 (70000 - 65536).
				return new Short( ( ( java.lang.Integer ) dataObj ).shortValue() );
			}
			else if( dataObj instanceof java.lang.Long )
			{
				return new Short( ( ( java.lang.Long ) dataObj ).shortValue() );
			}
			else if( dataObj instanceof java.lang.String )
			{
				// Parsed as a decimal short, so "40000" throws NumberFormatException.
				return new Short( ( ( String ) dataObj ).toString() );
			}
			else if( dataObj instanceof java.math.BigDecimal )
			{
				return new Short( ( ( java.math.BigDecimal ) dataObj ).shortValue() );
			}
			else if( dataObj instanceof java.math.BigInteger )
			{
				return new Short( ( ( java.math.BigInteger ) dataObj ).shortValue() );
			}
			else
			{
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
						" to " + targetInstanceClassName );
			}
		}
		else if( targetInstanceClassName.equals( "java.lang.String" ) )
		{
			if( dataObj instanceof java.lang.String )
			{
				return dataObj;
			}
			else if( dataObj instanceof java.lang.Boolean )
			{
				return String.valueOf( ( ( Boolean ) dataObj ).toString() );
			}
			else if( dataObj instanceof java.lang.Byte )
			{
				return String.valueOf( ( ( Byte ) dataObj ).toString() );
			}
			else if( dataObj instanceof java.lang.Character )
			{
				return String.valueOf( ( ( Character ) dataObj ).toString() );
			}
			else if( dataObj instanceof java.lang.Double )
			{
				// Floating values use the JDK text form, so 100.0 gives "100.0" and 1e7 gives
				// "1.0E7".
				return String.valueOf( ( ( Double ) dataObj ).toString() );
			}
			else if( dataObj instanceof java.lang.Float )
			{
				return String.valueOf( ( ( Float ) dataObj ).toString() );
			}
			else if( dataObj instanceof byte[] )
			{
				// copy data from byte[] to chars in UTF-8 representation
				try{
					// the property with hexBinary type
					if (isPropTypeHexBin(sdoProperty))
					{
						// Inverse of the String-to-byte[] branch: the bytes of "6869" decode to
						// "hi". Text that is not valid hex gives null, and new String then throws
						// NullPointerException.
						byte[] bArr = decodeHexbinary(( new String( ( byte[] ) dataObj , "UTF-8") ));
						return new String(bArr,"UTF-8");
					}
					else if (isPropTypeBase64Bin(sdoProperty))
					{
						// The bytes of "aGkh" decode to "hi!". Text that is not valid base64 also
						// ends in NullPointerException.
						byte[] bArr = decodeBase64(( new String( ( byte[] ) dataObj , "UTF-8") ));
						return new String(bArr,"UTF-8");
					}
					else
					{
						// Malformed UTF-8 sequences become U+FFFD replacement characters instead
						// of raising an error.
						return new String((byte[] )dataObj, "UTF-8");
					}
				}
				catch( UnsupportedEncodingException uee )
				{
					throw new ClassCastException( "UTF-8 representation of byte[] expected" );
				}
			}
			else if( dataObj instanceof Integer )
			{
				return String.valueOf( ( ( Integer ) dataObj ).toString() );
			}
			else if( dataObj instanceof Long )
			{
				return String.valueOf( ( ( Long ) dataObj ).toString() );
			}
			else if( dataObj instanceof Short )
			{
				return String.valueOf( ( ( Short ) dataObj ).toString() );
			}
			else if( dataObj instanceof BigDecimal )
			{
				// BigDecimal.toString can use exponent form, so a value parsed from "1E+3" prints
				// as "1E+3".
				return String.valueOf( ( ( BigDecimal ) dataObj ).toString() );
			}
			else if( dataObj instanceof BigInteger )
			{
				return String.valueOf( ( ( BigInteger ) dataObj ).toString() );
			}
			else if( dataObj instanceof java.util.Date )
			{
				// The SDO type chooses the text format; with no type or URI the Date is written as
				// DateTime.
				return convertValueOfTypeDateTypeToSdoData(sdoTypeOfProperty,
						(java.util.Date)dataObj);
			}
			else
			{
				// Values such as a List or a DataObject cannot become a String and reach this
				// throw.
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName + 
						" to " + targetInstanceClassName );
			}
		}
		else if( targetInstanceClassName.equals( byte[].class.getName() ) )
		{
			if( dataObj.getClass().getName().equals( byte[].class.getName() ) )
			{
				return dataObj;
			}
			else if( dataObj instanceof BigInteger)
			{
				return ((BigInteger)dataObj).toByteArray();
			}
			else
			{
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
						" to " + targetInstanceClassName );
			}
		}
		else if( targetInstanceClassName.equals( "java.math.BigDecimal" ) )
		{
			if( dataObj instanceof java.math.BigDecimal )
			{
				return dataObj;
			}
			else if( dataObj instanceof Double )
			{
				// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
				// 0.1000000000000000055511151231257827021181583404541015625.
				return new BigDecimal( ( ( Double ) dataObj ).doubleValue() );
			}
			else if( dataObj instanceof java.lang.Float )
			{
				return new BigDecimal( ( ( java.lang.Float ) dataObj ).doubleValue() );
			}
			else if( dataObj instanceof java.lang.Integer )
			{
				// Every int converts exactly through double. The Long branch below uses the long
				// constructor, which is also exact.
				return new BigDecimal( ( ( java.lang.Integer ) dataObj ).doubleValue() );
			}
			else if( dataObj instanceof java.lang.Long )
			{
				return new BigDecimal( ( ( java.lang.Long ) dataObj ).longValue() );
			}
			else if( dataObj instanceof java.lang.String )
			{
				// Parsing the text keeps its scale, unlike the double branches.
				return new BigDecimal( ( ( String ) dataObj ).toString() );
			}
			else if( dataObj instanceof java.math.BigInteger )
			{
				return new BigDecimal( ( java.math.BigInteger ) dataObj );
			}
			else
			{
				// Byte, Short and Date values are among those rejected for a BigDecimal target.
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
						" to " + targetInstanceClassName );
			}
		}
		else if( targetInstanceClassName.equals( "java.math.BigInteger" ) )
		{
			if( dataObj instanceof java.math.BigInteger )
			{
				return dataObj;
			}
			else if( dataObj instanceof Double )
			{
				// the fraction is dropped, as in the conversions to Integer and Long
				return new BigDecimal( ( ( Double ) dataObj ).toString() ).toBigInteger();
			}
			else if( dataObj instanceof java.lang.Float )
			{
				// Float.toString can give exponent form such as "1.0E10", which BigDecimal parses.
				// toBigInteger truncates toward zero, so -2.5f gives -2.
				return new BigDecimal( ( ( java.lang.Float ) dataObj ).toString() ).toBigInteger();
			}
			else if( dataObj instanceof java.lang.Integer )
			{
				return new BigInteger( ( ( java.lang.Integer ) dataObj ).toString() );
			}
			else if( dataObj instanceof java.lang.Long )
			{
				return new BigInteger( ( ( java.lang.Long ) dataObj ).toString() );
			}
			else if( dataObj instanceof java.lang.String )
			{
				return new BigInteger( ( ( String ) dataObj ).toString() );
			}
			else if( dataObj instanceof byte[] )
			{
				// The bytes are read as big-endian two's complement: {0x01, 0x00} gives 256 and
				// {0xFF} gives -1. An empty array throws NumberFormatException.
				return new BigInteger((byte[])dataObj);
			}
			else if ( dataObj instanceof java.math.BigDecimal )
			{
				// The fraction is dropped toward zero, so 7.9 gives 7 and -7.9 gives -7.
				return ( ( java.math.BigDecimal ) dataObj ).toBigInteger();
			}
			else
			{
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName + 
						" to " + targetInstanceClassName );
			}
		}
		else if( targetInstanceClassName.equals( "java.util.Date" ) )
		{
			if( dataObj instanceof java.util.Date )
			{
				return dataObj;
			}
			else if( dataObj instanceof Long )
			{
				// The Long is read as milliseconds since the epoch, the inverse of the
				// Date-to-Long branch.
				return new java.util.Date( ( ( Long ) dataObj ).longValue() );
			}
			else if( dataObj instanceof java.lang.String )
			{
				try
				{
					// A ParseException from the type-specific parser is wrapped in a
					// RuntimeException below, so bad date text does not surface as
					// ClassCastException.
					return convertValueOfTypeSdoDataTypeToDate(sdoTypeOfProperty,(java.lang.String)dataObj);
				} 
				catch( ParseException e )
				{
					// without a type the text was parsed as a DateTime
					String msg = "Cannot convert " + dataObj + " of type " + (sdoTypeOfProperty == null ? "commonj.sdo.DateTime" :
						sdoTypeOfProperty.getURI() + "." + sdoTypeOfProperty.getName()) + "to a value of type commonj.sdo.Date";
					throw new RuntimeException(msg, e);
				}
			}
			else
			{
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
						" to " + targetInstanceClassName );
			}
		}
		else if( targetInstanceClassName.equals( "commonj.sdo.DataObject" ) ||
				dataObj instanceof DataObject )
		{
			// Through the second condition above, any DataObject value lands here once no earlier
			// target matched, and comes back unchanged whatever the target class is.
			if( dataObj instanceof DataObject )
			{
				return dataObj;
			}
			else
			{
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
						" to " + targetInstanceClassName );
			}
		}
		else if (targetInstanceClassName.equals("java.util.List"))
		{
			if(dataObj instanceof java.util.List)
			{
				return dataObj;
			}
			else
			{
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
					" to " + targetInstanceClassName );
			}
			
		}
		else if (targetInstanceClassName.equals("commonj.sdo.Type"))
		{
			// Only the AbstractTypeImpl implementation passes; any other Type implementation
			// throws.
			if(dataObj instanceof com.zallador.sdo.impl.AbstractTypeImpl)
			{
				return dataObj;
			}
			else
			{
				throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
					" to " + targetInstanceClassName );
			}
		}
		else
		{
			// Targets not listed, such as java.lang.Object or a primitive class like int.class,
			// always throw here for values that are not DataObjects, even where
			// convertStringDataToType would accept them.
			throw new ClassCastException( "SDO doesn't support data conversion from " + instanceClassName +
					" to " + targetInstanceClassName );
		}
	}
	
	/**
	 * Picks the DataHelperImpl parser by type name under URI "commonj.sdo". A null type, a null or
	 * other URI, or an unlisted name all parse as DateTime. The cast requires HelperProvider to
	 * supply a DataHelperImpl, and a ParseException goes to the caller.
	 */
	protected static java.util.Date convertValueOfTypeSdoDataTypeToDate(
			commonj.sdo.Type sdoTypeOfProperty, String val) throws ParseException
	{
		java.util.Date returnDateValue = null;
		DataHelperImpl dataHelperImpl = (DataHelperImpl)HelperProvider.getDataHelper();
		if( sdoTypeOfProperty != null && sdoTypeOfProperty.getURI() != null )
		{
			if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("YearMonthDay") )
			{
				returnDateValue = dataHelperImpl.convertYearMonthDayToDate(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("YearMonth") )
			{
				returnDateValue = dataHelperImpl.convertYearMonth(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("Year") )
			{
				returnDateValue = dataHelperImpl.convertYear(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("Time") )
			{
				returnDateValue = dataHelperImpl.convertTime(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("MonthDay") )
			{
				returnDateValue = dataHelperImpl.convertMonthDay(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("Month") )
			{
				returnDateValue = dataHelperImpl.convertMonth(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("Duration") )
			{
				returnDateValue = dataHelperImpl.convertDuration(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("Day") )
			{
				returnDateValue = dataHelperImpl.convertDay(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("DateTime") )
			{
				returnDateValue = dataHelperImpl.convertDateTime(val);
			}
			else 
			{
				// A type with any other name or URI is parsed in the DateTime form, the same as
				// the DateTime case above.
				returnDateValue = dataHelperImpl.convertDateTime(val);
			}
		}
		else
		{
			returnDateValue = dataHelperImpl.convertDateTime(val);
		}
		return returnDateValue;
	}
	
	/**
	 * Mirrors convertValueOfTypeSdoDataTypeToDate, calling the DataHelper interface's formatters.
	 * It needs no cast and throws no checked exception.
	 */
	protected static String convertValueOfTypeDateTypeToSdoData(commonj.sdo.Type sdoTypeOfProperty, 
			java.util.Date val)
	{
		java.lang.String returnStringValue = null;
		DataHelper dataHelper = HelperProvider.getDataHelper();
		if( sdoTypeOfProperty != null && sdoTypeOfProperty.getURI() != null )
		{
			if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("YearMonthDay") )
			{
				returnStringValue = dataHelper.toYearMonthDay(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("YearMonth") )
			{
				returnStringValue = dataHelper.toYearMonth(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("Year") )
			{
				returnStringValue = dataHelper.toYear(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("Time") )
			{
				returnStringValue = dataHelper.toTime(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("MonthDay") )
			{
				returnStringValue = dataHelper.toMonthDay(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("Month") )
			{
				returnStringValue = dataHelper.toMonth(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("Duration") )
			{
				returnStringValue = dataHelper.toDuration(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("Day") )
			{
				returnStringValue = dataHelper.toDay(val);
			}
			else if( sdoTypeOfProperty.getURI().equals("commonj.sdo") && 
					sdoTypeOfProperty.getName().equals("DateTime") )
			{
				returnStringValue = dataHelper.toDateTime(val);
			}
			else 
			{
				// A type with any other name or URI is formatted as DateTime, so a value can be
				// read back through the same fallback in the parser.
				returnStringValue = dataHelper.toDateTime(val);
			}
		}
		else
		{
			returnStringValue = dataHelper.toDateTime(val);
		}
		return returnStringValue;
	}
}
