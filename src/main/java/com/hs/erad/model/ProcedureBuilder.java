package com.hs.erad.model;

import com.hs.erad.client.Registry;

import java.util.List;

public class ProcedureBuilder extends Builder {
    private static final String ID = "0PID";
    private static final String NAME = "0PNA";
    private static final String DURATION = "0PDU";
    private static final String BLOCKABLE = "0PBL";

    /**
     * A blockable value starting with lowercase y marks a procedure that blocks may use, as 0ZBL
     * does for orders.
     */
    @Override
    public ModelObject buildFromHash(List<String> columns, List<String> values) {
        // A missing ID column is reported, and the build then goes on with index -1, unless
        // registerException stops it.
        int id = columns.indexOf(ID);
        if (id < 0) {
            Registry.registerException("Column " + ID + " not found");
        }
        // Only a lowercase leading y counts: "Yes" or "Y" leave the procedure not blockable.
        return new Procedure(validateString(values, id, ""),
                validateString(values, columns.indexOf(NAME), ""),
                validateInt(values, columns.indexOf(DURATION), 0),
                validateString(values, columns.indexOf(BLOCKABLE), "").startsWith("y"));
    }
}
