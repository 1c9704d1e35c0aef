/*
 * Immutable pair of an available-memory percentage and a text description; only the text has a
 * getter.
 */
package com.landeto.modelobjects;

public final class  MemoryInfoObject {
    private final double percentAvailable;
    private final String memoryInfoString;

    public MemoryInfoObject(double percentAvailable, String memoryInfoString) {
        this.percentAvailable = percentAvailable;
        this.memoryInfoString = memoryInfoString;

    }

    public String getMemoryInfoString() {
        return memoryInfoString;
    }
}
