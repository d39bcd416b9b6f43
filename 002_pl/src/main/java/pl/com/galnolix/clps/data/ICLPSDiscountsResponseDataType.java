/*
 * Read-only view of a discounts response: a date, an error code and description, and an array of
 * rules, each with its trigger and discounted products given both as codes and as UdrIdentifier
 * arrays, plus a threshold list. TDaneRegulClm reads the date, error fields and rules from it, and
 * builds one rule object per entry.
 */
package pl.com.galnolix.clps.data;

import pl.com.galnolix.clps.db.ICLPSDbController;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICLPSDiscountsResponseDataType {

	public interface ICLPSThresholdType {
		Double getDiscount_value();
		Double getFrom_value();
		Double getTo_value();
		
		UdrStruct asUdr();
	}

	public interface ICLPSRuleType {
		String[] getDiscountedProductCode();

		UdrIdentifier[] getDiscountedProductId();

		long getPriority();

		long getRuleId();

		String getTimeTo();

		ICLPSThresholdType[] getThresholdList();

		String getTimeFrom();

		String[] getTriggerProductCode();

		UdrIdentifier[] getTriggerProductId();

		String getName();

		/**
		 * The flags are Boolean objects rather than primitives, so an implementation may return
		 * null; IRegulaClm exposes the same flags as primitive boolean.
		 */
		Boolean isAddCardDiscount();

		Boolean isIsCross();

		Boolean isRequireCard();

		String getDiscountType();

		String getScope();
		
		String getType();
	}

	IDateTime getDate();

	long getErrorCode();

	String getErrorDesc();

	ICLPSRuleType[] getRule();

	// odczytuje i ustawia wartosci wszystkich pol typu UdrIdentifier jezeli tylko
	// jest taka mozliwosc
	void findUdrIdentifier(ICLPSDbController dbController);
}
