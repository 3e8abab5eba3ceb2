/*
 * Tests two ways WebID gives X.509 certificates: the shared cert, which must be built once,
 * self-signed and currently valid, and createSelfSignedCertificate on a caller's RSA key pair,
 * whose output is also re-read from its DER encoding.
 */
package webid

import java.io.ByteArrayInputStream
import java.security.KeyPairGenerator
import java.security.cert.{ CertificateFactory, X509Certificate }
import java.security.interfaces.RSAPublicKey
import javax.security.auth.x500.X500Principal
import org.junit.Assert._
import org.junit.Test

class WebIDTest {

  @Test def certIsBuiltOnceAndSelfSigned(): Unit = {
    val cert = WebID.cert
    // assertSame compares references, so a second access must return the cached object, not an
    // equal new one.
    assertSame(cert, WebID.cert)
    assertEquals(new X500Principal("CN=WebID,O=\u2205"), cert.getSubjectX500Principal)
    assertEquals(cert.getSubjectX500Principal, cert.getIssuerX500Principal)
    // verify throws unless the certificate's own key checks its signature; checkValidity throws if
    // now falls outside notBefore to notAfter.
    cert.verify(cert.getPublicKey)
    cert.checkValidity()
    assertEquals(2048, cert.getPublicKey.asInstanceOf[RSAPublicKey].getModulus.bitLength)
  }

  @Test def createSelfSignedCertificateSignsTheCallersKey(): Unit = {
    val generator = KeyPairGenerator.getInstance("RSA")
    // A 1024-bit key differs from the shared 2048-bit one, so a match shows the caller's key was
    // used.
    generator.initialize(1024)
    val keyPair = generator.generateKeyPair()
    val cert = WebID.createSelfSignedCertificate(keyPair)
    assertEquals(keyPair.getPublic, cert.getPublicKey)
    cert.verify(keyPair.getPublic)

    val read = CertificateFactory.getInstance("X.509")
      .generateCertificate(new ByteArrayInputStream(cert.getEncoded)).asInstanceOf[X509Certificate]
    read.verify(keyPair.getPublic)
    assertEquals("SHA1withRSA", read.getSigAlgName)
    assertEquals(3, read.getVersion)
    assertTrue(read.getSerialNumber.signum >= 0 && read.getSerialNumber.bitLength <= 64)
    val seconds = (read.getNotAfter.getTime - read.getNotBefore.getTime) / 1000
    // The delta of 1.0 absorbs truncation from the integer division of milliseconds.
    assertEquals(1471228.0, seconds.toDouble, 1.0)
  }
}
