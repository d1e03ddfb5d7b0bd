/*
 * Defines a dependency as a type string and a target package id, with the six known type strings
 * and one query per type, and bounds it by Comparable so dependencies can be sorted.
 */
package fr.ac6.platform.core.dependencies;

public interface IPackageDependency extends Comparable<IPackageDependency>{

	/**
	 * Values for the type field; each has a matching isX query below.
	 */
	public final static String RUNTIME_DEPENDENCY			= "runtime";
	public final static String RUNTIME_RECOMMENDS_DEPENDENCY	= "runtimeRecommends";
	public final static String RUNTIME_SUGGESTS_DEPENDENCY		= "runtimeSuggests";
	public final static String BUILD_TIME_DEPENDENCY		= "buildtime";
	public final static String CONFLICT_DEPENDENCY			= "conflict";
	public final static String ALIAS_DEPENDENCY				= "alias";
	
	public String getType();
	public void setType(String type);
	public boolean isType(String type);
	public String getPackageId();
	public void setPackageId(String package_id);
	
	public boolean isBuildtime();
	public boolean isRuntime();
	public boolean isSuggest();
	public boolean isRecommend();
	public boolean isConflict();
	public boolean isAlias();	
	
}
