/*
 * Reads and writes number and text mappings kept as parameters of a Konfig group through
 * TPcmDbLibKonfig, and builds id maps for products (TowId and CKU) and customers (KontrId and
 * IndeksCentr) from TPcmTowar and TPcmKontrahent. Mappings use one of two layouts. Grouped groups
 * pack many "key=value" pairs, joined by ';', into the Wartosc of parameters named "1", "2" and so
 * on. Non-grouped groups hold one pair per parameter, with the key in Nazwa and the value in
 * Wartosc. Inner library calls pass false for release, so resourceLuk is released at most once, in
 * each public method's own finally.
 */
package pl.com.galnolix.pcm72db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa do obslugi konfiguracji importu i eksportu. operacje sa odpowiednimi do obslugi jednego parametru lub grupy parametrow z tabeli Konfig. 
 * Parametr releaseResource powoduje zwolnienie resource po zakonczeniu operacji
 */
public class DataExchangeConfigOperation
{
	/**
	 * metoda czyta z podanej grupy pary rozdzielone ew; wszystkie wpisy podzielone i zapisane w tej mapie. powinna byc uzywana przy grupowaniu paruj 
	 * @param groupName
	 * @param resourceLuk
	 * @return
	 * @throws ESqlDbException 
	 * @throws UdrException 
	 */
	static public Map<Integer, Integer> readIntegerMappingFromGroupedConfig( String groupName, ISqlDbResource resourceLuk, boolean releaseResource, boolean reverseMap )  throws ESqlDbException, UdrException
	{
		// Result map; it stays empty when the group has no rows or no pair survives the checks
		// below.
		Map<Integer,Integer> mapFromConfig = new HashMap<Integer, Integer>();

		try
		{
			// Reads every row of the group. resourceLuk is released only by the outer finally, and
			// only when requested.
			UdrClosableIterator rcParam = TPcmDbLibKonfig.grupaReadAll( groupName, resourceLuk, false );
			try
			{
				while( rcParam.next() )
				{
					UdrStruct recParam = rcParam.getCurrentValue();
					String wartosc = recParam.getFieldStringValue( "Wartosc" );
					
					// Null or blank Wartosc rows hold no pairs and are skipped.
					if( wartosc == null || wartosc.trim().length() == 0 ) continue;
					// Example: "12=7; 15=9" splits into "12=7" and " 15=9", and each piece is
					// trimmed next.
					String parametry[] = TTools.strSplit( wartosc, ";" );
					for( String par : parametry )
					{
						par = par.trim();
						// Rejects pieces with no '=' or with '=' at either end, such as "=5" or
						// "5=". A piece like "1=2=3" passes, giving key "1" and value "2=3", which
						// fails parsing and is dropped.
						if( par.indexOf( "=" ) < 0 || par.startsWith( "=" ) || par.endsWith( "=" ) )
							continue;
	
						String key = par.substring( 0, par.indexOf( "=" ) ); 
						String value = par.substring( par.indexOf( "=" ) + 1 ); 
	
						if( key.length() == 0 || value.length() == 0 )
							continue;
						
						try
						{
							// With reverseMap the value becomes the key, so "12=7" is stored as
							// 7→12. For duplicate keys the later pair overwrites the earlier one;
							// in reverse mode two pairs with the same value collapse into one
							// entry.
							if( reverseMap )
								mapFromConfig.put( Integer.parseInt( value ), Integer.parseInt( key ) );
							else
								mapFromConfig.put( Integer.parseInt( key ), Integer.parseInt( value ) );
						}catch( NumberFormatException e )
						{
							// Pairs with a non-numeric side are dropped silently, and the rest of
							// the group is still read.
							continue;
						}
					}
				}
			}finally
			{
				// Closed in finally so the cursor is freed even when reading a row throws.
				if( rcParam != null )
					rcParam.close();
			}
		}finally
		{
			// Runs after the cursor is closed. The resource is released only when the caller asked
			// for it.
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
		
		return mapFromConfig;

	}
	
	/**
	 * Non-reversed form: key on the left of '=', value on the right.
	 */
	static public Map<Integer, Integer> readIntegerMappingFromGroupedConfig( String groupName, ISqlDbResource resourceLuk, boolean releaseResource )  throws ESqlDbException, UdrException
	{
		return readIntegerMappingFromGroupedConfig( groupName, resourceLuk, releaseResource, false );
	}

	/**
	 * metoda czyta z podanej grupy pary rozdzielone ew; wszystkie wpisy podzielone i zapisane w tej mapie. powinna byc uzywana przy grupowaniu paruj 
	 * @param groupName
	 * @param resourceLuk
	 * @return
	 * @throws ESqlDbException 
	 * @throws UdrException 
	 */
	static public Map<String, Integer> readStringToIntegerMappingFromGroupedConfig( String groupName, ISqlDbResource resourceLuk, boolean releaseResource )  throws ESqlDbException, UdrException
	{
		// Same grouped parsing as the integer reader, but the key is kept as text.
		Map<String,Integer> mapFromConfig = new HashMap<String, Integer>();

		try
		{
			UdrClosableIterator rcParam = TPcmDbLibKonfig.grupaReadAll( groupName, resourceLuk, false );
			try
			{
				while( rcParam.next() )
				{
					UdrStruct recParam = rcParam.getCurrentValue();
					String wartosc = recParam.getFieldStringValue( "Wartosc" );
					
					if( wartosc == null || wartosc.trim().length() == 0 ) continue;
					// Pieces are split on ';' and trimmed. The key is the text before the first
					// '=', with any inner spaces kept.
					String parametry[] = TTools.strSplit( wartosc, ";" );
					for( String par : parametry )
					{
						par = par.trim();
						if( par.indexOf( "=" ) < 0 || par.startsWith( "=" ) || par.endsWith( "=" ) )
							continue;
	
						String key = par.substring( 0, par.indexOf( "=" ) ); 
						String value = par.substring( par.indexOf( "=" ) + 1 ); 
	
						if( key.length() == 0 || value.length() == 0 )
							continue;
						
						try
						{
							// Only the value is parsed, so "abc=5" is stored as "abc"→5 and
							// "abc=x" is skipped. A repeated key keeps its last value.
							mapFromConfig.put( key, Integer.parseInt( value ) );
						}catch( NumberFormatException e )
						{
							continue;
						}
					}
				}
			}finally
			{
				if( rcParam != null )
					rcParam.close();
			}
		}finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
		
		return mapFromConfig;

	}

	/**
	 * metoda czyta z podanej grupy pary rozdzielone ew; wszystkie wpisy podzielone i zapisane w tej mapie. powinna byc uzywana przy grupowaniu paruj 
	 * @param groupName
	 * @param resourceLuk
	 * @return
	 * @throws ESqlDbException 
	 * @throws UdrException 
	 */
	static public Map<Integer, String> readIntegerToStringMappingFromGroupedConfig( String groupName, ISqlDbResource resourceLuk, boolean releaseResource, boolean reverseMap )  throws ESqlDbException, UdrException
	{
		// Grouped pairs with an integer key and a text value; reverseMap swaps which side is
		// parsed and used as the key.
		Map<Integer,String> mapFromConfig = new HashMap<Integer, String>();
	
		try
		{
			UdrClosableIterator rcParam = TPcmDbLibKonfig.grupaReadAll( groupName, resourceLuk, false );
			try
			{
				while( rcParam.next() )
				{
					UdrStruct recParam = rcParam.getCurrentValue();
					String wartosc = recParam.getFieldStringValue( "Wartosc" );
					
					if( wartosc == null || wartosc.trim().length() == 0 ) continue;
					String parametry[] = TTools.strSplit( wartosc, ";" );
					for( String par : parametry )
					{
						par = par.trim();
						if( par.indexOf( "=" ) < 0 || par.startsWith( "=" ) || par.endsWith( "=" ) )
							continue;
	
						String key = par.substring( 0, par.indexOf( "=" ) ); 
						String value = par.substring( par.indexOf( "=" ) + 1 ); 
	
						if( key.length() == 0 || value.length() == 0 )
							continue;
						
						try
						{
							// Reverse example: "ABC=4" becomes 4→"ABC". Forward, "4=ABC" becomes
							// 4→"ABC". Either way only the side used as the key must parse.
							if( reverseMap )
								mapFromConfig.put( Integer.parseInt( value ), key );
							else
								mapFromConfig.put( Integer.parseInt( key ), value );
						}catch( NumberFormatException e )
						{
							continue;
						}
					}
				}
			}finally
			{
				if( rcParam != null )
					rcParam.close();
			}
		}finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
		
		return mapFromConfig;
	
	}
	
	/**
	 * metoda wypelnia z bazy mapy par id towaru i CKU
	 * @param mapExternalIdToTowId
	 * @param mapTowIdToExternalId
	 * @param resourceLuk
	 * @throws Exception 
	 */
	static public void fillMapsWithTowIdCkuMapping( Map<Integer, Integer> mapExternalIdToTowId, Map<Integer, Integer> mapTowIdToExternalId, ISqlDbResource resourceLuk, boolean releaseResource ) throws Exception
	{
		// Builds the TowId→CKU map first, holding only non-blank CKUs. releaseResource is
		// forwarded, so a requested release happens right after that read, before the maps are
		// filled.
		Map<Integer, String> mapTowIdCkus = readProductsInternalIdToExternalIdMapping( resourceLuk, releaseResource ); 
		
		for( Integer towId : mapTowIdCkus.keySet() )
		{
			String ckuStr = mapTowIdCkus.get( towId );
			if( ckuStr == null ) throw new Exception( "Brak mapowania towaru" );
			
			try
			{
			
				// Either output map may be null, and only the non-null ones are filled. A CKU
				// shared by several products leaves the last one seen in mapExternalIdToTowId.
				if( mapExternalIdToTowId != null )
					mapExternalIdToTowId.put( TNumbersFactory.createNumber( ckuStr ).asInteger(), towId );
				
				if( mapTowIdToExternalId != null )
					mapTowIdToExternalId.put( towId, TNumbersFactory.createNumber( ckuStr ).asInteger() );
			}catch( NumberFormatException e )
			{
				// A conversion failure stops filling with an Exception naming the TowId. Entries
				// already put stay in the caller's maps.
				throw new Exception( "CKU nie jest liczb\u0105 dla towaru o id: " + towId );
			}
			
		}
		
	}


	/**
	 * metoda pobiera z bazy wszystkie id kontrahentow i mapuje na nie indeksy centr, czyli idki centralne
	 * @param map
	 * @param resourceLuk
	 * @throws NumberFormatException
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	static public void fillMapsWithIndeksCentrToKontrIdMapping( Map<Integer, Integer> map, ISqlDbResource resourceLuk, boolean releaseResource ) throws NumberFormatException, UdrException, ESqlDbException
	{
		// releaseResource is handed to the customer read. This method does not release resourceLuk
		// itself.
		UdrClosableIterator iterator = TPcmKontrahent.kontrahentReadIdAndIndeksCentr( resourceLuk, releaseResource );
		try
		{
			while( iterator.next() )
			{
				UdrStruct rec = iterator.getCurrentValue();
				String indeksCentr = rec.getFieldStringValue( "IndeksCentr" );
				// Only a null IndeksCentr is skipped. Conversion failures propagate, which matches
				// the declared NumberFormatException.
				if( indeksCentr != null )
				{
					Integer kontrId = rec.getFieldIntegerValue( "KontrId" );
					// Keyed by the numeric IndeksCentr; if two customers share one, the later row
					// overwrites the earlier.
					map.put( TNumbersFactory.createNumber( indeksCentr ).asInteger(), kontrId );
				}
			}
		}finally
		{
			// The cursor is closed in every case, including when a row fails to convert.
			iterator.close();
		}
	}

	/**
	 * metoda pobiera z bazy wszystkie id kontrahentow z bazy i mapuje je na indeksy centr, czyli idki centralne
	 * @param map
	 * @param resourceLuk
	 * @throws NumberFormatException
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	static public void fillMapsWithKontrIdToIndeksCentrMapping( Map<Integer, Integer> map, ISqlDbResource resourceLuk, boolean releaseResource ) throws NumberFormatException, UdrException, ESqlDbException
	{
		UdrClosableIterator iterator = TPcmKontrahent.kontrahentReadIdAndIndeksCentr( resourceLuk, releaseResource );
		try
		{
			while( iterator.next() )
			{
				UdrStruct rec = iterator.getCurrentValue();
				String indeksCentr = rec.getFieldStringValue( "IndeksCentr" );
				if( indeksCentr != null )
				{
					Integer kontrId = rec.getFieldIntegerValue( "KontrId" );
					// Mirror of the method above, keyed by KontrId with the numeric IndeksCentr as
					// the value.
					map.put( kontrId, TNumbersFactory.createNumber( indeksCentr ).asInteger() );
				}
			}
		}finally
		{
			iterator.close();
		}
	}
	
	/**
	 * Non-grouped layout: each row is one pair, with Nazwa as the key and Wartosc as the value,
	 * and no splitting on ';'.
	 */
	static public Map<String, Integer> readStringToIntegerMappingFromNonGroupedConfig( String groupName, ISqlDbResource resourceLuk, boolean releaseResource, boolean reverseMap )  throws ESqlDbException, UdrException
	{
		Map<String,Integer> mapFromConfig = new HashMap<String, Integer>();

		try
		{
			UdrClosableIterator rcParam = TPcmDbLibKonfig.grupaReadAll( groupName, resourceLuk, false );
			try
			{
				while( rcParam.next() )
				{
					UdrStruct recParam = rcParam.getCurrentValue();
					String name = recParam.getFieldStringValue( "Nazwa" );
					String value = recParam.getFieldStringValue( "Wartosc" );
					
					// Rows with a null or blank name or value are skipped before any parsing.
					if( name == null || name.trim().length() == 0 || value == null || value.trim().length() == 0 )
						continue;
					
					try
					{
						// Forward keeps Nazwa as untrimmed text and parses Wartosc. Reverse uses
						// Wartosc as the text key and parses Nazwa, so a row Nazwa "7", Wartosc
						// "X" gives "X"→7.
						if( reverseMap )
							mapFromConfig.put( value , Integer.parseInt( name ) );
						else
							mapFromConfig.put( name , Integer.parseInt( value ) );
						
					}catch( NumberFormatException e )
					{
						continue;
					}
				}
			}finally
			{
				if( rcParam != null )
					rcParam.close();
			}
		}finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
		
		return mapFromConfig;

	}
	
	static public Map<String, Integer> readStringToIntegerMappingFromNonGroupedConfig( String groupName, ISqlDbResource resourceLuk, boolean releaseResource )  throws ESqlDbException, UdrException
	{
		return readStringToIntegerMappingFromNonGroupedConfig( groupName, resourceLuk, releaseResource, false );
	}
	
	/**
	 * Same row layout as above, with the integer side used as the key.
	 */
	static public Map<Integer, String> readIntegerToStringMappingFromNonGroupedConfig( String groupName, ISqlDbResource resourceLuk, boolean releaseResource, boolean reverseMap )  throws ESqlDbException, UdrException
	{
		Map<Integer,String> mapFromConfig = new HashMap<Integer, String>();

		try
		{
			UdrClosableIterator rcParam = TPcmDbLibKonfig.grupaReadAll( groupName, resourceLuk, false );
			try
			{
				while( rcParam.next() )
				{
					UdrStruct recParam = rcParam.getCurrentValue();
					String name = recParam.getFieldStringValue( "Nazwa" );
					String value = recParam.getFieldStringValue( "Wartosc" );
					
					if( name == null || name.trim().length() == 0 || value == null || value.trim().length() == 0 )
						continue;
					
					try
					{
						// Reverse parses Wartosc as the key and keeps Nazwa as the value; forward
						// parses Nazwa.
						if( reverseMap )
							mapFromConfig.put( Integer.parseInt( value ), name );
						else
							mapFromConfig.put( Integer.parseInt( name ), value );
						
					}catch( NumberFormatException e )
					{
						continue;
					}
				}
			}finally
			{
				if( rcParam != null )
					rcParam.close();
			}
		}finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
		
		return mapFromConfig;
	
	}
	
	static public Map<Integer, String> readIntegerToStringMappingFromNonGroupedConfig( String groupName, ISqlDbResource resourceLuk, boolean releaseResource )  throws ESqlDbException, UdrException
	{
		return readIntegerToStringMappingFromNonGroupedConfig( groupName, resourceLuk, releaseResource, false );
	}

	/**
	 * Both Nazwa and Wartosc must parse as integers, or the row is skipped.
	 */
	static public Map<Integer, Integer> readIntegerMappingFromNonGroupedConfig( String groupName, ISqlDbResource resourceLuk, boolean releaseResource, boolean reverseMap )  throws ESqlDbException, UdrException
	{
		Map<Integer,Integer> mapFromConfig = new HashMap<Integer, Integer>();

		try
		{
			UdrClosableIterator rcParam = TPcmDbLibKonfig.grupaReadAll( groupName, resourceLuk, false );
			try
			{
				while( rcParam.next() )
				{
					UdrStruct recParam = rcParam.getCurrentValue();
					String name = recParam.getFieldStringValue( "Nazwa" );
					String value = recParam.getFieldStringValue( "Wartosc" );
					
					if( name == null || name.trim().length() == 0 || value == null || value.trim().length() == 0 )
						continue;
					
					try
					{
						if( reverseMap )
							mapFromConfig.put( Integer.parseInt( value ), Integer.parseInt( name ) );
						else
							mapFromConfig.put( Integer.parseInt( name ), Integer.parseInt( value ) );
						
					}catch( NumberFormatException e )
					{
						continue;
					}
				}
			}finally
			{
				if( rcParam != null )
					rcParam.close();
			}
		}finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
		
		return mapFromConfig;
	
	}
	
	static public Map<Integer, Integer> readIntegerMappingFromNonGroupedConfig( String groupName, ISqlDbResource resourceLuk, boolean releaseResource )  throws ESqlDbException, UdrException
	{
		return readIntegerMappingFromNonGroupedConfig( groupName, resourceLuk, releaseResource, false );
	}
	
	
	/**
	 * Delegates directly, passing releaseResource through.
	 */
	static public String readParam( String groupName, String paramName, ISqlDbResource resourceLuk, boolean releaseResource ) throws UdrException, ESqlDbException
	{
		return TPcmDbLibKonfig.readParam( groupName, paramName, resourceLuk, releaseResource );		
	}
	
	
	static public void writeParam( String groupName, String paramName, String param, ISqlDbResource resourceLuk, boolean releaseResource ) throws UdrException, ESqlDbException
	{
		try
		{
			// The existing value decides the final writeOneParam flag. A null read passes false,
			// and any other value passes true. The read passes false for release, so a release can
			// only happen in the finally below.
			if( TPcmDbLibKonfig.readParam( groupName, paramName, resourceLuk, false ) == null )
				TPcmDbLibKonfig.writeOneParam( resourceLuk, groupName, paramName, param, false );
			else
				TPcmDbLibKonfig.writeOneParam( resourceLuk, groupName, paramName, param, true );
		}
		finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
	}
	
	
	/**
	 * metoda zapisuje caloksztalt mapowania string, integer w grupie
	 * @param groupName
	 * @param resourceLuk
	 * @param releaseResource
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	static public void writeNewStringToIntegerMappingToGroupedConfig( String groupName, Map<String, Integer> mapFromConfig, ISqlDbResource resourceLuk, boolean releaseResource )  throws UdrException, ESqlDbException
	{
		try
		{
			
			// Removes the whole group before writing, so the group ends up holding only the
			// entries of mapFromConfig. If a later write throws, the group keeps only the
			// parameters written so far.
			TPcmDbLibKonfig.deleteAllParamsForGroup( groupName, resourceLuk, false );
	
			// Parameter names are consecutive numbers starting at "1".
			int nrParametru = 1;
			String nowySetParametrow = "";
	
			// Pairs are packed in the map's iteration order, so which parameter holds a pair
			// depends on that order.
			Iterator<String> it = mapFromConfig.keySet().iterator();
			while( it.hasNext() )
			{
				String key = it.next();
				// Each value must be non-null, because toString is called on it.
				String wpis = key.toString() + "=" + mapFromConfig.get( key ).toString();
				// A pair is appended while the current text, the pair and the ';' stay under 255
				// characters. Example: with 250 characters held, the 6-character "123=45" gives
				// 257, so the text is written as the next parameter and a new one starts with
				// "123=45".
				if( ( nowySetParametrow.length() + wpis.length() + 1 ) < 255 )
				{
					if( nowySetParametrow.length() > 0 )
						nowySetParametrow += ";";
					nowySetParametrow += wpis;
				}else
				{
					TPcmDbLibKonfig.writeOneParam( resourceLuk, groupName, "" + nrParametru, nowySetParametrow, false );
					nrParametru ++;
					nowySetParametrow = wpis;
				}
			}
			
			// Writes the last, partly filled text. For an empty map nothing is written after the
			// delete.
			if( nowySetParametrow.length() > 0 )
				TPcmDbLibKonfig.writeOneParam( resourceLuk, groupName, "" + nrParametru, nowySetParametrow, false );
		}
		finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
	}
	
	
	/**
	 * metoda zapisuje caloksztalt mapowania w grupie
	 * @param groupName
	 * @param mapFromConfig
	 * @throws ESqlDbException 
	 * @throws UdrException 
	 */
	static public void writeNewIntegerMappingToGroupedConfig( String groupName, Map<Integer, Integer> mapFromConfig, ISqlDbResource resourceLuk, boolean releaseResource )  throws UdrException, ESqlDbException
	{
		try
		{
			// Same delete-then-pack procedure as the text-key writer, with keys rendered by
			// Integer.toString.
			TPcmDbLibKonfig.deleteAllParamsForGroup( groupName, resourceLuk, false );
	
			int nrParametru = 1;
			String nowySetParametrow = "";
	
			Iterator<Integer> it = mapFromConfig.keySet().iterator();
			while( it.hasNext() )
			{
				Integer key = it.next();
				String wpis = key.toString() + "=" + mapFromConfig.get( key ).toString();
				// The 255-character limit matches the one that addMappingToGroupedConfig checks
				// when it appends.
				if( ( nowySetParametrow.length() + wpis.length() + 1 ) < 255 )
				{
					if( nowySetParametrow.length() > 0 )
						nowySetParametrow += ";";
					nowySetParametrow += wpis;
				}else
				{
					TPcmDbLibKonfig.writeOneParam( resourceLuk, groupName, "" + nrParametru, nowySetParametrow, false );
					nrParametru ++;
					nowySetParametrow = wpis;
				}
			}
			
			if( nowySetParametrow.length() > 0 )
				TPcmDbLibKonfig.writeOneParam( resourceLuk, groupName, "" + nrParametru, nowySetParametrow, false );
		}
		finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
	}
	
	
	/**
	 * metoda dopisuje jedno mapowanie do grupy
	 * @param groupName
	 * @param idS
	 * @param ckuS
	 * @throws ESqlDbException 
	 * @throws UdrException 
	 */
	static public void addMappingToGroupedConfig( String groupName, Integer idS, Integer ckuS, ISqlDbResource resourceLuk, boolean releaseResource )  throws ESqlDbException, UdrException
	{
		try
		{
			// Builds the single pair to add, for example idS 12 and ckuS 7 give "12=7". Both
			// arguments must be non-null.
			String wpis = idS.toString() + "=" + ckuS.toString();

			UdrClosableIterator rcParam = TPcmDbLibKonfig.grupaReadAll( groupName, resourceLuk, false );
			try
			{
				String nazwa = null;
				String wartosc = null;
				
				// The row with the highest parameter number is chosen, so the append target does
				// not depend on that read's row order.
				int maxNr = 0;
				while( rcParam.next() )		// wpis dopisywany jest do parametru grupy o najwyzszym numerze
				{
					UdrStruct recParam = rcParam.getCurrentValue();
					String nazwaRec = recParam.getFieldStringValue( "Nazwa" );
					// Rows without a Nazwa cannot be numbered and are ignored.
					if( nazwaRec == null )
						continue;
					// Nazwa must convert to a number, and any conversion error propagates.
					int nr = TNumbersFactory.createNumber( nazwaRec ).asInt();
					// The null test lets the first named row be taken even when its number is not
					// above the initial 0.
					if( nazwa == null || nr > maxNr )
					{
						nazwa = nazwaRec;
						wartosc = recParam.getFieldStringValue( "Wartosc" );
						maxNr = nr;
					}
				}		
						
				// With no numbered parameter yet, the pair starts parameter "1". The method does
				// not check whether idS is already stored, so a repeated add stores a second pair
				// with the same key.
				if( nazwa == null )
					TPcmDbLibKonfig.writeOneParam( resourceLuk, groupName, "1", wpis, false );
				else if( ( wartosc.length() + wpis.length() + 1 ) < 255 )
				{
					String nowySetParametrow = wartosc + ";";
					TPcmDbLibKonfig.writeOneParam( resourceLuk, groupName, nazwa, nowySetParametrow + wpis, true );
				}else
					TPcmDbLibKonfig.writeOneParam( resourceLuk, groupName, "" + ( TNumbersFactory.createNumber( nazwa ).asInt() + 1 ), wpis, false );
			}
			finally { if( rcParam != null ) rcParam.close(); }
			
		}finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
	}

	
	/**
	 * metoda dopisuje jedno mapowanie jako osobny parametr grupy
	 * @param groupName
	 * @param idS
	 * @param ckuS
	 * @throws ESqlDbException 
	 * @throws UdrException 
	 */
	static public void addMappingToNonGroupedConfig( String groupName, Integer idS, Integer ckuS, ISqlDbResource resourceLuk, boolean releaseResource )  throws ESqlDbException, UdrException
	{
		try
		{
			// Stores the pair as one parameter, with idS as Nazwa and ckuS as Wartosc. This is the
			// layout the non-grouped readers parse.
			TPcmDbLibKonfig.writeOneParam( resourceLuk, groupName, idS.toString(), ckuS.toString(), false );
		}
		finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
	}
	
	/**
	 * metoda zapisuje caloksztalt mapowania w grupie
	 * @param groupName
	 * @param mapFromConfig
	 * @throws ESqlDbException 
	 * @throws UdrException 
	 */
	static public void writeNewIntegerMappingToNonGroupedConfig( String groupName, Map<Integer, Integer> mapFromConfig, ISqlDbResource resourceLuk, boolean releaseResource )  throws UdrException, ESqlDbException
	{
		try
		{
			// wszystkie mapowania z grupy usun
			TPcmDbLibKonfig.deleteAllParamsForGroup( groupName, resourceLuk, false );

			// teraz zapisz nowe mapowania
			Iterator<Integer> it = mapFromConfig.keySet().iterator();
			// Writes one parameter per entry after the group has been emptied. Each value must be
			// non-null, because toString is called on it.
			while( it.hasNext() )
			{
				Integer key = it.next();
				TPcmDbLibKonfig.writeOneParam( resourceLuk, groupName, key.toString(), mapFromConfig.get( key ).toString(), false );					
			}
		}finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
	}
	
	
	/**
	 * metoda zapisuje caloksztalt mapowania w grupie, mapowanie string, integer bez grupowania
	 * @param groupName
	 * @param mapFromConfig
	 * @throws ESqlDbException 
	 * @throws UdrException 
	 */
	static public void writeNewStringToIntegerMappingToNonGroupedConfig( String groupName, Map<String, Integer> mapFromConfig, ISqlDbResource resourceLuk, boolean releaseResource )  throws UdrException, ESqlDbException
	{
		try
		{
			// Empties the group first, so parameters that are not in the map are removed.
			TPcmDbLibKonfig.deleteAllParamsForGroup( groupName, resourceLuk, false );
	
			Iterator<String> it = mapFromConfig.keySet().iterator();
			while( it.hasNext() )
			{
				String key = it.next();
				// Each key text becomes a Nazwa unchanged, which
				// readStringToIntegerMappingFromNonGroupedConfig reads back as the key.
				TPcmDbLibKonfig.writeOneParam( resourceLuk, groupName, key, mapFromConfig.get( key ).toString(), false );					
			}
		}finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
	}
	
	
	/**
	 * metoda daje cale mapowanie id towaru na CKU
	 * @param resourceLuk
	 * @param releaseResource
	 * @return
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	static public Map<Integer, String> readProductsInternalIdToExternalIdMapping( ISqlDbResource resourceLuk, boolean releaseResource ) throws UdrException, ESqlDbException
	{
		// TowId→CKU map. The CKU text is stored as read, with no trimming.
		Map<Integer, String> mapTowIdToCenId = new HashMap<Integer, String>();
		try
		{
			// Release is deferred to this method's finally.
			UdrClosableIterator rcTowIdCkus = TPcmTowar.towarReadIdAndCKU( resourceLuk, false );
			try
			{
				while( rcTowIdCkus.next() )
				{
					UdrStruct recTowIdCku = rcTowIdCkus.getCurrentValue();
					// Rows lacking a CKU field, or with a null or blank CKU, are left out, so
					// products without a CKU have no entry.
					if( recTowIdCku.hasField( "CKU" ) && recTowIdCku.getFieldStringValue( "CKU" ) != null && !recTowIdCku.getFieldStringValue( "CKU" ).trim().equals( "" ) )
					{
						mapTowIdToCenId.put( recTowIdCku.getFieldIntegerValue( "TowId" ), recTowIdCku.getFieldStringValue( "CKU" ) );
					}
				}
			}
			finally {  rcTowIdCkus.close(); }
		}finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
		
		return mapTowIdToCenId;
	}
	
	/**
	 * metoda daje cale mapowanie CKU na id towaru
	 * @param resourceLuk
	 * @param releaseResource
	 * @return
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	static public Map<String, Integer> readProductsExternalIdToInternalIdMapping( ISqlDbResource resourceLuk, boolean releaseResource ) throws UdrException, ESqlDbException
	{
		// CKU→TowId map, built with the same row filter as the method above.
		Map<String, Integer> mapCenIdToTowId = new HashMap<String, Integer>();
		try
		{
			UdrClosableIterator rcTowIdCkus = TPcmTowar.towarReadIdAndCKU( resourceLuk, false );
			try
			{
				while( rcTowIdCkus.next() )
				{
					UdrStruct recTowIdCku = rcTowIdCkus.getCurrentValue();
					if( recTowIdCku.hasField( "CKU" ) && recTowIdCku.getFieldStringValue( "CKU" ) != null && !recTowIdCku.getFieldStringValue( "CKU" ).trim().equals( "" ) )
					{
						// If several products share one CKU string, the product read last wins.
						mapCenIdToTowId.put( recTowIdCku.getFieldStringValue( "CKU" ), recTowIdCku.getFieldIntegerValue( "TowId" ) );
					}
				}
			}
			finally { rcTowIdCkus.close(); }
		}finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
		
		return mapCenIdToTowId;
	}
	
	/**
	 * metoda daje cale mapowanie id kontrahenta na indeks centralny
	 * @param resourceLuk
	 * @param releaseResource
	 * @return
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	static public Map<Integer, String> readCustomersInternalIdToExternalIdMapping( ISqlDbResource resourceLuk, boolean releaseResource ) throws UdrException, ESqlDbException
	{
		// KontrId→IndeksCentr map. Unlike fillMapsWithKontrIdToIndeksCentrMapping, the value stays
		// as text, so a non-numeric index does not fail.
		Map<Integer, String> mapCenIdToKontrId = new HashMap<Integer, String>();
		try
		{
			UdrClosableIterator rcKontrIdIndeksCentrs = TPcmKontrahent.kontrahentReadIdAndIndeksCentr( resourceLuk, false );
			try
			{
				while( rcKontrIdIndeksCentrs.next() )
				{
					UdrStruct recKontrIdIndeksCentr = rcKontrIdIndeksCentrs.getCurrentValue();
					// Rows lacking the IndeksCentr field, or with a null or blank value, are
					// skipped.
					if( recKontrIdIndeksCentr.hasField( "IndeksCentr" ) && recKontrIdIndeksCentr.getFieldStringValue( "IndeksCentr" ) != null && !recKontrIdIndeksCentr.getFieldStringValue( "IndeksCentr" ).trim().equals( "" ) )
					{
						mapCenIdToKontrId.put( recKontrIdIndeksCentr.getFieldIntegerValue( "KontrId" ), recKontrIdIndeksCentr.getFieldStringValue( "IndeksCentr" ) );
					}
				}
			}
			finally { rcKontrIdIndeksCentrs.close(); }
		}finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
		
		return mapCenIdToKontrId;
	}
	
	
	/**
	 * metoda budowania mapy externalId->kontrId
	 * @param resourceLuk
	 * @param releaseResource
	 * @return
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	static public Map<String, Integer> readCustomersExternalIdToInternalIdMapping( ISqlDbResource resourceLuk, boolean releaseResource ) throws UdrException, ESqlDbException
	{
		// IndeksCentr→KontrId map, keyed by the IndeksCentr text exactly as stored.
		Map<String, Integer> mapCenIdToKontrId = new HashMap<String, Integer>();
		try
		{
			UdrClosableIterator rcKontrIdIndeksCentrs = TPcmKontrahent.kontrahentReadIdAndIndeksCentr( resourceLuk, false );
			try
			{
				while( rcKontrIdIndeksCentrs.next() )
				{
					UdrStruct recKontrIdIndeksCentr = rcKontrIdIndeksCentrs.getCurrentValue();
					if( recKontrIdIndeksCentr.hasField( "IndeksCentr" ) && recKontrIdIndeksCentr.getFieldStringValue( "IndeksCentr" ) != null && !recKontrIdIndeksCentr.getFieldStringValue( "IndeksCentr" ).trim().equals( "" ) )
					{
						// Two customers with the same IndeksCentr text collapse to the one read
						// last.
						mapCenIdToKontrId.put( recKontrIdIndeksCentr.getFieldStringValue( "IndeksCentr" ), recKontrIdIndeksCentr.getFieldIntegerValue( "KontrId" ) );
					}
				}
			}
			finally { rcKontrIdIndeksCentrs.close(); }
		}finally
		{
			if( releaseResource && resourceLuk != null )
				resourceLuk.release();
		}
		
		return mapCenIdToKontrId;
	}
}
