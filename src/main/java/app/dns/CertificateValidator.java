package app.dns;

import android.util.Base64;
import android.util.Log;

import com.landeto.Logger.ZLogger;

import app.util.ExceptionFormatter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Certificate validation helper
 */

public class CertificateValidator {

   private static final String TAG = "CertificateValidator";

   /**
    * get X509Certificate from cert string in PEM format
    *
    * @param certStr cert value
    * @return X509Certificate
    */
   public static X509Certificate parseCertificate(String certStr) {
      X509Certificate crt1 = null;
      try {
         CertificateFactory m_seCertFactory = CertificateFactory.getInstance("X.509");
         byte[] decodedBase64 = Base64.decode(
                 certStr.replaceAll("-----BEGIN CERTIFICATE-----", "")
                         .replaceAll("-----END CERTIFICATE-----", "")
                 , Base64.DEFAULT);
         InputStream tempStream = new ByteArrayInputStream(decodedBase64);
         crt1 = (X509Certificate) m_seCertFactory.generateCertificate(tempStream);
         tempStream.close();
      } catch (IOException | CertificateException ex) {
         ZLogger.errorWithStackTrace(TAG, "Error while converting certificate from string " + certStr, ex);
      } catch (IllegalArgumentException ex) {
         ZLogger.errorWithStackTrace(TAG, "decoding failed for the certStr to Base64 : " + certStr, ex);
      }
      return crt1;
   }

   /**
    * check if the certificate is present on device
    *
    * @param certificate cert
    * @return true if found, false otherwise
    */
   public static boolean isInstalledOnDevice(X509Certificate certificate) {
      for (String keyStoreType : new String[]{"AndroidCAStore", "AndroidKeyStore", "BKS", "JKS", "PKCS12"}) {
         try {
            KeyStore ks = KeyStore.getInstance(keyStoreType);
            if (ks != null) {
               ks.load(null);
               for (Enumeration<String> e = ks.aliases(); e.hasMoreElements(); ) {
                  X509Certificate cert = (X509Certificate) ks.getCertificate(e.nextElement());
                  if (cert == null) {
                     continue;
                  }
                  if (cert.equals(certificate)) {
                     return true;
                  }
               }
            }
         } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException ex) {
            ZLogger.errorWithStackTrace(TAG, "error while validating cert", ex);
         }
      }
      return false;
   }

   /**
    * validate the chain
    *
    * @param postureCert the cert
    * @return true if found, false otherwise
    */
   private static boolean verifyCertificateChain(X509Certificate postureCert) {
      return findMatchingCertificate(postureCert, true);
   }

   /**
    * search the cert
    *
    * @param postureCert the cert
    * @param verifyChain true to verify the device certificates with the posture cert's key,
    *                    false to verify the posture cert with the device certificates' keys
    * @return true if found, false otherwise
    */
   private static boolean findMatchingCertificate(X509Certificate postureCert, boolean verifyChain) {
      try {
         KeyStore ks = KeyStore.getInstance("AndroidCAStore");
         if (ks != null) {
            ks.load(null);
            Enumeration<String> keyStoreAliases = ks.aliases();
            while (keyStoreAliases.hasMoreElements()) {
               X509Certificate c = (X509Certificate) ks.getCertificate(keyStoreAliases.nextElement());
               if (c.equals(postureCert)) {
                  ZLogger.d(TAG, "Found the same certificate on device " + c.getIssuerDN());
                  return true;
               }
               if (c.getIssuerDN().equals(postureCert.getIssuerDN()) && isSignedBy(postureCert, c)) {
                  ZLogger.d(TAG, "certificate  passed : " + c.getIssuerDN().toString());
                  return true;
               }
               try {
                  if (verifyChain) {
                     // device certificate verified with the posture cert's public key
                     c.verify(postureCert.getPublicKey());
                     ZLogger.d(TAG, "cert is validated by : " + c.getSubjectAlternativeNames());
                  } else {
                     // posture cert verified with the device certificate's public key
                     postureCert.verify(c.getPublicKey());
                     ZLogger.d(TAG, "cert is signed by : " + c.getSubjectAlternativeNames());
                  }
                  return true;
               } catch (SignatureException | NoSuchProviderException | InvalidKeyException | NoSuchAlgorithmException | CertificateException ex) {
                  // not verified by this certificate, keep going
               } catch (Exception e) {
                  ZLogger.e(TAG, "cert error: " + e.getLocalizedMessage());
                  Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
               }
            }
         }
      } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException ex) {
         ZLogger.errorWithStackTrace(TAG, "failed to get aliases of certs stored. ", ex);
      }
      return false;
   }

   /**
    * check whether a certificate is signed with the key of another certificate
    *
    * @param cert   the certificate to check
    * @param signer the certificate whose public key is used
    * @return true if the signature verifies, false otherwise
    */
   private static boolean isSignedBy(X509Certificate cert, X509Certificate signer) {
      try {
         cert.verify(signer.getPublicKey());
         return true;
      } catch (GeneralSecurityException ex) {
         return false;
      }
   }

   /**
    * validate client cert
    *
    * @param postureCertStr cert
    * @return true if found, false otherwise
    */
   public static boolean validateClientCertificate(String postureCertStr) {
      X509Certificate postureCert = parseCertificate(postureCertStr);
      boolean certInstallationIsConfirmed = false;
      if (postureCert != null) {
         certInstallationIsConfirmed = isInstalledOnDevice(postureCert);
      }
      if (!certInstallationIsConfirmed) {
         ZLogger.e(TAG, "client certificate is not installed on device");
      }
      boolean succeeded = (postureCert != null && certInstallationIsConfirmed)
              ? verifyCertificateChain(postureCert)
              : false;
      ZLogger.i(TAG, "validateClientCertificate  of the postureCert  : " +
              (postureCert != null ? postureCert.getIssuerDN() : "<null>") +
              (succeeded ? ", succeeded" : ", failed"));
      return succeeded;
   }

   /**
    * verify cert
    *
    * @param postureCert the cert
    * @return true if found, false otherwise
    */
   public static boolean verifyCertificateSignature(X509Certificate postureCert) {
      return findMatchingCertificate(postureCert, false);
   }

   /**
    * validate old cert string
    *
    * @param postureCertStr cert
    * @return  true if found, false otherwise
    */
   public static boolean validateOldPostureCertificate(String postureCertStr) {
      X509Certificate postureCert = parseCertificate(postureCertStr);
      boolean succeeded = (postureCert != null) ? verifyCertificateSignature(postureCert) : false;
      ZLogger.i(TAG, "validateOldPostureCertificate of the postureCert : " +
              (postureCert != null ? postureCert.getIssuerDN() : "<null>") +
              (succeeded ? ", succeeded" : ", failed"));
      return succeeded;
   }
}
