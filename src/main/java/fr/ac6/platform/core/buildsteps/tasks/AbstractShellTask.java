package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.utils.CDTFakerootCommandLauncher;
import fr.ac6.platform.utils.FakerootCommandLauncher;
import fr.ac6.platform.utils.RuntimeHelper;
import fr.ac6.utils.FileUtils;
import fr.ac6.utils.MiscUtils;
import fr.ac6.utils.SHA1Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.BuildRunnerHelper;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ui.console.IOConsole;

/**
 * This is the default implementation for shell tasks, it uses bash presently
 */
public abstract class AbstractShellTask extends AbstractTask implements IShellTask {
	
	
	/**
	 * Shell used to run scripts
	 */
	private static final String BASH_BIN = "/bin/bash";
	
	/**
	 * File name given to the fakeroot launchers; it is looked up in the platform project or in a
	 * named project folder.
	 */
	protected static final String FAKEROOT_FILENAME = ".fakeroot";

	/**
	 * Separates a parameter name from its value
	 */
	public static final char PARAM_SEPARATOR = '=';
	
	public static final char FLAG_SEPARATOR = ' ';
	
	public static final char VALUE_SEPARATOR = ';';
	
	/**
	 * the command was canceled and didn't run to completion
	 */
	public static final int COMMAND_CANCELED = 1;
	/**
	 * the command/tool was in error
	 */
	public static final int ILLEGAL_COMMAND = -1;
	/**
	 * the command is fine
	 */
	public static final int OK = 0;
	
	/**
	 * When evaluating Command elements, use this char to retrieve the environment variable(s)
	 */
	public static final char VAR_PREFIX_EVAL_CHAR = '$';
	
	/**
	 * When evaluating Command elements, use this string to retrieve the environment variable(s)
	 */
	public static final String VAR_PREFIX_EVAL_STRING = VAR_PREFIX_EVAL_CHAR + "";
	
	
	protected String command;
	
	protected String[] args;
	
	protected String scriptName;
	
	protected boolean isFakeroot = false;
	
	protected File fakerootFile;

	protected String[] envp;
	
	public AbstractShellTask() {
		super();
	}

