/*
 * Keeps message texts per language in memory and stores them in one directory as files named
 * base_language.txt, with one id=text line each. loadFromFile finds the languages from the file
 * names and replaces all maps with the parsed contents. saveToFile writes every language back.
 * compareAndSave writes, for each language other than "pl", a verify file listing the pl ids that
 * language lacks, and it relies on the base name set by loadFromFile. Ids are lower-cased on both
 * store and lookup.
 */
package pl.com.galnolix.i18n;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class TI18NMessages implements I18NMessages {
	private String locPath;
	/**
	 * Base file name recorded by loadFromFile and reused by compareAndSave; null until a load.
	 */
	private String locFileName;
	/**
	 * Maps a language code to a map of lower-cased message id to text.
	 */
	private HashMap<String, HashMap<String,String>> locLngMsgMap = new HashMap<>();

	/**
	 * Makes locPath end with the separator so file names can be appended directly; "msgs" becomes
	 * "msgs/" where the separator is "/".
	 */
	TI18NMessages( String locPath ) {
		this.locPath = locPath; 
		if( ! locPath.endsWith( File.separator ) )
			this.locPath = this.locPath + (File.separator );
	}
	  
	/**
	 * Returns null when the language is unknown or the id is absent. The language must match
	 * exactly, while the id is compared in lower case, so "Title" and "TITLE" find the same text.
	 */
	@Override
	public String getString( String lngID, String msgID ) {
		String retMsg = null; 
		HashMap<String,String> msgMap = locLngMsgMap.get( lngID );
		if( msgMap != null ) {
			if( msgMap.containsKey( msgID.toLowerCase() ) ) 
				retMsg = msgMap.get( msgID.toLowerCase() );
		}
		return retMsg;	 
	} 

	/**
	 * Creates the language's map on first use; a later put with the same id, in any letter case,
	 * replaces the earlier text.
	 */
	@Override
	public void putString( String lngID, String msgID, String msg ) { 
		HashMap<String,String> msgMap = locLngMsgMap.get( lngID );
		if( msgMap == null ) {
			msgMap = new HashMap<String,String>();
			locLngMsgMap.put( lngID, msgMap );
		}
		msgMap.put( msgID.toLowerCase(), msg );
	}

	
	/**
	 * Writes one file per loaded language; the first failure stops the loop, leaves files already
	 * written in place, and is rethrown wrapped.
	 */
	public void saveToFile( String fileName ) throws Exception {	
		try {
			Iterator<String> keyIt = locLngMsgMap.keySet().iterator();
			while( keyIt.hasNext() ) {
				String key = keyIt.next();
				doSaveToFile( fileName, key, locLngMsgMap.get( key ), null );
			}
		} catch( Throwable t ) {
			throw new Exception( t.getMessage(), t );
		}
	}

	private void doSaveToFile( String fileName, String key, HashMap<String,String> msgMap, ArrayList<String> additionalTexts ) throws Exception { 
		try {
			String lineSep = System.getProperty( "line.separator" );			 
			// Both parts are lower-cased, so base "App" and language "EN" give "app_en.txt" under
			// locPath.
			String filePath = locPath + fileName.toLowerCase() + "_" + key.toLowerCase() + ".txt"; 
			String[] sKey = msgMap.keySet().toArray( new String[] {} );
			Arrays.sort( sKey, new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					return o1.compareToIgnoreCase(o2);
				}
			});


			// The old file is deleted first because opening in "rw" mode does not truncate, so
			// shorter new content would leave old bytes at the end.
			if( Files.exists( new File( filePath ).toPath() ) ) 
				Files.delete( new File( filePath ).toPath() );
			RandomAccessFile randomAccessFile = new RandomAccessFile( filePath, "rw" );
			for( int i = 0; i < sKey.length; i++ ) {
				String msgStr = convertToSave( msgMap.get( sKey[i] ) ); 
				randomAccessFile.write( (sKey[i] + "=" + msgStr).getBytes("UTF-8") );
				randomAccessFile.writeBytes( lineSep );
			} 
			if( additionalTexts != null ) { 
				randomAccessFile.write( "    >>>> od tego miejsca nadmiarowe teksty >>>>".getBytes("UTF-8") ); 
				randomAccessFile.writeBytes( lineSep );
				for( int i = 0; i < additionalTexts.size(); i++ ) {
					String msgStr = convertToSave( additionalTexts.get( i ) ); 
					randomAccessFile.write( ("#" + msgStr).getBytes("UTF-8") );
					randomAccessFile.writeBytes( lineSep );
				}
			}
			randomAccessFile.close();  
		} catch( Throwable t ) {
			throw new Exception( t.getMessage(), t );
		} 
	}

	/**
	 * Escapes backslash, tab, newline, carriage return and form feed as two-character sequences so
	 * each message stays on one line; a newline between "a" and "b" becomes a, backslash, n, b.
	 * The buffer is sized for the worst case, where every character is escaped.
	 */
	private String convertToSave( String inMsg ) {
		StringBuffer outBuffer = new StringBuffer( 2 * inMsg.length() );  
		for( int i = 0; i < inMsg.length(); i++ ) {
			char aCar = inMsg.charAt( i );
			switch( aCar ) {
			case '\\':
				outBuffer.append( '\\' ); 
				outBuffer.append( '\\' );				
				break;
			case '\t':
				outBuffer.append( '\\' ); 
				outBuffer.append( 't' );				
				break;
			case '\n':
				outBuffer.append( '\\' ); 
				outBuffer.append( 'n' );				
				break;
			case '\r':
				outBuffer.append( '\\' ); 
				outBuffer.append( 'r' );				
				break;
			case '\f':
				outBuffer.append( '\\' ); 
				outBuffer.append( 'f' );				
				break;
			default:
				outBuffer.append( aCar );
			}
		}
		return outBuffer.toString();		
	}
	
	/**
	 * Returns null when the file does not exist, and loadFromFile then skips that language.
	 */
	private HashMap<String, String> doLoadFromFile( String key, String fileName ) throws Exception {
		try { 
			HashMap<String,String> msgMap = new HashMap<String, String>();

			String filePath = locPath + fileName.toLowerCase() + "_" + key.toLowerCase() + ".txt";
			File file = new File( filePath );
			if( ! file.exists() )
				return null; 

			BufferedReader br = new BufferedReader( new InputStreamReader( new FileInputStream( file ), "UTF8" ) ); 
			String msgID = "";
			String msgTxt = "";
			for( String strLine = br.readLine(); strLine != null; strLine = br.readLine() ) {
				// Splits at the first "=", so an id cannot contain one while the text may; a line
				// without "=" makes substring throw, and the load fails wrapped as Exception.
				int deLim =  strLine.indexOf( "=" );
				msgID = strLine.substring( 0, deLim);
				strLine = strLine.substring( deLim + 1 );
				StringBuffer strBuf = new StringBuffer( 2 * strLine.length());
				// Reverses convertToSave: a backslash sets this flag, and a following backslash,
				// t, n, r or f yields the matching character, so a saved backslash-n reads back as
				// a newline.
				boolean lastBslash = false;
				for( int i = 0; i < strLine.length(); i++ ) {
					char aCar = strLine.charAt( i );
					switch( aCar ) {
					case '\\':  
						if( lastBslash ) {
							strBuf.append( '\\' );
							lastBslash = false;							
						} else {
							lastBslash = true;
						}
						break;
					case 't':
						if( lastBslash ) {
							strBuf.append( '\t' );
							lastBslash = false;							
						}
						else
							strBuf.append( aCar );
						break;
					case 'n':
						if( lastBslash ) {
							strBuf.append( '\n' );
							lastBslash = false;							
						}
						else
							strBuf.append( aCar );
						break;
					case 'r':
						if( lastBslash ) {
							strBuf.append( '\r' );
							lastBslash = false;							
						}
						else
							strBuf.append( aCar );
						break;
					case 'f':
						if( lastBslash ) {
							strBuf.append( '\f' );
							lastBslash = false;							
						}
						else
							strBuf.append( aCar );
						break;
					default:
						strBuf.append( aCar );						
					}
				}
				msgTxt = strBuf.toString();
				msgMap.put( msgID.toLowerCase(), msgTxt );  
			} 

			br.close();
			return msgMap;   
		} catch( Throwable t ) {
			throw new Exception( t.getMessage(), t );
		}
	}
	
	private String[] listLngFiles( final String fName ) throws Exception {
		try {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept( File dir, String name ) {  
					// Accepts names whose text before the first dot starts with fName, case ignored,
					// and whose second part is "txt".
					String[] parts = name.split("[.]");
					if( parts.length > 1 ) {
						if( parts[ 0 ].toLowerCase().startsWith( fName.toLowerCase() ) && parts[ 1 ].equalsIgnoreCase( "txt" ) ) 
							return true;
						else
							return false;
					}
					else
						return false;
				} 
			};
			File aDir = new File( this.locPath );
			String[] flst = aDir.list( filter );		      
			// list gives null when the directory is missing or unreadable, which yields an empty
			// language list.
			if( flst == null )
				return new String[] {};
			else {
				ArrayList<String> lngList = new ArrayList<String>();
				for( int i = 0; i < flst.length; i++ ) {
					String[] parts = flst[ i ].split("[.]");
					if( parts.length > 0 ) {
						parts = parts[ 0 ].split("[_]");
						// A language is taken only from names with exactly one underscore, so
						// "app_en.txt" yields "en" and "app_en_gb.txt" is skipped. Because the
						// filter matches by prefix, "application_de.txt" also yields "de" for base
						// "app", and doLoadFromFile then reads "app_de.txt", skipping it if
						// absent.
						if( parts.length == 2 ) { 
							lngList.add( parts[ 1 ] );
						}
					}
				}
				return lngList.toArray( new String[] {} ); 
			}
		} catch( Throwable t ) {
			throw new Exception( t.getMessage(), t );
		}						
	}
  	 
	/**
	 * Languages are listed before clearing, so a listing failure keeps the old maps, while a read
	 * failure part-way leaves them partly filled. Returns false when no language file was loaded.
	 */
	public boolean loadFromFile( String fileName ) throws Exception {
		try {
			boolean scs = true;
			this.locFileName = fileName; 
			String[] lngList = listLngFiles( fileName );			
			locLngMsgMap.clear();
			for( int i = 0; i < lngList.length; i++ ) { 
				HashMap<String, String> msgMap = doLoadFromFile( lngList[i], fileName );
				if( msgMap != null ) { 
					locLngMsgMap.put( lngList[ i ], msgMap ); 
				}
			}
			if( locLngMsgMap.isEmpty() )
				scs = false; 
			return scs;
		} catch( Throwable t ) {
			throw new Exception( t.getMessage(), t );
		}		
	}

	public Iterator<String> getKeySetForLanguage( String lang ) {
		if( locLngMsgMap.containsKey( lang ) ) {
			return locLngMsgMap.get( lang ).keySet().iterator();
		} else {
			return null;
		}
	}
	

	/**
	 * Needs a "pl" map and a prior loadFromFile. For each other language it collects "id=pl text"
	 * for every pl id that language lacks and, if any, writes "<base>-verify_<lang>.txt" with that
	 * language's own entries followed by the missing ones. If pl has a and b and en only a, en's
	 * file lists a, then "#b=" plus the pl text. Errors are printed, not thrown.
	 */
	public void compareAndSave() {
		try {
			Iterator<String> plIt = getKeySetForLanguage( "pl" );
			if( plIt == null )
				return;
			 
			HashMap<String,String> plMap = locLngMsgMap.get( "pl" );
			ArrayList<String> plTabKeys = new ArrayList<String>();
			while( plIt.hasNext() ) {
				plTabKeys.add( plIt.next() );
			}
			 
			 
			Iterator<String> keyIt = locLngMsgMap.keySet().iterator();
			while( keyIt.hasNext() ) {
				String key = keyIt.next(); 
				if( key.equalsIgnoreCase( "pl" ) )
					continue;
				ArrayList<String> verifiedOutEntries = new ArrayList<String>();  
				HashMap<String,String> aMap = locLngMsgMap.get( key );
				for( int i = 0; i < plTabKeys.size(); i++ ) {
					if( ! aMap.containsKey( plTabKeys.get( i ) ) ) {
						verifiedOutEntries.add( plTabKeys.get( i ) + "=" + plMap.get( plTabKeys.get( i ) ) );
					}
				}
				if( verifiedOutEntries.size() > 0 ) {
					doSaveToFile( this.locFileName + "-verify", key, aMap, verifiedOutEntries );
				}
			}
		} catch( Throwable t) {
			t.printStackTrace();
		}
	}
}
