/*
 * Reads documents and their positions from the SQL database and turns each row into a UDR struct
 * with English field names, enriched by further lookups (texts, dependencies, contractors, VAT
 * breakdown, lots). odczytajDokumenty and odczytajZamowieniaOdOdbiorcow build incremental
 * named-parameter queries filtered by last document id and last change time. They cap each query
 * at 500 rows ordered by DokId and pass every row through przygotujRekordDok.
 * odczytajPozycjeDokumentu reads the document header once into a TOdczytPozDokParams and sets
 * price flags with ustalParametryCen. It then reads up to MAX_POZDOK_READ positions after a given
 * Kolejnosc and converts each with przygotujRekordPozDok, which shares those params. When
 * autocommit is true, the three reading methods release the resource in a finally block, so it is
 * freed on success and on failure.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.pcm72dataexchange.KeyMapping;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Stateless holder of static conversion routines; every call gets its database resource and key
 * mapping as arguments, so no state is kept between calls.
 */
public class Pcm72MinimarketDocImport {
	/**
	 * Row cap for one odczytajPozycjeDokumentu call; a caller reads further positions by passing
	 * the highest Kolejnosc already read as the next kolejnoscOd.
	 */
	private static int MAX_POZDOK_READ = 100;

	/**
	 * Returns one converted struct per matching Dok row, with DokId above dokIdLast and a change
	 * time after the given window. The rows belong to the warehouse magId or, when a store owns
	 * magId, are documents of types 6, 5 or 49 listed in DokKontr with that store's id. Rows are
	 * ordered by DokId, so the last element carries the highest id read. Any Throwable is rethrown
	 * as Exception with the original as cause.
	 */
	public static UdrTable odczytajDokumenty(ISqlDbResource rsc, IDateTime dtLastUpdate, IDateTime dtPoprzStopienSesji,
			int dokIdLast, int magId, int magIdCentralny, KeyMapping keyMapping, boolean bCzyOpcja2, boolean autocommit)
			throws Exception {
		TBaseUdrTable dokTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

		String sWarToReadKontrOdbiorca = "";
		String sWarToReadDokId = "";
		String sWarToReadDokIdDdO = "";
		String sWarToReadKontrIdDdO = "";
		String sWarToReadKontrIdDdO2 = "";
		String sTypyDokWhere = "";
		String sLimitedSql = null;

		// Document types accepted by the query; type 50 joins the list only when bCzyOpcja2 is
		// true.
		ArrayList<Integer> typeList = new ArrayList<>();
		typeList.add(5);
		typeList.add(2);
		typeList.add(3);
		typeList.add(6);
		typeList.add(24);
		typeList.add(1);
		typeList.add(87);
		typeList.add(16);
		typeList.add(26);
		typeList.add(23);
		typeList.add(4);
		typeList.add(9);
		typeList.add(49);
		typeList.add(10);
		typeList.add(100);

		if (bCzyOpcja2)
			typeList.add(50);

		try {
			// Without a store for magId, only documents of that warehouse qualify. With a store,
			// the exists subquery also admits documents of types 6, 5 and 49 from other warehouses
			// that name the store's id as contractor in DokKontr.
			Pcm72Sklep sklep = Pcm72Sklep.wczytajWgMagId(rsc, magId, true, false);
			if (sklep == null) {
				sWarToReadDokIdDdO = "and D.MagId=:dMagId ";
			} else {
				sWarToReadDokIdDdO = "and (D.MagId=:dMagId or exists (select 1 from DokKontr DK where "
						+ "(DK.DokId=D.DokId and DK.KontrId=:dSklepId and D.TypDok in (" + Integer.toString(6) + ","
						+ Integer.toString(5) + "," + Integer.toString(49) + "))) ";
			}

			// Joins the types into one OR group. For example, the list 5, 2 would give "and
			// (D.TypDok=5 or D.TypDok=2)", appended after the warehouse condition.
			if (typeList.size() > 0) {
				sTypyDokWhere = "and (";
				for (int i = 0; i < typeList.size(); i++) {
					if (i > 0)
						sTypyDokWhere += " or ";
					int typeId = typeList.get(i);
					// Type 49 is accepted here only with Opcja2 = 0. Type 49 rows with Opcja2 = 1
					// are returned by odczytajZamowieniaOdOdbiorcow when its flag is set.
					if (typeId == 49) {
						sTypyDokWhere += " (D.TypDok=" + Integer.toString(typeId) + " AND D.Opcja2 = 0 )";
					} else
						sTypyDokWhere += "D.TypDok=" + Integer.toString(typeId);
				}
				sTypyDokWhere += ")";
			}

			// The subquery yields 1 when the document has a TekstDok row with Znaczenie 119 and
			// text '0', otherwise NULL. przygotujRekordDok copies the column only when it is not
			// null.
			String strAkceptacja = "(select 1 from TekstDok where Znaczenie=119 and Tekst='0' and TekstDok.DokId = D.DokId) as Akceptacja";
			// Yields 1 when the document's warehouse belongs to a Sklep with Rola 2, otherwise
			// NULL.
			String strMagazynCentralny = "(select 1 from Sklep S where S.MagId=D.MagId and S.Rola=2) as MagazynCentralny";

			String sWariantPowielono;
			// Both variants require DokId above dokIdLast; the session variant accepts a change
			// after either timestamp. For example, with dZmiana at 12:00 and the previous session
			// stop at 10:00, a newer document changed at 11:00 is read only by the session
			// variant.
			if (dtPoprzStopienSesji != null) {
				sWariantPowielono = "((D.Zmiana>:dLastStopSession AND D.DokId>:dDokId2) OR (D.DokId>:dDokId AND D.Zmiana>:dZmiana )) ";
			} else {
				sWariantPowielono = "(D.DokId>:dDokId AND D.Zmiana>:dZmiana ) ";
			}

			String sqlSelect = "select D.*," + strAkceptacja + "," + strMagazynCentralny + " from Dok D where "
					+ sWariantPowielono + sWarToReadDokIdDdO + sTypyDokWhere + " ORDER BY D.DokId";

			// The select is wrapped by limitSql with 500, so one call returns a bounded batch; the
			// ORDER BY keeps that batch the lowest DokIds that match.
			sLimitedSql = TSqlDbNamedFactory.limitSql(rsc, 500, sqlSelect);
			ArrayList listaParamow = TSqlDbNamedFactory.createEmptyParamList();

			// Parameters are bound by name and must match the placeholders in the text.
			// dLastStopSession and dDokId2 are added only with the session variant, and dSklepId
			// only when the store branch put :dSklepId into the query.
			listaParamow.add(TSqlDbNamedFactory.createParam("dMagId", magId));
			listaParamow.add(TSqlDbNamedFactory.createParam("dZmiana", dtLastUpdate));
			listaParamow.add(TSqlDbNamedFactory.createParam("dDokId", dokIdLast));
			if (dtPoprzStopienSesji != null) {
				listaParamow.add(TSqlDbNamedFactory.createParam("dLastStopSession", dtPoprzStopienSesji));
				listaParamow.add(TSqlDbNamedFactory.createParam("dDokId2", dokIdLast));
			}
			if (sklep != null) {
				listaParamow.add(TSqlDbNamedFactory.createParam("dSklepId", sklep.getSklepId()));
			}

			// Every row is converted with bCzyZamowienie false, so type 49 rows get Type 33 only
			// when their Opcja2 is 1.
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(rsc, sLimitedSql, listaParamow, null,
					false);
			while (it.next()) {
				dokTable.addElement(przygotujRekordDok(rsc, it.getCurrentValue(), magId, magIdCentralny, false,
						keyMapping));
			}
			it.close();

		} catch (Throwable t) {
			throw new Exception(t.getMessage(), t);
		} finally {
			// With autocommit false, the caller keeps ownership of rsc and must release it.
			if (autocommit) {
				rsc.release();
			}

		}
		return dokTable;
	}

