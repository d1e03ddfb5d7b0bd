package fr.ac6.platform.definitions.target;

import java.util.Map;

/**
 * A named part of the target definition with string properties; Cpu implements it.
 */
public interface ITargetPart {

	/**
	 * @return The CPU architecture, (armv4, armv5, armv7...)
	 */
	public String getName();

	/**
	 * @param name the architecture to set
	 */
	public void setName(String name);

	/**
	 * @return the properties
	 */
	public Map<String, String> getProperties();

	/**
	 * @param properties the properties to set
	 */
	public void setProperties(Map<String, String> properties);
}
