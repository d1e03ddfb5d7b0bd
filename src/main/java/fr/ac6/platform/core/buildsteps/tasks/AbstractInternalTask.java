/*
 * Stores an internal task's parameters as a map and renders them in getParams as key=value lines
 * sorted by key. An unset map yields null, not an empty string.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base implementation for internal tasks, parameterized through a map of
 * parameters.
 */
public abstract class AbstractInternalTask extends AbstractTask {

	private Map<String, String> params;

	public AbstractInternalTask() {
		super();
	}

	public AbstractInternalTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
	}

	public Map<String, String> getMapParams() {
		return params;
	}

	public void setMapParams(Map<String, String> params) {
		this.params = params;
	}

	@Override
	protected String getParams() {
		String line = "";
		if (params != null) {
			// Copying into a TreeMap sorts by key, so {b=2, a=1} renders as "a=1\nb=2\n" whatever
			// the order of the stored map.
			Map<String, String> mapParam = new TreeMap<String, String>(params);
			for (String key : mapParam.keySet()) {
				line += key + "=" + mapParam.get(key) + "\n";
			}
			return line;
		}
		return null;
	}
}
