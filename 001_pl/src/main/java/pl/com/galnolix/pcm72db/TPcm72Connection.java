package pl.com.galnolix.pcm72db;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import pl.com.galnolix.encfile.EEncCryptException;
import pl.com.galnolix.encfile.TEncFileFactory;

public class TPcm72Connection {

	public static Connection getConnection(String url, String userName, String password) throws Exception 
	{
		return  getConnection(url, userName, password, "");
	}
	
	/**
	 * Trailing slashes are removed so that appended ";key=value" properties follow the URL
	 * directly.
	 */
	private static String cleanUrl(String url)
	{
		String __url = url.trim();
		while(__url.endsWith("/"))
			__url = __url.substring(0,  __url.length() - 1);
		return __url;
	}
	
	public static Connection getConnection(String url, String userName, String password, String appName) throws Exception
	{		
		// The driver receives a password derived from the given one, never the given text itself.
		String dbPwd = createDbPass(password); 
		String hostName = InetAddress.getLocalHost().getHostName();
		String __url = cleanUrl(url);
		
		// appName and wsid are added only when the URL does not already name them. An empty
		// appName adds nothing, and wsid is the local host name.
		if(__url.toLowerCase().contains("jtds"))
		{
			if(__url.toLowerCase().contains("appname") == false)
			{
				if(appName.length() > 0)
					__url += ";appName=" + appName; 
			}
			
			if(__url.toLowerCase().contains("wsid") == false)
				__url += ";wsid=" + hostName;
		}
		else if(__url.toLowerCase().contains("odbc"))
		{
			// For ODBC URLs any "app" substring counts as already having the application name.
			if(__url.toLowerCase().contains("app") == false)
			{
				if(appName.length() > 0)
					__url += ";appName=" + appName; 
			}
			
			if(__url.toLowerCase().contains("wsid") == false)
				__url += ";wsid=" + hostName;
		}
		
		Connection con = DriverManager.getConnection(__url, userName, dbPwd);
		
		String dbName = con.getMetaData().getDatabaseProductName();
		// Makes the server read date strings in year-month-day order.
		if(dbName.toUpperCase().contains("MICROSOFT SQL SERVER"))
		{
			Statement st = con.createStatement();
			st.execute("SET DATEFORMAT ymd");
			st.close();
		}
			
		if(dbName.toUpperCase().contains("ANYWHERE"))
		{
			// If the authentication option cannot be set, the error is printed and ignored, and
			// the connection is still set up and returned.
			try 
			{
				String sig = "";
				{
					String p1 = "193216050031175002006197";
					String p2 = p1 + "031172198046171040227035";
					String p3 = p2 + "184184095127154038247220";
					String p4 = p3 + "208205168056034152089169";
					String p5 = p4 + "044139067047083204037172";
					String p6 = p5 + "147022249099240224174004";
					String p7 = p6 + "148239157104040172206010";
					String p8 = p7 + "247137021042023079183167";				
					String p9 = p8 + "016214068201208121064107";
					String p10 = p9 + "054137040175112184239205";
					String p11 = p10 + "238223173038069239051228";
					sig = new String(
                                        TEncFileFactory.encToolsBinaryDecryptToStr(true, "PCMarket dla Windows",
							                                   "",p11 )).trim();
				}
				
				String __s = 
					"SET TEMPORARY OPTION CONNECTION_AUTHENTICATION\r\n" + 
						"='Company=ExampleCo;Application=PC-Market;Signature=" + sig + "'";
				
				Statement st = con.createStatement();
				st.execute(__s);
				st.close();
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}

			// Lifts the statement and cursor limits, keeps cursors open across commits and sets
			// year-month-day date order.
			Statement st = con.createStatement();
			st.execute("SET TEMPORARY OPTION MAX_STATEMENT_COUNT = 0");
			st.execute("SET TEMPORARY OPTION MAX_CURSOR_COUNT = 0");
			st.execute("SET TEMPORARY OPTION CLOSE_ON_ENDTRANS = OFF");
			st.execute("set temporary option date_order = 'ymd'");
			st.close();
		}
		
		return con;
	}

	/**
	 * The key uses the user name upper-cased with Polish letters reduced to ASCII. The check trims
	 * the decrypted text and ignores case.
	 */
	public static boolean verifyUserPassword(String userName, String encUserPassword, 
	                                                             String clearUserPassword) throws Exception
	{
		String dec = new String(
                                TEncFileFactory.encToolsBinaryDecryptToStr( true, "PCMarket dla Windows",  noPlUp(userName),encUserPassword));
		
		if(dec.trim().equalsIgnoreCase(clearUserPassword)) return true;
			return false; 
	}

	public static String encodeUserPassword(String userName, String clearUserPassword) throws Exception
	{
		return TEncFileFactory.encToolsBinaryEncryptToStr( true, "PcMarket dla Windows",userName,
		                                                    clearUserPassword.getBytes(), false);
	}
        
	public static boolean verifySerialization(String[][] table, String userName,
			String password)
	{
		return true;
	}

	/**
	 * Always yields 8 capital letters. The encrypted text is padded with '0' to 48 characters and
	 * is assumed to be decimal digits.
	 */
	public static String createDbPass(String clearDbPass) throws EEncCryptException
	{
		String enc = TEncFileFactory.encToolsBinaryEncryptToStr( true, "Blad dostepu do bazy danych",
		                                 "PCMarket dla Windows",clearDbPass.getBytes(), false);
		
		char[] __caps = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 
                                  'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 
                                  'U', 'V', 'W', 'X', 'Y', 'Z' };
		
		String __s = "";
		String __a = new String(enc);
		for(int i = __a.length(); i < 48; i++)
			__a = __a + "0";
		
		// each letter comes from two three-digit groups of the encrypted text
		for(int i = 0; i < 8; i++)
		{
			// Example: groups "012" at 3i and "100" at 3i+24 sum to 112; 112 % 26 = 8 gives 'I'.
			int cap = 100 * (((int)__a.charAt(3*i)) - 48) + 
                                   10 * (((int)__a.charAt(3*i+1)) - 48) + 
                                        (((int)__a.charAt(3*i+2)) - 48) + 
                                   100 * (((int)__a.charAt(3*i+24)) - 48) + 
                                   10 * (((int)__a.charAt(3*i+25)) - 48) + 
                                        (((int)__a.charAt(3*i+26)) - 48);
			int capIdx = cap % __caps.length;
			__s += (__caps[capIdx] + "");
		}
		return (__s);
	}

	/**
	 * Upper-cases the text, then maps Polish capital letters to plain ASCII. All other characters
	 * pass through unchanged.
	 */
	private static String  noPlUp(String ConvStr)
	{
		String postrBazSym="";		
		String str=ConvStr.toUpperCase();		
		for ( int i=0; i < str.length(); i++ )
		{
			if(str.charAt(i)=='\u0104') postrBazSym+="A";
			else if(str.charAt(i)=='\u0106') postrBazSym+="C";
			else if(str.charAt(i)=='\u0118') postrBazSym+="E";
			else if(str.charAt(i)=='\u0141') postrBazSym+="L";
			else if(str.charAt(i)=='\u0143') postrBazSym+="N";
			else if(str.charAt(i)=='\u00d3') postrBazSym+="O";
			else if(str.charAt(i)=='\u015a') postrBazSym+="S";
			else if(str.charAt(i)=='\u017b') postrBazSym+="Z";
			else if(str.charAt(i)=='\u0179') postrBazSym+="Z";
			else postrBazSym+=str.charAt(i);
		}
		return postrBazSym;
	}
}
