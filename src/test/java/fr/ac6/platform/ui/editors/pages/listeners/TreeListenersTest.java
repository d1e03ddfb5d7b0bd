/*
 * Drives the listeners behind the package and kernel/rootfs actions and checks what they save for
 * a platform project. Each test creates a platform with PlatformFixture and builds a bare tree
 * with tree(). It registers an answer for each dialog before calling the listener that opens it.
 * It then fires the listener directly with a null selection event or a synthetic key event inside
 * UI.run, and disposes the tree's shell. The stored result is read back afterwards through
 * reload() and PlatformManager.
 */
package fr.ac6.platform.ui.editors.pages.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.ac6.platform.PlatformFixture;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.harness.UI;
import fr.ac6.platform.label.LabelPlatformPackage;
import fr.ac6.platform.ui.dialogs.ImportEclipsePackageDialog;
import fr.ac6.platform.ui.dialogs.NewKernelDialog;
import fr.ac6.platform.ui.dialogs.NewPackageDialog;
import fr.ac6.platform.ui.dialogs.NewRootfsDialog;
import fr.ac6.platform.ui.dialogs.SelectProjectDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The actions of the Packages and Kernels/Rootfs tabs, driven through their listeners on a tree
 * as the pages build it, with the dialogs answered as a user does.
 */
@RunWith(fr.ac6.platform.harness.OsgiRunner.class)
public class TreeListenersTest {

	/** A tree on a shell of its own, one row per package, the first row selected. */
	private static Tree tree(IPlatformPackage... pkgs) {
		// Each tree gets a shell of its own, so disposing tree.getShell() at the end of a test
		// frees both.
		Tree tree = new Tree(new Shell(UI.getDisplay()), SWT.FULL_SELECTION);
		for (IPlatformPackage pkg : pkgs) {
			// Rows carry only the package as data; no text is set on them.
			new TreeItem(tree, SWT.NONE).setData(pkg);
		}
		// The guard matters because SWT's getItem(0) throws IllegalArgumentException on a tree
		// with no items, which is what tree() with no argument builds.
		if (pkgs.length > 0) {
			tree.setSelection(tree.getItem(0));
		}
		return tree;
	}

	/** Fills a new package dialog with a local archive source and presses OK. */
	private static void fill(Shell shell, String name) {
		((Text) PlatformFixture.field(shell, "Name:")).setText(name);
		Combo lang = PlatformFixture.field(shell, "Language:");
		// A programmatic select() sends no Modify event in SWT, so the event is sent by hand to
		// let the dialog react to the chosen language.
		if (lang.getText().isEmpty()) {
			lang.select(0);
			lang.notifyListeners(SWT.Modify, new Event());
		}
		Combo type = PlatformFixture.field(shell, "Type:");
		// "Label" is typed only when the field is empty, so a type the dialog already filled in
		// stays as it is.
		if (type.getText().isEmpty()) {
			type.setText("Label");
		}
		((Combo) PlatformFixture.field(shell, "Location type:")).select(1);
		((Text) PlatformFixture.field(shell, "Source URI:")).setText("/src/" + name + ".tar.gz");
		// With "zlib" the source becomes /src/zlib.tar.gz, the value
		// newPackageIsSavedIntoTheManifest reads back after OK.
		PlatformFixture.press(shell, IDialogConstants.OK_LABEL);
	}

	/** Types the name into a new package dialog and tells whether OK is then enabled. */
	private static boolean okEnabledWithName(Shell shell, String name) {
		((Text) PlatformFixture.field(shell, "Name:")).setText(name);
		// Text.setText sends a Modify event, so the dialog's validation has already run when the
		// OK button's state is read.
		return PlatformFixture.button(shell, IDialogConstants.OK_LABEL).isEnabled();
	}

