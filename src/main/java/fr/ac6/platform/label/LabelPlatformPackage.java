package fr.ac6.platform.label;

import fr.ac6.platform.core.RawPlatformPackage;
import fr.ac6.platform.core.packages.AbstractPlatformPackage;

/**
 * Every instance gets this type id, the "empty" source location and both default task sequences,
 * whichever constructor builds it.
 */
public class LabelPlatformPackage extends AbstractPlatformPackage {

	public static final String TYPE_ID = "fr.ac6.platform.label";
	
	// Default configuration data
	public static final String EMPTY_SOURCE_LOC 	= "empty";

	public static final String[] DEFAULT_BUILD_SEQUENCE = 	{	// Default task list for current package type, in execution order
			"fr.ac6.platform.default.task.fetchTask",
			"fr.ac6.platform.default.task.importTask",
			"fr.ac6.platform.default.task.resourcesTask",
			"fr.ac6.platform.default.task.patchTask",
			"fr.ac6.platform.default.task.configureTask",
			"fr.ac6.platform.default.task.compileTask",
			"fr.ac6.platform.default.task.installTask",
			"fr.ac6.platform.default.task.splitTask",
			"fr.ac6.platform.default.task.populateSysrootTask",
			"fr.ac6.platform.label.task.buildTask"
	};
	
	/**
	 * Default clean task sequence
	 */
	public static final String[] DEFAULT_CLEAN_SEQUENCE =	{	// Default task list
			"fr.ac6.platform.label.task.cleanTask"
	};
	
	/**
	 * Default Platform Package Constructor
	 * @param name The package name
	 */
	public LabelPlatformPackage(String name) {
		// All three constructors apply the same defaults after the super call. Change them
		// together, or packages will differ depending on how they were created.
		super(name);
		setTypeId(TYPE_ID);
		setSourceLocation(EMPTY_SOURCE_LOC);
		generateTaskSequence(DEFAULT_BUILD_SEQUENCE);
		generateTaskSequence(DEFAULT_CLEAN_SEQUENCE);
	}
	
	/**
	 * Default Platform Package Constructor
	 * @param name The package name
	 * @param version The package version number
	 * @param rev The package revision
	 */
	public LabelPlatformPackage(String name, String version, String rev) {
		super(name, version, rev);
		setTypeId(TYPE_ID);
		setSourceLocation(EMPTY_SOURCE_LOC);
		generateTaskSequence(DEFAULT_BUILD_SEQUENCE);
		generateTaskSequence(DEFAULT_CLEAN_SEQUENCE);
	}
	
	/**
	 * Platform package constructor by RawPlatformPackage
	 * @param rawPkg A raw output of Package parser
	 */
	public LabelPlatformPackage(RawPlatformPackage rawPkg) {
		super(rawPkg);
		setTypeId(TYPE_ID);
		setSourceLocation(EMPTY_SOURCE_LOC);
		generateTaskSequence(DEFAULT_BUILD_SEQUENCE);
		generateTaskSequence(DEFAULT_CLEAN_SEQUENCE);

	}

}
