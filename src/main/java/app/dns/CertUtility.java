/*
 * Collects every certificate in the Android system CA keystore and returns each one as a PEM text
 * block. Each certificate's DER encoding is Base64-wrapped between BEGIN and END markers. Callers
 * get null, not an empty array, when nothing was collected.
 */
package app.dns;

import android.util.Base64;

import com.landeto.Logger.ZLogger;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Certificate handling utilities
 */
public class CertUtility {
   private static final String TAG = "CertUtility";

   /** get system CA certificates in PEM format, or null if none were found */
   public static String[] getSystemCaCertificates() {
      List<String> systemCertsList = new ArrayList<>();
      ZLogger.i(TAG, "Getting system CA certificates.");
      String[] systemCerts = null;
      //Android KeyStore Type (system certs keystore)
      String KEYSTORE_TYPE = "AndroidCAStore";
      KeyStore ks = null;
      try {
         ks = KeyStore.getInstance(KEYSTORE_TYPE);
         if (ks != null) {
            // A keystore must be loaded before its aliases can be read, and this store needs no
            // stream or password.
            ks.load(null, null);
            Enumeration<String> keyStoreAliases = ks.aliases();
            Iterator<String> itr = Collections.list(keyStoreAliases).iterator();
            while (itr.hasNext()) {
               X509Certificate cert = (X509Certificate) ks.getCertificate(itr.next());
               if (cert == null) {
                  continue;
               }
               // Base64.DEFAULT breaks lines and ends with a newline, so the END marker lands on
               // its own line.
               String certStr = "-----BEGIN CERTIFICATE-----\n" +
                       Base64.encodeToString(cert.getEncoded(), Base64.DEFAULT) +
                       "-----END CERTIFICATE-----";
               systemCertsList.add(certStr);
            }
         }
         else {
            ZLogger.i(TAG, "Failed to open " + KEYSTORE_TYPE);
         }
      }
      catch (Exception ex) {
         // A failure partway through keeps the certificates already added, so the result may be
         // partial rather than null.
         ZLogger.errorWithStackTrace(TAG, "Exception while getting system certificates", ex);
      }
      if (!systemCertsList.isEmpty()) {
         systemCerts = new String[systemCertsList.size()];
         systemCertsList.toArray(systemCerts);
      }
      return systemCerts;
   }
}
