/*
 * Encodes and decodes airline ticket data as one string of six fields joined by ';'. It also
 * streams active airport and airline rows from the database and inserts or updates single airport
 * or airline records. The read methods pass a row converter that reshapes each raw row into a
 * fixed set of named fields. The write path runs from dataExchangeWrite, which resolves an
 * ExternalId to an existing key, through writeAirport or writeAirline, which choose UPDATE or
 * INSERT by that key, to addParams, which builds the matching named parameters. Exceptions of
 * other types are wrapped in ESqlDbException before they leave the write methods.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class TDbLibAirport {

	/**
	 * Joins the six values with ';' in a fixed order: PNR, line, flight, airport, date, surname.
	 * No value is escaped, so a value that contains ';' will not split back into the same six
	 * fields in odkodujBiletLotniczy. A null value becomes the text "null" through string
	 * concatenation.
	 */
	static public String zakodujBiletLotniczy(
		String sPnr, String sLinia, String sLot, String sLotnisko, String sData, String sNazwisko
	) {
		String sieteny = "";
		sieteny = sPnr + ";" +  (sLinia + ";") + (sLot + ";") + (sLotnisko + ";") + (sData + ";") + (sNazwisko);
		return sieteny;
	}
	
	/**
	 * Accepts exactly six fields, or five when the string ends with ';', which means an empty
	 * surname. Because split removes every trailing empty string, "A;B;C;D;E;" gives five parts
	 * and is padded. "A;B;C;D;;" gives only four parts and is rejected with an exception.
	 */
	static public String[] odkodujBiletLotniczy( String sKod) throws Exception {
		String resA[] = sKod.split("[;]");
		if (resA.length == 6) {
			return resA;
		} else if ((resA.length == 5) && (sKod.endsWith(";"))) {
			// split() drops the trailing empty field, so restore it as an empty string
			String resFix[] = new String[6];
			resFix[0] = resA[0]; resFix[1] = resA[1]; resFix[2] = resA[2];
			resFix[3] = resA[3]; resFix[4] = resA[4]; resFix[5] = "";
			return resFix;
		} else throw new Exception("Nieprawidłowo zakodowane dane");
	}

	/**
	 * Returns an open iterator over active airports only, each row reshaped by
	 * TAirportRowConverter into AirportId, AirportCode, AirportName, Country and IsStandardVat.
	 * The caller closes the iterator, as dataExchangeWrite does with its own lookup.
	 */
	static public UdrClosableIterator readAirports( ISqlDbResource resource, IUdrIdFactory factory) throws ESqlDbException {
		String sql = "select * from Airport where IsActive = 1";
		ArrayList<ISqlDbStatementNamedParam> sqlPrm = TSqlDbNamedFactory.createEmptyParamList();
		return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, sqlPrm, new TAirportRowConverter(factory), true);
	}
	
	/**
	 * Returns an open iterator over active airlines only, each row reshaped by
	 * TAirlineRowConverter into AirlineId, AirlineCode and AirlineName.
	 */
	static public UdrClosableIterator readAirlines( ISqlDbResource resource, IUdrIdFactory factory) throws ESqlDbException {
		String sql = "select * from Airline where IsActive = 1";
		ArrayList<ISqlDbStatementNamedParam> sqlPrm = TSqlDbNamedFactory.createEmptyParamList();
		return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, sqlPrm, new TAirlineRowConverter(factory), true);
	}

	/**
	 * Upserts one record keyed by its external id. It looks up rows in Airport or Airline with the
	 * same ExternalId, ordered by key, and takes only the first, so the lowest key wins. If a row
	 * is found, that key is stored as PortId or LineId in the struct returned by asBasicUdrStruct,
	 * which turns the write into an UPDATE. With no match the input keeps whatever key it already
	 * had.
	 */
	static public void dataExchangeWrite( UdrStruct input, boolean bAirport, String user, ISqlDbResource resource, boolean bAutoRelease) throws ESqlDbException {

		String sSQLReadID = "SELECT %s AS Id FROM %s WHERE ExternalId = :externalId ORDER BY %s";
		String sID =  bAirport ? "PortId" : "LineId";
		
		try {

			// Both this lookup and the later write pass false for the release flag, which leaves
			// releasing the resource to the finally block and bAutoRelease.
			UdrClosableIterator ldri = TSqlDbNamedFactory.readIteratorWithRowConv( resource, String.format( sSQLReadID, sID, bAirport ? "Airport" : "Airline", sID),
							TSqlDbNamedFactory.createOneStringParamList("externalid", input.getFieldStringValue("externalid")),
							TSqlDbNamedFactory.createOneIntUdrRowConverter("Id", "Id"), false);
			if ( ldri.next()) {
				TBasicUdrStruct locUdrS = UdrFactory.asBasicUdrStruct( input);
				locUdrS.addIntegerValue( sID, ldri.getCurrentValue().getFieldIntegerValue( "Id"));
				input = locUdrS;
			}
			ldri.close();
			
			if (bAirport) writeAirport( input, user, resource, false);
			else writeAirline( input, user, resource, false);

		} catch (ESqlDbException ex) {
			throw ex;

		} catch (UdrException uex) {
			throw new ESqlDbException( uex.getMessage(), uex);

		} catch (Throwable ex) {
			throw new ESqlDbException("Wystąpił błąd nieznanego typu", ex);

		} finally {
			if (bAutoRelease) resource.release();
		}	
	}
	
	/**
	 * Chooses UPDATE when LineId is positive and INSERT otherwise. On update user is blanked
	 * before the write. The result is the id that write reports when it is positive, else the
	 * LineId passed in; for example, an update of LineId 7 for which write reports 0 returns 7.
	 */
	static public int writeAirline( UdrStruct input, String user, ISqlDbResource resource, boolean bAutoRelease) throws ESqlDbException {

		try {

			int locResId = UdrGetter.getFieldAsInt(input, "LineId");
			if (locResId > 0)
				user = ""; // w przypadku aktualizacji nie aktualizuj User
			String sql = locResId > 0 ?
					 "UPDATE Airline SET Name = :name, Code = :code, IsActive = :isactive, ExternalId = :externalid, LastUpdate = GETDATE() WHERE LineId = :id"
					:"INSERT INTO Airline(Name,Code,IsActive,ExternalId,Creation,LastUpdate) VALUES(:name,:code,:isactive,:externalid,GETDATE(),GETDATE())"
					;
			ArrayList<ISqlDbStatementNamedParam> params = addParams( input, false, locResId);
			int locID = TSqlDbNamedFactory.write(resource, sql, params, user, false);
			return (locID > 0) ? locID : locResId;

		} catch (ESqlDbException ex) {
			throw ex;

		} catch (UdrException uex) {
			throw new ESqlDbException(uex.getMessage(), uex);

		} catch (Throwable ex) {
			throw new ESqlDbException("Wystąpił błąd nieznanego typu", ex);

		} finally {
			if (bAutoRelease) resource.release();
		}
	}
	
	/**
	 * Works like writeAirline but for Airport, keyed by PortId, and it also sends Country and
	 * DutyFree.
	 */
	static public int writeAirport( UdrStruct input, String user, ISqlDbResource resource, boolean bAutoRelease) throws ESqlDbException {
		
		try {

			int locResId = UdrGetter.getFieldAsInt(input, "PortId");
			if (locResId > 0)
				user = ""; // w przypadku aktualizacji nie aktualizuj User
			String sql = (locResId > 0) ?
					 "UPDATE Airport SET Name = :name, Country = :country, Code = :code, DutyFree = :dutyfree, IsActive = :isactive, ExternalId = :externalid, LastUpdate = GETDATE() WHERE PortId = :id"
					:"INSERT INTO Airport(Name,Country,Code,DutyFree,IsActive,ExternalId,Creation,LastUpdate) VALUES(:name,:country,:code,:dutyfree,:isactive,:externalid,GETDATE(),GETDATE())"
					;
			ArrayList<ISqlDbStatementNamedParam> params = addParams( input, true, locResId);
			int locID = TSqlDbNamedFactory.write(resource, sql, params, user, false);
			return (locID > 0) ? locID : locResId;

		} catch (ESqlDbException ex) {
			throw ex;

		} catch (UdrException uex) {
			throw new ESqlDbException(uex.getMessage(), uex);

		} catch (Throwable ex) {
			throw new ESqlDbException("Wystąpił błąd nieznanego typu", ex);

		} finally {
			if (bAutoRelease) resource.release();
		}
	}
	
	/**
	 * Adds country and dutyfree only for airports, because only the Airport statements use them.
	 * Adds id only when locResId is positive, because the INSERT statements have no :id
	 * placeholder.
	 */
	static private ArrayList<ISqlDbStatementNamedParam> addParams( UdrStruct input, boolean bAirport, int locResId) throws UdrException {
		
		ArrayList<ISqlDbStatementNamedParam> result = TSqlDbNamedFactory.createEmptyParamList();
		result.add( TSqlDbNamedFactory.createParam("name", input.getFieldStringValue("Name")));
		result.add( TSqlDbNamedFactory.createParam("code", input.getFieldStringValue("Code")));
		result.add( TSqlDbNamedFactory.createParam("isactive", input.getFieldIntegerValue("IsActive")));
		result.add( TSqlDbNamedFactory.createParam("externalid", input.getFieldStringValue("ExternalId")));
		
		if (bAirport) {
			result.add( TSqlDbNamedFactory.createParam("country", input.getFieldStringValue("Country")));
			result.add( TSqlDbNamedFactory.createParam("dutyfree", input.getFieldIntegerValue("DutyFree")));
		}
		if (locResId > 0) {
			result.add( TSqlDbNamedFactory.createParam("id", locResId));
		}
		
		return result;
	}
	
	/**
	 * convertColumnMap declares the output fields and their positions, and convertRow fills the
	 * result array at those same positions from the source columns LineId, Code and Name. A change
	 * on one side needs the same change on the other.
	 */
	private static class TAirlineRowConverter implements UdrRowConverter {
		
		private IUdrIdFactory locIdFactory = null;
		
		public TAirlineRowConverter( IUdrIdFactory factory) {
			locIdFactory = factory;
		}
		
		public UdrColumnMap convertColumnMap( UdrColumnMap columns) {

			UdrColumnMap newmap = UdrFactory.createColumnMap();
			newmap.put("AirlineId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			newmap.put("AirlineCode", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));
			newmap.put("AirlineName", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.STRING));
			return newmap;
		}
		
		public Object[] convertRow( UdrColumnMap columns, Object[] source) throws UdrException {
			
			Object result[] = new Object[3];

			// The raw key is turned into an identifier through the factory that was passed to
			// readAirlines.
			result[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(source[columns.get("LineId").getColumnNumber()]));
			result[1] = (String) source[columns.get("Code").getColumnNumber()];
			result[2] = (String) source[columns.get("Name").getColumnNumber()];
			
			return result;
		}
	}

	/**
	 * Pairs a five-field output map with convertRow in the same way as TAirlineRowConverter,
	 * reading PortId, Code, Name, Country and DutyFree from the source row.
	 */
	private static class TAirportRowConverter implements UdrRowConverter {
		
		private IUdrIdFactory locIdFactory = null;
		
		public TAirportRowConverter( IUdrIdFactory factory) {
			locIdFactory = factory;
		}
		
		public UdrColumnMap convertColumnMap( UdrColumnMap columns) {

			UdrColumnMap newmap = UdrFactory.createColumnMap();
			newmap.put("AirportId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			newmap.put("AirportCode", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));
			newmap.put("AirportName", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.STRING));
			newmap.put("Country", TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
			newmap.put("IsStandardVat", TSqlDbNamedFactory.createColumnMapItem(4, UdrStruct.FieldType.BOOLEAN));
			return newmap;
		}
		
		public Object[] convertRow( UdrColumnMap columns, Object[] source) throws UdrException {
			
			Object result[] = new Object[5];

			result[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(source[columns.get("PortId").getColumnNumber()]));
			result[1] = (String) source[columns.get("Code").getColumnNumber()];
			result[2] = (String) source[columns.get("Name").getColumnNumber()];
			result[3] = (String) source[columns.get("Country").getColumnNumber()];
			// Inverts DutyFree into IsStandardVat: a value of 1 gives false and any other value
			// gives true, so DutyFree 0 means standard VAT.
			result[4] = ((Integer) source[columns.get("DutyFree").getColumnNumber()]) == 1 ? new Boolean(false) : new Boolean(true);
			
			return result;
		}
	}
}
