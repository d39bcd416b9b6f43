package pl.com.galnolix.pos72db;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibCustomer {
    /**
     * Konwerter wiersza zawierajacego tylko date ostatniej modyfikacji klienta.
     */
    private static class TLastUpdateConverter implements UdrRowConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap udrColumnMap) {
            UdrRowConverter.UdrColumnMap newColMap = UdrFactory.createColumnMap();

            newColMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));

            return newColMap;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap udrColumnMap, Object[] srcRow) throws UdrException {

            Object[] dstRow = new Object[1];
            // The source position of LastUpdate is looked up by name in the incoming column map
            // and copied to position 0.
            dstRow[0] = (Date) srcRow[udrColumnMap.get("LastUpdate").getColumnNumber()];

            return dstRow;
        }
    }
    

    

    /**
     * 
     * @param struct struktura z rekordem klienta
     * @param conn tranzakcyjne połączenie z bazą
     * @param customerTableName nazwa tabeli klientów (nieużywana)
     * @param writeMode tryb zapisu (w jaki sposób dane się mają pojawić w bazie - przez synchronizację, aktualizację itp)
     * @param identityInsert czy wstawiać z danego id
     * @param idFactory fabryka identyfikatorów
     * @param writeCardDetails czy zapisywać konto, właściciela i opisy kart
     * @param writeAccountMotherRelations czy synchronizować powiązania kont, typy osób i zgody klienta
     * @param eventJournal dziennik zdarzeń
     * @return zapisana struktura klienta
     * @throws ESqlDbException
     */
    public static UdrStruct customerWriteSynchro(UdrStruct struct, ISqlDbResource conn,
            String customerTableName, TDbLib.WriteMode writeMode, boolean identityInsert,
            final IUdrIdFactory idFactory, boolean writeCardDetails, final boolean writeAccountMotherRelations, IEventJournal eventJournal) throws ESqlDbException {
        try {
            locStartTransaction(conn);
            ArrayList params = new ArrayList<>();
            try {
                String customerAcountSynch = "customeraccountsynch";
                boolean customerHasLoyaltyPoints = struct.hasField("LoyaltyPoints") && struct.getFieldBigDecimalValue("LoyaltyPoints") != null;
                boolean hasDiscountRate = struct.hasField("DiscountRate") && struct.getFieldBigDecimalValue("DiscountRate") != null;
                // The positional index of the first parameter after the field parameters from
                // addParams. It is 33 with loyalty points, else 32, plus one more with a discount
                // rate. It must match the column list that addParams and the query builders
                // produce for the same two flags.
                int paramCnt = customerHasLoyaltyPoints ? 33 : 32;
                if (hasDiscountRate) {
                    paramCnt += 1;
                }


                // SYNCHRONIZATION inserts blindly, without first checking whether the customer
                // exists. Any duplicate-key error surfaces as ESqlDbException, which rolls back
                // the whole transaction.
                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {

                    params = addParams(struct, customerHasLoyaltyPoints, hasDiscountRate);
                    // Creation goes at the next free position, and CustomerId follows it. This
                    // order must match the placeholder order in insertWithIdWithDateQuery.
                    params.add(TSqlDbFactory.createParam(paramCnt, struct.getFieldDateValue("Creation")));
                    paramCnt++;
                    params.add(TSqlDbFactory.createParam(paramCnt, 	idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId"))));

                    // With identityInsert, IDENTITY_INSERT is switched on in the same batch, so
                    // the explicit CustomerId can be written into the identity column.
                    String query = (identityInsert ? " SET IDENTITY_INSERT customer ON; " : "")
                            + insertWithIdWithDateQuery(false, customerHasLoyaltyPoints, hasDiscountRate);
                    TSqlDbFactory.write(conn, query, params, "", false);
                }

                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                    //sprawdzanie czy dane są w bazie
                    boolean find = false;

                    // The existence check relies on readStructWithRowConv throwing ESqlDbException
                    // when no row is found. Any other read failure is swallowed here too and
                    // treated as "not found", so an insert is attempted.
                    try {
                        UdrStruct customer = TSqlDbFactory.readStructWithRowConv(conn, getIsCustomer(),
                                TSqlDbFactory.createOneIntIdParamList(struct.getFieldIdentifierValue("CustomerId"), idFactory),
                                new TLastUpdateConverter(), "", false);
                        find = true;

                        //przy regeneracji bazy nie nadpisujemy klienta nowszego niż przesłany
                        if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                            // The stored row is kept when its LastUpdate is strictly later than
                            // the incoming one. With equal timestamps the incoming record still
                            // overwrites it.
                            if (customer.getFieldDateValue("LastUpdate").after(struct.getFieldDateValue("LastUpdate"))) {
                                // Returns before the commit at the end, and skips cards, accounts
                                // and every relation below.
                                return struct;
                            }
                        }
                    } catch (ESqlDbException e) {
                        // brak klienta w bazie - zostanie wstawiony
                    }

                    params = addParams(struct, customerHasLoyaltyPoints, hasDiscountRate);
                    params.add(TSqlDbFactory.createParam(paramCnt, struct.getFieldDateValue("Creation")));
                    paramCnt++;

                    // sqlUpdate is true only for REGENERATEDATABASE. It adds the LastUpdate
                    // parameter before CustomerId, and the query builder must then include that
                    // column. For example, with loyalty points and no discount rate: Creation is
                    // 33, LastUpdate 34, CustomerId 35.
                    boolean sqlUpdate = false;
                    if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                        params.add(TSqlDbFactory.createParam(paramCnt, struct.getFieldDateValue("LastUpdate")));
                        paramCnt++;
                        params.add(TSqlDbFactory.createParam(paramCnt,	idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId"))));
                        sqlUpdate = true;
                    } else {
                        params.add(TSqlDbFactory.createParam(paramCnt,
                                idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId"))));
                    }
                    if (!find) {
                        String insertQuery = (identityInsert ? " SET IDENTITY_INSERT customer ON; " : "") + insertWithIdWithDateQuery(sqlUpdate, customerHasLoyaltyPoints, hasDiscountRate);
                        TSqlDbFactory.write(conn, insertQuery, params, "", false);
                    } else {
                        // Both branches reuse the same parameter list. The update query therefore
                        // has to expect CustomerId as the last parameter, in the same position as
                        // the insert.
                        String insertQuery = (identityInsert ? " SET IDENTITY_INSERT customer ON; " : "") + updateWithDateQuery(sqlUpdate, customerHasLoyaltyPoints, hasDiscountRate);
                        TSqlDbFactory.write(conn, insertQuery, params, "", false);
                    }
                }

                // konta klienta
                if (struct.hasField(customerAcountSynch)) {
                    UdrTable customerAccounts = struct.getFieldTableValue(customerAcountSynch);
                    for (int idx = 0; idx < customerAccounts.getCount(); idx++) {
                        UdrStruct accountStruct = (UdrStruct) customerAccounts.getValue(idx);
                        Pos72CustomerAccount account = new Pos72CustomerAccount( accountStruct);
                        // The external id is cleared before storing, so the value in the incoming
                        // account struct is never written.
                        account.setExternalId(null);
                        account.store(true, identityInsert, conn, false);
                    }
                }

                //zapisywanie kart klientow
                if (struct.hasField("Cards")) {
                    UdrTable customerCardsTable = struct.getFieldTableValue("Cards");

                    Integer customerId = idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId"));

                    for (int idx = 0; idx < customerCardsTable.getCount(); idx++) {
                        UdrStruct cardStruct = (UdrStruct) customerCardsTable.getValue(idx);
                        Pos72CustomerCard newCustomerCard = new Pos72CustomerCard();

                        // IsDeleted maps inversely to IsActive. A deleted card is stored as
                        // inactive (0), not removed.
                        newCustomerCard.setIsActive(cardStruct.getFieldBooleanValue("IsDeleted") ? 0 : 1);
                        newCustomerCard.setCardCode(cardStruct.getFieldStringValue("CardCode"));
                        // CardType defaults to 0 when the field is absent. Lock maps to
                        // IsSuspended as 1 or 0.
                        newCustomerCard.setCardType(cardStruct.hasField("CardType") ? cardStruct.getFieldIntegerValue("CardType") : 0);
                        newCustomerCard.setCustomerId(customerId);
                        newCustomerCard.setIsSuspended(cardStruct.getFieldBooleanValue("Lock") ? 1 : 0);
                        newCustomerCard.setCustomerCardId(idFactory.getIntFromId(cardStruct.getFieldIdentifierValue("CustomerCardId")));

                        if (cardStruct.hasField("ValidFrom") && cardStruct.getFieldDateValue("ValidFrom") != null) {
                            newCustomerCard.setValidFrom(TDateTimeFactory.createDateTime(cardStruct.getFieldDateValue("ValidFrom")));
                        }
                        if (cardStruct.hasField("Date") && cardStruct.getFieldDateValue("Date") != null) {
                            newCustomerCard.setValidUntil(TDateTimeFactory.createDateTime(cardStruct.getFieldDateValue("Date")));
                        }
                        // Unlike ValidFrom and Date, Invalidated is only checked for presence, not
                        // for null. A null date is passed straight to createDateTime.
                        if (cardStruct.hasField("Invalidated")) {
                            newCustomerCard.setInvalidated(TDateTimeFactory.createDateTime(cardStruct.getFieldDateValue("Invalidated")));
                        }

                        // Without writeCardDetails, account, owner and descriptions are left unset
                        // on the card object before store.
                        if (writeCardDetails) {
                            Integer accountId = null;
                            if (cardStruct.getFieldIdentifierValue("AccountId") != null) {
                                accountId = idFactory.getIntFromId(cardStruct.getFieldIdentifierValue("AccountId"));
                            }

                            newCustomerCard.setAccountId(accountId);
                            newCustomerCard.setOwner(cardStruct.getFieldStringValue("Owner"));

                            newCustomerCard.setDesc1(cardStruct.getFieldStringValue("Desc1"));
                            newCustomerCard.setDesc2(cardStruct.getFieldStringValue("Desc2"));
                        }

                        newCustomerCard.store(true, identityInsert, conn, false);
                    }
                }
                //nazwy kierowcow
                if (struct.hasField("CarDriverNames")) {
                    UdrTable carDrivers = struct.getFieldTableValue("CarDriverNames");
                    String desc = "";
                    for (int idx = 0; idx < carDrivers.getCount(); idx++) {
                        // Semicolons are stripped from each name because ";" is the separator of
                        // the joined string. For example, "A;B" and "C" give "AB;C".
                        String carDriver = ((String) carDrivers.getValue(idx)).replace(";", "");
                        // No separator goes before an empty name. A first empty entry can still be
                        // followed by ";". For example, "", "X" gives ";X".
                        if (idx > 0 && carDriver.length() > 0) {
                            desc = desc + ";";
                        }
                        desc = desc + carDriver;
                    }
                    // An all-empty list writes nothing, so an existing description of type 2 is
                    // left unchanged.
                    if (desc.length() > 0) {
                        TDbLibCustomerDescription.write(conn, idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId")), 2, desc, true, false);
                    }
                }

                if (struct.hasField("CustomerDescription")) {
                    UdrTable descriptionTable = struct.getFieldTableValue("CustomerDescription");
                    for (int idx = 0; idx < descriptionTable.getCount(); idx++) {
                        UdrStruct descriptionStruct = (UdrStruct) descriptionTable.getValue(idx);
                        Pos72CustomerDescription newCustomerDescription = new Pos72CustomerDescription(descriptionStruct);
                        newCustomerDescription.store(true, conn, false);
                    }
                }

                //synchronizacja powiązań konto do konta (dla matek)
                if (writeAccountMotherRelations && struct.hasField("customeraccountmother")) {
                    //pobieranie z bazy wpisow - bo usuwam jak przesylam
                    ArrayList<Pos72AccountToAccount> accounMothertList = Pos72AccountToAccount.readAccountsMotherForCustomer(conn, idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId")), false);
                    UdrTable accountsTable = struct.getFieldTableValue("customeraccountmother");
                    for (int idx = 0; idx < accountsTable.getCount(); idx++) {
                        UdrStruct accountStruct = (UdrStruct) accountsTable.getValue(idx);
                        Pos72AccountToAccount account = new Pos72AccountToAccount();
                        account.setNewAccountId(TNumbersFactory.createNumber(accountStruct.getFieldBigDecimalValue("newaccountid")).asInteger());
                        account.setOldAccountId(TNumbersFactory.createNumber(accountStruct.getFieldBigDecimalValue("oldaccountid")).asInteger());
                        account.setLinkType(0);
                        boolean accountExist = false;
                        for (Pos72AccountToAccount accountVetsch : accounMothertList) {
                            if (Pos72AccountToAccount.equalsPrimaryKey(account, accountVetsch)) {
                                // Update only when the key matches but the other fields differ.
                                // Identical links cause no write.
                                if (!Pos72AccountToAccount.equalsOthersField(account, accountVetsch)) {
                                    account.update(conn, false);
                                }
                                accountExist = true;
                                // Removing during the for-each is safe here only because the loop
                                // breaks right away.
                                accounMothertList.remove(accountVetsch);
                                break;
                            }
                        }
                        if (!accountExist) {
                            try {
                                // A new link is stored only when the mother account (old id)
                                // exists locally. Errors are printed and skipped, so one bad link
                                // does not roll back the customer.
                                if (Pos72CustomerAccount.wczytajWgId(conn, account.getOldAccountId(), false, false) != null){
                                    account.store(true, conn, false);
                                    eventJournal.logEvent(Level.INFO, "Utworzenie w bazie lokalnej powiązania z kontem matką["+account.getOldAccountId()+"], dla konta o identyfikatorze ["+account.getNewAccountId()+"]");
                                }
                            } catch (Exception ex) {
                               ex.printStackTrace();
                            }
                        }
                    }
                    // The links left in the list were not in the incoming data. They are deleted
                    // by new account id, which may remove every link of that account.
                    for (Pos72AccountToAccount accountVetsch : accounMothertList) {
                        Pos72AccountToAccount.deleteAccountToAccount(conn, accountVetsch.getNewAccountId(), false);
                        eventJournal.logEvent(Level.INFO, "Usunięcię z bazy lokalnej powiązania z kontem matką, dla konta o identyfikatorze ["+accountVetsch.getNewAccountId()+"]");
                    }
                }
                // synchronizacja powiązań konto do konta (dla dzieci)
                if (writeAccountMotherRelations && struct.hasField("customeraccountChild")) {
                    ArrayList<Pos72AccountToAccount> accounChildList = Pos72AccountToAccount.readAccountsChildForCustomer(conn, idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId")), false);
                    UdrTable accountsTable = struct.getFieldTableValue("customeraccountChild");
                    for (int idx = 0; idx < accountsTable.getCount(); idx++) {
                        UdrStruct accountStruct = (UdrStruct) accountsTable.getValue(idx);
                        Pos72AccountToAccount account = new Pos72AccountToAccount();
                        account.setNewAccountId(TNumbersFactory.createNumber(accountStruct.getFieldBigDecimalValue("newaccountid")).asInteger());
                        account.setOldAccountId(TNumbersFactory.createNumber(accountStruct.getFieldBigDecimalValue("oldaccountid")).asInteger());
                        account.setLinkType(0);
                        boolean accountExist = false;
                        for (Pos72AccountToAccount accountChild : accounChildList) {
                            if (Pos72AccountToAccount.equalsPrimaryKey(account, accountChild)) {
                                accountExist = true;
                                break;
                            }
                        }
                        if (!accountExist) {
                            try {
                                // For child links, the existence check uses the new account id
                                // rather than the old one.
                                if (Pos72CustomerAccount.wczytajWgId(conn, account.getNewAccountId(), false, false) != null){
                                    account.store(true, conn, false);
                                    eventJournal.logEvent(Level.INFO, "Utworzenie w bazie lokalnej powiązania z kontem matką["+account.getOldAccountId()+"], dla konta o identyfikatorze ["+account.getNewAccountId()+"]");
                                }
                            } catch (Exception ex) {
                               ex.printStackTrace();
                            }
                        }
                    }
                }
                
                
                // synchronizacjia typów osób przypisanych do klienta
                String personTypeField = "customerpersontypesynch";
                // Person types follow the same rule as mother links: insert the missing ones,
                // delete stored ones that were not sent. customerId is read from each row, not
                // from the customer struct.
                if (writeAccountMotherRelations && struct.hasField(personTypeField)) {
                    //pobieranie z bazy wpisow - bo usuwam jak przesylam
                    List<Pos72CustomerPersonType> customerPersonTypeList = Pos72CustomerPersonType.wczytaj(conn, idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId")));
                    UdrTable accountsTable = struct.getFieldTableValue(personTypeField);
                    for (int idx = 0; idx < accountsTable.getCount(); idx++) {
                        UdrStruct accountStruct = (UdrStruct) accountsTable.getValue(idx);
                        Pos72CustomerPersonType customerPersonType = new Pos72CustomerPersonType();
                        customerPersonType.setCustomerId(accountStruct.getFieldBigDecimalValue("customerId").intValue());
                        customerPersonType.setPersonTypeId(accountStruct.getFieldBigDecimalValue("persontypeid").intValue());
                        boolean foundCPT = false;
                        for (Pos72CustomerPersonType cptVetsch : customerPersonTypeList) {
                            if (Pos72CustomerPersonType.equalsPrimaryKey(customerPersonType, cptVetsch)) {
                                foundCPT = true;
                                customerPersonTypeList.remove(cptVetsch);
                                break;
                            }
                        }
                        if (!foundCPT) {
                            customerPersonType.insert(conn);
                        }
                    }
                    for (Pos72CustomerPersonType cptVetsch : customerPersonTypeList) {
                        Pos72CustomerPersonType.usun(conn, cptVetsch.getCustomerId(), cptVetsch.getPersonTypeId());
                    }
                }
                
                
                // synchronizacjia zgód klienta
                String consentField = "customerconsentsynch";
                // Consents are inserted or updated by primary key, and stored consents that were
                // not sent are kept.
                if (writeAccountMotherRelations && struct.hasField(consentField)) {
                    ArrayList<Pos72ConsentStatus> customerConsentList = Pos72ConsentStatus.readByCustomerId(conn, idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId")));
                    UdrTable ccTable = struct.getFieldTableValue(consentField);
                    for (int idx = 0; idx < ccTable.getCount(); idx++) {
                        UdrStruct ccStruct = (UdrStruct) ccTable.getValue(idx);
                        Pos72ConsentStatus consentStatus= new Pos72ConsentStatus();
                        consentStatus.setConsentId(ccStruct.getFieldBigDecimalValue("consentid").intValue());
                        consentStatus.setCustomerId(ccStruct.getFieldBigDecimalValue("customerId").intValue());
                        consentStatus.setExternalId(ccStruct.getFieldStringValue("ExternalId"));
                        consentStatus.setOperationDateStr(ccStruct.getFieldStringValue("operationDateStr"));
                        consentStatus.setVersion(ccStruct.getFieldStringValue("version"));
                        consentStatus.setLastUpdate(TDateTimeFactory.createDateTime(ccStruct.getFieldDateValue("lastupdate")));
                        consentStatus.setStatus(ccStruct.getFieldIntegerValue("status"));
                        boolean foundConsent = false;
                        for (Pos72ConsentStatus ccVetsch : customerConsentList) {
                            if (Pos72ConsentStatus.equalsPrimaryKey(ccVetsch, consentStatus)) {
                                foundConsent = true;
                                break;
                            }
                        }
                        if (!foundConsent) {
                            consentStatus.insert(conn);
                        }else{
                            consentStatus.update(conn);
                        }
                    }
                }
                
                
            } catch (UdrException ex) {
                // UdrException from reading fields is converted so that the ESqlDbException
                // handler below rolls back.
                throw new ESqlDbException("Błąd w funkcji customerWrite", ex);
            }
            // Commit happens only when no exception escaped. Every write above shares this single
            // transaction.
            locCommitTransaction(conn);
            return struct;
        } catch (SqlDbNoneTransactionException ex) {
            locRollbackTransaction(conn);
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite", ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            locRollbackTransaction(conn);
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite" + ex.getMessage(), ex);
        }

    }

    
    /**
     * Wczytuje liste kart dla danego klienta.
     * @param customerId indetyfikator klienta
     * @param conn połączenie do bazy danych
     * @param releaseResource okresla czy zwolnic polaczenie z baza.
     * @return lista kart
     */
    public static UdrTable customerCardReadByCustomerId(int customerId, ISqlDbResource conn, boolean releaseResource) throws ESqlDbException {
        // Reads all cards of a customer into a table of structs. An empty result gives an empty
        // table, not null.
        UdrClosableIterator it = null;
        try {
            ArrayList params = new ArrayList<>();

            params.add(TSqlDbNamedFactory.createParam("customerId", customerId));
            it = TSqlDbNamedFactory.readIteratorWithRowConv(conn, selectCardByCustomerIdQuery(), params, new TCustomerCardsUdrRowConverter(), false);
            TBaseUdrTable cards = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (it.next()) {
                UdrStruct result = it.getCurrentValue();
                cards.addElement(result);
            }
            return cards;
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // The connection is released before the iterator is closed, and only on request.
            if (releaseResource && conn != null) {
                conn.release();
            }
            if (it != null) {
                it.close();
            }
        }
    }

    /**
     * Zwraca zapytanie do wczytania karty na podstawie pełnego jego numeru.
     * @param walidLogAccount czy konto karty musi mieć status aktywny
     * @return zapytanie sql
     */
    public static String selectCardByCardCodeQuery(boolean walidLogAccount) {
        // Only active cards of active customers match. ORDER BY makes the lowest CustomerCardId
        // come first when a code is duplicated.
        String query = "SELECT CustomerCardId,IsActive,CardCode,CardType,ValidFrom,ValidUntil,CustomerId,IsSuspended FROM  CustomerCard cc where CardCode=? AND cc.isactive=1 "
                + " AND cc.customerid in (SELECT customerid FROM customer WHERE isactive=1) ";
        if (walidLogAccount) {
            // Cards with a null AccountId are excluded when walidLogAccount is true.
            query += " AND cc.AccountId in (SELECT AccountId From CustomerAccount WHERE CustomerAccount.AccountId=CC.AccountId AND CustomerAccount.IsActive=1 ) ";
        }
        query += " ORDER BY CustomerCardId ";
        return query;
    }

    /**
     * Wczytuje karte z bazy danych na podstawie pelnego jej numeru.
     * @param cardCode pełny numer karty
     * @param walidLogAccount czy konto musi mieć status aktywny
     * @param conn połączenie do bazy
     * @param releaseResource czy zwolnic połączenie
     * @return struktura z karta
     * @throws ESqlDbException 
     */
    public static UdrStruct customerCardReadByCardId(String cardCode, boolean walidLogAccount, ISqlDbResource conn, boolean releaseResource) throws ESqlDbException {

        try {

            ArrayList params = new ArrayList<>();

            params.add(TSqlDbFactory.createParam(1, cardCode));
            // releaseResource is passed to the reader, so release is decided there. Only the first
            // row is returned, or null when there are none.
            UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(conn, selectCardByCardCodeQuery(walidLogAccount), params, new TCustomerCardsUdrRowConverter(), releaseResource);

            if (it.next()) {
                UdrStruct customerCard = it.getCurrentValue();
                // The iterator is closed on both return paths. If an exception is thrown, it is
                // left unclosed.
                it.close();
                return customerCard;
            }

            it.close();
            return null;
        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd w funkcji customerCardReadByCardId", ex);
        }
    }

    
}
