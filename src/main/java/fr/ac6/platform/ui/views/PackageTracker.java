/*
 * Holds a mutable source and status pair as an IPackageTracker; the setters store the values as
 * given, with no checks.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.definitions.IPlatformBuildable;

public class PackageTracker implements IPackageTracker {

	private IPlatformBuildable source;
	private String status;

	/**
	 * Leaves the status null until setStatus is called.
	 */
	public PackageTracker(IPlatformBuildable source) {
		setSource(source);
	}

	public PackageTracker(IPlatformBuildable source, String status) {
		setSource(source);
		setStatus(status);
	}

	@Override
	public IPlatformBuildable getSource() {
		return source;
	}

	@Override
	public void setSource(IPlatformBuildable source) {
		this.source = source;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}
}
