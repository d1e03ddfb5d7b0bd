package fr.ac6.platform.core.settings;

/**
 * A named setting value. A new setting has an empty value, the user owner and the default type;
 * one created with a value replaces what a parent store holds under the same name.
 */
public class Setting implements ISetting {

	private String name;
	private String value;
	private String type;
	private String owner;

	public Setting(String name) {
		this(name, SETTING_EMPTY_VALUE, SETTING_TYPE_DEFAULT);
	}

	public Setting(String name, String value) {
		this(name, value, SETTING_TYPE_REPLACE);
	}

	public Setting(String name, String value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
		this.owner = SETTING_OWNER_USER;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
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
	public String getOwner() {
		return owner;
	}

	@Override
	public void setOwner(String owner) {
		this.owner = owner;
	}

	@Override
	public boolean isUser() {
		return SETTING_OWNER_USER.equals(owner);
	}

	@Override
	public boolean isInternal() {
		return SETTING_OWNER_INTERNAL.equals(owner);
	}
}
