/*
 * Gives the UI one shared access point to package property-page extensions and package icons. The
 * list accessors reload extensions from PlatformPackagePropertyPageExtensionEngine on every call,
 * with no caching, and turn a BuildException into an empty list. getOrderedListPropertyPageNodes
 * filters the associations by package type id and resolves each page id to its node. The icons are
 * created once, when the class initializes.
 */
package fr.ac6.platform.ui;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.engine.PlatformPackagePropertyPageExtensionEngine;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyNode;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPageAssociation;

import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.swt.graphics.Image;

public class PlatformUIManager {
	
	/**
	 * Created lazily by the first getDefault() call and reused afterwards.
	 */
	private static PlatformUIManager manager = null;
	
	/**
	 * Static fields, so each image is created once when the class loads and shared by every
	 * caller.
	 */
	public static final Image packageRedIcon   = PlatformPlugin.getImageDescriptor("icons/package_external_icon_16.gif").createImage();
	public static final Image packageGreenIcon = PlatformPlugin.getImageDescriptor("icons/package_workspace_icon_16.gif").createImage();
	public static final Image packageBlueIcon  = PlatformPlugin.getImageDescriptor("icons/package_ongoing_icon_16.gif").createImage();
	
	private PlatformUIManager() {
		
	}
	
	public static PlatformUIManager getDefault() {
		if (manager == null) {
			manager = new PlatformUIManager();
		}
		return manager;
	}
	
	/**
	 * Returns an empty list instead of throwing when loading fails, after printing the stack trace.
	 */
	private ArrayList<PackagePropertyNode> loadPropertyPageExtensions() {
		try {
			return PlatformPackagePropertyPageExtensionEngine.loadPropertyPageExtensions();
		} catch (BuildException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}
	
	private ArrayList<PackagePropertyPageAssociation> loadPropertyPageAssociationExtensions() {
		try {
			return PlatformPackagePropertyPageExtensionEngine.loadPropertyPageAssociationExtensions();
		} catch (BuildException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}
	
	public ArrayList<PackagePropertyNode> getListPropertyPageNodes() {
		return loadPropertyPageExtensions();
	}
	
	public ArrayList<PackagePropertyPageAssociation> getListPropertyPageAssoc() {
		return loadPropertyPageAssociationExtensions();
	}
	
	/**
	 * The result follows the order of the type's associations. Each page id is resolved through
	 * getPropertyPageNode, which reloads the node extensions on each call and returns null when no
	 * node matches, so the list can contain null entries.
	 */
	public ArrayList<PackagePropertyNode> getOrderedListPropertyPageNodes(IPlatformPackageType pkgType) {
		ArrayList<PackagePropertyNode>            listNode  = new ArrayList<PackagePropertyNode>();
		ArrayList<PackagePropertyPageAssociation> listAssocs = getListPropertyPageAssoc(pkgType);
		
		for (PackagePropertyPageAssociation assoc : listAssocs) {
			listNode.add(getPropertyPageNode(assoc.getPageId()));
		}
		
		return listNode;
	}
	
	/**
	 * Keeps only the associations whose package type id equals pkgType's id, preserving their load
	 * order; an empty list means no pages are registered for that type.
	 */
	public ArrayList<PackagePropertyPageAssociation> getListPropertyPageAssoc(IPlatformPackageType pkgType){
		ArrayList<PackagePropertyPageAssociation> listAssocs = new ArrayList<>();
		
		for (PackagePropertyPageAssociation assoc : getListPropertyPageAssoc()) {
			if (assoc.getPackageTypeId().equals(pkgType.getId())) {
				listAssocs.add(assoc);
			}
		}
		
		return listAssocs;
	}
	
	/**
	 * Linear search over a freshly loaded node list; returns the first node whose id matches, or
	 * null.
	 */
	public PackagePropertyNode getPropertyPageNode(String pageId) {
		for(PackagePropertyNode node : getListPropertyPageNodes()) {
			if (node.getId().equals(pageId)) {
				return node;
			}
		}
		return null;
	}
	
	/**
	 * Packages present in the workspace get the green icon; all others get the red one.
	 */
	public static Image getPackageIcon(IPlatformPackage pkg) {
		if (pkg.isInWorkspace()) {
			return PlatformUIManager.packageGreenIcon;
		} else {
			return PlatformUIManager.packageRedIcon;
		}
	}
}
