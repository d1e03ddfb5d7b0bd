package fr.ac6.platform.core.packages;

import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.definitions.IPlatformPackageFactory;

/**
 * A kind of package contributed through the fr.ac6.platform.definitions.PlatformPackage extension
 * point: its id, its name, the id of its language and the factory handling its packages.
 */
public interface IPlatformPackageType {

	public String getId();

	public String getName();

	/**
	 * @return the id of the language of this type
	 */
	public String getLang();

	/**
	 * @return the language of this type, or null when no language has its id
	 */
	public IPlatformLang getLanguage();

	public IPlatformPackageFactory getFactory();
}
