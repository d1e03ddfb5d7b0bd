package fr.ac6.platform.harness;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs a test class inside Equinox: <code>@RunWith(OsgiRunner.class)</code>. The first use in the
 * JVM starts the framework with the IDE's bundles, the plug-in (target/classes) and the tests as
 * its fragment (target/test-classes), with a new workspace in target/osgi/workspace; the plug-in is
 * started. The test class is then loaded through the plug-in bundle, so it sees the real
 * workspace, extension registry, jobs and console.
 */
public class OsgiRunner extends BlockJUnit4ClassRunner {

	private static Bundle plugin;

	public OsgiRunner(Class<?> testClass) throws Exception {
		super(getPlugin().loadClass(testClass.getName()));
	}

	private static synchronized Bundle getPlugin() throws Exception {
		if (plugin == null) {
			File target = new File("target").getAbsoluteFile(); //$NON-NLS-1$
			File osgi = new File(target, "osgi"); //$NON-NLS-1$
			delete(osgi);
			Map<String, String> properties = new HashMap<>();
			properties.put("osgi.bundles", OsgiBundles.list(new File(osgi, "wrapped"), new File(target, "classes"), new File(target, "test-classes"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			properties.put("osgi.bundles.defaultStartLevel", "4"); //$NON-NLS-1$ //$NON-NLS-2$
			properties.put("osgi.configuration.area", new File(osgi, "configuration").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
			properties.put("osgi.instance.area", new File(osgi, "workspace").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
			properties.put("osgi.parentClassloader", "app"); //$NON-NLS-1$ //$NON-NLS-2$
			properties.put("org.osgi.framework.bootdelegation", "org.junit.*,junit.*,org.hamcrest.*"); //$NON-NLS-1$ //$NON-NLS-2$
			properties.put("eclipse.ignoreApp", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			properties.put("osgi.noShutdown", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			properties.put("eclipse.consoleLog", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			EclipseStarter.setInitialProperties(properties);
			BundleContext context = EclipseStarter.startup(new String[0], null);
			for (Bundle bundle : context.getBundles()) {
				if ("fr.ac6.platform".equals(bundle.getSymbolicName())) { //$NON-NLS-1$
					bundle.start();
					plugin = bundle;
				}
			}
		}
		return plugin;
	}

	private static void delete(File dir) throws IOException {
		if (dir.exists()) {
			try (Stream<Path> paths = Files.walk(dir.toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}
}
