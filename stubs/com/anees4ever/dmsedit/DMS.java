/*
 * Stand-in for the DMS helper of the com.anees4ever.dmsedit library, which no reachable registry
 * serves: decimal degrees to degrees, minutes and seconds.
 */
package com.anees4ever.dmsedit;

import java.util.Locale;

public class DMS {

    /** For example 12.95288, 77.627403 gives 12°57'10.4"N 77°37'38.7"E. */
    public static String parseDDtoDMS(double lat, double lon) {
        return toDMS(lat, lat < 0 ? "S" : "N") + " " + toDMS(lon, lon < 0 ? "W" : "E");
    }

    private static String toDMS(double degrees, String hemisphere) {
        // Rounded once to tenths of a second, so that 59.96" carries into the next minute.
        long tenths = Math.round(Math.abs(degrees) * 36000);
        return String.format(Locale.US, "%d\u00B0%d'%.1f\"%s",
                tenths / 36000, (tenths % 36000) / 600, (tenths % 600) / 10.0, hemisphere);
    }
}
