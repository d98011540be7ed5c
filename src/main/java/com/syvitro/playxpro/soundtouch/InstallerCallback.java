/*
 * Receives the result of SoundTouchInstaller.install: success or a failure reason.
 */
package com.syvitro.playxpro.soundtouch;

public interface InstallerCallback {
    void onSuccess();
    void onFailure(InstallerException e);
}
