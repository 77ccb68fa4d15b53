/*
 * Another LoginBase subclass with both hooks left empty.
 */
package dhq.filemanagerforandroid;

public class LoginBase3S extends LoginBase {
    @Override
    public void toShowThumbnail() {
    }

    @Override
    public void toBindBackupService(int latGo) {

    }
}
