package fr.ac6.platform.core.buildsteps.tasks.tags;

import fr.ac6.utils.MiscUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.resources.IResource;

/**
 * Keeps one poison file per task, .ac6_build/<taskId>.poison under a project or directory, holding
 * the time of its last update. All methods share the class lock, so reads and writes here never
 * interleave.
 */
public class TaskPoisonHelper {
	
	public final static String TASK_POISON_FILE_EXTENSION = ".poison";
	/**
	 * The value has one-second resolution. Two updates within the same second write the same text
	 * and leave the passphrase unchanged.
	 */
	private static String getUniqueID(){
		return MiscUtils.getCurrentDate("HH:mm:ss yyyy-MM-dd");
	}

	/**
	 * Get the correspond poison filename of the task of the project, return null if the project, the poison path or the poison file is not found.
	 *  
	 * @param resource the resource that could be getted the poison's passphrase
	 * @param taskId the id of the task
	 * @return the poison file name followed by its content, or null
	 */
	public synchronized static String getPoisonPassphrase(IResource resource, String taskId){
		try{
			if(!resource.exists()) return null;
			File projectDir = new File(resource.getLocationURI());
			File settingFile = new File(projectDir, ".ac6_build");
			File taskFile = new File(settingFile, taskId+TASK_POISON_FILE_EXTENSION);
			if(!taskFile.exists() || !taskFile.isFile()) return null;
			
			BufferedReader br = new BufferedReader(new FileReader(taskFile));
			String uniqueId = br.readLine();
			br.close();
			// Only the first line counts, and an empty file gives null. For taskId "t" the result
			// is "t.poison" followed by that line.
			if(uniqueId == null) return null;			
			else return taskFile.getName()+uniqueId;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Update the poison of the task of the project, create them if not exists.
	 * The ultra-magic of this function will create the directory to store tags if they don't exist.
	 * @param resource the resource that poison will be updated
	 * @param taskId the id of the task
	 */
	public synchronized static void updatePoison(IResource resource, String taskId){		
		try{
			if(!resource.exists()) return ;
			File projectDir = new File(resource.getLocationURI());
			File settingFile = new File(projectDir, ".ac6_build");
			// The settings directory is created on demand. If that fails, createNewFile throws and
			// the error is only printed.
			if(!settingFile.exists() || !settingFile.isDirectory()) settingFile.mkdirs();
			
			File taskFile = new File(settingFile, taskId+TASK_POISON_FILE_EXTENSION);
			if(!taskFile.exists() || !taskFile.isFile()) taskFile.createNewFile();
	
			// FileWriter truncates, so the file ends up holding only the new timestamp, with no
			// newline.
			FileWriter fw = new FileWriter(taskFile);
			BufferedWriter bw = new BufferedWriter(fw);
	        bw.write(getUniqueID());
	        bw.close();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * Update the poison of the task of the project, create them if not exists.
	 * The ultra-magic of this function will create the directory to store tags if they don't exist.
	 * @param srcDir the directory that poison will be updated
	 * @param taskId the id of the task
	 */
	public synchronized static void updatePoison(File srcDir, String taskId){		
		try{
			// A missing directory is silently ignored and no poison is written.
			if(!srcDir.exists()) return ;
			File settingFile = new File(srcDir, ".ac6_build");
			if(!settingFile.exists() || !settingFile.isDirectory()) settingFile.mkdirs();
			
			File taskFile = new File(settingFile, taskId+TASK_POISON_FILE_EXTENSION);
			if(!taskFile.exists() || !taskFile.isFile()) taskFile.createNewFile();
	
			FileWriter fw = new FileWriter(taskFile);
			BufferedWriter bw = new BufferedWriter(fw);
	        bw.write(getUniqueID());
	        bw.close();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * Get the correspond poison filename of the task of the project, return null if the project, the poison path or the poison file is not found.
	 *  
	 * @param srcDir the directory that could be getted the poison's passphrase
	 * @param taskId the id of the task
	 * @return the poison file name followed by its content, or null
	 */
	public synchronized static String getPoisonPassphrase(File srcDir, String taskId){
		try{
			if(!srcDir.exists()) return null;
			
			File settingFile = new File(srcDir, ".ac6_build");
			File taskFile = new File(settingFile, taskId+TASK_POISON_FILE_EXTENSION);
			if(!taskFile.exists() || !taskFile.isFile()) return null;
			
			BufferedReader br = new BufferedReader(new FileReader(taskFile));
			String uniqueId = br.readLine();
			br.close();
			if(uniqueId == null) return null;			
			else return taskFile.getName()+uniqueId;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return null;
	}

}
