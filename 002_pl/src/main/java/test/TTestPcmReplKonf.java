/*
 * Stores a replication configuration (two key-store files, server address, port, timeout and
 * passwords) in the database and then reads it back. The write step loads both files' bytes into
 * memory and saves them with the scalar settings. The read step writes the stored bytes to files
 * with a .new suffix and prints the scalar values. The static fields give both steps the same file
 * paths and connection settings, so the .new files can be compared with the originals.
 */
package test;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;

import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * <p>Klasa do testu zapisu i odczytu konfiguracji replikacji serwera pcm
 * do bazy mysql</p>
 */
public class TTestPcmReplKonf {

    /**
     * Paths and connection settings shared by zapisz and odczytaj.
     */
    private static String encfile = "d:\\Projects\\PcmWin.Bazy\\sample\\serial_pcm.enc";
    private static String drivers = "com.mysql.jdbc.Driver";
    private static String connstr = "jdbc:mysql://localhost:3306/test1";
    private static String clientCert = "d:\\Projects\\PcmWin.Bazy\\sample\\klucze\\klient.p12";
    private static String trustedRepo = "d:\\Projects\\PcmWin.Bazy\\sample\\klucze\\zaufanerepozytorium.jks";
    private static String user = "test1";

    /**
     * Zapisuje konfiguracje replikacji do bazy danych
     */
    public static void zapisz() {
        try {
            // Each step opens its own database handle from the same connection settings.
            ISqlDatabase sqldb = TSqlDbNamedFactory.createDb(TPcm72Connection.getConnection(connstr, user, "DB_PASSWORD_PLACEHOLDER"), 10, "", 2, null);

            final Pcm72Konfig.TPcmReplServerKonf replSrvKonf = new Pcm72Konfig.TPcmReplServerKonf();

            final ByteArrayOutputStream cliCert = new ByteArrayOutputStream();
            // Files are copied in 256-byte chunks.
            final byte[] buffer = new byte[0x100];
            // Opening in "rw" mode creates an empty file if none exists, so a missing file yields
            // an empty byte array rather than an error.
            RandomAccessFile certf = new RandomAccessFile(clientCert, "rw");
            int bufread;
            // Reads stop at the first short read or at end of file; a 600-byte file reads 256, 256
            // and 88 and stops, and a 512-byte file reads 256, 256 and then -1.
            do {
                bufread = certf.read(buffer);
                if (bufread > 0) {
                    cliCert.write(buffer, 0, bufread);
                }
            } while ((bufread != -1) && (bufread >= buffer.length));
            certf.close();
            // Same chunked copy as above, for the trusted repository file.
            final ByteArrayOutputStream trustedRepoTab = new ByteArrayOutputStream();
            certf = new RandomAccessFile(trustedRepo, "rw");
            do {
                bufread = certf.read(buffer);
                if (bufread > 0) {
                    trustedRepoTab.write(buffer, 0, bufread);
                }
            } while ((bufread != -1) && (bufread >= buffer.length));
            certf.close();

            // ustawiam zapisywane wartości
            replSrvKonf.ClientCert = cliCert.toByteArray();
            replSrvKonf.TrustedRepo = trustedRepoTab.toByteArray();
            replSrvKonf.ServerIP = "127.0.0.1";
            replSrvKonf.ServerPortNumber = 59999;
            replSrvKonf.ServerTimeout = 20;
            replSrvKonf.ClientCertPass = "CERT_PASSWORD_PLACEHOLDER";
            replSrvKonf.TrustedRepoPass = "CERT_PASSWORD_PLACEHOLDER";

            // Saves the filled configuration through the single resource of the database handle.
            Pcm72Konfig.zapiszPcmReplKonf(sqldb.getSingleResource(), replSrvKonf, true);

            System.out.println("Konfiguracja zapisana");
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    /**
     * Odczytuje konfiguracje replikacji z bazy danych i zapisuje pliki z rozszerzeniem .new
     */
    public static void odczytaj() {
        try {
            ISqlDatabase sqldb = TSqlDbNamedFactory.createDb(TPcm72Connection.getConnection(connstr, user, "DB_PASSWORD_PLACEHOLDER"), 10, "", 2, null);

            // Returns null when no replication configuration is stored, which is reported and ends
            // the step.
            final Pcm72Konfig.TPcmReplServerKonf replSrvKonf = Pcm72Konfig.odczytajPcmReplKonf(sqldb.getSingleResource(), true);

            if (replSrvKonf == null) {
                System.out.println("Brak konfiguracji replikacji");
                return;
            }
            // The .new suffix keeps the original key-store files from being overwritten by the
            // read-back bytes.
            RandomAccessFile certf = new RandomAccessFile(clientCert + ".new", "rw");
            certf.write(replSrvKonf.ClientCert);
            certf.close();
            certf = new RandomAccessFile(trustedRepo + ".new", "rw");
            certf.write(replSrvKonf.TrustedRepo);
            certf.close();

            // The stored passwords are printed in plain text for comparison.
            System.out.println("ClientCertPass:" + replSrvKonf.ClientCertPass);
            System.out.println("TrustedRepoPass:" + replSrvKonf.TrustedRepoPass);
            System.out.println("ServerIP:" + replSrvKonf.ServerIP);
            System.out.println("ServerPort:" + replSrvKonf.ServerPortNumber);
            System.out.println("ServerTimeout:" + replSrvKonf.ServerTimeout);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    /**
     * Metoda main, zapisuje i odczytuje konfiguracje
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Writing first means the read step finds the configuration it just saved.
        zapisz();
        odczytaj();
    }
}
