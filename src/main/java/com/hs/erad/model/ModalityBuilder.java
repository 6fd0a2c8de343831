/*
 * Turns one row of column codes and values into a Modality, resolving its facility in the registry
 * and filling operating hours and working days from optional columns. A missing name, ID or
 * facility column, or an unknown facility code, is reported through Registry.registerException.
 * Operating hours that are absent keep 0 and 1440, and a value that parses to -1 falls back to the
 * facility's own hours, or to 0 and 1440 when no facility was found.
 */
package com.hs.erad.model;

import com.hs.erad.client.Registry;
import com.hs.util.DateTimeUtilities;
import com.hs.util.StringUtilities;

import java.util.BitSet;
import java.util.List;

public class ModalityBuilder extends Builder{
    private static final String ID = "0DID";
    private static final String NAME = "0DNA";
    private static final String FACILITYID = "0DFA";
    private static final String OPERATINGFROM = "0DOF";
    private static final String OPERATINGTO = "0DOT";
    private static final String OPERATINGDAYS = "0DOD";
    /**
     * Static and never reset, so it is shared by every builder instance and numbers modalities in
     * the order they are built across the run.
     */
    private static int POSITION = 0;

    @Override
    public ModelObject buildFromHash(List<String> modalityHashColumns, List<String> strings) {
        // indexOf gives -1 for an absent column code; each index is either tested before use or
        // handed to validateString together with a fallback value.
        int modalityname = modalityHashColumns.indexOf(NAME);
        int modalityID = modalityHashColumns.indexOf(ID);
        int facilityID = modalityHashColumns.indexOf(FACILITYID);
        int operatingFrom_ = modalityHashColumns.indexOf(OPERATINGFROM);
        int operatingTo_ = modalityHashColumns.indexOf(OPERATINGTO);
        int operatingDays_ = modalityHashColumns.indexOf(OPERATINGDAYS);

        int operatingFrom = 0;
        int operatingTo = 1440;

        if (modalityname < 0) {
            Registry.registerException("Column " + NAME + " not found");
        }
        if ((modalityID < 0)) {
            Registry.registerException("Column " + ID + " not found");
        }
        if (facilityID < 0) {
            Registry.registerException("Column " + FACILITYID + " not found");
        }

        String modality_id = validateString(strings, modalityID, "");
        String name = validateString(strings, modalityname, "");
        String operatingDays = validateString(strings, operatingDays_, "");

        String facilityid = validateString(strings, facilityID, "");
        // The code passes through cut with limit 64 before the registry lookup, the same limit
        // applied to the ID and name given to the constructor.
        facilityid = StringUtilities.cut(facilityid, 64);
        Facility facility = (Facility) Registry.getInstance().get(Facility.class, facilityid);
        if (facility == null) {
            Registry.registerException("Unknown facility with code " + facilityid);
        }
        if (operatingFrom_ >= 0) {
            String operatingFrom_String = validateString(strings, operatingFrom_, "___NULL___");
            operatingFrom = DateTimeUtilities.parsePeriod(operatingFrom_String);
            // A result of -1 takes the facility's start instead; the null check keeps this step
            // working after an unknown facility was reported.
            if (operatingFrom == -1) {
                operatingFrom = facility == null ? 0 :
                        facility.getOperatingFrom();
            }

        }
        if (operatingTo_ >= 0) {
            String operatingTo_String = validateString(strings, operatingTo_, "___NULL___");
            operatingTo = DateTimeUtilities.parsePeriod(operatingTo_String);
            if (operatingTo == -1) {
                operatingTo = facility == null ? 1440 : facility.getOperatingTo();
            }

        }

        Modality modality= new Modality(StringUtilities.cut(modality_id,
                64),
                StringUtilities.cut(name, 64),
                facility,
                operatingFrom,
                operatingTo
        );
        // Post-increment: the first modality built gets position 0, the second 1, and so on.
        modality.setPosition(POSITION++);
        // Overrides the constructor's default working days with the seven bits from the column; an
        // absent or empty column keeps the defaults.
        BitSet b = StringUtilities.extractBits(operatingDays, 7);
        System.out.println(name + " " + b);

        // Tests the raw column text rather than the extracted bits, so any non-empty string
        // replaces the defaults, even one whose extracted bits are all clear.
        if (operatingDays.length() > 0) {
            modality.setWorkingDays(b);
        }
        return modality;
    }


}
