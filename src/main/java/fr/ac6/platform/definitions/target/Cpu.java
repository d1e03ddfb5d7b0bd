package fr.ac6.platform.definitions.target;

import fr.ac6.platform.internal.parsers.DefinitionsParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The <code>Cpu</code> class represents the CPU architecture.
 */
public class Cpu implements ITargetPart {

	/**
	 * Tag for CPU element.
	 */
	public static final String CPU_ELEMENT = "cpu";

	/**
	 * Tag for FPU element.
	 */
	public static final String FPU_ELEMENT = "fpu";

	/**
	 * Tag for float-abi element.
	 */
	public static final String FLOAT_ABI_ELEMENT = "float-abi";

	/**
	 * Tag for misc element (raw options).
	 */
	public static final String MISC_ELEMENT = "misc";

	/**
	 * Hard float mode
	 */
	public static final String FLOAT_ABI_HARD = "hard";

	/**
	 * Soft float mode
	 */
	public static final String FLOAT_ABI_SOFT = "soft";

	/**
	 * Holds the architecture name, for example armv7.
	 */
	private String name;
	/**
	 * Holds the tag-to-value pairs read for this CPU, such as fpu, float-abi and misc.
	 */
	private Map<String, String> propMap = new HashMap<String, String>();

	/**
	 * Class constructor.
	 */
	public Cpu() {
	}

	/**
	 * Class constructor.
	 *
	 * @param name the architecture
	 */
	public Cpu(String name) {
		this();
		setName(name);
	}

	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public Map<String, String> getProperties() {
		return propMap;
	}
	
	@Override
	public void setProperties(Map<String, String> properties) {
		// Keeps the given map itself rather than a copy, so later changes by the caller show up
		// here. A null map makes getOptsString fail.
		this.propMap = properties;
	}
	
	/**
	 * Builds the GCC options line from the known properties, followed by the raw misc options.
	 *
	 * @return the options line
	 */
	public String getOptsString() {
		// Stays empty when no property matches a known option and no misc value is set.
		String line = "";
		// Maps each property key to an option template in which $value is replaced by the
		// property's value.
		Map<String, String> mapOpts = DefinitionsParser.parseGCCOpts();
		// The options follow the key order of the properties map, which a HashMap does not fix.
		// Each option is followed by one space.
		for (String key : getProperties().keySet()) {
			if (mapOpts.containsKey(key)) {
				line += mapOpts.get(key).replace("$value",getProperties().get(key))+" ";
			}
		}
		// The raw misc options go last, with no trailing space. For example, a template
		// "-mfpu=$value" with fpu=neon and misc=-mthumb gives "-mfpu=neon -mthumb".
		if (getProperties().get(Cpu.MISC_ELEMENT) != null) {
			line += getProperties().get(Cpu.MISC_ELEMENT);
		}
		return line;
	}
}
