package fr.ac6.platform.internal.parsers;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.definitions.target.Cpu;
import fr.ac6.platform.definitions.target.Machine;
import fr.ac6.platform.parsers.AbstractParser;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads target definitions as plain key=value files, one file per machine or cpu, under the plugin
 * resource location.
 */
public class TargetParser extends AbstractParser {

	public static final String TARGETS_DIRNAME = "targets_def";
	public static final String MACHINES_DIRNAME = "machines";
	public static final String CPUS_DIRNAME = "cpus";
	
	public static final String KEY_VALUE_SEPARATOR = "=";
	
	/**
	 * Get list of all internal machines files
	 * 
	 * @return List<File>
	 * @throws URISyntaxException An Exception URI
	 * @throws IOException An IO Exception
	 */
	public static List<File> getListInternalMachines() throws URISyntaxException, IOException {
		File machinesFolder = new File(PlatformPlugin.getResourceLocation() + File.separatorChar + TARGETS_DIRNAME + File.separatorChar + MACHINES_DIRNAME);
		// A missing folder, or a plain file in its place, yields null rather than an empty list.
		if (machinesFolder.exists() && machinesFolder.isDirectory()) {
			File[] listFiles = machinesFolder.listFiles();
			// Files compare by path name, so entries come back in name order.
			Arrays.sort(listFiles);
			return Arrays.asList(listFiles);
		} else {
			return null;
		}
	}
	
	/**
	 * Get list of all internal cpus files
	 * 
	 * @return List<File>
	 * @throws URISyntaxException An Exception URI
	 * @throws IOException An IO Exception
	 */
	public static List<File> getListInternalCpus() throws URISyntaxException, IOException {
		// Same as getListInternalMachines, but for the cpus folder.
		File cpusFolder = new File(PlatformPlugin.getResourceLocation() + File.separatorChar + TARGETS_DIRNAME + File.separatorChar + CPUS_DIRNAME);
		if (cpusFolder.exists() && cpusFolder.isDirectory()) {
			File[] listFiles = cpusFolder.listFiles();
			Arrays.sort(listFiles);
			return Arrays.asList(listFiles);
		} else {
			return null;
		}
	}
	
	/**
	 * Walks through all target definitions for list of all available machines
	 * 
	 * @return The list of AC6 internal machines
	 * @throws IOException If an Exception occurs
	 */
	public static ArrayList<Machine> parseInternalMarchines() throws IOException, URISyntaxException {
		File machinesFolder = new File(PlatformPlugin.getResourceLocation() + File.separatorChar + TARGETS_DIRNAME + File.separatorChar + MACHINES_DIRNAME);
		return parseMarchines(machinesFolder);
	}
	
	/**
	 * Walks through all target definitions for list of all available processors
	 * 
	 * @return The list of AC6 internal processors
	 * @throws IOException If an Exception occurs
	 */
	public static ArrayList<Cpu> parseInternalCpus() throws IOException, URISyntaxException {
		File cpusFolder = new File(PlatformPlugin.getResourceLocation() + File.separatorChar + TARGETS_DIRNAME + File.separatorChar + CPUS_DIRNAME);
		return parseCpus(cpusFolder);
	}
	
	/**
	 * Only regular files become machines; subdirectories are skipped. The result keeps the order
	 * listFiles returns and is not sorted, unlike getListInternalMachines.
	 */
	public static ArrayList<Machine> parseMarchines(File machinesFolder) throws IOException {
		ArrayList<Machine> machineList = new ArrayList<>();
		for(File machineFile : machinesFolder.listFiles()) {
			if (machineFile.isFile()) {
				Machine mach = parseMachine(machineFile);
				if (mach != null) {
					machineList.add(mach);
				}
			}
		}
		return machineList;
	}
	
	public static Machine parseMachine(File machineFile) throws IOException {
		
		// The machine is named after its file name, extension included.
		Machine mach = new Machine(machineFile.getName());
		List<String> lines = getContentLines(machineFile);
		for (String line : lines) {
			// Splits at the first "=" only, so values may contain "="; a later duplicate key
			// replaces the earlier one.
			String[] prop = line.split(KEY_VALUE_SEPARATOR, 2);
			mach.getProperties().put(prop[0], prop[1]);
		}
		
		return mach;
	}
	
	/**
	 * Mirrors parseMarchines for cpu files, with the same file filtering and ordering.
	 */
	public static ArrayList<Cpu> parseCpus(File cpuFolder) throws IOException {
		ArrayList<Cpu> cpusList = new ArrayList<>();
		for(File cpuFile : cpuFolder.listFiles()) {
			if (cpuFile.isFile()) {
				Cpu cpu = parseCpu(cpuFile);
				if (cpu != null) {
					cpusList.add(cpu);
				}
			}
		}
		return cpusList;
	}
	
	private static Cpu parseCpu(File cpuFile) throws IOException {
		Cpu cpu = new Cpu(cpuFile.getName());
		List<String> lines = getContentLines(cpuFile);
		for (String line : lines) {
			String[] prop = line.split(KEY_VALUE_SEPARATOR, 2);
			cpu.getProperties().put(prop[0], prop[1]);
		}
		return cpu;
	}

}