	private static PlatformProject reload(PlatformProject platform) {
		// Looks the platform up again by its IProject, so assertions see what PlatformManager
		// holds rather than the instance the test started with.
		return PlatformManager.getDefault().getPlatform(platform.getIProject());
	}

	@Test
	public void newPackageIsSavedIntoTheManifest() throws Exception {
		PlatformProject platform = PlatformFixture.createPlatform("newpkg");
		UI.run(() -> {
			Tree tree = tree();
			PlatformFixture.answer(NewPackageDialog.class, shell -> fill(shell, "zlib"));
			// The tree is empty, so nothing is selected; the test expects exactly one row
			// afterwards.
			new PackageNewSelectionListener(platform, tree).widgetSelected(null);
			assertEquals(1, tree.getItemCount());
			tree.getShell().dispose();
		});
		// fill never sets a version, so the id takes the form name_0.1-r0, as in zlib_0.1-r0.
		assertTrue(reload(platform).getListPackages().contains("zlib_0.1-r0"));
		assertEquals("/src/zlib.tar.gz", PlatformManager.getDefault().getPackageFromId("zlib_0.1-r0").getSourceLocation());
	}

	@Test
	public void copyKeepsTheDependenciesAndSettingsOfTheSelectedPackage() throws Exception {
		PlatformProject platform = PlatformFixture.createPlatform("copypkg");
		IPlatformPackage lib = PlatformFixture.addPackage(platform, "lib");
		IPlatformPackage app = PlatformFixture.addPackage(platform, "app");
		app.getDependencies().add(new PackageDependency(IPackageDependency.BUILD_TIME_DEPENDENCY, lib.getId()));
		app.getSettingStore().addNewSetting("CFLAGS", "CFLAGS", "-O2"); //$NON-NLS-1$ //$NON-NLS-2$
		// The package is saved after its dependency and setting are added, so the copy starts from
		// a stored package that has both.
		PlatformManager.savePackage(platform, app);
		UI.run(() -> {
			Tree tree = tree(app);
			PlatformFixture.answer(NewPackageDialog.class, shell -> fill(shell, "appcopy"));
			new PackageCopySelectionListener(platform, tree).widgetSelected(null);
			tree.getShell().dispose();
		});
		assertTrue(reload(platform).getListPackages().contains("appcopy_0.1-r0"));
		IPlatformPackage copy = PlatformManager.getDefault().getPackageFromId("appcopy_0.1-r0");
		// Only the first dependency of the copy is checked, and it must point at lib.
		assertEquals(lib.getId(), copy.getDependencies().iterator().next().getPackageId());
		assertEquals("-O2", copy.getSettingStore().getValue("CFLAGS")); //$NON-NLS-1$
	}

	@Test
	public void withNothingSelectedBuildDoesNothingAndCleanRelabelsWithTheSameFonts() throws Exception {
		PlatformProject platform = PlatformFixture.createPlatform("nothingselected");
		IPlatformPackage lib = PlatformFixture.addPackage(platform, "lib");
		IPlatformPackage app = PlatformFixture.addPackage(platform, "app");
		for (IPlatformPackage pkg : new IPlatformPackage[] { lib, app }) {
			// Both packages get the empty source location, the case the comment before the first
			// clean refers to.
			pkg.setSourceLocation(LabelPlatformPackage.EMPTY_SOURCE_LOC);
		}
		app.getDependencies().add(new PackageDependency(IPackageDependency.BUILD_TIME_DEPENDENCY, lib.getId()));
		UI.run(() -> {
			Tree tree = tree(app);
			// With the selection cleared, both build listeners get nothing to act on; the test
			// passes as long as they return without throwing.
			tree.deselectAll();
			new BuildSelectionListener(platform, tree).widgetSelected(null);
			new BuildSelectionListener2(platform, tree).widgetSelected(null);
			// The rows of packages without source are relabelled in the fonts they already have
			new CleanSelectionListener(platform, tree).widgetSelected(null);
			// The row fonts are taken after a first clean, so the lib row the test reads here is a
			// child of the app row; the second clean must leave the very same Font instances,
			// since assertSame compares by identity.
			Font appFont = tree.getItem(0).getFont();
			Font libFont = tree.getItem(0).getItem(0).getFont();
			new CleanSelectionListener(platform, tree).widgetSelected(null);
			assertSame(appFont, tree.getItem(0).getFont());
			assertSame(libFont, tree.getItem(0).getItem(0).getFont());
			tree.getShell().dispose();
		});
	}

