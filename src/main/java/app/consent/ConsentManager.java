package app.consent;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import logging.Logger;

/**
 * Manages the consent flow: consent status checks, consent info updates
 * and presentation of the consent form.
 */
public final class ConsentManager {
    private static final Logger log = Logger.getLogger(ConsentManager.class);

    private final Activity activity;
    private final ConsentInformation consentInfo;
    private final ConsentHost host;
    private ConsentForm consentForm;

    /**
     * The activity must also implement ConsentHost; the same object is kept as both activity and
     * host.
     */
    public <ActivityT extends Activity & ConsentHost> ConsentManager(ActivityT activity) {
        this.activity = activity;
        this.host = activity;
        this.consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        this.consentForm = null;
    }

    private static ConsentRequestParameters buildRequestParams(Activity activity) {
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        builder.setTagForUnderAgeOfConsent(false);
        return builder.build();
    }

    public boolean canRequestAds() {
        int consentStatus = consentInfo.getConsentStatus();
        // UNKNOWN or REQUIRED blocks ads, and every other status, including OBTAINED, allows them.
        return consentStatus != ConsentStatus.UNKNOWN &&
                consentStatus != ConsentStatus.REQUIRED;
    }

    public boolean isConsentObtained() {
        return consentInfo.getConsentStatus() == ConsentStatus.OBTAINED;
    }

    public boolean isConsentRequired() {
        return consentInfo.getConsentStatus() == ConsentStatus.REQUIRED;
    }

    /**
     * Keeps loading and showing the form while the status stays REQUIRED, and notifies the host
     * only once it changes. A load failure ends the flow, and the host is notified unless the
     * status is REQUIRED.
     */
    public void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                activity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm form)  {
                        consentForm = form;
                        
                        // Show the form and check the status again once it is dismissed
                        consentForm.show(
                                activity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError error) {
                                        // After form, check whether consent is OK now
                                        if (consentInfo.getConsentStatus() != ConsentStatus.REQUIRED) {
                                            // Consent no longer required, notify host
                                            host.onConsentFlowComplete();
                                        } else {
                                            // Still not consented, reload form
                                            loadConsentForm();
                                        }
                                    }
                                });
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError error)  {
                        if (consentInfo.getConsentStatus() != ConsentStatus.REQUIRED) {
                            host.onConsentFlowComplete();
                        }
                    }
                });
    }


    /**
     * Requests an update to consent information.
     * If consent is required and a form is available, loads and displays the consent form.
     */
    public void requestConsentUpdate() {
        // The host is notified only when the updated status is not REQUIRED.
        ConsentRequestParameters params = buildRequestParams(activity);

        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // Consent info updated, check if consent form needed
                        if (consentInfo.getConsentStatus() != ConsentStatus.REQUIRED) {
                            // Previously obtained or not required
                            // Notify host - no consent needed or already obtained
                            host.onConsentFlowComplete();
                            return;
                        }

                        // Consent required - load form automatically
                        if (consentInfo.isConsentFormAvailable()) {
                            // When no form is available, the status stays REQUIRED and nothing
                            // happens, so the host is not notified.
                            loadConsentForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError error) {
                        // On a failed update the last known status decides, as on success
                        if (consentInfo.getConsentStatus() != ConsentStatus.REQUIRED) {
                            host.onConsentFlowComplete();
                        }
                    }
                });
    }

    /**
     * Requests an update to consent information with a callback.
     *
     * @param callback Callback to execute when consent is required and a consent form is available
     */
    public void requestConsentUpdateWithCallback(ConsentCallback callback) {
        // Unlike requestConsentUpdate, this never loads the form itself; that is left to the
        // callback.
        ConsentRequestParameters params = buildRequestParams(activity);

        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // Consent info updated, check if consent form needed
                        if (consentInfo.getConsentStatus() != ConsentStatus.REQUIRED) {
                            // Previously obtained or not required - proceed
                            host.onConsentFlowComplete();
                            return;
                        }

                        // Consent required - hand over to the callback
                        if (consentInfo.isConsentFormAvailable()) {
                            // Runs only when the status is REQUIRED and a form is available;
                            // otherwise neither the callback nor the host is called.
                            callback.onConsentFormAvailable();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError error) {
                        // On a failed update the last known status decides, as on success
                        if (consentInfo.getConsentStatus() != ConsentStatus.REQUIRED) {
                            host.onConsentFlowComplete();
                        }
                    }
                });
    }
}
