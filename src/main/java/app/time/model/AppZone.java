package app.time.model;

import java.io.Serializable;
import java.time.ZoneId;
import java.util.Objects;
import java.util.TimeZone;

/**
 * A time zone in the system.
 */
public final class AppZone implements Serializable {
    /**
     * The time zone representing the UTC time zone
     */
    public static final AppZone UTC = AppZone.fromId("UTC");
    private final ZoneId zoneId;

    AppZone(ZoneId zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Returns a {@link AppZone} from an ID, specified in the form "America/New_York",
     * "America/Chicago", "America/Los_Angeles", etc.
     *
     * @param id The id of the time zone
     */
    public static AppZone fromId(String id) {
        // ZoneId.of throws DateTimeException for an ID it cannot parse or find, rather than
        // falling back to a default zone.
        return new AppZone(ZoneId.of(id));
    }

    /**
     * Returns an {@link AppZone} from a java.util.TimeZone. Only provided to interoperate with
     * Java frameworks that still use it.
     *
     * @param timeZone The java.util.TimeZone
     */
    public static AppZone fromTimeZone(TimeZone timeZone) {
        return new AppZone(timeZone.toZoneId());
    }

    /**
     * Returns the default time zone specific to the device running the app
     */
    public static AppZone systemDefault() {
        // ZoneId.systemDefault is derived from TimeZone.getDefault, so this gives the same zone as
        // ZoneDefaults.defaultZone.
        return new AppZone(ZoneId.systemDefault());
    }

    /**
     * Returns the underlying java.time.ZoneId. Used to interoperate with other parts of
     * the Java date library.
     */
    public ZoneId getZoneId() {
        return this.zoneId;
    }

    /**
     * Returns the java.util.TimeZone representing this AppZone. Only provided to interoperate with
     * Java frameworks that still use it.
     */
    public TimeZone toTimeZone() {
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so converting a
        // zone to TimeZone and back may not return the same zone.
        return TimeZone.getTimeZone(this.zoneId.getId());
    }

    public boolean equals(Object o) {
        // Equality compares ZoneIds, so a region ID and a fixed offset are never equal, even when
        // they apply the same rules.
        return this == o || o != null && getClass() == o.getClass()
                && Objects.equals(this.zoneId, ((AppZone) o).zoneId);
    }

    public int hashCode() {
        return Objects.hash(this.zoneId);
    }

    public String toString() {
        return this.zoneId.toString();
    }
}
