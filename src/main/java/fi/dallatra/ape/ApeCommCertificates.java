package fi.dallatra.ape;

import android.content.Context;
import android.util.Log;

import fi.dallatra.ape.comm.SSLSocketFactoryEx;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Trust material limited to the single CA bundled as R.raw.sha256. Factories built from it accept
 * only server chains issuing from that CA.
 */
public class ApeCommCertificates {

	private Logger log = LogManager.getLogger("ACERT");
	private KeyStore ourKeyStore;
	private TrustManagerFactory ourTMF;

	/**
	 * Load SSL certificates for APE server.
	 *
	 * @param context Android activity context to get resources (getResources()).
	 * @throws Exception Thrown if there is an error.
	 */
	public ApeCommCertificates(Context context) throws Exception {
		InputStream caInput = context.getResources().openRawResource(R.raw.sha256);
		log.info("Bundled CA cert inputStream opened successfully.");
		Certificate caCertificate;
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		BufferedInputStream bufferedCaInput = new BufferedInputStream(caInput);
		try {
			caCertificate = cf.generateCertificate(bufferedCaInput);
			log.info("CA loaded: " + ((X509Certificate) caCertificate).getSubjectDN());
		} finally {
			// The stream is closed even when certificate parsing throws.
			Log.d("ACERT", "Closed CA inputStream");
			bufferedCaInput.close();
		}
		
		// Create a KeyStore containing our trusted CAs
		ourKeyStore = KeyStore.getInstance(
				KeyStore.getDefaultType());
		// load(null, null) initialises an empty store; setCertificateEntry throws on an
		// uninitialised KeyStore.
		ourKeyStore.load(null, null /*password*/);
		ourKeyStore.setCertificateEntry("ca", caCertificate);

		// Create a TrustManager that trusts the CAs in our KeyStore
		ourTMF = TrustManagerFactory.getInstance("X509");
		// Must run before getSSLSocketFactory, which reads the trust managers from ourTMF.
		ourTMF.init(ourKeyStore);
		log.debug("TMF algorithm: " + ourTMF.getAlgorithm());

	}  
	
	/**
	 * SSL Socket factory that trusts the bundled CA. Use when establishing SSL connections.
	 * <code>new URL(
	 *  STRING_URL ).openConnection();
	 * ((HttpsURLConnection) connection).setSSLSocketFactory(getSSLSocketFactory());
	 * </code> 
	 *
	 */
	public SSLSocketFactoryEx getSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
		SSLSocketFactoryEx sslf;
        try 
        {
			sslf = new SSLSocketFactoryEx(null,ourTMF.getTrustManagers(), null);
        } 
        catch (Exception e) 
        {  
            throw e;
        }

		return sslf;
	}
}
