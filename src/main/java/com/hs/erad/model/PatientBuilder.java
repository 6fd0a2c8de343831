package com.hs.erad.model;

import com.hs.util.PatientNameFormatter;

import java.util.List;

/**
 * Reads the patient columns of an order row. Blocks have no patient, so missing columns are not
 * reported: they give an empty name and empty IDs.
 */
public class PatientBuilder extends Builder {
    private static final String NAME = "0TNA";
    private static final String ID = "0TID";
    private static final String SSN = "0TSS";

    @Override
    public ModelObject buildFromHash(List<String> columns, List<String> values) {
        // Missing columns give "" from validateString, so blocks get a name parsed from the empty
        // string.
        return new Patient(
                PatientNameFormatter.parseName(validateString(values, columns.indexOf(NAME), "")),
                validateString(values, columns.indexOf(ID), ""),
                validateString(values, columns.indexOf(SSN), ""));
    }
}
