/*
 * Stand-in for CDT's org.eclipse.cdt.core.model.CoreModel (CDT is not on Maven Central): no
 * project has a CDT description here.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;

public class CoreModel {

	private static final CoreModel INSTANCE = new CoreModel();

	public static CoreModel getDefault() {
		return INSTANCE;
	}

	/**
	 * Always null: without CDT no project carries a CDT description.
	 */
	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return null;
	}
}
