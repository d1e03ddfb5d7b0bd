/*
 * Checks how PlatformManager's default instance reads, saves and re-reads platform projects that
 * PlatformFixture builds in the workspace. Most tests write a manifest, load it with getPlatform,
 * and check the loaded names, settings, variables, packages and build-step graphs. The save tests
 * change a platform in memory, let a save write it, then load the same project again and compare.
 * createProject deletes any project of the same name first, so both tests that call createBoard
 * start from the same files.
 */
package fr.ac6.platform.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.ac6.platform.PlatformFixture;
import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.buildsteps.tasks.AbstractTask;
import fr.ac6.platform.core.buildsteps.tasks.BuildLabelTask;
import fr.ac6.platform.core.buildsteps.tasks.IConfigureTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.core.settings.arch.IArchSetting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.definitions.target.Cpu;
import fr.ac6.platform.definitions.target.Machine;
import fr.ac6.platform.harness.OsgiRunner;
import fr.ac6.platform.harness.UI;
import fr.ac6.platform.internal.parsers.DefinitionsParser;
import fr.ac6.platform.internal.parsers.TargetParser;
import fr.ac6.platform.parsers.IParserConstant;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OsgiRunner.class)
public class PlatformManagerTest {

	/**
	 * Packages are listed by id in the form name_version-revision, which matches the ids
	 * definition() produces; the -O2 arch option and the VENDOR variable are the values the first
	 * test reads back.
	 */
	private static final String MANIFEST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><platform><name>board</name>"
			+ "<version>2.1</version><description>A board</description><download_loc>/tmp/dl</download_loc>"
			+ "<target_triplet>arm-linux-gnueabihf</target_triplet><packages><package>lib_1.0-r0</package>"
			+ "<package>app_1.0-r0</package></packages><configs><config langId=\"fr.ac6.platform.arch.target.settings\">"
			+ "<properties><property name=\"arch_options\" type=\"default\">-O2</property></properties></config></configs>"
			+ "<user_variables><variable name=\"VENDOR\">acme</variable></user_variables></platform>";