	/**
	 * Reads only type 49 documents in the same incremental DokId and change-time window as
	 * odczytajDokumenty. It returns those with Opcja2 = 0 stored in magIdSklepu and, when
	 * bZwrocRowniezZamKierDoMagCentr is true, also every Opcja2 = 1 document regardless of
	 * warehouse. Rows are converted with bCzyZamowienie true, so each gets Type 33 and an ExtType.
	 */
	public static UdrTable odczytajZamowieniaOdOdbiorcow(ISqlDbResource rsc, IDateTime dtLastUpdate,
			IDateTime dtPoprzStopienSesji, int dokIdLast, int magIdSklepu, int magIdCentralny,
			boolean bZwrocRowniezZamKierDoMagCentr, KeyMapping keyMapping, boolean autocommit) throws Exception {
		TBaseUdrTable dokTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

		try {

			String strAkceptacja = "(select 1 from TekstDok where Znaczenie=119 and Tekst='0' and TekstDok.DokId = D.DokId) as Akceptacja";
			String strMagazynCentralny = "(select 1 from Sklep S where S.MagId = D.MagId and S.Rola=2) as MagazynCentralny";

			String strOdbZam = "";
			String strOpcja2;
			if (dtPoprzStopienSesji != null) {
				strOpcja2 = "((D.Zmiana>:dLastStopSession AND D.DokId>:dDokId2) OR (D.DokId>:dDokId AND D.Zmiana>:dZmiana )) ";
			} else {
				strOpcja2 = "(D.DokId>:dDokId AND D.Zmiana>:dZmiana ) ";
			}
			// Without the flag the tail reads "AND D.TypDok = 49 AND ( (D.Opcja2 = 0 AND D.MagId =
			// :dMagId ))"; with the flag, "(D.Opcja2 = 1) OR" is inserted before the warehouse
			// condition.
			strOdbZam += strOpcja2 + " AND D.TypDok = 49 AND (";
			if (bZwrocRowniezZamKierDoMagCentr)
				strOdbZam += " (D.Opcja2 = 1) OR ";
			strOdbZam += " (D.Opcja2 = 0 AND D.MagId = :dMagId ))";

			String sqlSelect = "SELECT D.*," + strAkceptacja + "," + strMagazynCentralny + " FROM Dok D WHERE "
					+ strOdbZam + " ORDER BY D.DokId";

			// Same 500-row cap and DokId ordering as odczytajDokumenty, so the last element holds
			// the highest DokId read.
			String sqlLimited = TSqlDbNamedFactory.limitSql(rsc, 500, sqlSelect);
			ArrayList listaParamow = TSqlDbNamedFactory.createEmptyParamList();

			listaParamow.add(TSqlDbNamedFactory.createParam("dMagId", magIdSklepu));
			listaParamow.add(TSqlDbNamedFactory.createParam("dZmiana", dtLastUpdate));
			listaParamow.add(TSqlDbNamedFactory.createParam("dDokId", dokIdLast));

			// The extra parameters appear only with the session variant of the window, matching
			// the placeholders chosen above.
			if (dtPoprzStopienSesji != null) {
				listaParamow.add(TSqlDbNamedFactory.createParam("dLastStopSession", dtPoprzStopienSesji));
				listaParamow.add(TSqlDbNamedFactory.createParam("dDokId2", dokIdLast));
			}

			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(rsc, sqlLimited, listaParamow, null,
					false);
			while (it.next()) {
				dokTable.addElement(przygotujRekordDok(rsc, it.getCurrentValue(), magIdSklepu, magIdCentralny, true,
						keyMapping));
			}
			it.close();

		} catch (Throwable t) {
			throw new Exception(t.getMessage(), t);
		} finally {
			if (autocommit) {
				rsc.release();
			}

		}
		return dokTable;
	}

