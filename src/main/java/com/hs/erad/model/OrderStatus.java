package com.hs.erad.model;

/**
 * The state of an order by the server's code: 1 ordered (pending), 2 scheduled, 3 checked in,
 * 4 completed. Codes compare in that order; any other code still gives a status.
 */
public class OrderStatus {

    public static final OrderStatus ORDERED = new OrderStatus(1, "Ordered");
    /**
     * Private: reachable only through getStatus.
     */
    private static final OrderStatus SCHEDULED = new OrderStatus(2, "Scheduled");
    public static final OrderStatus CHECKEDIN = new OrderStatus(3, "Checked in");
    private static final OrderStatus COMPLETED = new OrderStatus(4, "Completed");

    private Integer m_code;
    private String m_sname;

    private OrderStatus(Integer code, String name) {
        m_code = code;
        m_sname = name;
    }

    /**
     * The known codes give the shared constants, so they compare by identity; any other code
     * gives a new status named "Status <code>".
     */
    public static OrderStatus getStatus(Integer code) {
        // The code must not be null: intValue then throws.
        switch (code.intValue()) {
            case 1: return ORDERED;
            case 2: return SCHEDULED;
            case 3: return CHECKEDIN;
            case 4: return COMPLETED;
            // An unknown code gives a new object on each call, so two of them are never identical.
            default: return new OrderStatus(code, "Status " + code);
        }
    }

    public Integer getStatusCode() {
        return m_code;
    }

    /**
     * False only for a pending order.
     */
    public boolean isScheduled() {
        // An identity check, which holds because getStatus always returns the shared constant for
        // code 1.
        return this != ORDERED;
    }

    @Override
    public String toString() {
        return m_sname;
    }
}
