package app.diary;

import java.io.Serializable;

/**
 * Utility for creating diagnostic reports that contain metadata about
 * the application and stored entries.
 *
 * <p>The class uses an {@link EntryDao} to read statistical counters and constructs
 * a {@link Report} which can be rendered as text. The actual creation is performed
 * by an internal factory class.</p>
 */
public final class DiagnosticReports {

    private final EntryDao repository;
    private final Long firstLaunchTime;

    /**
     * Constructs a new {@code DiagnosticReports} instance with the required
     * dependencies.
     *
     * @param repository      repository used to read statistical information
     * @param firstLaunchTime timestamp of the first application launch
     */
    public DiagnosticReports(final EntryDao repository, final Long firstLaunchTime) {
        this.repository = repository;
        this.firstLaunchTime = firstLaunchTime;
    }

    /**
     * Creates a {@link Report} by delegating to the inner factory.
     *
     * @return a newly created {@link Report}
     */
    public Report createReport() {
        final var factory = new ReportFactory(this.repository, this.firstLaunchTime);
        return factory.buildReport();
    }

    /**
     * Internal factory that constructs a {@link Report} from repository
     * statistics.
     */
    private final static class ReportFactory {

        private final EntryDao repository;
        private final Long firstLaunchTime;

        /**
         * Конструктор.
         *
         * @param repository      репозиторий, из которого читается статистика
         * @param firstLaunchTime дата первого запуска приложения
         */
        private ReportFactory(final EntryDao repository, final Long firstLaunchTime) {
            this.repository = repository;
            this.firstLaunchTime = firstLaunchTime;
        }

        /**
         * Builds a {@link Report} from the current repository statistics.
         *
         * @return a non-null {@link Report}
         */
        Report buildReport() {
            final var proxy = this.repository.getStatistics();
            return new Report("2.11.0", this.firstLaunchTime, proxy);
        }

    }

    /**
     * Immutable value object holding diagnostic information such as application
     * version, the timestamp of the first launch and statistics with entry counters.
     */
    public static final class Report implements Serializable {

        private final String appVersion;
        private final Long firstLaunch;
        private final DayStatistics state;

        /**
         * Constructs a new report holder with precomputed values.
         *
         * @param appVersion  version string of the application
         * @param firstLaunch timestamp of the first app launch (nullable)
         * @param state       statistics read from the repository
         */
        Report(final String appVersion, final Long firstLaunch, final DayStatistics state) {
            this.appVersion = appVersion;
            this.firstLaunch = firstLaunch;
            this.state = state;
        }

        /**
         * Converts the report into a plain text representation.
         *
         * <p>The method builds a simple line-based structure prefixed by
         * "=== start ===" and suffixed by "=== end ===" and includes counters
         * such as {@code oe}, {@code ed}, and grouped statistics composed of
         * pairs separated by commas (secondary,primary).</p>
         *
         * @return a formatted text report
         */
        public String toText() {
            return "=== start ===" + '\n'
                    + "av: " + this.appVersion + '\n'
                    + "fl: " + (this.firstLaunch != null ? this.firstLaunch : 0) + '\n'
                    + "oe: " + this.state.getStartMillis() + '\n'
                    + "ed: " + this.state.getEndMillis() + '\n'
                    + "ec: " + this.state.getDayCount() + ',' + this.state.getEntryCount() + '\n'
                    + "dd: " + this.state.getOrphanDayCountSecondary() + ',' + this.state.getOrphanDayCount() + '\n'
                    + "ei: " + this.state.getEntryIdMin() + ',' + this.state.getEntryIdMax() + '\n'
                    + "di: " + this.state.getDayIdMin() + ',' + this.state.getDayIdMax() + '\n'
                    + "ni: " + this.state.getNodeIdMin() + ',' + this.state.getNodeIdMax() + '\n'
                    + "ne: " + this.state.getEntriesWithoutNode() + '\n'
                    + "nd: " + this.state.getEntriesWithoutDay() + '\n'
                    + "=== end ===";
        }
    }

}
