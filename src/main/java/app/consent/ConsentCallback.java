package app.consent;

/**
 * Told when consent is required and a consent form is available.
 */
public interface ConsentCallback {

    void onConsentFormAvailable();
}
