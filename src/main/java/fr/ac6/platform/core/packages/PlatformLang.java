/*
 * Holds a language's id, name, setting page object and page class name, each set through plain
 * setters, with no value derived or checked.
 */
package fr.ac6.platform.core.packages;

import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.ui.pages.ISettingPage;

import org.eclipse.core.resources.IProject;

/**
 * A language contributed through the fr.ac6.platform.definitions.PlatformLang extension point,
 * with the setting page of its configuration. It recognizes no project by itself.
 */
public class PlatformLang implements IPlatformLang {

	private String id;
	private String name;
	private ISettingPage page;
	/**
	 * Stored separately from page, so setting one does not change the other.
	 */
	private String pageClass;

	/**
	 * Leaves id and name null until setId and setName are called.
	 */
	public PlatformLang() {
	}

	public PlatformLang(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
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
	public ISettingPage getPage() {
		return page;
	}

	@Override
	public void setPage(ISettingPage page) {
		this.page = page;
	}

	@Override
	public String getPageClass() {
		return pageClass;
	}

	@Override
	public void setPageClass(String pageClass) {
		this.pageClass = pageClass;
	}

	@Override
	public boolean isLang(IProject iProject) {
		return false;
	}
}
