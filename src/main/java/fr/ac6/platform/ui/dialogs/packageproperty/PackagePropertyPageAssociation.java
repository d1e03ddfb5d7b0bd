package fr.ac6.platform.ui.dialogs.packageproperty;

/**
 * One property page offered for one package type, as declared by an association extension.
 */
public class PackagePropertyPageAssociation {

	private String packageTypeId;
	private String pageId;

	public PackagePropertyPageAssociation(String packageTypeId, String pageId) {
		this.packageTypeId = packageTypeId;
		this.pageId = pageId;
	}

	public String getPackageTypeId() {
		return packageTypeId;
	}

	public String getPageId() {
		return pageId;
	}
}
