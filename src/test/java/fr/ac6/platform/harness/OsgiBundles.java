package fr.ac6.platform.harness;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * The Eclipse IDE as a list of Equinox bundles, for the tests (OsgiRunner) and for the start
 * command (start.sh, through main, which also starts the IDE). The runtime jars are those of the class path that Maven writes
 * to target/classpath.txt; a jar that is not an OSGi bundle is wrapped in a copy with a generated
 * manifest.
 */
public class OsgiBundles {

	/**
	 * The class path file that the build writes (dependency:build-classpath).
	 */
	private static final File CLASSPATH = new File("target/classpath.txt").getAbsoluteFile(); //$NON-NLS-1$

	/**
	 * Writes the config.ini of an IDE with the given plug-in (its jar or its classes folder), then
	 * starts that IDE with the arguments that follow. EclipseStarter.main ends the JVM with the
	 * IDE (File > Exit) only when osgi.noShutdown is already false before it runs.
	 *
	 * @param args the configuration folder, the plug-in location, then the IDE's arguments
	 */
	public static void main(String[] args) throws Exception {
		File configuration = new File(args[0]).getAbsoluteFile();
		configuration.mkdirs();
		String ini = "osgi.bundles=" + list(new File(configuration, "wrapped"), new File(args[1]).getAbsoluteFile()) + "\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "osgi.bundles.defaultStartLevel=4\n" //$NON-NLS-1$
				+ "osgi.clean=true\n" //$NON-NLS-1$
				+ "eclipse.application=org.eclipse.ui.ide.workbench\n"; //$NON-NLS-1$
		Files.writeString(new File(configuration, "config.ini").toPath(), ini); //$NON-NLS-1$
		List<String> ideArgs = new ArrayList<>(List.of("-configuration", configuration.getPath())); //$NON-NLS-1$
		ideArgs.addAll(Arrays.asList(args).subList(2, args.length));
		EclipseStarter.setInitialProperties(Map.of("osgi.noShutdown", "false")); //$NON-NLS-1$ //$NON-NLS-2$
		EclipseStarter.main(ideArgs.toArray(new String[0]));
	}

	/**
	 * The value of osgi.bundles: every runtime jar but the framework, org.eclipse.osgi (the
	 * non-bundles wrapped into wrapDir), then the given locations, each as reference:file:.
	 */
	public static String list(File wrapDir, File... locations) throws IOException {
		List<String> bundles = new ArrayList<>();
		for (File jar : classpath()) {
			if (jar.getName().startsWith("org.eclipse.osgi-")) { //$NON-NLS-1$
				continue;
			}
			String symbolicName;
			try (JarFile file = new JarFile(jar)) {
				Manifest manifest = file.getManifest();
				symbolicName = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName"); //$NON-NLS-1$
				if (symbolicName == null) {
					jar = wrap(file, jar, wrapDir);
					if (jar == null) {
						continue;
					}
				}
			}
			bundles.add(reference(jar) + startLevel(symbolicName == null ? "" : symbolicName.split(";")[0].trim())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (File location : locations) {
			bundles.add(reference(location));
		}
		return String.join(",", bundles); //$NON-NLS-1$
	}

	private static List<File> classpath() throws IOException {
		List<File> jars = new ArrayList<>();
		for (String path : Files.readString(CLASSPATH.toPath()).trim().split(File.pathSeparator)) {
			jars.add(new File(path));
		}
		return jars;
	}

	private static String reference(File location) {
		return "reference:" + location.toURI(); //$NON-NLS-1$
	}

	/**
	 * The start of the bundles that the IDE needs started early, as its launcher sets them.
	 */
	private static String startLevel(String symbolicName) {
		switch (symbolicName) {
		case "org.apache.felix.scr": //$NON-NLS-1$
		case "org.eclipse.equinox.common": //$NON-NLS-1$
		case "org.eclipse.equinox.event": //$NON-NLS-1$
		case "org.apache.aries.spifly.dynamic.bundle": //$NON-NLS-1$
			return "@2:start"; //$NON-NLS-1$
		case "org.eclipse.core.runtime": //$NON-NLS-1$
			return "@start"; //$NON-NLS-1$
		default:
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Copies a plain jar of the Maven repository (.../artifactId/version/artifactId-version.jar)
	 * into wrapDir with a bundle manifest: it exports all its packages at its version and imports
	 * whatever it needs dynamically. Returns null for a jar without classes.
	 */
	private static File wrap(JarFile file, File jar, File wrapDir) throws IOException {
		Set<String> packages = new TreeSet<>();
		for (Enumeration<JarEntry> entries = file.entries(); entries.hasMoreElements();) {
			String name = entries.nextElement().getName();
			if (name.endsWith(".class") && name.indexOf('/') > 0 && !name.startsWith("META-INF/")) { //$NON-NLS-1$ //$NON-NLS-2$
				packages.add(name.substring(0, name.lastIndexOf('/')).replace('/', '.'));
			}
		}
		if (packages.isEmpty()) {
			return null;
		}
		String artifactId = jar.getParentFile().getParentFile().getName();
		List<String> numbers = new ArrayList<>();
		for (String number : jar.getParentFile().getName().split("[^0-9]+")) { //$NON-NLS-1$
			if (numbers.size() < 3) {
				numbers.add(String.valueOf(Integer.parseInt(number)));
			}
		}
		String version = String.join(".", numbers); //$NON-NLS-1$
		List<String> exports = new ArrayList<>();
		for (String pkg : packages) {
			exports.add(pkg + ";version=\"" + version + "\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
		attributes.putValue("Bundle-ManifestVersion", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		// The Eclipse CSS engine requires batik-css by its OSGi name, org.apache.batik.css
		attributes.putValue("Bundle-SymbolicName", (artifactId.startsWith("batik-") ? "org.apache." : "") + artifactId.replace('-', '.')); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		attributes.putValue("Bundle-Version", version); //$NON-NLS-1$
		attributes.putValue("Export-Package", String.join(",", exports)); //$NON-NLS-1$ //$NON-NLS-2$
		attributes.putValue("DynamicImport-Package", "*"); //$NON-NLS-1$ //$NON-NLS-2$
		File wrapped = new File(wrapDir, jar.getName());
		wrapDir.mkdirs();
		try (OutputStream out = new FileOutputStream(wrapped); JarOutputStream jarOut = new JarOutputStream(out, manifest)) {
			for (Enumeration<JarEntry> entries = file.entries(); entries.hasMoreElements();) {
				JarEntry entry = entries.nextElement();
				if (entry.getName().equalsIgnoreCase("META-INF/MANIFEST.MF")) { //$NON-NLS-1$
					continue;
				}
				jarOut.putNextEntry(new JarEntry(entry.getName()));
				try (InputStream in = file.getInputStream(entry)) {
					in.transferTo(jarOut);
				}
			}
		}
		return wrapped;
	}
}
