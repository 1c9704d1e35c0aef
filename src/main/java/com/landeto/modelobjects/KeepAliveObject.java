/*
 * Holds three version numbers, a log fetch timestamp and a policy download type, none of which can
 * change after construction. The timestamp and download type are also public fields; getters cover
 * the policy version, posture version and download type.
 */
package com.landeto.modelobjects;

import app.constants.PolicyDownloadType;

public class KeepAliveObject {

    private final long newPolicyVersion;
    private final long newCompanyConfigVersion;
    private final long newPostureVersion;
    public final long logFetchTs;
    public final PolicyDownloadType policyDownloadType;

    /**
     * Parameter order differs from field order: policy version, log fetch timestamp, company
     * config version, posture version, download type.
     */
    public KeepAliveObject(long newPolicyVersion, long logFetchTs, long newCompanyConfigVersion, long newPostureVersion, PolicyDownloadType policyDownloadType) {


        this.newPolicyVersion = newPolicyVersion;
        this.logFetchTs = logFetchTs;
        this.newCompanyConfigVersion = newCompanyConfigVersion;
        this.newPostureVersion = newPostureVersion;
        this.policyDownloadType = policyDownloadType;
    }

    public long getNewPolicyVersion() {

        return newPolicyVersion;
    }

    public long getNewPostureVersion() {

        return newPostureVersion;
    }

    public PolicyDownloadType getPolicyDownloadType() {

        return this.policyDownloadType;
    }
}
