/*
 * Gson-mapped posture rule attached to a device. It holds udid, a name, a numeric postureId and
 * type, and seven optional lists: disk encryption states, unauthorized modification states, certs,
 * clientCerts, file paths, ownership entries and OS versions. toString builds one text fragment
 * per list by wrapping each element's own toString in braces followed by ", ", then joins every
 * field into one line. An absent list prints null and an empty one prints {}. A list holding one
 * disk status of 1 prints {{status : 1}, }.
 */
package app.contracts;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DevicePosture {
    @SerializedName("udid")
    public String udid;
    /**
     * postureId and type are primitives, so a missing JSON key leaves them at 0.
     */
    @SerializedName("postureId")
    public long postureId;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public int type;
    /**
     * The element types DiskEncryptionStatus and ModificationStatus each hold one int status.
     */
    @SerializedName("diskEncryption")
    public List<DiskEncryptionStatus> diskEncryption;
    @SerializedName("unauthorizedModification")
    public List<ModificationStatus> unauthorizedModification;
    /**
     * Both certificate lists use CertificateInfo, whose toString prints HIDDEN for certificate
     * bodies, so this toString never shows them.
     */
    @SerializedName("certs")
    public List<CertificateInfo> certs;
    @SerializedName("clientCerts")
    public List<CertificateInfo> clientCerts;
    @SerializedName("filePaths")
    public List<FilePathInfo> filePaths;
    /**
     * OwnershipEntry supplies its own toString for the ownership fragment.
     */
    @SerializedName("ownership")
    public List<OwnershipEntry> ownership;
    /**
     * JSON key osVersions fills osVersionContracts, and toString labels it osVersions again.
     */
    @SerializedName("osVersions")
    public List<OsVersionInfo> osVersionContracts;

    @Override
    public String toString() {
        // Each of the seven builders stays empty for both a null list and an empty list; only the
        // final return tells those two cases apart.
        StringBuilder sDiskEncryption = new StringBuilder();
        if (diskEncryption != null && !diskEncryption.isEmpty()) {
            for (DiskEncryptionStatus diskEnc : diskEncryption) {
                sDiskEncryption.append("{");
                sDiskEncryption.append(diskEnc.toString());
                sDiskEncryption.append("}, ");
            }
        }

        StringBuilder sUnauthorizedModification = new StringBuilder();
        if (unauthorizedModification != null && !unauthorizedModification.isEmpty()) {
            for (ModificationStatus unathorizedModify : unauthorizedModification) {
                sUnauthorizedModification.append("{");
                sUnauthorizedModification.append(unathorizedModify.toString());
                sUnauthorizedModification.append("}, ");
            }
        }

        StringBuilder sCerts = new StringBuilder();
        if (certs != null && !certs.isEmpty()) {
            for (CertificateInfo cert : certs) {
                sCerts.append("{");
                sCerts.append(cert.toString());
                sCerts.append("}, ");
            }
        }

        StringBuilder sClientCerts = new StringBuilder();
        if (clientCerts != null && !clientCerts.isEmpty()) {
            for (CertificateInfo clientCert : clientCerts) {
                sClientCerts.append("{");
                sClientCerts.append(clientCert.toString());
                sClientCerts.append("}, ");
            }
        }

        StringBuilder sFilePaths = new StringBuilder();
        if (filePaths != null && !filePaths.isEmpty()) {
            for (FilePathInfo filePath : filePaths) {
                sFilePaths.append("{");
                sFilePaths.append(filePath.toString());
                sFilePaths.append("}, ");
            }
        }

        StringBuilder sOwnership = new StringBuilder();
        if (ownership != null && !ownership.isEmpty()) {
            for (OwnershipEntry ownershipEntry : ownership) {
                sOwnership.append("{");
                sOwnership.append(ownershipEntry.toString());
                sOwnership.append("}, ");
            }
        }

        StringBuilder sOsVersionContracts = new StringBuilder();
        if (osVersionContracts != null && !osVersionContracts.isEmpty()) {
            for (OsVersionInfo osVersionContract : osVersionContracts) {
                sOsVersionContracts.append("{");
                sOsVersionContracts.append(osVersionContract.toString());
                sOsVersionContracts.append("}, ");
            }
        }

        // Fields print in declaration order, so two file paths a and b appear as filePaths :
        // {{path : a}, {path : b}, }.
        return "udid : " + udid +
                ", postureId : " + postureId +
                ", name : " + name +
                ", type : " + type +
                ", diskEncryption : " +
                (diskEncryption != null ? "{" + sDiskEncryption + "}" : "null") +
                ", unauthorizedModification : " +
                (unauthorizedModification != null ? "{" + sUnauthorizedModification + "}" : "null") +
                ", certs : " +
                (certs != null ? "{" + sCerts + "}" : "null") +
                ", clientCerts : " +
                (clientCerts != null ? "{" + sClientCerts + "}" : "null") +
                ", filePaths : " +
                (filePaths != null ? "{" + sFilePaths + "}" : "null") +
                ", ownership : " +
                (ownership != null ? "{" + sOwnership + "}" : "null") +
                ", osVersions : " +
                (osVersionContracts != null ? "{" + sOsVersionContracts + "}" : "null");
    }
}
