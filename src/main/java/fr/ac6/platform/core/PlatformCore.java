/*
 * Builds one shared registry that, on first use, loads the supported languages, the package types
 * and the map from package type ids to task sets from three extension engines, then answers
 * lookups over them. The constructor fills the three fields in that order, and getDefault is the
 * only way to get the instance. Each lookup walks a loaded list in order and returns the first
 * match, or null when none matches. The project-based lookups ask each language, or each package
 * type's factory, whether the project belongs to it.
 */
package fr.ac6.platform.core;

import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.core.packages.PlatformPackageType;
import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.engine.PlatformLanguageExtensionEngine;
import fr.ac6.platform.engine.PlatformPackageExtensionEngine;
import fr.ac6.platform.engine.PlatformTasksExtensionEngine;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;

public class PlatformCore {
	/**
	 * Stays null until the first getDefault call creates the instance.
	 */
	private static PlatformCore singleton = null;

	private ArrayList<IPlatformLang> listSupportedLang;
	private ArrayList<PlatformPackageType> listPackagesType;

	private Map<String, Set<String>> mapPackageTasksAssociation;

	/**
	 * Load the supported languages, package types and task associations
	 */
	private PlatformCore() {
		setListSupportedLang(loadLangExtensions());
		setListPackagesType(loadPackageTypeExtensions());
		setMapPackageTasksAssociation(loadPackageTasksAssociationExtensions());
	}

	/**
	 * The first call runs all three extension loads; every later call returns that same object
	 * without reloading.
	 */
	public static PlatformCore getDefault() {
		if (singleton == null) {
			singleton = new PlatformCore();
		}

		return singleton;
	}

	/**
	 * When the engine throws BuildException, the stack trace is printed and null is returned, so
	 * listSupportedLang is then null.
	 */
	private ArrayList<IPlatformLang> loadLangExtensions() {
		try {
			return PlatformLanguageExtensionEngine.loadExtensions();
		} catch (BuildException e) {
			e.printStackTrace();
			return null;
		}
	}

	private ArrayList<PlatformPackageType> loadPackageTypeExtensions() {
		try {
			return PlatformPackageExtensionEngine.loadExtensions();
		} catch (BuildException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Like the other loaders, returns null after a BuildException, leaving the association map
	 * null.
	 */
	private Map<String, Set<String>> loadPackageTasksAssociationExtensions() {
		try {
			return PlatformTasksExtensionEngine.loadTaskAssociation();
		} catch (BuildException e) {
			e.printStackTrace();
			return null;
		}
	}

	public ArrayList<IPlatformLang> getListSupportedLang() {
		return listSupportedLang;
	}

	public void setListSupportedLang(ArrayList<IPlatformLang> listSupportedLang) {
		this.listSupportedLang = listSupportedLang;
	}

	public ArrayList<PlatformPackageType> getListPackagesType() {
		return listPackagesType;
	}

	public void setListPackagesType(
			ArrayList<PlatformPackageType> listPackagesType) {
		this.listPackagesType = listPackagesType;
	}

	/**
	 * This associate the ids of a package type extension to a set of tasks
	 */
	public Map<String, Set<String>> getMapPackageTasksAssociation() {
		return mapPackageTasksAssociation;
	}

	public void setMapPackageTasksAssociation(
			Map<String, Set<String>> mapPackageTasksAssociation) {
		this.mapPackageTasksAssociation = mapPackageTasksAssociation;
	}

	/**
	 * Calls equals on each stored id, so a null langId matches nothing and yields null; with
	 * duplicate ids the earliest in the list wins.
	 */
	public IPlatformLang getLang(String langId) {
		for (IPlatformLang supportedLang : getListSupportedLang()) {
			if (supportedLang.getId().equals(langId)) {
				return supportedLang;
			}
		}
		return null;
	}

	/**
	 * Give the list package type related to a platform lang
	 * 
	 * @param lang
	 */
	public ArrayList<PlatformPackageType> getListPackageTypeFromLang(
			IPlatformLang lang) {
		return getListPackageTypeFromLangId(lang.getId());
	}

	/**
	 * Give the list package type related to a platform lang id
	 * 
	 * @param langId
	 */
	public ArrayList<PlatformPackageType> getListPackageTypeFromLangId(
			String langId) {
		// A fresh list is built on each call and is empty when no package type has this language.
		final ArrayList<PlatformPackageType> listType = new ArrayList<PlatformPackageType>();
		for (PlatformPackageType ptype : getListPackagesType()) {
			if (ptype.getLang().equals(langId)) {
				listType.add(ptype);
			}
		}
		return listType;
	}

	public IPlatformPackageType getPlatformPackageType(String id) {
		for (PlatformPackageType ptype : getListPackagesType()) {
			if (ptype.getId().equals(id)) {
				return ptype;
			}
		}
		return null;
	}

	/**
	 * Both fields must match: for lang "c" and type "x", it returns the first type whose getLang
	 * is "c" and getName is "x".
	 */
	public IPlatformPackageType getPlatformPackageType(String lang, String type) {
		for (PlatformPackageType ptype : getListPackagesType()) {
			if (ptype.getLang().equals(lang) && ptype.getName().equals(type)) {
				return ptype;
			}
		}
		return null;
	}

	/**
	 * Return the matching language for a given platform package project
	 * 
	 * @param project
	 */
	public IPlatformLang getPlatformPackageLang(IProject project) {
		// When isLang holds for several languages, list order decides which one is returned.
		for (IPlatformLang platformLang : getListSupportedLang()) {
			if (platformLang.isLang(project)) {
				return platformLang;
			}
		}
		return null;
	}

	/**
	 * Retrieve the PlatformPackageType compatible with the given project. Can
	 * return null if nothing is found
	 * 
	 * @param project
	 * @param langId
	 */
	public IPlatformPackageType getPlatformPackageType(IProject project,
			String langId) {
		// Only types of langId are tried, and each one's factory decides through isType; the first
		// type it accepts is returned.
		for (IPlatformPackageType ptype : getListPackageTypeFromLangId(langId)) {
			if (ptype.getFactory().isType(project)) {
				return ptype;
			}
		}
		return null;
	}
}
