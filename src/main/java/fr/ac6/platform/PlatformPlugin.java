package fr.ac6.platform;

import fr.ac6.platform.core.PlatformProject;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the plug-in: it gives access to the bundle's images, scripts and resources, to
 * the workspace, to the platform consoles and reports errors to the user and the log.
 */
public class PlatformPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "fr.ac6.platform"; //$NON-NLS-1$

	private static PlatformPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static PlatformPlugin getDefault() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * The shell of the active workbench window, or null when there is none (no workbench, or not
	 * called from the UI thread).
	 */
	public static Shell getActiveWorkbenchShell() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getShell();
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	public static void log(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage() == null ? e.toString() : e.getMessage(), e));
	}

	public static void logException(Throwable e, String title, String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, title + ": " + message, e)); //$NON-NLS-1$
	}

	public static void errorDialog(String title, String message, Throwable e) {
		errorDialog(null, title, message, e);
	}

	/**
	 * Logs the error and shows it in an error dialog opened on the UI thread, without waiting for
	 * it to be closed.
	 */
	public static void errorDialog(final Shell shell, final String title, final String message, Throwable e) {
		final IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, message, e);
		log(status);
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				Shell parent = shell != null && !shell.isDisposed() ? shell : getActiveWorkbenchShell();
				ErrorDialog.openError(parent, title, message, status);
			}
		});
	}

	/**
	 * Returns the console named after the platform, creating it and adding it to the console
	 * manager on the first call, and brings it to the front of the Console view.
	 */
	public static IOConsole getConsole(String name) {
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		for (IConsole console : manager.getConsoles()) {
			if (console instanceof IOConsole && console.getName().equals(name)) {
				manager.showConsoleView(console);
				return (IOConsole) console;
			}
		}
		MessageConsole console = new MessageConsole(name, null);
		manager.addConsoles(new IConsole[] { console });
		manager.showConsoleView(console);
		return console;
	}

	/**
	 * The file of a bundle entry, extracted to the file system when the bundle is a jar. A missing
	 * entry gives a file that does not exist.
	 */
	private static File getBundleFile(String path) throws URISyntaxException, IOException {
		URL url = FileLocator.find(getDefault().getBundle(), new Path(path), null);
		if (url == null) {
			return new File(FileLocator.getBundleFile(getDefault().getBundle()), path);
		}
		return new File(FileLocator.toFileURL(url).getPath());
	}

	/**
	 * A script shipped in the bundle's scripts folder.
	 */
	public static File getScriptFile(String scriptName) throws URISyntaxException, IOException {
		return getBundleFile(IPlatformPluginConstants.SCRIPT_DIRECTORY_NAME + "/" + scriptName); //$NON-NLS-1$
	}

	/**
	 * The location of the bundle's resources folder.
	 */
	public static String getResourceLocation() throws URISyntaxException, IOException {
		return getBundleFile(IPlatformPluginConstants.RESOURCES_DIRECTORY_NAME).getAbsolutePath();
	}

	/**
	 * Copies the template named after the binary (or after its type when one is given) into the
	 * platform's native bin folder, as an executable file.
	 */
	public static void addBinFromTemplate(PlatformProject platform, String binName, String type) {
		try {
			File template = getBundleFile(IPlatformPluginConstants.TEMPLATES_DIRECTORY + "/" + (type != null ? type : binName)); //$NON-NLS-1$
			IFolder binFolder = platform.getNativeBinIFolder();
			File binFile = new File(binFolder.getLocation().toFile(), binName);
			binFile.getParentFile().mkdirs();
			Files.copy(template.toPath(), binFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			binFile.setExecutable(true);
			binFolder.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (IOException | URISyntaxException | CoreException e) {
			log(e);
		}
	}
}
