/*
 * Maps one CCPayment row, keyed by PaymentFormId, CCId, OperatorId, ShiftId and CurrencyId,
 * holding decimal amounts and integer counts for that key. updateStructure builds the inherited
 * field map from a UdrStruct, and the paired accessors read and write it by column name. store
 * either inserts outright, or first queries the five key columns and then updates the matching row
 * or inserts a new one. clone returns a new record holding a copy of the field values.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72CCPayment extends SqlDbTable implements Cloneable {

	/**
	 * Empty here, so the insert builder gets no columns in this slot; the same holds for
	 * tsFldsUpdate in the update builder.
	 */
	private String[] tsFlds = {};
	/**
	 * The existence query in store lists these same five columns, so a change to either must be
	 * made in both.
	 */
	private String[] idFlds = { "PaymentFormId", "CCId", "OperatorId", "ShiftId", "CurrencyId" };
	private String[] tsFldsUpdate = {};
	/**
	 * Named both in the SQL builders and in the lookup query in store.
	 */
	private String tableName = "CCPayment";

	public Pos72CCPayment() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72CCPayment(UdrStruct str) {
		updateStructure(str);
	}

	/**
	 * PaymentFormId is a key column, so changing it on a loaded record makes a later store with
	 * modification true look up, and then update or insert, a different row.
	 */
	public void setPaymentFormId(Integer newPaymentFormId) {
		setInteger("PaymentFormId", newPaymentFormId);
	}

	public int getPaymentFormId() {
		return getInteger("PaymentFormId");
	}

	/**
	 * Like PaymentFormId, CCId, ShiftId, OperatorId and CurrencyId are key columns, so their
	 * setters also change which row store targets.
	 */
	public void setCCId(Integer newCCId) {
		setInteger("CCId", newCCId);
	}

	public int getCCId() {
		return getInteger("CCId");
	}

	public void setShiftId(Integer newShiftId) {
		setInteger("ShiftId", newShiftId);
	}

	public int getShiftId() {
		return getInteger("ShiftId");
	}

	public void setOperatorId(Integer newOperatorId) {
		setInteger("OperatorId", newOperatorId);
	}

	public int getOperatorId() {
		return getInteger("OperatorId");
	}

	public void setCurrencyId(Integer newCurrencyId) {
		setInteger("CurrencyId", newCurrencyId);
	}

	public int getCurrencyId() {
		return getInteger("CurrencyId");
	}

	public void setCurrencyRate(INumber newCurrencyRate) {
		setDecimal("CurrencyRate", newCurrencyRate);
	}

	public INumber getCurrencyRate() {
		return getDecimal("CurrencyRate");
	}

	public void setTotal(INumber newTotal) {
		setDecimal("Total", newTotal);
	}

	public INumber getTotal() {
		return getDecimal("Total");
	}

	public void setTotalCashier(INumber newTotalCashier) {
		setDecimal("TotalCashier", newTotalCashier);
	}

	public INumber getTotalCashier() {
		return getDecimal("TotalCashier");
	}

	public void setPaymentCount(Integer newPaymentCount) {
		setInteger("PaymentCount", newPaymentCount);
	}

	public Integer getPaymentCount() {
		return getInteger("PaymentCount");
	}

	public void setPaymentIn(INumber newPaymentIn) {
		setDecimal("PaymentIn", newPaymentIn);
	}

	public INumber getPaymentIn() {
		return getDecimal("PaymentIn");
	}

	public void setPaymentOut(INumber newPaymentOut) {
		setDecimal("PaymentOut", newPaymentOut);
	}

	public INumber getPaymentOut() {
		return getDecimal("PaymentOut");
	}

	public void setWithdrawal(INumber newWithdrawal) {
		setDecimal("Withdrawal", newWithdrawal);
	}

	public INumber getWithdrawal() {
		return getDecimal("Withdrawal");
	}

	public void setPaymentOutToBank(INumber newPaymentOutToBank) {
		setDecimal("PaymentOutToBank", newPaymentOutToBank);
	}

	public INumber getPaymentOutToBank() {
		return getDecimal("PaymentOutToBank");
	}

	public void setPaymentOutOnRefund(INumber newPaymentOutOnRefund) {
		setDecimal("PaymentOutOnRefund", newPaymentOutOnRefund);
	}

	public INumber getPaymentOutOnRefund() {
		return getDecimal("PaymentOutOnRefund");
	}

	public void setPaymentInCount(Integer newPaymentInCount) {
		setInteger("PaymentInCount", newPaymentInCount);
	}

	public Integer getPaymentInCount() {
		return getInteger("PaymentInCount");
	}

	public void setPaymentOutCount(Integer newPaymentOutCount) {
		setInteger("PaymentOutCount", newPaymentOutCount);
	}

	public Integer getPaymentOutCount() {
		return getInteger("PaymentOutCount");
	}

	public void setPaymentOutToBankCount(Integer newPaymentOutToBankCount) {
		setInteger("PaymentOutToBankCount", newPaymentOutToBankCount);
	}

	public Integer getPaymentOutToBankCount() {
		return getInteger("PaymentOutToBankCount");
	}

	public void setPaymentOutOnRefundCount(Integer newPaymentOutOnRefundCount) {
		setInteger("PaymentOutOnRefundCount", newPaymentOutOnRefundCount);
	}

	public Integer getPaymentOutOnRefundCount() {
		return getInteger("PaymentOutOnRefundCount");
	}

	public void setPaymentInOnOpen(INumber newPaymentInOnOpen) {
		setDecimal("PaymentInOnOpen", newPaymentInOnOpen);
	}

	public INumber getPaymentInOnOpen() {
		return getDecimal("PaymentInOnOpen");
	}

	public void setPaymentOutOnClose(INumber newPaymentOutOnClose) {
		setDecimal("PaymentOutOnClose", newPaymentOutOnClose);
	}

	public INumber getPaymentOutOnClose() {
		return getDecimal("PaymentOutOnClose");
	}

	public void setTotalCashBackCount(Integer newTotalCashBackCount) {
		setInteger("TotalCashBackCount", newTotalCashBackCount);
	}

	public Integer getTotalCashBackCount() {
		return getInteger("TotalCashBackCount");
	}

	public void setTotalCashBack(INumber newTotalCashBack) {
		setDecimal("TotalCashBack", newTotalCashBack);
	}

	public INumber getTotalCashBack() {
		return getDecimal("TotalCashBack");
	}

	public void setTotalBonCardCount(Integer newTotalBonCardCount) {
		setInteger("TotalBonCardCount", newTotalBonCardCount);
	}

	public Integer getTotalBonCardCount() {
		return getInteger("TotalBonCardCount");
	}

	public void setTotalBonCard(INumber newTotalBonCard) {
		setDecimal("TotalBonCard", newTotalBonCard);
	}

	public INumber getTotalBonCard() {
		return getDecimal("TotalBonCard");
	}

	public void setTotalSysCount(Integer newTotalSysCount) {
		setInteger("TotalSysCount", newTotalSysCount);
	}

	public Integer getTotalSysCount() {
		return getInteger("TotalSysCount");
	}

	public void setTotalSys(INumber newTotalSys) {
		setDecimal("TotalSys", newTotalSys);
	}

	public INumber getTotalSys() {
		return getDecimal("TotalSys");
	}

	public void setTotalPaySafeCount(Integer newTotalPaySafeCount) {
		setInteger("TotalPaySafeCount", newTotalPaySafeCount);
	}

	public Integer getTotalPaySafeCount() {
		return getInteger("TotalPaySafeCount");
	}

	public void setTotalPaySafe(INumber newTotalPaySafe) {
		setDecimal("TotalPaySafe", newTotalPaySafe);
	}

	public INumber getTotalPaySafe() {
		return getDecimal("TotalPaySafe");
	}

	private void updateStructure(UdrStruct str) {
		// Replaced on every call, so only the columns put below exist in the record.
		elements = new HashMap<>();

		// The key columns come first; their values drive the lookup and the update in store.
		putInteger("PaymentFormId", str);
		putInteger("CCId", str);
		putInteger("ShiftId", str);
		putInteger("OperatorId", str);
		putInteger("CurrencyId", str);

		// Amounts are put as decimals and counts as integers, matching the INumber and Integer
		// types of their accessors.
		putDecimal("Total", str);
		putDecimal("TotalCashier", str);
		putInteger("PaymentCount", str);
		putDecimal("PaymentIn", str);
		putDecimal("PaymentOut", str);
		putDecimal("Withdrawal", str);
		putDecimal("PaymentOutToBank", str);
		putDecimal("PaymentOutOnRefund", str);
		putInteger("PaymentInCount", str);
		putInteger("PaymentOutCount", str);
		putInteger("PaymentOutToBankCount", str);
		putInteger("PaymentOutOnRefundCount", str);
		putDecimal("PaymentInOnOpen", str);
		putDecimal("PaymentOutOnClose", str);
		putInteger("TotalCashBackCount", str);
		putDecimal("TotalCashBack", str);
		putInteger("TotalBonCardCount", str);
		putDecimal("TotalBonCard", str);
		putInteger("TotalSysCount", str);
		putDecimal("TotalSys", str);
		putInteger("TotalPaySafeCount", str);
		putDecimal("TotalPaySafe", str);

		// Every newly built record starts flagged as changed.
		super.setChangeFlag();
	}

	public void store(boolean modification, ISqlDbResource dbRes,
			boolean release) throws ESqlDbException {
		try {
			if (!modification) {
				// No lookup is made here, so the caller must know that the key is not yet stored.
				TSqlDbNamedFactory.write(dbRes, this.prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), "", false);
			} else {
				// Built with true and shared by the lookup and the update; the select binds its
				// :d-prefixed names from this list.
				ArrayList fldsValues = prepareParams(true);
				// For PaymentFormId 1, CCId 10, OperatorId 3, ShiftId 2 and CurrencyId 1, a row
				// with that exact key selects the update and a null result selects the insert;
				// only whether a row comes back matters, not the selected column.
				boolean recordExists = (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, "select CCId from " + tableName + " where "
						+ "PaymentFormId = :dPaymentFormId and CCId = :dCCId and OperatorId = :dOperatorId and ShiftId = :dShiftId and CurrencyId = :dCurrencyId",
						fldsValues, null, false) == null ? false : true);
				if (recordExists)
					TSqlDbNamedFactory.write(dbRes, prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate), fldsValues, "", false);
				else
					TSqlDbNamedFactory.write(dbRes, this.prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), "", false);
			}
			// Reached only if no write threw, so a failed store leaves the record flagged.
			clearChangeFlag();
		} finally {
			// Runs even when a write throws, but only if the caller asked for release.
			if (release)
				dbRes.release();
		}
	}

	public Object clone() {
		Pos72CCPayment newCCRec = new Pos72CCPayment();
		// copyTo fills the map that the new record's constructor has just built.
		copyTo(newCCRec.elements);
		return newCCRec;
	}

}