	@Test
	public void importOfAWorkspaceProjectIsSavedIntoTheManifest() throws Exception {
		PlatformProject platform = PlatformFixture.createPlatform("importpkg");
		// The workspace project is created only if it is missing, so a later run reuses it; it is
		// opened every time.
		IProject tool = platform.getIProject().getWorkspace().getRoot().getProject("tool");
		if (!tool.exists()) {
			tool.create(null);
		}
		tool.open(null);
		UI.startWorkbench();
		UI.run(() -> {
			Tree tree = tree();
			PlatformFixture.answer(SelectProjectDialog.class, shell -> {
				Table projects = PlatformFixture.all(shell, Table.class).get(0);
				// The list is filled by a job of the dialog
				long deadline = System.currentTimeMillis() + 10000;
				while (projects.getItemCount() == 0 && System.currentTimeMillis() < deadline) {
					shell.getDisplay().readAndDispatch();
				}
				// Every row named "tool" is selected in turn, so the last match is the one kept.
				for (int i = 0; i < projects.getItemCount(); i++) {
					if ("tool".equals(projects.getItem(i).getText())) { //$NON-NLS-1$
						projects.setSelection(i);
					}
				}
				PlatformFixture.press(shell, IDialogConstants.OK_LABEL);
			});
			PlatformFixture.answer(ImportEclipsePackageDialog.class, shell -> {
				Combo lang = PlatformFixture.field(shell, "Language:");
				lang.select(0);
				lang.notifyListeners(SWT.Modify, new Event());
				((Combo) PlatformFixture.field(shell, "Type:")).setText("Label");
				PlatformFixture.press(shell, IDialogConstants.OK_LABEL);
			});
			new PackageImportSelectionListener(platform, tree).widgetSelected(null);
			tree.getShell().dispose();
		});
		assertTrue(reload(platform).getListPackages().contains("tool_0.1-r0"));
		// An imported project's source location is expected to be its file system path.
		assertEquals(tool.getLocation().toOSString(), PlatformManager.getDefault().getPackageFromId("tool_0.1-r0").getSourceLocation());
	}

	@Test
	public void deleteWarnsOfTheDependantsAndRemovesThePackage() throws Exception {
		PlatformProject platform = PlatformFixture.createPlatform("delpkg");
		IPlatformPackage lib = PlatformFixture.addPackage(platform, "lib");
		IPlatformPackage app = PlatformFixture.addPackage(platform, "app");
		app.getDependencies().add(new PackageDependency(IPackageDependency.BUILD_TIME_DEPENDENCY, lib.getId()));
		PlatformManager.savePackage(platform, app);
		// A one-element array lets the lambda hand the dialog text back to the test.
		String[] message = new String[1];
		UI.run(() -> {
			Tree tree = tree(lib, app);
			PlatformFixture.answer(MessageDialog.class, shell -> {
				for (Label label : PlatformFixture.all(shell, Label.class)) {
					if (label.getText().contains("depend on it")) { //$NON-NLS-1$
						message[0] = label.getText();
					}
				}
				PlatformFixture.press(shell, IDialogConstants.OK_LABEL);
			});
			// The widget must be set because KeyEvent takes its source from event.widget, and a
			// null source makes the EventObject constructor throw IllegalArgumentException.
			Event event = new Event();
			event.widget = tree;
			event.keyCode = SWT.DEL;
			new KeyListener(platform, tree).keyPressed(new KeyEvent(event));
			assertEquals(1, tree.getItemCount());
			tree.getShell().dispose();
		});
		// Fixture packages carry version 1.0-r0, so the warning is expected to end with the
		// dependant's id, " - app_1.0-r0".
		assertTrue(message[0], message[0].endsWith(" - app_1.0-r0")); //$NON-NLS-1$
		assertFalse(reload(platform).getListPackages().contains("lib_1.0-r0"));
		// Deleting lib must also drop app's dependency on it.
		assertTrue(PlatformManager.getDefault().getPackageFromId("app_1.0-r0").getDependencies().isEmpty());
	}

