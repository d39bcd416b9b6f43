/*
 * Finds the neighbouring shift document on the same till for a given cashier-shift document. The
 * till is the KasaId stored for the document in DokKasa. Both searches look only at documents with
 * TypDok 54 and Opcja2 equal to the ordinal of OTWARCIE_ZMIANY or ZAMKNIECIE_ZMIANY. They order
 * the results by Data, then KolejnyWDniu, and load the chosen row with Pcm72Dok.selectDok. Inner
 * calls always pass false for release, so the shared resource is released at most once, in the
 * public method's finally block, and only when the caller asks.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Pomocnicza klasa ułatwiająca korzystanie z Dokumentów Zmiany Kasjera
 *
 */
public class TPcmDokumentZmianyKasjera {

	/**
	 * Ustala dokument, który otwiera zmianę zamykaną przez argument.
	 * Zwraca null, jeśli dokument nie istnieje.
	 * 
	 * @param closeDoc
	 * @param resource
	 * @param releaseResource
	 * @return
	 * @throws ESqlDbException
	 * @throws UdrException
	 */
	public static Pcm72Dok getOpenOfCloseDocument( Pcm72Dok closeDoc, ISqlDbResource resource, boolean releaseResource ) throws ESqlDbException, UdrException {
		try {
		    // The false flag keeps the resource open for the query that follows.
		    Integer kasaId = getKasaId( closeDoc, resource, false );
		    IDateTime data = closeDoc.getData();
		    int kolejnyWDniu = closeDoc.getKolejnyWDniu();
		    UdrClosableIterator it;
		    
		    // A row counts as earlier when its date is before the argument's date, or the date is
		    // the same and the sequence number is lower. Example: for closeDoc dated D with
		    // KolejnyWDniu 3, rows from days before D and rows from D numbered 1 or 2 match.
		    String sql =
		        "SELECT (d.DokId) " +
		        "FROM Dok D , DokKasa DK " +
		        "WHERE D.DokId=DK.DokID AND " +
		        "(D.Data<:Data OR (D.Data=:Data2 AND D.KolejnyWDniu<:KolejnyWDniu)) AND " +
		        "DK.KasaId =:KasaId AND" +
		        TPcmDokumentZmianyKasjera.typDokConditions + " " +
		        "ORDER BY D.Data,D.KolejnyWDniu";
		    // Unlike getCloseOfOpenDocument, this method passes kasaId on without checking it for
		    // null or a negative value.
		    ArrayList<ISqlDbStatementNamedParam> params = getParams( kasaId, data, kolejnyWDniu );
		    it = TSqlDbNamedFactory.readIteratorWithRowConv( resource, sql, params, DbFactory.createUdrRowConverterWithSingleIdField("DokId"), false );
		    List<Integer> listaDokId = DbFactory.getIdListByName( it, "DokId" );
		    Pcm72Dok doc;
		    // The rows come sorted ascending, so the last id is the nearest preceding match, of
		    // either Opcja2 value. An empty list gives null.
		    if( listaDokId.size()>0 ) {
	    		int docId = listaDokId.get( listaDokId.size()-1 );
	    		doc = Pcm72Dok.selectDok( docId, resource, false );
		    } else {
		    	doc = null;
		    }
		    return doc;
		} finally {
			if( releaseResource ) {
				resource.release();
			}
		}
	}

	// Podstawowa sprzężka warunków doboru dokumentów wedrujacych.
	private static final String typDokConditions =
		" D.TypDok=54 AND" +
	    " D.Opcja2 in("
	    	+ TPcmDokumentType.OpcjeDokPlatnoscDet.Opcja2.OTWARCIE_ZMIANY.ordinal() + ","
	    	+ TPcmDokumentType.OpcjeDokPlatnoscDet.Opcja2.ZAMKNIECIE_ZMIANY.ordinal() +
	    ")";
	
	/**
	 * Builds the parameters both queries share. The date is bound twice, as Data and Data2,
	 * because each query names it in two places.
	 */
	private static ArrayList<ISqlDbStatementNamedParam> getParams( Integer kasaId,IDateTime data,int kolejnyWDniu ) {
		ArrayList<ISqlDbStatementNamedParam> result = TSqlDbNamedFactory.createEmptyParamList();
	    result.add(TSqlDbNamedFactory.createParam( "Data",data ) );
	    result.add(TSqlDbNamedFactory.createParam( "Data2",data ) );
	    result.add(TSqlDbNamedFactory.createParam( "KolejnyWDniu",kolejnyWDniu ));
	    result.add(TSqlDbNamedFactory.createParam( "KasaId",kasaId ));
	    return result;
	}
	
	/**
	 * Ustala dokument, który zamyka zmianę otwieraną przez argument. 
	 * Zwraca null, jeśli dokument nie istnieje. 
	 * 
	 * @param openDoc
	 * @param resource
	 * @param releaseResource
	 * @return
	 * @throws ESqlDbException
	 * @throws UdrException
	 */
	public static Pcm72Dok getCloseOfOpenDocument(Pcm72Dok openDoc, ISqlDbResource resource, boolean releaseResource ) throws ESqlDbException, UdrException {
		try {
			Integer kasaId = getKasaId( openDoc, resource, false );
			// A missing or negative till id returns null without running the query.
			if( kasaId != null && kasaId.intValue() >= 0 ) {
				Pcm72Dok doc;
			    String sql =
			        "SELECT (d.DokId) " +
			        "FROM Dok D , DokKasa DK " +
			        "WHERE D.DokId=DK.DokID AND " +
			        "(D.Data>:Data OR (D.Data=:Data2 AND D.KolejnyWDniu>:KolejnyWDniu)) AND"+
			        " DK.KasaId =:KasaId AND"+ typDokConditions +
			        " ORDER BY D.Data,D.KolejnyWDniu";
			    ArrayList<ISqlDbStatementNamedParam> params = getParams( kasaId, openDoc.getData(), openDoc.getKolejnyWDniu() );
			    UdrClosableIterator it;
			    it = TSqlDbNamedFactory.readIteratorWithRowConv( resource, sql, params, DbFactory.createUdrRowConverterWithSingleIdField("DokId"), false );
			    // A null iterator is treated the same as an empty result.
			    if( it != null ) {
				    List<Integer> listaDokId = DbFactory.getIdListByName( it, "DokId" );
				    // Because the order is ascending, index 0 is the nearest match after the open
				    // document.
				    if (listaDokId != null && listaDokId.size() > 0) {
					    //Pobiera pierwszy dokument zamknięcia
					    int docId = listaDokId.get( 0 );
					    doc = Pcm72Dok.selectDok( docId, resource, false );
				    } else {
				    	doc = null;
				    }
				} else {
				    doc = null;
				}
			    return doc;
			} else {
				return null;
			}
		} finally {
			if( releaseResource ) {
				resource.release();
			}
		}
	}
	
	/**
	 * Uzyskuje kasaid dla dokumentu zmiany kasjera
	 * 
	 * @param doc
	 * @param resource
	 * @param releaseResource
	 * @return kasaid dla dokumentu
	 * @throws ESqlDbException
	 * @throws UdrException
	 */
	public static Integer getKasaId( Pcm72Dok doc, ISqlDbResource resource, boolean releaseResource ) throws ESqlDbException, UdrException {
		// releaseResource goes straight to readDokKasaRecord. Both callers in this class pass
		// false, so the resource is still usable afterwards.
		UdrStruct udrDokKasa= TPcmDokKasa.readDokKasaRecord(doc.getDokid(), resource, releaseResource);
		return udrDokKasa.getFieldIntegerValue("KasaId") ;
	}
}
