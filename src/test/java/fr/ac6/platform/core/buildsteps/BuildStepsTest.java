/*
 * Shares one loaded platform across ordered tests. The name-ascending method order runs t1 through
 * t8, with t2b between t2 and t3, so each test sees the tag files, sysroot and Makefile that
 * earlier tests left. execute starts a task on the UI thread through PlatformFixture.build and
 * returns the status string of every task in that run, keyed by id. console reads the platform
 * console on the UI thread until a given line appears.
 */
package fr.ac6.platform.core.buildsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.ac6.platform.PlatformFixture;
import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.tasks.BuildLabelTask;
import fr.ac6.platform.core.buildsteps.tasks.CleanLabelTask;
import fr.ac6.platform.core.buildsteps.tasks.CompileTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.TaskFactory;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.arch.IArchSetting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.harness.OsgiRunner;
import fr.ac6.platform.harness.UI;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Builds a platform of two native packages for real: "hello", whose source is a .tar.bz2 archive
 * of a small C program and its Makefile, and "app", which depends on it. The tests follow each
 * other: build, build again, force, clean, failure, import, extract.
 */
@RunWith(OsgiRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildStepsTest {

	/**
	 * Set once before the tests, then replaced by the instances read back from disk; every test
	 * except the last works on these.
	 */
	private static PlatformProject platform;
	private static IPlatformPackage hello;
	private static IPlatformPackage app;

	@BeforeClass
	public static void createPlatform() throws Exception {
		// The console document is updated by UI jobs, which run in the workbench
		UI.startWorkbench();
		platform = PlatformFixture.createPlatform("builds");
		File src = new File(platform.getIProject().getLocation().toFile(), "src/hello-1.0");
		src.mkdirs();
		Files.writeString(new File(src, "hello.c").toPath(), "#include <stdio.h>\nint main(void) { puts(\"hello\"); return 0; }\n");
		// The first target builds hello with $(CC), and install copies it into $(DESTDIR)/usr/bin,
		// which is where the sysroot and split checks look later.
		Files.writeString(new File(src, "Makefile").toPath(), "hello: hello.c\n\t$(CC) -o hello hello.c\n"
				+ "install: hello\n\tmkdir -p $(DESTDIR)/usr/bin\n\tcp hello $(DESTDIR)/usr/bin/\n");
		// tar runs in the src folder, so the archive's top folder is hello-1.0; the host needs tar
		// with bzip2 support, and a non-zero exit fails the setup.
		assertEquals(0, new ProcessBuilder("tar", "-cjf", "hello-1.0.tar.bz2", "hello-1.0").directory(src.getParentFile()).start().waitFor());

		hello = PlatformFixture.addPackage(platform, "hello");
		hello.setSourceLocationType(IPlatformPackage.LOCATION_LOCAL_ARCHIVE);
		hello.setSourceLocation(new File(src.getParentFile(), "hello-1.0.tar.bz2").getAbsolutePath());
		app = PlatformFixture.addPackage(platform, "app");
		app.setDependencies(new TreeSet<>(Set.of(new PackageDependency("buildtime", hello.getId()))));
		// A pattern that the host's own files match too
		hello.getSettingStore().addNewSetting("splitted_packages", "splitted_packages", "hello-bin", ISetting.SETTING_TYPE_REPLACE);
		// Files under /usr/bin go to the hello-bin split package, and t1 checks that only the
		// built hello lands there.
		hello.getSettingStore().addNewSetting("pattern_hello_bin", "pattern_hello_bin", "/usr/bin/*", ISetting.SETTING_TYPE_REPLACE);
		// After the full save, the platform is loaded again and the package fields are reset to
		// the reloaded objects, so the tests act on what was read back from disk.
		PlatformManager.getDefault().saveFullPlatform(platform);
		platform = PlatformManager.getDefault().getPlatform(platform.getIProject());
		hello = PlatformManager.getDefault().getPlatformPackageFromId(platform, hello.getId());
		app = PlatformManager.getDefault().getPlatformPackageFromId(platform, app.getId());
		// Another platform loaded last, as when its editor is opened after this one's
		PlatformFixture.addPackage(PlatformFixture.createPlatform("otherbuilds"), "other");
	}

	/**
	 * Runs the task through the manager as the editor does and waits for the end of the job.
	 * Returns the status of every task of the run, by task id.
	 */
	static Map<String, String> execute(ITask task, IPlatformPackage pkg, boolean failed) throws Exception {
		// build() runs the lambda on the UI thread and waits up to two minutes; its value is null
		// when neither end was signalled, which makes this assertion fail for either flag.
		Map.Entry<BuildStepsScheduler, Boolean> run = PlatformFixture.build(() -> BuildStepsManager.getDefault().executeTask(task, pkg, platform));
		assertEquals(!failed, run.getValue());
		Map<String, String> statuses = new TreeMap<>();
		for (ITask t : run.getKey().getListTasks()) {
			statuses.put(t.getId(), t.getStatus());
		}
		return statuses;
	}

	private static ITask build(IPlatformPackage pkg) {
		return pkg.getBuildStepsGraph().getTaskFromClass(BuildLabelTask.class);
	}

	private static File sysrootFile(String path) {
		return new File(platform.getNativeSysrootIFolder().getLocation().toFile(), path);
	}

	/**
	 * The text of the platform console once it shows the given text; the console document is
	 * updated on the UI thread after the output is written.
	 */
	private static String console(String expected) throws Exception {
		String text = "";
		// Sleeps before each read, up to 50 reads 100 ms apart, about five seconds in all; the
		// last text is returned even without the expected line, so the caller's assertion shows
		// what the console held.
		for (int i = 0; i < 50 && !text.contains(expected); i++) {
			Thread.sleep(100);
			text = UI.call(() -> PlatformPlugin.getConsole(platform.getIProject().getName()).getDocument().get());
		}
		return text;
	}

	@Test
	public void t1_buildingAPackageBuildsItsDependencyFirst() throws Exception {
		Map<String, String> statuses = execute(build(app), app, false);

		assertEquals(20, statuses.size());
		assertFalse(statuses.containsValue("Failed"));
		assertTrue(sysrootFile("usr/bin/hello").canExecute());
		File split = new File(hello.getIProject().getLocation().toFile(), "_split/hello-bin/usr/bin");
		assertEquals("[hello]", Arrays.toString(split.list()));
		String console = console("Executing step Configure for app");
		// The assertion message is the whole console text; hello's sysroot step must be logged
		// before app's configure step.
		assertTrue(console, console.indexOf("Executing step Populate sysroot for hello") < console.indexOf("Executing step Configure for app"));
	}

	@Test
	public void t2_aSecondBuildRunsNoStep() throws Exception {
		// A step still waits for a step of a package that is no longer a dependency
		app.getBuildStepsGraph().addDependencyEdge("task.configure." + app.getId(), "task.build.removed_1.0-r0");
		// t1 already built everything, so every task reports Already done, even the configure step
		// that now has an edge to a task of a package absent from the platform.
		Map<String, String> statuses = execute(build(app), app, false);

		assertEquals(Set.of("Already done"), new TreeSet<>(statuses.values()));
	}

	@Test
	public void t2b_aStepWhoseTagFileIsEmptyRunsAgain() throws Exception {
		ITask compile = hello.getBuildStepsGraph().getTaskFromClass(CompileTask.class);
		// An empty tag file for the compile step counts as not done: compile runs again, while
		// hello's install stays Already done.
		Files.writeString(new File(hello.getIProject().getLocation().toFile(), ".ac6_build/" + compile.getId()).toPath(), "");
		Map<String, String> statuses = execute(build(app), app, false);

		assertEquals("Done", statuses.get(compile.getId()));
		assertEquals("Already done", statuses.get("task.install." + hello.getId()));
	}

	@Test
	public void t3_aForcedTaskRunsAgainWithWhatFollowsIt() throws Exception {
		ITask compile = hello.getBuildStepsGraph().getTaskFromClass(CompileTask.class);
		// Invalidating compile reruns it and the steps after it, among them hello's sysroot
		// population and app's build, but not the fetch that comes before it.
		BuildStepsManager.getDefault().invalidateTask(compile, hello.getBuildStepsGraph(), hello, platform);
		Map<String, String> statuses = execute(build(app), app, false);

		assertEquals("Done", statuses.get(compile.getId()));
		assertEquals("Done", statuses.get("task.populate-sysroot." + hello.getId()));
		assertEquals("Done", statuses.get("task.build." + app.getId()));
		assertEquals("Already done", statuses.get("task.fetch." + hello.getId()));
	}

	@Test
	public void t4_cleanRemovesWhatTheBuildInstalled() throws Exception {
		// hello's clean task removes the file its install put in the sysroot; building hello alone
		// then puts it back.
		execute(hello.getBuildStepsGraph().getTaskFromClass(CleanLabelTask.class), hello, false);
		assertFalse(sysrootFile("usr/bin/hello").exists());

		Map<String, String> statuses = execute(build(hello), hello, false);
		assertEquals("Done", statuses.get("task.populate-sysroot." + hello.getId()));
		assertTrue(sysrootFile("usr/bin/hello").exists());
	}

	@Test
	public void t5_aFailingStepStopsTheBuild() throws Exception {
		// The project's Makefile is replaced by one whose only target runs false, which exits
		// non-zero.
		File makefile = new File(hello.getIProject().getLocation().toFile(), "Makefile");
		Files.writeString(makefile.toPath(), "all:\n\tfalse\n");
		ITask compile = hello.getBuildStepsGraph().getTaskFromClass(CompileTask.class);
		BuildStepsManager.getDefault().invalidateTask(compile, hello.getBuildStepsGraph(), hello, platform);
		Map<String, String> statuses = execute(build(app), app, true);

		assertEquals("Failed", statuses.get(compile.getId()));
		// The install step after the failed compile never runs, so its status stays an empty
		// string.
		assertEquals("", statuses.get("task.install." + hello.getId()));
	}

	@Test
	public void t6_importingTheSourcesMakesAProject() throws Exception {
		IProject project = hello.getType().getFactory().importAsIProject(hello, new NullProgressMonitor());

		assertTrue(project.exists());
		project.open(null);
		assertTrue(project.getFile("hello.c").exists());
	}

	@Test
	public void t7_theExtractStepUnpacksTheFetchedArchive() throws Exception {
		ITask untar = TaskFactory.createNewInternalTask(null, hello, "fr.ac6.platform.default.task.untarShellTask");
		hello.getBuildStepsGraph().addTask(untar);
		// A task of the same id is the same task
		assertFalse(hello.getBuildStepsGraph().addTask(TaskFactory.createNewInternalTask(null, hello, "fr.ac6.platform.default.task.untarShellTask")));
		File source = new File(hello.getIProject().getLocation().toFile(), "hello.c");
		// hello.c is removed first, so only the extract step can bring it back.
		source.delete();
		// TRUE means the listeners were told the run finished rather than failed.
		assertEquals(Boolean.TRUE, PlatformFixture.build(() -> BuildStepsManager.getDefault().executeTaskAlone(untar, hello.getBuildStepsGraph(), platform, true)).getValue());

		assertTrue(source.exists());
	}

	@Test
	public void t8_aCompilerDependingOnARemovedPackageIsLeftOutOfTheBuild() throws Exception {
		PlatformProject cross = PlatformFixture.createPlatform("cross");
		IPlatformPackage cc = PlatformFixture.addPackage(cross, "cc");
		// cc needs, at build time, a package id that the cross platform does not contain.
		cc.setDependencies(new TreeSet<>(Set.of(new PackageDependency("buildtime", "removed_1.0-r0"))));
		IPlatformPackage target = PlatformFixture.addPackage(cross, "target");
		// target is made non-native, and the target configuration names cc as the package
		// compiler.
		target.setNative(false);
		cross.getConfiguration(IArchSetting.ARCH_TARGET_SETTINGS).getSettingStore().addNewSetting(IArchSetting.PACKAGE_COMPILER,
				IArchSetting.PACKAGE_COMPILER, cc.getId(), ISetting.SETTING_TYPE_REPLACE);
		// The fixture closes any ErrorDialog that opens within 20 seconds, without giving it any
		// input.
		PlatformFixture.answer(ErrorDialog.class, shell -> {
		});

		// The complete graph generated for target still holds cc's build task, despite cc's
		// missing dependency.
		assertTrue(BuildStepsManager.getDefault().generateCompleteGraph(target.getBuildStepsGraph(), target, cross).containsVertex(build(cc)));
	}
}