	@Test
	public void aNameWithAnUnderscoreOrAnExistingOneIsRefused() throws Exception {
		PlatformProject platform = PlatformFixture.createPlatform("refusedpkg");
		PlatformFixture.addPackage(platform, "lib");
		// The first flag is for the underscore name and the second for the name already taken.
		boolean[] okEnabled = new boolean[2];
		UI.run(() -> {
			Tree tree = tree();
			PlatformFixture.answer(NewPackageDialog.class, shell -> {
				okEnabled[0] = okEnabledWithName(shell, "my_lib"); //$NON-NLS-1$
				((Text) PlatformFixture.field(shell, "Version:")).setText("1.0"); //$NON-NLS-1$
				// With version 1.0 typed first, the name "lib" matches the package the fixture
				// added, so OK should be disabled.
				okEnabled[1] = okEnabledWithName(shell, "lib"); //$NON-NLS-1$
			});
			// The answer never presses OK, so the test expects no row and a manifest that still
			// holds only the fixture's package.
			new PackageNewSelectionListener(platform, tree).widgetSelected(null);
			assertEquals(0, tree.getItemCount());
			tree.getShell().dispose();
		});
		assertFalse(okEnabled[0]);
		assertFalse(okEnabled[1]);
		assertEquals(1, reload(platform).getListPackages().size());
	}

	@Test
	public void newKernelAndNewRootfsAreSavedByType() throws Exception {
		PlatformProject platform = PlatformFixture.createPlatform("kernelrootfs");
		// Both flags start true, so each one reads false only if its answer ran and found OK
		// disabled.
		boolean[] okEnabled = { true, true };
		UI.run(() -> {
			Tree tree = tree();
			PlatformFixture.answer(NewKernelDialog.class, shell -> fill(shell, "linux"));
			new KernelNewSelectionListener(platform, tree).widgetSelected(null);
			PlatformFixture.answer(NewRootfsDialog.class, shell -> fill(shell, "busybox"));
			// Both listeners add to the same tree, which is why two rows are expected.
			new RootfsNewSelectionListener(platform, tree).widgetSelected(null);
			// The same name, version and revision again are refused in the same session
			PlatformFixture.answer(NewKernelDialog.class, shell -> okEnabled[0] = okEnabledWithName(shell, "linux"));
			new KernelNewSelectionListener(platform, tree).widgetSelected(null);
			PlatformFixture.answer(NewRootfsDialog.class, shell -> okEnabled[1] = okEnabledWithName(shell, "busybox"));
			new RootfsNewSelectionListener(platform, tree).widgetSelected(null);
			assertEquals(2, tree.getItemCount());
			tree.getShell().dispose();
		});
		assertFalse(okEnabled[0]);
		assertFalse(okEnabled[1]);
		IProject project = platform.getIProject();
		// Kernels and rootfs are listed separately, and each list is expected to hold exactly the
		// one package created here.
		assertEquals("linux", PlatformManager.getListKernels(project).get(0).getName());
		IPlatformPackage rootfs = PlatformManager.getListRootfs(project).get(0);
		assertEquals("busybox", rootfs.getName());
		assertTrue(PlatformManager.isRootfsPackage(rootfs));
	}
}
