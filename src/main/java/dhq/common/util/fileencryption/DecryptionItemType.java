package dhq.common.util.fileencryption;

/** TODO-DOC enum (or constants holder) — constants: ForShare, LocalAPK, LocalAudio, LocalImage, LocalOffice, Loc (e.g. dhq/base/FMActivityBase.7.java:546) */
public enum DecryptionItemType {
    ForShare, LocalAPK, LocalAudio, LocalImage, LocalOffice, LocalPDF, LocalTxT, LocalVideo, ServerImage, ServerOffice, ServerVideo, TypeOthers
    ;
}
