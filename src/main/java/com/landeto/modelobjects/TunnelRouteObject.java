package com.landeto.modelobjects;

import q3.c_2;

/**
 * There is no constructor or validation. address starts as null, and isExclude and mask start at
 * 0.
 */
public class TunnelRouteObject {
    @c_2("address")
    public String address;
    @c_2("isExclude")
    public int isExclude;
    @c_2("mask")
    public int mask;
}
