/*
 * Checked error for a failed install step, optionally wrapping the lower-level cause.
 */
package com.syvitro.playxpro.soundtouch;

public class InstallerException extends Exception {
    public InstallerException(String message) {
        super(message);
    }

    public InstallerException(String message, Exception nested) {
        super(message, nested);
    }
}
