package fr.ac6.platform.definitions.target;

import java.util.HashMap;
import java.util.Map;

/**
 * The <code>Machine</code> class represents a target board, named after its definition file, with
 * the properties that file holds.
 */
public class Machine implements ITargetPart {

	private String name;
	private Map<String, String> propMap = new HashMap<String, String>();

	public Machine(String name) {
		setName(name);
	}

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
		this.propMap = properties;
	}
}
