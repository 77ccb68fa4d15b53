package dhq.common.api;

/** TODO-DOC utility class (static members only) (e.g. dhq/common/api/APIBase_huconnection.java:626) */
public class APIUpload {
    public static long uploadSpeedRateFlag;
}
