/*
 * Gson-mapped holder for an array of desired tunnel routes under "desiredRoutes".
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class TunnelRouteWrapperObject {
    @SerializedName("desiredRoutes") public TunnelRouteObject[] desiredRoutes;
}
