package com.landeto.business.responsecontracts;

import q3.c_2;

public class ZIAPostureContract {

    @c_2("high")
    public String high;

    @c_2("med")
    public String medium;

    @c_2("low")
    public String low;

    @Override
    public String toString() {
        // The explicit null checks print "null", the same as plain concatenation would.
        return "high : " + (high!=null?high:"null") +
                ", medium : " + (medium!=null?medium:"null") +
                ", low : " + (low!=null?low:"null");
    }
}
