package app.consent;

/**
 * Implemented by the activity that hosts the consent flow.
 */
public interface ConsentHost {

    /** Called by {@link ConsentManager} when the flow ended without a pending consent. */
    void onConsentFlowComplete();
}
