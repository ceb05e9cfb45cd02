// Stand-in for the Vimeo networking library (not served here): why a request failed.
package com.vimeo.networking.model.error;

public class VimeoError {

    private final String message;

    public VimeoError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "VimeoError: " + message;
    }
}
