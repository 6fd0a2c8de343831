package com.hs.erad.client;

import com.hs.erad.model.Order;

import java.awt.datatransfer.DataFlavor;

/**
 * The flavor of an Order carried by drag and drop inside the applet.
 */
public class OrderDataFlavor
{
    /**
     * One shared instance; OrderTransferable matches flavors against it with equals.
     */
    private static final DataFlavor FLAVOR = new DataFlavor(Order.class, "Order");

    public static DataFlavor getDataFlavor()
    {
        return FLAVOR;
    }
}
