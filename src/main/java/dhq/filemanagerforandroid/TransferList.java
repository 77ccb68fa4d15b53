/*
 * Declares TransferList, which inherits all of its behavior from TransferTaskListBase.
 */
package dhq.filemanagerforandroid;

import dhq.base.TransferTaskListBase;

public class TransferList extends TransferTaskListBase {

}
