package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import pl.com.galnolix.pcm72dataexchange.PcmKodujPlatnoscZPos;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.retail.vatrate.IVatRateValuesTab;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmDbParagon {

	/**
	 * Signals that a required database transaction could not be started. Callers rethrow it as
	 * ESqlDbException.
	 */
	public static class EDbNoneTransactionException extends Exception {
		private static final long serialVersionUID = 1L;
		public EDbNoneTransactionException(String message) {
		    super(message);
		}
		public EDbNoneTransactionException(String message, Throwable cause) {
		    super(message, cause);
		}
	}

	public static boolean zmienStanMagazynuPrzyZapisieParagonu(boolean czyRejestrowacZSynchronizacjiPCM, 
                                                               int nrZRPos, UdrStruct dokument) {
		// Returns true only when registration from PCM synchronisation is enabled, the report
		// number is non-zero and the document does not carry the flag against changing stock.
		boolean wynik = czyRejestrowacZSynchronizacjiPCM ? nrZRPos != 0 : false;
		if(wynik && sprawdzFlageZmianyStanowMagazynowychZkasyPcPos(dokument)) wynik = false; 
		return wynik;
	}

	public static boolean sprawdzFlageZmianyStanowMagazynowychZkasyPcPos(UdrStruct dokument) {
	    return UdrGetter.getFieldAsBoolean(dokument, "NotChangeStockOnPcmSynchronization");
	}

	public static UdrStruct zapiszZwrotDoParagonu(
			                                   ISqlDbResource dbResource,
			                                   UdrStruct zwrotDoParagonuUdr , 
			                                   List<Integer> listaDokidDoKtorychPrzypisuje,
			                                   PcmRetailDocAspects pcmRetailDocAspects,
			                                   Integer relatedDok,
                                               boolean backInSaleRetail,
                                               boolean writeOrgPositionNr,
                                               boolean writeCardOnLoj,
                                               boolean changeTowarStock) throws Exception {
	    // A transaction is opened here only when the aspects ask for it. The same flag governs the
	    // commit at the end and the rollback in the catch, so all writes below are one unit in
	    // that mode. Otherwise each call commits on its own terms.
	    if(pcmRetailDocAspects.isOpenTransaction()) {
	        try {
                locStartTransaction(dbResource);
            } catch (EDbNoneTransactionException e) {
                throw new ESqlDbException("Nie mozna otworzy\u0107 wymaganej transakcji", e);
            }
	    }
		try {
            int aktywny = 1;
            int przypisanienadzwrotneparagonu = 0;
            boolean nowyDok = true;
            boolean czyZmienactowar = true;
            int jestMagazynowy = 0;
            Integer dokId = null;
            
            if(zwrotDoParagonuUdr.hasField("IsActive")) {
                aktywny = zwrotDoParagonuUdr.getFieldIntegerValue("IsActive");
            }
            
            // A present DokId means an existing document is being rewritten rather than inserted.
            // Its surrounding rows are cleared first and rebuilt below.
            if(zwrotDoParagonuUdr.hasField("DokId")) {
                dokId = zwrotDoParagonuUdr.getFieldIntegerValue("DokId");
                Pcm72Dok dok = new Pcm72Dok();
                dok.fill(dokId, dbResource, false);
                int aktywnyZBazy = dok.getAktywny();
                // Deactivating a document that was active in the database withdraws its stock
                // effects before the rows are cleared.
                if (aktywnyZBazy == 1 && aktywny == 0) {
                    Pcm72Istw.wycofajStanyDlaDok(dbResource, dokId, false);
                }
                clearAroundDokTable(dokId, dbResource, false, false, true, false);
                // An existing document changes stock only when it goes from inactive (0) to active
                // (1). Any other rewrite leaves stock as it stands.
                czyZmienactowar = false;
                nowyDok = false;
                if (aktywnyZBazy == 0 && aktywny == 1) {
                    czyZmienactowar = true;
                }
            }

            TBasicUdrStruct dokStruct = new TBasicUdrStruct();

            UdrStruct kasaInfo = getKasaInfo(pcmRetailDocAspects, dbResource);
            int magId = kasaInfo.getFieldIntegerValue("MagId");
            int kasaId = kasaInfo.getFieldIntegerValue("Numer");

            String uzytkownikIdStr = zwrotDoParagonuUdr.getFieldStringValue("OperatorExtId");
            int uzytkownikId = pcmRetailDocAspects.getKeyMapping().getPcmUzId(uzytkownikIdStr);
            
            Integer kontrId = null;
            
            IDateTime dateTime, dateTime2;
            dateTime = TDateTimeFactory.createDateTime(zwrotDoParagonuUdr.getFieldDateValue("datetime"));
            // The document date is the operation time cut down to the day. It feeds the day
            // sequence number, the counter and the three date columns.
            try {
                dateTime2 = TDateTimeFactory.createDateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
            } catch (EInvalidDateTimeException e) {
                throw new UdrException(e.getMessage(), e);
            }
            Integer param3 = createParam3(dateTime);
            UdrTable currencyInfo = zwrotDoParagonuUdr.getFieldTableValue("CurrencyInfo");
            BigDecimal totalVat = zwrotDoParagonuUdr.getFieldBigDecimalValue("TotalVat");
            BigDecimal totalNetto = zwrotDoParagonuUdr.getFieldBigDecimalValue("TotalNetto");
            // A refund is stored with negated totals. For example, TotalNetto 10.00 gives netto
            // -10.00. Razem is negated too, while DoZaplaty and Zaplacono keep the positive
            // TotalToPay.
            BigDecimal totalVatM = totalVat.negate();
            BigDecimal totalNettoM = totalNetto.negate();
            int stockDirection = 1;

            // Unknown or missing Type values keep document type 8 with stock direction 1. Only
            // Type 30 maps to a different document type (113).
            int typDok = 8;
            if(zwrotDoParagonuUdr.hasField("Type")) {
                int type = zwrotDoParagonuUdr.getFieldIntegerValue("Type");
                switch(type) {
                case 8:
                    typDok = 8;
                    stockDirection = 1;
                    break;
                case 30:
                    typDok = 113;
                    stockDirection = 1;
                    break;
                default:
                    break;
                }
            }

            // ChangeProductStock equal to 0 turns off both the stock direction passed to the
            // positions and the stock update. A missing field keeps the defaults.
            if(zwrotDoParagonuUdr.hasField("ChangeProductStock") 
                    && zwrotDoParagonuUdr.getFieldIntegerValue("ChangeProductStock") == 0) {
                stockDirection = 0;
                czyZmienactowar = false;
            }
            
            // The POS flag can only veto a stock change here, never enable one.
            if(czyZmienactowar) {
                czyZmienactowar = !sprawdzFlageZmianyStanowMagazynowychZkasyPcPos(zwrotDoParagonuUdr);
            }

            // obliczenie rabatow kwotowych
            HashMap<Integer,BigDecimal> rabatKwotowyPozycjiParagonu =  TPcmRabatKwotowy.obliczRabatKwotowy(zwrotDoParagonuUdr, TPcmRabatKwotowy.SourceType.DataExchange_Refund);

            UdrTable zakupionePozycje = zwrotDoParagonuUdr.getFieldTableValue("DocItems");
            HashMap<Integer, INumber> zakupioneTowary = updateIstw(zakupionePozycje, magId, czyZmienactowar, pcmRetailDocAspects, changeTowarStock, dbResource);
            ArrayList<Pcm72PozDok> listaPozycji = new ArrayList<>();
            // Positions of every referenced original document are pooled into one list. The refund
            // positions are then matched against this list.
            for(int i = 0; i < listaDokidDoKtorychPrzypisuje.size(); i++) {
                List<Pcm72PozDok> listOryginalaPoz = Pcm72PozDok.readAllDocumentPositions(listaDokidDoKtorychPrzypisuje.get(i), dbResource, false);
                for(int k = 0; k < listOryginalaPoz.size(); k++) {
                    listaPozycji.add(listOryginalaPoz.get(k));
                }
            }
            ArrayList<TBasicUdrStruct> positionsStruct = fillPozDokRefund(zakupionePozycje, pcmRetailDocAspects,
                                                                           dbResource, rabatKwotowyPozycjiParagonu,
                                                                           zakupioneTowary, stockDirection, listaPozycji);
            UdrStruct nagMag = fillMag(zakupionePozycje, pcmRetailDocAspects,
                                       zakupioneTowary, false);
            IVatRateValuesTab detailsMagTab = fillDet(zakupionePozycje, false, pcmRetailDocAspects.getLogger());
            // A sequence number within the day is generated only for a new document. An existing
            // one is addressed by its DokId instead.
            if (dokId == null) {
                dokStruct.addIntegerValue("kolejnywdniu", getNextInDay(dateTime2, dbResource, pcmRetailDocAspects.isGenerateNextInDay()));
            } else {
                dokStruct.addIntegerValue("DokId", dokId);
            }
            dokStruct.addIntegerValue("Aktywny", aktywny);
            dokStruct.addIntegerValue("Uzid", uzytkownikId);
            dokStruct.addBigDecimalValue("nettomag", nagMag.getFieldBigDecimalValue("nettomag").negate());
            dokStruct.addBigDecimalValue("podatekmag", nagMag.getFieldBigDecimalValue("podatekmag").negate());
            // Detail totals are rounded to 2 decimals before negation, so they can differ by a
            // rounding step from the unrounded sums.
            dokStruct.addBigDecimalValue("nettodet", detailsMagTab.getTotalNetto().round(2).negate().asBigDecimal());
            dokStruct.addBigDecimalValue("podatekdet", detailsMagTab.getTotalVat().round(2).negate().asBigDecimal());
            dokStruct.addIntegerValue("Magid", magId);
            dokStruct.addDateValue("data",new Timestamp(dateTime2.getTime().getTime()));
            dokStruct.addDateValue("datadod",new Timestamp(dateTime2.getTime().getTime()));
            dokStruct.addDateValue("datapom",new Timestamp(dateTime2.getTime().getTime()));
            dokStruct.addIntegerValue("Param3",param3);
            dokStruct.addIntegerValue("Param6",param3.intValue());
            dokStruct.addIntegerValue("typDok", typDok);
            dokStruct.addIntegerValue("TerminPlat",1);
            dokStruct.addIntegerValue("FormaPlat",PcmKodujPlatnoscZPos.glownaFormaPlatnosciPos(currencyInfo));
            dokStruct.addIntegerValue("Opcja1", zwrotDoParagonuUdr.getFieldIntegerValue("ExtType"));
            // A fiscal present refund overrides Opcja1 (taken from ExtType) with 4. It also marks
            // the document so that the 0x21 text and the text of meaning 81 are written.
            if(zwrotDoParagonuUdr.hasField("IsfiscalPresentRefund")
                    && zwrotDoParagonuUdr.getFieldBooleanValue("IsfiscalPresentRefund")) {
                dokStruct.addIntegerValue("Opcja1", 4);
                jestMagazynowy = 1;
            }
            // Opcja3 is 0 only when ZwrotNaKasiePremium is exactly 1. A missing field or any other
            // value gives 1.
            if(zwrotDoParagonuUdr.hasField("ZwrotNaKasiePremium")
                    && zwrotDoParagonuUdr.getFieldIntegerValue("ZwrotNaKasiePremium") == 1) {
                dokStruct.addIntegerValue("Opcja3", 0);
            } else {
                dokStruct.addIntegerValue("Opcja3", 1);
            }
            dokStruct.addBigDecimalValue("Kwota3", zwrotDoParagonuUdr.getFieldBigDecimalValue("TotalDiscount"));
            dokStruct.addBigDecimalValue("netto", totalNettoM);
            dokStruct.addBigDecimalValue("podatek", totalVatM);
            dokStruct.addBigDecimalValue("Razem", zwrotDoParagonuUdr.getFieldBigDecimalValue("TotalToPay").negate());
            dokStruct.addBigDecimalValue("DoZaplaty", zwrotDoParagonuUdr.getFieldBigDecimalValue("TotalToPay"));
            dokStruct.addBigDecimalValue("Zaplacono", zwrotDoParagonuUdr.getFieldBigDecimalValue("TotalToPay"));

            TBasicUdrStruct tekstTgData = null;
            TBasicUdrStruct tgNote = null;

            String customerExtId = zwrotDoParagonuUdr.getFieldStringValue("CustomerExtId");
            String customerCardCode = zwrotDoParagonuUdr.getFieldStringValue("customercardcode"); // znak lojalnosciowy klienta
            String customerCardnumber = stringOrNull(zwrotDoParagonuUdr.getFieldStringValue("cccustomernumber")); // numer znaku lojalnosciowego
            if (customerExtId != null && customerExtId.length() > 0) {
                // The customer is linked only when CustomerExtId parses to a positive integer.
                // Text or non-positive ids leave kontrId null.
                kontrId = TTools.parseInt(customerExtId, -1) > 0 ? pcmRetailDocAspects.getKeyMapping().getPcmKontrId(customerExtId) : null;
            }
            String cardCode = customerCardCode != null ? customerCardCode.trim() : "";
            String cardNumber = customerCardnumber != null ? customerCardnumber.trim() : "";
		    // && binds tighter than ||, so this block runs either for a card code without a
		    // number, or for any fiscal present refund.
		    if (cardCode.length() != 0 && cardNumber.length() == 0
                    || jestMagazynowy != 0) {
                tekstTgData = new TBasicUdrStruct();
                tekstTgData.addIntegerValue("Znaczenie", 0x21);
                tekstTgData.addStringValue("tekst", codeCustomerCardNumberToTekstDok(customerCardCode, customerCardCode));
            }
            // When both a card code and a card number are present, this replaces any struct built
            // just above, so only one 0x21 text is written.
            if (cardCode.length() != 0 && cardNumber.length() != 0) {
                tekstTgData = new TBasicUdrStruct();
                tekstTgData.addIntegerValue("Znaczenie", 0x21);
                tekstTgData.addStringValue("tekst", codeCustomerCardNumberToTekstDok(customerCardCode, customerCardnumber));
            }   

            // dane karty do dokumentu = numer karty klienta zapisane w notatce
            if (writeCardOnLoj && cardCode.length() != 0) {
                tgNote = new TBasicUdrStruct();
                String cardnumber = customerCardCode;
                if(cardNumber.length() != 0) {
                    cardnumber = customerCardnumber;
                }
                cardnumber = Pcm72KartaLoj.clearLeadingZeros(cardCode);
                tgNote.addIntegerValue("Znaczenie", 0x81);
                tgNote.addStringValue("tekst", cardnumber);
            }

            String nrDok = getNrDokUpdateCounter(zwrotDoParagonuUdr, dbResource, 8, magId, dateTime2, kasaId, dokId);
            if (dokId == null) {
                // A new document takes its generated id from the last-added-id query, and that id
                // is stored back into the returned struct. An existing one is updated under its
                // own DokId, with an empty query.
                dokId = TPcmDok.writeDok(dokStruct, 
                                         nrDok, 
                                         dbResource, 
                                         pcmRetailDocAspects.getLastAddedIdSql(), 
                                         false, 
                                         pcmRetailDocAspects.getLogger());
                dokStruct.addIntegerValue("Dokid", dokId);
            } else {
                TPcmDok.writeDok(dokStruct,
                                 nrDok,
                                 dbResource,
                                 "",
                                 false,
                                 pcmRetailDocAspects.getLogger());
            }
            printDokidInStockQuantity(dokId, pcmRetailDocAspects);
            printDocumentNotChangeStock(dokId, magId, nrDok, nowyDok, czyZmienactowar, pcmRetailDocAspects.getLogger());
            
            TBaseUdrTable positions = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            // Positions, their texts and lot settlement are written only for a new document. For a
            // rewrite, the returned PozDokTab stays empty.
            if (nowyDok == true) {
                for(int i = 0; i < positionsStruct.size(); i++) {
                    TBasicUdrStruct pozDokStruct = positionsStruct.get(i);

                    Pcm72PozDok pozycjaDoZapisu = new Pcm72PozDok(pozDokStruct);
                    pozycjaDoZapisu.setDokId(dokId);
                    pozycjaDoZapisu.storeStd(nowyDok == false, dbResource, false);

                    // nr pozycji ze zwracanego paragonu
                    if(pozDokStruct.hasField("OrgKolejnosc") && writeOrgPositionNr) {
                        int pozycjaId = pozDokStruct.getFieldIntegerValue("OrgKolejnosc");
                        
                        Pcm72TekstPoz tekstPoz = new Pcm72TekstPoz();
                        tekstPoz.setDokId(dokId);
                        tekstPoz.setKolejnosc(pozycjaDoZapisu.getKolejnosc());
                        tekstPoz.setZnaczenie(3);
                        tekstPoz.setTekst(Integer.toString(pozycjaId));
                        tekstPoz.store(true, dbResource, false);
                    }
                    
                    // dodatkowy opis pozycji
                    if(pozDokStruct.hasField("DanePozycjiParagonu")) {
                        Pcm72TekstPoz tekstPoz = new Pcm72TekstPoz();
                        tekstPoz.setDokId(dokId);
                        tekstPoz.setKolejnosc(pozycjaDoZapisu.getKolejnosc());
                        tekstPoz.setZnaczenie(11);
                        tekstPoz.setTekst(pozDokStruct.getFieldStringValue("DanePozycjiParagonu"));
                        tekstPoz.store(true, dbResource, false);
                    }

                    boolean dokLotClear = pozDokStruct.getFieldBooleanValue("IsLotClear");
                    boolean dokStoreLotIsClear = pozDokStruct.hasField("IsLotStoreClear") ? pozDokStruct.getFieldBooleanValue("IsLotStoreClear") : false;
                    int typTowaru = pozDokStruct.getFieldIntegerValue("TypTowaru");
                    // tylko typy towarowe 0 i 1 rozliczaja partie
                    int typTowarowy = typTowaru == 0 || typTowaru == 1 ? 1 : 0;

                    // Lot settlement needs every condition at once: the backInSaleRetail option,
                    // no lot-clear flags on the position, a goods type, and the product's lot
                    // profile in an open period.
                    boolean czyRozliczacPartiaTowaru = backInSaleRetail;
                    czyRozliczacPartiaTowaru = czyRozliczacPartiaTowaru && !dokLotClear;
                    czyRozliczacPartiaTowaru = czyRozliczacPartiaTowaru && !dokStoreLotIsClear;
                    czyRozliczacPartiaTowaru = czyRozliczacPartiaTowaru && typTowarowy != 0;
                    czyRozliczacPartiaTowaru = czyRozliczacPartiaTowaru && TPcmTowar.czyProfilPartiiTowaruWOkresieOtwartym(pozycjaDoZapisu.getTowId(), dbResource, false);
                    
                    // rozliczenie partii
                    if (czyRozliczacPartiaTowaru) {
                        // The saved document is read back so that its stored number can serve as
                        // the complaint code when the position carries no barcode.
                        Pcm72Dok paragon = Pcm72Dok.selectDok(dokId, dbResource, false);
                        String dokumentKodReklamacji = paragon.getNrDok();
                        if (pozDokStruct.hasField("KodKreskowy")) {
                            dokumentKodReklamacji = pozDokStruct.getFieldStringValue("KodKreskowy");
                        }

                        // Each position is settled against every referenced original document in
                        // turn.
                        for (int j = 0; j < listaDokidDoKtorychPrzypisuje.size(); j++) {
                            Pcm72RozPrtMag.rozliczPozycjeZwrotu(dbResource, paragon, pozycjaDoZapisu, dokumentKodReklamacji, listaDokidDoKtorychPrzypisuje.get(j), magId,
                                    relatedDok, false);
                        }
                        
                    }

                    TBasicUdrStruct udrStruct = new TBasicUdrStruct();
                    // ExtId carries the position's Kolejnosc as text, so the caller can pair it
                    // with its ReceiptItemId.
                    udrStruct.addStringValue("ExtId", pozDokStruct.getFieldIntegerValue("Kolejnosc").toString());
                    udrStruct.addIntegerValue("ReceiptItemId", pozDokStruct.getFieldIntegerValue("ReceiptItemId"));
                    positions.addElement(udrStruct);
                }
            }
            dokStruct.addTableValue("PozDokTab", positions);
            
            writeToDokKasa(dokId, pcmRetailDocAspects.getKasaId(), dbResource, false);
             
            // zapisanie notatki do dokumentu 
            String nrParagonNaPodstawiad = "";
            boolean jestPrzyporzadkowanyDoFaktury = false;
            
            // The reclamation link replaces any earlier text of meaning 104 rather than adding a
            // second one.
            if(zwrotDoParagonuUdr.hasField("RelatedReclamationExtId") 
               && zwrotDoParagonuUdr.getFieldStringValue("RelatedReclamationExtId") != null) {
                TPcmTekstDok.deleteTekstDok(dbResource, dokId, 104, false);
                TPcmTekstDok.writeTekstDok(dokId, 
                        104, 
                        zwrotDoParagonuUdr.getFieldStringValue("RelatedReclamationExtId"), 
                        dbResource, 
                        false);
            }
            
            for(int i = 0; i < listaDokidDoKtorychPrzypisuje.size(); i++) {
                Integer dokidNadRzecz = listaDokidDoKtorychPrzypisuje.get(i);
                nrParagonNaPodstawiad += (nrParagonNaPodstawiad.length() > 0 ? ", " : "") + dokidNadRzecz;
                TPcmTekstDok.deleteTekstDok(dbResource, dokidNadRzecz, 23, false);
                // Each original gets a text of meaning 23 in the form "dokId;yyyyMMdd;nrDok", with
                // month and day padded to two digits. For example, month 3 and day 5 become "03"
                // and "05". Any older text of that meaning is deleted first, so only one remains.
                writeTekstDok(dbResource, dokidNadRzecz, 23, "" + dokId + ";" + dateTime.getYear() + "" + TNumbersFactory.createNumber(dateTime.getMonth()).toStringFormatted("00") + "" + TNumbersFactory.createNumber(dateTime.getDay()).toStringFormatted("00") + ";" + nrDok);
                Pcm72DokKasa dokKasa = Pcm72DokKasa.wczytaj(dbResource, dokidNadRzecz, false);
                // The cross-till parameter is stored only when the original was issued on a
                // different till than the current one.
                if(dokKasa != null 
                        && dokKasa.getKasaId() != pcmRetailDocAspects.getKasaId()) {
                    Pcm72KasPar kasPar = new Pcm72KasPar();
                    kasPar.setKasaId(dokKasa.getKasaId());
                    // %09d pads the id to nine digits. For example, 123 becomes "000000123" in the
                    // parameter name.
                    kasPar.setParNazwa(String.format("Pos7_FakturaDoParInfo_%09d_Z", dokidNadRzecz));
                    kasPar.setParWartosc("" + Integer.toString(dokidNadRzecz) + ";" + Integer.toString(dokId));
                    kasPar.store(true, dbResource, false);
                }
                // The dependency row links the refund only to the first original document in the
                // list.
                if (jestPrzyporzadkowanyDoFaktury == false) {
                    TPcmZaleznosc.writeZaleznosc(dokId, dokidNadRzecz, dbResource, false);
                    jestPrzyporzadkowanyDoFaktury = true;
                }
                // Texts 28 and 29 hold the number of the last original in the list. They are
                // deleted first, so a rewrite does not duplicate them.
                if (i == (listaDokidDoKtorychPrzypisuje.size() - 1)) {
                    Pcm72Dok dokAll = Pcm72Dok.selectDok(dokidNadRzecz, dbResource, false);
                    TPcmTekstDok.deleteTekstDok(dbResource, dokId, 28, false);
                    TPcmTekstDok.deleteTekstDok(dbResource, dokId, 29, false);
                    TPcmTekstDok.writeTekstDok(dokId, 28, dokAll.getNrDok(), dbResource, false);
                    TPcmTekstDok.writeTekstDok(dokId, 29, dokAll.getNrDok(), dbResource, false);
                }
            }
            if(tekstTgData != null) {
                tekstTgData.addIntegerValue("dokid", dokId);
                TPcmTekstDok.writeTekstDok(tekstTgData, dbResource, "", false);
            }

            if(tgNote != null) {
                tgNote.addIntegerValue("dokid", dokId);
                TPcmTekstDok.writeTekstDok(tgNote, dbResource, "", false);
            }
            
            // ustawienie kontrahenta dla paragonu
            if(kontrId != null) {
                TPcmDokKontr.writeDokKontr(dokId, kontrId, dbResource, false);
            }
            
            if(jestMagazynowy != 0) {
                // get(0) needs at least one referenced original document when this is a fiscal
                // present refund. An empty list throws here and the whole write is rolled back.
                writeTekstDok(dbResource, dokId, 81, listaDokidDoKtorychPrzypisuje.get(0).toString());
            }

            // razem notka 
            if(zwrotDoParagonuUdr.hasField("Description") 
                    && zwrotDoParagonuUdr.getFieldStringValue("Description") != null)  {
                String noteDocument = zwrotDoParagonuUdr.getFieldStringValue("Description");
                writeTekstDok(dbResource, dokId, 17, noteDocument);
            }
            if(zwrotDoParagonuUdr.hasField("Description2") 
                    && zwrotDoParagonuUdr.getFieldStringValue("Description2") != null)  {
                String noteDocument = zwrotDoParagonuUdr.getFieldStringValue("Description2");
                writeTekstDok(dbResource, dokId, 18, noteDocument);
            }
            if(zwrotDoParagonuUdr.hasField("TextComment") 
                    && zwrotDoParagonuUdr.getFieldStringValue("TextComment") != null)  {
                String noteDocument = zwrotDoParagonuUdr.getFieldStringValue("TextComment");
                writeTekstDok(dbResource, dokId, 72, noteDocument);
            }
            
            // rozbicie wartosci na VAT
            UdrTable vatRateInfo = zwrotDoParagonuUdr.getFieldTableValue("VatRateInfo");
            writeToRozbicieDok(dokId, vatRateInfo, dbResource, pcmRetailDocAspects, detailsMagTab);
            
            // waluty 
            for (int i = 0; i < currencyInfo.getCount(); i++) {
                UdrStruct currInfo = (UdrStruct) currencyInfo.getValue(i);
                int walId = pcmRetailDocAspects.getKeyMapping().getPcmWalId(currInfo.getFieldStringValue("CurrencyExtId"));
                // The default currency is skipped. Only foreign currencies get a row.
                if (currInfo.getFieldBooleanValue("IsDefault") == true) {
                    continue;
                }
                TBasicUdrStruct docWal = new TBasicUdrStruct();
                docWal.addIntegerValue("walid", walId);
                // The amounts stored are net of change. For example, 50.00 tendered with 5.00
                // change stores 45.00, both in the currency and in document terms.
                docWal.addBigDecimalValue("walkwota", TNumbersFactory.createNumber(currInfo.getFieldBigDecimalValue("TotalInCurrency")).subtract(TNumbersFactory.createNumber(currInfo.getFieldBigDecimalValue("ChangeInCurrency"))).asBigDecimal());
                docWal.addBigDecimalValue("kurs", currInfo.getFieldBigDecimalValue("CurrencyRate"));
                docWal.addBigDecimalValue("dokkwota", TNumbersFactory.createNumber(currInfo.getFieldBigDecimalValue("Total")).subtract(TNumbersFactory.createNumber(currInfo.getFieldBigDecimalValue("Change"))).asBigDecimal());
                docWal.addIntegerValue("dokid", dokId);
                TPcmDokWaluta.writeDokWaluta(docWal, dbResource, false, pcmRetailDocAspects.getLogger());
            }

            // platnosci
            String platnosciText = PcmKodujPlatnoscZPos.platnoscPos(currencyInfo,
                                                                    TTools.parseInt(TPcmWaluta.readEUROid(dbResource, false), -1),
                                                                    TPcmWaluta.kursEuro(dbResource, false), true, pcmRetailDocAspects);
            writeTekstDok(dbResource, dokId, 27, platnosciText);

            List<Pcm72TekstDok> lista = createTekstDokFormyPlatnosciLista(currencyInfo, pcmRetailDocAspects.getKeyMapping(), false);
            for(Pcm72TekstDok tekstDok : lista) {
                tekstDok.insert(dokId, dbResource, false);
            }
            if (pcmRetailDocAspects.isOpenTransaction()) {
                locCommitTransaction(dbResource);
            }
            return dokStruct;
        } catch (Throwable t) {
            if (pcmRetailDocAspects.isOpenTransaction()) {
                locRollbackTransaction(dbResource);
            }
            throw new Exception(t.getMessage(), t);
        }
    }

}
