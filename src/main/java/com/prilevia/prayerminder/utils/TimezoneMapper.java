package com.prilevia.prayerminder.utils;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.time.ZoneId;
import java.util.Optional;

/**
 * Finds the time zone at a place from the zone boundaries that timeshape ships.
 */
public class TimezoneMapper {

    /**
     * Loading the boundaries takes seconds, so it happens once, on the first lookup.
     */
    private static TimeZoneEngine engine;

    /**
     * Returns the IANA id, such as "Asia/Karachi". Where no zone covers the place (open sea) the
     * id is "unknown", which TimeZone.getTimeZone turns into GMT.
     */
    public static synchronized String latLngToTimezoneString(double lat, double lng) {
        if (engine == null) {
            engine = TimeZoneEngine.initialize();
        }
        Optional<ZoneId> zone = engine.query(lat, lng);
        return zone.isPresent() ? zone.get().getId() : "unknown";
    }
}
