package fr.ac6.platform.parsers.buildsteps;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.buildsteps.tasks.tags.TaskTag;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Each tag file holds two lines: the SHA-1, then the date. Files sit at <project or source
 * dir>/.ac6_build/<taskId> or <workspace>/.ac6history/<pkgId>/<taskId>. All methods are static
 * synchronized, so calls through this class lock the class and never interleave.
 */
public class TaskTagParser {

	private static final String SETTING_FOLDER = ".ac6history";
	
	
	/**
	 * Returns null when the resource is missing, .ac6_build is missing, or no regular file is
	 * named taskId.
	 */
	public static synchronized File getTagFile(IResource resource, String taskId) {
		if (resource.exists()) {	// The project directory exists
			File projectDir = new File(resource.getLocationURI());
			
			// Check the existence of the root folder
			File settingFile = new File(projectDir, ".ac6_build");
			if (!settingFile.exists()) {
				return null;
			}
			
			// Check the existence of tasks file
			File taskFile = new File(settingFile, taskId);
			if (taskFile.exists() && taskFile.isFile()) {
				return taskFile;
			}
			
			return null;
		}
		
		return null;
	}

	
	/**
	 * Returns an empty TaskTag when there is no file. It returns null when the file exists but is
	 * empty. Example: a file with only "abc" yields TaskTag("abc") with no date.
	 */
	public synchronized static TaskTag parse(IResource resource, String taskId) throws IOException {
		if (resource.exists()) {	// The project directory exists
			File projectDir = new File(resource.getLocationURI());
			
			// Check the existence of the root folder
			File settingFile = new File(projectDir, ".ac6_build");
			if (!settingFile.exists()) {
				return new TaskTag();
			}
			
			// Check the existence of tasks file
			File taskFile = new File(settingFile, taskId);
			if (taskFile.exists() && taskFile.isFile()) {
				BufferedReader br = new BufferedReader(new FileReader(taskFile));
				try {
					String sha1 = br.readLine();
					if (sha1 == null) {
						return null;
					}
					String date = br.readLine();
					if (date == null) {
						// This is not necessarily an error, so return only with the SHA-1
						return new TaskTag(sha1);
					}
					
					return new TaskTag(sha1, date);
				} finally {
					br.close();
				}
			}
			
			return new TaskTag();
		}
		
		return new TaskTag();
	}

	/**
	 * Does nothing when the resource does not exist. FileWriter truncates the file, so the
	 * previous tag is replaced, not appended to. Both getSha1() and getDate() must be non-null,
	 * since BufferedWriter.write throws on a null String. No newline follows the date.
	 */
	public static synchronized void write(IResource resource, String taskId, TaskTag tag) throws IOException, CoreException {
		if (resource.exists()) {	// The project directory exists
			File projectDir = new File(resource.getLocationURI());
			
			// Check the existence of the root folder
			File settingFile = new File(projectDir, ".ac6_build");
			if (!settingFile.exists() || !settingFile.isDirectory()) {
				settingFile.mkdirs();
			}
			
			// Check the existence of tasks file
			File taskFile = new File(settingFile, taskId);
			if (!taskFile.exists() || !taskFile.isFile()) {
				taskFile.createNewFile();
			}
			
			// Write the tag
			FileWriter fw = new FileWriter(taskFile);
			BufferedWriter bw = new BufferedWriter(fw);
			try {
				bw.write(tag.getSha1());
				bw.newLine();
				bw.write(tag.getDate());
			} finally {
				bw.close();
			}
		}
	}
	
	
	/**
	 * Same lookup as the IResource variant, rooted at srcDir instead of the resource location.
	 */
	public static synchronized File getTagFile(File srcDir, String taskId) {
		if (srcDir.exists()) {	// The project directory exists
			// Check the existence of the root folder
			File settingFile = new File(srcDir, ".ac6_build");
			if (!settingFile.exists()) {
				return null;
			}
			
			// Check the existence of tasks file
			File taskFile = new File(settingFile, taskId);
			if (taskFile.exists() && taskFile.isFile()) {
				return taskFile;
			}
			
			return null;
		}
		
		return null;
	}
	
	
	public synchronized static TaskTag parse(File srcDir, String taskId) throws IOException {
		if (srcDir.exists()) {	// The project directory exists
			// Check the existence of the root folder
			File settingFile = new File(srcDir, ".ac6_build");
			if (!settingFile.exists()) {
				return new TaskTag();
			}
			
			// Check the existence of tasks file
			File taskFile = new File(settingFile, taskId);
			if (taskFile.exists() && taskFile.isFile()) {
				BufferedReader br = new BufferedReader(new FileReader(taskFile));
				try {
					String sha1 = br.readLine();
					if (sha1 == null) {
						return null;
					}
					String date = br.readLine();
					if (date == null) {
						// This is not necessarily an error, so return only with the SHA-1
						return new TaskTag(sha1);
					}
					
					return new TaskTag(sha1, date);
				} finally {
					br.close();
				}
			}
			
			return new TaskTag();
		}
		
		return new TaskTag();
	}

