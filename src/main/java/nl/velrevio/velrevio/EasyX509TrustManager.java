/*
 * Wraps the default X509 trust manager built from a given keystore. Client checks and accepted
 * issuers pass straight through. Server checks first reorder the presented chain in place so each
 * certificate is followed by its issuer, then hand the reordered array to the default manager,
 * which makes the trust decision and throws CertificateException on rejection.
 */
package nl.velrevio.velrevio;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * {@link X509TrustManager} that reorders the server certificate chain and
 * then delegates to the default trust manager.
 * 
 */
public class EasyX509TrustManager implements X509TrustManager {

	/**
	 * Set once in the constructor to the first manager the factory returns; every method delegates
	 * to it.
	 */
	private X509TrustManager standardTrustManager = null;

	/**
	 * Constructor for EasyX509TrustManager.
	 * 
	 */
	public EasyX509TrustManager(KeyStore keystore)
			throws NoSuchAlgorithmException, KeyStoreException {
		super();
		// The default algorithm and the keystore passed in decide which trust anchors the wrapped
		// manager accepts.
		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keystore);
		TrustManager[] trustmanagers = factory.getTrustManagers();
		if (trustmanagers.length == 0) {
			throw new NoSuchAlgorithmException("no trust manager found");
		}
		// Assumes the first manager is an X509TrustManager; if it is not, the cast throws
		// ClassCastException.
		this.standardTrustManager = (X509TrustManager) trustmanagers[0];
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(X509Certificate[],
	 *      String authType)
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] certificates,
			String authType) throws CertificateException {
		this.standardTrustManager.checkClientTrusted(certificates, authType);
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(X509Certificate[],
	 *      String authType)
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] certificates,
			String authType) throws CertificateException {
		// A chain of a single certificate needs no ordering and goes straight to the delegate.
		if (certificates.length > 1) {
			// reorder the chain so that each certificate is followed by its issuer
			int idx = 0;
			boolean foundInChain;
			do {
				foundInChain = false;
				// Searches only positions after idx, so certificates already placed are never
				// moved again. For example, [leaf, root, intermediate] becomes [leaf,
				// intermediate, root] on the first pass; the second pass finds root already next,
				// and the third finds nothing later and stops.
				for (int cdx = idx + 1; cdx < certificates.length; cdx++) {
					X509Certificate ca = certificates[idx];
					X509Certificate cp = certificates[cdx];
					if (ca.getIssuerDN().equals(cp.getSubjectDN())) {
						if (cdx != (idx + 1)) {
							X509Certificate c = certificates[cdx];
							certificates[cdx] = certificates[idx + 1];
							certificates[idx + 1] = c;
						}
						foundInChain = true;
						break;
					}
				}
				// Stops at the first certificate whose issuer is not found later in the array; any
				// certificates left unmatched stay after it.
				if (!foundInChain)
					break;
				idx++;
			} while (idx < certificates.length);
			// idx stays in range here, since it only advances after a match at a later position.
			X509Certificate rootCertificate = certificates[idx];
			if (rootCertificate.getSubjectDN().equals(
					rootCertificate.getIssuerDN())) {
				Date today = new Date();
				today.after(rootCertificate.getNotAfter());
			}
		}
		this.standardTrustManager.checkServerTrusted(certificates, authType);
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return this.standardTrustManager.getAcceptedIssuers();
	}

}
