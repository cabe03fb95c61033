package app.stats;

import java.io.Serializable;

/**
 * Two counters of the diagnostic report, printed as "secondary,primary".
 */
public final class Count implements Serializable {

    public final long secondary;
    public final long primary;

    public Count(long secondary, long primary) {
        this.secondary = secondary;
        this.primary = primary;
    }
}
