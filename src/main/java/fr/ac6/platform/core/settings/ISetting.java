/*
 * Describes one named setting whose type tells a store how to combine its value with a parent
 * store's value, and whose owner marks it as user or internal; combined values are joined with the
 * separator constant.
 */
package fr.ac6.platform.core.settings;

public interface ISetting {
	
	//final attribute
	String SETTING_TYPE_DEFAULT="default";
	String SETTING_TYPE_REPLACE="replace";
	String SETTING_TYPE_APPEND="append";
	String SETTING_TYPE_PREPEND="prepend";

	String SETTING_OWNER_INTERNAL="internal";
	String SETTING_OWNER_USER="user";
	
	String SETTING_EMPTY_VALUE="";
	String SETTING_SEPARATOR_VALUE=";";
	
    public String getName();
    
    public void setName(String name);
     
    public String getValue();
    
    public void setValue(String value);
    
    public String getType();
    
    public void setType(String type);
    
    public String getOwner();
    
    public void setOwner(String owner);
    
    public boolean isUser();
    
    public boolean isInternal();
}
