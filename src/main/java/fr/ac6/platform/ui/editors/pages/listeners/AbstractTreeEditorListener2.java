/*
 * Variant of the tree listener base for trees with three columns (name, version, source). It
 * overrides the top-level row building and refreshing but inherits the selection, removal, save
 * and confirmation logic. The child overload addTreeItem(parent, pkg) is not overridden.
 */
package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.PlatformUIManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AbstractTreeEditorListener2 extends AbstractTreeEditorListener {
	
	public AbstractTreeEditorListener2(PlatformProject p, Tree t) {
		super(p, t);
	}
	
	/**
	 * Rewrites the three columns of every descendant, depth first, with no special font for
	 * packages without source.
	 */
	@Override
	protected void updateTreeItems(final TreeItem treeItem) {
		for(TreeItem item:treeItem.getItems()) {
			IPlatformPackage pkg = (IPlatformPackage) item.getData();
			
			item.setImage(PlatformUIManager.getPackageIcon(pkg));
			item.setText(0, pkg.getName()); // Package Name
			item.setText(1, pkg.getVersion()); // Version
			item.setText(2, pkg.getSourceLocation()); // Source
			
			updateTreeItems(item);
		}
	}
	
	/**
	 * Unlike the base version, it adds no dependency children and no bold-italic styling. It only
	 * rewrites the columns of existing rows, then refreshes their descendants.
	 */
	@Override
	protected void updateTree() {
		for(TreeItem item:tree.getItems()) {
			IPlatformPackage pkg = (IPlatformPackage) item.getData();
			
			item.setImage(PlatformUIManager.getPackageIcon(pkg));
			item.setText(0, pkg.getName()); // Package Name
			item.setText(1, pkg.getVersion()); // Version
			item.setText(2, pkg.getSourceLocation()); // Source
			
			updateTreeItems(item);
		}			
	}
	
	@Override
	protected TreeItem addTreeItem(final IPlatformPackage pkg) {
		if(pkg != null) {
			TreeItem item = new TreeItem(tree, SWT.NONE);
			item.setImage(PlatformUIManager.getPackageIcon(pkg));
			item.setText(0, pkg.getName()); // Package Name
			item.setText(1, pkg.getVersion()); // Version
			item.setText(2, pkg.getSourceLocation()); // Source
			item.setData(pkg); // Package Information
			
			return item;
		} else {
			return null;
		}
	}
}
