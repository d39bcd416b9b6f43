package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.Date;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

@SuppressWarnings({"unchecked", "rawtypes"})
public class TDbLibCustomer {

    //zwraca wyrażenie query do odczytu Customers wraz listą pomocniczych
    //tabel extended gdy wymaga synchronizacji kont
    static public UdrClosableIterator customerReadListForBuffer(boolean pos72, boolean spreadSheet, ISqlDbResource dbResource, IUdrIdFactory idFactory) throws ESqlDbException {
        ArrayList params = new ArrayList<ISqlDbStatementParam>();
        String[] keys;
        keys = new String[1];
        keys[0] = "CustomerId";
        TMultisetCustomerConverter customerConverter = new TMultisetCustomerConverter(dbResource, idFactory, pos72, spreadSheet);

        // CustomerId is the key the converter uses to match extension rows to customer rows.
        customerConverter.setKeyFields(keys);
        // The same params list is passed to every query, so none of these queries may contain
        // placeholders while it stays empty.
        customerConverter.addExtIterator("CustomerCard", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectQueryCard(pos72), params, null, false));
        customerConverter.addExtIterator("CustomerDescription", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectQueryDesc(false), params, null, false));
        // License plates are read only for pos72, and the account, person type and consent tables
        // only when spreadSheet is also set.
        if (pos72) {
            customerConverter.addExtIterator("LicensePlateTable", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectLicensePlate(false), params, null, false));

            if (spreadSheet) {
                customerConverter.addExtIterator("CustomerAccountSynch", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectCustomerAccount(false), params, null, false));
                customerConverter.addExtIterator("CustomerAccountMother", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectCustomerAccountMother(false), params, null, false));
                customerConverter.addExtIterator("CustomerAccountChild", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectCustomerAccountChild(false), params, null, false));
                customerConverter.addExtIterator("CustomerPersonTypeSynch", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectCustomerPersonType(false), params, null, false));
                customerConverter.addExtIterator("CustomerConsentSynch", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectCustomerConsent(false), params, null, false));
            }
        }
        // The main query is read last with the converter attached, so each customer row is
        // combined with the extension rows registered above under their names.
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectQueryMainOnlyActive(), params, customerConverter, true);
    }

    // This builds positional parameters 1 to 8, and their order must match the placeholders of the
    // card update statement.
    private static ArrayList<ISqlDbStatementParam> addParamsUpdateCard(UdrStruct card, UdrStruct customer) throws UdrException {
		ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
    	try {
            params.add(TSqlDbFactory.createParam(1, 1)); 		
            params.add(TSqlDbFactory.createParam(2, card.getFieldStringValue("CardCode")));
            if (card.hasField("CardType")) {
                params.add(TSqlDbFactory.createParam(3, card.getFieldIntegerValue("CardType")));
			} else {
                // When CardType is missing, 0 is bound in its place.
                params.add(TSqlDbFactory.createParam(3, 0));
			}
            if (card.hasField("ValidFrom")) {
                params.add(TSqlDbFactory.createParam(4, card.getFieldDateValue("ValidFrom")));
			} else {
                // When ValidFrom is missing, the current time is used.
                params.add(TSqlDbFactory.createParam(4, (new Date())));
			}
            // The customer identifier is converted to the integer key stored in the database.
            params.add(TSqlDbFactory.createParam(5, getIdFactory().getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
            // The Lock boolean is stored as 1 for true and 0 for false.
            params.add(TSqlDbFactory.createParam(6, (card.getFieldBooleanValue("Lock") ? 1 : 0)));
            if (card.hasField("ValidUntil")) {
                params.add(TSqlDbFactory.createParam(7, card.getFieldDateValue("ValidUntil")));
			} else {
                // When ValidUntil is missing, it also gets the current time, so such a card has
                // equal from and until values, up to the moment each Date was created.
                params.add(TSqlDbFactory.createParam(7, (new Date())));
			}
            // CardCode is bound a second time at position 8, after the values it is bound with at
            // position 2.
            params.add(TSqlDbFactory.createParam(8, card.getFieldStringValue("CardCode")));

		} catch (UdrException ex) {
			throw ex;
		}
        return params;
	}


    // The parameters are bound by position, so their order must follow the card statement.
    private static ArrayList<ISqlDbStatementParam> addParamsCard(UdrStruct card, UdrStruct customer) throws UdrException {
		ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
    	try {
            params.add(TSqlDbFactory.createParam(1, 1)); 		
            params.add(TSqlDbFactory.createParam(2, card.getFieldStringValue("CardCode")));
            if (card.hasField("CardType")) {
                params.add(TSqlDbFactory.createParam(3, card.getFieldIntegerValue("CardType")));
			} else {
                params.add(TSqlDbFactory.createParam(3, 0));
			}
            if (card.hasField("ValidFrom")) {
                params.add(TSqlDbFactory.createParam(4, card.getFieldDateValue("ValidFrom")));
			} else {
                params.add(TSqlDbFactory.createParam(4, (new Date())));
			}
            if (card.hasField("Date")) {
                //co z DateFrom
                params.add(TSqlDbFactory.createParam(5, card.getFieldDateValue("Date")));
			}
            if (card.hasField("DateUntil")) {
                params.add(TSqlDbFactory.createParam(5, card.getFieldDateValue("DateUntil")));
			} else {
                params.add(TSqlDbFactory.createParam(5, (new Date())));
			}
            if (card.hasField("ValidUntil")) {
                params.add(TSqlDbFactory.createParam(5, card.getFieldDateValue("ValidUntil")));
			}
            params.add(TSqlDbFactory.createParam(6, getIdFactory().getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
            params.add(TSqlDbFactory.createParam(7, (card.getFieldBooleanValue("Lock") ? 1 : 0)));

		} catch (UdrException ex) {
			throw ex;
		}
        return params;
	}

    private static String multiSelectLicensePlate(boolean onlyKParam) {
        String query;
       query 
                = ""
                + "  SELECT LicensePlate.CustomerId,LicensePlate.NumberFormat,LicensePlate.NumberOrg,LicensePlate.PlateType, LicensePlateCard.CustomerCardId  "
                + " FROM   LicensePlate LEFT JOIN LicensePlateCard "
                + ""
                + " ON (LicensePlateCard.CustomerId = LicensePlate.CustomerId AND LicensePlateCard.NumberFormat = LicensePlate.NumberFormat)  "
                + "";
        // With onlyKParam the query gets a :dLastUpdate placeholder, and the caller must then bind
        // it.
        if (onlyKParam) {
            query += " where LicensePlate.CustomerId in (select CustomerId from Customer where LastUpdate > :dLastUpdate)";
        }

        // The rows are ordered by CustomerId, the key field set on the converter, so plates come
        // grouped per customer.
        query += " ORDER BY LicensePlate.CustomerId ";
        return query;
    }

}
