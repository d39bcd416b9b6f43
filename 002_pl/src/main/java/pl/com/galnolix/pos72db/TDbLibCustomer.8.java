package pl.com.galnolix.pos72db;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDbLibCustomer {

    private static IUdrIdFactory locIdFactory = null;

    public static void dataExchangeCustomerWrite(
            UdrStruct pCustomer,
            ISqlDbResource pConn,
            String pUser,
            boolean pOmitCards,
            boolean pFreeConn,
            IUdrIdFactory pIdFactory,
            TDbLib.IWarningInfoListener pWarningInfoListener,
            boolean pDelete) throws ESqlDbException {
        try {

            locStartTransaction(pConn);

            try {
                // These flags are true only when the field exists and holds a number, and they are
                // passed on so that customerUpdate can leave absent values untouched.
                boolean parLoyaltyPointsIsNumber = (pCustomer.hasField("LoyaltyPoints") && pCustomer.getFieldBigDecimalValue("LoyaltyPoints") != null);
                boolean parDiscountRateIsNumber = (pCustomer.hasField("DiscountRate") && pCustomer.getFieldBigDecimalValue("DiscountRate") != null);

                // Wczytanie obecnego kontrahenta, jesli istnieje. Brak oznacza ze dodany zostanie nowy.
                String externalId = pCustomer.getFieldStringValue("CustomerExtId");
                Pos72Customer locCustomer = null;
                // A null or empty external id skips the lookup, so such a record is always added
                // as a new customer.
                if (externalId != null && !externalId.equalsIgnoreCase("")) {
                    locCustomer = Pos72Customer.wczytajWgExternalId(pConn, externalId, false, false);
                }

                boolean locCustomerFound = false;
                if (locCustomer == null) {
                    locCustomer = new Pos72Customer();

                    locCustomer.setExternalId(externalId);
                } else {
                    locCustomerFound = true;
                }

                // Jezeli mamy do czynienia z kontrahentem, który nie moze byc replikowny na POS-y to czyscimy wszysktie
                // dane personalne i wykorzystujemy TYLKO i WYLACZNIE identyfikatory.

                boolean locCanUpdatePersonalDetails = false;
                String locOldName = "";
                if (pCustomer.hasField("isCustomerNoReplicateToPos")
                        && pCustomer.getFieldBooleanValue("isCustomerNoReplicateToPos")) {

                    // A no-replicate customer that is not yet in the local database is never
                    // created. The empty transaction is committed and the method returns before
                    // any write.
                    if (!locCustomerFound) {
                        // Jesli nie ma wczytanego kontrahenta dla ktorego mamy wyczyscic dane, to zatwierdzamy transakcje i wychodzimy
                        locCommitTransaction(pConn);
                        return;
                    } else {
                        locCanUpdatePersonalDetails = true;
                        // The stored name is rebuilt from the customer's existing cards before
                        // customerUpdate runs, so it can be written back after the personal data
                        // has been cleared.
                        locOldName = prepareNameChanged(Pos72CustomerCard.wczytajWgCustomerExternalId(pConn, externalId, false));
                    }
                }

                customerUpdate(locCustomer, pCustomer, parLoyaltyPointsIsNumber, parDiscountRateIsNumber, locCanUpdatePersonalDetails, pConn);

                if (locCanUpdatePersonalDetails) {
                    pWarningInfoListener.putWarningMsg("Czyszczenie danych personalnych kontrahenta (identyfikator lokalny:[" + locCustomer.getCustomerId() + "], identyfikator zewnętrzny: [" + locCustomer.getExternalId() + "])");
                    // This runs after customerUpdate, so this name replaces whatever name the
                    // update set.
                    locCustomer.setName(locOldName);
                }
                locCustomer.store(true, true, pConn, false);

                TBasicUdrStruct locDow = new TBasicUdrStruct();
                locDow.addIdentifierValue("CustomerId", pIdFactory.createFromInt(locCustomer.getCustomerId()));
                UdrStruct locCustomer2 = UdrFactory.combineUdrStruct(pCustomer, locDow);

                // Dla kontrahentow z obsluga konta klienta karty nie sa obslugiwane.
                boolean locIsSupportCustomerAccount = (locCustomer2.hasField("IsSupportCustomerAccount")
                        && locCustomer2.getFieldBooleanValue("IsSupportCustomerAccount"));

                // With pDelete set, the old cards go through updateOldCards first. This is skipped
                // when cards are omitted or the customer uses a customer account.
                if (pDelete && !pOmitCards && !locIsSupportCustomerAccount) {
                    updateOldCards(externalId, pConn, pIdFactory, false);
                }

                // The customer is read again by external id after store. Every card and
                // description below uses the id from this read, not from locCustomer.
                UdrStruct locOldCust = customerReadByExtId(externalId, pConn, pIdFactory);
                int locCustomerId = pIdFactory.getIntFromId(locOldCust.getFieldIdentifierValue("CustomerId"));

                // Obsluga kart kontrahenta
                if (locCustomer2.hasField("Cards") && !locIsSupportCustomerAccount) {
                    UdrTable locCards = locCustomer2.getFieldTableValue("Cards");
                    UdrTable locCardTable = null;
                    if (pDelete) {
                        locCardTable = customerCardReadByCustomerId(locCustomerId, pConn, false);
                        // Usuwanie kart z bazy, ktorych nie ma wsrod nowych kart (z niepustym numerem)
                        // lub ktore sa oznaczone w bazie jako usuniete
                        for (int i = 0; i < locCardTable.getCount(); i++) {
                            boolean locDeleteCard = true;
                            UdrStruct locCard = (UdrStruct) locCardTable.getValue(i);
                            for (int j = 0; j < locCards.getCount(); j++) {
                                UdrStruct locNewCard = (UdrStruct) locCards.getValue(j);
                                if (locNewCard.getFieldStringValue("CardCode").trim().length() > 0
                                        && locCard.getFieldStringValue("CardCode").equalsIgnoreCase(locNewCard.getFieldStringValue("CardCode"))
                                        && !locCard.getFieldBooleanValue("IsDeleted")) {
                                    locDeleteCard = false;
                                }
                            }

                            if (locDeleteCard) {
                                ArrayList<ISqlDbStatementParam> locParams = new ArrayList<>();
                                locParams.add(TSqlDbFactory.createParam(1, locIdFactory.getIntFromId(locCard.getFieldIdentifierValue("customercardid"))));
                                TSqlDbFactory.write(pConn, completDeleteSingleCardQuery(), locParams, "", false);
                            }
                        }
                    }

                    // Aktualizacja kart w POS-ie
                    locCardTable = customerCardReadByCustomerId(locCustomerId, pConn, false);
                    for (int j = 0; j < locCards.getCount(); j++) {
                        UdrStruct locNewCard = (UdrStruct) locCards.getValue(j);

                        // The result is 0 for nothing, 1 for update and 2 for insert. A
                        // non-matching row sets 2, and a matching, non-deleted row sets 1 and
                        // stops the scan. For stored cards [A, B] and incoming B, row A gives 2,
                        // then row B gives 1, so the card is updated.
                        int locOperation = 0; // 1-Update karty, 2-insert karty
                        for (int i = 0; i < locCardTable.getCount(); i++) {
                            UdrStruct locCard = (UdrStruct) locCardTable.getValue(i);
                            if (locNewCard.getFieldStringValue("CardCode").equalsIgnoreCase(locCard.getFieldStringValue("CardCode"))
                                    && !locCard.getFieldBooleanValue("IsDeleted")) {
                                // Brak daty "ValidFrom" zastepujemy stala data
                                Date locNewCardValidFrom = locNewCard.getFieldDateValue("ValidFrom");
                                if (locNewCardValidFrom == null) {
                                    // A missing ValidFrom on either side is replaced by the same
                                    // fixed instant, so two missing values compare as equal
                                    // instead of throwing.
                                    locNewCardValidFrom = TDateTimeFactory.createDateTime(1L).getTime();
                                }
                                Date locCardValidFrom = locCard.getFieldDateValue("ValidFrom");
                                if (locCardValidFrom == null) {
                                    locCardValidFrom = TDateTimeFactory.createDateTime(1L).getTime();
                                }

                                // Every branch of this chain sets 1, so any match by code leads to
                                // an update whatever the dates or type are. The ValidUntil
                                // comparison still throws if either date is null, and that aborts
                                // the whole write.
                                if (locNewCardValidFrom.compareTo(locCardValidFrom) != 0) {
                                    locOperation = 1;
                                } else if (locNewCard.getFieldDateValue("ValidUntil").compareTo(locCard.getFieldDateValue("Date")) != 0) {
                                    locOperation = 1;
                                } else if (locNewCard.getFieldIntegerValue("CardType").intValue() != locCard.getFieldIntegerValue("CardType").intValue()) {
                                    locOperation = 1;
                                } else {
                                    locOperation = 1;
                                }
                                break;
                            } else {
                                locOperation = 2;
                            }
                        }

                        // An empty card table leaves the loop unentered, so insert is forced here.
                        if (locCardTable.getCount() == 0) {
                            locOperation = 2;
                        }

                        // A blank card code overrides the result of the scan, so such cards are
                        // never written.
                        if (locNewCard.getFieldStringValue("CardCode").trim().length() == 0) {
                            // Nie dajemy kart z pustym numerem karty
                            locOperation = 0;
                        }

                        ArrayList<ISqlDbStatementParam> locParams = new ArrayList<>();

                        switch (locOperation) {
                            case 1:    // Update
                                locParams = addParamsUpdateCard(locNewCard, locOldCust);
                                TSqlDbFactory.write(pConn, updateCardQuery(), locParams, "", false);
                                break;
                            case 2:    // Insert
                                locParams = addParamsCard(locNewCard, locOldCust);
                                TSqlDbFactory.write(pConn, insertCardQuery(), locParams, "", false);
                                break;
                            default:   // Nic
                                break;
                        }
                    }
                }

                // Opisy kontrahenta dotyczay danego kontrahenta, nie karty
                List<Integer> locDescTypes = new ArrayList<>();
                locDescTypes.add(6);
                locDescTypes.add(7);
                locDescTypes.add(11);
                locDescTypes.add(12);
                locDescTypes.add(13);
                locDescTypes.add(14);
                locDescTypes.add(16);
                locDescTypes.add(15);
                locDescTypes.add(10);
                locDescTypes.add(9);
                locDescTypes.add(8);
                // All customer-level descriptions are read once, keyed by type, before any change.
                // The blocks below compare against this snapshot and do not see each other's
                // writes.
                HashMap<Integer, Pos72CustomerDescription> locDescs = Pos72CustomerDescription.readByTypes(pConn, locCustomerId, locDescTypes, false);

                // platnik: true / false
                if (locCustomer2.hasField("OdbPlatnik")
                        && locCustomer2.hasField("DostPlatnik")) {
                    Boolean locPPO = locCustomer2.getFieldBooleanValue("OdbPlatnik");
                    Pos72CustomerDescription locDesc = locDescs.get(6);

                    String locValue = "0";
                    if (locPPO) {
                        locValue = "1";
                    }

                    // For the payer flags, a row is created only when the flag is true. An
                    // existing row is overwritten with "0" rather than deleted, so a false flag
                    // can be stored either as no row or as "0".
                    if (locDesc == null) {
                        if (locPPO) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(6);
                            locDesc.setDescription(locValue);
                            locDesc.store(false, pConn, false);
                        }
                    } else {
                        if (!locDesc.getDescription().equals(locValue)) {
                            locDesc.setDescription(locValue);
                            locDesc.update(pConn);
                        }
                    }

                    locPPO = locCustomer2.getFieldBooleanValue("DostPlatnik");
                    locDesc = locDescs.get(7);

                    locValue = "0";
                    if (locPPO) {
                        locValue = "1";
                    }

                    if (locDesc == null) {
                        if (locPPO) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(7);
                            locDesc.setDescription(locValue);
                            locDesc.store(false, pConn, false);
                        }
                    } else {
                        if (!locDesc.getDescription().equals(locValue)) {
                            locDesc.setDescription(locValue);
                            locDesc.update(pConn);
                        }
                    }
                }

                // czynny podatnik: true / false
                if (locCustomer2.hasField("CzynnyPodatnikUE")
                        && locCustomer2.hasField("CzynnyPodatnikNonUE")
                        && locCustomer2.hasField("CzynnyPodatnikVat")
                        && locCustomer2.hasField("BlokadaSprzedazy")) {
                    Boolean locCPUE = locCustomer2.getFieldBooleanValue("CzynnyPodatnikUE");
                    Pos72CustomerDescription locDesc = locDescs.get(11);

                    // For the active taxpayer flags the logic is reversed. A row holding "0" marks
                    // false, and true deletes that row. A row whose text is not "0" is left alone.
                    if (locCPUE) {
                        if (locDesc != null) {
                            if (locDesc.getDescription().equals("0")) {
                                Pos72CustomerDescription.delete(pConn, locCustomerId, locDesc.getDescType());
                            }
                        }
                    } else if (locDesc == null) {
                        locDesc = new Pos72CustomerDescription();
                        locDesc.setCustomerId(locCustomerId);
                        locDesc.setOrdinal(0);
                        locDesc.setDescType(11);
                        locDesc.setDescription("0");
                        locDesc.store(false, pConn, false);
                    }

                    locCPUE = locCustomer2.getFieldBooleanValue("CzynnyPodatnikNonUE");
                    locDesc = locDescs.get(12);

                    if (locCPUE) {
                        if (locDesc != null) {
                            if (locDesc.getDescription().equals("0")) {
                                Pos72CustomerDescription.delete(pConn, locCustomerId, locDesc.getDescType());
                            }
                        }
                    } else if (locDesc == null) {
                        locDesc = new Pos72CustomerDescription();
                        locDesc.setCustomerId(locCustomerId);
                        locDesc.setOrdinal(0);
                        locDesc.setDescType(12);
                        locDesc.setDescription("0");
                        locDesc.store(false, pConn, false);
                    }

                    // The value is unboxed to int, so a null field throws here and rolls back the
                    // whole customer write.
                    int locVatRate = locCustomer2.getFieldIntegerValue("CzynnyPodatnikVat");
                    locDesc = locDescs.get(13);

                    if (locDesc == null) {
                        locDesc = new Pos72CustomerDescription();
                        locDesc.setCustomerId(locCustomerId);
                        locDesc.setOrdinal(0);
                        locDesc.setDescType(13);
                        locDesc.setDescription(String.valueOf(locVatRate));
                        locDesc.insert(pConn);
                    } else {
                        if (!locDesc.getDescription().equals(String.valueOf(locVatRate))) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(13);
                            locDesc.setDescription(String.valueOf(locVatRate));
                            locDesc.update(pConn);
                        }
                    }

                    boolean locBlokadaSpr = locCustomer2.getFieldBooleanValue("BlokadaSprzedazy");
                    locDesc = locDescs.get(14);

                    // Sales blocking is kept as presence only. A blocked customer gets a row with
                    // "1", and an unblocked customer has the row deleted.
                    if (locBlokadaSpr) {
                        if (locDesc == null) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(14);
                            locDesc.setDescription("1");
                            locDesc.insert(pConn);
                        }
                    } else if (locDesc != null) {
                        Pos72CustomerDescription.delete(pConn, locCustomerId, locDesc.getDescType());
                    }
                }

                // platnik 
                String locName = "PlatnikKontrahenta";
                if (locCustomer2.hasField(locName)) {
                    Integer locPlatnikId = null;
                    if (locCustomer2.getFieldStructValue(locName).hasField("ExtId")) {
                        locPlatnikId = Pos72Customer.wczytajCustomerIdWgExternalId(
                                pConn, locCustomer2.getFieldStructValue(locName).getFieldStringValue("ExtId"), false);
                    }
                    Pos72CustomerDescription locDesc = locDescs.get(8);
                    // An ExtId that does not resolve to a local customer gives a null id and
                    // removes any existing payer row.
                    if (locPlatnikId != null) {
                        if (locDesc == null) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(8);
                            locDesc.setDescription(String.valueOf(locPlatnikId));
                            locDesc.insert(pConn);
                        } else if (locPlatnikId.compareTo(locDesc.getCustomerId()) != 0) {
                            locDesc.setDescription(String.valueOf(locPlatnikId));
                            locDesc.update(pConn);
                        }
                    } else if (locDesc != null) {
                        Pos72CustomerDescription.delete(pConn, locCustomerId, 8);
                    }
                }

                // kontrachent platnikiem 
                locName = "KontrahentPlatnikiem";
                // Only a non-empty list triggers this sync. An empty list leaves the existing
                // payer rows as they are.
                if (locCustomer2.hasField(locName)
                        && locCustomer2.getFieldTableValue(locName).getCount() > 0) {
                    ArrayList<String> locList = new ArrayList<>();
                    UdrTable locDt = (UdrTable) locCustomer2.getFieldTableValue(locName);
                    for (int i = 0; i < locDt.getCount(); i++) {
                        UdrStruct locRow = (UdrStruct) locDt.getValue(i);
                        locList.add(locRow.getFieldStringValue("ExtId"));
                    }
                    HashMap<String, UdrStruct> locPlatnicy = Pos72Customer.wczytajCustomerIdWgExternalId(pConn, locList, false);
                    HashSet<Integer> locPlatnicyId = new HashSet<>();
                    for (UdrStruct locPlatnik : locPlatnicy.values()) {
                        locPlatnicyId.add(locPlatnik.getFieldIntegerValue("customerid"));
                    }
                    // All type-8 rows are read, not just this customer's. Each listed payer whose
                    // id is already a key is kept unchanged. Listed payers without a key get a new
                    // row pointing to this customer.
                    HashMap<Integer, Pos72CustomerDescription> locDescPlatnicy = Pos72CustomerDescription.readByType(pConn, 8, false);

                    for (Integer locPlatnikId : locPlatnicyId) {
                        if (locDescPlatnicy.containsKey(locPlatnikId)) {
                            // remove from list, we did not do anything on this data
                            locDescPlatnicy.remove(locPlatnikId);
                        } else {
                            Pos72CustomerDescription locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locPlatnikId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(8);
                            locDesc.setDescription(String.valueOf(locCustomerId));
                            locDesc.insert(pConn);
                        }
                    }

                    // Rows still in the map, meaning keys not among the listed payers, are deleted
                    // for their own customer id.
                    for (Pos72CustomerDescription locDesc : locDescPlatnicy.values()) {
                        Pos72CustomerDescription.delete(pConn, locDesc.getCustomerId(), 8);
                    }
                }

                // Zgoda na przetwarzanie danych
                locName = "ZgodaPrzetwarzania";
                // A field that is present but holds null is skipped, so consent is left unchanged
                // rather than cleared.
                if (locCustomer2.hasField(locName)
                        && locCustomer2.getFieldObjectValue(locName) != null) {
                    Boolean locZgoda = locCustomer2.getFieldBooleanValue(locName);
                    Pos72CustomerDescription locDesc = locDescs.get(9);

                    String locValue = "0";
                    if (locZgoda) {
                        locValue = "1";
                    }

                    if (locDesc == null) {
                        if (locZgoda) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(9);
                            locDesc.setDescription(locValue);
                            locDesc.store(false, pConn, false);
                        }
                    } else {
                        if (!locDesc.getDescription().equals(locValue)) {
                            locDesc.setDescription(locValue);
                            locDesc.update(pConn);
                        }
                    }
                }

                // CentralnyIdentyfikatorFlotowy
                locName = "CentralnyIdentyfikatorFlotowy";
                if (locCustomer2.hasField(locName)) {
                    String locCentralnyId = locCustomer2.getFieldStringValue(locName);
                    Pos72CustomerDescription locDesc = locDescs.get(10);

                    // For these text descriptions, a null value deletes the row, a new value is
                    // inserted, and changed text is updated.
                    if (locDesc == null) {
                        if (locCentralnyId != null) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(10);
                            locDesc.setDescription(locCentralnyId);
                            locDesc.insert(pConn);
                        }
                    } else if (locCentralnyId == null) {
                        Pos72CustomerDescription.delete(pConn, locDesc.getCustomerId(), locDesc.getDescType());
                    } else if (locDesc.getDescription().compareTo(locCentralnyId) != 0) {
                        locDesc.setDescription(locCentralnyId);
                        locDesc.update(pConn);
                    }
                }

                // OkresRozliczeniowy
                locName = "OkresRozliczeniowy";
                if (locCustomer2.hasField(locName)) {
                    String locOkres = locCustomer2.getFieldStringValue(locName);
                    Pos72CustomerDescription locDesc = locDescs.get(16);

                    if (locDesc == null) {
                        if (locOkres != null) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(16);
                            locDesc.setDescription(locOkres);
                            locDesc.insert(pConn);
                        }
                    } else if (locOkres == null) {
                        Pos72CustomerDescription.delete(pConn, locDesc.getCustomerId(), locDesc.getDescType());
                    } else if (locDesc.getDescription().compareTo(locOkres) != 0) {
                        locDesc.setDescription(locOkres);
                        locDesc.update(pConn);
                    }
                }

                // CzynnyPodatnikVatDataSpr                
                locName = "CzynnyPodatnikVatDataSpr";
                if (locCustomer2.hasField(locName)
                        && locCustomer2.getFieldDateValue(locName) != null) {
                    // The date is stored as eight digits, year then month then day, so equality on
                    // the text is equality on the day.
                    String locDataSpr = TDateTimeFactory.createDateTime(locCustomer2.getFieldDateValue(locName)).toStringFormatted("yyyyMMdd");
                    Pos72CustomerDescription locDesc = locDescs.get(15);

                    if (locDesc == null) {
                        locDesc = new Pos72CustomerDescription();
                        locDesc.setCustomerId(locCustomerId);
                        locDesc.setOrdinal(0);
                        locDesc.setDescType(15);
                        locDesc.setDescription(locDataSpr);
                        locDesc.store(false, pConn, false);
                    } else if (!locDesc.getDescription().equals(locDataSpr)) {
                        locDesc.setDescription(locDataSpr);
                        locDesc.update(pConn);
                    }
                }

                // Typ osoby
                locName = "KthTypOs";
                if (locCustomer2.hasField(locName)) {
                    UdrTable locTypesOld = (UdrTable) locCustomer2.getFieldTableValue(locName);
                    List<String> locTypeList = new ArrayList<>();
                    List<Pos72PersonType> locTypes = new ArrayList<>();
                    for (int i = 0; i < locTypesOld.getCount(); i++) {
                        UdrStruct locRec = (UdrStruct) locTypesOld.getValue(i);
                        locTypeList.add(locRec.getFieldIntegerValue("TypOsId").toString());
                    }

                    // An empty incoming list skips the lookup, so every existing person type link
                    // for this customer is deleted.
                    if (locTypeList.size() > 0) {
                        locTypes = Pos72PersonType.wczytaj(pConn, locTypeList, false);
                    }

                    // If any requested person type is missing locally, this throws and rolls back
                    // the whole customer write.
                    if (locTypes.size() != locTypeList.size()) {
                        throw new ESqlDbException("W bazie lokalnej brakuje typu osoby fizycznej");
                    }

                    List<Pos72CustomerPersonType> locCusTypes = Pos72CustomerPersonType.wczytaj(pConn, locCustomerId);

                    // This brings the links into line with the incoming list. Links that already
                    // exist are taken off locCusTypes, missing ones are inserted, and the
                    // leftovers are deleted below.
                    for (Pos72PersonType t : locTypes) {
                        Pos72CustomerPersonType c = new Pos72CustomerPersonType();
                        c.setCustomerId(locCustomerId);
                        c.setPersonTypeId(t.getPersonTypeId());

                        boolean exist = false;
                        for (Pos72CustomerPersonType r : locCusTypes) {
                            if (Pos72CustomerPersonType.equalsPrimaryKey(c, r)) {
                                // Removing from the list being iterated is only safe because of
                                // the break that follows. Continuing the loop would throw
                                // ConcurrentModificationException.
                                locCusTypes.remove(r);
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            c.insert(pConn);
                        }
                    }

                    for (Pos72CustomerPersonType c : locCusTypes) {
                        Pos72CustomerPersonType.usun(pConn, c.getCustomerId(), c.getPersonTypeId());
                    }
                }

                // Dane o kliencie petrolowym
                dataExchangeUpdatePetrolInfo(locCustomerId, locOldCust, locCustomer2, pConn);

                //Rejestracja samochodow dla petrola
                dataExchangeUpdatePetrolLicensePlate(locCustomerId, locOldCust, locCustomer2, locIsSupportCustomerAccount, pConn, pWarningInfoListener);
            } catch (Throwable t) {
                // Any failure, including runtime errors, is rewrapped as ESqlDbException so the
                // handler below catches it, rolls back and rethrows. Nothing written for this
                // customer survives a failure in any later step.
                throw new ESqlDbException("Dataexchange - Błąd przy dodaniu lub aktualizacji klienta", t);
            }

            locCommitTransaction(pConn);
        } catch (SqlDbNoneTransactionException ex1) {
            throw new ESqlDbException("Dataexchange - Błąd przy dodaniu lub aktualizacji klienta - mie mozna rozpocząć tranzakcji", ex1);
        } catch (ESqlDbException ex2) {
            locRollbackTransaction(pConn);
            throw new ESqlDbException("Dataexchange - Błąd przy dodaniu lub aktualizacji klienta" + ex2.getMessage(), ex2);
        } finally {
            // The connection is released on every path when the caller asks for it, including the
            // early return after the empty commit.
            if (pFreeConn) {
                pConn.release();
            }
        }
    }

}
