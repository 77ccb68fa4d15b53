package dhq.common.data;

/** TODO-DOC utility class (static members only) (e.g. dhq/base/AppCoreBase.java:88) */
public class CommonParams {
    public static final String DHQ_SP_NAME = "DHQ_SP";
}
