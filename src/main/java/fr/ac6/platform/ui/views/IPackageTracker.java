/*
 * Declares a tree element pairing a buildable source with a free-form status string.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.definitions.IPlatformBuildable;

public interface IPackageTracker {

	public IPlatformBuildable getSource();

	public void setSource(IPlatformBuildable source);

	public String getStatus();

	public void setStatus(String status);
}
