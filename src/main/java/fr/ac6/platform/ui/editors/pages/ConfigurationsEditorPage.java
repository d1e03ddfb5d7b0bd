package fr.ac6.platform.ui.editors.pages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;
import fr.ac6.platform.ui.editors.pages.arch.ArchSettingPage;
import fr.ac6.platform.ui.pages.ISettingPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class ConfigurationsEditorPage extends FormPage implements IPageChangedListener, IManagedForm {
	private PlatformProject fPlatform;

	public static final String PAGE_ID = "fr.ac6.platform.ui.editors.page.configurationsEditorPage"; //$NON-NLS-1$
	/** The form toolkit. */
	private FormToolkit toolkit;
	/** The scrolled form. */
	private ScrolledForm form;

	/** The combobox of arch */
	private Combo archCombo;
	/** The map in which all the arch config pages are stored */
	private Map<String, ISettingPage> mapArchConfigPages;
	/** The currently displayed arch setting page. */
	private ISettingPage currentArchPage;
	/** A composite to place dynamic content input. */
	private Composite dynamicArchComposite;

	/** The combobox of lang */
	private Combo langCombo;
	/** The currently displayed lang setting page. */
	private ISettingPage currentLangPage;
	/** A composite to place dynamic content input. */
	private Composite dynamicLangComposite;
	/** The map in which all the lang config pages are stored */
	private Map<String, ISettingPage> mapLangConfigPages;
	private ArrayList<IPlatformLang> listLang;

	private boolean enabled;

	private Image packagesTreeIcon;

	public ConfigurationsEditorPage(FormEditor editor) {
		this(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_ConfigurationsEditorPage_title);
		packagesTreeIcon = PlatformPlugin.getImageDescriptor("icons/package_tree_page_icon_16.gif") //$NON-NLS-1$
				.createImage();

		// Copy not override language configuration page
		listLang = PlatformCore.getDefault().getListSupportedLang();
		mapLangConfigPages = new HashMap<String, ISettingPage>();
		for (IPlatformLang lang : listLang) {
			// Each language gets a clone of its registered page, so this editor's widgets and
			// settings map do not share state with the page held by PlatformCore.
			mapLangConfigPages.put(lang.getId(), (ISettingPage) lang.getPage().clone());
		}
		mapArchConfigPages = new HashMap<String, ISettingPage>();
		// These keys must match the data values attached to the architecture combo entries,
		// because updateDisplayedArchConfigPage resolves pages through them.
		mapArchConfigPages.put("fr.ac6.platform.arch.target.settings", new ArchSettingPage()); //$NON-NLS-1$
		mapArchConfigPages.put("fr.ac6.platform.arch.native.settings", new ArchSettingPage()); //$NON-NLS-1$
		enabled = true;
	}

	/**
	 * @param editor  the editor.
	 * @param enabled whether the page is enabled
	 */
	public ConfigurationsEditorPage(FormEditor editor, boolean enabled) {
		this(editor);
		// this(editor) first sets enabled to true, and this line then replaces it.
		this.enabled = enabled;
	}

	/**
	 * Creates the page.
	 *
	 * @param editor the editor.
	 * @param id     the id.
	 * @param title  the title.
	 */
	public ConfigurationsEditorPage(FormEditor editor, String id, String title) {
		// Only the single-argument editor constructor fills the page maps and language list. A
		// page built with this constructor or the id/title one has null maps and cannot build its
		// content.
		super(editor, id, title);

	}

	/**
	 * Creates the page.
	 *
	 * @param id    the id.
	 * @param title the title.
	 */
	public ConfigurationsEditorPage(String id, String title) {
		super(id, title);

	}

	@Override
	protected void createFormContent(IManagedForm mform) {
		super.createFormContent(mform);
		this.toolkit = mform.getToolkit();
		this.form = mform.getForm();
		this.form.setImage(packagesTreeIcon);
		this.form.setText(PlatformUIMessages.PlatformEditor_ConfigurationsEditorPage_title);
		GridLayout layout = new GridLayout();
		form.getBody().setLayout(layout);

		// fPlatform must already be set by init, and both combos and setting areas must exist
		// before initialize runs, which is why initialize comes last.
		createArchConfigurationPage(form);
		createLangConfigurationPage(form);
		createSaveButton(form);
		// initialize content of the page
		this.initialize();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		PlatformManifestEditor editor = (PlatformManifestEditor) getEditor();
		// When there is no editor, fPlatform stays null and building the setting areas would fail.
		if (editor != null) {
			fPlatform = editor.getPlatform();
		}
	}

	private void createArchConfigurationPage(Composite parent) {
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(),
				Section.TWISTIE | Section.DESCRIPTION);

		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		toolkit.createCompositeSeparator(section);

		Composite cparent = toolkit.createComposite(section, SWT.WRAP);
		cparent.setLayout(new GridLayout(1, false));

		archCombo = new Combo(cparent, SWT.READ_ONLY);
		archCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		// Add contents to combo
		archCombo.add("Target"); //$NON-NLS-1$
		archCombo.setData("Target", "fr.ac6.platform.arch.target.settings"); //$NON-NLS-1$ //$NON-NLS-2$
		archCombo.add("Native"); //$NON-NLS-1$
		archCombo.setData("Native", "fr.ac6.platform.arch.native.settings"); //$NON-NLS-1$ //$NON-NLS-2$

		// Add content change listener
		archCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateDisplayedArchConfigPage();
			}
		});

		createArchSettingArea(cparent);

		toolkit.paintBordersFor(cparent);
		section.setText("Global package settings by architecture"); //$NON-NLS-1$
		section.setDescription("Control the packages architecture settings"); //$NON-NLS-1$
		section.setClient(cparent);
		section.setExpanded(true);
		section.pack();
		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	}

	/**
	 * Create Composite for setting Pages
	 *
	 * @param parent
	 */
	private void createArchSettingArea(Composite parent) {
		this.dynamicArchComposite = new Composite(parent, SWT.NONE);
		this.dynamicArchComposite.setFont(parent.getFont());
		this.dynamicArchComposite.setBackground(parent.getBackground());

		this.dynamicArchComposite.setLayout(new GridLayout());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		this.dynamicArchComposite.setLayoutData(data);
		for (String arch : mapArchConfigPages.keySet()) {
			ISettingPage page = mapArchConfigPages.get(arch);
			// Each architecture id must have a configuration in the platform, since the call is
			// chained without a null check. The page gets the store's map before createControl so
			// that initialize can fill its widgets from it.
			page.setMapSettings(fPlatform.getConfiguration(arch).getSettingStore().getMapSettings());
			page.createControl(this.dynamicArchComposite);
			page.initialize();
			page.setEnabled(enabled);
		}

	}

	private void updateDisplayedArchConfigPage() {
		// Handle previous page
		if (currentArchPage != null) {
			currentArchPage.setVisible(false);
			((GridData) currentArchPage.getControl().getLayoutData()).exclude = true;
		}
		// Get new current page
		currentArchPage = mapArchConfigPages.get(archCombo.getData(archCombo.getText()));
		currentArchPage.setVisible(true);
		((GridData) currentArchPage.getControl().getLayoutData()).exclude = false;
		// A recursive layout is needed so that the newly included page is sized and the excluded
		// one collapses.
		this.dynamicArchComposite.layout(true, true);
	}

	/**
	 * Create the widgets of the section for setting
	 *
	 * @param parent the parent composite.
	 */
	private void createLangConfigurationPage(Composite parent) {
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(),
				Section.TWISTIE | Section.DESCRIPTION);

		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		toolkit.createCompositeSeparator(section);

		Composite cparent = toolkit.createComposite(section, SWT.WRAP);
		cparent.setLayout(new GridLayout(1, false));

		langCombo = new Combo(cparent, SWT.READ_ONLY);
		langCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		// Add contents to combo
		for (IPlatformLang lang : listLang) {
			String key = lang.getName();
			langCombo.add(key);
			// The combo data is keyed by display name. If two languages share a name, the later
			// one replaces the earlier, and both entries open the same page.
			langCombo.setData(key, lang);
		}

		// Add content change listener
		langCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateDisplayedLangConfigPage();
			}
		});

		createSettingArea(cparent);

		toolkit.paintBordersFor(cparent);
		section.setText("Global package settings by language"); //$NON-NLS-1$
		section.setDescription("Control the packages language settings"); //$NON-NLS-1$
		section.setClient(cparent);
		section.setExpanded(true);
		section.pack();
		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	}

	/**
	 * Update the displayed config page when the language combo selection changes
	 */
	private void updateDisplayedLangConfigPage() {
		// Handle previous page
		if (currentLangPage != null) {
			currentLangPage.setVisible(false);
			((GridData) currentLangPage.getControl().getLayoutData()).exclude = true;
		}
		// Get new current page
		IPlatformLang lang = (IPlatformLang) langCombo.getData(langCombo.getText());
		// The language id is the key into mapLangConfigPages and into the platform configurations,
		// and it must exist in both.
		currentLangPage = mapLangConfigPages.get(lang.getId());
		currentLangPage.setVisible(true);
		((GridData) currentLangPage.getControl().getLayoutData()).exclude = false;
		this.dynamicLangComposite.layout(true, true);

	}

	/**
	 * Create Composite for setting Pages
	 *
	 * @param parent
	 */
	private void createSettingArea(Composite parent) {
		this.dynamicLangComposite = new Composite(parent, SWT.NONE);
		this.dynamicLangComposite.setFont(parent.getFont());
		this.dynamicLangComposite.setBackground(parent.getBackground());

		this.dynamicLangComposite.setLayout(new GridLayout());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.dynamicLangComposite.setLayoutData(data);

		for (String langId : mapLangConfigPages.keySet()) {
			ISettingPage page = mapLangConfigPages.get(langId);
			// Each language id must also name a configuration in the platform, since the result is
			// dereferenced here.
			page.setMapSettings(fPlatform.getConfiguration(langId).getSettingStore().getMapSettings());
			page.createControl(this.dynamicLangComposite);
			page.initialize();
			page.setEnabled(enabled);
		}

	}

	/**
	 * Creates the defaults and apply buttons.
	 *
	 * @param parent the parent composite.
	 */
	private void createSaveButton(Composite parent) {
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(),
				ExpandableComposite.NO_TITLE);
		Composite buttonBar = toolkit.createComposite(section, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.makeColumnsEqualWidth = false;
		buttonBar.setLayout(layout);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		buttonBar.setLayoutData(gd);

		// The layout starts with zero columns and gains one column per button, giving two here.
		layout.numColumns += 2;
		// The button labels are looked up in the JFace resource bundle under the "defaults" and
		// "apply" keys.
		String[] labels = JFaceResources.getStrings(new String[] { "defaults", "apply" }); //$NON-NLS-1$ //$NON-NLS-2$
		Button defaultsButton = toolkit.createButton(buttonBar, labels[0], SWT.PUSH);
		Dialog.applyDialogFont(defaultsButton);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		defaultsButton.setLayoutData(data);
		defaultsButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every page, shown or not, shows its settings as last applied again.
				for (ISettingPage page : mapArchConfigPages.values()) {
					page.initialize();
				}
				for (ISettingPage page : mapLangConfigPages.values()) {
					page.initialize();
				}
			}
		});

		Button applyButton = toolkit.createButton(buttonBar, labels[1], SWT.PUSH);
		Dialog.applyDialogFont(applyButton);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		applyButton.setLayoutData(data);
		applyButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				commit(true);
			}
		});

		section.setClient(buttonBar);
		section.setExpanded(true);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gd.horizontalSpan = 2;
		section.setLayoutData(gd);
	}

	@Override
	public void addPart(IFormPart part) {

	}

	@Override
	public void commit(boolean onSave) {
		// Nothing is written when onSave is false.
		if (onSave) {
			doSave(new NullProgressMonitor());
		}
	}

	@Override
	/**
	 * Save all contents of pages into the platform configuration settings
	 *
	 * @param monitor monitor
	 */
	public void doSave(IProgressMonitor monitor) {
		// SafeRunnable catches and reports any exception, so a failure stops the loop at that
		// page. Pages handled before it have already been written, because the platform is saved
		// after every page rather than once at the end.
		SafeRunnable.run(new SafeRunnable() {
			@Override
			public void run() {
				// saving of data for page by page
				for (String archId : mapArchConfigPages.keySet()) {
					ISettingPage page = mapArchConfigPages.get(archId);
					// Handle current page
					page.performOk();
					// performOk must run first so that the page pushes its widget values into its
					// map before the map is copied back into the configuration store.
					fPlatform.getConfiguration(archId).getSettingStore().setMapSettings(page.getMapSettings());
					PlatformManager.getDefault().saveOnlyPlatform(fPlatform);
				}

				for (String langId : mapLangConfigPages.keySet()) {
					ISettingPage page = mapLangConfigPages.get(langId);
					// Handle current page
					page.performOk();
					fPlatform.getConfiguration(langId).getSettingStore().setMapSettings(page.getMapSettings());
					PlatformManager.getDefault().saveOnlyPlatform(fPlatform);
				}

			}

		});
	}

	@Override
	public void dirtyStateChanged() {
	}

	@Override
	public void fireSelectionChanged(IFormPart part, ISelection selection) {
	}

	@Override
	public Object getContainer() {
		return null;
	}

	@Override
	public ScrolledForm getForm() {
		return this.form;
	}

	@Override
	public Object getInput() {
		return null;
	}

	@Override
	public IMessageManager getMessageManager() {
		return null;
	}

	/**
	 * This returns null rather than an empty array, so callers must check it before use.
	 */
	@Override
	public IFormPart[] getParts() {
		return null;
	}

	@Override
	public FormToolkit getToolkit() {
		return this.toolkit;
	}

	@Override
	public void initialize() {

		// Hide all arch pages, then select the first arch
		for (String archId : mapArchConfigPages.keySet()) {
			ISettingPage page = mapArchConfigPages.get(archId);
			page.setVisible(false);
			((GridData) page.getControl().getLayoutData()).exclude = true;
		}
		// index 0 : will trigger an event
		archCombo.select(0);
		// Do the same for the language pages
		for (String langId : mapLangConfigPages.keySet()) {
			ISettingPage page = mapLangConfigPages.get(langId);
			page.setVisible(false);
			((GridData) page.getControl().getLayoutData()).exclude = true;
		}
		// index 0 : will trigger an event
		langCombo.select(0);

	}

	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void reflow(boolean flow) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void removePart(IFormPart part) {
	}

	@Override
	public void setContainer(Object object) {
	}

	@Override
	public boolean setInput(Object object) {
		return false;
	}

	@Override
	public void staleStateChanged() {
	}

	@Override
	public void pageChanged(PageChangedEvent event) {

	}

	@Override
	public void dispose() {
		if (packagesTreeIcon != null)
			packagesTreeIcon.dispose();
		super.dispose();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Once the pages exist, every one is updated, shown or not, so the combos show pages in
		// the same state. Pages made later get the enabled field.
		if (currentArchPage != null)
			for (ISettingPage page : mapArchConfigPages.values())
				page.setEnabled(enabled);
		if (currentLangPage != null)
			for (ISettingPage page : mapLangConfigPages.values())
				page.setEnabled(enabled);
	}
}
