/*
 * Checks the manifest editor inside the running workbench when no licence is granted. A platform
 * project with one label package is created and its manifest opened, then each tab's controls are
 * inspected for the disabled state and the licence message. The editor's and the kernel page's
 * enabled state are then toggled, the editor is closed, and the build manager's private listener
 * set is read by reflection to check that the kernel page left it. All widget work runs inside one
 * UI.run block, since SWT controls may only be touched from their Display's thread.
 */
package fr.ac6.platform.ui.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.ac6.platform.PlatformFixture;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.harness.UI;
import fr.ac6.platform.parsers.PlatformDefinitionParser;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.editors.pages.ConfigurationsEditorPage;
import fr.ac6.platform.ui.editors.pages.KernelTableEditorPage;
import fr.ac6.platform.ui.editors.pages.PackagesTreeEditorPage;
import fr.ac6.platform.ui.editors.pages.PlatformPropertiesEditorPage;
import fr.ac6.platform.ui.editors.pages.PlatformVariablesEditorPage;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(fr.ac6.platform.harness.OsgiRunner.class)
public class PlatformManifestEditorTest {

	/**
	 * True if any label at any depth under the page is visible and shows the licence error text;
	 * every label is visited because of the |=, and a page with no labels gives false.
	 */
	private static boolean licenceMessageShown(Composite page) {
		boolean shown = false;
		for (Label label : PlatformFixture.all(page, Label.class)) {
			shown |= label.isVisible() && PlatformUIMessages.PlatformLicense_error_message.equals(label.getText());
		}
		return shown;
	}

	/** The content of the page of the given id, made active first. */
	private static Composite show(PlatformManifestEditor editor, String pageId) {
		editor.setActivePage(pageId);
		return (Composite) editor.findPage(pageId).getPartControl();
	}

	/**
	 * The manifest opens in the editor with its five tabs and its packages; the licence
	 * stand-in refuses, so the gated pages are disabled and the licence message is shown.
	 */
	@Test
	public void opensWithFiveTabsDisabledAndTheLicenceMessage() throws Exception {
		// The fixture deletes any project of this name first, so each run starts from the minimal
		// manifest named demo.
		PlatformProject platform = PlatformFixture.createPlatform("editorpf");
		PlatformFixture.addPackage(platform, "zlib");
		// The editor needs an active workbench window and page; startWorkbench starts the
		// workbench only on its first call in the JVM.
		UI.startWorkbench();
		UI.run(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			PlatformManifestEditor editor = (PlatformManifestEditor) IDE.openEditor(page,
					platform.getIProject().getFile(PlatformDefinitionParser.PLATFORM_MANIFEST_FILE));
			// The expected title is the manifest's name, demo, followed by " platform".
			assertEquals("demo platform", editor.getPartName()); //$NON-NLS-1$
			for (String id : new String[] { PackagesTreeEditorPage.PAGE_ID, KernelTableEditorPage.PAGE_ID,
					ConfigurationsEditorPage.PAGE_ID, PlatformPropertiesEditorPage.PAGE_ID, PlatformVariablesEditorPage.PAGE_ID }) {
				assertNotNull(id, editor.findPage(id));
			}

			Composite packages = show(editor, PackagesTreeEditorPage.PAGE_ID);
			Tree tree = PlatformFixture.all(packages, Tree.class).get(0);
			// The first column of the first row must be the package added before the editor
			// opened.
			assertEquals("zlib", tree.getItem(0).getText(0)); //$NON-NLS-1$
			// The package is listed but the tree is disabled, as no licence enabled the editor.
			assertFalse(tree.isEnabled());
			assertTrue(licenceMessageShown(packages));

			Composite kernels = show(editor, KernelTableEditorPage.PAGE_ID);
			for (Tree kernelTree : PlatformFixture.all(kernels, Tree.class)) {
				assertFalse(kernelTree.isEnabled());
			}
			assertTrue(licenceMessageShown(kernels));
			((KernelTableEditorPage) editor.findPage(KernelTableEditorPage.PAGE_ID)).setEnabled(true);
			// Enabling only the kernel page hides its message, while the configurations and
			// properties pages checked next stay disabled, so the state is held per page.
			assertFalse(licenceMessageShown(kernels));
			for (String id : new String[] { ConfigurationsEditorPage.PAGE_ID, PlatformPropertiesEditorPage.PAGE_ID }) {
				for (Text text : PlatformFixture.all(show(editor, id), Text.class)) {
					assertFalse(id, text.isEnabled());
				}
			}
			// A licence that comes, then lapses, reaches the architecture and language pages
			// shown afterwards too
			Composite configurations = show(editor, ConfigurationsEditorPage.PAGE_ID);
			// The combos are moved to their last item while the editor is enabled and back to the
			// first after disabling it, so every text shown by the new selections must still end
			// disabled.
			editor.setEnabled(true);
			List<Combo> combos = PlatformFixture.all(configurations, Combo.class);
			for (Combo combo : combos) {
				combo.select(combo.getItemCount() - 1);
			}
			editor.setEnabled(false);
			for (Combo combo : combos) {
				combo.select(0);
			}
			for (Text text : PlatformFixture.all(configurations, Text.class)) {
				assertFalse(text.isEnabled());
			}
			// The kernel page is kept before closing so it can be looked up in the listener set
			// afterwards.
			Object kernelPage = editor.findPage(KernelTableEditorPage.PAGE_ID);
			page.closeEditor(editor, false);
			// The closed page no longer follows the builds
			Field listeners = BuildStepsManager.class.getDeclaredField("listeners"); //$NON-NLS-1$
			// The set is the private field named listeners, read by reflection and cast to Set, so
			// renaming it or changing its type breaks this test.
			listeners.setAccessible(true);
			assertFalse(((Set<?>) listeners.get(BuildStepsManager.getDefault())).contains(kernelPage));
		});
	}
}
