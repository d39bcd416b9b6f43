/*
 * Gathers stateless static helpers for Polish text re-encoding, word and padding work on strings,
 * fixed-width byte fields, packed BCD, barcode and Polish account check digits, certificate and
 * TLS setup, process launching, dates and small formatting jobs. The only shared state is constant
 * tables: convertPl picks a conversion table by enum ordinal, so the order of charSets, PlCharSet
 * and charSetsDescriptions must stay aligned. selectWord, its overload and countWords share a
 * private sentinel string that marks a missing word. string2Bytes and bytes2String define
 * zero-padded byte fields that number2Bytes, int2Bytes and their inverses build on. runProcess and
 * createProcess hand the child's two output streams to TStreamGobbler threads that write to a
 * derived event journal.
 */
package pl.com.galnolix.stela.tools;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTools {
	/**
	 * These character arrays are public and not final, so any caller can reassign or edit them,
	 * and every method that reads them, such as the EAN checks that read DIGITS, will see the
	 * change.
	 */
	public static char DIGITS[] = new String("0123456789").toCharArray();
	public static char HEXDIGITS[] = new String("0123456789ABCDEF").toCharArray();
	/**
	 * Holds the ASCII letters followed by the same 18 characters, in the same order, as the UTF8
	 * conversion table below.
	 */
	public static char LETTERS[] = new String("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u017b\u0179\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017c\u017a").toCharArray();
	public static char DIGITSLETTERS[] = new String("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u017b\u0179\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017c\u017a").toCharArray();
      
	/**
	 * ASCII-only versions of the letter sets, with no characters outside A–Z, a–z and 0–9.
	 */
	public static char LETTERS_ASCII[] = new String("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz").toCharArray();
	public static char DIGITSLETTERS_ASCII[] = new String("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz").toCharArray();      

	//----------------------------------------------------------------------
	public static enum PlCharSet {
		/**
		 * convertPl uses ordinal() of these constants as an index into charSets and
		 * charSetsDescriptions, so adding or reordering a constant needs the same change in both
		 * arrays.
		 */
		UTF8, 
		ASCII, 
		MAZOVIA,
		LATINII,
		WINDOWS,
		ISO_8859_2,
		MATRIX,
		MEDESA_BLS
	};
	
	//----------------------------------------------------------------------
	// PL CHAR SET ADOPTERS
	//----------------------------------------------------------------------
	private static final String M_PolishUTF8[] = 
	new String[]{
		"\u0104","\u0106","\u0118","\u0141","\u0143","\u00d3","\u015a","\u017b","\u0179",
		"\u0105","\u0107","\u0119","\u0142","\u0144","\u00f3","\u015b","\u017c","\u017a"};

	/**
	 * Each conversion table has 18 entries, and index i in one table stands for the same letter as
	 * index i in every other table. Here several indexes share one target, for example indexes 7
	 * and 8, so a conversion out of this table cannot tell them apart.
	 */
	private static final String M_PolishAscii[] = 
	new String[]{
		"A","C","E","L","N","O","S","Z","Z",
		"a","c","e","l","n","o","s","z","z"};
	      
	/**
	 * Single-character code points taken from the Unicode range 0x80–0xFF, so the resulting string
	 * only gives the intended bytes if it is later written out one byte per char.
	 */
	private static final String M_PolishMazovia[] = 
	new String[]{
		"\u008F","\u0095","\u0090","\u009C","\u00A5","\u00A3","\u0098","\u00A1","\u00A0",
		"\u0086","\u008D","\u0091","\u0092","\u00A4","\u00A2","\u009E","\u00A7","\u00A6"};

	private static final String M_PolishDOSLatinII[] = 
	new String[]{
		"\u00A4","\u008F","\u00A8","\u009D","\u00E3","\u00E0","\u0097","\u00BD","\u008D",
		"\u00A5","\u0086","\u00A9","\u0088","\u00E4","\u00A2","\u0098","\u00BE","\u00AB"};
	
	private static final String M_PolishWindowsLatinII[] = 
	new String[]{
		"\u00A5","\u00C6","\u00CA","\u00A3","\u00D1","\u00D3","\u008C","\u00AF","\u008F",
		"\u00B9","\u00E6","\u00EA","\u00B3","\u00F1","\u00F3","\u009C","\u00BF","\u009F"};
	      
	private static final String M_PolishISO88592LatinII[] = 
	new String[]{
		"\u00A1","\u00C6","\u00CA","\u00A3","\u00D1","\u00D3","\u00A6","\u00AF","\u00AC",
		"\u00B1","\u00E6","\u00EA","\u00B3","\u00F1","\u00F3","\u00B6","\u00BF","\u00BC"};

	/**
	 * Every entry here is three characters long and contains a backspace, so converting to or from
	 * this table changes the string's length.
	 */
	private static final String M_PolishMatrix[] = 
	new String[]{
	   "A\b,","C\b'","E\b,","L\b/","N\b'","O\b'","S\b'","Z\b'","Z\b'",
	   "a\b,","c\b'","e\b,","l\b/","n\b'","o\b'","s\b'","z\b'","z\b'"};
	      
	/**
	 * Several targets repeat at different indexes, for example "|" at 1 and 10, so a conversion
	 * starting from this table turns each such symbol into whichever letter's entry is replaced
	 * first.
	 */
	private static final String M_PolishMedesaBLSprinter[] = 
	new String[]{
		"[","|","}","]","{","@","<","?",">",
		"\u00b0","|","`","^","\u0090","@","<","?",">"};
	
	/**
	 * Indexed by PlCharSet.ordinal(), and all eight tables have the same 18-entry layout that
	 * convertPl walks.
	 */
	private static final String[][] charSets = new String[][]{ 
		TTools.M_PolishUTF8,
		TTools.M_PolishAscii,
		TTools.M_PolishMazovia,
		TTools.M_PolishDOSLatinII,
		TTools.M_PolishWindowsLatinII,
		TTools.M_PolishISO88592LatinII,
		TTools.M_PolishMatrix,
		TTools.M_PolishMedesaBLSprinter};
	
	/**
	 * These are display names in ordinal order. They are not the strings getCharSet accepts,
	 * because getCharSet expects constant names such as "ISO_8859_2".
	 */
	private static final String[] charSetsDescriptions = new String[]{
		"UTF8",
		"ASCII",
		"Mazovia",
		"DOS Latin II (CP852)",
		"Windows-1250",
		"ISO 8859-2 (ISO Latin-2)",
		"Matrix",
		"Medesa LBS"};

	//----------------------------------------------------------------------
	public static PlCharSet getCharSet( final String chrsetdescr ) {
		// Enum.valueOf needs the exact constant name, so a display name such as "Windows-1250" or
		// a lower-case name falls back to ASCII.
		try {
			return PlCharSet.valueOf(chrsetdescr);
		} catch (java.lang.IllegalArgumentException e) {
			return PlCharSet.ASCII;
		}
	}
	//----------------------------------------------------------------------
	public static String[] getCharSetDescriptions() {
		// The same array instance is returned each time, so a position in it maps to PlCharSet by
		// ordinal.
		return charSetsDescriptions;
	}
	//----------------------------------------------------------------------	
	// PL CHAR SET CONVERTER
	//----------------------------------------------------------------------
	public static String convertPl(String value,PlCharSet incs,PlCharSet outcs) {
		// Each of the 18 entries is replaced in table order with a literal String.replace across
		// the whole text. A later replacement can therefore rewrite output from an earlier one
		// when the two overlap, and converting from ASCII rewrites every plain occurrence of those
		// letters.
		String outvalue = value;

		// zamiana doslowna (bez wyrazen regularnych)
		for (int i=0; i<charSets[0].length; i++)
			outvalue = outvalue.replace(charSets[incs.ordinal()][i],charSets[outcs.ordinal()][i]);
		  
		// Forces a new String instance even when no replacement happened.
		outvalue = new String(outvalue);
		return outvalue;
	}

	//----------------------------------------------------------------------
	// HELPERS
	//----------------------------------------------------------------------
	public static String selectWord(String from, int wordnum,String seps)
	{
		// Words are numbered from 0, and every single separator character starts a new word, so
		// adjacent separators yield an empty word. For example, in "a,b,,c" with "," word 2 is ""
		// and word 3 is "c".
		String retval = "";
		int wordno=0;
		
		for (int i=0; i<from.length(); i++)
		{
			// The check runs before the separator test, so once the counter reaches wordnum,
			// position i is the first character of that word.
			if (wordno == wordnum)
			{
				for (int idx=i; idx<from.length(); idx++)
				{
					for (int s=0; s<seps.length(); s++)
					{
						if (from.charAt(idx) == seps.charAt(s))
							return retval;
					}
						
					retval+=from.charAt(idx);
				}
						
				return retval;
			}
			
			// A word only begins at a character that follows a separator. A separator at the very
			// end therefore does not create a final empty word: for "a," with wordnum 1 the loop
			// ends and the sentinel comes back.
			for (int s=0; s<seps.length(); s++)
			{
				if (from.charAt(i) == seps.charAt(s))
				{
					wordno++;
					break;
				}
			}
		}

		// The sentinel means the word number does not exist, which is different from "" for an
		// empty word between separators.
		return new String(TTools.STR_EMPTY);
	}

	//----------------------------------------------------------------------
	// jak selectWord(from, wordnum, seps), ale gdy brak slowa o tym numerze
	// zwraca defaultValue zamiast STR_EMPTY
	//----------------------------------------------------------------------
	public static String selectWord(String from, int wordnum, String seps, String defaultValue)
	{
		String word = selectWord(from, wordnum, seps);
		// Only the sentinel is replaced by defaultValue, so an existing empty word still comes
		// back as "". A word whose text happens to equal the sentinel also returns defaultValue.
		return (word.compareTo(TTools.STR_EMPTY) == 0) ? defaultValue : word;
	}

	public static int countWords(String from,String seps)
	{
		// Asks for words 0, 1, 2, … until selectWord returns the sentinel. For "a b c" with " "
		// the calls for 0 to 2 succeed, the call for 3 fails with count already advanced to 4, and
		// 3 is returned. An empty string gives 0.
		int count=0;     // Deklaracja zmiennej i inicjacja wartoscia 0
		while (selectWord(from, count++, seps).compareTo(TTools.STR_EMPTY) != 0);
		return count-1;   // funkcja zwraca 1 za duzo, baz minus
	}

	//--------------------------------------------------------------------
	public static String strMax(String src,int maxsize)
	{
		// The result is cut to the first maxsize characters; shorter text is returned as is.
		String result = "";
		
		if (src.length() > maxsize)
			result = src.substring(0, maxsize);
		else
			result = src;
			
		return result;		
	}
	//--------------------------------------------------------------------
	// przycina napis do maxlen znakow, a jesli jest krotszy od minlen
	// to uzupelnia go znakiem fill_char do wymaganej dlugosci
	public static String strMinMax( String src, int minlen, int maxlen, char fill_char) {
		// Cuts first and pads afterwards, so if minlen is above maxlen the result has minlen
		// characters. For example, ("abc", 5, 10, '.') gives "abc..".
		String dst = TTools.strMax(src,maxlen);
					
		for (; dst.length() < minlen; dst+=fill_char);
			
		return dst;
	}
	
	public static String strPadRight(String src, int requiredLength, char paddingChar){
	    // Padding is inserted at index 0, so it lands on the left: ("7", 3, '0') gives "007".
	    // Longer input is returned unchanged and never cut.
	    StringBuilder sb = new StringBuilder(src);
	    while (sb.length() < requiredLength){
	        sb.insert(0, paddingChar); // insert padding characters to front of string
	    }
	    return sb.toString();
	}

	//------------------------------------------------------------------------------
	// Dzieli tekst wedlug wyrazenia regularnego; pusty tekst daje pusta tablice
	//------------------------------------------------------------------------------	
	public static String[] strSplit(String srcTxt, String regex) {
		// String.split drops trailing empty parts, so "a;b;" with ";" gives two items. Splitting
		// "" returns one empty item, which the next check turns into an empty array.
		String[] rows = srcTxt.split(regex);
		if ((rows.length == 1) && (rows[0].length() == 0))
			rows = new String[0];
		
		return rows;
	}		

	public static String strJoinWords(String...strings) {
		// Each argument is trimmed, blank ones are skipped, and the rest are joined by single
		// spaces: (" a ", "", "b") gives "a b".
		StringBuilder sb = new StringBuilder();
		for(String s:strings){
			if(s.trim().length()!=0){
				sb.append(s.trim());
				sb.append(" ");
			}
		}
		// Every appended part ends with one space, so this loop removes only that last separator.
		while(sb.length()>0 && sb.charAt(sb.length()-1)==' '){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}

	public static int strToIntDef (String value,int defval) {
		// Integer.valueOf throws NumberFormatException for null, surrounding spaces or
		// out-of-range text, and all of these give defval.
		int retval = defval;
		
		try {
			retval = Integer.valueOf(value);
		} catch (NumberFormatException ef) {
			retval = defval;
		}
		
		return retval;		
	}

	public static byte[] string2Bytes(String fname,int namesize) {
			
		// A new array is zero-filled, so text shorter than namesize leaves trailing zero bytes
		// that bytes2String uses as a terminator.
		byte[] retval = new byte[namesize];  // x bajtow z nazwa
		// The text is cut to namesize characters first, so the copy loop never writes past the
		// field. Each char keeps only its low byte: "AB" with size 4 gives 41 42 00 00.
		byte[] tmp = strLSBBytes(strMax(fname,namesize));
		for (int c=0; c<tmp.length; c++)
			retval[c] = tmp[c];
		return retval;
	}


	public static String bytes2String(byte[] name) {
		// The field ends at the first zero byte, or at the full array length when no zero is
		// present.
		int size = name.length;
		for (int c=0; c<name.length; c++)
		{
			if (name[c] == 0)
			{
				size = c;
				break;
			}
		}
		
		name = subTable(name,0,size);
		// The deprecated String(byte[], int) constructor with high byte 0 maps each byte b to the
		// char b & 0xFF. This undoes strLSBBytes(String) for chars up to 0xFF.
		return (new String(strLSBBytes(name)));
	}
	
	public static String bytes2HexString(byte[] bytes){
		StringBuilder sb = new StringBuilder();
		   for (byte b : bytes) {
		      // Formatter prints a negative byte as its unsigned value, so -1 becomes "FF". Each
		      // byte always takes exactly two upper-case digits.
		      sb.append(String.format("%02X", b));
		   }
		   return sb.toString();
	}
	
	public static byte[] hexString2Bytes (String value) {
		// Each byte needs two hex digits, so an odd length cannot be split into pairs.
		if (value.length() % 2 != 0)
			throw new NumberFormatException("Ilość znaków do konwersji musi być parzysta");

		byte[] result = new byte[value.length() / 2];
		for (int i=0; i<value.length(); i+=2)
		{
			// Integer.valueOf parses a pair such as "FF" as 255, and byteValue keeps its low 8
			// bits, giving -1. Non-hex characters throw NumberFormatException.
			byte b = Integer.valueOf(value.substring(i,i+2),16).byteValue();				
			result[i/2] = (byte)(b & 0xff);
		}
		return result; 
	}
	
	public static byte[] number2Bytes (INumber value) {
		// Stores the number as text made with the "###.0000" pattern inside a 20-byte zero-padded
		// field. bytes2Number reads such a field back.
		return string2Bytes(value.toStringFormatted("###.0000"),20);
	}

	public static INumber bytes2Number(byte[] value) {
		// Reads text up to the first zero byte and lets TNumbersFactory parse it.
		return TNumbersFactory.createNumber(bytes2String(value));
	}

	
	public static byte[] int2Bytes (Integer iVal) {
		// The decimal text goes into a field of getIntegerStrSize() bytes, 10, and anything longer
		// is cut by strMax inside string2Bytes.
		return string2Bytes(Integer.toString(iVal),TTools.getIntegerStrSize ());
	}

	
	// zwraca tablice mlodszych bajtow kolejnych znakow napisu
	public static byte[] strLSBBytes(String str) {
		// Keeps only the low 8 bits of each char. A char above 0xFF loses its high byte, so 0x0105
		// becomes 0x05.
		byte[] result = new byte[str.length()];
		char[] chars = str.toCharArray();
		
		for (int i=0; i<str.length(); i++)
		{
			result[i] = (byte)(chars[i] & 0xff);
		}
		return result;
	}	
	
	public static String strLSBBytes(byte[] bytes) {
		// Uses the same byte-to-char mapping described in bytes2String.
		return new String(bytes,0);
	} 
	 
	
	//------------------------------------------------------------------------------
	// Metoda sprawdza, czy String zawiera jakikol_wiek znak z Tablicy
	//------------------------------------------------------------------------------
	public static boolean strContainsAnyChar(String stString, char[] cgTablica) {

		// Returns at the first character that also appears in the table. An empty string or an
		// empty table gives false.
		for (char cPwe : stString.toCharArray()) {
			for (char cTwe : cgTablica) {
				if (cPwe == cTwe) return true;
			}
		}
			
		return false;
	}

	
	//------------------------------------------------------------------------------
	// Metoda usuwa z Stringa wszystkie znaki, które nie należą do Tablicy.
	//------------------------------------------------------------------------------
	public static String strDelAnyOtherChar(String myTxt, char[] AllowedTable) {
		String result = myTxt; 
		
		// A character is added once for each occurrence, so repeated characters lead to repeated
		// replace calls that find nothing the second time.
		ArrayList<Character> CharToDelete = new ArrayList<Character>();
		
		for (int t = 0; t < myTxt.length(); t++) {
			if (!charExistsInTab(myTxt.charAt(t), AllowedTable)) {
				CharToDelete.add(new Character(myTxt.charAt(t)));
			}
		}
		
		// Removing every disallowed character leaves the same text that delAnyOtherChar builds
		// character by character.
		if (CharToDelete.size() > 0) {
			for (Character charToDel : CharToDelete) {
				String toDelete = new String(new char[] {charToDel});
				
				result = result.replace(toDelete, "");
			}
	
			return result;
		} else {
			// When nothing is removed, the original instance is returned.
			return myTxt;
		}		
	}

	
	// Sprawdza istnienie znaku w tablicy ze znakami
	private static boolean charExistsInTab(char ch, char[] tabble) {
		// Linear scan that stops at the first match.
		for (char chInTab : tabble) {
			if (ch == chInTab) {
				return true;
			}			
		}
		return false;
	}


	//------------------------------------------------------------------------------
	public static boolean containsAnyOtherChar(String str, char[] table)
	{	
		
		// Returns true as soon as one character is missing from the table. An empty string returns
		// false, which lets the EAN methods accept "" and pad it with zeros.
		for (char c1 : str.toCharArray()) {	
			boolean equ = false;
			
			for (char c2 : table) {
				if (c1 == c2) {
					equ = true;
					break;
				}
			}
		
			// This is reached only when the inner loop found no match for c1.
			if (!equ)
				return true;	
		}
		return false;
	}
	
	//------------------------------------------------------------------------------
	public static boolean containsAnyChar(String str, char[] table)
	{	
		// Gives the same result as strContainsAnyChar.
		char[] value = str.toCharArray();
		for (int i=0; i<value.length; i++)
		{
			char ch = value[i];
			for (int c=0; c<table.length; c++)
			{
				if (ch == table[c])
					return true;
			}
		}		
		return false;
	}
	
	//------------------------------------------------------------------------------
	public static String anyCharToChar(String str, char[] from, char to)
	{	
		// Each character found in from is replaced by to, and all others are copied: "a-b_c" with
		// {'-', '_'} and ' ' gives "a b c".
		String retval = "";
		
		for (int v=0; v<str.length(); v++)
		{
			char ch = str.charAt(v);
			for (int i=0; i<from.length; i++)
			{
				if ( ch == from[i] )
				{
					ch = to;
					break;
				}
			}
			retval += Character.toString(ch);
		}		
		return retval;
	}
	
	//------------------------------------------------------------------------------
	public static String delAnyOtherChar(String str, char[] table)
	{	
		// Keeps only the characters listed in table, in their original order: "12-34" with DIGITS
		// gives "1234".
		String retval = "";
		
		for (int v=0; v<str.length(); v++)
		{
			boolean equ = false;
			char c1 = str.charAt(v);
			
			for (int i=0; i<table.length; i++)
			{
				if (c1 == table[i]) {
					equ = true;
					break;
				}
			}
		
			if (equ)
				retval += Character.toString(c1);	
		}
		
		return retval;
	}
	
	//------------------------------------------------------------------------------
	// zmienia znak z jednego ze zbioru na inny
	//------------------------------------------------------------------------------
	public static String chars2Chars(String str, char[] set1, char[] set2)
	{	
		String retval = "";
		// Only the first min(set1.length, set2.length) pairs take part, so extra entries in the
		// longer set are ignored.
		int len = set1.length;
		
		if (len > set2.length)
			len = set2.length;
		// przepisywanie znakow
		int strLEN = str.length();
		// The first match in set1 decides the replacement, so a character listed twice in set1
		// always uses the earlier pair.
		for (int c=0; c<strLEN; c++) {
			int i;
			char c1 = str.charAt(c);
			// sprawdzanie czy znak nalezy do zbioru
			for (i=0; (i < len) && (c1!=set1[i]); i++);
			// jesli tak to konwersja
			if (i < len) c1 = set2[i];
			// przepisanie znaku
			retval += Character.toString(c1);
		}		
		return retval;
	}	
	
	//------------------------------------------------------------------------------
	public static Integer bytes2Int(byte[] bytesVal) {
		// Reads the text up to the first zero byte and parses it as decimal. Non-numeric text
		// throws NumberFormatException.
		return new Integer(bytes2String(bytesVal));
	}
	
	public static byte[] int2BcdBytes(int iNum,int maxlen) {
		// Packed BCD with two decimal digits per byte and the high nibble first.
		String sNum = (new Integer(iNum)).toString();
		int len = sNum.length();
		byte[] btRet;

		// dostosowywanie dlugosci i wypelnianie
		if (len % 2 != 0) {
			// A leading zero is added so the digit count is even and each byte gets two digits.
			len += 1;
			sNum = "0"+sNum;
		}

		// maxlen 0 means no fixed size: 1234 becomes two bytes, 0x12 0x34.
		if (maxlen == 0) {
			btRet = new byte[len/2];
		}
		else {
			// A number needing more bytes than maxlen gets a larger array and is never cut.
			if (len/2 > maxlen) {
				btRet = new byte[len/2];
			}
			else {
				// The digits are left-padded with zeros to fill maxlen bytes. For example, 123
				// with maxlen 3 becomes "000123", which gives 00 01 23.
				btRet = new byte[maxlen];
				for (;sNum.length() < maxlen*2; sNum = "0"+sNum);
			}
		}

		// przesuwanie
		int idx = 0;
		// Even positions fill the high nibble and odd positions add the low nibble. A byte such as
		// 0x95 is negative in Java, but its bit pattern is still correct.
		for (int c=0; c<btRet.length*2; c++) {
			if (c % 2 == 0) {
				btRet[idx] = (byte)(sNum.charAt(c) - '0');
				btRet[idx] <<= 4;
			}
			else {
				btRet[idx] += (byte)(sNum.charAt(c) - '0');
				idx++;
			}
		}

		return btRet;
	}
	
	public static int[] int2BcdInt(int iNum,int maxlen) {
		// Same packing as int2BcdBytes, but each element is an int holding 0 to 0x99, so no value
		// is negative.
		String sNum = (new Integer(iNum)).toString();
		int len = sNum.length();
		int[] btRet;

		// dostosowywanie dlugosci i wypelnianie
		if (len % 2 != 0) {
			len += 1;
			sNum = "0"+sNum;
		}

		if (maxlen == 0) {
			btRet = new int[len/2];
		}
		else {
			if (len/2 > maxlen) {
				btRet = new int[len/2];
			}
			else {
				btRet = new int[maxlen];
				for (;sNum.length() < maxlen*2; sNum = "0"+sNum);
			}
		}

		// przesuwanie
		int idx = 0;
		for (int c=0; c<btRet.length*2; c++) {
			if (c % 2 == 0) {
				btRet[idx] = sNum.charAt(c) - '0';
				btRet[idx] <<= 4;
			}
			else {
				btRet[idx] += sNum.charAt(c) - '0';
				idx++;
			}
		}

		return btRet;
	}	
	
	public static int bcdBytes2Int(byte[] stBcd) {

		// The last array element is the least significant. Its low nibble counts as units and its
		// high nibble as tens, and each earlier byte is worth 100 times more.
		int power = 0;
		int retval = 0;
		
		if (stBcd.length != 0) {
			for (int i=stBcd.length-1; i>=0; i--) { 
				byte b = stBcd[i];
				// For {0x12, 0x34}: 0x34 adds 4 + 30, then 0x12 adds 200 + 1000, giving 1234.
				// Math.pow returns a double, and the compound assignment casts the sum back to
				// int.
				retval += (b & 0x0f) * Math.pow(10,power++);
				retval += ((b & 0xf0) >> 4) * Math.pow(10,power++);
			}
		}
		return retval;
	}	

	public static String bcdBytes2String(byte[] bcd) {

		// Each byte becomes two ASCII digits, high nibble first, so {0x01, 0x23} becomes "0123".
		byte[] bytes = new byte[bcd.length*2];
		int pos = 0;
		
		if (bcd.length != 0) {
			for (int i=0; i<bcd.length; i++) { 
				byte b = bcd[i];
				bytes[pos++] = (byte)( ((b & 0xf0) >> 4) + '0');
				bytes[pos++] = (byte)( ( b & 0x0f ) + '0');
			}
		}
		
		String result = new String(bytes);
		// Leading zeros are removed, so "0123" gives "123" and an all-zero input gives "".
		while (result.startsWith("0")) {
			result = result.substring(1);
		}
		
		return result;
	}
	
	//-----------------------------------------------------------------
	
	public static int num2Int(INumber value,int decRound) {
		INumber num = null;
		
		// The scale factor is 10^decRound, so that, for example, 12.34 with decRound 2 becomes
		// 1234 after rounding to zero decimals.
		switch (decRound) {
			case 0:num = TNumbersFactory.createNumber ("1"); break;
			case 1:num = TNumbersFactory.TEN; break;
			case 2:num = TNumbersFactory.HUNDRED; break;
			case 3:num = TNumbersFactory.THOUSAND; break;
			case 4:num = TNumbersFactory.createNumber ("10000"); break;
			// Only 0 to 4 decimal places are supported, and any other value throws with an empty
			// message.
			default:
				throw new NumberFormatException("");
		}
		
		return (value.multiply(num).round(0)).asInt();
	}
	
	public static int getIntegerStrSize () {
		// Also sets the field width used by int2Bytes.
		return INTEGER_STRSIZE;
	}
	
	/**
	 * Big enough for ten characters of decimal text.
	 */
	private static final int INTEGER_STRSIZE = 10;
	
	
	//----------------------------------------------------------------------
	private static final String STR_EMPTY="<brak>"; 
	
	
	//-----------------------------------------------------------------------
	// zmienia tekst  wielowierszowy w tablice tekstow, gdzie kazdy tekst
	// posiada nie wiecej niz charactersPerLine znakow Title moze zawierac
	// znaki białe, backspace (\b) lub nowe wiersze
	static public String[] wrapWordsToStrings(String title, int charactersPerLine) {
		 // Each line of the result holds at most charactersPerLine characters, except lines kept
		 // from short paragraphs, which are used whole.
		 LinkedList<String> lines = new LinkedList<String>();
		 
		 // An empty title returns an empty array instead of one empty line.
		 if (title.length()==0) return new String[0];
		 
		 // split("\n") drops trailing empty paragraphs, while empty paragraphs in the middle are
		 // kept as empty lines.
		 String paragraph[] = title.split("\n");
		 for (String p:paragraph) {
			 // A paragraph that already fits is kept as a single line without changing its spaces.
			 if (p.length()<=charactersPerLine) {
				 lines.add(p);			 
			 } else {
				 //mozna zlamac linie
				 String[] words = p.split(" ");
				 //jesli ktores slowo przekracza charactersPerLine to obcinamy je do charactersPerLine znakow
				 for (int idx=0; idx<words.length; idx++) {
					 // A word longer than the line is cut, and the rest of that word is dropped
					 // rather than moved to the next line.
					 if (words[idx].length()>charactersPerLine) {
						 words[idx]=words[idx].substring(0, charactersPerLine);
					 }
				 }
				 //w nowej linii beda slowa z rozdzielonymi spacjami
				 String newTitle="";
				 for (int idx=0; idx<words.length; idx++) {
					 // Greedy packing that counts one joining space. For "aaa bbb cc" with width
					 // 7: "aaa" fits, then 3 + 1 + 3 = 7 fits, then 7 + 1 + 2 > 7 closes the line.
					 // The result is "aaa bbb" and "cc".
					 if (newTitle.length()+1+words[idx].length()<=charactersPerLine) {
						 newTitle+=" "+words[idx];
						 newTitle=newTitle.trim();
					 } else {
						 // The finished line is stored, and the word that did not fit starts the
						 // next line.
						 lines.add(newTitle);
						 newTitle=words[idx];
					 }
				 }
				 // Adds the last partly filled line of the paragraph.
				 if (newTitle.length()!=0) {
					 lines.add(newTitle);
				 }
			 }
		 }
		 
		 String linesArys[]=new String[lines.size()];
		 for (int x=0; x<linesArys.length; x++) {
			 linesArys[x]=lines.get(x);
		 }
		 
		 return linesArys;
	}
	
	static public String wrapWordsToString(String title, int charactersPerLine) {
		// Lines from wrapWordsToStrings are joined with "\n", and the trailing newline is removed
		// below.
		StringBuilder sb = new StringBuilder();
		
		String[] lines = TTools.wrapWordsToStrings(title, charactersPerLine);
		for (String l:lines) {
			sb.append(l);
			sb.append("\n");
		}
		if (sb.toString().endsWith("\n")) {
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}

	
	public static void view(byte bt) {
		// Prints one byte as hex, unsigned decimal, signed decimal and char. For example, 0xE9
		// shows 233 and -23.
		System.out.println(String.format("0x%02X, %03d, %03d, '%c'",bt,(bt&0xff),bt,(char)bt));
	}
	
	public static void view(byte[] array) {
		// Builds six aligned rows: index, divider, hex, unsigned, signed and printable char. Each
		// column is five characters wide plus "|".
		String lineIdx = "";
		String line1 = "";
		String line2 = "";
		String line3 = "";
		String line4 = "";
		String line5 = "";
		
		for (int i=0; i<array.length; i++) {
			lineIdx+=String.format("[%-3d]|",i);
			line5+="=====|";
			line1+=String.format("0x%02X |",array[i]);
			line2+=String.format("%-4d |",(array[i]&0xff));
			line3+=String.format("%-4d |",array[i]);
			// Bytes below 32 print as a space. This includes every negative byte, so 0x80 to 0xFF
			// print as a space too.
			line4+=String.format("'%1c'  |",(array[i]>=32)?(char)array[i]:' ');
		}
		
		System.out.println(lineIdx);
		System.out.println(line5);
		System.out.println(line1);
		System.out.println(line2);
		System.out.println(line3);
		System.out.println(line4);
	}
	
	public static String bytes2LogString(byte[] bytes) {
		// Prints bytes as upper-case hex pairs separated by single spaces: {1, -1} gives "01 FF".
		StringBuilder sb = new StringBuilder();
		for (byte b:bytes) {
			sb.append(String.format("%02X ",b));
		}
		// Only the one trailing space added after the last byte is removed. An empty array gives
		// "".
		while(sb.toString().endsWith(" ")){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}

	//------------------------------------------------------------------------------	
	// metoda umozliwia sklejenie wszystkich porcji danych
	//------------------------------------------------------------------------------	
	public static byte[] splitTables(byte[] ... tables)
	{
		// Concatenates the arrays in argument order after summing their lengths. No arguments give
		// an empty array.
		int counter=0;
		for (byte[] tab:tables) {
			counter+=tab.length;
		}
		byte[] result = new byte[counter];
		int in=0;
		// The write index in keeps going across arrays, so each array's bytes follow the previous
		// ones.
		for (byte[] tab:tables) {
			for (byte b:tab) {
				result[in++]=b;
			}
		}
		return result;
	}

	//------------------------------------------------------------------------------	
	// wycinanie pozcji tablicy
	//------------------------------------------------------------------------------	
	
	public static byte[] subTable(byte[] a, int offset, int len) {
		byte[] newtab;
		// A negative offset or a non-positive length gives an empty array rather than an
		// exception.
		if (offset < 0)
			return new byte[0];
		if (len <= 0)
			return new byte[0];
		
		// A range that runs past the end is clipped: offset 3 with len 4 on a 5-byte array returns
		// 2 bytes.
		if (offset+len <= a.length)
			newtab = new byte[len];
		else
			newtab = new byte[a.length-offset];
		
		for (int i=0,k=offset; i<newtab.length; i++,k++) {
			newtab[i] = a[k];
		}
		
		return newtab;
	}
	
	//------------------------------------------------------------------------------
	public static int getRandomInt(int maxrand) {
		// A new Random is created on each call. Taking the remainder and then flipping negatives
		// gives a value from 0 to |maxrand| - 1, and maxrand 0 throws ArithmeticException.
		int val = new Random().nextInt() % maxrand;
		
		if (val < 0)
			val = val*(-1);
			
		return val;
	}
	//------------------------------------------------------------------------------
	public static void sleep(int msc) {
		try {
			// If the thread is interrupted, the stack trace is printed and the method returns
			// normally, so callers cannot tell the sleep was cut short.
			Thread.sleep(msc);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	//------------------------------------------------------------------------------
	public static void join(Thread t) {
		try {
			// Interruption is handled as in sleep: it is printed, and control returns before t may
			// have finished.
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Zwraca ciąg cyfr ze wstawioną cyfrą kontrolną EAN13
	 */
	public static String calculateEAN13Sum(String code) throws NumberFormatException {
		try {
			// Only the characters 0 to 9 are allowed. Extra digits beyond twelve are dropped, and
			// short codes are padded on the right with zeros.
			if (TTools.containsAnyOtherChar(code, TTools.DIGITS)) {
				throw new NumberFormatException("Kod zawiera niedozwolone znaki: "+code);
			} else if (code.length()>12) {
				code = code.substring(0, 12);
			}
			
			while (code.length()<12) {
				code+="0"; //uzupelniam zerami z prawej
			}
			
			int multi = 1; //multipier
			int sumEven = 0;
			int sumUneven = 0;
			// Works from the rightmost digit, whose weight is 3, with weights alternating 3, 1, 3,
			// …. For "400638133393" the weighted sum is 3·23 + 20 = 89, so the check digit is 1
			// and the result is "4006381333931".
			for (int i=11; i>=0; i--) {
				char ch = code.charAt(i);
				int val = ((int)ch)-(int)'0';
				if (multi!=0) {
					sumUneven+=val;
				} else {
					sumEven+=val;
				}
				
				// Toggles multi between 1 and 0 on each digit.
				multi = (((multi==0)?true:false)==true)?1:0;
			}
			
			sumUneven*=3;
			// A remainder of 0 keeps check digit 0. Any other remainder r gives 10 - r.
			int ctrl = (sumEven+sumUneven)%10;
			if (ctrl>0) {
				ctrl = 10-ctrl;
			}
	
			code=code+(char)(((int)'0')+ctrl);
	
			return code;
		} catch (NumberFormatException nf) {
			// The invalid-character error is passed on unchanged.
			throw nf;
		} catch (Throwable e) {
			// Any other failure, such as a null code reaching toCharArray, is turned into a
			// NumberFormatException that names the code.
			throw new NumberFormatException("Błąd podczas obliczania cyfry kontrolnej EAN13 dla kodu "+(code));
		}
	}
	
	/**
	 * Zwraca ciąg cyfr ze wstawioną cyfrą kontrolną EAN8
	 */
	public static String calculateEAN8Sum(String code) throws NumberFormatException {
		try {
			// Same scheme as EAN13, but with seven data digits.
			if(TTools.containsAnyOtherChar(code, TTools.DIGITS)) {
				throw new NumberFormatException("Kod zawiera niedozwolone znaki: "+code);
			} else if (code.length()>7) {
				code = code.substring(0, 7);
			}
			
			while (code.length()<7) {
				code+="0"; //uzupelniam zerami z prawej
			}
			
			int multi = 1; //multipier
			int sumEven = 0;
			int sumUneven = 0;
			// For "5512345": 3·(5+3+1+5) + (4+2+5) = 53, so the check digit is 7 and the result is
			// "55123457".
			for (int i=6; i>=0; i--) {
				char ch = code.charAt(i);
				int val = ((int)ch)-(int)'0';
				if (multi!=0) {
					sumUneven+=val;
				} else {
					sumEven+=val;
				}
				
				multi = (((multi==0)?true:false)==true)?1:0;
			}
			
			sumUneven*=3;
			int ctrl = (sumEven+sumUneven)%10;
			if (ctrl>0) {
				ctrl = 10-ctrl;
			}
	
			code=code+(char)(((int)'0')+ctrl);
	
			return code;
		} catch (NumberFormatException nf) {
			throw nf;
		} catch (Throwable e) {
			throw new NumberFormatException("Błąd podczas obliczania cyfry kontrolnej EAN8 dla kodu "+(code));
		}
	}
	
	//------------------------------------------------------------------------------
	public static String calculateUPCASum(String code) {
		// Unlike the EAN methods, the code is never padded or cut beyond dropping a twelfth
		// character.
		String codeUPCA = code;
		
		// A 12-character code is treated as already carrying a check digit, which is dropped and
		// computed again.
		if ((codeUPCA).length()==12) {
			codeUPCA = codeUPCA.substring(0, 11);
		} else if ((codeUPCA).length()!=11) {
			throw new NumberFormatException("Nieprawidłowy kod UPC-A (powinien mieć długość 11 lub 12 znaków): "+codeUPCA);
		}
		
		// The length is checked first, so a wrong-length code is reported as a length error even
		// if it contains letters.
		if (TTools.containsAnyOtherChar(codeUPCA, TTools.DIGITS)) {
			throw new NumberFormatException("Kod zawiera niedozwolone znaki: "+code);
		}
		
		// Positions 0, 2, …, 10 get weight 3 and positions 1 to 9 get weight 1. For "03600029145":
		// 3·14 + 16 = 58, so the check digit is 2.
		int sumEven = 
				 (((int)codeUPCA.charAt(0))-(int)'0')+
				 (((int)codeUPCA.charAt(2))-(int)'0')+
				 (((int)codeUPCA.charAt(4))-(int)'0')+
				 (((int)codeUPCA.charAt(6))-(int)'0')+
				 (((int)codeUPCA.charAt(8))-(int)'0')+
				 (((int)codeUPCA.charAt(10))-(int)'0');
		sumEven*=3;
		
		int sumUneven = 
			 (((int)codeUPCA.charAt(1))-(int)'0')+
			 (((int)codeUPCA.charAt(3))-(int)'0')+
			 (((int)codeUPCA.charAt(5))-(int)'0')+
			 (((int)codeUPCA.charAt(7))-(int)'0')+
			 (((int)codeUPCA.charAt(9))-(int)'0');
		
		// Same result as the EAN rule: a remainder of 0 gives 10, and the next line turns that
		// into 0.
		int ctrl = 10-((sumEven+sumUneven)%10);
		if (ctrl==10) ctrl=(ctrl%10);
		
		return codeUPCA+(char)(((int)'0')+ctrl);
	}

	//------------------------------------------------------------------------------
	public static int cast(int b) {
		// Keeps the low 8 bits as an unsigned value, so a byte -1 becomes 255.
		return (b & 0xff);
	}

	//------------------------------------------------------------------------------
	public static int cast(byte b0,byte b1) {
		// Reads two bytes as an unsigned little-endian 16-bit value: b0 0x34 and b1 0x12 give
		// 4660.
		return cast(b0)+(256*cast(b1));
	}

	//------------------------------------------------------------------------------
	public static void verifyX509CertificateValidity(String sslClientCertificateFN, String sslClientCertificatePassword, String clientCertificateAlias) throws Exception {
		X509Certificate clientCertificate = null;
		
		try {
			// Checks one alias in a JKS key store against the certificate's notBefore and notAfter
			// dates.
			KeyStore clientCertificateStore = KeyStore.getInstance("JKS");
		
			// A wrong password or a damaged store surfaces as an IOException that is passed on
			// unchanged by the generic catch below.
			clientCertificateStore.load(new FileInputStream(new File(sslClientCertificateFN)), sslClientCertificatePassword.toCharArray());
		
			// A missing alias gives null here and is reported as an ECardPaymentException instead
			// of causing a NullPointerException.
			clientCertificate = (X509Certificate)clientCertificateStore.getCertificate(clientCertificateAlias);
			if (clientCertificate==null)
				throw new ECardPaymentException("Brak certyfikatu klienta SSL o aliasie \""+clientCertificateAlias+"\", w pliku "+sslClientCertificateFN+".");
		
			// Compares the validity window with the current time. The two failure cases below
			// report the end or start date.
			clientCertificate.checkValidity();
		} catch (CertificateExpiredException ce) {
			// clientCertificate is always set at this point, because checkValidity is the only
			// call that throws these exceptions.
			throw new ECardPaymentException("Termin ważności certyfikatu SSL upłynął dn.:\n"+clientCertificate.getNotAfter().toString()+"\nSkontaktuj się z mPay.");
		} catch (CertificateNotYetValidException cn) {
			throw new ECardPaymentException("Certyfikat SSL będzie ważny od:\n"+clientCertificate.getNotBefore().toString()+"\nSkontaktuj się z mPay.");
		} catch (FileNotFoundException fn) {
			// Only a missing store file is turned into a domain error. Other I/O problems keep
			// their original type.
			throw new ECardPaymentException("Brak pliku z certyfikatami: "+sslClientCertificateFN+".");
		} catch (ECardPaymentException eo) {
			throw eo;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/** Sprawdza waznosc certyfikatow o kazdym z podanych aliasow */
	public static void verifyX509CertificateValidity(String sslClientCertificateFN, String sslClientCertificatePassword, String[] clientCertificateAliases) throws Exception {
		// Checks the aliases in array order and stops at the first one that fails, since its
		// exception is not caught here.
		for (String alias : clientCertificateAliases) {
			verifyX509CertificateValidity(sslClientCertificateFN, sslClientCertificatePassword, alias);
		}
	}

	//----------------------------------------------------------------------------------
	public static int runProcess(String cmd,IEventJournal evJ,Level ev) throws IOException, InterruptedException {
		// The command is logged before it runs, so it is recorded even if exec fails.
		evJ.logEvent(ev,"Wywołanie polecenia -->> "+cmd+" <<--");
		
		// Runtime.exec(String) splits the command on whitespace, so arguments containing spaces
		// cannot be quoted here.
		Process process = Runtime.getRuntime().exec(cmd);
				
		// Both output readers write to a journal of type "EXE" derived from evJ.
		IEventJournal executionlog = EventJournalFactory.createTypeDependentEventJournal("EXE", evJ);
		TStreamGobbler errorGobbler  = new TStreamGobbler(process.getErrorStream(), " ERROR", executionlog);            
        TStreamGobbler outputGobbler = new TStreamGobbler(process.getInputStream(), " INPUT", executionlog);
        
        // Both threads are started before waitFor, so they run while the child is still producing
        // output.
        errorGobbler.start();
        outputGobbler.start();
		
        // Blocks until the child ends. The reader threads are not joined, so their lines may be
        // logged after the exit value.
        int exitVal = process.waitFor();
        evJ.logEvent(ev,"ExitValue: " + exitVal);
        return exitVal;
	}	

	//----------------------------------------------------------------------------------
	public static Process createProcess(String command,String[] envp,File dir,IEventJournal evJ,Level ev) throws IOException {
		// Same launch as runProcess, with an explicit environment and working directory.
		evJ.logEvent(ev,"Wywołanie polecenia -->> "+command+" <<--");
		
		Process process = Runtime.getRuntime().exec(command,envp,dir);
				
		IEventJournal executionlog = EventJournalFactory.createTypeDependentEventJournal("EXE", evJ);
		TStreamGobbler errorGobbler  = new TStreamGobbler(process.getErrorStream(), " ERROR", executionlog);            
        TStreamGobbler outputGobbler = new TStreamGobbler(process.getInputStream(), " INPUT", executionlog);
        
        errorGobbler.start();
        outputGobbler.start();
        // Returns without waiting, so waiting for and ending the process is left to the caller.
        return process;
	}	
	
	//----------------------------------------------------------------------------------
	public static int parseInt(String value,int defVal) {
		try {
			// RuntimeException is caught, so both a null and malformed text fall back to defVal.
			return Integer.parseInt(value);
		} catch (RuntimeException ex) {
			return defVal;
		}
	}
	
	//----------------------------------------------------------------------------------
	public static long parseLong(String value,long defVal) {
		// Same fallback rule as parseInt, for long values.
		try {
			return Long.parseLong(value);
		} catch (RuntimeException ex) {
			return defVal;
		}
	}
	
	//----------------------------------------------------------------------------------
	// Zwraca nazwę katalogu zakończoną znakiem separatora katalogów
	//----------------------------------------------------------------------------------
	public static String prepareDir(String dir) {
		// Adds the platform separator only when it is missing: on Unix "/tmp" becomes "/tmp/", and
		// "" becomes "/".
		if( !dir.endsWith(File.separator) ) {
			return dir + File.separator;
		} else {
			return dir;
		}
	}

	//----------------------------------------------------------------------------------
	// porównuje dwie wartości
	//----------------------------------------------------------------------------------
	public static int compareTo(long this_timestamp, long another_time_stamp) {
		// Returns only -1, 0 or 1, the same as Long.compare.
		return (this_timestamp<another_time_stamp ? -1 : (this_timestamp==another_time_stamp ? 0 : 1));
	}

	//----------------------------------------------------------------------------------
	// zwraca datę bez znacznika czasu
	//----------------------------------------------------------------------------------
	public static IDateTime asDateOnly(IDateTime timestamp) {
		// Subtracts the time-of-day fields from the millisecond value. For example, 14:05:30.250
		// subtracts 50,400,000 + 300,000 + 30,000 + 250, which is 50,730,250 ms.
		return TDateTimeFactory.createDateTime(
				timestamp.getTime().getTime()
				-timestamp.getHour()*60*60*1000
				-timestamp.getMinute()*60*1000
				-timestamp.getSecond()*1000
				-timestamp.getMillisecond()
				);
	}

	//----------------------------------------------------------------------------------
	// zwraca dzisiejszą datę bez znacznika czasu
	//----------------------------------------------------------------------------------
	public static IDateTime today() {
		// Applies asDateOnly to the value returned by the factory's no-argument createDateTime.
		return TTools.asDateOnly(TDateTimeFactory.createDateTime());
	}
	
	//----------------------------------------------------------------------------------
	// zwraca czcionkę odpowiadającą wskazanemu plikowi (TTF)
	//----------------------------------------------------------------------------------
	public static Font createFontTTF(String fontFileName) throws Exception {
		
		// Looks the name up first as a class-path resource resolved against this class's package,
		// unless it starts with "/".
		InputStream fontStream = TTools.class.getResourceAsStream(fontFileName);
		// When no resource is found, the same name is opened as a file path.
		if (fontStream==null)
			fontStream = new FileInputStream(fontFileName);
		// The stream is closed only after createFont returns normally.
		Font font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
		 
		fontStream.close();
		 
		return font;
	}

	//----------------------------------------------------------------------------------
	// wysrodkowuje napis w polu o szerokosci width (dluzszy jest przycinany)
	//----------------------------------------------------------------------------------
	public static String strCenter(String src, int width, char fillChar) {
		// Longer text is cut to width first, so the result always has exactly width characters.
		String dst = strMax(src, width);
		// An odd amount of padding puts the extra fill character on the right: "ab" at width 5
		// with '*' gives "*ab**".
		int left = (width - dst.length()) / 2;
		StringBuilder sb = new StringBuilder(width);
		for (int i = 0; i < left; i++) sb.append(fillChar);
		sb.append(dst);
		while (sb.length() < width) sb.append(fillChar);
		return sb.toString();
	}

	//----------------------------------------------------------------------------------
	// dopelnia napis z prawej tekstem padStr do minLen znakow i przycina do maxLen
	//----------------------------------------------------------------------------------
	public static String PadRight(String src, String padStr, int minLen, int maxLen) {
		// Appends whole copies of padStr until at least minLen, then cuts to maxLen: ("ab", "xy",
		// 5, 5) gives "abxyx". An empty padStr stops the loop.
		StringBuilder sb = new StringBuilder(src);
		while (sb.length() < minLen && padStr.length() > 0) sb.append(padStr);
		// maxLen is applied last, so it wins over minLen.
		return strMax(sb.toString(), maxLen);
	}

	//----------------------------------------------------------------------------------
	// dzieli napis na kawalki o dlugosci co najwyzej partLen (pusty napis - pusta tablica)
	//----------------------------------------------------------------------------------
	public static String[] split(String src, int partLen) {
		// Splits into consecutive chunks of partLen characters, with a shorter last chunk:
		// "abcdefg" with 3 gives "abc", "def", "g".
		ArrayList<String> parts = new ArrayList<String>();
		// An empty string skips the loop and returns an empty array.
		for (int i = 0; i < src.length(); i += partLen) {
			parts.add(src.substring(i, Math.min(src.length(), i + partLen)));
		}
		return parts.toArray(new String[parts.size()]);
	}

	//----------------------------------------------------------------------------------
	// laczy napisy wstawiajac miedzy nie separator
	//----------------------------------------------------------------------------------
	public static String strJoinSeparated(String separator, String[] items) {
		// String.join throws NullPointerException when items or separator is null. A null element
		// inside items is written as "null".
		return String.join(separator, items);
	}

	//----------------------------------------------------------------------------------
	// skraca napis do maxLen znakow zastepujac koncowke skrotem (hash) calego napisu,
	// tak by rozne dlugie napisy dawaly rozne wyniki
	//----------------------------------------------------------------------------------
	public static String strMaxHash(String src, int maxLen) {
		// Text that already fits is returned unchanged.
		if (src.length() <= maxLen) return src;
		// The hex form of hashCode has 1 to 8 characters, and a negative hash always gives 8.
		String hash = Integer.toHexString(src.hashCode()).toUpperCase();
		// When maxLen cannot hold the whole hash, only the first maxLen hash characters are
		// returned, and none of the original text.
		if (hash.length() >= maxLen) return strMax(hash, maxLen);
		// Keeps a prefix and appends the hash. A 20-character text with maxLen 12 and an
		// 8-character hash keeps 4 text characters. Two long texts give different results only
		// when their hash codes differ.
		return src.substring(0, maxLen - hash.length()) + hash;
	}

	//----------------------------------------------------------------------------------
	// sprawdza czy nazwa pliku pasuje do maski (* - dowolny ciag, ? - dowolny znak)
	//----------------------------------------------------------------------------------
	public static boolean matchesAsFileNameMask(String fileName, String mask) {
		// Turns the mask into a regular expression: '*' becomes ".*", '?' becomes "." and every
		// other character is quoted as a literal.
		StringBuilder regex = new StringBuilder();
		for (char c : mask.toCharArray()) {
			if (c == '*') regex.append(".*");
			else if (c == '?') regex.append('.');
			else regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		// String.matches must cover the whole name and is case-sensitive, so "*.txt" matches
		// "a.txt" but not "a.TXT".
		return fileName.matches(regex.toString());
	}

	//----------------------------------------------------------------------------------
	// kodowanie Base64 tekstu (UTF-8)
	//----------------------------------------------------------------------------------
	public static String base64Encode(String value) {
		// Uses the standard Base64 alphabet with '=' padding: "abc" becomes "YWJj".
		return java.util.Base64.getEncoder().encodeToString(value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	//----------------------------------------------------------------------------------
	// kod literowy waluty ISO 4217 dla kodu numerycznego (np. 985 - PLN)
	//----------------------------------------------------------------------------------
	public static String getCurrencyCode(int numericCode) {
		// Returns the first currency in the iteration order of getAvailableCurrencies whose
		// numeric code matches.
		for (java.util.Currency c : java.util.Currency.getAvailableCurrencies()) {
			if (c.getNumericCode() == numericCode) return c.getCurrencyCode();
		}
		// An unmatched code is returned as its plain decimal text.
		return Integer.toString(numericCode);
	}

	//----------------------------------------------------------------------------------
	// sprawdza poprawnosc (sume kontrolna) polskiego numeru NIP; dopuszcza myslniki i spacje
	//----------------------------------------------------------------------------------
	public static boolean checkNip(String nip) {
		// A null value is invalid, and so is any text that is not exactly ten digits after
		// removing dashes and spaces.
		if (nip == null) return false;
		String digits = nip.replace("-", "").replace(" ", "");
		if (!digits.matches("[0-9]{10}")) return false;
		// The first nine digits are weighted, and the sum modulo 11 must equal the tenth digit.
		// For "123-456-32-18": 6+10+21+8+15+24+15+12+7 = 118, and 118 mod 11 = 8, which matches.
		final int[] weights = {6, 5, 7, 2, 3, 4, 5, 6, 7};
		int sum = 0;
		for (int i = 0; i < 9; i++) sum += weights[i] * (digits.charAt(i) - '0');
		// A remainder of 10 cannot match any single digit, so the next line rejects it.
		int control = sum % 11;
		return control != 10 && control == digits.charAt(9) - '0';
	}

	//----------------------------------------------------------------------------------
	// sprawdza poprawnosc (sume kontrolna IBAN) polskiego numeru rachunku NRB;
	// dopuszcza spacje, myslniki i przedrostek PL
	//----------------------------------------------------------------------------------
	public static boolean checkNRB(String nrb) {
		// A null value is rejected before any string work.
		if (nrb == null) return false;
		// Case matters only for the optional "PL" prefix, because the rest must be digits.
		String digits = nrb.replace(" ", "").replace("-", "").toUpperCase();
		// Exactly 26 digits must remain after the prefix is removed.
		if (digits.startsWith("PL")) digits = digits.substring(2);
		if (!digits.matches("[0-9]{26}")) return false;
		// IBAN: 24 cyfry rachunku + kod kraju PL (2521) + 2 cyfry kontrolne, modulo 97 == 1
		String iban = digits.substring(2) + "2521" + digits.substring(0, 2);
		// The rearranged number has 24 + 4 + 2 = 30 digits, too large for a long, so BigInteger
		// performs the mod 97 test.
		return new java.math.BigInteger(iban).mod(java.math.BigInteger.valueOf(97)).intValue() == 1;
	}

	//----------------------------------------------------------------------------------
	// adres IP tego komputera (pierwszy aktywny interfejs sieciowy poza petla zwrotna);
	// ipv4Only - tylko adresy IPv4
	//----------------------------------------------------------------------------------
	public static String getIPAddress(boolean ipv4Only) {
		// SocketException and UnknownHostException are both IOExceptions, so either one ends in
		// the loopback address.
		try {
			java.util.Enumeration<java.net.NetworkInterface> nis = java.net.NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				java.net.NetworkInterface ni = nis.nextElement();
				// Interfaces that are down or are loopback interfaces are skipped, and the order
				// depends on what the platform reports.
				if (!ni.isUp() || ni.isLoopback()) continue;
				java.util.Enumeration<java.net.InetAddress> addrs = ni.getInetAddresses();
				while (addrs.hasMoreElements()) {
					java.net.InetAddress a = addrs.nextElement();
					// With ipv4Only set, IPv6 addresses are skipped. Otherwise the interface's
					// first address is used whatever its family.
					if (ipv4Only && !(a instanceof java.net.Inet4Address)) continue;
					return a.getHostAddress();
				}
			}
			// Used only when no matching interface address is found.
			return java.net.InetAddress.getLocalHost().getHostAddress();
		} catch (IOException e) {
			return java.net.InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	//----------------------------------------------------------------------------------
	// fabryka gniazd SSL z kluczem klienta (keystore JKS) i zaufanymi certyfikatami (truststore JKS)
	//----------------------------------------------------------------------------------
	public static javax.net.ssl.SSLSocketFactory createSocketFactory(File keyStoreFile, String keyStorePassword,
			File trustStoreFile, String trustStorePassword) throws Exception {
		// Each store is read inside try-with-resources, so its file is closed even if loading
		// fails.
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, keyStorePassword.toCharArray());
		}
		javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
		// The key store password is also used to unlock the private keys, so the keys must share
		// the store's password.
		kmf.init(keyStore, keyStorePassword.toCharArray());
		KeyStore trustStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(trustStoreFile)) {
			trustStore.load(in, trustStorePassword.toCharArray());
		}
		javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore);
		// The trust store supplies the certificates that the server is checked against. Passing
		// null for the random source lets the context choose its default.
		javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return ctx.getSocketFactory();
	}

	//----------------------------------------------------------------------------------
	// liczba jako duze cyfry z gwiazdek (5 wierszy); maxDigits > 0 - tylko tyle ostatnich cyfr,
	// -1 - wszystkie cyfry
	//----------------------------------------------------------------------------------
	private static final String[][] ASCII_DIGITS = {
		{"***", "* *", "* *", "* *", "***"},
		{"  *", "  *", "  *", "  *", "  *"},
		{"***", "  *", "***", "*  ", "***"},
		{"***", "  *", "***", "  *", "***"},
		{"* *", "* *", "***", "  *", "  *"},
		{"***", "*  ", "***", "  *", "***"},
		{"***", "*  ", "***", "* *", "***"},
		{"***", "  *", "  *", "  *", "  *"},
		{"***", "* *", "***", "* *", "***"},
		{"***", "* *", "***", "  *", "***"}};

	/**
	 * Draws each digit as a 3×5 star glyph from ASCII_DIGITS, where the row index is the digit
	 * value, and puts one space between glyphs. Each row is 4n - 1 characters long for n digits.
	 */
	public static String[] parseNumberToASCII(int number, int maxDigits) {
		// The sign is dropped, so -42 draws the same as 42.
		String digits = Integer.toString(Math.abs(number));
		// Only a positive maxDigits cuts the number, keeping its last digits: 12345 with 2 draws
		// "45". Zero or -1 draws every digit.
		if (maxDigits > 0 && digits.length() > maxDigits) digits = digits.substring(digits.length() - maxDigits);
		String[] rows = new String[5];
		for (int r = 0; r < 5; r++) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digits.length(); i++) {
				if (i > 0) sb.append(' ');
				// For 42, row 0 joins "* *" and "***" into "* * ***".
				sb.append(ASCII_DIGITS[digits.charAt(i) - '0'][r]);
			}
			rows[r] = sb.toString();
		}
		return rows;
	}

}
