package com.hs.erad.model;

import java.util.List;

/**
 * The formats page sends its data as directives (#DateFormat, #TimeFormat, name format blocks), so
 * its table is usually empty.
 */
public class FormatBuilder extends Builder {
    private static final String NAME = "0MNA";
    private static final String VALUE = "0MVA";

    @Override
    public ModelObject buildFromHash(List<String> columns, List<String> values) {
        // No column is checked or reported; missing ones give an empty name or value.
        return new Format(validateString(values, columns.indexOf(NAME), ""),
                validateString(values, columns.indexOf(VALUE), ""));
    }
}
