/*
 * Stores one dependency as a type string and a package id, and answers which kind it is by exact
 * string comparison against the interface constants. Static helpers reduce a set of dependencies
 * to the ids of the packages it needs. Equality and hashing use both fields, while ordering uses
 * only the id.
 */
package fr.ac6.platform.core.dependencies;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class PackageDependency implements IPackageDependency {

	private String type;
	private String package_id;
	
	public PackageDependency(String type, String package_id) {
		super();
		setType(type);
		setPackageId(package_id);
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean isType(String type) {
		return type.equals(getType());
	}

	@Override
	public boolean isRuntime() {
		// Each isX check calls equals on the stored type, so the type must be non-null before any
		// of them runs.
		return getType().equals(RUNTIME_DEPENDENCY);
	}

	@Override
	public boolean isBuildtime() {
		return getType().equals(BUILD_TIME_DEPENDENCY);
	}

	@Override
	public boolean isSuggest() {
		return getType().equals(RUNTIME_SUGGESTS_DEPENDENCY);
	}

	@Override
	public boolean isRecommend() {
		return getType().equals(RUNTIME_RECOMMENDS_DEPENDENCY);
	}

	@Override
	public boolean isConflict() {
		return getType().equals(CONFLICT_DEPENDENCY);
	}

	@Override
	public boolean isAlias() {
		return getType().equals(ALIAS_DEPENDENCY);
	}

	@Override
	public String getPackageId() {
		return package_id;
	}

	@Override
	public void setPackageId(String package_id) {
		this.package_id = package_id;
	}
	
	@Override
	public boolean equals(Object o){
		if (o instanceof IPackageDependency){
			// Works through the other object's isType and getPackageId, so any IPackageDependency
			// with the same type and id counts as equal, not only this class.
			if (((IPackageDependency)o).isType(this.getType()) && ((IPackageDependency)o).getPackageId().equals(this.getPackageId())){
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(getType(), getPackageId());
	}

	public static Set<String> getBuildtimeDependencies(Set<IPackageDependency> listDeps){
		Set<String> setPackagesId = new HashSet<String>();
		
		for (IPackageDependency dep : listDeps){
			if (dep.isBuildtime()){
				setPackagesId.add(dep.getPackageId());
			}
		}
		
		return setPackagesId;
	}

	/**
	 * Keeps buildtime and runtime entries only; e.g. {runtime a, buildtime a, conflict b} gives
	 * {a}, as other kinds are dropped and repeated ids merge in the set.
	 */
	public static Set<String> getDependencies(Set<IPackageDependency> listDeps){
		Set<String> setPackagesId = new HashSet<String>();
		
		for (IPackageDependency dep : listDeps){
			if (dep.isBuildtime() || dep.isRuntime()){
				setPackagesId.add(dep.getPackageId());
			}
		}
		
		return setPackagesId;
	}
	
	@Override
	public int compareTo(IPackageDependency dep) {
		// Type is ignored: a runtime and a buildtime dependency on the same id compare as 0.
		return getPackageId().compareTo(dep.getPackageId());
	}
}
