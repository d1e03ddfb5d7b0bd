/*
 * Holds, field by field, the values read from a package definition until AbstractPlatformPackage's
 * constructor copies them into a package. Each value has a getter and setter except the setting
 * store and the dependency set, which have only getters, so readers fill them in place.
 */
package fr.ac6.platform.core;

import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.Set;
import java.util.TreeSet;

/**
 * The values of a package definition as read from its file, before the factory of its type makes
 * a package of them.
 */
public class RawPlatformPackage {

	private String name;
	private String version;
	private String revision;
	private String description;
	private String category;
	private String typeId;
	private String sourceLocationType;
	private String sourceLocation;
	/**
	 * Defaults to the target architecture, so a definition that names no arch gives a target
	 * package. The package constructor copies this value through setArch.
	 */
	private String arch = IPlatformPackage.ARCH_TARGET;
	private boolean nativ;
	private boolean usePlatformSetting;
	/**
	 * Passed as the same object to the package built from it, since setSettingStore keeps the
	 * reference it is given.
	 */
	private SettingStore settingStore = new SettingStore();
	/**
	 * A sorted set keeps its elements ordered. Any element whose comparison with an existing one
	 * gives zero is dropped as a duplicate.
	 */
	private Set<IPackageDependency> dependencies = new TreeSet<IPackageDependency>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getSourceLocationType() {
		return sourceLocationType;
	}

	public void setSourceLocationType(String sourceLocationType) {
		this.sourceLocationType = sourceLocationType;
	}

	public String getSourceLocation() {
		return sourceLocation;
	}

	public void setSourceLocation(String sourceLocation) {
		this.sourceLocation = sourceLocation;
	}

	public String getArch() {
		return arch;
	}

	public void setArch(String arch) {
		this.arch = arch;
	}

	public boolean isNative() {
		return nativ;
	}

	public void setNative(boolean nativ) {
		this.nativ = nativ;
	}

	public boolean usePlatformSetting() {
		return usePlatformSetting;
	}

	public void setUsePlatformSetting(boolean usePlatformSetting) {
		this.usePlatformSetting = usePlatformSetting;
	}

	public SettingStore getSettingStore() {
		return settingStore;
	}

	/**
	 * Returns the live set, so adding to the result changes this object.
	 */
	public Set<IPackageDependency> getDependencies() {
		return dependencies;
	}
}
