package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import pl.com.galnolix.pcm72dataexchange.DeTools;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.retail.vatrate.IVatRateValuesTab;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Zbiór narzędzi do zapisu paragonów do bazy danych.
 */
public class TPcmDbParagon {

	public enum TPcmSpecStawkaVat {
		ssvStandard, ssvTaxFree, ssvZeroTechniczne
	}
	
	public static class EDbNoneTransactionException extends java.lang.Exception {
	    
		private static final long serialVersionUID = 1L;
	
		public EDbNoneTransactionException(String message) {
	        super(message);
	    }
	
	    public EDbNoneTransactionException(String message, Throwable source) {
	        super(message, source);
	    }
	
	}

	private static void printDokidInStockQuantity(int dokid, PcmRetailDocAspects docAspects) {
		if (docAspects.getStockLogger() != null) {
			docAspects.getStockLogger().logEvent(Level.INFO, "### DokId=" + dokid);
		}
	}

    /**
     * Writes RozbicieDok rows for a document with a return: each rate in rozbicieTable is written
     * less what was already issued for that rate, and issued rates missing from the table are
     * written as negated amounts.
     */
    private static void writeToRozbicieDokWithReturn(int dokId,
                           UdrTable rozbicieTable,
                           HashMap<Integer, INumber[]> rozbicieDokIssued,
                           ISqlDbResource sqlDb,
                           PcmRetailDocAspects docAspects,
                           IVatRateValuesTab vatInfoTab) throws Exception {
        // Collects every rate seen in the table, so the second loop can find issued rates that
        // have no row in it.
        java.util.ArrayList stawkiInRozbicie = new java.util.ArrayList();

        UdrStruct rozbicieRecord;
        TBasicUdrStruct rozbicieDokRecord;

        for (int i = 0; i < rozbicieTable.getCount(); i++) {
            rozbicieDokRecord = new TBasicUdrStruct();
            
            rozbicieRecord = (UdrStruct) rozbicieTable.getValue(i);

            Integer stawka = docAspects.getKeyMapping().getPcmStawka(rozbicieRecord.getFieldStringValue("vatrateextId"));
            INumber Netto = toINumber(rozbicieRecord.getFieldBigDecimalValue("netto"));
            INumber Podatek = toINumber(rozbicieRecord.getFieldBigDecimalValue("vat"));
            
            stawkiInRozbicie.add(stawka);

            // A rate already issued on the original document is subtracted, so the written row
            // holds only the difference; e.g. netto 100.00 with 60.00 issued gives 40.00.
            if (rozbicieDokIssued.containsKey(stawka)) {
                // Index 1 of the issued array holds netto and index 2 holds tax; index 0 is not
                // read here.
                Netto = Netto.subtract(rozbicieDokIssued.get(stawka)[1]);
                Podatek = Podatek.subtract(rozbicieDokIssued.get(stawka)[2]);
            }

            rozbicieDokRecord.addIntegerValue("dokid", dokId);
            rozbicieDokRecord.addIntegerValue("stawka", stawka);
            rozbicieDokRecord.addBigDecimalValue("Netto", Netto.asBigDecimal());
            rozbicieDokRecord.addBigDecimalValue("Podatek", Podatek.asBigDecimal());
            rozbicieDokRecord.addBigDecimalValue("NettoDet", Netto.asBigDecimal());
            rozbicieDokRecord.addBigDecimalValue("PodatekDet", Podatek.asBigDecimal());

            ISingleVatRateInfo vatLevelInfo = null;

            // Looks for the VAT level matching this rate; a tax-free level matches only stawka -1,
            // any other level matches when its rate times 100 equals stawka, e.g. 0.23 becomes 23.
            for (int j = 0; j < vatInfoTab.getVatLevelsCount(); j++) {
                vatLevelInfo = vatInfoTab.getVatLevelInfo(j);
                if ((vatLevelInfo.getVatRate().isTaxFree() &&
                     rozbicieDokRecord.getFieldIntegerValue("Stawka").intValue() == -1)
                    ||
                    (vatLevelInfo.getVatRate().getNumericValue().moveDecimalPoint(2).asInt() == rozbicieDokRecord.getFieldIntegerValue("Stawka").intValue())
                   ){
                    break;
                } else {
                    // Reset so that, when no level matches, vatLevelInfo ends up null and the Det
                    // fields keep the netto and tax worked out above.
                    vatLevelInfo = null;
                }
            }

            if (vatLevelInfo != null) {
                // A matching level replaces the Det amounts with its own netto and VAT,
                // overwriting the values set a few lines above.
                rozbicieDokRecord.addBigDecimalValue("NettoDet", vatLevelInfo.getNetto().asBigDecimal());
                rozbicieDokRecord.addBigDecimalValue("PodatekDet", vatLevelInfo.getVat().asBigDecimal());
            }

            TPcmRozbicieDok.writeRozbicieDok(rozbicieDokRecord,
                                             sqlDb,
                                             false,
                                             docAspects.getLogger(),
                                             false);

        }

        // Iterates over a copied array of keys, not over the live key set.
        for (Integer stawka : rozbicieDokIssued.keySet().toArray(
                              new Integer[rozbicieDokIssued.size()])) {
            // An issued rate that does not appear in the new breakdown is fully reversed, e.g.
            // issued netto 50.00 is written as -50.00.
            if (!stawkiInRozbicie.contains(stawka)) {
                INumber Netto = rozbicieDokIssued.get(stawka)[1].negate();
                INumber Podatek = rozbicieDokIssued.get(stawka)[2].negate();
                rozbicieDokRecord = new TBasicUdrStruct();
                rozbicieDokRecord.addIntegerValue("dokid", dokId);
                rozbicieDokRecord.addIntegerValue("stawka", stawka);
                rozbicieDokRecord.addBigDecimalValue("Netto", Netto.asBigDecimal());
                rozbicieDokRecord.addBigDecimalValue("Podatek", Podatek.asBigDecimal());
                rozbicieDokRecord.addBigDecimalValue("NettoDet", Netto.asBigDecimal());
                rozbicieDokRecord.addBigDecimalValue("PodatekDet", Podatek.asBigDecimal());

                TPcmRozbicieDok.writeRozbicieDok(rozbicieDokRecord,
                                                 sqlDb,
                                                 false,
                                                 docAspects.getLogger(),
                                                 false);
            }
	    }
    }