	/**
	 * Builds the export struct for one Dok row from its own columns plus several per-document
	 * reads on the same rsc: texts, predecessor and successor dependencies, contractor, store
	 * roles, VAT breakdown and lots. rDok must hold the Dok columns, which select D.* supplies.
	 * ESqlDbException is rethrown as UdrException naming the DokId; other exceptions pass out
	 * unchanged.
	 */
	public static UdrStruct przygotujRekordDok(ISqlDbResource rsc, UdrStruct rDok, int magId, int magIdCentralny,
			boolean bCzyZamowienie, KeyMapping keyMapping) throws UdrException {

		TBasicUdrStruct bRec = new TBasicUdrStruct();

		// Declared outside the try so the error message can name the document; it stays 0 if
		// reading DokId itself fails.
		int dokId = 0;

		try {
			dokId = rDok.getFieldIntegerValue("DokId");
			int typDok = rDok.getFieldIntegerValue("TypDok");
			String nrDok = rDok.getFieldStringValue("NrDok");

			bRec.addDateValue("Zmiana", rDok.getFieldDateValue("Zmiana"));

			// True when the document's warehouse is the magId passed by the caller. It drives the
			// Type 1023 choice below and is later reused for a different test.
			boolean bMagazynWlasny = false;
			if (rDok.getFieldIntegerValue("MagId") == magId)
				bMagazynWlasny = true;
			bRec.addBooleanValue("MagazynWlasny", bMagazynWlasny);

			// hasField guards rows that do not come from the two queries above, which are the only
			// ones adding these computed columns.
			if (rDok.hasField("Akceptacja") && rDok.getFieldObjectValue("Akceptacja") != null) {
				bRec.addIntegerValue("Akceptacja", rDok.getFieldIntegerValue("Akceptacja"));
			}

			if (rDok.hasField("MagazynCentralny") && rDok.getFieldObjectValue("MagazynCentralny") != null) {
				bRec.addIntegerValue("MagazynCentralny", rDok.getFieldIntegerValue("MagazynCentralny"));
			}

			bRec.addStringValue("ExternalId", Integer.toString(dokId));

			// Starts the description list with a default entry of Type 8. When text 85 exists, the
			// same struct receives Type 24 and that text under the same field names before it is
			// added to the table.
			TBaseUdrTable descriptionTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			TBasicUdrStruct bDescription = new TBasicUdrStruct();
			bDescription.addIntegerValue("Type", 8);
			bDescription.addStringValue("Description", "importedDocument");
			UdrStruct rTekstDok85 = TPcmTekstDok.readTextDok(dokId, 85, rsc, false);
			if (rTekstDok85 != null) {
				bDescription.addIntegerValue("Type", 24);
				bDescription.addStringValue("Description", rTekstDok85.getFieldStringValue("tekst"));
			}
			descriptionTable.addElement(bDescription);

			Integer poprzDokId = null;
			Pcm72Dok rDokPowiazany = null;

			// The predecessor id is exported for every type. For type 3, the predecessor's own
			// number and id are also exported as ExternalDocNumber and ExternalDocId.
			poprzDokId = TPcmZaleznosc.readPoprzedniDokId(dokId, rsc, false);
			if (poprzDokId != null) {
				bRec.addStringValue("ConnectedDocumentExtId", poprzDokId.toString());

				if (typDok == 3) {
					Pcm72Dok rDokPrzyjecie = Pcm72Dok.selectDok(poprzDokId, rsc, false);
					bRec.addStringValue("ExternalDocNumber", rDokPrzyjecie.getNrDok());
					bRec.addStringValue("ExternalDocId", rDokPrzyjecie.getDokid() + "");
				}
			}

			bRec.addDateValue("LastUpdate", rDok.getFieldDateValue("Zmiana"));
			// AllProductInPos is checked against the central warehouse id, not the document's own
			// magId.
			bRec.addBooleanValue("AllProductInPos",
					TPcmDok.readIfAllProductInPos(rsc, magIdCentralny, dokId, false).getFieldBooleanValue(
							"AllProductInPos"));

			bRec.addStringValue("DocNumber", rDok.getFieldStringValue("NrDok"));

			// Only an Aktywny value of 1 gives true; any other value gives false.
			bRec.addBooleanValue("IsActive", rDok.getFieldIntegerValue("Aktywny") == 1 ? true : false);

			bRec.addBigDecimalValue("Netto", rDok.getFieldBigDecimalValue("Netto"));
			bRec.addBigDecimalValue("Tax", rDok.getFieldBigDecimalValue("Podatek"));
			bRec.addBigDecimalValue("NettoStore", rDok.getFieldBigDecimalValue("NettoMag"));
			bRec.addBigDecimalValue("TaxStore", rDok.getFieldBigDecimalValue("PodatekMag"));
			bRec.addBigDecimalValue("All", rDok.getFieldBigDecimalValue("Razem"));

			bRec.addBigDecimalValue("NettoDet", rDok.getFieldBigDecimalValue("NettoDet"));
			bRec.addBigDecimalValue("TaxDet", rDok.getFieldBigDecimalValue("PodatekDet"));
			bRec.addIntegerValue("PriceLevel", rDok.getFieldIntegerValue("PoziomCen"));

			// For types 6 and 5, the document's own number serves as ExternalDocNumber.
			if (typDok == 6 || typDok == 5)
				bRec.addStringValue("ExternalDocNumber", nrDok);

			// Type 24 adds texts 8, 18 and 32 as description types 28, 29 and 30 after the base
			// entry, then copies its Rozlicza rows into a nested table.
			if (typDok == 24) {
				UdrStruct rTekstDok8 = TPcmTekstDok.readTextDok(dokId, 8, rsc, false);
				if (rTekstDok8 != null) {
					TBasicUdrStruct bDoc8 = new TBasicUdrStruct();
					bDoc8.addIntegerValue("Type", 28);
					bDoc8.addStringValue("Description", rTekstDok8.getFieldStringValue("tekst"));
					descriptionTable.addElement(bDoc8);
					rTekstDok8 = null;
				}

				UdrStruct rTekstDok18 = TPcmTekstDok.readTextDok(dokId, 18, rsc, false);
				if (rTekstDok18 != null) {
					TBasicUdrStruct bDoc18 = new TBasicUdrStruct();
					bDoc18.addIntegerValue("Type", 29);
					bDoc18.addStringValue("Description", rTekstDok18.getFieldStringValue("tekst"));
					descriptionTable.addElement(bDoc18);
					rTekstDok18 = null;
				}

				UdrStruct rTekstDok32 = TPcmTekstDok.readTextDok(dokId, 32, rsc, false);
				if (rTekstDok32 != null) {
					TBasicUdrStruct bDoc32 = new TBasicUdrStruct();
					bDoc32.addIntegerValue("Type", 30);
					bDoc32.addStringValue("Description", rTekstDok32.getFieldStringValue("tekst"));
					descriptionTable.addElement(bDoc32);
					rTekstDok32 = null;
				}

				UdrClosableIterator it = Pcm72Rozlicza.getSelectRozliczaDok(dokId, rsc);

				TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				// An error while copying settlement rows is only printed.
				// ConnectedDocumentTableRozlicza is then left out, but the document is still
				// exported, and the finally block closes the iterator either way.
				try {
					while (it.next()) {
						table.addElement(it.getCurrentValue());
					}

					bRec.addTableValue("ConnectedDocumentTableRozlicza", table);
				} catch (Exception t) {
					t.printStackTrace();
				} finally {
					it.close();
				}
			}

			// Text 119 is parsed as an integer for TreatAsAccepted, and also for DeliveryInTransit
			// on types 6, 3, 2 and 49. A non-numeric text raises NumberFormatException, which the
			// ESqlDbException handler does not catch.
			UdrStruct rTekstDok119 = TPcmTekstDok.readTextDok(dokId, 119, rsc, false);
			if (rTekstDok119 != null)
			{
				int ileta = Integer.parseInt(rTekstDok119.getFieldStringValue("tekst"));
				bRec.addIntegerValue("TreatAsAccepted", ileta);
				bRec.addStringValue("ExternalOperatorId", rDok.getFieldIntegerValue("UzId") + "");

				if (typDok == 6 || typDok == 3 || typDok == 2 || typDok == 49) {
					bRec.addIntegerValue("DeliveryInTransit", ileta);
				}
			}

			// dokument powiazany z nastepnym dokumentem typu 3
			if (typDok == 6) {
				// Scans the types of documents that follow this one and stops at the first of type
				// 3.
				Iterator itNastepne = TPcmZaleznosc.readTypDokByPoprzedniDok(dokId, rsc, false).iterator();
				while (itNastepne.hasNext()) {
					if (((Integer) itNastepne.next()).intValue() == 3) {
						bRec.addBooleanValue("MWConnectedWithMP", true);
						break;
					}
				}
			}

			bRec.addTableValue("Descriptions", descriptionTable);

			// Types 24 and 49 take Status from Opcja1; type 16 sets Status from Opcja2 further
			// down.
			if (typDok == 24 || typDok == 49) {
				bRec.addIntegerValue("Status", rDok.getFieldIntegerValue("Opcja1"));
			}

			if (typDok == 1) {
				bRec.addBooleanValue("asDeliverer", rDok.getFieldIntegerValue("Opcja1") == 1 ? true : false);
			}

			// Type is chosen in order of precedence: type 5 gives 1024, and type 6 from another
			// warehouse gives 1023. Type 49 gives 33 when read as an order or when Opcja2 is 1;
			// everything else goes through convertMarketTypeToMinimarket. For example, type 49
			// with Opcja2 0 read by odczytajDokumenty falls through to the converter.
			Integer opcja2 = rDok.getFieldIntegerValue("Opcja2");

			if (typDok == 5) {
				bRec.addIntegerValue("Type", 1024);
			} else if (typDok == 6 && !bMagazynWlasny) {
				bRec.addIntegerValue("Type", 1023);
			} else if (typDok == 49 && (bCzyZamowienie || opcja2 == 1)) {
				bRec.addIntegerValue("Type", 33);
			} else {
				bRec.addIntegerValue("Type",
						Pcm72MinimarketDocument.convertMarketTypeToMinimarket(rDok.getFieldIntegerValue("TypDok")));
			}

			bRec.addIntegerValue("TypDok", typDok);
			// ExtType is set only on the orders path: Opcja2 0 gives 1 and Opcja2 1 gives 0; any
			// other Opcja2 adds no ExtType.
			if (bCzyZamowienie) {
				if (typDok == 49) {
					if (opcja2 == 0)
						bRec.addIntegerValue("ExtType", 1);
					else if (opcja2 == 1)
						bRec.addIntegerValue("ExtType", 0);
				}
			}

			// For type 26, Type is set from the predecessor's type: a type 2 predecessor gives
			// 1008, and any other type gives 1004. Without a predecessor, the Type chosen above
			// stands.
			if (typDok == 26) {

				poprzDokId = TPcmZaleznosc.readPoprzedniDokId(dokId, rsc, false);
				if (poprzDokId != null) {
					rDokPowiazany = Pcm72Dok.selectDok(poprzDokId, rsc, false);

					int rodzajDoc = 1004;
					switch (rDokPowiazany.getTypDok()) {
					case 2:
						rodzajDoc = 1008;
						break;
					case 3:
						rodzajDoc = 1004;
						break;
					}
					bRec.addIntegerValue("Type", rodzajDoc);
				}
			}
			bRec.addDateValue("Zmiana", rDok.getFieldDateValue("Zmiana"));

			// Optional dates are exported only when the column is not null.
			if (rDok.getFieldDateValue("DataDod") != null)
				bRec.addDateValue("Date1", rDok.getFieldDateValue("DataDod"));
			if (rDok.getFieldDateValue("DataPom") != null)
				bRec.addDateValue("Date2", rDok.getFieldDateValue("DataPom"));

			if (typDok == 16) {
				// For type 16, Value1 = Kwota7 + Kwota8 and Value2 = Value1 - (Kwota1 + Kwota2).
				// For example, 10 + 5 gives Value1 15, and with Kwota1 3 and Kwota2 2, Value2 is
				// 10.
				INumber value1 = TNumbersFactory.createNumber(rDok.getFieldBigDecimalValue("Kwota7")).add(
						TNumbersFactory.createNumber(rDok.getFieldBigDecimalValue("Kwota8")));

				bRec.addBigDecimalValue("Value1", value1.asBigDecimal());

				value1 = value1
						.add(TNumbersFactory
								.createNumber(rDok.getFieldBigDecimalValue("Kwota1"))
								.add(TNumbersFactory.createNumber(rDok.getFieldBigDecimalValue("Kwota2"))).negate());

				bRec.addBigDecimalValue("Value2", value1.asBigDecimal());

				bRec.addIntegerValue("Status", opcja2);
			}

			// Podawanie czasu wykonania operacji

			IDateTime creationDateLocal = TDateTimeFactory.createDateTime(rDok.getFieldDateValue("Data"));
			// OperationDate is derived from the creation date Data and the change time Zmiana. A
			// change on the creation day exports the change time, and a change before creation
			// exports Data. A change on a later day exports 23:59 of the creation day, so a
			// document created at 09:00 and changed two days later reports 23:59 of its first day.
			IDateTime changeDateLocal = TDateTimeFactory.createDateTime(rDok.getFieldDateValue("Zmiana"));

			if ((changeDateLocal.getYear() == creationDateLocal.getYear())
					&& (changeDateLocal.getMonth() == creationDateLocal.getMonth())
					&& (changeDateLocal.getDay() == creationDateLocal.getDay()))
				bRec.addDateValue("OperationDate", changeDateLocal.getTime());
			else if (changeDateLocal.compareTo(creationDateLocal) == -1)
				bRec.addDateValue("OperationDate", rDok.getFieldDateValue("Data"));
			else {
				// zmiana w pozniejszym dniu: koniec dnia utworzenia dokumentu
				IDateTime bDate = TDateTimeFactory.createDateTime(rDok.getFieldDateValue("Data"));

				// If the 23:59 date cannot be built, bDate keeps the plain creation date set just
				// above.
				try {
					bDate = TDateTimeFactory.createDateTime(creationDateLocal.getYear(),
							creationDateLocal.getMonth(), creationDateLocal.getDay(), 23, 59);
				} catch (EInvalidDateTimeException e) {
					e.printStackTrace();
				}
				bRec.addDateValue("OperationDate", bDate.getTime());
			}

			// teksty
			UdrTable tekstDokTable = TPcmTekstDok.readAllTextDok(dokId, rsc, false);
			// Distributes every text of the document by its Znaczenie. Meaning 17 adds a
			// description of Type 0, meanings 71 to 80 fill Text1 to Text10, and meaning 110 sets
			// DokumentWZapisie. Unlisted meanings are ignored.
			for (int index = 0; index < tekstDokTable.getCount(); index++) {
				UdrStruct rTekstDok = (UdrStruct) tekstDokTable.getValue(index);
				switch (rTekstDok.getFieldIntegerValue("Znaczenie")) {
				case 17:
					TBasicUdrStruct bDescription3 = new TBasicUdrStruct();
					bDescription3.addIntegerValue("Type", 0);
					bDescription3.addStringValue("Description", rTekstDok.getFieldStringValue("tekst"));
					descriptionTable.addElement(bDescription3);
					break;
				case 71:
					bRec.addStringValue("Text1", rTekstDok.getFieldStringValue("tekst"));
					break;
				case 72:
					bRec.addStringValue("Text2", rTekstDok.getFieldStringValue("tekst"));
					break;
				case 73:
					bRec.addStringValue("Text3", rTekstDok.getFieldStringValue("tekst"));
					break;
				case 74:
					bRec.addStringValue("Text4", rTekstDok.getFieldStringValue("tekst"));
					break;
				case 75:
					bRec.addStringValue("Text5", rTekstDok.getFieldStringValue("tekst"));
					break;
				case 76:
					bRec.addStringValue("Text6", rTekstDok.getFieldStringValue("tekst"));
					break;
				case 77:
					bRec.addStringValue("Text7", rTekstDok.getFieldStringValue("tekst"));
					break;
				case 78:
					bRec.addStringValue("Text8", rTekstDok.getFieldStringValue("tekst"));
					break;
				case 79:
					bRec.addStringValue("Text9", rTekstDok.getFieldStringValue("tekst"));
					break;
				case 80:
					bRec.addStringValue("Text10", rTekstDok.getFieldStringValue("tekst"));
					break;
				case 110:
					bRec.addBooleanValue("DokumentWZapisie", true);
					break;
				case 156:
					String strTekst = rTekstDok.getFieldStringValue("tekst");
					// Normalises the text to exactly four semicolon-separated fields, padding with
					// "0". "12;5" becomes "12;5;0;0", and "12;;3" keeps the empty field as
					// "12;;3;0". split drops trailing empty fields, so "12;;" becomes "12;0;0;0",
					// and fields beyond the fourth are discarded.
					String[] tekstTab = strTekst.split(";");
					strTekst = tekstTab.length > 0 ? tekstTab[0] : "0";
					strTekst += ";";
					strTekst += tekstTab.length > 1 ? tekstTab[1] : "0";
					strTekst += ";";
					strTekst += tekstTab.length > 2 ? tekstTab[2] : "0";
					strTekst += ";";
					strTekst += tekstTab.length > 3 ? tekstTab[3] : "0";
					bRec.addStringValue("OrderFromCustomerPaymentInfo", strTekst);
					break;
				case 179:
					tekstTab = rTekstDok.getFieldStringValue("tekst").split(";");
					// Only the first field is used and must be an integer. 21 maps to 1, 33 to 31
					// and 36 to 9; any other value exports "0".
					int typ = Integer.valueOf(tekstTab[0]);
					int akcja = 0;
					switch (typ) {
					case 21:
						akcja = 1;
						break;
					case 33:
						akcja = 31;
						break;
					case 36:
						akcja = 9;
						break;
					}
					bRec.addStringValue("OrderFromCustomerCreateDocument", String.valueOf(akcja));
					break;
				}
			}

			// Comes after the date logic above, so type 100 always exports its creation date as
			// OperationDate.
			if (typDok == 100)
				bRec.addDateValue("OperationDate", rDok.getFieldDateValue("Data"));

			// The document's contractor from DokKontr is translated to an external id through
			// keyMapping.
			UdrStruct rZaleznyDokKontr = TPcmDokKontr.readDokKontrRecordByDokId(dokId, rsc, false);
			if (rZaleznyDokKontr != null) {
				bRec.addStringValue("CustomerExternalId",
						keyMapping.getCustomerExternalId(rZaleznyDokKontr.getFieldIntegerValue("KontrId")));
			}

			// For types 6 and 5, the store owning the document's warehouse is added as
			// CustomerExternalId as a raw store id, under the same name as the DokKontr value.
			// bMagazynWlasny is reused here to mean that this store has the central-warehouse
			// role, exported as the boolean MagazynCentralny.
			if (typDok == 6 || typDok == 5) {
				Integer kontrId = TPcmSklep.readSklepIdByMagId(rDok.getFieldIntegerValue("MagId"), rsc, false,
						TUdrIdFactory.createIdFactory());
				if (kontrId != null) {
					bMagazynWlasny = false;
					bRec.addStringValue("CustomerExternalId", kontrId + "");

					Pcm72Sklep rSklep = Pcm72Sklep.wczytajWgId(rsc, kontrId, false);
					if (rSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_magazynCentralny) {
						bMagazynWlasny = true;
					}
					bRec.addBooleanValue("MagazynCentralny", bMagazynWlasny);
					// A type 5 document issued from a central-warehouse store is marked
					// ImportujWZFranszyzowa only when its DokKontr contractor is a store with the
					// franchise role. Otherwise ImportujWZFranszyzowaInfo carries a Polish reason
					// fragment: the recipient is not a store, is not a franchise store, or the
					// document was not issued from the central warehouse.
					if (typDok == 5) {
						if (rSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_magazynCentralny) {
							if (rZaleznyDokKontr != null) {
								kontrId = rZaleznyDokKontr.getFieldIntegerValue("KontrId");
								rSklep = Pcm72Sklep.wczytajWgId(rsc, kontrId, false);
								if (rSklep != null && rSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklFranszyzowy) {
									bRec.addBooleanValue("ImportujWZFranszyzowa", true);
								} else if (rSklep == null) {
									bRec.addStringValue("ImportujWZFranszyzowaInfo",
											" poniewa\u017c jej odbiorca kontrId=" + kontrId + " nie jest sklepem.");
								} else {
									bRec.addStringValue("ImportujWZFranszyzowaInfo",
											" poniewa\u017c jej odbiorca kontrId=" + kontrId
													+ " nie jest sklepem franszyzowym.");
								}
							}
						} else {
							bRec.addStringValue("ImportujWZFranszyzowaInfo",
									" poniewa\u017c nie jest wystawiona na magazyn centralny. ");
						}
					}
				}
			}

			TBaseUdrTable vatTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			UdrTable rozDokRecords = TPcmRozbicieDok.selectRozbicieDoc(dokId, rsc, false);
			for (int i = 0; i < rozDokRecords.getCount(); i++) {
				UdrStruct rRozDok = (UdrStruct) rozDokRecords.getValue(i);
				TBasicUdrStruct rVat = new TBasicUdrStruct();

				// Stawka holds a whole percentage, so 23 becomes a VatRate of 0.23. The value -1
				// is passed on as -1 instead of being scaled.
				int rate = rRozDok.getFieldIntegerValue("Stawka");
				INumber stawka = TNumbersFactory.createNumber(rate);

				INumber vatValue = TNumbersFactory.createNumber(0.01);
				if (rate == -1)
					vatValue = TNumbersFactory.ONE.negate();
				else
					vatValue = stawka.multiply(vatValue);

				rVat.addBigDecimalValue("VatRate", vatValue.asBigDecimal());
				rVat.addBigDecimalValue("netto", rRozDok.getFieldBigDecimalValue("netto"));
				rVat.addBigDecimalValue("vat", rRozDok.getFieldBigDecimalValue("Podatek"));
				// Brutto for each rate is Podatek plus netto, both taken from the breakdown row.
				rVat.addBigDecimalValue("Brutto", rRozDok.getFieldBigDecimalValue("Podatek").add(
						rRozDok.getFieldBigDecimalValue("netto")));
				vatTable.addElement(rVat);
			}
			bRec.addTableValue("VatTable", vatTable);

			// Reports whether any batch records exist for this document.
			bRec.addBooleanValue("DokumentPowiazanyZPartiami",
					Pcm72RozPrtMag.sprawdzCzyIstniejaPartieDlaDokumentu(dokId, rsc));
			return bRec;
		} catch (ESqlDbException t) {
			throw new UdrException(
					"[Pcm72MinimarketDocImport.przygotujRekordDok] Blad podczas odczytu dokumentu: DokId = " + dokId
							+ ". " + t.getMessage());
		}
	}

