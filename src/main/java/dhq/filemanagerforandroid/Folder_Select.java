/*
 * Concrete folder-picker activity that adds nothing to the inherited FolderSelect behaviour.
 */
package dhq.filemanagerforandroid;

import dhq.base.FolderSelect;

public class Folder_Select extends FolderSelect{

}
