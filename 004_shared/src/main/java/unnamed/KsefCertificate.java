package unnamed;

/**
 * Certyfikat uwierzytelniający w KSeF (przenoszony w żądaniu tokenu, nigdy nie serializowany).
 */
public class KsefCertificate {
}
