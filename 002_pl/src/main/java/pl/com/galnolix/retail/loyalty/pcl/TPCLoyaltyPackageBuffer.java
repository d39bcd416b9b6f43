/*
 * Holds three independent slots, each pairing a last-seen loyalty object with its request number:
 * a transaction, a coupon emission and a fiscal gift. The fiscal gift is stored with the
 * transaction type. Setters store values as given with no checks, so a pair can be half filled.
 * Each is... method reports its slot as present only when both the object and its request number
 * are non-null. Nothing here clears or links the slots, so callers decide when each one is set or
 * reset.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import pl.com.galnolix.pcloyaltyinterface.TRPCLCoupon;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransaction;
import pl.com.galnolix.utilities.numbers.INumber;

public class TPCLoyaltyPackageBuffer {

	private TRPCLTransaction lastTransaction = null;
	private INumber lastTransactionRequestId = null;
	private TRPCLCoupon lastCouponEmission = null;
	private INumber lastCouponEmissionRequestId = null;
	/**
	 * Only the field a value is stored in tells a fiscal gift apart from an ordinary transaction,
	 * since both use the same type.
	 */
	private TRPCLTransaction lastFiscalGift = null;
	private INumber lastFiscalGiftRequestId = null;
	
	
	// -------------------------------
	// 	  Last transaction
	// -------------------------------

	public TRPCLTransaction getLastTransaction() {
		return lastTransaction;
	}

	public void setLastTransaction(TRPCLTransaction lastTransaction) {
		this.lastTransaction = lastTransaction;
	}

	public INumber getLastTransactionRequestId() {
		return lastTransactionRequestId;
	}

	public void setLastTransactionRequestId(INumber lastTransactionRequestId) {
		this.lastTransactionRequestId = lastTransactionRequestId;
	}
	
	public boolean isLastTransaction() {

		// A half-filled pair, for example a transaction set while its request number is still
		// null, reports false.
		if ( (lastTransaction != null) && (lastTransactionRequestId != null) ) 
			return true;
		
		return false;
	}

	
	// -------------------------------
	// 	  Last coupon emission
	// -------------------------------
	
	public TRPCLCoupon getLastCouponEmission() {
		return lastCouponEmission;
	}

	public void setLastCouponEmission(TRPCLCoupon lastCouponEmission) {
		this.lastCouponEmission = lastCouponEmission;
	}

	public INumber getLastCouponEmissionRequestId() {
		return lastCouponEmissionRequestId;
	}

	public void setLastCouponEmissionRequestId(INumber lastCouponEmissionRequestId) {
		this.lastCouponEmissionRequestId = lastCouponEmissionRequestId;
	}

	public boolean isLastCouponEmission() {
		
		if ( (lastCouponEmission != null) && (lastCouponEmissionRequestId != null) ) 
			return true;
		
		return false;
	}

	// -------------------------------
	// 	  Last fiscal gift
	// -------------------------------
	
	public TRPCLTransaction getLastFiscalGift() {
		return lastFiscalGift;
	}

	public void setLastFiscalGift(TRPCLTransaction lastFiscalGift) {
		this.lastFiscalGift = lastFiscalGift;
	}

	public INumber getLastFiscalGiftRequestId() {
		return lastFiscalGiftRequestId;
	}

	public void setLastFiscalGiftRequestId(INumber lastFiscalGiftRequestId) {
		this.lastFiscalGiftRequestId = lastFiscalGiftRequestId;
	}
	
	public boolean isLastFiscalGift() {

		if ( (lastFiscalGift != null) && (lastFiscalGiftRequestId != null) )
			return true;
			
		return false;
	}
	
	
}
