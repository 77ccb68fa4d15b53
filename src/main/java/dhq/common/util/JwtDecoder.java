package dhq.common.util;

/** Reads claims from a JWT (e.g. an Apple identity token). */
public class JwtDecoder {
    /** Value of the claim key in the token's payload, or null. */
    public static String extractValueFromIdentityToken(String token, String key) { /* STUB */ return null; }
}
