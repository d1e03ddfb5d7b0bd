/*
 * Checks, inside a started workbench, that the preference manager holds a node under the page's id
 * whose created page is a MainPreferencesPage carrying its declared description.
 */
package fr.ac6.platform.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.ac6.platform.harness.UI;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(fr.ac6.platform.harness.OsgiRunner.class)
public class MainPreferencesPageTest {

	/**
	 * Window > Preferences holds the plug-in's General Settings page.
	 */
	@Test
	public void pageInPreferences() throws Exception {
		UI.startWorkbench();
		UI.run(() -> {
			IPreferenceNode node = PlatformUI.getWorkbench().getPreferenceManager()
					.find("fr.ac6.platform.ui.preferences.MainPreferencesPage"); //$NON-NLS-1$
			// The node builds its page only on request, so getPage would give nothing before
			// createPage.
			node.createPage();
			IPreferencePage page = node.getPage();
			assertTrue(page instanceof MainPreferencesPage);
			assertEquals(MainPreferencesPage.PAGE_DESCRIPTION, page.getDescription());
			// The test created the page itself, so it disposes it.
			page.dispose();
		});
	}
}
