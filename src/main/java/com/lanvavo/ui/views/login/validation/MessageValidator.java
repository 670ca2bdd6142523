package com.lanvavo.ui.views.login.validation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Checks the messages the account website sends to the local socket.io server. A message is
 * cookie-style text: {@code email=<e-mail>} and optionally {@code token=<authentication token>},
 * separated by ';'. Anything else is rejected, since the server is reachable by every local program.
 */
public final class MessageValidator {

    public static final String EMAIL = "email";
    public static final String TOKEN = "token";
    static final int MAX_LENGTH = 1024;
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("[A-Za-z0-9._%+-]{1,64}@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    /** URL-unreserved characters only: the token is put in URLs without encoding. */
    private static final Pattern TOKEN_PATTERN = Pattern.compile("[A-Za-z0-9._~-]{16,512}");

    private MessageValidator() {
    }

    public static boolean isValid(String message) {
        return parse(message) != null;
    }

    /**
     * Returns the message's values by name (always an e-mail, maybe a token), or null if the
     * message is invalid.
     */
    public static Map<String, String> parse(String message) {
        if (message == null || message.isEmpty() || message.length() > MAX_LENGTH) {
            return null;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (String part : message.split(";", -1)) {
            String pair = part.trim();
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                return null;
            }
            String name = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            Pattern pattern = EMAIL.equals(name) ? EMAIL_PATTERN : TOKEN.equals(name) ? TOKEN_PATTERN : null;
            if (pattern == null || values.containsKey(name) || !pattern.matcher(value).matches()) {
                return null;
            }
            values.put(name, value);
        }
        if (!values.containsKey(EMAIL) || values.get(EMAIL).length() > 254) {
            return null;
        }
        return values;
    }
}