	/**
	 * Builds a label package definition fixed at version 1.0 and revision r0, so the package id is
	 * name_1.0-r0; deps is pasted unescaped inside the dependencies element, and an empty string
	 * gives a package with no dependency.
	 */
	private static String definition(String name, String deps) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package type=\"fr.ac6.platform.label\"><name>" + name
				+ "</name><version>1.0</version><revision>r0</revision><source type=\"local_archive\">/src/" + name
				+ ".tar.bz2</source><native>true</native><dependencies>" + deps + "</dependencies></package>";
	}

	private static IProject createBoard() throws Exception {
		IProject project = PlatformFixture.createProject("board", MANIFEST);
		// Each pair is a package name and its raw dependency XML: lib has none, and app needs
		// lib_1.0-r0 at build time.
		for (String[] pkg : new String[][] { { "lib", "" }, { "app", "<dependency type=\"buildtime\">lib_1.0-r0</dependency>" } }) {
			// The folder name repeats the package id, and the definition file is written straight
			// to disk through java.io rather than through the workspace API.
			File dir = project.getFolder("metadata/packages/" + pkg[0] + "_1.0-r0").getLocation().toFile();
			dir.mkdirs();
			Files.writeString(new File(dir, "ac6_package_definition.xml").toPath(), definition(pkg[0], pkg[1]));
		}
		// The workspace learns of folders and files written directly to disk only once it is
		// refreshed, so this refresh must come after the loop.
		project.refreshLocal(IProject.DEPTH_INFINITE, null);
		return project;
	}

	@Test
	public void loadsThePlatformWithItsPackagesConfigurationsAndVariables() throws Exception {
		IProject project = createBoard();
		PlatformProject platform = PlatformManager.getDefault().getPlatform(project);

		assertEquals("board", platform.getName());
		assertEquals("2.1", platform.getVersion());
		assertEquals("arm-linux-gnueabihf", platform.getTargetTriplet());
		assertEquals("-O2", platform.getConfiguration(IArchSetting.ARCH_TARGET_SETTINGS).getSettingStore().getValue("arch_options"));
		assertEquals("acme", platform.evalValue("$VENDOR"));
		// The Configurations tab's Apply hands the store its own map back: names still match in any case
		SettingStore target = platform.getConfiguration(IArchSetting.ARCH_TARGET_SETTINGS).getSettingStore();
		target.setMapSettings(target.getMapSettings());
		assertEquals("-O2", target.getValue("ARCH_OPTIONS"));
		assertEquals(4, platform.getBuildStepsGraph().getListTasks().size());

		IPlatformPackage app = PlatformManager.getDefault().getPackageFromId("app_1.0-r0");
		IPlatformPackage lib = PlatformManager.getDefault().getPackageFromId("lib_1.0-r0");
		assertEquals(2, PlatformManager.getDefault().getListPackages().size());
		assertEquals("/src/app.tar.bz2", app.getSourceLocation());
		assertEquals("local_archive", app.getSourceLocationType());
		assertTrue(app.isNative());
		assertEquals(Collections.singleton("lib_1.0-r0"), PackageDependency.getBuildtimeDependencies(app.getDependencies()));
		// The dependency makes app's configure step wait for lib's build step
		ITask configure = app.getBuildStepsGraph().getTaskFromClass(IConfigureTask.class);
		ITask libBuild = lib.getBuildStepsGraph().getTaskFromClass(BuildLabelTask.class);
		assertTrue(app.getBuildStepsGraph().getDependencyTaskIdFrom(configure).contains(libBuild.getId()));
		// A task reports both the package whose graph holds it and the platform that package
		// belongs to.
		assertEquals(app, configure.getPackage());
		assertEquals(platform, configure.getPlatform());
	}

	@Test
	public void aNewPackageIsSavedAndReadBack() throws Exception {
		// PlatformFixture.addPackage already saved the package and the manifest; the changes made
		// below are written only by the explicit saveEntry call.
		PlatformProject platform = PlatformFixture.createPlatform("saved");
		IPlatformPackage pkg = PlatformFixture.addPackage(platform, "zlib");
		pkg.setSourceLocationType(IPlatformPackage.LOCATION_REMOTE_ARCHIVE);
		pkg.setSourceLocation("http://example.org/zlib-1.0.tar.gz");
		// The fourth argument is the setting's type, which the reload must keep as append.
		pkg.getSettingStore().addNewSetting("CFLAGS", "CFLAGS", "-g", "append");
		PlatformManager.saveEntry(platform, pkg);

		// Loading the project again re-reads what was saved. The returned platform is not used,
		// because the package is then fetched by id; zlib_1.0-r0 follows from the version 1.0 and
		// revision r0 that addPackage gives.
		PlatformManager.getDefault().getPlatform(platform.getIProject());
		IPlatformPackage read = PlatformManager.getDefault().getPackageFromId("zlib_1.0-r0");
		assertNotNull(read);
		assertTrue(platform.getIProject().getFile("ac6_platform_manifest.xml").getLocation().toFile().exists());
		assertEquals("http://example.org/zlib-1.0.tar.gz", read.getSourceLocation());
		assertEquals(IPlatformPackage.LOCATION_REMOTE_ARCHIVE, read.getSourceLocationType());
		assertEquals("append", read.getSettingStore().getSetting("CFLAGS").getType());
		assertEquals(pkg.getBuildStepsGraph().getListTasks().size(), read.getBuildStepsGraph().getListTasks().size());
	}

	@Test
	public void aManifestLackingElementsIsReadAndSavedWithThem() throws Exception {
		// A manifest with no child elements at all still loads, with an empty package list.
		IProject project = PlatformFixture.createProject("bare", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><platform/>");
		PlatformProject platform = PlatformManager.getDefault().getPlatform(project);
		assertTrue(platform.getListPackages().isEmpty());
		// The name and the arch option change only in memory here; the saveOnlyPlatform call
		// inside PlatformFixture.addPackage writes them, and the reload below shows that the
		// missing elements were created.
		platform.setName("bare");
		platform.getConfiguration(IArchSetting.ARCH_TARGET_SETTINGS).getSettingStore().addNewSetting("arch_options", "arch_options", "-O2");
		PlatformFixture.addPackage(platform, "zlib");

		PlatformProject read = PlatformManager.getDefault().getPlatform(project);
		assertEquals("bare", read.getName());
		assertEquals(Collections.singleton("zlib_1.0-r0"), read.getListPackages());
		assertEquals("-O2", read.getConfiguration(IArchSetting.ARCH_TARGET_SETTINGS).getSettingStore().getValue("arch_options"));
	}

	@Test
	public void theScriptVariablesAreReplacedExtendedAndEndOnACycle() throws Exception {
		PlatformProject platform = PlatformFixture.createPlatform("vars");
		IPlatformPackage pkg = PlatformFixture.addPackage(platform, "zlib");
		// Tests three suffixes. VENDOR_replace sets VENDOR to initech over acme and is itself
		// dropped. OPTS_append gives OPTS the value -g although OPTS was never set. LOOP refers to
		// itself.
		for (String[] var : new String[][] { { "VENDOR", "acme" }, { "VENDOR_replace", "initech" }, { "OPTS_append", "-g" }, { "LOOP", "x$LOOP" } }) {
			// The variables go straight into the platform's environment map without a save, and
			// the configure task's environment still reflects them.
			platform.getEnvVars().put(var[0], new Setting(var[0], var[1]));
		}
		Map<String, String> envp = ((AbstractTask) pkg.getBuildStepsGraph().getTaskFromClass(IConfigureTask.class)).getMapEnvp();
		assertEquals("initech", envp.get("VENDOR"));
		assertFalse(envp.containsKey("VENDOR_replace"));
		assertEquals("-g", envp.get("OPTS"));
		// A self-referencing value comes back unexpanded as x$LOOP instead of recursing without
		// end.
		assertEquals("x$LOOP", platform.evalValue("$LOOP"));
	}

	@Test
	public void removingADependedOnPackageListsItsDependant() throws Exception {
		IProject project = createBoard();
		PlatformProject platform = PlatformManager.getDefault().getPlatform(project);
		IPlatformPackage lib = PlatformManager.getDefault().getPackageFromId("lib_1.0-r0");

		assertEquals(Collections.singleton(PlatformManager.getDefault().getPackageFromId("app_1.0-r0")),
				PlatformManager.getDefault().getListDependants(platform, lib));
		// Removing lib takes it out of the platform's package list and deletes its metadata folder
		// from the project.
		PlatformManager.getDefault().removePackage(platform, lib);
		assertFalse(platform.getListPackages().contains("lib_1.0-r0"));
		assertFalse(project.getFolder("metadata/packages/lib_1.0-r0").exists());
		// app is left as it was: its dependency entry still names the removed lib.
		IPackageDependency dep = PlatformManager.getDefault().getPackageFromId("app_1.0-r0").getDependencies().iterator().next();
		assertEquals("lib_1.0-r0", dep.getPackageId());
	}

	@Test
	public void aManifestThatIsNotXmlIsReportedAsAParseError() throws Exception {
		// The display is obtained before the load, because the error dialog closed at the end
		// opens on the UI thread.
		UI.getDisplay();
		// The name element is never closed, so the manifest is not well-formed XML.
		IProject project = PlatformFixture.createProject("broken", "<platform><name>broken</platform>");
		List<IStatus> logged = new ArrayList<IStatus>();
		// Collects every status logged through the plugin's log while the manifest is read.
		ILogListener listener = (status, plugin) -> logged.add(status);
		PlatformPlugin.getDefault().getLog().addLogListener(listener);
		try {
			assertNull(PlatformManager.getDefault().getPlatform(project));
		} finally {
			PlatformPlugin.getDefault().getLog().removeLogListener(listener);
		}
		assertEquals(1, logged.size());
		assertEquals(IParserConstant.PLATFORM_PARSE_ERROR_SAX_MSG, logged.get(0).getMessage());
		// The error dialog opens on the UI thread
		for (int i = 0; i < 50 && !UI.call(() -> closeErrorDialogs()); i++) {
			// Polls up to 50 times, 100 ms apart, for about five seconds in all, until a dialog is
			// found and closed; the test passes even if none ever opens.
			Thread.sleep(100);
		}
	}

	/**
	 * Must run on the UI thread, hence the UI.call around it. Returns the close result of the last
	 * ErrorDialog among the open shells, and false when there is none.
	 */
	private static boolean closeErrorDialogs() {
		boolean closed = false;
		for (Shell shell : UI.getDisplay().getShells()) {
			if (shell.getData() instanceof ErrorDialog) {
				closed = ((ErrorDialog) shell.getData()).close();
			}
		}
		return closed;
	}

	@Test
	public void targetAndDefinitionParsersReadTheShippedFiles() throws Exception {
		// A TreeMap sorts the machines by name, so its toString below has a fixed order.
		Map<String, String> machines = new TreeMap<String, String>();
		// Each machine maps to its arch_triplet property; the shipped file must define exactly the
		// two machines expected below.
		for (Machine machine : TargetParser.parseInternalMarchines()) {
			machines.put(machine.getName(), machine.getProperties().get("arch_triplet"));
		}
		assertEquals("{qemu-arm=arm-linux-gnueabihf, qemu-arm64=aarch64-linux-gnu}", machines.toString());
		assertEquals("-mfpu=$value", DefinitionsParser.parseGCCOpts().get("fpu"));
		Map<String, String> options = new TreeMap<String, String>();
		for (Cpu cpu : TargetParser.parseInternalCpus()) {
			options.put(cpu.getName(), cpu.getOptsString());
		}
		assertEquals("-mcpu=cortex-a53 -mlittle-endian", options.get("cortex-a53"));
	}
}
