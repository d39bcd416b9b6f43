package pl.com.galnolix.tango;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/** Klasa zawiera narzedzia tworzace i przetwarzajace pakiety Tango.
 * 
 */
public class TTangoTools
{
	/** Metoda zwraca czesc tablicy bajtow poszukiwana od zadeklarowanego miejsca.
	 * 
	 * @param table : tablica zrodlowa
	 * @param start : miejsce startu, wliczane do wynikowej tablicy, liczone od 0.
	 * @param lenght : max dlugosc szukanego fragmentu (wliczajac element startowy).
	 * @return wynikowa, skojarzona tbalica bajtow
	 */
	public static byte []  subTable(byte [] table,int start,int lenght)
	{
		if(start<0)
			return new byte[0];
		if(lenght<=0)
			return new byte[0];
		// jesli za malo elementow to ze wszystkimi jakie sa
		if(start+lenght<=table.length)
			lenght=lenght;
		else
			lenght=table.length-start;
		byte[] result= new byte[lenght];
		for(int i=0, j=start ; i<result.length ; i++, j++)
			result[i]=table[j];
		return result;
	}

	/** Metoda przeksztalca tekst na tablice bajtow. Tekst nie moze zawierac kodow odpowiadjacych przerwaniom itd
	 * 
	 * @param  tekst
	 * @return tablica bajtow skojarzona z tekstem
	 */
	public static byte[] stringToByteArray(String text)
	{				
		byte[] result=new byte[text.length()];

		char[] buffer=text.toCharArray();
		for(int i=0;i<text.length();i++)
			result[i]=(byte) (buffer[i]&0x00FF); // zachowywany jest tylko mlodszy bajt kazdego znaku
		return result;
	}

	/** Metoda przeksztalca tablice bajtow na tekst, kazdy bajt staje sie jednym znakiem (starszy bajt znaku rowny 0).
	 * 
	 * @param result - tablica bajtow skojarzona z tekstem
	 * @return    tekst wygenerowany z podanej tablicy bajtow
	 */
	public static String byteArrayToString( byte [] result)
	{
		return new String(result,0);
	}

	/** Metoda ubiera  w pakiet tekst zawierajacy pojedyncza wiadomosc do HALO. 
	 * UWAGA: Metoda nie tworzy pakietu CSM.
	 * 
	 * @param text	: wiadomosc do konwersji na pakiet
	 * @param hasETX	: prawda, dodaj [ETX] lub fałsz, dodaj [ETB].
	 * @return   pakiet zawierajacy tekst
	 */
	public static byte[] createPacket(String text,boolean hasETX)
	{

		String packet;

		if (hasETX)
			packet=text+"\u0003";
		else
			packet=text+"\u0017";
		
		
		
		String CRC=String.format("%04X", calculateCRC(stringToByteArray(packet)));
		
		// w razie gdyby suma CRC byla dluzsza niz 4 znaki
		CRC=CRC.substring(CRC.length()-4,CRC.length());
		
		return stringToByteArray("\u0002"+packet+CRC);
	}
	
	/** Metoda wylicza sume kontrolna pakietu.
	 * 
	 * @param packet
	 * @return
	 */
	public static int calculateCRC(byte[] packet)
	{
		// kazdy bajt przesuniety o (indeks mod 9) bitow i zxorowany z suma
		short CRC=0x0000;	
		for(int i=0;i<packet.length;i++)
			CRC=(short) (CRC^((packet[i] &0x00ff)<<i%9));	
		return CRC;
	}
	
	
	/** Zamienia znaki sterujace pakietu na ich czytelne nazwy i dodaje kierunek.
	 * 
	 * @param data ;
	 * @return
	 */
	public static String parsePacket(byte[] data,boolean out)
	{
		
		String withMetasignes=new String(data).replaceAll("\u0002", "[STX]").replaceAll("\u0003", "[ETX]").replaceAll("\u0004", "[EOT]").replaceAll("\u0005", "[ENQ]").replaceAll("\u0006", "[ACK]").replaceAll("\u0009", "[WACK]").replaceAll("\u0015", "[NAK]").replaceAll("\u0017", "[ETB]").replaceAll("\u0040", "[RVI]").replaceAll("\u001B", "[ESC]");
		return new String((out==true ? " -> " : " <- ")+withMetasignes); // kierunek i tekst
	}

