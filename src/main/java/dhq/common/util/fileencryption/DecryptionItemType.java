package dhq.common.util.fileencryption;

/** What a decrypted file is for: which viewer opens it (local/server image, video, office, PDF, text, APK, audio), or sharing. */
public enum DecryptionItemType {
    ForShare, LocalAPK, LocalAudio, LocalImage, LocalOffice, LocalPDF, LocalTxT, LocalVideo, ServerImage, ServerOffice, ServerVideo, TypeOthers
}
