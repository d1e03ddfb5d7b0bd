/*
 * Builds a package property page that holds a "use platform settings" checkbox above an embedded
 * setting page, which is cloned from the page of the package's language. Checking the box disables
 * the embedded page. createContents must run before initializeContents, because it creates both
 * the checkbox and the embedded page. initializeContents picks a SettingStore, from the package or
 * else from the platform configuration for the language, and loads its map into the page.
 * performOk saves the checkbox state, then pushes the page's map back into that same store and
 * reattaches the store.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.ui.pages.ISettingPage;

import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SettingsPage extends PackagePropertyPage
{
	public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.SettingsPage";
	public static final String PAGE_TITLE = "Settings";
	public static final String PAGE_DESCRIPTION = "Package settings";
	public static final String USE_PLATFORM_CONFIG = "Use settings from platform configuration";

	/**
	 * Selecting this box disables the embedded page, and performOk stores its state as the
	 * package's use-platform-setting flag.
	 */
	public Button checkUsePlatformConfig;
	/**
	 * Obtained by cloning the language's page instead of using that page directly, then bound to
	 * this package in createSettingArea.
	 */
	private ISettingPage page;
	/**
	 * Container of the embedded page; the local variables in createContents and
	 * createUsePlatformConfigArea shadow this field.
	 */
	private Composite composite;
	/**
	 * Chosen in initializeContents and written back in performOk; stays null if neither a package
	 * nor a platform is available.
	 */
	private SettingStore fSettingStore;


	@Override
	public Control createContents(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 1;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		composite.layout(true, true);

		createUsePlatformConfigArea(composite);
		createSeparator(composite);
		// Must run before initializeContents or updateSettingPage, since it assigns the page field
		// they use.
		createSettingArea(composite);
		
		return composite;
	}


	private void createUsePlatformConfigArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout compositeLayout = new GridLayout ();
		compositeLayout.numColumns = 1;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout (compositeLayout);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		composite.setLayoutData(data);

		checkUsePlatformConfig = createCheckbox(composite, USE_PLATFORM_CONFIG, USE_PLATFORM_CONFIG, new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		// Only a selection change reacts, re-syncing the embedded page's enabled state with the
		// box.
		checkUsePlatformConfig.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent event)
			{updateSettingPage();}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
	}


	private void createSettingArea(Composite parent)
	{
		composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 1;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		composite.setLayoutData(data);

		// Follows the package type to its language and casts that language's page to ISettingPage.
		page =  (ISettingPage) getPackage().getType().getLanguage().getPage().clone();
		page.setPackage(getPackage());
		page.createControl(composite);
	}


	private void updateSettingPage()
	{
		// The enabled state is the inverse of the box: checked gives disabled, unchecked gives
		// enabled.
		if (checkUsePlatformConfig.getSelection())
			page.setEnabled(false);
		else
			page.setEnabled(true);
	}


	@Override
	public String getTitle()
	{return PAGE_TITLE;}


	@Override
	public String getDescription()
	{return PAGE_DESCRIPTION;}


	@Override
	public void initializeContents()
	{
		// The package's own store takes priority; the platform configuration for the language is
		// used only when there is no package.
		if(this.getPackage() != null)
			fSettingStore = getPackage().getSettingStore();
		else if(this.getPlatform() !=null )
		{
			fSettingStore = getPlatform().getConfiguration(getPackage().getType().getLanguage().getId()).getSettingStore();
		}
		// The map is set before initialize, so the page initializes from this store's values.
		page.setMapSettings(fSettingStore.getMapSettings());
		page.initialize();
		// The box is only set here, never cleared, so a package without the flag keeps the box
		// unchecked and the page enabled.
		if (getPackage().usePlatformSetting())
		{
			checkUsePlatformConfig.setSelection(true);
			updateSettingPage();
		}
	}


	@Override
	public boolean performOk()
	{
		if (page != null)
		{
			// SafeRunnable.run reports any exception thrown inside run instead of propagating it,
			// so performOk still returns true.
			SafeRunnable.run(new SafeRunnable()
			{
				@Override
				public void run()
				{
					getPackage().setUsePlatformSetting(checkUsePlatformConfig.getSelection());
					// The page commits its edits before getMapSettings is read below.
					page.performOk();
					if(fSettingStore != null)
					{
						fSettingStore.setMapSettings(page.getMapSettings());

						if(getPackage() !=null)
						{
							getPackage().setSettingStore(fSettingStore);
						}
						else if(getPlatform() != null)
						{
							getPlatform().getConfiguration(getPackage().getType().getLanguage().getId()).setSettingStore(fSettingStore);
						}
					}
				}
			});
		}
		return true;
	}


	@Override
	protected void performDefaults()
	{
		// Re-initializes the page from the map it already holds; the checkbox is left as it is.
		page.initialize();
	}


	@Override
	public void dispose() 
	{
		// The embedded page is disposed before the base page.
		page.dispose();
		super.dispose();
	}

}
