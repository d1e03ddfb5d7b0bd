package fr.ac6.platform.ui.editors.pages.arch;

import fr.ac6.platform.core.settings.arch.IArchSetting;
import fr.ac6.platform.ui.pages.AbstractSettingPage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Page of the settings of one architecture (target or native) of the platform: machine,
 * architecture, compiler options and the packages providing the compilers.
 *
 */
public class ArchSettingPage extends AbstractSettingPage {

	/**
	 * The settings shown, in display order, each with its label.
	 */
	private static final String[][] SETTINGS = {
			{ IArchSetting.MACHINE_NAME, "Machine:" }, //$NON-NLS-1$
			{ IArchSetting.ARCH_NAME, "Architecture name:" }, //$NON-NLS-1$
			{ IArchSetting.ARCH_TRIPLET, "Architecture triplet:" }, //$NON-NLS-1$
			{ IArchSetting.ARCH_COMPILER_PREFIX, "Compiler prefix:" }, //$NON-NLS-1$
			{ IArchSetting.ARCH_OPTIONS, "Architecture options:" }, //$NON-NLS-1$
			{ IArchSetting.GCC_OPTIONS, "GCC options:" }, //$NON-NLS-1$
			{ IArchSetting.GPP_OPTIONS, "G++ options:" }, //$NON-NLS-1$
			{ IArchSetting.LD_OPTIONS, "LD options:" }, //$NON-NLS-1$
			{ IArchSetting.AS_OPTIONS, "AS options:" }, //$NON-NLS-1$
			{ IArchSetting.PACKAGE_COMPILER, "Package compiler (package id):" }, //$NON-NLS-1$
			{ IArchSetting.KERNEL_COMPILER, "Kernel compiler (package id):" } }; //$NON-NLS-1$

	/** The text field of each setting, keyed by setting name */
	private Map<String, Text> mapSettingText;

	public ArchSettingPage() {
		super();
		mapSettingText = new HashMap<>();
	}

	@Override
	public boolean isValid() {
		// Nothing to validate.
		return true;
	}

	@Override
	public void dispose() {}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public boolean okToLeave() {
		return true;
	}

	@Override
	public boolean performCancel() {
		return false;
	}

	@Override
	public void performHelp() {}

	@Override
	public void createSettingArea(Composite parent) {
		// The widgets are direct children of the page composite so setEnabled reaches them.
		parent.setLayout(new GridLayout(2, false));
		for (String[] setting : SETTINGS) {
			createLabel(parent, SWT.NONE, setting[1], setting[0], new GridData(SWT.LEFT, SWT.CENTER, false, false));
			Text text = createText(parent, SWT.BORDER, null, setting[0], new GridData(SWT.FILL, SWT.TOP, true, false));
			mapSettingText.put(setting[0], text);
		}
	}

	@Override
	public void initialize() {
		super.initialize();
		for (String name : mapSettingText.keySet()) {
			mapSettingText.get(name).setText(getSetting(name).getValue());
		}
	}

	@Override
	public boolean performOk() {
		for (String name : mapSettingText.keySet()) {
			getSetting(name).setValue(mapSettingText.get(name).getText());
		}
		// The tool options put the architecture options first, as their values say.
		getSetting(IArchSetting.ARCH_GCC_OPTIONS).setValue(IArchSetting.ARCH_GCC_OPTIONS_VALUE);
		getSetting(IArchSetting.ARCH_GPP_OPTIONS).setValue(IArchSetting.ARCH_GPP_OPTIONS_VALUE);
		getSetting(IArchSetting.ARCH_LD_OPTIONS).setValue(IArchSetting.ARCH_LD_OPTIONS_VALUE);
		getSetting(IArchSetting.ARCH_AS_OPTIONS).setValue(IArchSetting.ARCH_AS_OPTIONS_VALUE);
		return super.performOk();
	}
}
