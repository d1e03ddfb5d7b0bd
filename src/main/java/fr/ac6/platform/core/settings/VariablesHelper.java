package fr.ac6.platform.core.settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariablesHelper {
		
	public static final String VAR_PREFIX_EVAL_STRING = "$";
	public static final String VAR_START_LIMIT_EVAL_STRING = "{";
	public static final String VAR_END_LIMIT_EVAL_STRING = "}";
	
	/**
	 * Matches $NAME or ${NAME}, with group 1 holding the bare form and group 2 the braced one.
	 * Names are letters, digits and underscores only.
	 */
	public static final String VARIABLES_REGEX_PATTERN =
			"\\" + VAR_PREFIX_EVAL_STRING + "([A-Za-z0-9_]+)" + 
		    "|" + "\\" + VAR_PREFIX_EVAL_STRING + "\\" + VAR_START_LIMIT_EVAL_STRING + 
		    "([A-Za-z0-9_]+)" + "\\" + VAR_END_LIMIT_EVAL_STRING;
	
	public static final String VAR_APPEND_SUFFIX = "_append";
	public static final String VAR_PREPEND_SUFFIX = "_prepend";
	public static final String VAR_REPLACE_SUFFIX = "_replace";
	public static final String VAR_AFFECTATION_SEPARATOR = "=";
	public static final String VAR_COMMENT = "#";
	
	
	/**
	 * For example "arch_options" gives "${arch_options}".
	 */
	public static String getEvalVarName(String varName) {
		return new StringBuilder(VAR_PREFIX_EVAL_STRING).append(VAR_START_LIMIT_EVAL_STRING).append(varName).append(VAR_END_LIMIT_EVAL_STRING).toString();
	}
	
	/**
	 * Raw values only: no parent or type combination is applied. The result map is case-sensitive,
	 * unlike the store.
	 */
	private static Map<String, String> getEnvp(SettingStore settingStore){
		Map<String, String> map = new HashMap<>();
		
		Map<String, ISetting> mapSettings = settingStore.getMapSettings();
		for (String key : mapSettings.keySet()){
			map.put(key, mapSettings.get(key).getValue());
		}
		return map;
	}
	
	/**
	 * Later stores override earlier ones on the same name.
	 */
	public static String evalValue(String entry, SettingStore... settingStores) {
		Map<String, String> envpMap = new HashMap<>();
		for (SettingStore settingStore  : settingStores) {
			envpMap.putAll(getEnvp(settingStore));
		}
		
		return evalValue(entry, envpMap);
	}

	/**
	 * References to names not in the map are left as written.
	 */
	public static String evalValue(String entry, Map<String, String> envpMap) {

		Pattern pattern = Pattern.compile(VARIABLES_REGEX_PATTERN);
		Matcher matcher = pattern.matcher(entry);

		StringBuffer sb = new StringBuffer();
		Map<String, String> unexpanded = new HashMap<>(envpMap);

		while (matcher.find()) {

			String varName = matcher.group(1);
			if (varName == null)
				varName = matcher.group(2);

			if (varName != null && envpMap.containsKey(varName)) {
				// The value is expanded without its own name, so a reference to itself, directly
				// or through other variables, is left as written instead of recursing forever
				Map<String, String> others = new HashMap<>(envpMap);
				others.remove(varName);
				// appendReplacement treats '$' and '\' specially, so the value
				// has to be quoted to be inserted literally
				matcher.appendReplacement(sb, Matcher.quoteReplacement(evalValue(envpMap.get(varName), others)));
				unexpanded.remove(varName);
			}
		}

		matcher.appendTail(sb);
		

		// Substitution repeats, without the variables expanded here, while the first remaining
		// reference names another known variable, so a cycle ends.
		String output = sb.toString();
		Matcher outputMatcher = pattern.matcher(output);
		if (outputMatcher.find()) {
			String varName = outputMatcher.group(1);
			if (varName == null)
				varName = outputMatcher.group(2);

			if (varName != null && unexpanded.containsKey(varName)) {
				return (evalValue(output, unexpanded));
			}
		}
		return output;
	}

	/**
	 * Updates the given map in place and returns it. Keys are expanded in the map's iteration
	 * order, so a value read later may already be expanded.
	 */
	public static Map<String, String> evalMapEnvp(Map<String, String> mapEnvp) {

		for (String key : mapEnvp.keySet()) {
			String entry = mapEnvp.get(key);
			// Replacing the value of an existing key does not change the
			// structure of the map, so iterating over its keys stays safe
			mapEnvp.put(key, evalValue(entry, mapEnvp));

		}
		return mapEnvp;
	}

	public static Map<String, String> parseVariables(File varsFile) throws FileNotFoundException, IOException {
		Map<String, String> varsMap = new HashMap<>();

		// Open the file
		try (BufferedReader br = new BufferedReader(new FileReader(varsFile))) {

			String line = null;

			// Lines starting with # or holding no = are skipped. Only the whole line is trimmed,
			// so "a = b" gives key "a " and value " b".
			while ((line = br.readLine()) != null) {
				String varLine = line.trim();
				if (!varLine.startsWith(VAR_COMMENT) && varLine.contains(VAR_AFFECTATION_SEPARATOR) ) {
					String []parts = varLine.split(VAR_AFFECTATION_SEPARATOR, 2);
					varsMap.put(parts[0], parts[1]);
				}
			}
		}

		return varsMap;

	}
	
	/**
	 * Plain variables from all maps are merged first, later maps winning, then _replace entries
	 * replace the merged value, so _append and _prepend entries apply on top of it whatever map
	 * they come from.
	 */
	public static Map<String, String> evalUnifiedMapVariables(Map<String, String> ... maps) {
		
		Map<String, String> varsMap = new HashMap<>();
		Map<String, String> extMap = new HashMap<>();

		// First add all vars that are not extensions
		for (Map<String, String> map : maps) {
			for (String varName : map.keySet()) { 
				
				if (!isExtensionVariable(varName)) {
					varsMap.put(varName, map.get(varName));
				} 
				
			}
		}
		
		// Second collect the extensions into extMap
		for (Map<String, String> map : maps) {
			for (String extVarName : map.keySet()) {
				if (isExtensionVariable(extVarName)) {
					String varName = stripReplace(extVarName);
					if (isReplace(extVarName)) {
						varsMap.put(varName, constructVars(map.get(varName), map.get(extVarName), extVarName));
					} else {
						extMap.put(extVarName, map.get(extVarName));
					}
				}
			}	
		}
		
		// Finaly extend vars using extMap
		for (String extVarName : extMap.keySet()) {
			if (isExtensionVariable(extVarName)) {
				String varName = getVariableFromExtension(extVarName);
				if (varName != null) {
					// For example base "a" with x_append "b" gives "ab"; no separator is inserted. An
					// undefined base gives the extension value alone.
					varsMap.put(varName, constructVars(varsMap.get(varName), extMap.get(extVarName), extVarName));
				}
			}	
		}

		return varsMap;
	}

	
	public static boolean isExtensionVariable(String varName)
	{
		if (isAppend(varName) || isPrepend(varName) || isReplace(varName)) {
			return true;
		}
		return false;
	}
	
	public static boolean isAppend(String varName)
	{
		return varName.endsWith(VAR_APPEND_SUFFIX);
	}
	
	public static boolean isPrepend(String varName)
	{
		return varName.endsWith(VAR_PREPEND_SUFFIX);
	}
	
	public static boolean isReplace(String varName)
	{
		return varName.endsWith(VAR_REPLACE_SUFFIX);
	}
	
	public static String getVariableFromExtension(String extVarName)
	{
		if (isAppend(extVarName)) {
			// The name is cut at the first occurrence of the suffix.
			return extVarName.substring(0, extVarName.indexOf(VAR_APPEND_SUFFIX));
		} else if (isPrepend(extVarName)) {
			return extVarName.substring(0, extVarName.indexOf(VAR_PREPEND_SUFFIX));
		} else if (isReplace(extVarName)) {
			return extVarName.substring(0, extVarName.indexOf(VAR_REPLACE_SUFFIX));
		} else {
			return null;
		}
	}
	
	public static String stripReplace(String extVarName)
	{
		if (isReplace(extVarName)) {
			return extVarName.substring(0, extVarName.indexOf(VAR_REPLACE_SUFFIX));
		} else {
			return extVarName;
		}
	}
	
	public static String constructVars(String varValue, String extVarValue, String extVarName)
	{
		if (isAppend(extVarName)) {
			return (new StringBuilder(Objects.toString(varValue, "")).append(extVarValue).toString());
		} else if (isPrepend(extVarName)) {
			return (new StringBuilder(String.valueOf(extVarValue)).append(Objects.toString(varValue, "")).toString());
		} else if (isReplace(extVarName)) {
			return extVarValue;
		} else {
			return varValue;
		}
	}
	
}
