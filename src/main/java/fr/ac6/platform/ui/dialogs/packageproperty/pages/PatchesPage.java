/*
 * Lists the patch files stored in the platform for the current package and lets the user add or
 * delete them. createContents builds a two-column grid with the table on the left and a button
 * column on the right, and initializeContents fills the table from
 * getPackage().getPatches(getPlatform()). Each row keeps its File as item data. Add File, Add
 * Folder and Delete act on the platform at once through ResourcesUtils, then call performDefaults
 * to empty and refill the table. Because changes are written as they happen, performOk has nothing
 * to commit.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.utils.ResourcesUtils;
import fr.ac6.utils.swt.SortTableItemListener;

import java.io.File;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PatchesPage extends PackagePropertyPage
{
  public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.PatchesPage";
  public static final String PAGE_TITLE = "Patches";
  public static final String PAGE_DESCRIPTION = "Stored package patches (*.patch) into the platform.\n"
                                          + "The patches are applied in alpha-numerical order to the project root folder at the \"Apply Patches\" step.";
  
  public static final String TABLE_COLUMN_NAME = "Name";
  public static final String TABLE_COLUMN_SIZE = "Size";
  /**
   * Each row's data holds its File, which the Delete button reads back.
   */
  private Table patchesTable;

  @Override
  public Control createContents(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setFont(parent.getFont());

    // Main area layout
    GridLayout compositeLayout = new GridLayout();
    compositeLayout.numColumns = 2;
    compositeLayout.marginHeight = 0;
    compositeLayout.marginWidth = 0;
    composite.setLayout(compositeLayout);
    composite.layout(true, true);

    createPatchesTableArea(composite);
    createButtonsArea(composite);

    return composite;
  }

  private void createPatchesTableArea(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    composite.setLayout(new GridLayout());

    // Without SWT.MULTI the table allows at most one selected row.
    patchesTable = new Table(composite, SWT.BORDER);
    patchesTable.setHeaderVisible(true);
    patchesTable.setLinesVisible(true);
    patchesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    TableColumn nameColumn = new TableColumn(patchesTable, SWT.LEFT, 0);
    nameColumn.setText(TABLE_COLUMN_NAME);
    nameColumn.setWidth(250);
    // Only the name column gets a sort listener; the size column is not sortable.
    nameColumn.addSelectionListener(new SortTableItemListener());

    TableColumn sizeColumn = new TableColumn(patchesTable, SWT.LEFT, 1);
    sizeColumn.setText(TABLE_COLUMN_SIZE);
    sizeColumn.setWidth(100);
  }

  @Override
  public void initializeContents()
  {
    // Populate patches table
    for (File file : getPackage().getPatches(getPlatform()))
    {
      TableItem item = new TableItem(patchesTable, SWT.NONE);
      item.setText(0, file.getName());
      item.setText(1, getFileSize(file));
      item.setData(file);
    }
  }

  private String getFileSize(File file)
  {
    if (file != null)
    {
      // Integer division truncates to whole kilobytes, so 1536 bytes shows "1Ko" and anything
      // under 1024 bytes shows "0Ko". A null file gives an empty cell.
      long size = file.length() / 1024;
      return Long.toString(size) + "Ko";
    }
    else 
    {
      return ""; 
    }
  }

  private void createButtonsArea(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    // The button column hugs the right edge and keeps its natural width, while the table area
    // takes the spare space.
    composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
    composite.setLayout(new GridLayout());

    createAddFileButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
    createAddFolderButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
    createDeleteButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
  }

  @Override
  public boolean performOk()
  {
    // Always accepts, since the buttons have already changed the platform.
    return true;
  }

  @Override
  protected void performDefaults()
  {
    // Repopulate patches table
    patchesTable.removeAll();
    initializeContents();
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

  
//---------------------------------------------------------------- Sub Buttons ---------------------------------------------------------
  private void createAddFileButton(Composite parent, GridData griddata)
  {
    Button addfileBtn = createButton(parent, "Add File", "Add file patches into platform", griddata);
    addfileBtn.addSelectionListener(new SelectionListener()
    {
      public void widgetSelected(SelectionEvent e)
      {
        String filePath = openFileDialog(parent.getShell(), null, null);
        // A cancelled dialog returns null, and then nothing is copied or refreshed.
        if (filePath != null)
        {
          //Copy file to the platform folder
          ResourcesUtils.copyPatchToPlatform(getPlatform(), getPackage(), new File(filePath), new NullProgressMonitor());
          //Update the list
          performDefaults();
        }
      }

      public void widgetDefaultSelected(SelectionEvent e) {}
    });
  }

  private void createAddFolderButton(Composite parent, GridData griddata)
  {
    Button addfolderBtn = createButton(parent, "Add Folder", "Add patches folder into platform", griddata);
    addfolderBtn.addSelectionListener(new SelectionListener()
    {
      public void widgetSelected(SelectionEvent e)
      {
        String dirPath = openDirectoryDialog(parent.getShell(), null, null);
        // A folder is passed to the same copy call as a single file.
        if (dirPath != null)
        {
          //Copy folder to the platform folder
          ResourcesUtils.copyPatchToPlatform(getPlatform(), getPackage(), new File(dirPath), new NullProgressMonitor());
          //Update the list
          performDefaults();
        }
      }

      public void widgetDefaultSelected(SelectionEvent e) {}
    });
  }

  private void createDeleteButton(Composite parent, GridData griddata)
  {
    Button delBtn = createButton(parent, "Delete", "Delete patches file from platform", griddata);
    delBtn.addSelectionListener(new SelectionListener()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // With no selection the loop is skipped, but the table is still rebuilt.
        for (TableItem item : patchesTable.getSelection())
        {
          ResourcesUtils.deletePatchesFromPlatform(getPlatform(), getPackage(), (File) item.getData());
        }
        //Update the list
        performDefaults();
      }

      public void widgetDefaultSelected(SelectionEvent e) {}
    });
  }
}
