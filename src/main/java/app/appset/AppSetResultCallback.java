/*
 * Receives the service's reply over the binder and completes the waiting task. A non-null
 * LabeledCount becomes an AppSetInfo holding its label and count. A null one completes the task
 * with a null value alongside the status.
 */
package app.appset;

import com.google.android.gms.common.api.Status;

import app.calls.TaskResults;
import app.dto.AppSetInfo;
import app.dto.LabeledCount;
import app.tasks.ResultSource;

final class AppSetResultCallback extends StatusCallbackStub {
    final ResultSource taskSource;

    AppSetResultCallback(AppSetClient client, ResultSource taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void onResult(Status status, LabeledCount label) {
        AppSetInfo dto = null;
        if (label != null) {
            dto = new AppSetInfo(label.getLabel(), label.getCount());
        }

        TaskResults.complete(status, dto, taskSource);
    }
}
