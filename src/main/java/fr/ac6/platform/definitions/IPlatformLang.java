package fr.ac6.platform.definitions;

import fr.ac6.platform.ui.pages.ISettingPage;

import org.eclipse.core.resources.IProject;

/**
 * <code>IPlatformLang</code> is the internal interface for the language (perl, python or sh)
 * which can be used in a build step script.
 */
public interface IPlatformLang {

	/**
	 * Returns the language id.
	 * 
	 * @return the language id
	 */
	public String getId();

	/**
	 * The id is overwritten with the extension's id attribute after the language is created.
	 */
	public void setId(String id);

	public String getName();

	public void setName(String name);

	/**
	 * Returns the page instance built from the extension's page attribute.
	 */
	public ISettingPage getPage();

	public void setPage(ISettingPage scriptPage);

	/**
	 * Returns the class name from the same page attribute.
	 */
	public String getPageClass();

	public void setPageClass(String pageClass);

	public boolean isLang(IProject iProject);
}
