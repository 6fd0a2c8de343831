package com.hs.erad.model;

import java.util.List;

/**
 * The reasons page sends its data as a #Reasons directive, so its table is usually empty.
 */
public class ReasonBuilder extends Builder {
    private static final String TEXT = "0RTX";

    @Override
    public ModelObject buildFromHash(List<String> columns, List<String> values) {
        // Unlike ProcedureBuilder, a missing 0RTX column is not reported here.
        return new Reason(validateString(values, columns.indexOf(TEXT), ""));
    }
}
