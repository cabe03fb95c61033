package app.time.util;

import java.util.TimeZone;

import app.time.model.AppZone;

public class ZoneDefaults {
    /**
     * Returns the default time zone specific to the device running the app
     */
    public static AppZone defaultZone() {
        // The JVM default zone is read on every call, so a later change to that default is picked
        // up.
        return AppZone.fromTimeZone(TimeZone.getDefault());
    }
}
