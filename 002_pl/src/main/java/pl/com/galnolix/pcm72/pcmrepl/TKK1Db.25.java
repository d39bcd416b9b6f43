package pl.com.galnolix.pcm72.pcmrepl;

import static pl.com.galnolix.sqldb.TSqlDbNamedFactory.createEmptyParamList;
import static pl.com.galnolix.sqldb.TSqlDbNamedFactory.createParam;
import static pl.com.galnolix.sqldb.TSqlDbNamedFactory.limitSql;
import static pl.com.galnolix.sqldb.TSqlDbNamedFactory.readIteratorWithRowConv;

import java.util.ArrayList;
import java.util.HashMap;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TKK1Db {

 	private Pcm72Sklep locSklep = null;
 	private Pcm72KonfigCentrala locKonfigCentr = null;
 	private boolean locIsObslugaPartii = false;
 	private ISqlDatabase locDb = null;
 	private HashMap<String, Integer> locSklepNrSerMap = new HashMap<String, Integer>();

	public UdrStruct odczytajSklepRozPrtMag(int aSklepId, int aOstTowId, int aOstPmId, int aOstZnacz, int aOstDokId, int aOstKolejnosc) throws ESqlDbException {
		int iLimit;
		TBaseUdrTable iUdPrt;
		UdrStruct iUdStr;
		UdrClosableIterator iSqlIt;
		boolean iKoniec;
		String iSql;
		ArrayList iParams;
		ISqlDbResource iSqlResource = null;
		iLimit = 1000;
		iUdPrt = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		iKoniec = false;
		try {
			if (locIsObslugaPartii) {
				iSqlResource = locDb.getSingleResource();
				// Keyset paging: each call returns rows strictly after the last key (SklepTowId,
				// PMId, Znaczenie, SklepDokId, Kolejnosc) of the previous batch, so the order by
				// must list the same columns in the same order as the where clause or rows get
				// skipped or repeated.
				iSql = limitSql(iSqlResource, iLimit, "select  * from SklepRozPrtMag" + 
						" where SklepId = :dSklepId" +
						" and (SklepTowId>:dOstTowId" +
						" or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId)" +
						" or (SklepTowId=:dOstTowId2 and PMId=:dOstPmId1 and Znaczenie>:dOstZnaczenie)" +
						" or (SklepTowId=:dOstTowId3 and PMId=:dOstPmId2 and Znaczenie=:dOstZnaczenie1 and SklepDokId>:dOstDokId)" +
						" or (SklepTowId=:dOstTowId4 and PMId=:dOstPmId3 and Znaczenie=:dOstZnaczenie2 and SklepDokId=:dOstDokId1 and Kolejnosc>:dOstKolejnosc))" +						 
						" order by SklepTowId, PMId, Znaczenie, SklepDokId, Kolejnosc");
				
				// Every placeholder name occurs once in the statement, so each repeat of a key
				// value needs its own parameter; the last key is bound up to five times under
				// different names.
				iParams = createEmptyParamList();
				iParams.add(createParam("dSklepId", aSklepId));
				iParams.add(createParam("dOstTowId", aOstTowId));
				iParams.add(createParam("dOstTowId1", aOstTowId));
				iParams.add(createParam("dOstTowId2", aOstTowId));
				iParams.add(createParam("dOstTowId3", aOstTowId));
				iParams.add(createParam("dOstTowId4", aOstTowId));
				iParams.add(createParam("dOstPmId", aOstPmId));
				iParams.add(createParam("dOstPmId1", aOstPmId));
				iParams.add(createParam("dOstPmId2", aOstPmId));				
				iParams.add(createParam("dOstPmId3", aOstPmId));
				iParams.add(createParam("dOstZnaczenie", aOstZnacz));
				iParams.add(createParam("dOstZnaczenie1", aOstZnacz));
				iParams.add(createParam("dOstZnaczenie2", aOstZnacz));
				iParams.add(createParam("dOstDokId", aOstDokId));
				iParams.add(createParam("dOstDokId1", aOstDokId));
				iParams.add(createParam("dOstKolejnosc", aOstKolejnosc));
				iSqlIt = readIteratorWithRowConv(iSqlResource, iSql, iParams, null, false);
				while (iSqlIt.next()) {
					iUdStr = iSqlIt.getCurrentValue();
					iUdPrt.addElement(iUdStr);
					// The loop stops at iLimit as well as limitSql, so a batch never holds more
					// than 1000 rows even if the limit clause is not applied.
					if (iUdPrt.getCount() >= iLimit) {
						break;
					}
				}
			    iSqlIt.close();
			    iSqlIt = null;
			    // fewer rows than the limit means this was the last batch
			    if (iUdPrt.getCount() < iLimit) iKoniec = true;
			} else {
				// Without batch handling nothing is read; the caller gets an empty table already
				// flagged as last.
				iKoniec = true;
			}
			TBasicUdrStruct iRetStruct = new TBasicUdrStruct();
			iRetStruct.addBooleanValue("CzyOstatnia", iKoniec);
			iRetStruct.addTableValue("RozPrtMag", iUdPrt);
			return iRetStruct;
		} catch (Exception ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally {
			// The resource is released on every path, including the exceptions rethrown above.
			if (iSqlResource != null) iSqlResource.release();
		}
	}
	
	public UdrStruct odczytajSklepDzienRozl(int aSklepId, IDateTime aZmiana) throws ESqlDbException {
		int iLimit;
		TBaseUdrTable iUdPrt;
		UdrStruct iUdStr;
		UdrClosableIterator iSqlIt;
		boolean iKoniec;
		String iSql;
		String iSqlParam;
		ArrayList iParams;
		ISqlDbResource iSqlResource = null;
		iLimit = 1000;
		iUdPrt = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		iKoniec = false;
		try {
			if (locIsObslugaPartii) {
				iSqlResource = locDb.getSingleResource();
				// Unlike the other readers this one pages only by a starting day: it returns up to
				// 1000 days from aZmiana onward and takes no last-seen key.
				iSql = limitSql(iSqlResource, iLimit, "select  * from SklepDzienRozl" + 
						" where SklepId=:dSklepId" + 
						" and Dzien >= :dDzien" +
						" order by Dzien"); 
				// The parameter rows are limited through the same exists subquery, so they cover
				// the same first 1000 days the main query returns and stay aligned with them.
				iSqlParam = "select * from SklepDzienRozlParam sdrp" + 
						" where SklepId=:dSklepId" + 
						" and exists (" +
						limitSql(iSqlResource, iLimit, "select Dzien from SklepDzienRozl where sdrp.Dzien=Dzien and SklepId=:dSklepId1 and Dzien >= :dDzien order by Dzien") + ")" +
						" order by Dzien, Znaczenie";				 
				iParams = createEmptyParamList();
				// The change time is cut to the date, so every day from that date's start on
				// counts, whatever the time of day.
				iParams.add(createParam("dDzien", aZmiana.asDateOnly().getTime()));
				iParams.add(createParam("dSklepId", aSklepId));
				iParams.add(createParam("dSklepId1", aSklepId));

				// The converter pairs each SklepDzienRozl row with the SklepDzienRozlParam rows
				// that share its Dzien; both queries are ordered by Dzien for this matching.
				TMultisetRowConverter conv = new TMultisetRowConverter();
				conv.setKeyFields(new String[]{"Dzien"});
				conv.addExtIterator(
						"DzienRozlParam",
						readIteratorWithRowConv(iSqlResource, iSqlParam, iParams, null, false));

				// The same parameter list serves both queries; dSklepId1 is bound for the subquery
				// while the main query uses dSklepId.
				iSqlIt = readIteratorWithRowConv(iSqlResource, iSql, iParams, conv, false);
				while (iSqlIt.next()) {
					iUdStr = iSqlIt.getCurrentValue();
					iUdPrt.addElement(iUdStr);
					if (iUdPrt.getCount() >= iLimit) {
						break;
					}
				}
			    iSqlIt.close();
			    iSqlIt = null;
			    if (iUdPrt.getCount() < iLimit) iKoniec = true;
				// This struct is never returned; the one built after the if/else is the result.
				TBasicUdrStruct iRetStruct = new TBasicUdrStruct();
				iRetStruct.addBooleanValue("CzyOstatnia", iKoniec);
				iRetStruct.addTableValue("DzienRozl", iUdPrt);
			} else {
				iKoniec = true;
			}
			TBasicUdrStruct iRetStruct = new TBasicUdrStruct();
			iRetStruct.addBooleanValue("CzyOstatnia", iKoniec);
			iRetStruct.addTableValue("DzienRozl", iUdPrt);
			return iRetStruct;
		} catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally {
			if (iSqlResource != null) iSqlResource.release();
		}
	}
	
	public UdrStruct odczytajSklepStanPrtMag(int aSklepId, IDateTime aDzien, int aOstTowId, int aOstPmId) throws ESqlDbException {
		int iLimit;
		TBaseUdrTable iUdPrt;
		UdrStruct iUdStr;
		UdrClosableIterator iSqlIt;
		boolean iKoniec;
		String iSql;
		ArrayList iParams;
		ISqlDbResource iSqlResource = null;
		iLimit = 1000;
		iUdPrt = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		iKoniec = false;
		try {
			if (locIsObslugaPartii) {
				iSqlResource = locDb.getSingleResource();
				// Keyset paging within one day: rows after the last (SklepTowId, PMId) pair, in
				// the same column order as the order by.
				iSql = limitSql(iSqlResource, iLimit, "select  * from SklepStanPrtMag" + 
						" where SklepId=:dSklepId" + 
						" and Dzien = :dDzien" +
						" and (SklepTowId>:dOstTowId or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId))" +
						" order by Dzien, SklepTowId, PMId");
				iParams = createEmptyParamList();
				iParams.add(createParam("dSklepId", aSklepId));
				// Dzien is compared for equality, so the time part is dropped before binding.
				iParams.add(createParam("dDzien", aDzien.asDateOnly().getTime()));
				iParams.add(createParam("dOstTowId", aOstTowId));
				iParams.add(createParam("dOstTowId1", aOstTowId));
				iParams.add(createParam("dOstPmId", aOstPmId));
				iSqlIt = readIteratorWithRowConv(iSqlResource, iSql, iParams, null, false);
				while (iSqlIt.next()) {
					iUdStr = iSqlIt.getCurrentValue();
					iUdPrt.addElement(iUdStr);
					if (iUdPrt.getCount() >= iLimit) {
						break;
					}
				}
			    iSqlIt.close();
			    iSqlIt = null;
			    if (iUdPrt.getCount() < iLimit) iKoniec = true;
			} else {
				iKoniec = true;
			}
			TBasicUdrStruct iRetStruct = new TBasicUdrStruct();
			iRetStruct.addBooleanValue("CzyOstatnia", iKoniec);
			iRetStruct.addTableValue("StanPrtMag", iUdPrt);
			return iRetStruct;
		} catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally {
			if (iSqlResource != null)
				iSqlResource.release();
		}
	}

	public UdrClosableIterator readKontraktyDostawcow(IDateTime aZmiana) throws ESqlDbException {
		try {
			// Document types 86 and, only when Opcja1 is non-zero, 116 are selected; the numbers
			// are inlined into the SQL text and not bound.
			String iTypDok = "( TypDok=" + Integer.toString(86) + " or ( TypDok = " + Integer.toString(116) + " and Opcja1<>" + Integer.toString(0) + ") )";
			String iWhere = " where " + iTypDok + 
					" and DokId in (select DokId from DokDodKth where KontrId = :dSklepId and Znaczenie>=1000 and Znaczenie<=9999)" + 
					" and Zmiana > :dZmiana";
			String iSql = "select DokId, TypDok, NrDok, (select count(*) from PozDok PD where PD.DokId = D.dokid) as IloscPoz from Dok D";
			ArrayList iParams;
			iParams = createEmptyParamList();
			iParams.add(createParam("dZmiana", aZmiana.getTime()));
			// dTypDok is bound but not used by the statement.
			iParams.add(createParam("dTypDok", 86));
			iParams.add(createParam("dSklepId", locSklep.getSklepId()));
			// The iterator is handed to the caller, who must close it.
			return readIteratorWithRowConv(locDb.getSingleResource(), iSql + iWhere + " order by D.DokId", iParams, null, true);
		} catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
	}

	public UdrStruct odczytajDok(int aDokId, boolean aZKontrahentem) throws ESqlDbException {
		TBasicUdrStruct iRetStruct = null;
		UdrClosableIterator iIt = null;
		try {
			// The scalar subqueries give KontrId and PoprzedniDokId as null when no row exists;
			// more than one matching row makes the query fail.
			String iSql = "select D.*, (select KontrId from DokKontr DK where Dk.DokId = D.DokId) as KontrId, " + 
					" (select PoprzedniDokId from Zaleznosc Z where Z.DokId = D.DokId) as PoprzedniDokId " + 
					" from Dok D where DokId = :dDokId";
			String iSqlRozbicie = "select * from RozbicieDok where DokId = :dDokId order by DokId, Stawka";
			String iSqlTekst = "select * from TekstDok where DokId = :dDokId order by DokId, Znaczenie";
			ArrayList iParams;
			UdrStruct iDokUdrStruct;
			iParams = createEmptyParamList();
			iParams.add(createParam("dDokId", aDokId));
			TMultisetRowConverter iTms = new TMultisetRowConverter();
			// The converter attaches RozbicieDok and TekstDok rows to the document row by DokId;
			// each subquery is ordered by DokId first for this matching.
			iTms.setKeyFields(new String[]{"DokId"});
			iTms.addExtIterator("RozbicieDok", readIteratorWithRowConv(locDb.getSingleResource(), iSqlRozbicie, iParams, null, true));
			iTms.addExtIterator("TekstDok", readIteratorWithRowConv(locDb.getSingleResource(), iSqlTekst, iParams, null, true));
			iIt = readIteratorWithRowConv(locDb.getSingleResource(), iSql, iParams, iTms, true);
			iDokUdrStruct = null;
			// A missing document returns null and the contractor step is skipped.
			if (iIt.next()) {
				iDokUdrStruct = iIt.getCurrentValue();
				iRetStruct = new TBasicUdrStruct();
				iRetStruct.addStructValue("Dok", iDokUdrStruct);
			}
			// attach the document's contractor unless contractor replication is unrestricted
			if (aZKontrahentem && locKonfigCentr.czyBlokadaReplikacjiKth() != Pcm72KonfigCentrala.BlokadaReplikacjiKth.BezBlokady
					&& iDokUdrStruct != null) {
				int iKontrId = -1;
				// The contractor is attached only when the document has a non-null KontrId and the
				// read returns at least one row in Kontrahenci.
				if ((iDokUdrStruct.hasField("KontrId")) && (iDokUdrStruct.getFieldObjectValue("KontrId") != null)) {
					UdrStruct iKontrStruct = odczytajKontrahenta(UdrFactory.getKeyIdAsInt(iDokUdrStruct.getFieldObjectValue("KontrId")), 0, true, true);
					if (iKontrStruct.hasField("Kontrahenci")) {
						UdrTable iKontrTab = iKontrStruct.getFieldTableValue("Kontrahenci");
						if (iKontrTab.getCount() > 0) {
							iRetStruct.addStructValue("Kontrahent", (UdrStruct) iKontrTab.getValue(0));
						}
					}
				}
			}
			return iRetStruct;
		} catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally {
			if (iIt != null) iIt.close();
		}
	}

	public UdrClosableIterator odczytajPozDok(int aDokId) throws ESqlDbException {
		try {
			String iSql_0 = "select * from PozDok where DokId = :dDokId order by Kolejnosc";
			String iSql = "select * from TekstPoz where DokId = :dDokId order by Kolejnosc, Znaczenie";
			ArrayList iParams;
			iParams = createEmptyParamList();
			iParams.add(createParam("dDokId", aDokId));
			TMultisetRowConverter iTms = new TMultisetRowConverter();
			// Position texts are matched to positions by Kolejnosc, so both queries are ordered by
			// it first.
			iTms.setKeyFields(new String[]{"Kolejnosc"});
			// TekstPoz rows are attached only when that table exists in the database.
			if (Pcm72TekstPoz.isExistsTable()) {
				iTms.addExtIterator("TekstPoz", readIteratorWithRowConv(locDb.getSingleResource(), iSql, iParams, null, true));
			}
			return readIteratorWithRowConv(locDb.getSingleResource(), iSql_0, iParams, iTms, true);
		} catch (ESqlDbException ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} catch (SqlDbOutOfResourcesException ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
	}

	// builds a comma separated list of shop ids for the given serial numbers
	private String nrSerTab2Sql(UdrTable aNrSer) throws Exception {
		String iWart, iNrSer;
		Integer iSklepId;
		Pcm72Sklep iSklep;
		iWart = "";
		for (int i = 0; i < aNrSer.getCount(); i++) {
			iNrSer = (String) aNrSer.getValue(i);
			// Resolved ids are cached for the life of this object; serial numbers with no shop are
			// not cached and are looked up again on each call.
			iSklepId = locSklepNrSerMap.get(iNrSer);
			if (iSklepId == null) {
				iSklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(locDb.getSingleResource(), iNrSer, true);
				if (iSklep != null) {
					iSklepId = iSklep.getSklepId();
					locSklepNrSerMap.put(iNrSer, iSklepId);
				}
			}
			if (iSklepId != null) {
				if (iWart.length() > 0) iWart = iWart + ",";
				iWart = iWart + Integer.toString(iSklepId);
			}
		}
		return iWart;
	}

	/**
	 * Same lookup as nrSerTab2Sql, but yields an int array; unknown serial numbers are left out,
	 * so the array can be shorter than the input.
	 */
	private int[] nrSerTab2IdTab(UdrTable aNrSer) throws Exception {
		String iNrSer;
		Integer iSklepId;
		Pcm72Sklep iSklep;
		ArrayList<Integer> iLista = new ArrayList<Integer>();
		for (int i = 0; i < aNrSer.getCount(); i++) {
			iNrSer = (String) aNrSer.getValue(i);
			iSklepId = locSklepNrSerMap.get(iNrSer);
			if (iSklepId == null) {
				iSklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(locDb.getSingleResource(), iNrSer, true);
				if (iSklep != null) {
					iSklepId = iSklep.getSklepId();
					locSklepNrSerMap.put(iNrSer, iSklepId);
				}
			}
			if (iSklepId != null) {
				iLista.add(iSklepId);
			}
		}
		int iWartRet[] = new int[iLista.size()];
		for (int i = 0; i < iLista.size(); i++) {
			iWartRet[i] = iLista.get(i);
		}
		return iWartRet;
	}

	public UdrClosableIterator odczytajCentralaCentralKontraktyDostawcow(IDateTime aZmiana, UdrTable aSklepTab) throws ESqlDbException {
		try {
			String iNrSerSql = nrSerTab2Sql(aSklepTab);
			// With no known shop the method returns null instead of an iterator, so callers must
			// check for null.
			if (iNrSerSql.length() == 0) return null;
			String iWhere = " where " + "( TypDok=" + Integer.toString(86) + " or ( TypDok = " + Integer.toString(116) + " and Opcja1<>" + Integer.toString(0) + ") )" + 
					" and DokId in (select DokId from DokDodKth where KontrId in (" + iNrSerSql + ") and Znaczenie>=1000 and Znaczenie<=9999)" + 
					" and Zmiana > :dZmiana" + 
					" order by D.DokId";
			ArrayList iParams;
			String iSql = "select DokId, TypDok, NrDok, (select count(*) from PozDok PD where PD.DokId = D.DokId) as IloscPoz from Dok D" + iWhere;
			iParams = createEmptyParamList();
			iParams.add(createParam("dZmiana", aZmiana.getTime()));
			final UdrClosableIterator iDokIter = readIteratorWithRowConv(
					locDb.getSingleResource(), iSql, iParams, null, true);
			return iDokIter;
		} catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
	}

	public UdrStruct odczytajCentralaCentralDok(int aDokId, UdrTable aSklepTab) throws ESqlDbException {
		UdrClosableIterator iIt = null;
		try {
			// This may be empty; the in () clauses below are then invalid SQL, which surfaces as
			// ESqlDbException.
			String iNrSerSql = nrSerTab2Sql(aSklepTab);			
			String iSql = "select D.*, (select KontrId from DokKontr DK where Dk.DokId = D.DokId) as KontrId, " + 
					" (select PoprzedniDokId from Zaleznosc Z where Z.DokId = D.DokId) as PoprzedniDokId " + 
					" from Dok D where DokId = :dDokId";
			String iSqlRozbicie = "select * from RozbicieDok where DokId = :dDokId order by DokId, Stawka";
			String iSqlTekst = "select * from TekstDok where DokId = :dDokId order by DokId, Znaczenie";
			ArrayList  iParams;
			UdrStruct iDokUdrStruct;
			TBasicUdrStruct iRetStruct;
			iParams = createEmptyParamList();
			iParams.add(createParam("dDokId", aDokId));
			TMultisetRowConverter iTms = new TMultisetRowConverter();
			iTms.setKeyFields(new String[]{"DokId"});
			iTms.addExtIterator("RozbicieDok", readIteratorWithRowConv(locDb.getSingleResource(), iSqlRozbicie, iParams, null, true));
			iTms.addExtIterator("TekstDok", readIteratorWithRowConv(locDb.getSingleResource(), iSqlTekst, iParams, null, true));
			iIt = readIteratorWithRowConv(locDb.getSingleResource(), iSql, iParams, iTms, true);
			iRetStruct = null;
			if (iIt.next()) {
				iDokUdrStruct = iIt.getCurrentValue();
				// Unlike odczytajDok, the document fields sit at the top level of the result, not
				// under a Dok field.
				iRetStruct = UdrFactory.asBasicUdrStruct(iDokUdrStruct);
				
				String iSqlKth = "select ddk.*, (select s.NrSeryjny from Sklep s where s.SklepId = ddk.KontrId) as NrSeryjny from DokDodKth ddk where ddk.DokId=:dDokId and ddk.KontrId in (" + iNrSerSql + ")";
				ArrayList iParamsKth = createEmptyParamList();
				iParamsKth.add(createParam("dDokId", aDokId));
				TBaseUdrTable iKth = new TBaseUdrTable(UdrStruct.FieldType.STRING);
				UdrClosableIterator iKthIt = readIteratorWithRowConv(locDb.getSingleResource(), iSqlKth, iParamsKth, null, true);
				// DokDodKth holds only the serial numbers of the requested shops linked to the
				// document; the other columns read are dropped.
				while (iKthIt.next()) {
					iKth.addElement(iKthIt.getCurrentValue().getFieldStringValue("NrSeryjny"));
				}
				iKthIt.close();
				iRetStruct.addTableValue("DokDodKth", iKth);
				
				// Sklepy lists the requested shops' own records for the document's contractor,
				// each with its shop's serial number.
				if ((iRetStruct.hasField("KontrId"))&&(iRetStruct.getFieldObjectValue("KontrId") != null)) {
					String iSqlSklepy = "select SklepKontrId, (select NrSeryjny from Sklep s where s.SklepId=sk.SklepId) as NrSeryjny " + 
							" from SklepKontr sk where sk.SklepId in (" + iNrSerSql + " ) and sk.KontrId = :dKontrId" + 
							" order by SklepId";
					Integer iKontrId = iRetStruct.getFieldIntegerValue("KontrId");
					ArrayList iParamsSklepy = createEmptyParamList();
					iParamsSklepy.add(createParam("dKontrId", iKontrId));
					TBaseUdrTable iDostTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
					UdrClosableIterator iSklepyIt = readIteratorWithRowConv(locDb.getSingleResource(), iSqlSklepy, iParamsSklepy, null, true);
					while (iSklepyIt.next()) {
						iDostTab.addElement(iSklepyIt.getCurrentValue());
					}
					iSklepyIt.close();
					iRetStruct.addTableValue("Sklepy", iDostTab);
				}
			}
			return iRetStruct;
		} catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally {
			if (iIt != null) iIt.close();
		}
	}

	public UdrClosableIterator odczytajCentralaCentralPozDok(int aDokId, UdrTable aSklepTab) throws ESqlDbException {
		try {
			String iNrSerSql = nrSerTab2Sql(aSklepTab);
			String iSql_0 = "select * from PozDok where DokId = :dDokId order by Kolejnosc";
			String iSql = "select * from TekstPoz where DokId = :dDokId order by Kolejnosc, Znaczenie";
			String iSql2 = "select st.SklepTowId, pd.Kolejnosc, pd.TowId, (select NrSeryjny from Sklep s where s.SklepId = st.SklepId) as NrSeryjny" +
					" from SklepTowar st" +
					" join PozDok pd on (pd.TowId = st.TowId)" +
					" where st.SklepId in (" + iNrSerSql + ") and pd.DokId = :dDokId" +
					" order by pd.Kolejnosc, pd.TowId";
			ArrayList iParams;
			iParams = createEmptyParamList();
			iParams.add(createParam("dDokId", aDokId));
			TMultisetRowConverter iTms = new TMultisetRowConverter();
			iTms.setKeyFields(new String[]{"Kolejnosc"});
			if (Pcm72TekstPoz.isExistsTable()) {
				iTms.addExtIterator("TekstPoz", readIteratorWithRowConv(locDb.getSingleResource(), iSql, iParams, null, true));
			}
			// Shop rows are attached only when at least one serial number resolved, since an empty
			// in () list would not parse.
			if (iNrSerSql.length() > 0) {
				iTms.addExtIterator("Sklepy", readIteratorWithRowConv(locDb.getSingleResource(), iSql2, iParams, null, true));
			}
			return readIteratorWithRowConv(locDb.getSingleResource(), iSql_0, iParams, iTms, true);
		} catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
	}

}
