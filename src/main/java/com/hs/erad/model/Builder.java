package com.hs.erad.model;

import com.hs.erad.client.Registry;
import com.hs.util.StringUtilities;

import java.util.List;

/**
 * Makes a model object from one table row. The columns are the codes of the #Columns line, the
 * values the row's cells in the same order.
 */
public abstract class Builder {

    /**
     * A cell holding this marker counts as empty, like a blank cell.
     */
    private static final String NULLMARKER = "___NULL___";

    public abstract ModelObject buildFromHash(List<String> columns, List<String> values);

    /**
     * Splits the row on tabs, builds, and registers the object under its class and ID, where the
     * builders of later tables look it up.
     */
    public ModelObject buildFromString(List<String> columns, String line) {
        // A row can have fewer cells than columns; the validate methods give the default for the
        // missing ones.
        ModelObject object = buildFromHash(columns, StringUtilities.explode(line, "\t"));
        // Registered even when building reported errors, so later tables still find the object.
        Registry.getInstance().register(object);
        return object;
    }

    /**
     * The cell at index, or dflt when the column is missing (index -1), the row is too short, or
     * the cell is empty or the null marker.
     */
    protected String validateString(List<String> values, int index, String dflt) {
        // indexOf gives -1 for a missing column, which lands here.
        if (index < 0 || index >= values.size()) {
            return dflt;
        }
        String value = values.get(index);
        if (value == null || value.length() == 0 || NULLMARKER.equals(value)) {
            return dflt;
        }
        return value;
    }

    /**
     * Like validateString for a whole number; a cell that is not one is reported and gives dflt.
     */
    protected int validateInt(List<String> values, int index, int dflt) {
        String value = validateString(values, index, null);
        if (value == null) {
            return dflt;
        }
        try {
            // Trimmed, so " 15" reads as 15; "abc" is reported and gives dflt.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Registry.registerException("Not a number: " + value);
            return dflt;
        }
    }
}
