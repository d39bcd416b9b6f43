package pl.com.galnolix.pos72db;
import java.util.ArrayList;
import pl.com.galnolix.retail.customers.ECustomerException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Biblioteka do obsługi bazy danych obsługującej powiązane klienty.
 *
 */
public class TDbLibCustomer {

    /**
     * Odczytuje z bazy danych obiekt klienta na podstawie kodu karty.
     *
     * @param resource zasób bazy danych.
     * @param cardCode kod karty.
     * @param idFactory fabryka identyfikatorów.
     * @param ignoreDates ignoruj daty ważności karty klienta
     * @param checkAccount sprawdzanie czy konto do którego jest przypisana
     * karta klienta jest aktywne
     * @param releaseResource czy zwolnić zasób przed wyjściem z metody.
     * @return obiekt klienta odczytany z bazy.
     * @throws ESqlDbException
     * @throws pl.com.galnolix.retail.customers.ECustomerException
     */
    public static UdrStruct customerReadByCardCode(ISqlDbResource resource, String cardCode,
            IUdrIdFactory idFactory, boolean ignoreDates, boolean checkAccount, boolean releaseResource)
            throws ESqlDbException, ECustomerException {
        // Any ECustomerException raised below is rethrown with only its message, so its original
        // stack trace is lost. Every other Throwable, unchecked ones included, surfaces as
        // ESqlDbException.
        try {
            IDateTime now = TDateTimeFactory.createDateTime();
            IDateTime nowDateOnly = now.asDateOnly();
            // ValidUntil is compared with today's date without time, so a card stays valid through
            // its last day. ValidFrom is compared with the full current time, and only when dates
            // are checked and checkAccount is set.
            StringBuilder sql = new StringBuilder(" SELECT CustomerId from CustomerCard ")
                    .append(" WHERE CustomerCard.CardCode=:dCardCode AND CustomerCard.IsActive=1 ")
                    .append((ignoreDates ? " " : " AND (CustomerCard.ValidUntil IS NULL  OR (CustomerCard.ValidUntil IS NOT NULL AND ValidUntil >= :dValidUntil )) "))
                    .append((ignoreDates || !checkAccount ? " " : " AND  (  CustomerCard.ValidFrom IS NULL   OR (CustomerCard.ValidFrom IS NOT NULL AND ValidFrom <= :dValidFrom  ))  "))
                    .append(" AND CustomerId IN (select CustomerId from Customer c where c.IsActive=1) ");
            // The parameters must match the placeholders appended above. dValidUntil is bound only
            // when dates are checked, and dValidFrom only when dates are checked and checkAccount
            // is set.
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
            if (!ignoreDates) {
                params.add(TSqlDbNamedFactory.createParam("dValidUntil", nowDateOnly));
            }
            if (!ignoreDates && checkAccount) {
                params.add(TSqlDbNamedFactory.createParam("dValidFrom", now));
            }

            // The account and invalidation filters are appended after the date filters. They apply
            // even when ignoreDates is true. The invalidation time is taken from the database
            // clock via getdate(), not from now.
            if (checkAccount) {
                sql.append(" AND AccountId IN (SELECT AccountId FROM CustomerAccount acc WHERE acc.IsActive = 1) ");
                sql.append(" and (CustomerCard.Invalidated is null or (CustomerCard.Invalidated is not null and CustomerCard.Invalidated>getdate())) ");
            }

            // A null result means no card matched every filter. The queries that follow only
            // choose which error to throw; this method never returns null.
            UdrStruct dbResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql.toString(), params, null, false);
            if (dbResult == null) {
                // This is checked first, so a card on an inactive account reports that cause even
                // if its dates would also fail.
                if (checkAccount) {
                    // Jeśli karta jest ważna, ale przypisana do nieaktywnego konta, zgłoś osobny błąd
                    String retailCheckAccountSql = " SELECT CustomerId from CustomerCard "
                            + " WHERE CustomerCard.CardCode=:dCardCode and CustomerCard.IsActive=1 "
                            + "        AND (CustomerCard.ValidUntil IS NULL  OR  (CustomerCard.ValidUntil IS NOT NULL AND ValidUntil >= :dValidUntil)) " //-> data waznosci
                            + "  AND (CustomerCard.ValidFrom IS NULL  OR (CustomerCard.ValidFrom IS NOT NULL AND ValidFrom <= :dValidFrom )) "//-> data rozpoczecia ważności
                            + "       AND (CustomerCard.Invalidated is null or (CustomerCard.Invalidated is not null and CustomerCard.Invalidated>getdate())) "//-> inwalidacja karty
                            + "  AND CustomerId IN (select CustomerId from Customer c where c.IsActive=1) "
                            + "  AND AccountId IN (SELECT AccountId FROM CustomerAccount acc WHERE acc.IsActive = 0 AND CustomerCard.AccountId = acc.AccountId)  ";

                    // This query always checks both dates, whatever ignoreDates is, so all three
                    // parameters are bound here.
                    ArrayList checkAccountParams = new ArrayList<>();
                    checkAccountParams.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
                    checkAccountParams.add(TSqlDbNamedFactory.createParam("dValidFrom", now));

                    checkAccountParams.add(TSqlDbNamedFactory.createParam("dValidUntil", nowDateOnly));
                    UdrStruct checkAccountDbResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, retailCheckAccountSql, checkAccountParams, null, false);
                    if (checkAccountDbResult != null) {
                        throw new ECustomerException("Nie znaleziono klienta dla kodu karty: " + cardCode + " (nieaktywne konto do którego przypisana jest karta klienta). ");
                    }
                }
                // sprawdzenie czy upłynął termin ważności karty
                String retailValidUntilSql = "SELECT CustomerId FROM CustomerCard WHERE CardCode=:dCardCode AND IsActive=1  AND (CustomerCard.ValidUntil IS NULL OR (CustomerCard.ValidUntil IS NOT NULL AND ValidUntil >= :dValidUntil )) AND CustomerId in (select CustomerId from Customer c where c.IsActive=1) ";
                // Only the card code, the active flags and ValidUntil are checked here, with the
                // comparison date moved one day ahead. A hit is reported as an expired card.
                ArrayList retailValidUntilParams = new ArrayList<>();
                retailValidUntilParams.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
                // asDateOnly is called again so the shift below starts from a separate value, not
                // from nowDateOnly.
                IDateTime dateToQry = now.asDateOnly();
                dateToQry.addDays(+1);
                retailValidUntilParams.add(TSqlDbNamedFactory.createParam("dValidUntil", dateToQry));

                UdrStruct retailValidUntilDbResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, retailValidUntilSql, retailValidUntilParams, null, false);
                if (retailValidUntilDbResult != null) {
                    throw new ECustomerException("Upłynął termin ważności dla karty o kodzie: " + cardCode);
                }
                // sprawdzenie czy karta nie jest jeszcze aktywna (data rozpoczęcia ważności w przyszłości)
                if (checkAccount) {
                    ArrayList retailNotActivePresentParams = new ArrayList<>();
                    // A card with a NULL ValidFrom also matches here.
                    String retailNotActivePresentSql = "SELECT CustomerId from CustomerCard WHERE CardCode=:dCardCode AND IsActive=1  AND (CustomerCard.ValidFrom IS NULL OR (CustomerCard.ValidFrom IS NOT NULL AND ValidFrom > :dValidFrom )) AND CustomerId IN (select CustomerId FROM Customer c WHERE c.IsActive=1)";
                    retailNotActivePresentParams.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
                    retailNotActivePresentParams.add(TSqlDbNamedFactory.createParam("dValidFrom", now));
                    UdrStruct retailNotActiveDbResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, retailNotActivePresentSql, retailNotActivePresentParams, null, false);
                    if (retailNotActiveDbResult != null) {
                        throw new ECustomerException("Karta " + cardCode + " jest jeszcze nieaktywna. ");
                    }
                }

                // This is reached when none of the diagnostic queries matched.
                throw new ECustomerException("Nie znaleziono klienta dla kodu karty: " + cardCode);
            }
            // CustomerId can come back in more than one key type, so it is normalised through
            // getKeyIdAsInt before the identifier is built. The resource is always passed on
            // unreleased; releasing is left to this method's finally block.
            return TDbLibCustomer.customerReadById(
                    idFactory.createFromInt(UdrFactory.getKeyIdAsInt(dbResult.getFieldObjectValue("CustomerId"))),
                    resource, idFactory, checkAccount, false);
        } catch (ECustomerException e) {
            // This rebuilds the exception from its message only, so the cause chain is dropped.
            throw new ECustomerException(e.getMessage());
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            // The resource is released on every exit path, including thrown exceptions, but only
            // if the caller asked for it.
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Sprawdzenie czy karta podana w parametrze jest oznaczona jako
     * zawieszona
     *
     * @param resource zasób bazy danych.
     * @param cardCode
     * @param idFactory
     * @param checkAccount
     * @param releaseResource czy zwolnić zasób przed wyjściem z metody.
     * @return true jeśli karta jest zawieszona
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static boolean isCustomerCardSuspended(ISqlDbResource resource, String cardCode,
            IUdrIdFactory idFactory, boolean checkAccount, boolean releaseResource)
            throws ESqlDbException {
        // The ValidUntil filter always applies. ValidFrom, invalidation and account activity are
        // checked only with checkAccount.
        try {
            boolean result = false;
            StringBuilder builder = new StringBuilder();
            builder.append(" SELECT CustomerCard.IsSuspended FROM CustomerCard  ")
                    .append(" WHERE CustomerId IN (select CustomerId FROM Customer c WHERE c.IsActive=1)  ")
                    .append(" AND CustomerCard.CardCode=:dCardCode AND CustomerCard.IsActive=1 ")
                    .append(" AND (CustomerCard.ValidUntil IS NULL OR (CustomerCard.ValidUntil IS NOT NULL AND :validUntil <= CustomerCard.ValidUntil  )) ");
            if (checkAccount) {
                // tylko karty przypisane do aktywnego konta
                builder.append(" AND AccountId IN (SELECT AccountId FROM CustomerAccount acc WHERE acc.IsActive=1) ");
                // Here invalidation is compared with the bound Java time, not the database clock.
                builder.append(" AND (CustomerCard.ValidFrom IS NULL OR (CustomerCard.ValidFrom IS NOT NULL AND CustomerCard.ValidFrom <= :validFrom )) ")
                        .append(" AND (CustomerCard.Invalidated IS NULL OR  (CustomerCard.Invalidated IS NOT NULL AND CustomerCard.Invalidated > :Invalidated )) ");
            }
            IDateTime now = TDateTimeFactory.createDateTime();

            // validUntil is always bound. validFrom and Invalidated are bound only with
            // checkAccount, to match the appended clauses.
            ArrayList namedParams = new ArrayList<>();
            namedParams.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
            namedParams.add(TSqlDbNamedFactory.createParam("validUntil", now.asDateOnly()));
            if (checkAccount) {
                namedParams.add(TSqlDbNamedFactory.createParam("validFrom", now));
                namedParams.add(TSqlDbNamedFactory.createParam("Invalidated", now));
            }

            String sql = builder.toString();
            UdrStruct custCard = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, namedParams, null, false);

            // A missing card is reported as ESqlDbException, not ECustomerException as in
            // customerReadByCardCode.
            if (custCard == null) {
                throw new ESqlDbException("Nie znaleziono klienta dla kodu karty: " + cardCode);
            }
            // A NULL IsSuspended makes intValue throw. The catch below turns that into
            // ESqlDbException. Any value other than 1 counts as not suspended.
            Integer isSuspended = custCard.getFieldIntegerValue("IsSuspended");
            result = isSuspended.intValue() == 1;
            return result;

        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Odczytuje z bazy danych datę unieważnienia karty klienta.
     *
     * @param resource zasób bazy danych.
     * @param cardCode kod karty.
     * @param idFactory fabryka identyfikatorów.
     * @param checkAccount czy sprawdzać aktywność konta i daty ważności karty
     * @param releaseResource czy zwolnić zasób przed wyjściem z metody.
     * @return data unieważnienia karty lub null.
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static IDateTime getCustomerCardInvalidated(ISqlDbResource resource, String cardCode,
            IUdrIdFactory idFactory, boolean checkAccount, boolean releaseResource)
            throws ESqlDbException {
        // Without checkAccount, neither card dates nor account activity are checked, and the rows
        // come back in no fixed order.
        try {
            IDateTime result;

            StringBuilder builder = new StringBuilder();
            builder.append("  SELECT CustomerCard.Invalidated FROM CustomerCard   ")
                    .append("  WHERE CustomerCard.CustomerId IN (SELECT CustomerId FROM Customer c WHERE c.IsActive=1) ")
                    .append("  AND CustomerCard.CardCode=:dCardCode AND CustomerCard.IsActive=1 ");
            if (checkAccount) {
                builder.append(" AND CustomerCard.AccountId IN (SELECT AccountId FROM CustomerAccount acc WHERE acc.IsActive=1) ")
                        .append(" AND (CustomerCard.ValidFrom IS NULL OR (CustomerCard.ValidFrom IS NOT NULL AND CustomerCard.ValidFrom <= :validFrom )) ")
                        .append(" AND (CustomerCard.ValidUntil IS NULL OR (CustomerCard.ValidUntil IS NOT NULL AND  :validUntil <= CustomerCard.ValidUntil  )) ")
                        .append(" ORDER BY CustomerCard.Invalidated DESC ");
            }

            ArrayList namedParams = new ArrayList<>();
            namedParams.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
            if (checkAccount) {
                IDateTime now = TDateTimeFactory.createDateTime();
                namedParams.add(TSqlDbNamedFactory.createParam("validFrom", now));
                namedParams.add(TSqlDbNamedFactory.createParam("validUntil", now.asDateOnly()));

            }

            // brak daty unieważnienia dla którejkolwiek karty oznacza wynik null
            boolean isCardPresent = false;
            // If any matching row has a NULL Invalidated, the result is null.
            IDateTime newestInvalidated = null;
            UdrClosableIterator listVal = TSqlDbNamedFactory.readIteratorWithRowConv(resource, builder.toString(), namedParams, null, false);
            while (listVal.next()) {
                UdrStruct custCard = listVal.getCurrentValue();
                isCardPresent = true;
                // The loop stops at the first NULL. Dates met before that NULL are discarded.
                if (custCard.getFieldObjectValue("Invalidated") == null) {
                    newestInvalidated = null;
                    break;
                } else {
                    IDateTime cardInvalidated = TDateTimeFactory.createDateTime(custCard.getFieldDateValue("Invalidated"));
                    // Only dates already in the past are kept. Each later past date overwrites the
                    // previous one, so the result is the last past date in row order. Future dates
                    // leave the result unchanged.
                    if (cardInvalidated.compareTo(TDateTimeFactory.createDateTime()) < 0) {
                        newestInvalidated = cardInvalidated;
                    }

                }
            }
            // The iterator is closed only on the normal path. If an exception is thrown inside the
            // loop, it is left open.
            listVal.close();

            // No rows at all is an error. A card whose dates are all in the future yields null,
            // not an error.
            if (!isCardPresent) {
                throw new ESqlDbException("Nie znaleziono klienta dla kodu karty: " + cardCode);
            }
            result = newestInvalidated;
            return result;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Id konta które jest ustawione dla karty
     *
     * @param resource zasób bazy danych.
     * @param cardCode kod karty.
     * @param idFactory fabryka identyfikatorów.
     * @param releaseResource czy zwolnić zasób przed wyjściem z metody.
     * @return
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static UdrIdentifier getCustomerCardAccountId(ISqlDbResource resource, String cardCode, IUdrIdFactory idFactory, boolean releaseResource)
            throws ESqlDbException {
        // All validity filters apply unconditionally here: active customer, card and account,
        // ValidFrom, ValidUntil as a date only, and Invalidated after now.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(" SELECT CustomerCard.AccountId FROM CustomerCard   ")
                    .append(" WHERE CustomerCard.CustomerId IN (SELECT CustomerId FROM Customer c WHERE c.IsActive=1) ")
                    .append(" AND CustomerCard.CardCode=:dCardCode AND CustomerCard.IsActive=1 ")
                    .append(" AND AccountId IN (SELECT AccountId FROM CustomerAccount acc WHERE acc.IsActive=1) ")
                    .append(" AND (CustomerCard.ValidFrom   IS NULL OR  (CustomerCard.ValidFrom IS NOT NULL AND CustomerCard.ValidFrom <= :validFrom )) ")
                    .append(" AND (CustomerCard.ValidUntil  IS NULL OR  (CustomerCard.ValidUntil IS NOT NULL AND :validUntil <= CustomerCard.ValidUntil )) ")
                    .append(" AND (CustomerCard.Invalidated IS NULL OR  (CustomerCard.Invalidated IS NOT NULL AND CustomerCard.Invalidated > :Invalidated )) ");
            ArrayList namedParams = new ArrayList<>();
            namedParams.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
            IDateTime now = TDateTimeFactory.createDateTime();
            namedParams.add(TSqlDbNamedFactory.createParam("validFrom", now));
            namedParams.add(TSqlDbNamedFactory.createParam("validUntil", now.asDateOnly()));
            namedParams.add(TSqlDbNamedFactory.createParam("Invalidated", now));
            UdrStruct custCard = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, builder.toString(), namedParams, null, false);
            if (custCard == null) {
                throw new ESqlDbException("Nie znaleziono klienta dla kodu karty: " + cardCode);
            }
            // A NULL AccountId makes createFromInt receive null. Whatever that call throws comes
            // back wrapped as ESqlDbException.
            return idFactory.createFromInt(custCard.getFieldIntegerValue("AccountId"));
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Metoda zwraca Id starego konta dla podanego konta na podstawie
     * powiązania kont w tabeli AccountToAccount.
     *
     * @param resource
     * @param accountId
     * @param idFactory
     * @param releaseResource
     * @return Id starego konta lub null
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static UdrIdentifier getCustomerCardAccounMothertId(ISqlDbResource resource, UdrIdentifier accountId, IUdrIdFactory idFactory, boolean releaseResource)
            throws ESqlDbException {
        try {
            UdrIdentifier result;
            StringBuilder builder = new StringBuilder();
            // Only LinkType 0 links are followed, and only where the new account is active and
            // belongs to an existing customer row.
            builder.append(" SELECT AccountToAccount.OldAccountId from AccountToAccount ")
                    .append(" JOIN CustomerAccount  ON CustomerAccount.AccountId = AccountToAccount.NewAccountId ")
                    .append(" JOIN Customer  ON Customer.CustomerId = CustomerAccount.CustomerId ")
                    .append(" WHERE AccountToAccount.LinkType = 0 ")
                    .append(" AND AccountToAccount.NewAccountId = :dAccountId ")
                    .append(" AND CustomerAccount.IsActive = 1  AND CustomerAccount.IsActive = 1 ");
            ArrayList namedParams = new ArrayList<>();
            // The identifier is bound as an int, so it must be convertible by
            // idFactory.getIntFromId.
            namedParams.add(TSqlDbNamedFactory.createParam("dAccountId", idFactory.getIntFromId(accountId)));
            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, builder.toString(), namedParams, null, false);
            // No link is not an error; it yields null.
            if (struct == null) {
                result = null;
            } else {
                // The column is read as BigDecimal by its lower-case name, and intValue drops any
                // fraction and high-order bits.
                result = idFactory.createFromInt(struct.getFieldBigDecimalValue("oldaccountid").intValue());
            }
            return result;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Zwraca rodzaj karty (CardType) dla podanego kodu karty.
     *
     * @param resource
     * @param cardCode kod karty
     * @param idFactory
     * @param checkAccount czy sprawdzać konto
     * @param releaseResource
     * @return rodzaj karty
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static Integer getCustomerCardType(ISqlDbResource resource, String cardCode,
            IUdrIdFactory idFactory, boolean checkAccount, boolean releaseResource)
            throws ESqlDbException {
        try {
            StringBuilder builder = new StringBuilder();
            // This uses the same filter set as isCustomerCardSuspended. ValidUntil always applies,
            // and the rest only with checkAccount.
            builder.append(" SELECT CustomerCard.CardType FROM CustomerCard   ")
                    .append(" WHERE CustomerCard.CustomerId IN (SELECT CustomerId FROM Customer c WHERE c.IsActive=1) ")
                    .append(" AND CustomerCard.CardCode=:dCardCode AND CustomerCard.IsActive=1 ")
                    .append(" AND (CustomerCard.ValidUntil IS NULL OR (CustomerCard.ValidUntil IS NOT NULL AND  :validUntil <= CustomerCard.ValidUntil  )) ");
            if (checkAccount) {
                builder.append(" AND (CustomerCard.ValidFrom IS NULL OR (CustomerCard.ValidFrom IS NOT NULL AND CustomerCard.ValidFrom <= :validFrom )) ")
                        .append(" AND AccountId IN (SELECT AccountId FROM CustomerAccount acc WHERE acc.IsActive=1) ")
                        .append(" AND (CustomerCard.Invalidated IS NULL OR  (CustomerCard.Invalidated IS NOT NULL AND CustomerCard.Invalidated > :Invalidated )) ");
            }
            ArrayList namedParams = new ArrayList<>();
            namedParams.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
            IDateTime now = TDateTimeFactory.createDateTime();
            namedParams.add(TSqlDbNamedFactory.createParam("validUntil", now.asDateOnly()));
            if (checkAccount) {

                namedParams.add(TSqlDbNamedFactory.createParam("validFrom", now));
                namedParams.add(TSqlDbNamedFactory.createParam("Invalidated", now));
            }
            UdrStruct custCard = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, builder.toString(), namedParams, null, false);
            // A card that does not match is an error, never a null result. A matching card with a
            // NULL CardType does return null.
            if (custCard == null) {
                throw new ESqlDbException("Nie znaleziono klienta dla kodu karty: " + cardCode);
            }
            return custCard.getFieldIntegerValue("CardType");
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }
    
    /**
     * Customers are matched only by NumberOrg equality. This query does not check whether the
     * customer is active.
     */
    public static UdrStruct[] customerReadByCarLicensePlate121(ISqlDbResource resource, String numberOrg, IUdrIdFactory idFactory, boolean releaseResource)
            throws ESqlDbException {
        UdrClosableIterator list = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" SELECT LicensePlate.CustomerId FROM LicensePlate ")
                    .append(" JOIN customer ON LicensePlate.CustomerId = Customer.CustomerId ")
                    .append(" WHERE NumberOrg= :dNumberOrg order by LicensePlate.CustomerId ");

            ArrayList namedParams = new ArrayList<>();
            namedParams.add(TSqlDbNamedFactory.createParam("dNumberOrg", numberOrg));
            // The iterator is kept in a field outside the try block so that finally can close it
            // on every path.
            list = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql.toString(), namedParams, null, false);
            ArrayList<Integer> customerList = new ArrayList<Integer>();
            while (list.next()) {
                UdrStruct dbResult = list.getCurrentValue();
                Integer customerId = UdrFactory.getKeyIdAsInt(dbResult.getFieldObjectValue("CustomerId"));

                // The SQL sorts by CustomerId, so the list stays in ascending order. Repeated
                // plates for one customer are collapsed to one entry.
                if (!customerList.contains(customerId)) {
                    customerList.add(customerId);
                }
            }
            // The limit is checked only after all rows are read. With 1001 distinct customers,
            // none are loaded and the call fails.
            if (customerList.size() > 1000) {
                throw new ESqlDbException("Znaleziono więcej niż 1000 pasujących kontrahentów");
            }
            UdrStruct[] result = new UdrStruct[customerList.size()];
            for (int i = 0; i < customerList.size(); i++) {
                UdrIdentifier oneCustomerId = idFactory.createFromInt(customerList.get(i));
                // Each customer is loaded with the account check off, and the resource stays open
                // until finally.
                UdrStruct customer = customerReadById(oneCustomerId, resource, idFactory, false, false);
                result[i] = customer;
            }
            return result;
        } catch (Throwable ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {

           if (list != null) {
                list.close();
            }
            if (releaseResource) {
                resource.release();
            }
        }        
    }

}
