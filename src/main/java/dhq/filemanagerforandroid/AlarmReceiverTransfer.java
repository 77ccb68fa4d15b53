/*
 * Transfer alarm receiver with all behavior inherited from AlarmReceiverTransferBase.
 */
package dhq.filemanagerforandroid;

import dhq.base.AlarmReceiverTransferBase;

public class AlarmReceiverTransfer extends AlarmReceiverTransferBase {

}
