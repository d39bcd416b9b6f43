/*
 * Reads the name, address, bank and contact details used as shop header data and returns them as
 * one UdrStruct. With no shop number, or with one that matches no Sklep row, the details come from
 * the Firma entries of the konfig table; otherwise they come from the Kontrahent row joined to
 * that shop. Both queries pass through ShopInfoUdrRowConverter, which merges the two name lines,
 * turns null strings into empty ones and defaults MagId to 0. shopInfoReadAsStringTable then
 * flattens the result into eight strings.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmLibShop {
	/**
	 * A one-row query built from scalar subqueries, one per Firma parameter in konfig, so a
	 * missing parameter yields a null column rather than no row; MagId is the constant 0 whenever
	 * konfig has any row.
	 */
	private static String shiftInfoSelect(){
		return 
			"select " + 
			"(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Nazwa1') as name, " +
			"(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Nazwa2') as name2, " +
			"(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Miasto') as city, " +
			"(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Kod') as ZipCode, " +
			"(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Ulica') as Street, " +
			"(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Bank') as BankName, " +
			"(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Konto') as BankAccount, " +
			"(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NIP') as NIP, " +
			"(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Telefon') as PhoneNumber, " +
			"(select top 1 0 from konfig) as MagId";
	}

	/**
	 * Returns null when the chosen query yields no row; the resource is released in finally, when
	 * odblokujZasob is true, only after all queries have run.
	 */
	public static UdrStruct shopInfoRead(ISqlDbResource zasob, Integer nrSklepu, boolean odblokujZasob) throws ESqlDbException{
		UdrStruct rawRetStruct = null;		
		try {
			if (nrSklepu == null){
				// The konfig query has no parameters, so the positional factory is used with an
				// empty list.
				rawRetStruct = TSqlDbFactory.readStructOrNullWithRowConv(zasob, shiftInfoSelect(), TSqlDbFactory.createEmptyParamList(), new ShopInfoUdrRowConverter(), false);
			} else {
				String sqlSklepId = "select SklepId from Sklep where NrSklepu = :dNrSklepu";
				ArrayList ptlSklepId = TSqlDbNamedFactory.createEmptyParamList();
				ptlSklepId.add( TSqlDbNamedFactory.createParam("dNrSklepu", nrSklepu) );
				UdrStruct sklepId = TSqlDbNamedFactory.readStructOrNullWithRowConv(zasob, sqlSklepId, ptlSklepId, null, false);
				
				// An unknown shop number falls back to the company data instead of returning null.
				if (sklepId == null){
					rawRetStruct = TSqlDbFactory.readStructOrNullWithRowConv(zasob, shiftInfoSelect(), TSqlDbFactory.createEmptyParamList(), new ShopInfoUdrRowConverter(), false);
				} else {
					// name2 is selected as an empty string so that the converter finds the same
					// column names as in the konfig query.
					String sqlExec = "select Nazwa as Name, '' as name2, Miasto as city, Kod as ZipCode, Ulica as Street, Bank as BankName, Konto as BankAccount, NIP, Telefon as PhoneNumber "
						+ (
							", MagId "
						);
					
					sqlExec +=
						" from Kontrahent join Sklep on (Kontrahent.KontrId = Sklep.SklepId) " +
						" where KontrId = :dKontrId";				
				
					// SklepId is turned into an Integer by getKeyIdAsInt and matched against
					// KontrId, the column the join also ties to SklepId.
					Integer sklepKontrId = UdrFactory.getKeyIdAsInt( sklepId.getFieldObjectValue("SklepId") );
					ArrayList ptlShopKontrId = TSqlDbNamedFactory.createEmptyParamList();
					ptlShopKontrId.add( TSqlDbNamedFactory.createParam("dKontrId",sklepKontrId) );
					rawRetStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(zasob, sqlExec, ptlShopKontrId, new ShopInfoUdrRowConverter(), false);
				}
				
			}
		}catch(ESqlDbException e){
			// Database errors pass through unchanged; UDR conversion errors are wrapped so that
			// callers only see ESqlDbException.
			throw e;
		} catch (UdrException e) {
			throw new ESqlDbException( e.getMessage(), e );
		} finally{
			if (odblokujZasob){
				zasob.release();
			}			
		}
		return rawRetStruct;
	}

	/**
	 * Flattens a struct from shopInfoRead into eight strings in fixed order: name, city, zip code,
	 * street, bank name, account, NIP and phone, leaving MagId out. The field names are those of
	 * the converter's output map, so a rename there needs the same rename here.
	 */
	public static String[] shopInfoReadAsStringTable(UdrStruct rawRetStruct) throws UdrException {
		String[] data = new String[8];

		data[0] = rawRetStruct.getFieldStringValue("Name");
		data[1] = rawRetStruct.getFieldStringValue("City");
		data[2] = rawRetStruct.getFieldStringValue("ZIPCode");
		data[3] = rawRetStruct.getFieldStringValue("Street");
		data[4] = rawRetStruct.getFieldStringValue("BankName");
		data[5] = rawRetStruct.getFieldStringValue("BankAccount");
		data[6] = rawRetStruct.getFieldStringValue("NIP");
		data[7] = rawRetStruct.getFieldStringValue("PhoneNumber");

		return data;
	}
	
	/**
	 * Remaps either shop query to fixed output columns 1 to 9. convertColumnMap ignores the
	 * query's map, while convertRow uses that map to find the source columns by name.
	 */
	private static class ShopInfoUdrRowConverter implements UdrRowConverter {

		@Override
		public pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap convertColumnMap(
				pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap map) {
			final UdrColumnMap retMap = UdrFactory.createColumnMap();
			retMap.put("Name", 1, UdrStruct.FieldType.STRING);
			retMap.put("City", 2, UdrStruct.FieldType.STRING);
			retMap.put("ZIPCode", 3, UdrStruct.FieldType.STRING);
			retMap.put("Street", 4, UdrStruct.FieldType.STRING);
			retMap.put("BankName", 5, UdrStruct.FieldType.STRING);
			retMap.put("BankAccount", 6, UdrStruct.FieldType.STRING);
			retMap.put("NIP", 7, UdrStruct.FieldType.STRING);
			retMap.put("PhoneNumber", 8, UdrStruct.FieldType.STRING);
			retMap.put("MagId", 9, UdrStruct.FieldType.INTEGER);			
			return retMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap map, Object[] row)
				throws UdrException {
			// Ten slots so that the indexes match the output map's column numbers 1 to 9; slot 0
			// stays null.
			final Object[] retRow = new Object[10];
			String nameTabsepSepName2;
			
			// Name and Name2 are joined with a newline: "Alfa" and "Beta" give "Alfa\nBeta", a
			// null Name2 leaves "Alfa", and a null Name with Name2 "Beta" gives "\nBeta".
			nameTabsepSepName2 = "";
			if( (row[map.get("Name").getColumnNumber()] != null) )
				nameTabsepSepName2 = (String) row[map.get("Name").getColumnNumber()];
			if( (row[map.get("Name2").getColumnNumber()] != null) )
				nameTabsepSepName2 += "\n" + (String)row[map.get("Name2").getColumnNumber()];
			retRow[1] = nameTabsepSepName2 + "";				
			
			// Each remaining text column goes to its same-named output slot, with null replaced by
			// an empty string, so these fields are never null.
			if( (row[map.get("City").getColumnNumber()] != null) )
				retRow[2] = (String)row[map.get("City").getColumnNumber()];
			else
				retRow[2] = "";
			
			if( (row[map.get("ZIPCode").getColumnNumber()] != null) )
				retRow[3] = (String)row[map.get("ZIPCode").getColumnNumber()];
			else
				retRow[3] = "";
			
			if( (row[map.get("Street").getColumnNumber()] != null) )
				retRow[4] = (String)row[map.get("Street").getColumnNumber()];
			else
				retRow[4] = "";
			
			if( (row[map.get("BankName").getColumnNumber()] != null) )
				retRow[5] = (String)row[map.get("BankName").getColumnNumber()];
			else
				retRow[5] = "";
			
			if( (row[map.get("BankAccount").getColumnNumber()] != null) )
				retRow[6] = (String)row[map.get("BankAccount").getColumnNumber()];
			else
				retRow[6] = "";
			
			if( (row[map.get("NIP").getColumnNumber()] != null) )
				retRow[7] = (String)row[map.get("NIP").getColumnNumber()];
			else
				retRow[7] = "";
			
			if( (row[map.get("PhoneNumber").getColumnNumber()] != null) )
				retRow[8] = (String)row[map.get("PhoneNumber").getColumnNumber()];
			else
				retRow[8] = "";

			// MagId becomes 0 when the column is absent from the query or is null, e.g. the konfig
			// query on an empty konfig table; otherwise getKeyIdAsInt converts it.
			if( (map.containsKey("MagId") && (row[map.get("MagId").getColumnNumber()] != null)) )
				retRow[9] = new Integer( UdrFactory.getKeyIdAsInt( row[map.get("MagId").getColumnNumber()] ) );
			else
				retRow[9] = new Integer(0);
			
			return retRow;
		}
		
	}
}
