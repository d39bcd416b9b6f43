/*
 * Holds a discounts rule set of date, error code, error description and an array of TRegulaClm
 * rules, and converts it to and from a UdrStruct. It is built from a discounts response, empty, or
 * from a UdrStruct, and asUdr writes the same field names Data, ErrorDesc, ErrorCode and Rules
 * that the UdrStruct constructor reads.
 */
package pl.com.galnolix.clps.data;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TDaneRegulClm implements IDaneRegulClm {
	private IDateTime locData;
	private long locErrorCode;
	private String locErrorDesc;
	private TRegulaClm[] locRegulyTab;

	public TDaneRegulClm(ICLPSDiscountsResponseDataType pPresDaneRegulClm,
			IEventJournal aEventJournal) throws Exception {
		locData = pPresDaneRegulClm.getDate();
		locErrorCode = pPresDaneRegulClm.getErrorCode();
		locErrorDesc = pPresDaneRegulClm.getErrorDesc();
		// A null rule array from the response throws NullPointerException at the loop below.
		ICLPSDiscountsResponseDataType.ICLPSRuleType[] lRule = pPresDaneRegulClm.getRule();
		ArrayList<TRegulaClm> lt = new ArrayList<TRegulaClm>();
		for (int i = 0; i < lRule.length; i++) {
			// Any Throwable, Errors included, drops only that rule; with a null journal it is
			// dropped without a log entry.
			try {
				lt.add(new TRegulaClm(lRule[i]));
			} catch (Throwable e) {
				if (aEventJournal != null) {
					aEventJournal.logEvent(Level.WARNING, e.getMessage(), e);
					aEventJournal.logEvent(Level.WARNING, "Regula zostala pominieta");
				}
			}
		}
		// The array length is the count of rules that converted, e.g. 5 rules with 1 failing gives
		// length 4.
		locRegulyTab = new TRegulaClm[lt.size()];
		for (int i = 0; i < lt.size(); i++)
			locRegulyTab[i] = lt.get(i);
	}

	/**
	 * The rule array starts empty rather than null, so getReguly and asUdr can loop without a null
	 * check.
	 */
	public TDaneRegulClm() {
		locErrorCode = 0;
		locErrorDesc = "";
		locData = TDateTimeFactory.createDateTime();
		locRegulyTab = new TRegulaClm[0];
	}

	public TDaneRegulClm(UdrStruct aUdrStruct) throws Exception {
		// Read as an integer field and widened to long.
		locErrorCode = aUdrStruct.getFieldIntegerValue("ErrorCode").intValue();
		locErrorDesc = aUdrStruct.getFieldStringValue("ErrorDesc");
		locData = TDateTimeFactory.createDateTime(aUdrStruct.getFieldDateValue("Data"));

		UdrTable lRulesTab = aUdrStruct.getFieldTableValue("Rules");

		// Each element is cast to UdrStruct; a non-struct element or a failing rule throws out of
		// the whole constructor, with no per-rule skip as in the response constructor.
		locRegulyTab = new TRegulaClm[lRulesTab.getCount()];
		for (int i = 0; i < lRulesTab.getCount(); i++) {
			locRegulyTab[i] = new TRegulaClm((UdrStruct) lRulesTab.getValue(i));
		}
	}

	@Override
	public IDateTime getData() {
		return locData;
	}

	@Override
	public long getErrorCode() {
		return locErrorCode;
	}

	@Override
	public String getErrorDesc() {
		return locErrorDesc;
	}

	@Override
	public IRegulaClm[] getReguly() {
		return locRegulyTab;
	}

	@Override
	public UdrStruct asUdr() throws Exception {
		TBasicUdrStruct lUdr = new TBasicUdrStruct();
		lUdr.addDateValue("Data", locData.getTime());
		lUdr.addStringValue("ErrorDesc", locErrorDesc);
		// The long is turned into its decimal string and parsed as Integer, so a code outside int
		// range, e.g. 3000000000, throws NumberFormatException.
		lUdr.addIntegerValue("ErrorCode", new Integer(Long.toString(locErrorCode)));

		TBaseUdrTable lRulesTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (int i = 0; i < locRegulyTab.length; i++) {
			lRulesTab.addElement(locRegulyTab[i].asUdr());
		}

		lUdr.addTableValue("Rules", lRulesTab);
		return lUdr;
	}

	@Override
	public void setData(IDateTime locData) {
		this.locData = locData;
	}

	@Override
	public void setErrorCode(long locErrorCode) {
		this.locErrorCode = locErrorCode;
	}

	@Override
	public void setErrorDesc(String locErrorDesc) {
		this.locErrorDesc = locErrorDesc;
	}

	/**
	 * Wraps each given rule in a new TRegulaClm; a null array throws NullPointerException.
	 */
	@Override
	public void setReguly(IRegulaClm[] pReguly) {
		locRegulyTab = new TRegulaClm[pReguly.length];
		for (int i = 0; i < pReguly.length; i++) {
			locRegulyTab[i] = new TRegulaClm(pReguly[i]);
		}
	}

}
