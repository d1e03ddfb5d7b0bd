/*
 * Holds settings by name and resolves each value against an optional parent store. Lookups use
 * case-insensitive keys, so "CC" and "cc" reach the same entry. getValue reads the setting's type
 * and picks one rule: default takes the parent's value, replace keeps this store's value, and
 * append or prepend join the two with ";". Only one parent level is consulted, and it is read as a
 * raw value, not re-resolved. getSetting creates a missing setting on demand, so reads can add
 * entries to this store or its parent.
 */
package fr.ac6.platform.core.settings;

import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class SettingStore {

	private SortedMap<String, ISetting> mapSettings;
	
	private SettingStore parentSettingStore;
	
	public SettingStore() {
		super();
		mapSettings = new TreeMap<String, ISetting>(String.CASE_INSENSITIVE_ORDER);
	}
	
	public SettingStore(SettingStore settingStore) {
		this();
		// The copy gets new maps but shares the same ISetting objects, and the parent link is not
		// carried over.
		setMapSettings(new TreeMap<String, ISetting>(settingStore.getMapSettings()));
	}

	/**
	 * @return the mapSettings
	 */
	public SortedMap<String, ISetting> getMapSettings() {
		return mapSettings;
	}
	
	public Set<String> keySet() {
		// This is the map's live key view, so removing a key through it removes the setting.
		return mapSettings.keySet();
	}
	
	public Map<String, ISetting> getMapUserSettings() {
		Map<String, ISetting> userMapSettings = new TreeMap<String, ISetting>(String.CASE_INSENSITIVE_ORDER);
		
		for (Map.Entry<String, ISetting> entry : getMapSettings().entrySet()) {
			// The filtered map is new, but its entries are the same setting objects as in this
			// store.
			if (entry.getValue().isUser()) {
				userMapSettings.put(entry.getKey(), entry.getValue());
			}
		}
		return userMapSettings;
	}
	
	public Map<String, ISetting> getMapInternalSettings() {
		Map<String, ISetting> internalMapSettings = new TreeMap<String, ISetting>(String.CASE_INSENSITIVE_ORDER);
		
		for (Map.Entry<String, ISetting> entry : getMapSettings().entrySet()) {
			if (entry.getValue().isInternal()) {
				internalMapSettings.put(entry.getKey(), entry.getValue());
			}
		}
		return internalMapSettings;
	}

	/**
	 * @param mapSettings the mapSettings to set
	 */
	public void setMapSettings(Map<String, ISetting> mapSettings) {
		// The map is always rebuilt with the case-insensitive comparator, so keys that differ only
		// in case collapse into one entry.
		this.mapSettings = new TreeMap<String, ISetting>(String.CASE_INSENSITIVE_ORDER);
		this.mapSettings.putAll(mapSettings);
	}
	
	private String getSettingValue(String settingName) {
		return getSetting(settingName).getValue();
	}
	
	private String getSettingType(String settingName) {
		ISetting setting = mapSettings.get(settingName);
		if ( setting != null)
			return setting.getType();
		else
			return null;
	}
	
	public ISetting getSetting(String settingName) {

		// Creates a setting whose key and name are both the requested name, so callers never get
		// null here.
		if (mapSettings.get(settingName) == null) {
			addNewSetting(settingName, settingName);
		}

		return mapSettings.get(settingName);

	}
	
	public void addSetting(String key, ISetting setting) {
		getMapSettings().put(key,setting);
	}
	
	public void addNewSetting(String key, String settingName) {
		addSetting(key, new Setting(settingName));
	}
	
	public void addNewSetting(String key, String settingName, String settingValue) {
		addSetting(key, new Setting(settingName, settingValue));
	}
	
	public void addNewSetting(String key, String settingName, String settingValue, String type) {
		addSetting(key, new Setting(settingName, settingValue, type));
	}
	
	public String getValue(String settingName) {
		if ( parentSettingStore != null) {
			// A null type means this store has no such setting, so null is returned without
			// creating one; an unknown type falls through to this store's own value.
			String type = getSettingType(settingName);
			if ( type == null) {
				return null;
			} else {
				if (type.equals(ISetting.SETTING_TYPE_DEFAULT)){
					return getDefaultValue(settingName);	
				} else if (type.equals(ISetting.SETTING_TYPE_REPLACE)){
					return getReplaceValue(settingName);	
				} else if (type.equals(ISetting.SETTING_TYPE_APPEND)){
					return getAppendValue(settingName);		
				} else if (type.equals(ISetting.SETTING_TYPE_PREPEND)){
					return getPrependValue(settingName);	
				}
			}
		}
		// Even if there is no parent return the value
		return getSettingValue(settingName);

	}
	public void setParentSettingStore(SettingStore settingStore) {
		parentSettingStore = settingStore;
	}
	
	private String getDefaultValue(String settingName) {
		if ( parentSettingStore != null)
			return parentSettingStore.getSettingValue(settingName);
		return getSettingValue(settingName);
	}
	
	private String getReplaceValue(String settingName) {
		return getSettingValue(settingName);
	}
	
	private String getAppendValue(String settingName) {
		if ( parentSettingStore != null) {
			String baseValue = parentSettingStore.getSettingValue(settingName);
			if ( baseValue != null) {
				String suffixValue = getSettingValue(settingName);
				// For example, parent value "a" and own value "b" give "a;b".
				return baseValue.concat(ISetting.SETTING_SEPARATOR_VALUE).concat(suffixValue);
			}
		} 
		return getSettingValue(settingName);
	}
	
	private String getPrependValue(String settingName) {
		if ( parentSettingStore != null) {
			String baseValue = parentSettingStore.getSettingValue(settingName);
			if ( baseValue != null) {
				String prefixValue = getSettingValue(settingName);
				// For example, parent value "a" and own value "b" give "b;a".
				return prefixValue.concat(ISetting.SETTING_SEPARATOR_VALUE).concat(baseValue);
			}
		} 
		return getSettingValue(settingName);
	}
	
	public SettingStore getWorkingCopy() {
		// The copy has no parent, so its getValue returns raw values until setParentSettingStore
		// is called.
		return new SettingStore(this);
	}
	
	public Map<String,String> getMapSettingValue(){
		Map<String,String> mapSetting=new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		
		for(String settingName:getMapSettings().keySet()){
			// Each key maps to its resolved value, so with a parent set, append and prepend
			// entries come back already joined.
			mapSetting.put(settingName, getValue(settingName));
		}
		return mapSetting;
	}
	
}
