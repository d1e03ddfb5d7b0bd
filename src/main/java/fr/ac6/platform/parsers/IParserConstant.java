/*
 * Holds the titles and messages for errors raised while reading or writing package and platform
 * definitions; each title is followed by one message per failure kind: parser configuration, SAX,
 * and I/O.
 */
package fr.ac6.platform.parsers;

/**
 * Any class that implements this interface can use these constants without qualifying them.
 */
public interface IParserConstant {
	
	// Package parse error messages
	public static final String PACKAGE_PARSE_ERROR_TITLE 					= "Parsing package definition error";
	public static final String PACKAGE_PARSE_ERROR_PARSECFG_MSG 			= "Cannot parse xml file";
	public static final String PACKAGE_PARSE_ERROR_SAX_MSG 					= "Cannot open xml file";
	public static final String PACKAGE_PARSE_ERROR_IO_MSG 					= "Cannot open description file";
	// Package write error messages
	public static final String PACKAGE_WRITE_ERROR_TITLE 					= "Writing package definition error";
	/**
	 * These repeat the package parse texts word for word, so only the title shows whether reading
	 * or writing failed.
	 */
	public static final String PACKAGE_WRITE_ERROR_PARSECFG_MSG 			= "Cannot parse xml file";
	public static final String PACKAGE_WRITE_ERROR_SAX_MSG 					= "Cannot open xml file";
	public static final String PACKAGE_WRITE_ERROR_IO_MSG 					= "Cannot open description file";
	
	
	// Platform parse error messages
	public static final String PLATFORM_PARSE_ERROR_TITLE 					= "Parsing platform definition error";
	public static final String PLATFORM_PARSE_ERROR_PARSECFG_MSG 			= "Cannot parse xml file";
	public static final String PLATFORM_PARSE_ERROR_SAX_MSG 				= "Cannot open xml file";
	public static final String PLATFORM_PARSE_ERROR_IO_MSG 					= "Cannot open description file";
	// Platform write error messages
	public static final String PLATFORM_WRITE_ERROR_TITLE 					= "Writing platform definition error";
	/**
	 * Unlike the matching package write message, this one says "write" rather than "parse".
	 */
	public static final String PLATFORM_WRITE_ERROR_PARSECFG_MSG 			= "Cannot write xml file";
	public static final String PLATFORM_WRITE_ERROR_SAX_MSG 				= "Cannot open xml file";
	public static final String PLATFORM_WRITE_ERROR_IO_MSG 					= "Cannot open description file";

}
