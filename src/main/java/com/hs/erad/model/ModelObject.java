package com.hs.erad.model;

/**
 * Anything the builders make from a table row; the ID is its key in the Registry.
 */
public interface ModelObject {
    /**
     * Unique only within one class, since the Registry keys objects by class and ID.
     */
    public String getID();
}
