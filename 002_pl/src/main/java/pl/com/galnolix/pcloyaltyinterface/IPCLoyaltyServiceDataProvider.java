/*
 * Declares the storage and configuration operations a loyalty service needs from its host. These
 * cover reading offline transactions, storing offline point balances, reading and importing web
 * discount rules with their import time, tracking rules and graphics whose import did not
 * complete, reading and writing config values, and producing request ids and document numbers.
 * Many methods declare a plain Exception, so implementations may fail with any checked exception.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7dataexchange.base.IPosImportData;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.AWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPCLoyaltyServiceDataProvider 
{
	UdrClosableIterator readOfflineTransaction();
	void writeOfflinePoints(int requestId, int accountNumber, INumber balance, IDateTime timeStamp, INumber pointsChange) throws Exception;
	IWebLoyaltyDiscountRule[] readWebLoyaltyDiscountRules(Integer discountType);
	IPosImportData.IRuleImportStatus writeWebRule(TRPCLRegulaEntry regulaEntry, AWebLoyaltyDiscountRule.ImportRuleType importRuleType) throws Exception;
	IDateTime readWebRuleTimeImport() throws Exception;
	void writeWebRuleTimeImport(IDateTime timeImport) throws Exception;
	INumber getRequestId() throws Exception;
	/**
	 * Counterpart to getRequestId whose only declared checked exception is
	 * TPCLoyaltyRequestIdException, so callers can catch that type alone.
	 */
	INumber getRequestIdWithThrow() throws TPCLoyaltyRequestIdException;
	void removeAllWebRule() throws Exception;
	ArrayList<Integer> readInCompletedImportedRule();
	void writeInCompletedImportedRule(Integer [] value);
	ArrayList<Integer> readIncompletedImportedGraphicsForRule();
	void writeIncompletedImportedGraphicsForRule(Integer [] value);
	void writeImagesForSavedRules(String value);
	void repairInvalidExternalIdInt5OnPointsRule();
	String readConfigValue(String configGroup, String configParam) throws Exception;
	void writeConfigValue(String configGroup, String configParam, String value) throws Exception;
	String prepareDocNumber(ISaleTransactionInfo info);
	void setParams(boolean pendingRequestMode, boolean pendingBatchMode);
	void closeConnection();
}
