/*
 * Runs the inherited run() unchanged, so the only difference is the url it is given.
 */
package ltd.pte.wavea.theemptycell;

/**
 * The same POST as RegistrationSendThread, sent to the delete path.
 */
final class RegistrationClearThread extends RegistrationSendThread {
    RegistrationClearThread(GCMRegistration registration, String url, String regId) {
        super(registration, url, regId);
    }
}
