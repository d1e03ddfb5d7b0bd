package fr.ac6.platform.internal.parsers;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.parsers.AbstractParser;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefinitionsParser extends AbstractParser {
	
	/**
	 * definitions internal plugin folder name 
	 */
	public static final String DEFINITIONS_DIRNAME = "definitions";
	
	/**
	 * gccopts file name in plugin definitions internal folder 
	 */
	public static final String GCCOPTS_FILENAME = "gcc-opts";
	
	/**
	 * gccopts key - value separator
	 */
	public static final String GCCOPTS_KEY_VAL_SEPARATOR = "=";
	
	/**
	 * Get the gcc options defined in the gcc-opts definitions file
	 * @return gccOptsMap : a map with the current gcc-opts, or null on error
	 */
	public static Map<String, String> parseGCCOpts() {
		
		// Both checked exceptions are printed and turned into a null return, so callers must treat
		// null as "options unavailable", not as an empty map.
		try {
			Map<String, String> mapOpts = new HashMap<String,String>();
			final File gccOptsFile = new File(PlatformPlugin.getResourceLocation() + File.separatorChar + DEFINITIONS_DIRNAME + File.separatorChar + GCCOPTS_FILENAME);
			List<String> lines = AbstractParser.getContentLines(gccOptsFile);
			for (String line : lines) {
				// A limit of 2 splits at the first "=" only, so "a=b=c" gives key "a" and value
				// "b=c".
				final String[] opt = line.split(GCCOPTS_KEY_VAL_SEPARATOR, 2);
				// A repeated key overwrites the value from the earlier line.
				mapOpts.put(opt[0], opt[1]);
			}
			return mapOpts;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
