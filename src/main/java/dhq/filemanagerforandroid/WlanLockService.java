/*
 * Service with no own code; all behavior comes from WlanLockServiceBase.
 */
package dhq.filemanagerforandroid;

import dhq.base.WlanLockServiceBase;

public class WlanLockService extends WlanLockServiceBase {


}
