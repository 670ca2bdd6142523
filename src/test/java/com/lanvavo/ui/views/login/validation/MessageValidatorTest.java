/*
 * Checks MessageValidator on "name=value" pairs joined by "; ". parse returns the pairs as a map
 * when an e-mail address comes with an optional URL-safe token, and isValid turns down every
 * malformed, incomplete or oversized message.
 */
package com.lanvavo.ui.views.login.validation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

class MessageValidatorTest {

    @Test
    void acceptsEmailWithOptionalTokenAndReturnsTheValues() {
        // An address with dots, a plus sign and a subdomain is kept verbatim, and the pairs come
        // back as a map keyed by name.
        assertEquals(Map.of("email", "a.b+c@mail.example.org", "token", "Ab-_9.~Ab-_9.~Ab-_"),
                MessageValidator.parse("email=a.b+c@mail.example.org; token=Ab-_9.~Ab-_9.~Ab-_"));
        assertEquals(Map.of("email", "user@stash.example"), MessageValidator.parse("email=user@stash.example"));
    }

    @Test
    void rejectsEverythingElse() {
        // This token is long enough and URL-safe, so in each case that uses it the message fails
        // only for the reason noted beside it.
        String token = "0123456789abcdef";
        String[] invalid = {
            null, "", "email=", "token=" + token,                       // nothing, or no e-mail
            "email=user@stash.example; name=x",                          // unknown name
            "email=user@stash.example; email=other@stash.example",       // name twice
            "email=user@stash.example;",                                 // empty pair
            "email=user@stash.example; token",                           // pair without '='
            "email=user@localhost", "email=us er@stash.example",         // not an e-mail address
            "email=user@stash.example; token=short",                     // token too short
            "email=user@stash.example; token=" + token + "/",            // token not URL-safe
            "email=user@stash.example; token=" + "a".repeat(1100),        // oversized
        };
        // The message itself is passed as the failure text, so a report shows which input was
        // wrongly accepted. The null entry also shows that isValid answers false rather than
        // throwing.
        for (String message : invalid) {
            assertFalse(MessageValidator.isValid(message), message);
        }
    }
}
