/*
 * Stand-in for CDT's org.eclipse.cdt.core.settings.model.ICProjectDescription (CDT is not on Maven
 * Central): only the member the plug-in calls.
 */
package org.eclipse.cdt.core.settings.model;

public interface ICProjectDescription {

	/**
	 * True while the CDT project is still being created.
	 */
	boolean isCdtProjectCreating();
}
