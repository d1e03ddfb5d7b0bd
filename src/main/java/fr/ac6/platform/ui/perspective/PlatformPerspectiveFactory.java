/*
 * Builds the initial layout of the platform perspective by splitting the editor area into three
 * view folders and registering view shortcuts; the view ids are plain strings and must match the
 * ids the views are declared with, as PackagesStatusTracker.VIEW_ID does.
 */
package fr.ac6.platform.ui.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Main class for create the perspective of ac6 platform it's all page's organization displayed in
 * each open in this perspective
 */
public class PlatformPerspectiveFactory implements IPerspectiveFactory {

	public PlatformPerspectiveFactory() {
		super();
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		// The ratio is the share kept by the left or top part, so 0.25 gives this folder a quarter
		// of the width, while 0.75 below and to the right leaves three quarters to the editor
		// area.
		IFolderLayout packageExplorer = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editorArea);
		packageExplorer.addView("org.eclipse.ui.navigator.ProjectExplorer");

		IFolderLayout console = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.75f, editorArea);
		console.addView("org.eclipse.ui.console.ConsoleView");
		console.addView("org.eclipse.ui.views.ProblemView");

		IFolderLayout rightFolder = layout.createFolder("topRight", IPageLayout.RIGHT, 0.75f, editorArea);
		rightFolder.addView("fr.ac6.platform.ui.views.taskTracker");
		rightFolder.addView("fr.ac6.platform.ui.views.packagesStatusTracker");
		rightFolder.addView(IPageLayout.ID_OUTLINE);

		layout.addActionSet("org.eclipse.ui.NavigateActionSet");

		layout.addShowViewShortcut("fr.ac6.platform.ui.views.taskTracker");
		layout.addShowViewShortcut("fr.ac6.platform.ui.views.packagesStatusTracker");
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
		layout.addShowViewShortcut("org.eclipse.ui.views.ProblemView");
	}
}
