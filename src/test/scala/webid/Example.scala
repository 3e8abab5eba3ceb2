package webid

/** The README's example: prints the certificate that `WebID.cert` builds. */
object Example extends App {
  println(WebID.cert)
}
