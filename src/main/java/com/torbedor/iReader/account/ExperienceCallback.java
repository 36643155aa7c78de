/*
 * Receives experience events: a recorder, a loaded response, or an error number.
 */
package com.torbedor.iReader.account;

public interface ExperienceCallback {
    void onExperience(ExperienceRecorder recorder);

    void onExperienceLoaded(AccountExperienceResp r);

    void onExperienceError(int errno);
}
