/*
 * Opens JDBC connections and sets per-session options for the database product the driver reports,
 * and holds helpers for the encoded database and user passwords. Every getConnection overload ends
 * in the five-argument one, which, unless the password is marked as already encoded, turns it into
 * the derived form from createDbPass, strips trailing slashes from the URL, adds jTDS application
 * and workstation names, and connects through DriverManager. The user-password helpers encrypt or
 * decrypt per-login values with the login as key material; decryption first uppercases the login
 * and folds Polish letters to ASCII.
 */
package pl.com.galnolix.pcm72db;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import pl.com.galnolix.encfile.EEncCryptException;
import pl.com.galnolix.encfile.TEncFileFactory;

public class TPcm72Connection {
    
    /**
     * Defaults to no application name and a plain password, which is then encoded before use.
     */
    public static Connection getConnection(String url, String user, String pass) throws Exception {
        
        return getConnection(url, user, pass, "");
    }
    
    
    public static Connection getConnection(String url, String user, String pass, String appname) throws Exception {
        
        return getConnection(url, user, pass, appname, false);
    }
    
    
    private static String cleanUrl(String url) {
        
        String cleanUrl = url.trim();
        
        while (cleanUrl.endsWith("/")) {
            cleanUrl = cleanUrl.substring(0, cleanUrl.length()-1);
        }
        
        return cleanUrl;
    }
    
    
    public static Connection getConnection(
            String url, 
            String user, 
            String pass, 
            String appname, 
            boolean isCryptedPassword) throws Exception {
        
        String password = pass;
        
        // With a plain password the driver receives the derived 8-letter form, not the text passed
        // in.
        if (!isCryptedPassword) {
            password = createDbPass(pass);
        }
        
        String hostnameMy = "";
        
        try {
            
            // If the local host name cannot be read it stays empty, and an empty wsid is still
            // appended below.
            hostnameMy = InetAddress.getLocalHost().getHostName();
        }
        catch(Throwable e) {
            // Ignoruj
        }
        
        
        String fixUrl = cleanUrl(url);
        
        // Only jTDS URLs get extra properties. The checks are case-insensitive substring tests, so
        // a URL that already names appName or wsid is left alone; appName is added only when one
        // was given.
        if (fixUrl.toLowerCase().contains("jtds")) {

            if (!fixUrl.toLowerCase().contains("appname")) {
                if (appname.length() > 0) {
                    fixUrl = fixUrl + ";appName=" + appname;
                }
            }
            
            if (!fixUrl.toLowerCase().contains("wsid")) {
                fixUrl = fixUrl + ";wsid=" + hostnameMy;
            }
        }
        
        
        
        Connection dbcon = DriverManager.getConnection(fixUrl, user, password);
        
        // configure connection
        String databaseProductName = dbcon.getMetaData().getDatabaseProductName();
        
        // SQL Server sessions get year-month-day date parsing, a 15000 ms lock wait limit and ANSI
        // warnings off.
        if (databaseProductName.toLowerCase().contains("microsoft sql server")) {
            
            Statement stmt = dbcon.createStatement();
            stmt.execute("SET DATEFORMAT ymd");
            stmt.close();
            
            Statement stmtx = dbcon.createStatement();
            stmtx.execute("SET LOCK_TIMEOUT 15000");
            stmtx.close();
            
            Statement stmty = dbcon.createStatement();
            stmty.execute("set ANSI_WARNINGS OFF");
            stmty.close();
        }
        else if (databaseProductName.toLowerCase().contains("mysql") ||
                 databaseProductName.toLowerCase().contains("mariadb")) {
            
            Statement stmtD = dbcon.createStatement();
            stmtD = dbcon.createStatement();
            stmtD.execute("SET SESSION sql_warnings = 0");
            stmtD.close();

            Statement stmtM = dbcon.createStatement();
            // Setting sql_mode to this exact list replaces every other mode the server had enabled
            // for the session.
            stmtM.execute("SET SESSION sql_mode = 'NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION'");
            stmtM.close();
        }
        else if (databaseProductName.toUpperCase().contains("ANYWHERE")) {
            
            // For SQL Anywhere the embedded constant is decrypted and sent as the connection
            // authentication option; any failure here is ignored and setup continues.
            try {

                    String SERIAL_ase = "" + 
                            "193" + "216" + "050" + "031" + "175" + "002" + "006" + "197" + 
                            "031" + "172" + "198" + "046" + "171" + "040" + "227" + "035" + 
                            "184" + "184" + "095" + "127" + "154" + "038" + "247" + "220" + 
                            "208" + "205" + "168" + "056" + "034" + "152" + "089" + "169" + 
                            "044" + "139" + "067" + "047" + "083" + "204" + "037" + "172" + 
                            "147" + "022" + "249" + "099" + "240" + "224" + "174" + "004" +
                            "148" + "239" + "157" + "104" + "040" + "172" + "206" + "010" + 
                            "247" + "137" + "021" + "042" + "023" + "079" + "183" + "167" + 
                            "016" + "214" + "068" + "201" + "208" + "121" + "064" + "107" + 
                            "054" + "137" + "040" + "175" + "112" + "184" + "239" + "205" + 
                            "238" + "223" + "173" + "038" + "069" + "239" + "051" + "228";

                    String SERIAL = new String(TEncFileFactory.encToolsBinaryDecryptToStr(true, "PCMarket dla Windows", "", SERIAL_ase)).trim();

                    String SET_POL = "SET TEMPORARY OPTION CONNECTION_AUTHENTICATION\r\n='Company=GALNOLIX;Application=PC-Market;Signature=" + SERIAL + "'";

                    Statement stmtSign = dbcon.createStatement();
                    stmtSign.execute(SET_POL);
                    stmtSign.close();
            }
            catch(Throwable e) {
                // Ignoruj
            }


            // A value of 0 lifts the statement and cursor count limits, cursors stay open across
            // commit and rollback, and dates are read in ymd order.
            Statement stmt = dbcon.createStatement();
            stmt.execute("SET TEMPORARY OPTION MAX_STATEMENT_COUNT = 0");
            stmt.execute("SET TEMPORARY OPTION MAX_CURSOR_COUNT = 0");
            stmt.execute("SET TEMPORARY OPTION CLOSE_ON_ENDTRANS = OFF");
            stmt.execute("set temporary option date_order = 'ymd'");
            stmt.close();
            
            Statement stmtA = dbcon.createStatement();
            // Over-long strings are truncated on assignment instead of raising an error.
            stmtA.execute("set temporary option string_rtruncation='off'");
            stmtA.close();
        }
        
        return dbcon;
    }

    
    
