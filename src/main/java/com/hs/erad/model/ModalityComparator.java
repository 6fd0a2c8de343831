package com.hs.erad.model;

import java.util.Comparator;

/**
 * By position, the order in which the server listed the modalities.
 */
public class ModalityComparator implements Comparator<ModalityInterface> {

    @Override
    public int compare(ModalityInterface m1, ModalityInterface m2) {
        // Integer.compare cannot overflow, as subtracting positions could.
        return Integer.compare(m1.getPosition(), m2.getPosition());
    }
}