	/**
	 * Per-document values filled once by odczytajPozycjeDokumentu and ustalParametryCen, then read
	 * by przygotujRekordPozDok for every position, so the header is not read again per row.
	 */
	public static class TOdczytPozDokParams {
		public int dokId;
		public int kolejnoscOd;
		public boolean czyObslugaPartii = false;
		public int typDok;
		public String nrDok;
		public boolean isSourceRetailPriceBrutto = false;
		public boolean isSourcePurchasePriceBrutto = false;
		/**
		 * 0 means not set; ustalParametryCen sets 2 for type 6 with Opcja1 0, and the value is
		 * exported only when above 0.
		 */
		public int isPriceRetailPurchase = 0;
		public boolean isSourceRetailVatFromValue = false;
		public int magId;
	}

	/**
	 * Returns up to MAX_POZDOK_READ converted positions of dokId whose Kolejnosc is greater than
	 * kolejnoscOd, in Kolejnosc order. For example, kolejnoscOd 100 starts at the first position
	 * above 100. The header is read first, so a missing document fails the whole call.
	 */
	public static UdrTable odczytajPozycjeDokumentu(ISqlDbResource rsc, int dokId, int kolejnoscOd,
			boolean czyObslugaPartii, KeyMapping keyMapping, boolean autocommit) throws Exception {
		TBaseUdrTable pozDokTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		String sLimitedSql = null;
		TOdczytPozDokParams params = new TOdczytPozDokParams();
		params.dokId = dokId;
		params.kolejnoscOd = kolejnoscOd;
		try {
			// Czesc informacji pobieram z dokumentu, aby nie pobierac tych
			// parametrow dla kazdej pozycji
			try {
				Pcm72Dok docRecord = Pcm72Dok.selectDok(params.dokId, rsc, false);
				params.typDok = docRecord.getTypDok();
				params.nrDok = docRecord.getNrDok();
				params.magId = docRecord.getMagid();

				// Must run after the header is loaded, because it derives the price flags from the
				// same docRecord.
				ustalParametryCen(docRecord, params);
				params.czyObslugaPartii = (Pcm72PrtMag.czyJestObslugaPartii(rsc, false));
			} catch (Exception e) {
				throw e;
			}

			// Batch export is on only when the database uses batches and the caller asks for it;
			// either being false turns it off.
			if (params.czyObslugaPartii)
				params.czyObslugaPartii = czyObslugaPartii;

			String strSelect = "select PD.* ";
			strSelect += ", (select Kod from Towar T where T.TowId = PD.TowId) as KodTowaru ";
			// Types 4 and 26 also fetch the text with meaning 5 of each position, which is
			// exported as connectedItemIndexExt.
			if (params.typDok == 4 || params.typDok == 26)
				strSelect += ", (select Tekst from TekstPoz TP where TP.DokId=PD.DokId and TP.Kolejnosc=PD.Kolejnosc"
						+ " and TP.Znaczenie=5) as TekstPozPowiazaniePozycji ";

			String strSqlSelect = strSelect + " from PozDok PD where PD.DokId=:dDokId"
					+ " and PD.Kolejnosc>:dKolejnosc order by PD.Kolejnosc";

			// Caps one call at MAX_POZDOK_READ rows; with the strict greater-than on Kolejnosc,
			// the next page starts after the last position returned.
			sLimitedSql = TSqlDbNamedFactory.limitSql(rsc, MAX_POZDOK_READ, strSqlSelect);

			ArrayList paramsList = TSqlDbNamedFactory.createEmptyParamList();
			paramsList.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			paramsList.add(TSqlDbNamedFactory.createParam("dDokId1", dokId));
			paramsList.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnoscOd));

			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(rsc, sLimitedSql, paramsList, null,
					false);
			while (it.next()) {
				pozDokTable.addElement(przygotujRekordPozDok(rsc, params, it.getCurrentValue(), keyMapping));
			}
			it.close();

		} catch (Throwable t) {
			throw new Exception(t.getMessage(), t);
		} finally {
			if (autocommit) {
				rsc.release();
			}

		}
		return pozDokTable;
	}

	/**
	 * Copies header settings into params. Type 16 and CenySpBrutto 1 both mark retail prices as
	 * gross, and CenyZakBrutto 1 marks purchase prices as gross. Type 6 with Opcja1 0 sets
	 * isPriceRetailPurchase to 2, and types 2, 3 and 4 with Opcja3 1 set
	 * isSourceRetailVatFromValue.
	 */
	private static void ustalParametryCen(Pcm72Dok docRecord, TOdczytPozDokParams params) {
		if (docRecord.getTypDok() == 16) {
			params.isSourceRetailPriceBrutto = true;
		}

		if (docRecord.getCenySpBrutto() == 1) {
			params.isSourceRetailPriceBrutto = true;
		}

		if (docRecord.getCenyZakBrutto() == 1) {
			params.isSourcePurchasePriceBrutto = true;
		}

		if (docRecord.getTypDok() == 6 && docRecord.getOpcja1() == 0) {
			params.isPriceRetailPurchase = 2;
		}

		if ((docRecord.getTypDok() == 2 || docRecord.getTypDok() == 3
				|| docRecord.getTypDok() == 4) && docRecord.getOpcja3() == 1) {
			params.isSourceRetailVatFromValue = true;
		}
	}

	/**
	 * Converts one PozDok row using values shared in params; rPozDok must include the KodTowaru
	 * column added by the position query. ESqlDbException becomes UdrException naming DokId and
	 * Kolejnosc.
	 */
	public static UdrStruct przygotujRekordPozDok(ISqlDbResource rsc, TOdczytPozDokParams params, UdrStruct rPozDok,
			KeyMapping keyMapping) throws UdrException {
		TBasicUdrStruct bRec = new TBasicUdrStruct();
		// Stays -1 in the error message if the failure happens before Kolejnosc is read.
		int kolejnoscPoz = -1;
		try {
			int towId = rPozDok.getFieldIntegerValue("TowId");
			kolejnoscPoz = rPozDok.getFieldIntegerValue("Kolejnosc");
			int stawka = rPozDok.getFieldIntegerValue("Stawka");
			INumber iloscPlus = TNumbersFactory.createNumber(rPozDok.getFieldBigDecimalValue("IloscPlus"));
			bRec.addStringValue("ProductExternalId", keyMapping.getProductExternalId(towId));

			bRec.addStringValue("ExternalId", rPozDok.getFieldIntegerValue("Kolejnosc").toString());
			bRec.addIntegerValue("NrPozycji", rPozDok.getFieldIntegerValue("NrPozycji"));

			INumber vatRate = TNumbersFactory.ZERO;
			// Stawka -1 exports VatRateTaxFree 1 with a rate of 0; any other value is a
			// percentage, so 8 gives 0.08 with VatRateTaxFree 0.
			if (stawka == -1) {
				bRec.addIntegerValue("VatRateTaxFree", 1);
			} else {
				bRec.addIntegerValue("VatRateTaxFree", 0);
				vatRate = TNumbersFactory.createNumber(stawka);
				vatRate = vatRate.multiply(TNumbersFactory.createNumber(0.01));
			}
			bRec.addBigDecimalValue("VatRateValue", vatRate.asBigDecimal());

			bRec.addBigDecimalValue("IloscPlus", iloscPlus.asBigDecimal());
			bRec.addBigDecimalValue("IloscMinus", rPozDok.getFieldBigDecimalValue("IloscMinus"));
			bRec.addIntegerValue("PriceLevel", rPozDok.getFieldIntegerValue("PoziomCen"));

			bRec.addStringValue("DocNr", params.nrDok);
			bRec.addStringValue("Barcode", rPozDok.getFieldStringValue("KodTowaru"));
			bRec.addBigDecimalValue("PercentDiscount", rPozDok.getFieldBigDecimalValue("RabatProc"));
			bRec.addBigDecimalValue("QuantityInBullPack", rPozDok.getFieldBigDecimalValue("IleWZgrzewce"));

			INumber cennPoRab = null;
			INumber cenaPrzedRab = null;
			INumber oldRetailPrice = TNumbersFactory.ZERO;
			INumber bWartoscPoRabacie = TNumbersFactory.ZERO;
			INumber bWartoscPrzedRabat = TNumbersFactory.ZERO;
			INumber oldPurchasePriceNetto = TNumbersFactory.ZERO;

			// Type 49 exports CenaPoRab as retail price and CenaPrzedRab as old retail price, with
			// a gross price computed from it, and zeros for purchase prices. Other types export
			// CenaDet as old retail and old purchase price and Wartosc as both totals. Their
			// retail price is CenaPoRab for type 100 and CenaDet otherwise, in which case
			// CenaPoRab becomes PurchasePriceNetto.
			if (params.typDok == 49) {
				cennPoRab = TNumbersFactory.createNumber(rPozDok.getFieldBigDecimalValue("CenaPoRab"));
				cenaPrzedRab = TNumbersFactory.createNumber(rPozDok.getFieldBigDecimalValue("CenaPrzedRab"));
				INumber cenaBrutto = TPcmDocFormula.computeBruttoFromNetto(TNumbersFactory.createNumber(stawka),
						cenaPrzedRab);

				oldRetailPrice = cenaPrzedRab;
				bRec.addBigDecimalValue("OldRetailPriceBrutto", cenaBrutto.asBigDecimal());
				bRec.addBigDecimalValue("PurchasePriceNetto", TNumbersFactory.ZERO.asBigDecimal());
				bRec.addBigDecimalValue("DefaultPurchasePriceNetto", TNumbersFactory.ZERO.asBigDecimal());
				bRec.addBigDecimalValue("DefaultPurchasePriceBrutto", TNumbersFactory.ZERO.asBigDecimal());

			} else {
				if (params.typDok == 100)
					cennPoRab = TNumbersFactory.createNumber(rPozDok.getFieldBigDecimalValue("CenaPoRab"));
				else {
					cennPoRab = TNumbersFactory.createNumber(rPozDok.getFieldBigDecimalValue("CenaDet"));
					bRec.addBigDecimalValue("PurchasePriceNetto", rPozDok.getFieldBigDecimalValue("CenaPoRab"));
				}

				cenaPrzedRab = TNumbersFactory.createNumber(rPozDok.getFieldBigDecimalValue("CenaDet"));
				oldRetailPrice = cenaPrzedRab;
				bWartoscPoRabacie = TNumbersFactory.createNumber(rPozDok.getFieldBigDecimalValue("Wartosc"));
				bWartoscPrzedRabat = TNumbersFactory.createNumber(rPozDok.getFieldBigDecimalValue("Wartosc"));
				oldPurchasePriceNetto = TNumbersFactory.createNumber(rPozDok.getFieldBigDecimalValue("CenaDet"));
			}
			bRec.addBigDecimalValue("RetailPriceNetto", cennPoRab.asBigDecimal());
			bRec.addBigDecimalValue("OldRetailPriceNetto", oldRetailPrice.asBigDecimal());
			bRec.addBigDecimalValue("OldPurchasePriceNetto", oldPurchasePriceNetto.asBigDecimal());
			bRec.addBigDecimalValue("CorrectedTotalRetailNetto", bWartoscPoRabacie.asBigDecimal());
			bRec.addBigDecimalValue("CorrectedTotalPurchaseNetto", bWartoscPrzedRabat.asBigDecimal());

			bRec.addBooleanValue("IsSourcePurchaseValueBrutto", params.isSourcePurchasePriceBrutto);
			bRec.addBooleanValue("IsSourceRetailValueBrutto", params.isSourceRetailPriceBrutto);

			if (params.isSourceRetailVatFromValue)
				bRec.addBooleanValue("isSourceRetailVatFromValue", true);

			if (params.isPriceRetailPurchase > 0)
				bRec.addIntegerValue("IsPriceRetailPurchase", params.isPriceRetailPurchase);

			// Metoda 2 gives CalcType 1 for types 2, 6, 4 and 3. Type 26 gets CalcType 1 only when
			// the linked position can be resolved. Metoda 8 gives CalcType 3 for types 2 and 49,
			// and other methods add no CalcType.
			switch (rPozDok.getFieldIntegerValue("Metoda")) {
			case 2:
				if (params.typDok == 2 || params.typDok == 6 || params.typDok == 4
						|| params.typDok == 3) {
					bRec.addIntegerValue("CalcType", 1);
				} else if (params.typDok == 26) {
					// wartosc z powiazanej pozycji ("DokId;Kolejnosc")
					Pcm72TekstPoz tekstPozMMforPR = Pcm72TekstPoz.readByDokIdAndKolejnoscAndZnaczenie(params.dokId,
							kolejnoscPoz, 5, rsc, false);
					if (tekstPozMMforPR != null) {
						// The linked text must have exactly two fields, document id and position
						// number. For example, "1200;3" reads position 3 of document 1200 and
						// exports its value as ConnectedItemTotalPurchaseNetto. Any other shape,
						// or a missing position, leaves CalcType unset.
						String[] powiazaniaMM = tekstPozMMforPR.getTekst().split(";");
						if (powiazaniaMM != null && powiazaniaMM.length == 2) {
							int przyjDokId = Integer.valueOf(powiazaniaMM[0]), przyjKolejnosc = Integer
									.valueOf(powiazaniaMM[1]);
							UdrStruct przyjRPozDok = TPcmPozDok.readPozDok(przyjDokId, przyjKolejnosc, rsc, false);
							if (przyjRPozDok != null) {
								bRec.addBigDecimalValue(
										"ConnectedItemTotalPurchaseNetto",
										przyjRPozDok.getFieldBigDecimalValue("wartosc"));
								bRec.addIntegerValue("CalcType", 1);
							}
						}
					}
				}
				break;
			case 8:
				if (params.typDok == 2 || params.typDok == 49)
					bRec.addIntegerValue("CalcType", 3);
				break;
			default:
				break;
			}

			// Types 2 and 3 export the position text with meaning 7 as ChangedPriceRetail when it
			// exists.
			if (params.typDok == 2 || params.typDok == 3) {
				Pcm72TekstPoz tekstPozRozchod = Pcm72TekstPoz.readByDokIdAndKolejnoscAndZnaczenie(params.dokId,
						kolejnoscPoz, 7, rsc, false);
				if (tekstPozRozchod != null)
					bRec.addStringValue("ChangedPriceRetail", tekstPozRozchod.getTekst());
			}

			if (params.typDok == 49) {
				// Type 49 takes Comment1 and Comment2 from the batch features of this position,
				// looked up with the kind value 3.
				Pcm72Partia partia = Pcm72Partia.wczytajPartie(params.dokId, kolejnoscPoz, towId, 3,
						rsc, false);

				if (partia != null) {
					bRec.addStringValue("Comment1", partia.getCecha1());
					bRec.addStringValue("Comment2", partia.getCecha2());
				}
			} else if (params.typDok == 50) {
				try {
					// Type 50 exports the current stock of the product in the document's
					// warehouse; any failure is rethrown as UdrException.
					Pcm72Istw istwRecord = Pcm72Istw.wczytajDlaTowMagId(rsc, towId, params.magId, false);
					bRec.addBigDecimalValue("StockQuantity", istwRecord.getStanMag().asBigDecimal());
				} catch (Exception t) {
					throw new UdrException(t.getMessage(), t);
				}

			}

			if (params.czyObslugaPartii) {
				UdrClosableIterator it = null;

				// Groups batch rows with Znaczenie 0 or 2 by their own Kolejnosc, growing each
				// group's array by one copy per row. Only the group matching this position's
				// Kolejnosc is exported below.
				it = Pcm72PrtMag.wczytajPartieDlaPozDok(rsc, params.dokId, kolejnoscPoz, false);
				HashMap<String, Pcm72MinimarketDocument.TLocMwPrtMag[]> rozPrtList = new HashMap<String, Pcm72MinimarketDocument.TLocMwPrtMag[]>();
				try {
					while (it.next()) {
						UdrStruct rPartia = it.getCurrentValue();

						if (rPartia.getFieldIntegerValue("Znaczenie") != 0
								&& rPartia.getFieldIntegerValue("Znaczenie") != 2)
							continue;

						Pcm72MinimarketDocument.TLocMwPrtMag bPartia = new Pcm72MinimarketDocument.TLocMwPrtMag(rPartia);
						Pcm72MinimarketDocument.TLocMwPrtMag[] partieRozchodu = rozPrtList
								.get(Integer.toString(bPartia.Kolejnosc));
						if (partieRozchodu == null) {
							partieRozchodu = new Pcm72MinimarketDocument.TLocMwPrtMag[1];
							partieRozchodu[0] = bPartia;
						} else {
							Pcm72MinimarketDocument.TLocMwPrtMag[] tmpPartieRozchodu = new Pcm72MinimarketDocument.TLocMwPrtMag[partieRozchodu.length + 1];
							for (int i = 0; i < partieRozchodu.length; i++)
								tmpPartieRozchodu[i] = partieRozchodu[i];
							tmpPartieRozchodu[partieRozchodu.length] = new Pcm72MinimarketDocument.TLocMwPrtMag(rPartia);
							partieRozchodu = tmpPartieRozchodu;
						}
						rozPrtList.put(Integer.toString(bPartia.Kolejnosc), partieRozchodu);
					}
				} catch (Exception t) {
					throw new UdrException(t.getMessage(), t);
				} finally {
					if (it != null) {
						it.close();
					}
				}

				// sprawdzRozbiciePartii
				Pcm72MinimarketDocument.TLocMwPrtMag[] partieRozchodu = rozPrtList.get(Integer.toString(kolejnoscPoz));
				if (partieRozchodu != null) {
					TBaseUdrTable lotTabTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

					for (int i = 0; i < partieRozchodu.length; i++) {
						TBasicUdrStruct rozbieciePartiiItem = new TBasicUdrStruct();

						rozbieciePartiiItem.addBigDecimalValue("PmId", partieRozchodu[i].pmId);
						rozbieciePartiiItem.addBigDecimalValue("TowId", partieRozchodu[i].towId);
						rozbieciePartiiItem.addStringValue("NrPartii", partieRozchodu[i].NrPartii);
						rozbieciePartiiItem.addStringValue("SeriaProd", partieRozchodu[i].SeriaProdukcji);
						// Quantity and purchase price are exported as absolute values, so an issue
						// quantity of -2.5 is exported as 2.5.
						rozbieciePartiiItem
								.addBigDecimalValue("Ilosc", partieRozchodu[i].Ilosc.asBigDecimal().abs());
						rozbieciePartiiItem.addBigDecimalValue("CenaZak",
								partieRozchodu[i].CenaZak.asBigDecimal().abs());

						if (partieRozchodu[i].DataProdukcji != null)
							rozbieciePartiiItem.addDateValue("DataProd", partieRozchodu[i].DataProdukcji.getTime());

						if (partieRozchodu[i].DataWazn != null)
							rozbieciePartiiItem.addDateValue("DataWazn", partieRozchodu[i].DataWazn.getTime());

						if (partieRozchodu[i].describe1 != null)
							rozbieciePartiiItem.addStringValue("Describe1", partieRozchodu[i].describe1);

						if (partieRozchodu[i].describe2 != null)
							rozbieciePartiiItem.addStringValue("Describe2", partieRozchodu[i].describe2);

						if (partieRozchodu[i].describe3 != null)
							rozbieciePartiiItem.addStringValue("Describe3", partieRozchodu[i].describe3);

						if (partieRozchodu[i].describe4 != null)
							rozbieciePartiiItem.addStringValue("Describe4", partieRozchodu[i].describe4);

						lotTabTable.addElement(rozbieciePartiiItem);
					}
					bRec.addTableValue("LotTab", lotTabTable);
				}
			}

			if (params.typDok == 100) {
				try {
					// Type 100 exports IsNewVatRate false only for rows with TypPoz 4; other rows
					// get true. A UdrException here is printed and the flag is left out.
					if (rPozDok.hasField("TypPoz") && rPozDok.getFieldIntegerValue("TypPoz") == 4)
						bRec.addBooleanValue("IsNewVatRate", false);
					else
						bRec.addBooleanValue("IsNewVatRate", true);
				} catch (UdrException ex) {
					ex.printStackTrace();
				}
			}

			// The linked-position column exists only in queries for types 4 and 26, and is
			// exported only when the position actually has that text.
			if (rPozDok.hasField("TekstPozPowiazaniePozycji")
					&& rPozDok.getFieldStringValue("TekstPozPowiazaniePozycji") != null)
				bRec.addStringValue("connectedItemIndexExt", rPozDok.getFieldStringValue("TekstPozPowiazaniePozycji"));

			return bRec;
		} catch (ESqlDbException t) {
			throw new UdrException(
					"[Pcm72MinimarketDocImport.przygotujRekordPozDok] Blad podczas odczytu pozycji dokumentu: DokId="
							+ params.dokId + ", Kolejnosc=" + kolejnoscPoz);
		}
	}

}
