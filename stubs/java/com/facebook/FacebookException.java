package com.facebook;

/** Stand-in for Facebook's unchecked exception. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
