package dhq.common.data;

/** Shared constants of the library (preference file names). */
public class CommonParams {
    public static final String DHQ_SP_NAME = "DHQ_SP";
}
