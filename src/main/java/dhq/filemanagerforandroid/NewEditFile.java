/*
 * Concrete subclass adding nothing; all behaviour comes from NewEditFileBase.
 */
package dhq.filemanagerforandroid;

import dhq.base.NewEditFileBase;

public class NewEditFile extends NewEditFileBase {



}
