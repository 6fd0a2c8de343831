/*
 * Turns an exam table row into an Exam, looking up its modality and its procedure in the Registry
 * by the IDs in the row's cells.
 */
package com.hs.erad.model;

import com.hs.erad.client.Registry;

import java.util.List;

public class ExamBuilder extends Builder {
    private static final String ID = "0EID";
    private static final String MODALITY = "0EDI";
    private static final String PROCEDURE = "0EPI";
    private static final String DURATION = "0EDU";

    /**
     * The modality and procedure come from the Registry, so their tables must be read first. An
     * exam without a duration of its own takes its procedure's.
     */
    @Override
    public ModelObject buildFromHash(List<String> columns, List<String> values) {
        int id = columns.indexOf(ID);
        // A missing ID column is reported here, and validateString then gets index -1, so the
        // exam's ID becomes "".
        if (id < 0) {
            Registry.registerException("Column " + ID + " not found");
        }
        String modalityID = validateString(values, columns.indexOf(MODALITY), "");
        String procedureID = validateString(values, columns.indexOf(PROCEDURE), "");
        // The lookup uses Modality.class as the key class, then casts the result to the interface;
        // a blank modality cell is looked up as "".
        ModalityInterface modality = (ModalityInterface) Registry.getInstance().get(Modality.class, modalityID);
        if (modality == null) {
            Registry.registerException("Unknown modality with ID " + modalityID);
        }
        Procedure procedure = (Procedure) Registry.getInstance().get(Procedure.class, procedureID);
        if (procedure == null) {
            Registry.registerException("Unknown procedure with ID " + procedureID);
        }
        // The fallback comes from the procedure, so an empty 0EDU cell with a 30-minute procedure
        // gives 30; if the procedure is unknown, the fallback is 0.
        int duration = validateInt(values, columns.indexOf(DURATION),
                procedure == null ? 0 : procedure.getProcedureDuration());
        return new Exam(validateString(values, id, ""), modality, procedure, duration);
    }
}
