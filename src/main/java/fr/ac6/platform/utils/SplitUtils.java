/*
 * Builds sub-package names, shell-safe variable names and default file-glob patterns for splitting
 * one package into parts such as -doc, -dev and -dbg. A space-separated list of sub-package names,
 * such as the one getDefaultSplittedPackages produces, is split, and each name is paired with the
 * patterns that mapDefault holds for its suffix. The only shared state is that static map, filled
 * once at class load.
 */
package fr.ac6.platform.utils;

import fr.ac6.platform.core.settings.ISetting;

import java.util.HashMap;
import java.util.Map;

public class SplitUtils {
	
	public static final String DEFAULT_DOC = "/usr/share/doc /usr/share/man /usr/share/info";
	public static final String DEFAULT_LOCALE = "/usr/share/locale";
	public static final String DEFAULT_I18N = "/usr/share/i18n";
	public static final String DEFAULT_SHLIBS = "/lib/*.so-* /lib/*-[0-9]*.so /lib/*.so.* /usr/lib/*.so-* /usr/lib/*-[0-9]*.so /usr/lib/*.so.*";
	public static final String DEFAULT_STATICDEV = "/lib/*.a /usr/lib/*.a";
	public static final String DEFAULT_DEV = "/lib/*.so /usr/lib/*.so /lib/*.o /usr/lib/*.o /lib/*.la /usr/lib/*.la /usr/include /lib/pkgconfig /usr/lib/pkgconfig /usr/share/pkgconfig /usr/share/aclocal";
	public static final String DEFAULT_DBG = "/bin/.debug /lib/.debug /usr/bin/.debug /usr/lib/.debug";
	public static final String DEFAULT_TEST = "";
	public static final String DEFAULT_CONFIG = "/etc /usr/etc /usr/*/etc";
	public static final String DEFAULT_BASE = "/bin /sbin /usr/bin /usr/sbin /usr/libexec";	
	
	// Maps a sub-package suffix to its default file patterns
	public static final Map<String, String>	mapDefault = new HashMap<String, String>(); 
	
	static {
		mapDefault.put("-doc", DEFAULT_DOC);
		mapDefault.put("-locale", DEFAULT_LOCALE);
		mapDefault.put("-i18n", DEFAULT_I18N);
		mapDefault.put("-shlibs", DEFAULT_SHLIBS);
		mapDefault.put("-staticdev", DEFAULT_STATICDEV);
		mapDefault.put("-dev", DEFAULT_DEV);
		mapDefault.put("-dbg", DEFAULT_DBG);
		mapDefault.put("-test", DEFAULT_TEST);
		mapDefault.put("-config", DEFAULT_CONFIG);
		mapDefault.put("", DEFAULT_BASE);
	}
	
	// "@" stands for the lower-cased package name
	public static String getDefaultSplittedPackages(String packageName) {
		// For "Foo" this gives "foo-doc foo-locale … foo-config foo", with the bare name last as
		// the base package.
		return "@-doc @-locale @-i18n @-shlibs @-staticdev @-dev @-dbg @-test @-config @".replace("@", packageName.toLowerCase());
	}
	public static String getSplittedPackageName(String packageName, String subName) {
		return packageName + "-" + subName;
	}

	public static String getPatternVarname(String subPkgName) {
		// The plus sign becomes "P" before other characters become underscores, so "gtk+-dev"
		// gives "pattern_gtkP_dev" rather than losing the plus.
		return "pattern_" + subPkgName.replace("+", "P").replaceAll("[^A-Za-z0-9]", "_");
	}
	
	// The suffix left after the package name selects the default patterns
	public static String getDefaultPatternValue(String subPkgName, String packageName) {
		// The sub-package name must start with the package name: "foo-dev" with "foo" yields
		// "-dev", and "foo" yields "" for the base entry. A name shorter than the package name
		// throws StringIndexOutOfBoundsException.
		String key = subPkgName.substring(packageName.length());
		String defaultValue = mapDefault.get(key);
		return defaultValue == null ? "" : defaultValue;						
	}
	
	public static Map<String, String> getDefaultSplitMap(String packageName, String splittedPackagesStr) {
		Map<String, String>			mapSplitted = new HashMap<String, String>();
		for (String splittedPackage : getSplittedPackage(splittedPackagesStr)) {
			// Repeated names collapse into one entry.
			mapSplitted.put(splittedPackage, getDefaultPatternValue(splittedPackage, packageName));
		}		
		return mapSplitted;
	}
	
	public static String[] getSplittedPackage(String splittedPackagesStr) {
		// Leading, trailing and repeated spaces yield no empty names.
		return splittedPackagesStr.trim().split(" +");
	}

	public static String[] getSubPackageArray(ISetting subpkgSetting) {
		String[] 		packageArray = null;
		
		if (subpkgSetting != null) {
			String subPkgs = subpkgSetting.getValue();
			if (subPkgs != null && !subPkgs.isEmpty()) {
				// Any whitespace separates names here; leading whitespace leaves an empty first
				// element.
				packageArray = subPkgs.split("\\s+");
			}
		}
		// Null when the setting or its value is missing or empty, so callers must check.
		return packageArray;
	}	
}