    /**
     * Decrypts the stored value with the folded login, trims it and compares it with hasloBaza,
     * exactly or ignoring case as znaczenieWielkosciLiter asks. Decryption errors propagate
     * instead of returning false.
     */
    public static boolean verifyUserPassword(String login, String baza, String hasloBaza, boolean znaczenieWielkosciLiter) throws Exception {
        
        String hasloRej = new String(TEncFileFactory.encToolsBinaryDecryptToStr(true, "PCMarket dla Windows", noPlUp(login), baza)).trim();

        if (znaczenieWielkosciLiter) {
            if (hasloRej.equals(hasloBaza)) {
                return true;
            }
        }
        else {
            if (hasloRej.equalsIgnoreCase(hasloBaza)) {
                return true;
            }
        }

        return false;
    }
    
    
    /**
     * Same decryption as verifyUserPassword, returning the trimmed plain text.
     */
    public static String decodeUserPassword(String login, String baza) throws Exception {
        
        return new String(TEncFileFactory.encToolsBinaryDecryptToStr(true, "PCMarket dla Windows", noPlUp(login), baza)).trim();
    }
    
    
    /**
     * The password is encrypted from its bytes in the platform default charset.
     */
    public static String encodeUserPassword(String login, String plainPassword) throws Exception {
        
        // Login bez zamiany polskich znakow
        
        return TEncFileFactory.encToolsBinaryEncryptToStr(true, "PcMarket dla Windows", login, plainPassword.getBytes(), false);
    }
    
    
    public static boolean verifySerialization(String[][] itemTable, String nipFirma, String firmaNazwa) {
        
        // Nic nie sprawdza
        
        return true;
    }
    
    
    // Zwraca zakodowane haslo do bazy
    public static String createDbPass(String dbpass) throws EEncCryptException {

        // Encrypts dbpass and reduces the result to 8 uppercase letters. Each letter takes the
        // digit triplet at position 3i and the one 24 places later, reads each as a three-digit
        // number from character codes minus 48, adds them and takes the remainder mod 26. Example:
        // triplets "123" and "045" give 123 + 45 = 168, and 168 mod 26 = 12, so the letter is M.
        // Only the first 48 characters count.
        String baseTxt = null;

        final String TEN = "Blad dostepu do bazy danych";
        final String USER = "PCMarket dla Windows";
        baseTxt = TEncFileFactory.encToolsBinaryEncryptToStr(true, TEN, USER, dbpass.getBytes(), false);

        char[] ASCII = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
                        'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
                        'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

        String result = "";

        String baseContent = new String(baseTxt);
        int cnt = baseContent.length();
        
        // Pads with '0' up to 48 characters so every index read below exists; padded digits add
        // nothing to the sums.
        if (cnt < 48) {
            for (int i=cnt; i<48; i++) {
                baseContent = baseContent + "0";
            }
        }
        
        for (int i = 0; i < 8; i++) {
            int PIC_1_1 = ((int) baseContent.charAt(3*i) - 48);
            int PIC_1_2 = ((int) baseContent.charAt(3*i+1) - 48);
            int PIC_1_3 = ((int) baseContent.charAt(3*i+2) - 48);

            PIC_1_1 *= 100;
            PIC_1_2 *= 10;

            int PIC_2_1 = ((int) baseContent.charAt(24+(3*i)) - 48);
            int PIC_2_2 = ((int) baseContent.charAt(24+(3*i+1)) - 48);
            int PIC_2_3 = ((int) baseContent.charAt(24+(3*i+2)) - 48);

            PIC_2_1 *= 100;
            PIC_2_2 *= 10;

            int PIC = PIC_1_1 + PIC_1_2 + PIC_1_3 + PIC_2_1 + PIC_2_2 + PIC_2_3;

            PIC = PIC%26;

            result += ASCII[PIC];
        }

        return result;
    }
    
    
    /**
     * Uppercases the login and replaces the nine uppercase Polish letters with plain ASCII, so
     * "łódź" becomes "LODZ"; every other character is kept.
     */
    private static String noPlUp(String s) {
        
        String username = "";
        
        String ss = s.toUpperCase();
        
        for (int x=0; x<ss.length(); x++) {
            
            char c = ss.charAt(x);
            
            if (c == 0x104) {
                username += "A";
            }
            else if (c == 0x106) {
                username += "C";
            }
            else if (c == 0x118) {
                username += "E";
            }
            else if (c == 0x141) {
                username += "L";
            }
            else if (c == 0x143) {
                username += "N";
            }
            else if (c == 0xd3) {
                username += "O";
            }
            else if (c == 0x15a) {
                username += "S";
            }
            else if (c == 0x17b) {
                username += "Z";
            }
            else if (c == 0x179) {
                username += "Z";
            }
            else {
                username += ss.charAt(x);
            }
        }
        
        return username;
    }
}
