package dhq.filemanagerforandroid;

/** TODO-DOC base class of UploadFileFromOutForView (e.g. ) */
public class UploadFileFromOut {
}
