/*
 * Command-line tool that builds the client keystore used for mPay connections. It creates an empty
 * JKS file, reads a PKCS#8 RSA private key and the client's X.509 certificate or chain, and stores
 * them under the alias mpayclient. It then adds the single mPay certificate as a trusted entry
 * named mPay and saves the file again. Every step runs in one try block, so any failure prints a
 * stack trace and leaves the file as it was at its last save.
 */
package pl.com.galnolix.cardpayment.mpay;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;

public class ImportKey 
{
    /*
     * Default output keystore file name.
     */
    static private final String keyStoreFile = "sslcerts.jks";

    /*
     * A private routine to read in the files.
     */
    static private InputStream fullStream(String fname) throws IOException 
    {
        // Reads the whole file into memory and returns it as a byte stream, so callers can parse
        // the same file again simply by calling this once more.
        final FileInputStream fis = new FileInputStream(fname);
        final DataInputStream dis = new DataInputStream(fis);
        byte[] bytes = new byte[dis.available()];
        dis.readFully(bytes);
        return new ByteArrayInputStream(bytes);
    }

    static public void main (String[] args) 
    {
        String filePass = "";
        final String alias = "mpayclient";
    	String kStore = keyStoreFile;
    	String kFile = "";
    	String cFile = "";
    	String cFileTrust = "";

        // Exactly four arguments are required: key file, client certificate file, mPay certificate
        // file and keystore password; any other count prints the usage and exits with status 0.
        if (args.length != 4)
        {
            System.out.println("Uzycie: createCerts.bat clientKeyFile clientCertFile mpayCertFile filePass");
            System.out.println("   np.: " +
                 "createCerts.bat clientKeyFile.der clientCertFile.der mpayCertFile.der changeit");
            System.exit(0);
        } else {
            kFile = args[0];
            cFile = args[1];
            cFileTrust = args[2];
            filePass = args[3];
        }
        
		try 
		{
			/*
			 * Generate empty jks.
			 */
			KeyStore jks = KeyStore.getInstance("JKS", "SUN");
			// Loading with a null stream initialises an empty store, which is then written to disk
			// and read back so the file exists before any entry is added.
			jks.load(null, filePass.toCharArray());
			System.out.println("Zapis do pliku : " + kStore);
			jks.store(new FileOutputStream(kStore), filePass.toCharArray());;
			jks.load(new FileInputStream(kStore), filePass.toCharArray());
			
			/*
			 * Create RSA private key from binary data, PKCS8 encoded.
			 */
			final InputStream 
	    	fis = fullStream(kFile);
	        byte[] bytes = new byte[fis.available()];
	        KeyFactory kf = KeyFactory.getInstance("RSA");
	        fis.read(bytes, 0, fis.available());
	        fis.close();
	        // The key bytes must be a DER-encoded PKCS#8 RSA key; anything else makes
	        // generatePrivate throw and ends the run.
	        PrivateKey ff = kf.generatePrivate (new PKCS8EncodedKeySpec(bytes));

	        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
			final Collection collResult = cf.generateCertificates(fullStream(cFile));
			Certificate[] cchain = new Certificate[collResult.toArray().length];
			
			// A single certificate is parsed again from a fresh stream into slot 0; with more than
			// one, the chain is taken in the order generateCertificates returned them.
			if (collResult.size() == 1) 
			{
                InputStream certstream = fullStream(cFile);
                System.out.println("Jeden certyfikat wlasny, bez sciezki.");
                cchain[0] = cf.generateCertificate(certstream);
			} 
			else 
			{
                System.out.println("Dlugosc sciezki certyfikatow wlasnych: " + collResult.size());
                cchain = (Certificate[]) collResult.toArray(new Certificate[0]);
			}

        	/*
        	 * Save the client private key to the keystore.
        	 */
        	jks.setKeyEntry(alias, ff, filePass.toCharArray(), cchain);
        	System.out.println("Klucz prywatny i jego certyfikat zapisane.");
        	System.out.println("Alias: " + alias + "  Haslo: " + filePass);
    	
			final CertificateFactory cf2 = CertificateFactory.getInstance("X.509");
			final Collection _collResult = cf2.generateCertificates(fullStream(cFileTrust));

            // The trust file must hold exactly one certificate; otherwise an exception ends the
            // run before the mPay entry is added, and the file on disk is still the empty store.
            if (_collResult.size() == 1)
                System.out.println("Jeden certyfikat mPay.");
            else
                throw new Exception("Wiecej elementow certyfikatow mPay, niz sie spodziewano.");

            InputStream certstream = fullStream(cFileTrust);
            final Certificate c = cf2.generateCertificate(certstream);
            jks.setCertificateEntry("mPay", c);

            // Only this final store writes the key and both certificates to disk.
            jks.store(new FileOutputStream(kStore), filePass.toCharArray());
		
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
}
