package fr.ac6.platform.ui.perspective;

import static org.junit.Assert.assertNotNull;

import fr.ac6.platform.harness.UI;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(fr.ac6.platform.harness.OsgiRunner.class)
public class PlatformPerspectiveFactoryTest {

	/**
	 * The Platform perspective contributed by plugin.xml opens with its views.
	 */
	@Test
	public void opensWithItsViews() throws Exception {
		UI.startWorkbench();
		UI.run(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			PlatformUI.getWorkbench().showPerspective("fr.ac6.platform.ui.perspective", window); //$NON-NLS-1$
			IWorkbenchPage page = window.getActivePage();
			for (String id : new String[] { IPageLayout.ID_PROJECT_EXPLORER, "org.eclipse.ui.console.ConsoleView", //$NON-NLS-1$
					IPageLayout.ID_PROBLEM_VIEW, "fr.ac6.platform.ui.views.taskTracker", //$NON-NLS-1$
					"fr.ac6.platform.ui.views.packagesStatusTracker", IPageLayout.ID_OUTLINE }) { //$NON-NLS-1$
				assertNotNull(id, page.findViewReference(id));
			}
			// Its views would stay listening to the builds of the next tests.
			page.closePerspective(page.getPerspective(), false, false);
		});
	}
}
