package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.utils.SHA1Utils;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Shell task applying the package patches.
 * <p>
 * The patches folder is given to the script through the PATCHES_LOC variable.
 */
public class PatchShellTask extends AbstractShellTask implements IPatchTask {

	public final static String SUPER_ID = "fr.ac6.platform.default.task.patchTask";

	public final static String PARAM_PATCHES_LOC = "PATCHES_LOC";

	/**
	 * {@link PatchShellTask}'s constructor
	 */
	public PatchShellTask() {
		super();

		setName("Apply Patches");
		setDescription("Patch the project sources");
		setScriptName("patch.sh");
	}

	/**
	 * {@link PatchShellTask}'s constructor
	 * @param name Task's name
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public PatchShellTask(String name, IPlatformPackage pkg) {
		super(name, pkg);

		setDescription("Patch the project sources");
		setScriptName("patch.sh");
	}

	@Override
	public Map<String, String> getPackageEnvp() {
		Map<String, String> mapEnvp = super.getPackageEnvp();
		
		// Create $PATCHES_LOC variable
		mapEnvp.put(PARAM_PATCHES_LOC, getPackage().getPatchesFolder(getPlatform()).getAbsolutePath());
		
		return mapEnvp;
	}
	
	@Override
	protected String getParams() {
		// Builds the signature text: one "file=<sha1>" line per ".patch" file, then
		// "script=<sha1>" for the script. With a.patch and b.patch this gives three lines.
		String line = "";

		// Patches Files
		Set<File> listFile = new TreeSet<File>();
		for (File file : getPackage().getPatches(getPlatform())) {
			if (file.getName().endsWith(".patch")){
				listFile.add(file);
			}
		}
		for (File file : listFile) {
			line += "file=" + SHA1Utils.hash(file) + "\n";
		}
		
		// Find root-script file
		File scriptFile = getScript();
		line += "script=" + SHA1Utils.hash(scriptFile) + "\n";
		
		return line;
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}
}
