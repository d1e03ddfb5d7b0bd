/*
 * Opens the property dialog for the selected package on a double click in the tree. A
 * PackagePropertyManager is built for the platform and package, and its property nodes are
 * initialized; a BuildException stops the handler before any dialog opens. When the dialog closes
 * with any code but CANCEL, the tree is updated and the kernel saved. A refresh follows whenever a
 * package was selected and initialization succeeded. Single presses and releases are ignored.
 */
package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.PackagePropertyDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyManager;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Tree;

public class KernelPropertyMouseListener extends AbstractTreeEditorListener2 implements MouseListener {

    public KernelPropertyMouseListener(PlatformProject parentPlatform, Tree tree) {
        super(parentPlatform, tree);
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        IPlatformPackage pkg = getSelection();
        if (pkg != null) {
            // A new manager is built for each double click, so nothing is kept between openings.
            PackagePropertyManager propertyManager = new PackagePropertyManager(getPlatform(), pkg);
            try {
                // A BuildException is printed, and the dialog does not open on partial nodes.
                propertyManager.initializePropertiesNodes();
            } catch (BuildException e1) {
                e1.printStackTrace();
                // Returning here also skips the refresh below.
                return;
            }
            PackagePropertyDialog dialog = new PackagePropertyDialog(getShell(), propertyManager);
            dialog.open();
            if (dialog.getReturnCode() != Window.CANCEL) { //Unsaved data result from the cancellation of the PackagePropertyDialog
                updateTree();
                // The selection is read again here instead of reusing pkg, after updateTree has
                // run.
                PlatformManager.saveKernel(getPlatform(), this.getSelection());
            }

            try {
                refresh(new NullProgressMonitor());
            } catch (CoreException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Only double clicks act; this handler and mouseUp are empty to satisfy MouseListener.
     */
    @Override
    public void mouseDown(MouseEvent e) {

    }

    @Override
    public void mouseUp(MouseEvent e) {

    }

}
