/*
 * Immutable result of one posture check, identified by name, udid and posture id, with a boolean
 * outcome that getResultCode reports as 1 or 0. equals and hashCode both use all four fields, so
 * instances work as set members or map keys.
 */
package com.landeto.modelobjects;

import java.util.Objects;

public class PostureProfileTunnelObject {

    private final String name;
    private final long postureId;
    private final boolean result;
    private final String udid;

    /**
     * Arguments are name, udid, postureId, result, which differs from the field declaration order.
     */
    public PostureProfileTunnelObject(String name, String udid, long postureId, boolean result) {

        this.name = name;
        this.udid = udid;
        this.postureId = postureId;
        this.result = result;
    }

    public String getName() {

        return name;
    }

    public long getPostureId() {

        return postureId;
    }

    public int getResultCode() {

        // True maps to 1 and false to 0; toString prints this number rather than the boolean.
        return this.result ? 1 : 0;
    }

    public String getUdid() {

        return udid;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        PostureProfileTunnelObject that = (PostureProfileTunnelObject) o;
        // Name and udid may be null, since Objects.equals treats two nulls as equal and a null and
        // non-null as different.
        return postureId == that.postureId &&
                result == that.result &&
                Objects.equals(name, that.name) &&
                Objects.equals(udid, that.udid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, postureId, udid, result);
    }

    @Override
    public String toString() {
        return "name : " + this.getName() + ", udid : " + this.getUdid() + ", result : " + this.getResultCode() + ", postureId : " + this.getPostureId();
    }
}
