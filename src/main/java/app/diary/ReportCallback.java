package app.diary;

/**
 * Callback interface that receives a {@link DiagnosticReports.Report}.
 */
public interface ReportCallback {

    void onReportReady(final DiagnosticReports.Report report);

}
