/*
 * Shared base for listeners attached to a package tree in the platform editor. It holds the
 * platform project and the tree, and reads the selection back as the IPlatformPackage objects
 * stored in each item's data. It builds or refreshes rows with five columns (name, version,
 * language, type, source). Top-level rows are packages, and child rows are their build-time
 * dependencies, which updateTree adds through PackageDependency and PlatformManager.
 * removeSelection runs the delete flow: confirm, edit the package model, save through the
 * inherited AbstractSaveEditor helpers, dispose the matching rows, then refresh workspace
 * resources.
 */
package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.PlatformUIManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AbstractTreeEditorListener extends AbstractSaveEditor {
	
	// Delete package
	
	private static final String CONFIRM_DELETE_PACKAGE_DIALOG_TITLE = "Delete package definition";
	/**
	 * Text for the package deletion dialog. The warning line is added only when other packages
	 * depend on the one being deleted, and it is followed by one " - id" line per dependant.
	 */
	private static final String CONFIRM_DELETE_PACKAGE_DIALOG_MESSAGE = "Confirm you want to delete the selected package definition";
	private static final String CONFIRM_DELETE_PACKAGE_DIALOG_WARNING_MESSAGE = "Warning: The following packages depend on it\n";

	// Remove dependency
	
	private static final String CONFIRM_DELETE_DEPENDENCY_DIALOG_TITLE = "Delete dependency";
	/**
	 * Shown with a second line of the form "<dependency id> from <package id>".
	 */
	private static final String CONFIRM_DELETE_DEPENDENCY_DIALOG_MESSAGE = "Confirm you want to delete the following dependency.";

	// Source of data
	
	protected PlatformProject platform;
	/**
	 * Only getTreeSelection tolerates a null tree; every other helper here uses it directly, so
	 * callers must pass a live tree.
	 */
	protected Tree tree;
	
	public AbstractTreeEditorListener(PlatformProject p, Tree t) {
		this.platform = p;
		this.tree = t;
	}
	
	/**
	 * Keeps only selected items whose data is an IPlatformPackage, in selection order. Items
	 * carrying other data are skipped, so an empty array means no package row is selected.
	 */
	protected IPlatformPackage[] getListSelection() {
		final ArrayList<IPlatformPackage> listSelectedPkgs = new ArrayList<IPlatformPackage>();
		
		for(TreeItem item:getTreeSelection()) {
			if(item.getData() instanceof IPlatformPackage) {
				listSelectedPkgs.add((IPlatformPackage) item.getData());
			}
		}
		
		return listSelectedPkgs.toArray(new IPlatformPackage[listSelectedPkgs.size()]);
	}
	
	/**
	 * Returns the first package from getListSelection, or null when no selected item carries a
	 * package.
	 */
	protected IPlatformPackage getSelection() {
		if(getListSelection().length > 0) {
			return getListSelection()[0];
		} else {
			return null;
		}
	}
	
	/**
	 * Collects every item in the tree, top-level rows and all their descendants. The HashSet keeps
	 * no order, so callers cannot rely on parents coming before children.
	 */
	protected Set<TreeItem> getAllTreeItems() {
		final Set<TreeItem> items = new HashSet<TreeItem>();
		
		for(TreeItem child:tree.getItems()) {
			items.add(child);
			items.addAll(getAllTreeItems(child));
		}
		
		return items;
	}
	
	/**
	 * Recursively gathers all descendants of parentItem, not including parentItem itself.
	 */
	protected Set<TreeItem> getAllTreeItems(final TreeItem parentItem) {
		final Set<TreeItem> items = new HashSet<TreeItem>();
		
		for(TreeItem child:parentItem.getItems()) {
			items.add(child);
			items.addAll(getAllTreeItems(child));
		}
			
		return items;
	}
	
	/**
	 * Returns SWT's selection array, which is empty when nothing is selected, or null when the
	 * listener has no tree.
	 */
	protected TreeItem[] getTreeSelection() {
		if(tree != null) {
			return tree.getSelection();
		} else { 
			return null;
		}
	}
	
	/**
	 * Rewrites the five columns of every descendant from its stored package, depth first. Each
	 * child item must hold an IPlatformPackage as data, or the cast fails. Packages that
	 * PlatformManager reports as having no source get a bold italic font, and every column except
	 * the name is blanked.
	 */
	protected void updateTreeItems(final TreeItem treeItem) {
		for(TreeItem item:treeItem.getItems()) {
			IPlatformPackage pkg = (IPlatformPackage) item.getData();
			
			item.setImage(PlatformUIManager.getPackageIcon(pkg));
			item.setText(0, pkg.getName()); // Package Name
			item.setText(1, pkg.getVersion()); // Version
			item.setText(2, pkg.getType().getLanguage().getName()); // Language
			item.setText(3, pkg.getType().getName()); // Type
			item.setText(4, pkg.getSourceLocation()); // Source
			
			updateTreeItems(item);
			
			if(PlatformManager.isNoSrcPackage(pkg)) {
				// The bold italic font is derived from the item's current column-0 font and comes
				// from the display's JFace resource manager.
				FontDescriptor fontDescriptor = FontDescriptor.createFrom(item.getFont(0)).setStyle(SWT.BOLD | SWT.ITALIC);
				Font font = JFaceResources.getResources(item.getDisplay()).create(fontDescriptor);
				item.setFont(font);
				item.setText(1, ""); // Version
				item.setText(2, ""); // Language
				item.setText(3, ""); // Type
				item.setText(4, ""); // Location
			}
		}
	}
	
	/**
	 * Refreshes each top-level row, then adds a child row for each build-time dependency whose id
	 * PlatformManager can resolve; unknown ids are skipped. Finally it refreshes the descendants.
	 * Because addTreeItem(parent, pkg) skips a package already under that parent, repeated calls
	 * do not duplicate children.
	 */
	protected void updateTree() {
		for(TreeItem item:tree.getItems()) {
			IPlatformPackage pkg = (IPlatformPackage) item.getData();
			
			item.setImage(PlatformUIManager.getPackageIcon(pkg));
			item.setText(0, pkg.getName()); // Package Name
			item.setText(1, pkg.getVersion()); // Version
			item.setText(2,  pkg.getType().getLanguage().getName()); // Language name
			item.setText(3, pkg.getType().getName()); // Type
			item.setText(4, pkg.getSourceLocation()); // Source
			
			if(PlatformManager.isNoSrcPackage(pkg)) {
				FontDescriptor fontDescriptor = FontDescriptor.createFrom(item.getFont(0)).setStyle(SWT.BOLD | SWT.ITALIC);
				Font font = JFaceResources.getResources(item.getDisplay()).create(fontDescriptor);
				item.setFont(font);
				item.setText(1, ""); // Version
				item.setText(2, ""); // Language
				item.setText(3, ""); // Type
				item.setText(4, ""); // Location
			}
			
			// Only top-level rows gain dependency children here. Deeper rows are refreshed by
			// updateTreeItems but never expanded.
			for(String pkgId:PackageDependency.getBuildtimeDependencies(pkg.getDependencies())) {
				IPlatformPackage depPkg = PlatformManager.getDefault().getPackageFromId(pkgId);
				if(depPkg != null) {
					addTreeItem(item, depPkg);
				}
			}
			
			updateTreeItems(item);
		}			
	}
	
	/**
	 * Appends a top-level row for pkg and returns it, or returns null for a null package. Unlike
	 * the child overload, it makes no duplicate check.
	 */
	protected TreeItem addTreeItem(final IPlatformPackage pkg) {
		if(pkg != null) {
			TreeItem item = new TreeItem(tree, SWT.NONE);
			item.setImage(PlatformUIManager.getPackageIcon(pkg));
			item.setText(0, pkg.getName()); // Package Name
			item.setText(1, pkg.getVersion()); // Version
			item.setText(2, pkg.getType().getLanguage().getName()); // Language name
			item.setText(3, pkg.getType().getName()); // Type
			item.setText(4, pkg.getSourceLocation()); // Source
			// The stored package is what getListSelection, updateTree and the remove helpers read
			// back.
			item.setData(pkg); // Package Information
			
			if(PlatformManager.isNoSrcPackage(pkg)) {
				FontDescriptor fontDescriptor = FontDescriptor.createFrom(item.getFont(0)).setStyle(SWT.BOLD | SWT.ITALIC);
				Font font = JFaceResources.getResources(item.getDisplay()).create(fontDescriptor);
				item.setFont(font);
				item.setText(1, ""); // Version
				item.setText(2, ""); // Language
				item.setText(3, ""); // Type
				item.setText(4, ""); // Location
			}
			
			return item;
		} else {
			return null;
		}
	}
	
	/**
	 * Adds pkg under parentItem unless a sibling already holds an equal package. In that case, and
	 * for a null package, it returns null. For example, adding B under A twice gives one B row,
	 * and the second call returns null.
	 */
	protected TreeItem addTreeItem(final TreeItem parentItem, final IPlatformPackage pkg) {
		if(pkg != null) {
			
			// Check that package hasn't already been added
			for(TreeItem item:parentItem.getItems()) {
				// Assumes every existing child carries non-null data.
				if(item.getData().equals(pkg)) {
					return null;
				}
			}
			
			TreeItem item = new TreeItem(parentItem, SWT.NONE);
			item.setImage(PlatformUIManager.getPackageIcon(pkg));
			item.setText(0, pkg.getName()); // Package Name
			item.setText(1, pkg.getVersion()); // Version
			item.setText(2, pkg.getType().getLanguage().getName()); // Language name
			item.setText(3, pkg.getType().getName()); // Type
			item.setText(4, pkg.getSourceLocation()); // Source
			item.setData(pkg); // Package Information
			
			if(PlatformManager.isNoSrcPackage(pkg)) {
				FontDescriptor fontDescriptor = FontDescriptor.createFrom(item.getFont(0)).setStyle(SWT.BOLD | SWT.ITALIC);
				Font font = JFaceResources.getResources(item.getDisplay()).create(fontDescriptor);
				item.setFont(font);
				item.setText(1, ""); // Version
				item.setText(2, ""); // Language
				item.setText(3, ""); // Type
				item.setText(4, ""); // Location
			}
			
			return item;
		} else {
			return null;
		}
	}

	/**
	 * Disposes only the first selected item, so the selection must not be empty.
	 */
	protected void removeSelectedTreeItem() {
		getTreeSelection()[0].dispose();
	}
	
	/**
	 * Disposes every row anywhere in the tree whose data equals the first selected row's data. A
	 * package deleted at top level therefore also vanishes from each dependency list that shows
	 * it. Disposing a parent also disposes its children, and the set has no order, so the
	 * isDisposed check must come before reading data.
	 */
	protected void removeSelectedTreeItemAndSimilar() {
		final TreeItem item = getTreeSelection()[0];
		final Object data = item.getData();
		
		for(TreeItem cItem:getAllTreeItems()) {
			if(!cItem.isDisposed() && cItem.getData().equals(data)) {
				cItem.dispose();
			}
		}
	}
	
	/**
	 * For a dependency row, disposes every row that holds the same package under a parent holding
	 * the same package as the selected row's parent. This removes that dependency under every
	 * occurrence of the parent. A top-level selection changes nothing.
	 */
	protected void removeSelectedChildTreeItemAndSimilar() {
		final TreeItem item = getTreeSelection()[0];
		final TreeItem parentItem = item.getParentItem();
		final Object data = item.getData();
		
		if(parentItem != null) {
			// Dispose all similar packages belonging to the same parent
			for(TreeItem cItem:getAllTreeItems()) {
				if(!cItem.isDisposed() && cItem.getData().equals(data) && cItem.getParentItem() != null && cItem.getParentItem().getData().equals(parentItem.getData())) {
					cItem.dispose();
				}
			}
		}
	}
	
	/**
	 * A top-level selection deletes the package itself, while a child selection removes only the
	 * dependency link from its parent. Nothing happens when no selected item carries a package.
	 */
	protected void removeSelection() {
		if(getListSelection().length > 0) {
			boolean confirm = false;
			
			if(getTreeSelection()[0].getParentItem() == null) {
				final IPlatformPackage pkg = getListSelection()[0];
				final Set<IPlatformPackage> listDependants;
				
				confirm = confirmDeletePackageMessageDialog(getShell(),  platform, pkg);
				
				if(confirm) {
					// Dependants are queried again after confirmation. Each one loses its first
					// dependency entry naming pkg and is saved even if no such entry was found.
					listDependants = PlatformManager.getDefault().getListDependants(platform, pkg);
					
					// Remove dependency from dependant and save dependant
					for(final Iterator<IPlatformPackage> itDependant = listDependants.iterator(); itDependant.hasNext();) {
						final IPlatformPackage depPkg = itDependant.next();
						IPackageDependency depToRemove = null;
						
						for(final Iterator<IPackageDependency> it = depPkg.getDependencies().iterator(); it.hasNext();) {
							final IPackageDependency dep = it.next();
														
							if(dep.getPackageId().equals(pkg.getId())) {
								depToRemove = dep;
								break;
							}
						}
						
						if(depToRemove != null) {
							depPkg.removeDependency(depToRemove);
						}
						
						savePackage(platform, depPkg);
					}
					
					// Remove package from platform and save platform
					PlatformManager.getDefault().removePackage(platform, pkg);
					// Dependants are saved first, then the package is removed and the platform
					// definition written. Tree rows are disposed only after the model and files
					// are updated.
					saveOnlyPlatform(platform);
					
					removeSelectedTreeItemAndSimilar();
				}
			} else {
				// For a child row, the parent row's package is the one that owns the dependency.
				final IPlatformPackage parentPkg = (IPlatformPackage) getTreeSelection()[0].getParentItem().getData();
				final IPlatformPackage depPkg = getListSelection()[0];
				
				confirm = confirmDeleteDependencyMessageDialog(getShell(),  platform, parentPkg, depPkg);
				
				if(confirm) {
					// Remove dependency from parent package and save it
					for(final Iterator<IPackageDependency> it = parentPkg.getDependencies().iterator(); it.hasNext();) {
						final IPackageDependency dep = it.next();
													
						if(dep.getPackageId().equals(depPkg.getId())) {
							// Only the first dependency on depPkg is removed. The loop breaks
							// right after the model is changed, the package is saved and the rows
							// are disposed, so no rows change if no entry matches.
							parentPkg.removeDependency(dep);
							savePackage(platform, parentPkg);
							
							removeSelectedChildTreeItemAndSimilar();
							break;
						}
					}
				}
			}

				// Runs whether or not the user confirmed, and a CoreException is only printed.
				// After a deletion the disposed rows are no longer selected, so refresh reaches
				// the platform project and only those packages still selected.
				try {
					refresh(new NullProgressMonitor());
				} catch (CoreException e1) {
					e1.printStackTrace();
				}
		}
	}
	
	/**
	 * Returns true only if the user presses OK. For example, with dependants A and B the message
	 * holds the base text, the warning line, " - A", a newline, then " - B" with no trailing
	 * newline; the order follows the set's iteration.
	 */
	protected boolean confirmDeletePackageMessageDialog(Shell shell, PlatformProject platform, IPlatformPackage pkg) {				
		String title = CONFIRM_DELETE_PACKAGE_DIALOG_TITLE;
		String message = CONFIRM_DELETE_PACKAGE_DIALOG_MESSAGE + "\n";
		
		Set<IPlatformPackage> listDependants = PlatformManager.getDefault().getListDependants(platform, pkg);
	
		if(!listDependants.isEmpty()) {
			message += CONFIRM_DELETE_PACKAGE_DIALOG_WARNING_MESSAGE;		
			for(Iterator<IPlatformPackage> it = listDependants.iterator(); it.hasNext();) {
				message += " - " + it.next().getId();
				if(it.hasNext())
					message += "\n";
			}
		}
		
		return MessageDialog.openConfirm(shell, title, message);	
	}
	
	/**
	 * The message is the base text, a newline, then "<depPkg id> from <pkg id>". Returns true on
	 * OK.
	 */
	protected boolean confirmDeleteDependencyMessageDialog(Shell shell, PlatformProject platform, IPlatformPackage pkg, IPlatformPackage depPkg) {
		String title = CONFIRM_DELETE_DEPENDENCY_DIALOG_TITLE;
		String message = CONFIRM_DELETE_DEPENDENCY_DIALOG_MESSAGE + "\n";
		message += depPkg.getId() + " from " + pkg.getId();
		return MessageDialog.openConfirm(shell, title, message);
	}

	protected PlatformProject getPlatform() {
		return platform;
	}
	
	/**
	 * Refreshes the platform project to full depth, then each selected package that lives in the
	 * workspace. This lets Eclipse see the files the save helpers wrote.
	 */
	protected void refresh(IProgressMonitor monitor) throws CoreException {
		getPlatform().getIProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
		
		for(IPlatformPackage pkg:getListSelection()) {
			if(pkg.isInWorkspace()) {
				pkg.getIProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
			}
		}
	}
	
	/**
	 * The tree's shell is the parent for every dialog here, so a tree is required.
	 */
	protected Shell getShell() {
		return tree.getShell();
	}
}
