/*
 * Builds a Facility from a facility table row, reading its operating hours as minutes of the day
 * through DateTimeUtilities.parsePeriod.
 */
package com.hs.erad.model;

import com.hs.erad.client.Registry;
import com.hs.util.DateTimeUtilities;

import java.util.List;

public class FacilityBuilder extends Builder {
    private static final String ID = "0FID";
    private static final String NAME = "0FNA";
    private static final String OPERATINGFROM = "0FOF";
    private static final String OPERATINGTO = "0FOT";

    /**
     * Hours that are missing or unreadable give the whole day, 0 to 1440.
     */
    @Override
    public ModelObject buildFromHash(List<String> columns, List<String> values) {
        // A missing ID column is reported, and the code then reads the facility code as "".
        int id = columns.indexOf(ID);
        if (id < 0) {
            Registry.registerException("Column " + ID + " not found");
        }
        int from = DateTimeUtilities.parsePeriod(validateString(values, columns.indexOf(OPERATINGFROM), ""));
        int to = DateTimeUtilities.parsePeriod(validateString(values, columns.indexOf(OPERATINGTO), ""));
        // Each bound falls back on its own, so a from cell of 480 with an unreadable to cell gives
        // 480 to 1440.
        return new Facility(validateString(values, id, ""),
                validateString(values, columns.indexOf(NAME), ""),
                from == -1 ? 0 : from,
                to == -1 ? 1440 : to);
    }
}
