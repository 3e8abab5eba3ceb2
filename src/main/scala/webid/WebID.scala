/*
 * Builds a self-signed RSA X.509 certificate with the JDK's internal sun.security.x509 classes,
 * once, when the object is first used. The cert block makes a key pair and passes it to
 * createSelfSignedCertificate, which fills a certificate info, signs it, copies the algorithm
 * identifier back, and signs again.
 */
package webid

import java.math.BigInteger
import java.security.{ KeyPair, KeyPairGenerator, SecureRandom }
import java.security.cert.X509Certificate
import java.util.Date;
import sun.security.x509.{ AlgorithmId, CertificateAlgorithmId, CertificateSerialNumber, CertificateValidity, CertificateVersion, CertificateX509Key, X500Name, X509CertImpl, X509CertInfo }

object WebID {
  val DnName = "CN=WebID,O=∅"

  /**
   * The key pair lives only inside this block, so the private key is gone once the certificate
   * exists.
   */
  val cert = {
    val keyPairGenerator = KeyPairGenerator.getInstance("RSA");
    keyPairGenerator.initialize(2048);
    val keyPair = keyPairGenerator.generateKeyPair();
    createSelfSignedCertificate(keyPair)
  }

  def createSelfSignedCertificate(keyPair: KeyPair): X509Certificate = {
    val certInfo = new X509CertInfo();

    certInfo.set("serialNumber", new CertificateSerialNumber(new BigInteger(64, new SecureRandom())))
    certInfo.set("version", new CertificateVersion(CertificateVersion.V3))

    val validFrom = new Date()
    // The offset is in milliseconds, so validity runs about 17 days from creation.
    val validTo = new Date(validFrom.getTime() + 1471228928 );
    val validity = new CertificateValidity(validFrom, validTo)
    certInfo.set("validity", validity)

    val owner = new X500Name(DnName)
    certInfo.set("subject", owner)
    // Setting the same name as issuer and subject is what makes the certificate self-signed.
    certInfo.set("issuer", owner);

    certInfo.set("key", new CertificateX509Key(keyPair.getPublic()))
    val algorithm = AlgorithmId.get("SHA1withRSA")
    certInfo.set("algorithmID", new CertificateAlgorithmId(algorithm))

    // Sign cert to get algorithm
    var cert = new X509CertImpl(certInfo)
    cert.sign(keyPair.getPrivate(), "SHA1withRSA")
    // The first signing fills in the algorithm identifier the signer really used. It is read back
    // here so the final certificate carries it.
    val actualAlgorithm = cert.get("x509.algorithm").asInstanceOf[AlgorithmId];
    certInfo.set("algorithmID.algorithm", actualAlgorithm);

    // Update signature
    cert = new X509CertImpl(certInfo)
    // A fresh X509CertImpl is needed because the first one was signed before certInfo changed.
    cert.sign(keyPair.getPrivate(), "SHA1withRSA")
    cert
  }

}
