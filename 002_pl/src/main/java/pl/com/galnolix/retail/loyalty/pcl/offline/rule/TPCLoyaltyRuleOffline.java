/*
 * Offers one static entry point per offline loyalty rule type and passes each call on to that
 * rule's own class. The check methods pass straight through, so anything thrown by the rule class
 * reaches the caller. The calculate methods log failures at SEVERE level to the given event
 * journal and return a fallback value instead of throwing. For most rules the fallback is a newly
 * constructed TLoyaltyRuleCalculated. For the free-product rule and the cashier message rule it is
 * null. The exception types caught differ from method to method, so some failures still propagate.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IUsedNotifyRuleDesc;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.udr.UdrException;

public class TPCLoyaltyRuleOffline {

	/**
	 * No try block here, so an exception from the rule's check reaches the caller unlogged.
	 */
	public static boolean checkRabatOdIlosci(IWebLoyaltyDiscountRule rule, IEventJournal eventJournal) {
		return TRuleRabatOdIlosci.check(rule, eventJournal);
	}

	public static TLoyaltyRuleCalculated rabatOdIlosci(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter createCalculate,
			TPCLPruductUsedController pruductUsed, boolean roundUp, IEventJournal eventJournal) {
		// Any exception, including unchecked ones, is logged and swallowed here, so the caller
		// always gets a result object.
		try {
			return TRuleRabatOdIlosci.calculate(rule, createCalculate, pruductUsed, roundUp, eventJournal);
		} catch (Exception e) {
			eventJournal.logEvent(Level.SEVERE, e.getMessage(), e);
		}
		// Reached only when the calculation threw; the caller gets a newly constructed result
		// object instead of an exception.
		return new TLoyaltyRuleCalculated();
	}

	public static boolean checkWielopak(IWebLoyaltyDiscountRule rule, IEventJournal eventJournal) {
		return TRuleWielopak.check(rule, eventJournal);
	}

	public static TLoyaltyRuleCalculated calculateWielopak(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter,
			TPCLPruductUsedController pruductUsed, boolean roundUp, IEventJournal eventJournal) {
		try {
			return TRuleWielopak.calculate(rule, setter, pruductUsed, roundUp, eventJournal);
		} catch (Exception e) {
			eventJournal.logEvent(Level.SEVERE, e.getMessage(), e);
		}
		return new TLoyaltyRuleCalculated();
	}

	public static boolean checkRabatOdWartosciParagonu(IWebLoyaltyDiscountRule rule) {
		return TRuleRabatOdWartosciParagonu.check(rule);
	}

	public static TLoyaltyRuleCalculated rabatOdWartosciParagonu(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter,
			boolean isFidelity, TPCLPruductUsedController pruductUsed, IEventJournal eventJournal) {
		// Only ELoyaltyException is caught here; any other exception from the calculation
		// propagates to the caller without being logged.
		try {
			return TRuleRabatOdWartosciParagonu.calculate(rule, setter, isFidelity, pruductUsed, eventJournal);
		} catch (ELoyaltyException e) {
			eventJournal.logEvent(Level.SEVERE, e.getMessage(), e);
		}
		return new TLoyaltyRuleCalculated();
	}

	public static boolean checkZestawZaKwote(IWebLoyaltyDiscountRule rule) {
		return TRuleZestawZaKwote.check(rule);
	}

	public static TLoyaltyRuleCalculated zestawZaKwote(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter,
			TPCLPruductUsedController pruductUsed, ArrayList<IPCLRuleUsed> usedRulesDesc, boolean roundUp, IEventJournal eventJournal) {
		// ELoyaltyException and UdrException are caught and logged the same way; unchecked
		// exceptions are not caught and propagate.
		try {
			return TRuleZestawZaKwote.calculate(rule, setter, pruductUsed, roundUp, eventJournal);
		} catch (ELoyaltyException e) {
			eventJournal.logEvent(Level.SEVERE, e.getMessage(), e);
		} catch (UdrException e) {
			eventJournal.logEvent(Level.SEVERE, e.getMessage(), e);
		}
		return new TLoyaltyRuleCalculated();
	}

	public static boolean checkRabatNaNajtansze(IWebLoyaltyDiscountRule rule, IEventJournal eventJournal) {
		return TRuleRabatNaNajtansze.check(rule, eventJournal);
	}

	public static TLoyaltyRuleCalculated rabatNaNajtansze(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter,
			boolean exclusive, TPCLPruductUsedController pruductUsed, IEventJournal eventJournal) {
		try {
			return TRuleRabatNaNajtansze.calculate(rule, setter, exclusive, pruductUsed, eventJournal);
		} catch (Exception e) {
			eventJournal.logEvent(Level.SEVERE, e.getMessage(), e);
		}
		return new TLoyaltyRuleCalculated();
	}

	public static boolean checkTowaryPlusGratis(IWebLoyaltyDiscountRule rule, IEventJournal eventJournal) {
		return TRuleTowaryPlusGratis.check(rule, eventJournal);
	}

	public static TDaneObliczonePrzezRegule towaryPlusGratis(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter,
			TPCLPruductUsedController pruductUsed, boolean roundUp, IEventJournal eventJournal) {
		// Unlike most calculate methods here, this one returns a TDaneObliczonePrzezRegule rather
		// than a TLoyaltyRuleCalculated.
		try {
			return TRuleTowaryPlusGratis.calculate(rule, setter, pruductUsed, roundUp, eventJournal);
		} catch (Exception e) {
			eventJournal.logEvent(Level.SEVERE, e.getMessage(), e);
		}
		// On failure this returns null rather than an empty object, so callers must check for
		// null.
		return null;
	}

	public static IUsedNotifyRuleDesc komunikatDlaKasjera(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter,
			ArrayList<IPCLRuleUsed> usedRulesDesc, IEventJournal eventJournal) {
		try {
			// usedRulesDesc is passed through and gains one entry only when the message rule
			// fires.
			return TRuleKomunikatDlaKasjera.komunikatDlaKasjera(rule, setter, usedRulesDesc);
		} catch (Exception e) {
			eventJournal.logEvent(Level.SEVERE, e.getMessage(), e);
		}
		// Null is returned both after a logged failure and when the rule's limits are not met, and
		// the caller cannot tell these two cases apart.
		return null;
	}

}
