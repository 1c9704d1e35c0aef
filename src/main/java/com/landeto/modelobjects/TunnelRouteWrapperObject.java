package com.landeto.modelobjects;

import serialization.SerializedKey;

/**
 * Wrapper whose single field is read and written under the key "desiredRoutes"; the key comes from
 * the annotation, so renaming the field does not change it.
 */
public class TunnelRouteWrapperObject {
    @SerializedKey("desiredRoutes") public TunnelRouteObject[] desiredRoutes;
}
