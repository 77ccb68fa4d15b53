/*
 * Login screen built on LoginBase with empty thumbnail and backup-service hooks.
 */
package dhq.filemanagerforandroid;

public class Login extends LoginBase {


    @Override
    public void toShowThumbnail() {
    }

    @Override
    public void toBindBackupService(int latGo) {
    }
}
