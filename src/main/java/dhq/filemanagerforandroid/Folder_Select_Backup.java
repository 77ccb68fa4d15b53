/*
 * Concrete activity that uses the inherited FolderSelect_Backup behaviour unchanged.
 */
package dhq.filemanagerforandroid;

import dhq.base.FolderSelect_Backup;

public class Folder_Select_Backup extends FolderSelect_Backup{
	
}
