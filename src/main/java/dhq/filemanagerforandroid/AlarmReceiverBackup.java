/*
 * Backup alarm receiver with all behavior inherited from AlarmReceiverBackupBase.
 */
package dhq.filemanagerforandroid;

import dhq.base.AlarmReceiverBackupBase;

public class AlarmReceiverBackup extends AlarmReceiverBackupBase {

}