	public AbstractShellTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
	}
	
	public AbstractShellTask(String id, String name) {
		super(id, name);
	}

	/**
	 * True only when the project has a CDT description that is no longer being created. The
	 * description is fetched read-only.
	 */
	protected boolean isCdtProjectCreated(IProject project) {
		ICProjectDescription des = CoreModel.getDefault().getProjectDescription(project, false);
		if (des != null && !des.isCdtProjectCreating()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * A script wins over a command only when its file exists. With neither, or when launching
	 * throws, the result is ILLEGAL_COMMAND and exceptions are only printed.
	 */
	@Override
	public int execute(IProgressMonitor monitor) {
		try {
			// A script takes priority over a command
			if (getScript() != null && getScript().exists()) {
				return this.executeScript(monitor);
			} else if (getCmd() != null && !getCmd().isEmpty()) {
				return this.executeCommand(monitor);
			} else {
				return ILLEGAL_COMMAND;
			}
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ILLEGAL_COMMAND;
	}
	
	/**
	 * Runs getCmd() directly. A package project that exists, is open and is a finished CDT project
	 * gets the CDT console and build runner. Otherwise the platform console is used. Without a
	 * platform project nothing runs and ILLEGAL_COMMAND is returned.
	 */
	public int executeCommand(IProgressMonitor monitor) throws CoreException, IOException {
		int	state = ILLEGAL_COMMAND;
		
		IPlatformPackage pkg = getPackage();
		PlatformProject platform = getPlatform();
		
		// Build environment variables
		envp = getEnvp();
		
		// Test CDT project
		IProject project = getPackage().getIProject();
		if (project != null && project.exists() && project.isOpen() && isCdtProjectCreated(project)) {
			
			// If CDT project created : execute command in CDT console
			
			BuildRunnerHelper runnerHelper = new BuildRunnerHelper(project);
			IConsole console = CCorePlugin.getDefault().getConsole();
			console.start(project);
			
			IPath bashCmd = Path.fromOSString(getCmd());
			
			ErrorParserManager epm = new ErrorParserManager(getPackage().getIProject(), null, null);
			CommandLauncher launcher = null;
			
			// The fakeroot file is resolved once and kept in the field, so later runs reuse it,
			// including one given through setFakerootFile.
			if (isFakeroot) {
				if (this.fakerootFile == null) {
					this.fakerootFile = new File(getPlatform().getIProject().getFile(FAKEROOT_FILENAME).getLocation().toOSString());
				}
				launcher = new CDTFakerootCommandLauncher(this.fakerootFile);
			} else {
				launcher = new CommandLauncher();
			}
			
			// Set execution parameters in Generic command launcher
			
			runnerHelper.setLaunchParameters(
					launcher, 
					bashCmd, 
					args, 
					project.getLocationURI(), 
					envp);
			
			// Progress takes 100 ticks for preparing streams and 100 for the run.
			runnerHelper.prepareStreams(epm, null, console, new SubProgressMonitor(monitor, 100));
			
			// Launch command
			runnerHelper.greeting("Executing step " + this.getName() + " for " + pkg.getName());
			
			// The build result becomes the returned state. Streams are closed before the closing
			// message is written.
			state = runnerHelper.build(new SubProgressMonitor(monitor, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
			runnerHelper.close();
			runnerHelper.goodbye();
			
		} else {
			
			IProject platformProject = platform.getIProject();
			if (platformProject != null && platformProject.exists()) {
				
				// If CDT project not created : execute command in the platform console
				
				RuntimeHelper runnerHelper = new RuntimeHelper();
				IOConsole console = PlatformPlugin.getConsole(platformProject.getName());
				
				IPath bashCmd = Path.fromOSString(getCmd());
				
				// Use Platform Error Parser
				ErrorParserManager epm = new ErrorParserManager(getPackage().getIProject(), null, new String[] { "fr.ac6.platform.ui.console.ErrorParser" });
				
				// The working directory is the package project when it exists, even if it is
				// closed or not a CDT project. Otherwise it is the platform project.
				URI locationURI = platformProject.getLocationURI();
				if (project != null && project.exists()) {
					locationURI = project.getLocationURI();
				}
				
				fr.ac6.platform.utils.CommandLauncher launcher = null;
				
				// When no fakeroot file is set, this branch uses the .fakeroot file in the platform
				// project, as the CDT branch does.
				if (isFakeroot) {
					if (this.fakerootFile == null) {
						this.fakerootFile = new File(getPlatform().getIProject().getFile(FAKEROOT_FILENAME).getLocation().toOSString());
					}
					launcher = new FakerootCommandLauncher(this.fakerootFile);
				} else {
					launcher = new fr.ac6.platform.utils.CommandLauncher();
				}
				
				// Set execution parameters in Generic command launcher
				
				runnerHelper.setLaunchParameters(
						launcher, 
						bashCmd, 
						args, 
						locationURI, 
						envp);
				
				runnerHelper.prepareStreams(epm, new ArrayList<>(), console, new SubProgressMonitor(monitor, 100));
				
				// Launch command
				runnerHelper.greeting("Executing step " + this.getName() + " for " + pkg.getName());
				
				runnerHelper.exec(new SubProgressMonitor(monitor, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
				runnerHelper.close();
				runnerHelper.goodbye();
				
				// The exit value is read only after exec, close and goodbye have run.
				state = runnerHelper.getExitValue();
				
			} else {
				// Else : cancel
				System.err.println("Cannot run command");
			}
		}
		
		return state;
	}
	

	/**
	 * Uses the same two launch paths as executeCommand, but always starts /bin/bash with the
	 * script's absolute path as the first argument, so args become the script's positional
	 * parameters. A missing script gives ILLEGAL_COMMAND.
	 */
	public int executeScript(IProgressMonitor monitor) throws CoreException, IOException {
		int	state = ILLEGAL_COMMAND;
		
		File scriptFile = getScript();
		IPlatformPackage pkg = getPackage();
		PlatformProject platform = getPlatform();
		
		if (scriptFile != null && scriptFile.exists()) {
			
			// Build environment variables
			envp = getEnvp();
			
			// Test CDT project
			IProject project = getPackage().getIProject();
			if (project != null && project.exists() && project.isOpen() && isCdtProjectCreated(project)) {
				
				// If CDT project created : execute command in CDT console
				
				BuildRunnerHelper runnerHelper = new BuildRunnerHelper(project);
				IConsole console = CCorePlugin.getDefault().getConsole();
				console.start(project);
				
				IPath bashCmd = Path.fromOSString(BASH_BIN);
				
				ErrorParserManager epm = new ErrorParserManager(getPackage().getIProject(), null, null);
				// For example, script /p/s.sh with args {"a", "b"} runs bash /p/s.sh a b.
				String[] fullArgs = MiscUtils.concat(new String[] {scriptFile.getAbsolutePath()}, args);
				CommandLauncher launcher = null;
				
				if (isFakeroot) {
					if (this.fakerootFile == null) {
						this.fakerootFile = new File(getPlatform().getIProject().getFile(FAKEROOT_FILENAME).getLocation().toOSString());
					}
					launcher = new CDTFakerootCommandLauncher(this.fakerootFile);
				} else {
					launcher = new CommandLauncher();
				}
				
				// Set execution parameters in Generic command launcher
				
				runnerHelper.setLaunchParameters(
						launcher, 
						bashCmd, 
						fullArgs, 
						project.getLocationURI(), 
						envp);
				
				runnerHelper.prepareStreams(epm, null, console, new SubProgressMonitor(monitor, 100));
				
				// Launch command
				runnerHelper.greeting("Executing step " + this.getName() + " for " + pkg.getName());
				
				state = runnerHelper.build(new SubProgressMonitor(monitor, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
				runnerHelper.close();
				runnerHelper.goodbye();
			} else {
				
				IProject platformProject = platform.getIProject();
				if (platformProject != null && platformProject.exists()) {
					
					// If CDT project not created : execute script in the platform console
					
					RuntimeHelper runnerHelper = new RuntimeHelper();
					IOConsole console = PlatformPlugin.getConsole(platformProject.getName());
					
					IPath bashCmd = Path.fromOSString(BASH_BIN);
					
					// Use Platform Error Parser
					ErrorParserManager epm = new ErrorParserManager(getPackage().getIProject(), null, new String[] { "fr.ac6.platform.ui.console.ErrorParser" });
					String[] fullArgs = MiscUtils.concat(new String[] {scriptFile.getAbsolutePath()}, args);
					
					URI locationURI = platformProject.getLocationURI();
					if (project != null && project.exists()) {
						locationURI = project.getLocationURI();
					}
					
					fr.ac6.platform.utils.CommandLauncher launcher = null;
					
					if (isFakeroot) {
						if (this.fakerootFile == null) {
							// In this branch, the default is the .fakeroot file in the platform
							// project, as in the CDT branch.
							this.fakerootFile = new File(getPlatform().getIProject().getFile(FAKEROOT_FILENAME).getLocation().toOSString());
						}
						launcher = new FakerootCommandLauncher(this.fakerootFile);
					} else {
						launcher = new fr.ac6.platform.utils.CommandLauncher();
					}
					
					// Set execution parameters in Generic command launcher
					
					runnerHelper.setLaunchParameters(
							launcher, 
							bashCmd, 
							fullArgs, 
							locationURI, 
							envp);
					
					runnerHelper.prepareStreams(epm, new ArrayList<>(), console, new SubProgressMonitor(monitor, 100));
					
					// Launch command
					runnerHelper.greeting("Executing step " + this.getName() + " for " + pkg.getName());
					
					runnerHelper.exec(new SubProgressMonitor(monitor, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
					runnerHelper.close();
					runnerHelper.goodbye();
					
					state = runnerHelper.getExitValue();
					
				} else {
					// Else : cancel
					System.err.println("Cannot execute script");
				}
			}
		}
		return state;
	}

	@Override
	public String getCmd() {
		return command;
	}

	@Override
	public void setCmd(String command) {
		this.command = command;
	}

	public String[] getArgs() {
		return args;
	}

	public void setArgs(String[] args) {
		this.args = args;
	}

	@Override
	public File getScript() {
		String scriptPath = findScript();
		if (scriptPath != null) {
			return new File(scriptPath);
		}
		return null;
	}
	
	@Override
	public File getFakerootFile() {
		return fakerootFile;
	}

	@Override
	public void setFakerootFile(File fakerootFile) {
		this.fakerootFile = fakerootFile;
	}
	
	@Override
	public boolean isFakeroot() {
		return isFakeroot;
	}

	@Override
	public void setFakeroot(boolean isFakeroot) {
		this.isFakeroot = isFakeroot;
	}


	/**
	 * Evaluate Command elements : replaces $VAR references with the values of the
	 * matching environment variables, when defined
	 * @param input the command to be evaluated
	 * @return the evaluated command
	 */
	protected String evalCommand(String input) {
		
		Map<String, String> mapEnvp = getMapEnvp();
		
		// Inputs that are null, empty or without a dollar are returned unchanged.
		if (input != null && !input.isEmpty() && input.contains(VAR_PREFIX_EVAL_STRING)) {
			
			// The dollar is escaped because it is an end anchor in a regex. Names consist of
			// letters, digits and underscores.
			Pattern regex = Pattern.compile("\\" + VAR_PREFIX_EVAL_STRING + "([A-Za-z0-9_]+)");
			Matcher regexMatcher = regex.matcher(input);
			
			while(regexMatcher.find()) {
				
				// Whole match, including the prefix.
				String var = regexMatcher.group(0);
				
				if (var != null && !var.isEmpty()) {
					
					String keyVal = var.substring(1);
					
					// Names without a value in the environment map are left as written. With
					// CC=gcc, "$CC -o out $X" becomes "gcc -o out $X".
					if (mapEnvp.get(keyVal) != null) {
						// Every occurrence of this reference is substituted, not only the one just
						// found, but not the start of a longer name: $CC leaves $CCFLAGS alone.
						input = input.replaceAll(Pattern.quote(var) + "(?![A-Za-z0-9_])", Matcher.quoteReplacement(mapEnvp.get(keyVal)));
					}
				}
			}
			return input;
		}
		return input;
	}


	@Override
	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}

	@Override
	public String getScriptName() {
		return scriptName;
	}
	
	/**
	 * Lookup order is the package build-steps scripts folder, then the global scripts folder, then
	 * scripts shipped in the plugin. The first existing file wins. A null or empty name gives
	 * null.
	 */
	@Override
	public String findScript() {
		
		String scriptName = getScriptName();
		if (scriptName != null && !scriptName.isEmpty()) {
			
			// First try to find the script in project folder
			IFolder scriptsFolder = getPlatform().getBuildStepsScriptsIFolder(getPackage());
			if (scriptsFolder.exists()) {
				IFile scriptFile = scriptsFolder.getFile(scriptName);
				if (scriptFile.exists()) {
					return scriptFile.getLocation().toOSString();
				}
			}
			
			// Then search the script in global folder
			scriptsFolder = getPlatform().getGlobalScriptsIFolder();
			if (scriptsFolder.exists()) {
				IFile scriptFile = scriptsFolder.getFile(scriptName);
				if (scriptFile.exists()) {
					return scriptFile.getLocation().toOSString();
				}
			}
			
			// Then search the script in internal plugin...
			File scriptFile = getInternalScriptFile(scriptName);
			if (scriptFile != null && scriptFile.exists()) {
				return scriptFile.getAbsolutePath();
			}
		}
		return null;
		
	}
	
	/**
	 * Uses the same order as findScript but only the two workspace folders, so a script found only
	 * in the plugin yields null.
	 */
	@Override
	public IFile findScriptIFile() {

		IFile scriptFile = null;
		String scriptName = getScriptName();
		if (scriptName != null && !scriptName.isEmpty()) {
			
			// First try to find the script in project folder
			IFolder scriptsFolder = getPlatform().getBuildStepsScriptsIFolder(getPackage());
			if (scriptsFolder.exists()) {
				scriptFile = scriptsFolder.getFile(scriptName);
				if (scriptFile.exists()) {
					return scriptFile;
				}
			}
			
			// Then search the script in global folder
			scriptsFolder = getPlatform().getGlobalScriptsIFolder();
			if (scriptsFolder.exists()) {
				scriptFile = scriptsFolder.getFile(scriptName);
				if (scriptFile.exists()) {
					return scriptFile;
				}
			}
			
		}
		return null;
	}


	/**
	 * Returns null when the plugin has no such file. URI and I/O errors are logged and also give
	 * null.
	 */
	public File getInternalScriptFile(String scriptName) {
		try {
			File scriptFile = PlatformPlugin.getScriptFile(scriptName);
			if (!scriptFile.exists()) {
				return null;
			}
			return scriptFile;
		} catch (URISyntaxException e) {
			PlatformPlugin.log(e);
		} catch (IOException e) {
			PlatformPlugin.log(e);
		}
		
		return null;
	}
	
	/**
	 * Package values override platform values of the same name. Only variables referenced by the
	 * script are listed, followed by a line with the script's SHA-1, so editing the script changes
	 * the result.
	 */
	@Override
	protected String getParams() {

		Map<String, String> mapEnvp = new TreeMap<String, String>();
		mapEnvp.putAll(getPlatformEnvp());
		mapEnvp.putAll(getPackageEnvp());
		
		// Get only the variables
		Set<String> scriptVariables = getScriptVariables();
		
		String line = "";
		for (String key : (scriptVariables)) {
			if (mapEnvp.get(key) != null) {
				line += key + PARAM_SEPARATOR + mapEnvp.get(key) + "\n";
			}
		}
		
		// Add SHA1 for script
		File scriptFile = this.getScript();
		line +=  "script" + PARAM_SEPARATOR + SHA1Utils.hash(scriptFile) + "\n";
		
		return line;
		
	}
	
	/**
	 * Collects the dollar references in the script text. The first character after the dollar may
	 * be anything but another dollar, followed by letters, digits and underscores, so "$SRC_DIR/x"
	 * gives "SRC_DIR". A missing file is printed and leaves the set empty.
	 */
	public Set<String> getScriptVariables() {
		
		File scriptFile = getScript();
		Set<String> variables = new HashSet<String>();
		
		if (scriptFile != null) {
			String scriptContent;
			try {
				scriptContent = FileUtils.getStringFromInputStream(new FileInputStream(scriptFile));
				Pattern regex = Pattern.compile("\\$([^\\$][a-zA-Z0-9_]*)");
				Matcher regexMatcher = regex.matcher(scriptContent);
				while(regexMatcher.find()) {
					
					// Variable name, without the prefix.
					String var = regexMatcher.group(1);
					
					if (var != null && !var.isEmpty()) {
						variables.add(var);
					}
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return variables;
	}
	

	protected File getDefaultFakerootFile() {
		return getFakerootFile("_install");
	}
	
	/**
	 * Resolves the .fakeroot file inside the named project folder. getDefaultFakerootFile passes
	 * "_install".
	 */
	protected File getFakerootFile(String folderName) {
		IFolder installFolder = getProjectFolder(folderName);
		return new File(installFolder.getFile(FAKEROOT_FILENAME).getLocationURI());
	}
}
