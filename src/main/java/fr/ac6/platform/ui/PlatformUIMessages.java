/*
 * Holds localized UI strings as public static fields. The static initializer calls
 * NLS.initializeMessages, which reflectively assigns each field the value of the key with the same
 * name in the fr.ac6.platform.ui.messages bundle. This runs when the class is first loaded, so
 * every field is filled before any code reads it. Adding a message takes both a new field here and
 * a matching key in the properties file.
 */
package fr.ac6.platform.ui;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("restriction")
public class PlatformUIMessages extends NLS {
	  
  /**
   * Base name of the properties bundle; NLS resolves it to messages.properties in the
   * fr/ac6/platform/ui package, plus any locale-specific variants.
   */
  private static final String BUNDLE_NAME = "fr.ac6.platform.ui.messages";
  
  static {
    // Must run in a static block so the fields are bound before any field is read; without it
    // every message would stay null.
    NLS.initializeMessages(BUNDLE_NAME, PlatformUIMessages.class);
  }
  
  // EDITOR
  public static String PlatformLicense_error_message;
  
  /**
   * Field names are the bundle keys themselves, so renaming a field without renaming its key
   * breaks the lookup.
   */
  public static String PlatformEditor_PackagesTreeEditorPage_title;
  public static String PlatformEditor_KernelTableEditorPage_title;
  public static String PlatformEditor_PropertiesEditorPage_title;
  public static String PlatformEditor_ConfigurationsEditorPage_title;
  public static String PlatformEditor_PackageProperty_title;
  public static String PlatformEditor_VariablesEditorPage_title;
  
  public static String PlatformEditor_NewPackage_title;
  public static String PlatformEditor_NewPackage_window;
  public static String PlatformEditor_NewPackage_default_message;
  public static String PlatformEditor_NewPackage_error_message_name;
  public static String PlatformEditor_NewPackage_error_message_name_retrict_char;
  public static String PlatformEditor_NewPackage_error_message_name_already_exists;
  public static String PlatformEditor_NewPackage_error_message_type;
  public static String PlatformEditor_NewPackage_error_message_location_type;
  public static String PlatformEditor_NewPackage_error_message_location;
  
  public static String PlatformEditor_ImportPackage_error_title;
  public static String PlatformEditor_ImportPackage_error_message_malformed_url;
  public static String PlatformEditor_ImportPackage_error_message_cannot_download;
  
  public static String PlatformEditor_RemovePackage_error_title;
  public static String PlatformEditor_RemovePackage_error_message_failed;
  
  public static String PlatformEditor_NewKernel_title;
  public static String PlatformEditor_NewKernel_window;
  
  public static String PlatformEditor_NewRootfs_title;
  public static String PlatformEditor_NewRootfs_window;
  
  public static String BuildSteps_job_title;
  public static String BuildSteps_error_message_name;
  public static String BuildSteps_info_message_name;
  public static String BuildSteps_info_execution_finished;
  public static String BuildSteps_info_tasks_done;

  public static String PlatformEditor_TargetConfig_title;
  public static String PlatformEditor_TargetConfig_window;
}
