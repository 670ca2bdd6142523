/*
 * Builds the one NewUserRequest message used for both log-in and registration, copying only the
 * string arguments that are present.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos.NewUserRequest;

public class NewUserRequestHelper {

    /**
     * A log-in when purposeIsRegistration is false, an account creation otherwise. Null strings
     * are left unset.
     */
    public static NewUserRequest create(String username, String password, String passwordConfirmation,
                                        boolean termsWasAccepted, boolean purposeIsRegistration, String authenticationToken) {
        // String fields are set only when non-null, since generated protobuf setters reject null
        // with a NullPointerException.
        NewUserRequest.Builder request = NewUserRequest.newBuilder();
        if (username != null) {
            request.setUsername(username);
        }
        if (password != null) {
            request.setPassword(password);
        }
        if (passwordConfirmation != null) {
            request.setPasswordConfirmation(passwordConfirmation);
        }
        // Unlike the strings, the flags have no absent case, so both are set on every call.
        request.setTermsWasAccepted(termsWasAccepted);
        request.setPurposeIsRegistration(purposeIsRegistration);
        if (authenticationToken != null) {
            request.setAuthenticationToken(authenticationToken);
        }
        return request.build();
    }
}
