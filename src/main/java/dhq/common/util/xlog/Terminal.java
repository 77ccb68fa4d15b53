package dhq.common.util.xlog;

/** Where an XLog line goes. */
public enum Terminal {
    Console, File
}
