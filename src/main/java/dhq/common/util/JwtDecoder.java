package dhq.common.util;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** Reads claims from a JWT (e.g. an Apple identity token). */
public class JwtDecoder {
    /** Value of the claim key in the token's payload (its second, base64url part), or null. */
    public static String extractValueFromIdentityToken(String token, String key) {
        if (token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length < 2) return null;
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            return claims.has(key) ? claims.get(key).toString() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
