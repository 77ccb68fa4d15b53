/*
 * Reuses UploadFileFromOut unchanged under a separate activity class.
 */
package dhq.filemanagerforandroid;

public class UploadFileFromOutForView extends UploadFileFromOut {
}
