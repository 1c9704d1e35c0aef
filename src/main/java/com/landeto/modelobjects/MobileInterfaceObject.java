/*
 * Declares mobile and roaming flags and a list of interface names.
 */
package com.landeto.modelobjects;

import java.util.List;

public class MobileInterfaceObject {


    private boolean isMobile;
    private boolean isRoaming;
    private List<String> mobileInterfaces;
}
