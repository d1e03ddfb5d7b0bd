/*
 * Stores a package type's id, name and language id as given to the constructor, with no setters
 * for them. The factory is set afterwards through setFactory and is null until then. getLanguage
 * resolves the language id through PlatformCore on each call.
 */
package fr.ac6.platform.core.packages;

import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.definitions.IPlatformPackageFactory;

public class PlatformPackageType implements IPlatformPackageType {

	private String id;
	private String name;
	private String lang;
	private IPlatformPackageFactory factory;

	public PlatformPackageType(String id, String name, String lang) {
		this.id = id;
		this.name = name;
		this.lang = lang;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLang() {
		return lang;
	}

	@Override
	public IPlatformLang getLanguage() {
		return PlatformCore.getDefault().getLang(lang);
	}

	@Override
	public IPlatformPackageFactory getFactory() {
		return factory;
	}

	public void setFactory(IPlatformPackageFactory factory) {
		this.factory = factory;
	}
}
