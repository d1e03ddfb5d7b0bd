/*
 * Names the settings keys and variable names used to describe a target or native architecture and
 * its compiler options. The four per-tool option values are templates that put the shared
 * architecture options in front of each tool's own options, written as variable references for
 * VariablesHelper to expand.
 */
package fr.ac6.platform.core.settings.arch;

import fr.ac6.platform.core.settings.VariablesHelper;

public interface IArchSetting {
	String ARCH_TARGET_SETTINGS="fr.ac6.platform.arch.target.settings";
	String ARCH_NATIVE_SETTINGS="fr.ac6.platform.arch.native.settings";
	
	String ARCH_OPTIONS="arch_options";
	
	String GCC_OPTIONS="gcc_options";
	String GPP_OPTIONS="gPP_options";
	String LD_OPTIONS="ld_options";
	String AS_OPTIONS="as_options";
	
	String ARCH_GCC_OPTIONS="arch_gcc_options";
	String ARCH_GPP_OPTIONS="arch_gPP_options";
	String ARCH_LD_OPTIONS="arch_ld_options";
	String ARCH_AS_OPTIONS="arch_as_options";
	
	String KERNEL_COMPILER="kernel_compiler_package";
	String PACKAGE_COMPILER="package_compiler_package";
	
	
	/**
	 * getEvalVarName wraps a name as "${name}", so this becomes "${arch_options} ${gcc_options}",
	 * with a single space between the two references.
	 */
	String ARCH_GCC_OPTIONS_VALUE=VariablesHelper.getEvalVarName(ARCH_OPTIONS)+" "+VariablesHelper.getEvalVarName(GCC_OPTIONS);
	String ARCH_GPP_OPTIONS_VALUE=VariablesHelper.getEvalVarName(ARCH_OPTIONS)+" "+VariablesHelper.getEvalVarName(GPP_OPTIONS);
	String ARCH_LD_OPTIONS_VALUE=VariablesHelper.getEvalVarName(ARCH_OPTIONS)+" "+VariablesHelper.getEvalVarName(LD_OPTIONS);
	String ARCH_AS_OPTIONS_VALUE=VariablesHelper.getEvalVarName(ARCH_OPTIONS)+" "+VariablesHelper.getEvalVarName(AS_OPTIONS);

	String MACHINE_NAME="machine";
	
	String ARCH_NAME="arch_name";
	String ARCH_TRIPLET="arch_triplet";
	String ARCH_COMPILER_PREFIX="arch_compiler_prefix";
	
	String PACKAGE_ARCH="PACKAGE_ARCH";
	
}