	public static synchronized void write(File srcDir, String taskId, TaskTag tag) throws IOException, CoreException {
		if (srcDir.exists()) {	// The project directory exists
			// Check the existence of the root folder
			File settingFile = new File(srcDir, ".ac6_build");
			if (!settingFile.exists() || !settingFile.isDirectory()) {
				settingFile.mkdirs();
			}
			
			// Check the existence of tasks file
			File taskFile = new File(settingFile, taskId);
			if (!taskFile.exists() || !taskFile.isFile()) {
				taskFile.createNewFile();
			}
			
			// Write the tag
			FileWriter fw = new FileWriter(taskFile);
			BufferedWriter bw = new BufferedWriter(fw);
			try {
				bw.write(tag.getSha1());
				bw.newLine();
				bw.write(tag.getDate());
			} finally {
				bw.close();
			}
		}
	}
	
	
	/**
	 * Reads from the workspace-level .ac6history/<pkgId>/<taskId>, with the same return rules as
	 * the project variants.
	 */
	public synchronized static TaskTag parse(String pkgId, String taskId) throws IOException {
		File workspaceFile = new File(PlatformPlugin.getWorkspace().getRoot().getLocationURI());

		// Check the existence of the root folder
		File settingFile = new File(workspaceFile, SETTING_FOLDER);
		if (!settingFile.exists()) {
			return new TaskTag();
		}
		
		// Check the existence of the package folder
		File pkgDir = new File(settingFile, pkgId);
		if (pkgDir.exists() && pkgDir.isDirectory()) {
			// Check the existence of tasks file
			File taskFile = new File(pkgDir, taskId);
			if (taskFile.exists() && taskFile.isFile()) {
				BufferedReader br = new BufferedReader(new FileReader(taskFile));
				try {
					String sha1 = br.readLine();
					if (sha1 == null) {
						return null;
					}
					String date = br.readLine();
					if (date == null) {
						// This is not necessarily an error, so return only with the SHA-1
						return new TaskTag(sha1);
					}
					
					return new TaskTag(sha1, date);
				} finally {
					br.close();
				}
			}
			
			return new TaskTag();
		}
		
		return new TaskTag();
	}

	/**
	 * Unlike the project variants, this always writes, creating .ac6history and the package folder
	 * as needed.
	 */
	public static synchronized void write(String pkgId, String taskId, TaskTag tag) throws IOException {
		File workspaceFile = new File(PlatformPlugin.getWorkspace().getRoot().getLocationURI());
		
		// Check the existence of the root folder
		File settingFile = new File(workspaceFile, SETTING_FOLDER);
		if (!settingFile.exists() || !settingFile.isDirectory()) {
			settingFile.mkdirs();
		}
		
		// Check the existence of the package folder
		File pkgDir = new File(settingFile, pkgId);
		if (!pkgDir.exists() || !pkgDir.isDirectory()) {
			pkgDir.mkdirs();
		}
		
		// Check the existence of tasks file
		File taskFile = new File(pkgDir, taskId);
		if (!taskFile.exists() || !taskFile.isFile()) {
			taskFile.createNewFile();
		}
		
		// Write the tag
		FileWriter fw = new FileWriter(taskFile);
		BufferedWriter bw = new BufferedWriter(fw);
		try {
			bw.write(tag.getSha1());
			bw.newLine();
			bw.write(tag.getDate());
		} finally {
			bw.close();
		}
	}
	
}
