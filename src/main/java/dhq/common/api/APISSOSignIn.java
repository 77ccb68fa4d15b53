package dhq.common.api;

/** Sign-in with a third party's identity token (Google, Apple). */
public class APISSOSignIn {
    /** The client app that signs in. */
    public enum ClientName {
        fm
    }

    /** Who issued the identity token. */
    public enum SupplyType {
        Apple, Google
    }
}
