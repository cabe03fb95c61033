package logging;

/**
 * A logger tagged with the simple name of the class it belongs to. The app only creates loggers;
 * it logs nothing through them.
 */
public final class Logger {

    private final String tag;

    private Logger(final String tag) {
        this.tag = tag;
    }

    public static Logger forClass(final Class<?> cls) {
        return new Logger(cls == null ? "Logger" : cls.getSimpleName());
    }

    public static Logger getLogger(final Class<?> cls) {
        return forClass(cls);
    }
}
