/*
 * Shows a package's read-only identity (name, version, revision, type) and lets the user edit
 * where its sources come from and whether it is built for the host. createContents builds a
 * three-column grid, and initializeContents then fills it from getPackage(). Typing a path
 * re-derives the location type in the combo and recomputes validity through updateValid. performOk
 * writes the location type key, path and native flag back to the package only when the page is
 * valid. getLocationTypeIndex maps stored keys or display labels to combo positions for both
 * initializeContents and performDefaults.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.utils.ArchiveUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class GeneralPage extends PackagePropertyPage
{
  public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.GeneralPage";
  public static final String PAGE_TITLE = "General";
  public static final String PAGE_DESCRIPTION = "General information about this package";
  
  public static final String LABEL_PACKAGE_NAME = "Package name:";
  public static final String LABEL_PACKAGE_VERSION = "Package version:";
  public static final String LABEL_PACKAGE_REVISION = "Package revision:";
  public static final String LABEL_PACKAGE_TYPE = "Package type:";
  public static final String LABEL_LOCATION_TYPE = "Location type:";
  public static final String LABEL_LOCATION_PATH = "Location path:";
  public static final String LABEL_IS_NATIVE = "Is native (build for host):";
  
  private Label pkgNameLabel;
  private Label pkgVersionLabel;
  private Label pkgRevisionLabel;
  private Label pkgTypeLabel;
  /**
   * Items sit at fixed positions: 0 Local Folder, 1 Local Archive, 2 Remote Archive. The path
   * listener, the Browse button and getLocationTypeIndex all rely on these indexes.
   */
  private Combo locationTypeCombo;
  private Text locationPathText;
  private Button browsePathButton;
  private Button isNativeCheck;
  
  @Override
  public Control createContents(Composite parent)
  {
    //Create main container
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setFont(parent.getFont());
    
    //Create main area layout
    GridLayout compositeLayout = new GridLayout();
    // Each row is a caption in column one and a value spanning columns two and three. The path row
    // instead splits those two columns between the text field and the Browse button.
    compositeLayout.numColumns = 3;
    compositeLayout.marginHeight = 0;
    compositeLayout.marginWidth = 0;
    composite.setLayout(compositeLayout);
    composite.layout(true, true);
    
    //Create package name labels
    createLabel(composite, SWT.NONE, LABEL_PACKAGE_NAME, null, new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
    pkgNameLabel = createLabel(composite, SWT.NONE, null, null, new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    
    //Create package version labels
    createLabel(composite, SWT.NONE, LABEL_PACKAGE_VERSION, null, new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
    pkgVersionLabel = createLabel(composite, SWT.NONE, null, null, new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    
    //Create package revision labels
    createLabel(composite, SWT.NONE, LABEL_PACKAGE_REVISION, null, new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
    pkgRevisionLabel = createLabel(composite, SWT.NONE, null, null, new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    
    //Create package type label
    createLabel(composite, SWT.NONE, LABEL_PACKAGE_TYPE, null, new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
    pkgTypeLabel = createLabel(composite, SWT.NONE, null, null, new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    
    //Create location type labels and combo box
    createLabel(composite, SWT.NONE, LABEL_LOCATION_TYPE, null, new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
    locationTypeCombo = createCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY, null, new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    locationTypeCombo.add("Local Folder", 0);
    locationTypeCombo.add("Local Archive", 1);
    locationTypeCombo.add("Remote Archive", 2);
    // Widget data is keyed by the display label and holds the stored key, so performOk can turn
    // the combo text back into a key, e.g. "Local Archive" gives "local_archive".
    locationTypeCombo.setData("Local Folder", "local_folder");
    locationTypeCombo.setData("Local Archive", "local_archive");
    locationTypeCombo.setData("Remote Archive", "remote_archive");
    
    //Create location path labels, text field and browse button
    createLabel(composite, SWT.NONE, LABEL_LOCATION_PATH, null, new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
    locationPathText = createText(composite, SWT.BORDER, null, null, new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
    (((GridData)locationPathText.getLayoutData())).widthHint = 250;
    locationPathText.addModifyListener(new ModifyListener()
    {
      @Override
      public void modifyText(ModifyEvent e)
      {
        // Auto-select location type
        String path = locationPathText.getText();
        // An empty path leaves the combo as it is, but updateValid still runs and marks the page
        // invalid.
        if (!path.isEmpty())
        {
          try
          {
            // Try to interpret as a URL
            new URL(path);
            locationTypeCombo.select(2); //Remote
          }
          catch (MalformedURLException e1)
          {
            // Local paths are told apart only by ArchiveUtils.isArchive; anything it rejects,
            // including a path that does not exist, is treated as a folder.
            if (ArchiveUtils.isArchive(new File(path)))
            {
              locationTypeCombo.select(1); //Archive
            }
            else
            {
              locationTypeCombo.select(0); //Folder
            }
          }
        }
        updateValid();  
      }
    });
    browsePathButton = createButton(composite, "Browse", null, new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
    browsePathButton.addSelectionListener(new SelectionListener()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // Browse acts only for the two local types; with Remote Archive selected nothing opens. A
        // null or empty dialog result keeps the current path.
        if (locationTypeCombo.getSelectionIndex() == 1)
        {
          String filePath = openFileDialog(composite.getShell(), null, null);
          if (filePath != null && !filePath.isEmpty()) locationPathText.setText(filePath);
        }
        else if (locationTypeCombo.getSelectionIndex() == 0)
        {
          String dirPath = openDirectoryDialog(composite.getShell(), null, null);
          if (dirPath != null && !dirPath.isEmpty()) locationPathText.setText(dirPath);
        }
      }
      public void widgetDefaultSelected(SelectionEvent e) {}
    });
    
    //Create isNative checkbox
    createLabel(composite, SWT.NONE, LABEL_IS_NATIVE, null, new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
    isNativeCheck = createCheckbox(composite, null, null, new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    
    //Return the main composite
    return composite;
  }

  @Override
  public void initializeContents()
  {
    IPlatformPackage pkg = getPackage();
    // With no package, every widget stays empty.
    if (pkg != null)
    {
      pkgNameLabel.setText(pkg.getName());
      pkgVersionLabel.setText(pkg.getVersion());
      pkgRevisionLabel.setText(pkg.getRevision());
      // Shown as "language (type)", built from the package type and its language.
      pkgTypeLabel.setText(pkg.getType().getLanguage().getName()+" ("+pkg.getType().getName()+")");
      
      locationTypeCombo.select(getLocationTypeIndex(pkg.getSourceLocationType()));
      // setText fires the modify listener, so a non-empty path re-derives the combo choice,
      // replacing the one made just above, and refreshes validity.
      locationPathText.setText(pkg.getSourceLocation());
      
      isNativeCheck.setSelection(pkg.isNative());
    }
  }

  @Override
  public String getTitle()
  {
    return PAGE_TITLE;
  }

  @Override
  public String getDescription()
  {
    return PAGE_DESCRIPTION;
  }

  @Override
  public boolean performOk()
  {
    IPlatformPackage pkg = getPackage();
    
    // When invalid, the package is left untouched and false is returned.
    if (isValid()) //isValid from abstract page
    {
      // Maps the visible label back to its stored key through the widget data set in
      // createContents.
      pkg.setSourceLocationType((String)locationTypeCombo.getData(locationTypeCombo.getText()));
      pkg.setSourceLocation(locationPathText.getText());
      pkg.setNative(isNativeCheck.getSelection());
  
      return true;
    }
    else
    {
      return false;
    }
  }

  @Override
  protected void performDefaults()
  {
    IPlatformPackage pkg = getPackage();
    
    // Only the two location fields are reset. The path setText again triggers auto-selection of
    // the type.
    locationTypeCombo.select(getLocationTypeIndex(pkg.getSourceLocationType()));
    locationPathText.setText(pkg.getSourceLocation());
  }
  
  public void updateValid() //Concrete implementation
  {
    boolean isValid = true;
    
    // Valid only when both the combo text and the path are non-empty; an empty path makes the page
    // invalid whatever type is chosen.
    if (locationTypeCombo.getText().isEmpty())
      isValid = false;
    
    if (locationPathText.getText().isEmpty())
      isValid = false;
    
    setValid(isValid); //setValid from abstract page
  }
    
  /**
   * Accepts either the stored key or its label, so "local_archive" and "Local Archive" both give
   * 1, and "svn" or "Subversion" give 4.
   */
  private int getLocationTypeIndex(String loctype)
  {
    if (loctype != null && !loctype.isEmpty())
    {
      if (loctype.equals("local_folder") ||
          loctype.equals("Local Folder")) return 0;
      else if (loctype.equals("local_archive") ||
          loctype.equals("Local Archive")) return 1;
      else if (loctype.equals("remote_archive") ||
          loctype.equals("Remote Archive")) return 2;
      else if (loctype.equals("git") ||
          loctype.equals("Git")) return 3;
      else if (loctype.equals("svn") ||
          loctype.equals("Subversion")) return 4;
    }
    // Null, empty or unrecognised types fall back to index 2.
    return 2; //default to remote archive
  }
}
