/*
 * Shows a diagnostic report's text in a confirmation dialog and, when the user confirms, passes a
 * freshly built report to the hosting activity. The show method stores only the text in the
 * fragment arguments. This lets the fragment manager recreate the dialog, for example after
 * rotation, and onCreateDialog reads the text back into the message.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import app.diary.DiagnosticReports;
import app.diary.PreferenceStore;
import app.diary.ReportCallback;

import com.velderia.diary.R;

/**
 * Shows what the diagnostic report holds; its positive button hands the report to the activity,
 * which must be a {@link ReportCallback}.
 */
public final class ExportReportDialog extends AppCompatDialogFragment {
    private static final String TAG = ExportReportDialog.class.getName();
    /**
     * Key written by show and read by onCreateDialog.
     */
    private static final String ARG_TEXT = "reportText";

    public static void show(final DiagnosticReports.Report report, final FragmentManager fm) {
        final ExportReportDialog dialog = new ExportReportDialog();
        final Bundle args = new Bundle();
        args.putString(ARG_TEXT, report.toText());
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The dialog must be opened through show; without arguments requireArguments throws
        // IllegalStateException.
        final String text = requireArguments().getString(ARG_TEXT);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.report_dialog_title)
                .setMessage(getString(R.string.report_dialog_message, text))
                .setPositiveButton(R.string.report_dialog_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        // An activity that is not a ReportCallback makes the cast in sendReport
                        // throw ClassCastException here.
                        sendReport();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * The arguments hold only the report's text, so the report is built again to be sent.
     */
    private void sendReport() {
        ((ReportCallback) requireActivity()).onReportReady(
                new PreferenceStore(requireContext()).getDiagnosticReport().createReport());
    }
}