	/**
	 * Writes one payment document (TypDok 54) for each row of platnosciPoz, links it to the
	 * receipt and writes its cash desk entry and texts. When nlNadajId is set, existing payment
	 * documents are cleared and rewritten in place instead of being inserted.
	 */
	public static void zapiszPlatnosciZaRachunki(UdrStruct paragon,
                                            UdrTable platnosciPoz,
                                            IDateTime dataCzas,
                                            int typLicznika,
                                            ISqlDbResource sqlDb,
                                            PcmRetailDocAspects docAspects,
                                            boolean nlNadajId,
                                            INumber pobranaZaliczka) throws UdrException, ESqlDbException {
        HashMap billMap = new HashMap();
        int dokIdParagon = paragon.getFieldIntegerValue("DokId");
        
        if (nlNadajId) {
            // The map is keyed by row position 0, 1, 2..., so the i-th payment reuses the i-th
            // existing payment document in DokId order. Without nlNadajId the map stays empty and
            // every payment is inserted as new.
            billMap = getBillMap(sqlDb, dokIdParagon);
        }

        for (int i = 0; i < platnosciPoz.getCount(); i++) {
            Integer dokIdRachunek = (Integer) billMap.get(i);
            if (dokIdRachunek != null) {
                // Clears the reused document's related rows, including PozDok, TekstPoz when that
                // table exists, and TekstDok, and releases sqlDb afterwards; the Dok row itself is
                // kept and rewritten below.
                clearAroundDokTable(dokIdRachunek.intValue(), sqlDb, true, Pcm72TekstPoz.isExistsTable(), true, false);
            }

            UdrStruct platnosc = (UdrStruct) platnosciPoz.getValue(i);

            TPlatnosciZaRachunki rachunki = new TPlatnosciZaRachunki();
            List<Pcm72TekstDok> tekstDokList = new ArrayList<Pcm72TekstDok>();

            if (platnosc.hasField("CurrencyInfo")) {
                UdrTable currencyInfo = platnosc.getFieldTableValue("CurrencyInfo");
                // Holds the per-form amounts as TekstDok entries, written after the fixed texts.
                // Without CurrencyInfo the list stays empty.
                tekstDokList = TPcmDbParagon.createTekstDokFormyPlatnosciLista(currencyInfo, docAspects.getKeyMapping(), false);
                rachunki = new TPlatnosciZaRachunki(currencyInfo);
            }

            // Only indexes 0 to 2 are filled (value, interest, fee); Razem is their sum, e.g. 100
            // + 2 + 1 = 103.
            INumber[] kwoty = new INumber[4];
            kwoty[0] = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Value"));
            kwoty[1] = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Interest"));
            kwoty[2] = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Fee"));

            // With no Type, or a Type other than 1 to 3, Opcja2 stays 6. getBillMap looks only for
            // Opcja2 6, so payments of types 1 to 3 are never found there for reuse.
            int typDokPlat = 54;
            int opcja2 = 6;
            Integer typPlat = platnosc.getFieldIntegerValue("Type");

			// rodzaj płatności wyznacza Opcja2 dokumentu
			if (typPlat != null) {
				switch (typPlat.intValue()) {
					case 1: opcja2 = 16; break;
					case 2: opcja2 = 21; break;
					case 3: opcja2 = 17; break;
				}
			}
            String nrDokPlat = getNrDokUpdateCounter(paragon, 
            													 sqlDb, 
            													 -1,
            													 paragon.getFieldIntegerValue("Magid").intValue(), 
            													 dataCzas, 
            													 typLicznika, 
            													 dokIdRachunek);

            TBasicUdrStruct platnoscDok = new TBasicUdrStruct();

            if (dokIdRachunek == null) { //***** Jeśli nie istnieje
                // KolejnyWDniu is set only for new documents, so a rewritten document keeps its
                // stored value.
                platnoscDok.addIntegerValue("kolejnywdniu", getNextInDay(TDateTimeFactory.createDateTime(paragon.getFieldDateValue("Data")), sqlDb, docAspects.isGenerateNextInDay()));
            }

            //***** Przypisuje z paragonu
            platnoscDok.addIntegerValue("Magid", paragon.getFieldIntegerValue("Magid"));
            platnoscDok.addIntegerValue("Uzid", paragon.getFieldIntegerValue("Uzid"));
            platnoscDok.addDateValue("Data", paragon.getFieldDateValue("Data"));
            platnoscDok.addDateValue("Datadod", paragon.getFieldDateValue("Datadod"));
            platnoscDok.addDateValue("Datapom", paragon.getFieldDateValue("Datapom"));
            platnoscDok.addIntegerValue("Param3", paragon.getFieldIntegerValue("Param3"));
            //***** Inne
            platnoscDok.addIntegerValue("typdok", typDokPlat);
            platnoscDok.addIntegerValue("TerminPlat", 1);
            platnoscDok.addIntegerValue("Opcja2", opcja2);
            platnoscDok.addBigDecimalValue("Kwota1", kwoty[0].asBigDecimal());
            platnoscDok.addBigDecimalValue("Kwota2", kwoty[1].asBigDecimal());
            platnoscDok.addBigDecimalValue("Kwota3", kwoty[2].asBigDecimal());
            platnoscDok.addBigDecimalValue("Razem", kwoty[0].add(kwoty[1].add(kwoty[2])).asBigDecimal());
            // rachunki is never null here; the extra form amounts are set only when CurrencyInfo
            // reported other forms.
            if (rachunki != null) {
				if (rachunki.isExistsOtherForms()) {
	            	platnoscDok.addBigDecimalValue("Kwota4", rachunki.cheque.asBigDecimal());
	            	platnoscDok.addBigDecimalValue("Kwota5", rachunki.card.asBigDecimal());
	            	platnoscDok.addBigDecimalValue("Kwota6", rachunki.coupon.asBigDecimal());
	            	platnoscDok.addBigDecimalValue("Kwota11", rachunki.moneyTransfer.asBigDecimal());
	            }
			}
            int dokid;

            if (dokIdRachunek == null) { //***** Jeśli nie istnieje
                // A new document takes its id from the database; a reused one gets its known id
                // and an empty id query, and keeps that id.
                dokid = TPcmDok.writeDok(platnoscDok, nrDokPlat, sqlDb, docAspects.getLastAddedIdSql(), false, docAspects.getLogger());
            } else {
            	platnoscDok.addIntegerValue("dokid", dokIdRachunek.intValue());
                TPcmDok.writeDok(platnoscDok, nrDokPlat, sqlDb, "", false, docAspects.getLogger());
                dokid = dokIdRachunek;
            }
            
            TPcmZaleznosc.writeZaleznosc(dokid, dokIdParagon, sqlDb, false);

            writeToDokKasa(dokid, docAspects.getKasaId(), sqlDb, false);
            
            //*****  I ZAPISYWAC TERAZ Texty
            writeTekstDok(sqlDb, dokid, 17, platnosc.getFieldStringValue("Reason"));
            writeTekstDok(sqlDb, dokid, 18, platnosc.getFieldStringValue("Barcode"));
            writeTekstDok(sqlDb, dokid, 31, platnosc.getFieldStringValue("Issuer"));

            // lista kwot form płatności
            for (Pcm72TekstDok tekstDok : tekstDokList) {
            	writeTekstDok(sqlDb, dokid, tekstDok.getZnaczenie(), tekstDok.getTekst());
            }
            
		}

    }

