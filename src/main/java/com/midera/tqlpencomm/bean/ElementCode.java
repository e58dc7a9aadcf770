package com.midera.tqlpencomm.bean;

/**
 * An element (OID) code split into its parts: index is the low 16 bits, then SD, SC, SB and SA
 * one byte each above it.
 */
public class ElementCode {

    public int index;
    public int SA;
    public int SB;
    public int SC;
    public int SD;

    @Override
    public String toString() {
        return "SA = " + SA + ", SB = " + SB + ", SC = " + SC + ", SD = " + SD + ", index = " + index;
    }
}
