/*
 * Read access to a modality's identity, facility, display position, operating range and working
 * days, plus a setter for the working-day mask.
 */
package com.hs.erad.model;

import java.util.BitSet;

public interface ModalityInterface extends ModelObject {
    public String getModalityName();
    public String getModalityID();

    public Facility getFacility();
    public String getFacilityID();

    public int getPosition();
    public int getOperatingFrom();
    public int getOperatingTo();
    public boolean isWorkingDay(int i);
    public void setWorkingDays(BitSet workingDays);
}
