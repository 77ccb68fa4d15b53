package dhq.filemanagerforandroid;

import dhq.base.SmsScureActivityByWebInterface;

/**
 * The two-step (SMS) device verification page, started by name ("SmsScureActivityByWeb"); all
 * behaviour comes from SmsScureActivityByWebInterface.
 */
public class SmsScureActivityByWeb extends SmsScureActivityByWebInterface {
}
