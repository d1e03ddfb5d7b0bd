package fr.ac6.platform;

import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.BuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.IBuildStepsListener;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.harness.UI;
import fr.ac6.platform.label.LabelPlatformPackage;
import fr.ac6.platform.parsers.PlatformDefinitionParser;
import fr.ac6.platform.ui.PlatformUIMessages;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Platform projects for the tests: a workspace project holding a manifest, loaded through the
 * platform manager, and label packages added to it as the editor adds them.
 */
public final class PlatformFixture {

	public static final String MANIFEST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><platform><name>demo</name>"
			+ "<version>1.0</version><description>d</description><download_loc>${PLATFORM_LOC}/downloads</download_loc>"
			+ "<target_triplet></target_triplet><packages></packages><configs></configs><user_variables></user_variables></platform>";

	private PlatformFixture() {
	}

	/**
	 * A new open project holding the manifest, replacing any project of that name.
	 */
	public static IProject createProject(String name, String manifest) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		writeFile(project.getFile(PlatformDefinitionParser.PLATFORM_MANIFEST_FILE), manifest);
		return project;
	}

	public static void writeFile(IFile file, String content) throws CoreException {
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
	}

	/**
	 * A platform project with the minimal manifest, loaded.
	 */
	public static PlatformProject createPlatform(String name) throws CoreException {
		return PlatformManager.getDefault().getPlatform(createProject(name, MANIFEST));
	}

	/**
	 * A native label package added to the platform and saved with it.
	 */
	public static IPlatformPackage addPackage(PlatformProject platform, String name) {
		IPlatformPackage pkg = PlatformCore.getDefault().getPlatformPackageType(LabelPlatformPackage.TYPE_ID).getFactory()
				.createNewPackage(name, "1.0", "r0");
		pkg.setTypeId(LabelPlatformPackage.TYPE_ID);
		pkg.setNative(true);
		PlatformManager.getDefault().addPackage(platform, pkg);
		PlatformManager.savePackage(platform, pkg);
		PlatformManager.getDefault().saveOnlyPlatform(platform);
		return pkg;
	}

	/**
	 * Answers the next dialog of the given class that opens in the next 20 seconds, from the UI
	 * thread's event loop (the code that opened it waits in it). The dialog is closed afterwards if
	 * the answer left it open.
	 */
	public static void answer(Class<?> dialogClass, Consumer<Shell> answer) {
		Display display = UI.getDisplay();
		long deadline = System.currentTimeMillis() + 20000;
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (dialogClass.isInstance(shell.getData()) && shell.isVisible()) {
						try {
							answer.accept(shell);
						} finally {
							if (!shell.isDisposed()) {
								shell.close();
							}
						}
						return;
					}
				}
				if (System.currentTimeMillis() < deadline) {
					display.timerExec(50, this);
				}
			}
		});
	}

	/**
	 * The control placed right after the label of the given text, at any depth under root.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Control> T field(Composite root, String label) {
		Control[] children = root.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Label && label.equals(((Label) children[i]).getText()) && i + 1 < children.length) {
				return (T) children[i + 1];
			}
			if (children[i] instanceof Composite) {
				Control found = field((Composite) children[i], label);
				if (found != null) {
					return (T) found;
				}
			}
		}
		return null;
	}

	/**
	 * The controls of the given class at any depth under root, in tree order.
	 */
	public static <T> List<T> all(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(all((Composite) child, type));
			}
		}
		return found;
	}

	/**
	 * Selects the item of the given text in the first tree under root.
	 */
	public static void select(Composite root, String text) {
		Tree tree = all(root, Tree.class).get(0);
		for (TreeItem item : tree.getItems()) {
			if (text.equals(item.getText())) {
				tree.setSelection(item);
			}
		}
	}

	/**
	 * The button of the given text at any depth under root, or null.
	 */
	public static Button button(Composite root, String text) {
		for (Control child : root.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText())) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = button((Composite) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Presses the button of the given text as a click does.
	 */
	public static void press(Composite root, String text) {
		button(root, text).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Runs the start of a build on the UI thread as the menus do, closes the message dialogs it
	 * opens, and returns the scheduler of the build once its listeners have been told that it
	 * finished (true) or failed (false).
	 */
	public static Map.Entry<BuildStepsScheduler, Boolean> build(UI.Task start) throws Exception {
		CompletableFuture<Boolean> end = new CompletableFuture<>();
		BuildStepsScheduler[] scheduler = new BuildStepsScheduler[1];
		IBuildStepsListener listener = new IBuildStepsListener() {
			@Override
			public void hasStarted(BuildStepsScheduler started) {
				scheduler[0] = started;
			}

			@Override
			public void hasChanged() {
			}

			@Override
			public void hasFinished() {
				end.complete(true);
			}

			@Override
			public void hasFailed() {
				end.complete(false);
			}
		};
		BuildStepsManager.getDefault().addListener(listener);
		try {
			UI.run(start);
			long deadline = System.currentTimeMillis() + 120000;
			while (!end.isDone() && System.currentTimeMillis() < deadline) {
				UI.run(() -> {
					for (Shell shell : UI.getDisplay().getShells()) {
						if (shell.getText().equals(PlatformUIMessages.BuildSteps_info_message_name)
								|| shell.getText().equals(PlatformUIMessages.BuildSteps_error_message_name)) {
							shell.close();
						}
					}
				});
				Thread.sleep(100);
			}
			// The views are told in the same runnable as the listener: let it end.
			UI.run(() -> {
			});
		} finally {
			BuildStepsManager.getDefault().removeListener(listener);
		}
		return new AbstractMap.SimpleEntry<>(scheduler[0], end.getNow(null));
	}
}