    /**
     * Returns the active payment documents (TypDok 54, Opcja2 6) that depend on the given receipt,
     * keyed 0, 1, 2... in ascending DokId order; the result is empty when there are none.
     */
    public static HashMap<Integer, Integer> getBillMap(ISqlDbResource sqlDb, int DokId) throws ESqlDbException {
        String SQLZ = "SELECT Z.DokId AS ZDokid FROM Zaleznosc Z " +
                                      "JOIN Dok D ON (D.DokId=Z.DokId) " +
                                      "WHERE D.TypDok=:td AND D.Opcja2=:op2 AND Z.PoprzedniDokId=:pd AND D.Aktywny=1 " +
                                      "ORDER BY Z.DokId";

        HashMap<Integer, Integer> mapa = new HashMap<Integer, Integer>();
        String nazwa="ZDokid";
        
        java.util.ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
        parametry.add(TSqlDbNamedFactory.createParam("op2", 6));
        parametry.add(TSqlDbNamedFactory.createParam("td" , 54));
        parametry.add(TSqlDbNamedFactory.createParam("pd" , DokId));

        try {
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDb, SQLZ, parametry, TSqlDbNamedFactory.createOneIntUdrRowConverter(nazwa, nazwa), false);
            int index = 0;
            while (iter.next()) {
                mapa.put(index++, iter.getCurrentValue().getFieldIntegerValue(nazwa));
            }
            // close is reached only when reading succeeds; if it throws, the iterator is left
            // open.
            iter.close();
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("B\u0142\u0105d odczytu listy p\u0142atno\u015bci za rachunki", ex);
        } catch (UdrException ex) {
            throw new ESqlDbException("B\u0142\u0105d odczytu listy p\u0142atno\u015bci za rachunki", ex);
        }

