/*
 * Keeps the coupons of one points payment in a list owned by the transaction. addCoupon appends,
 * deleteCoupon removes by id, cancelTransaction empties the list, and getTotalValue sums the
 * coupon amounts.
 */
package pl.com.galnolix.coupons.pcl.payments;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.coupons.ICouponsPmtTransaction;
import pl.com.galnolix.coupons.ICouponsVisualEditorListener;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Transakcja płatności punktami; każdy dodany bon jest od razu akceptowany.
 */
class TPCLPointsPaymentTransaction implements ICouponsPmtTransaction {

	
	/**
	 * Insertion order is kept; getCoupons returns a new array each time, so callers cannot change
	 * this list through it.
	 */
	private final ArrayList<ICouponsPmtCoupon> coupons = new ArrayList<ICouponsPmtCoupon>();

	private final TPCLPaymentService service;

	
	TPCLPointsPaymentTransaction(TPCLPaymentService service) {
		this.service = service;
	}

	
	@Override
	public ICouponsPmtService getService() {
		return service;
	}

	
	@Override
	public ICouponsPmtCoupon[] getCoupons() {
		return coupons.toArray(new ICouponsPmtCoupon[coupons.size()]);
	}

	
	@Override
	public INumber getTotalValue() {
		// An empty list gives ZERO. Two coupons of 10 and 5.50 give 15.50.
		INumber result = TNumbersFactory.ZERO;
		for(ICouponsPmtCoupon c : coupons)
			result = result.add(c.getAmount());
		return result;
	}


	@Override
	public boolean isAddCouponAllowed() {
		return true;
	}
	

	@Override
	public ICouponsPmtCoupon addCoupon(ICouponsVisualEditorListener editor, String typeId, ISaleTransactionInfo transactionInfo,
			INumber maxAmount, UUID uuid) throws ECouponsException {
		// The coupon is created accepted, for maxAmount, with a fresh random id. The editor,
		// transactionInfo and uuid arguments are not used.
		final IDateTime menu = TDateTimeFactory.createDateTime();
		menu.addDays(14);
		ICouponsPmtCoupon result = TFactoryCouponsPmt.createCoupon(
				typeId,
				maxAmount,
				TDateTimeFactory.createDateTime().subtractMinutes(10),
				menu,
				UUID.randomUUID().toString(),
				true,//accepted
				"Bon zaakceptowany",
				TDateTimeFactory.createDateTime(), 
				this, 
				null);			
		coupons.add(result);
		return result;
	}


	@Override
	public ICouponsPmtCoupon deleteCoupon(String couponId) throws ECouponsException {
		ICouponsPmtCoupon result = null;
		// A linear scan by id; if two coupons shared an id, the last match would be removed.
		for(ICouponsPmtCoupon c : coupons)
			if(c.getCouponId().equals(couponId))
				result = c;
		// A null or unknown id matches nothing and throws, with the id appended to the message.
		if(result == null)
			throw new ECouponsException(Messages.getInstance().getString("TPCLService.Nie_znaleziono_transakcji_bonem_o_id") + couponId, false);

		coupons.remove(result);
		return result;
	}


	@Override
	public void cancelTransaction() throws ECouponsException {
		// Calls TTools.sleep before clearing, so cancelling blocks the calling thread.
		TTools.sleep(500);
		coupons.clear();
	}
}