	/** Zamiana liczby hex na BitSet	 *
	 * @param input
	 * @return
	 */
	public static BitSet hexToBitSet(String input)
	{
		// hex to binary
		long convWord=Long.valueOf(input,16);
		BitSet out1 = new BitSet();		
		for(int i=0;convWord!=0;convWord>>>=1,i++)	
			if(convWord%2!=0)
				out1.set(i);
		return out1;
	}

	/**Zamiana BitSetd na liczba hex 
	 * 
	 * @param input
	 * @return
	 */
	public static String bitSetToHex(BitSet input)
	{
		// binarny na liczbe
		long result=0L;				
		for(int i=0;i<input.length();i++)
			result+=(input.get(i) ? 1L<<i : 0L);
		return Long.toHexString(result).toUpperCase();
	}

	/** Przycina Stringa do zadeklarowanej dlugosci.
	 * Nie dopelnia wartosci spacjami, gdy jest krotsza.
	 * @param value
	 * @param max
	 * @return
	 */
	public static String strMax(String value,int max)
	{
		String out1=new String();
		if(value.length()>max)		   	  		
			out1=value.substring(0, max);						
		else
			out1=value;
											
		return out1;
	}

	/** Transformuje linie tekstu na liczbe zmiennoprzecinkowa, w razie niepowodzenia, zwraca domyslna wartosc.
	 * 
	 * @param text linia tekstu do przetworzenia
	 * @param replace wartosc zastepcza
	 * @return zwraca liczbe double-float
	 */
	public static double parseDouble(String text,double replace)
		{			
		 	double out1=replace;
		 	try
			 {
			 	 out1=Double.parseDouble(text);							 				 	
			 }
			 catch(Exception ERR)
			 {				 				 				
			 }			
		 return out1;

		}

	/** Sprawdza, czy biezacy czas (HH:mm) jest scisle pomiedzy min a max.
	 *
	 */
	public static boolean timeInRange(String min,String max)
	{
		int timeLimit=0;			
	   	  		Date curTime;
	   	  		Date MIN;
	   	  		Date MAX;
	   	  		SimpleDateFormat format;
	   	  		try
	   	  		  {
	   	  		   format=new SimpleDateFormat("HH:mm");
	   	  		   curTime = format.parse(format.format(Calendar.getInstance().getTime()));//local time
	   	  		   MIN = format.parse(min);
	   	  		   MAX = format.parse(max);	   	  		   	
					if((MIN.before(curTime))&&(MAX.after(curTime)))												   	  		
			   	  		  timeLimit=1;
	   	  		  }
	   	  		  catch (Exception ERR)
	   	  		  {
	   	  		   timeLimit=0;				   	  		   	  		   
	   	  		  }
		if(timeLimit==1)
			return true;
		else
			return false;
	}


	/** Usypia biezacy watek na podana liczbe milisekund, przerwanie jest ignorowane.
	 * 
	 * @param base 1000 dla sekundy
	 */
	public static void sleep(int base)
	{
		try
		{
			Thread.sleep(base);
		}
		catch(InterruptedException e)
		{}
	}

	/** Dodaje tekst do listy, jesli jeszcze go w niej nie ma.
	 * 
	 * @return podana lista
	 */
	public static LinkedList<String> addStringToList(LinkedList<String> list,String elem)
	{
		boolean exsist=false;
		for(String line : list)
			if(line.equals(elem))
				exsist=true;
		if(exsist==false)
			list.add(elem);
		return list;
	}

	/**Zwraca liczbe niepustych linii tekstu w pliku
	 * 
	 */
	public static int getLinesNumber(String file)
	{				 
		int 	 		i 			= 0;	
		BufferedReader 	br 			= null;
		String 			sCurrentLine;
		try
		{				
			br = new BufferedReader(new FileReader(file));
			while ((sCurrentLine = br.readLine()) != null)
				if (sCurrentLine.trim().length()>0) // liczone tylko niepuste linie
					i++;
			br.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}     	  		 	  		
		return i;
	}

	/** Dopisuje 0 przed liczba na zadeklarowaa dlugosc.
	 * 
	 * @param data
	 * @param length
	 * @return
	 */
	public static String leadingZeros(String data,int length)
	{
		if(!(data.length()<length))
			return data;
		return String.format("%0"+ (length-data.length())+"d%s", 0,data);
	}
}
