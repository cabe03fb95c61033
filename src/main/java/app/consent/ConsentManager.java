package app.consent;

import android.app.Activity;

import c2.e_2;
import c2.f_2;

import logging.Logger;

/**
 * Manages the consent flow: consent status checks, consent info updates
 * and presentation of the consent form.
 */
public final class ConsentManager {
    private static final Logger log = Logger.getLogger(ConsentManager.class);

    private final Activity activity;
    private final c2.c_2 consentInfo;
    private final ConsentHost host;
    private c2.b_2 consentForm;

    /**
     * The activity must also implement ConsentHost; the same object is kept as both activity and
     * host.
     */
    public <ActivityT extends Activity & ConsentHost> ConsentManager(ActivityT activity) {
        this.activity = activity;
        this.host = activity;
        this.consentInfo = f_2.a(activity);
        this.consentForm = null;
    }

    private static c2.d_2 buildRequestParams(Activity activity) {
        c2.d_2.a_2 builder = new c2.d_2.a_2();
        builder.b(false);
        return builder.a();
    }

    public boolean canRequestAds() {
        int consentStatus = consentInfo.a();
        // Status 0 or 2 blocks ads, and every other value, including 3, allows them.
        return consentStatus != 0 &&
                consentStatus != 2;
    }

    public boolean isConsentObtained() {
        return consentInfo.a() == 3;
    }

    public boolean isConsentRequired() {
        return consentInfo.a() == 2;
    }

    /**
     * Keeps loading and showing the form while status stays 2, and notifies the host only once it
     * changes. A load failure ends the flow, and the host is not notified.
     */
    public void loadConsentForm() {
        f_2.b(
                activity,
                new f_2.b_2() {
                    @Override
                    public void a(c2.b_2 form)  {
                        consentForm = form;
                        
                        // Show the form and check the status again once it is dismissed
                        consentForm.a(
                                activity,
                                new c2.b_2.a_2() {
                                    @Override
                                    public void a(e_2 error) {
                                        // After form, check whether consent is OK now
                                        if (consentInfo.a() != 2) {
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
                new f_2.a_2() {
                    @Override
                    public void b(e_2 error)  {
                    }
                });
    }


    /**
     * Requests an update to consent information.
     * If consent is required and a form is available, loads and displays the consent form.
     */
    public void requestConsentUpdate() {
        // The host is notified only when the updated status is not 2.
        c2.d_2 params = buildRequestParams(activity);

        consentInfo.c(
                activity,
                params,
                new c2.c_2.b_2() {
                    @Override
                    public void a() {
                        // Consent info updated, check if consent form needed
                        if (consentInfo.a() != 2) {
                            // Previously obtained or not required
                            // Notify host - no consent needed or already obtained
                            host.onConsentFlowComplete();
                            return;
                        }

                        // Consent required - load form automatically
                        if (consentInfo.b()) {
                            // When no form is available, status stays 2 and nothing further
                            // happens, so the host is not notified.
                            loadConsentForm();
                        }
                    }
                },
                new c2.c_2.a_2() {
                    @Override
                    public void a(e_2 error) {
                        // Update failures are ignored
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
        c2.d_2 params = buildRequestParams(activity);

        consentInfo.c(
                activity,
                params,
                new c2.c_2.b_2() {
                    @Override
                    public void a() {
                        // Consent info updated, check if consent form needed
                        if (consentInfo.a() != 2) {
                            // Previously obtained or not required - proceed
                            host.onConsentFlowComplete();
                            return;
                        }

                        // Consent required - hand over to the callback
                        if (consentInfo.b()) {
                            // Runs only when status is 2 and a form is available; otherwise
                            // neither the callback nor the host is called.
                            callback.onComplete();
                        }
                    }
                },
                new c2.c_2.a_2() {
                    @Override
                    public void a(e_2 error) {
                        // Update failures are ignored
                    }
                });
    }
}
