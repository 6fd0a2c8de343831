/*
 * Orders facilities by name with String.compareTo, which is case-sensitive, and breaks ties by
 * facility code.
 */
package com.hs.erad.model;

import java.util.Comparator;

/**
 * By name, then by code.
 */
public class FacilityComparator implements Comparator<Facility> {

    @Override
    public int compare(Facility f1, Facility f2) {
        int result = f1.getFacilityName().compareTo(f2.getFacilityName());
        return result != 0 ? result : f1.getFacilityCode().compareTo(f2.getFacilityCode());
    }
}
