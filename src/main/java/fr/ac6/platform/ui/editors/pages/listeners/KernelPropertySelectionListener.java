/*
 * Opens the property dialog for the selected package when the widget is selected, then saves and
 * refreshes. A PackagePropertyManager is built for the current selection and its nodes are
 * initialized. A BuildException ends the handler with no dialog and no refresh. If the dialog
 * closes with any code other than CANCEL, the tree is updated and the kernel saved via
 * PlatformManager.saveKernel.
 */
package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.ui.dialogs.PackagePropertyDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyManager;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

public class KernelPropertySelectionListener extends AbstractTreeEditorSelectionListener2 {

    public KernelPropertySelectionListener(PlatformProject parentPlatform, Tree tree) {
        super(parentPlatform, tree);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // With no selection nothing happens at all, not even a refresh.
        if (getSelection() != null) {
            // getSelection is called again instead of being kept in a local, so the manager uses
            // whatever is selected at this point.
            PackagePropertyManager propertyManager = new PackagePropertyManager(getPlatform(), getSelection());
            try {
                // A BuildException is printed, and the dialog does not open on partial nodes.
                propertyManager.initializePropertiesNodes();
            } catch (BuildException e1) {
                e1.printStackTrace();
                return;
            }
            PackagePropertyDialog dialog = new PackagePropertyDialog(getShell(), propertyManager);
            dialog.open();
            if (dialog.getReturnCode() != Window.CANCEL) { //Unsaved data result from the cancellation of the PackagePropertyDialog
                updateTree();
                // The package saved is the selection read after updateTree has run.
                PlatformManager.saveKernel(getPlatform(), this.getSelection());
            }

            try {
                refresh(new NullProgressMonitor());
            } catch (CoreException e1) {
                e1.printStackTrace();
            }
        }
    }
}
