package fr.ac6.platform.harness;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The UI thread of the tests: one thread, started on the first use, owns the only Display (on the
 * X display of DISPLAY) and runs its event loop; startWorkbench runs the IDE workbench on it. Tests
 * reach SWT and the workbench through call and run, never from their own thread.
 */
public final class UI {

	/**
	 * Code run on the UI thread by {@link UI#run(Task)}.
	 */
	public interface Task {
		void run() throws Exception;
	}

	private static Display display;

	private UI() {
	}

	/**
	 * The Display of the UI thread, created with its thread on the first call.
	 */
	public static synchronized Display getDisplay() {
		if (display == null) {
			CompletableFuture<Display> created = new CompletableFuture<>();
			Thread thread = new Thread(() -> {
				Display uiDisplay;
				try {
					uiDisplay = PlatformUI.createDisplay();
				} catch (Throwable e) {
					created.completeExceptionally(e);
					return;
				}
				created.complete(uiDisplay);
				while (!uiDisplay.isDisposed()) {
					try {
						if (!uiDisplay.readAndDispatch()) {
							uiDisplay.sleep();
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}, "UI"); //$NON-NLS-1$
			thread.setDaemon(true);
			thread.start();
			display = created.join();
		}
		return display;
	}

	/**
	 * Starts the IDE workbench on the UI thread, once, and waits until its window is open on the
	 * Resource perspective, with the workspace root as input.
	 */
	public static synchronized IWorkbench startWorkbench() {
		if (!PlatformUI.isWorkbenchRunning()) {
			FrameworkUtil.getBundle(UI.class).getBundleContext().registerService(IApplicationContext.class, new ApplicationContext(), null);
			CompletableFuture<Void> started = new CompletableFuture<>();
			getDisplay().asyncExec(() -> {
				try {
					int code = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
						@Override
						public void initialize(IWorkbenchConfigurer configurer) {
							super.initialize(configurer);
							IDE.registerAdapters();
						}

						@Override
						public String getInitialWindowPerspectiveId() {
							return "org.eclipse.ui.resourcePerspective"; //$NON-NLS-1$
						}

						@Override
						public IAdaptable getDefaultPageInput() {
							return ResourcesPlugin.getWorkspace().getRoot();
						}

						@Override
						public void postStartup() {
							started.complete(null);
						}
					});
					started.completeExceptionally(new IllegalStateException("The workbench ended with " + code)); //$NON-NLS-1$
				} catch (Throwable e) {
					started.completeExceptionally(e);
				}
			});
			started.join();
		}
		return PlatformUI.getWorkbench();
	}

	/**
	 * The context of the application that the workbench looks for as a service: the tests run no
	 * Eclipse application (eclipse.ignoreApp), so this one stands for it, with no argument and no
	 * product.
	 */
	private static class ApplicationContext implements IApplicationContext {
		@Override
		public Map<String, Object> getArguments() {
			return Collections.singletonMap(APPLICATION_ARGS, new String[0]);
		}

		@Override
		public void applicationRunning() {
		}

		@Override
		public String getBrandingApplication() {
			return null;
		}

		@Override
		public String getBrandingName() {
			return null;
		}

		@Override
		public String getBrandingDescription() {
			return null;
		}

		@Override
		public String getBrandingId() {
			return null;
		}

		@Override
		public String getBrandingProperty(String key) {
			return null;
		}

		@Override
		public Bundle getBrandingBundle() {
			return null;
		}

		@Override
		public void setResult(Object result, IApplication application) {
		}
	}

	/**
	 * Calls the code on the UI thread and returns its result, or throws what it threw.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T call(Callable<T> callable) throws Exception {
		Object[] result = new Object[1];
		Throwable[] failure = new Throwable[1];
		getDisplay().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		}
		if (failure[0] != null) {
			throw (Exception) failure[0];
		}
		return (T) result[0];
	}

	/**
	 * Runs the code on the UI thread, and throws what it threw.
	 */
	public static void run(Task task) throws Exception {
		call(() -> {
			task.run();
			return null;
		});
	}
}
