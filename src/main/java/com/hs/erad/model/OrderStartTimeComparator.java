package com.hs.erad.model;

import java.util.Comparator;

/**
 * By scheduled start time, earliest first.
 */
public class OrderStartTimeComparator implements Comparator<Order> {

    @Override
    public int compare(Order o1, Order o2) {
        // Long.compare, since subtracting millisecond times would not fit an int result.
        return Long.compare(o1.getScheduledStartTime(), o2.getScheduledStartTime());
    }
}
