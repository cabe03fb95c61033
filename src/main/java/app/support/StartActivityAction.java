/*
 * Deferred action that starts an activity for a result when executed; a null intent makes execute
 * do nothing.
 */
package app.support;

import android.app.Activity;
import android.content.Intent;

final class StartActivityAction extends Action {
    final Intent intent;
    final Activity activity;
    final int requestCode;

    StartActivityAction(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void execute() {
        if (this.intent != null) {
            // The result returns to the activity's onActivityResult tagged with requestCode.
            this.activity.startActivityForResult(this.intent, this.requestCode);
            return;
        }
    }
}