        return mapa;
    }


    public static void writeTekstDok(ISqlDbResource resource, int dokId, int znaczenie, String tekst) throws UdrException, ESqlDbException {
        // String.valueOf turns null into the text "null" rather than failing; the trimmed text is
        // cut to 255 characters.
        tekst = TTools.strMax(String.valueOf(tekst).trim(), 255);
        TBasicUdrStruct record = new TBasicUdrStruct();
        record.addIntegerValue("Dokid", dokId);
        record.addIntegerValue("znaczenie", znaczenie);
        record.addStringValue("tekst", tekst);
        
        TPcmTekstDok.writeTekstDok(record, resource, "", false);
    }
    
    /**
     * Deletes the rows tied to dokId from the related tables in the listed order. DokKurs is
     * included only when that table exists, and TekstPoz only when PozDok is deleted as well. The
     * Dok row itself is never deleted here.
     */
    public static void clearAroundDokTable(int dokId,  
    										   ISqlDbResource sqlDb,
    										   boolean deleteRelatedPozDok,
    										   boolean deleteRelatedTekstPoz,
    										   boolean deleteRelatedTekstDok,
                                               boolean letReleaseReturn) throws ESqlDbException {

        java.util.ArrayList<String> sqlList = new java.util.ArrayList<String>();
        
        sqlList.add("DELETE FROM DokKasa WHERE dokid = ?");
        sqlList.add("DELETE FROM DokPunkty WHERE DokId = ?");
        sqlList.add("DELETE FROM DokWaluta WHERE dokid = ?");           
        sqlList.add("DELETE FROM Zaleznosc WHERE dokid = ?");
        sqlList.add("DELETE FROM DokKontr WHERE dokid = ?");
        sqlList.add("DELETE FROM Partia WHERE dokid = ?");
        sqlList.add("DELETE FROM RozbicieDok WHERE dokid = ?");
        // DokKurs usuwany tylko, gdy tabela istnieje
        if (Pcm72DokKurs.isTableExists()) 
        	sqlList.add("DELETE FROM DokKurs WHERE dokid = ?");
        		
        if (deleteRelatedTekstDok) {
            sqlList.add("DELETE FROM TekstDok WHERE dokid = ?"); 
        }
        sqlList.add("DELETE FROM Rozlicza WHERE dokid = ?");
        
        if (deleteRelatedPozDok) {
			if (deleteRelatedTekstPoz) {
				sqlList.add("DELETE FROM TekstPoz WHERE dokid = ?");
			}
            sqlList.add("DELETE FROM PozDok WHERE dokid = ?");
        }
        
        
        java.util.ArrayList parametry;
        
        try {
			  for (int i = 0; i < sqlList.size(); i++) {
			       String sqltxt = sqlList.get(i);
			       parametry = TSqlDbFactory.createEmptyParamList();
			       parametry.add(TSqlDbFactory.createParam(1, dokId));
			
			       TSqlDbFactory.write(sqlDb, sqltxt, parametry, "", false);
			  }
        } finally {
		       if (letReleaseReturn)	      
		    	   sqlDb.release();
        }
        
    }
    
    /**
     * The tax-free flag takes precedence; otherwise a PCM rate of exactly -3, compared by value so
     * -3.00 also matches, means technical zero. A null rate with the flag off throws.
     */
    public static TPcmSpecStawkaVat getVatType(boolean dekodZwolnionaZPCMStawki, BigDecimal pcmStawkaVat) {
        TPcmSpecStawkaVat vatType = TPcmSpecStawkaVat.ssvStandard;
        
        if (dekodZwolnionaZPCMStawki) {
            vatType = TPcmSpecStawkaVat.ssvTaxFree;
        } else if (pcmStawkaVat.compareTo(new BigDecimal("-3")) == 0) {
            vatType = TPcmSpecStawkaVat.ssvZeroTechniczne;
        }
        
        return vatType;        
    }
    
    /**
     * Saves the car and driver fields from the exchange record as TekstDok entries. For a known
     * contractor (kontrId > 0) it also adds a new registration number or driver to the
     * contractor's data, ignoring case.
     */
    public static void addPetrolStationInfo(int dokId, int kontrId, UdrStruct de, ISqlDbResource sqlDb) throws UdrException, ESqlDbException {
        String regKey = "CarRegistrationNumber";
        if (de.hasField(regKey)) {
            Object carRegistrationNumber = de.getFieldObjectValue(regKey);
            if (null != carRegistrationNumber && carRegistrationNumber instanceof String) {
                String regNr = TTools.strMax(carRegistrationNumber.toString().trim(), 255);
                writeTekstDok(sqlDb, dokId, 11, regNr);
                if (kontrId > 0) {
                    java.util.List<TPcmKontrOpis.KontrOpis> regNrList = TPcmKontrOpis.getTekst(kontrId, 31, 60, false, sqlDb, false);
                    String pattern = "[;]";
                    java.util.ArrayList<String> fullRegNrList = new java.util.ArrayList<String>();
                    for (TPcmKontrOpis.KontrOpis opis : regNrList) {
                        // Stored registration numbers are kept as ';'-separated lists spread over
                        // several description rows, so all of them are split apart before checking
                        // for a duplicate.
                        String[] regNrSubList = TTools.strSplit(opis.getTekst(), pattern);
                        for(String regNr2 : regNrSubList) {
                            fullRegNrList.add(regNr2);
                        }
                    } /*for (TPcmKontrOpis.KontrOpis opis : regNrList) */
                    if (!DeTools.isStringInListIgnoreCase(fullRegNrList, regNr)) {
                        // The number is appended to the last description row. If that would make
                        // the row longer than 255 characters, it starts the next row (znaczenie +
                        // 1) instead.
                        TPcmKontrOpis.KontrOpis kontrOpis = (regNrList.size() > 0 ?
                                                             regNrList.get(regNrList.size()-1) :
                                                             new TPcmKontrOpis.KontrOpis(kontrId));
                        int zanaczenie = kontrOpis.getZnaczenie();
                        String tekst = kontrOpis.getTekst();
                        tekst = tekst + (kontrOpis.getTekst().length() > 0 ? ";" : "") + regNr;
                        if (tekst.length() > 255) {
                            zanaczenie++;
                            tekst = regNr;
                        }
                        TPcmKontrOpis.writeKontrOpis(kontrId, zanaczenie, tekst, sqlDb, false);
                        TPcmKontrahent.zmianaKontrahent(kontrId, sqlDb, false);

                    }
                } /*if (kontrId > 0)*/
            } /*if (null != carRegistrationNumber && carRegistrationNumber instanceof String)*/
        } /*if (de.hasField(regKey))*/

        String meterInfoKey = "CarMeterInfo";
        if (de.hasField(meterInfoKey)) {
            Object carMeterInfo = de.getFieldObjectValue(meterInfoKey);
            if (null != carMeterInfo && carMeterInfo instanceof String) {
                // Unlike the registration number and driver name, this text is not trimmed before
                // writing; writeTekstDok trims and cuts it to 255 characters.
                writeTekstDok(sqlDb, dokId, 9, carMeterInfo.toString());
            }
        }
        String carTypeKey = "CarType";
        if (de.hasField(carTypeKey)) {
            Object carType = de.getFieldObjectValue(carTypeKey);
            if (null != carType && carType instanceof String) {
                writeTekstDok(sqlDb, dokId, 10, carType.toString());
            }
        }
        String driverNameKey = "DriverName";
        if (de.hasField(driverNameKey)) {
            Object driverName = de.getFieldObjectValue(driverNameKey);
            if (null != driverName && driverName instanceof String) {
                String driverNameStr = TTools.strMax(driverName.toString().trim(), 255);
                writeTekstDok(sqlDb, dokId, 12, driverNameStr);
                if (kontrId > 0) {
                    java.util.List driverList = TPcmOsoba.read(kontrId, sqlDb, false);
                    if (!DeTools.isStringInListIgnoreCase(driverList, driverNameStr)) {
                        TPcmOsoba.write(kontrId, driverNameStr, sqlDb, false);
                        TPcmKontrahent.zmianaKontrahent(kontrId, sqlDb, false);
                    }
                }
            }
        }
        String stationCommentKey = "StationComment";
        if (de.hasField(stationCommentKey)) {
            Object stationComment = de.getFieldObjectValue(stationCommentKey);
            if (null != stationComment && stationComment instanceof String) {
                writeTekstDok(sqlDb, dokId, 8, stationComment.toString());
            }
        }
    }

    private static INumber toINumber(BigDecimal value) {
        return TNumbersFactory.createNumber(value);
    }

    private static INumber toINumber() {
        return TNumbersFactory.createNumber(0);
    }

    private static void locStartTransaction(ISqlDbResource sqlDb) throws EDbNoneTransactionException {
        try {
            sqlDb.startTransaction();
        } catch (SqlDbNoneTransactionException ex) {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);
        }
    }

    private static void locCommitTransaction(ISqlDbResource sqlDb) {
        try {
            sqlDb.commitTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    private static void locRollbackTransaction(ISqlDbResource sqlDb) {
        try {
            sqlDb.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts receipts with TypPar 0 from 00:00:00 to 23:59:59 of the given day. Times within the
     * last second of the day fall outside this range.
     */
    public static int getParCountByDay(ISqlDbResource sqlDb,
                                        IDateTime day,
                                        boolean nlNadajId) throws ESqlDbException, UdrException {
        String SQLWhere = " SELECT Count(*) " +
                                   " AS DocCount " +
                                   " FROM Paragon WHERE Paragon.TypPar = 0 AND " +
                                   "(Paragon.DataCzas >= :dataOd" +
                                   " AND " +
                                   "Paragon.DataCzas <= :dataDo)";
        
        // The dates are copied so that setting the time leaves the caller's day unchanged.
        IDateTime dataOd = day.duplicate();
        IDateTime dataDo = day.duplicate();
        
        try {
            dataOd.setTime(0, 0, 0);
            dataDo.setTime(23, 59, 59);
        } catch (EInvalidDateTimeException ex) {
            ex.printStackTrace();
        }
        
        java.util.ArrayList queryParamList = TSqlDbNamedFactory.createEmptyParamList();
        queryParamList.add(TSqlDbNamedFactory.createParam("dataOd", dataOd));
        queryParamList.add(TSqlDbNamedFactory.createParam("dataDo", dataDo));
        
        return TSqlDbNamedFactory.readStructWithRowConv(sqlDb,
                                                        SQLWhere,
                                                        queryParamList,
                                                        null, /*specializedRowConverter*/
                                                        "",
                                                        nlNadajId).getFieldIntegerValue("DocCount");
    
    }

    public static UdrClosableIterator getParIterByDay(ISqlDbResource sqlDb,
                                                      IDateTime day,
                                                      boolean nlNadajId) throws ESqlDbException {
        
        // The LEFT JOIN gives one row per receipt line; the vertical converter groups these rows
        // by ParId, which is why they are ordered by ParId.
        String SQLGet = "SELECT p.ParId AS ParId, p.CechyPar AS CechyPar, p.Rabat AS RabatBrutto, p.DataCzas AS DataCzas, p.Kasjer AS ParKasjer, p.Gotowka AS ParGotowka, p.Bony AS ParBony, p.Czek AS ParCzek, p.Karta AS ParKarta, p.InneFPlat AS ParInneFPlat, p.Waluty AS ParWaluty, p.Przelew AS ParPrzelew, p.DodFPlat AS ParDodFPlat, k.Numer AS NumerKasy, pp.TowId AS TowId, pp.Stawka AS PozycjaStawka, pp.Ilosc AS PozycjaIlosc, pp.WartoscBrutto AS PozycjaWartoscSprzBrutto FROM Paragon p LEFT JOIN Kasa k ON (p.KasaId = k.KasaId) LEFT JOIN PozPar pp ON (p.ParId = pp.ParId) WHERE p.TypPar = 0 AND (p.DataCzas >= :dataOd AND p.DataCzas <= :dataDo) ORDER BY ParId";
        
        IDateTime dataOd = day.duplicate();
        IDateTime dataDo = day.duplicate();
        
        try {
            dataOd.setTime(0, 0, 0);
            dataDo.setTime(23, 59, 59);
        } catch (EInvalidDateTimeException ex) {
            ex.printStackTrace();
        }
        
        java.util.ArrayList queryParamList = TSqlDbNamedFactory.createEmptyParamList();
        queryParamList.add(TSqlDbNamedFactory.createParam("dataOd", dataOd));
        queryParamList.add(TSqlDbNamedFactory.createParam("dataDo", dataDo));
        
        UdrClosableIterator udrIterator = TSqlDbNamedFactory.readIteratorWithVertConv(sqlDb, SQLGet, queryParamList, new TParByDayVerticalConferter(), nlNadajId);
        
        return udrIterator;
    
    } /*public static UdrClosableIterator getParIterByDay(ISqlDbResource sqlDb, IDateTime day, boolean nlNadajId) throws ESqlDbException*/
    
    private static HashMap<Integer, INumber> getPriceValueDiscountForInvoice(UdrStruct invoiceRecord) throws UdrException {
        return TPcmRabatKwotowy.obliczRabatKwotowy(invoiceRecord, TPcmRabatKwotowy.SourceType.DataExchange_Receipt);        
    }
    
    	public static String codeCustomerCardNumberToTekstDok(String customerCardNumber, String invoiceNumber) {
    		String kod = stringOrNull(customerCardNumber);
        	// The result has the form "card;invoice;", e.g. "123;FV/1;". The code relies on
        	// stringOrNull not returning null, since kod.length() is read.
        	StringBuilder builder = new StringBuilder(2 * kod.length() + 2);
        	return builder.append(kod).append(';').append(invoiceNumber).append(';').toString();
    	}

}
