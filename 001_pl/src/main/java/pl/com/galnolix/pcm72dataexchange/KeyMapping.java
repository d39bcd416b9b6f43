/*
 * Two-way translation between internal Pcm integer ids and external string ids for customers,
 * currencies, operators, payment forms and products, plus a one-way external-to-internal lookup
 * for stawka ids. Every method may throw ESqlDbException, which implementations also use when no
 * mapping exists.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.sqldb.ESqlDbException;

public interface KeyMapping {

    int getPcmKontrId(String customerExternalId) throws ESqlDbException;

    String getCurrencyExternalId(int currencyInternalId) throws ESqlDbException;

    int getPcmWalId(String currencyExternalId) throws ESqlDbException;

    int getPcmStawka(String stawkaExternalId) throws ESqlDbException;

    String getCustomerExternalId(int customerInternalId) throws ESqlDbException;

    String getOperatorExternalId(int operatorInternalId) throws ESqlDbException;

    String getPaymentFormExternalId(int paymentFormInternalId) throws ESqlDbException;

    String getProductExternalId(int productInternalId) throws ESqlDbException;

    int getPcmPlatId(String paymentFormExternalId) throws ESqlDbException;

    int getPcmTowId(String productExternalId) throws ESqlDbException;

    int getPcmUzId(String operatorExternalId) throws ESqlDbException;

}
