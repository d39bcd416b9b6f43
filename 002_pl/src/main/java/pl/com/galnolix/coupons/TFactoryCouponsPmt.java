/*
 * Static entry points of the coupons package. They create a service container for coupon services,
 * the spoof service, coupons and vouchers backed by TCoupon, and rule data backed by
 * TCouponAdditionalInfo. TCoupon and the spoof are package-private, so code outside the package
 * obtains them only through here. The class also maps a payment editor's coupon type to an integer
 * code, and its nested class registers monitoring operation types for adding a coupon, deleting
 * one and cancelling a transaction.
 */
package pl.com.galnolix.coupons;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.document.sale.shared.ICurrencyPaymentEditor;
import pl.com.galnolix.service.IServiceContainer;
import pl.com.galnolix.service.TServiceContainer;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class TFactoryCouponsPmt 
{
    /**
     * Builds a new container on every call; nothing is shared between calls.
     */
    public static IServiceContainer<ICouponsPmtService> getServicePoll()
    {
        return new TServiceContainer<ICouponsPmtService>();
    }
    
    public static ICouponsPmtService createServiceSpoof()
    {
    	return new TCouponsPmtServiceSpoof();
    }
    
    /**
     * Transaction-bound coupon with an empty auth id; TCoupon fills in type kupon, amount type
     * kwota and currency PLN.
     */
    public static ICouponsPmtCoupon createCoupon(String barcode, INumber amount, IDateTime validFrom, IDateTime validTo, String couponId, boolean accepted, String description, IDateTime transactionTime, ICouponsPmtTransaction transaction, UUID transactionUUID)
    {
    	return new TCoupon(barcode, amount, validFrom, validTo, couponId, accepted, description, transactionTime, transaction, transactionUUID);
    }
    
    public static ICouponsPmtCoupon createCoupon(String barcode, INumber amount, IDateTime validFrom, IDateTime validTo, String couponId, boolean accepted, String description, IDateTime transactionTime, ICouponsPmtTransaction transaction, UUID transactionUUID, String couponAuthId)
    {
    	return new TCoupon(barcode, amount, validFrom, validTo, couponId, accepted, description, transactionTime, transaction, transactionUUID, couponAuthId);
    }
    
    /**
     * Standalone coupon of type kupon with placeholder rule data. keepBarcode and
     * isBarcodeBasedOnAmount decide whether the barcode is kept, given an amount suffix, or passed
     * through TTools.calculateEAN13Sum.
     */
    public static ICouponsPmtCoupon createCoupon(String barcode, INumber amount, IDateTime validFrom, IDateTime validTo, String couponId, String description, ICouponsPmtCoupon.CouponAmountType amountType, boolean isBarcodeBasedOnAmount, boolean keepBarcode, String currencyCode)
    {
    	return new TCoupon(ICouponsPmtCoupon.CouponType.kupon, barcode, amount, validFrom, validTo, couponId, amountType, description, isBarcodeBasedOnAmount, keepBarcode, new TCouponAdditionalInfo(-1, -1, "", "", "", ""), currencyCode);
    }
    
    /**
     * Uses an empty base barcode, no validity dates and amount type kwota; both barcode flags are
     * false, so TCoupon sets the barcode to TTools.calculateEAN13Sum of the empty string until
     * fillCoupon replaces it.
     */
    public static ICouponsPmtCoupon createBon(ICouponsPmtCoupon.CouponType couponType, INumber amount, String couponId, String description,String currencyCode, ICouponsPmtCouponAddionalInfo addtionalInfo)
    {
    	return new TCoupon(couponType, "", amount, null, null, couponId, ICouponsPmtCoupon.CouponAmountType.kwota, description, false, false, addtionalInfo, currencyCode);
    }
    
    /**
     * Argument order differs from the TCouponAdditionalInfo constructor: ruleType is last here but
     * second there.
     */
    public static ICouponsPmtCouponAddionalInfo createAddtionalInfo(Integer ruleId, String ruleName, String ruleExtId, String imgName1, String imgName2, int ruleType)
    {
    	return new TCouponAdditionalInfo(ruleId, ruleType, ruleName, ruleExtId, imgName1, imgName2);
    }
    
	/**
	 * Maps cpGift to 1, cpValue to 2 and cpOther to 9999; any other constant reaches default and
	 * yields 0. A null couponType throws NullPointerException at the switch.
	 */
	public static int eCouponTypeToInt(ICurrencyPaymentEditor.ICouponInfo.ECouponType couponType)
	{
		int couponTypeOut = 0;
		switch (couponType)
		{
			case cpGift:
				couponTypeOut = 1;
			    break;
			case cpValue:
				couponTypeOut = 2;
			    break;
			case cpOther:
				couponTypeOut = 9999;
				break;
			default:
				break;
		}
		return couponTypeOut;
	}

    /**
     * Monitoring operation types for coupon payments, kept in a static list shared by all
     * instances. Each construction calls initialize again, which creates new AddCoupon,
     * DeleteCoupon and CancelTransaction definitions and appends them. Constructing twice
     * therefore leaves six entries in the list, and the static fields point to the latest three.
     */
    public static class TMonCouponsPmtOperationTypes implements TMonConstants.IMonOperationTypes
    {
    	public static IMonTypeDef AddCoupon;
    	public static IMonTypeDef DeleteCoupon;
    	public static IMonTypeDef CancelTransaction;
    	
		static ArrayList <IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();

    	public TMonCouponsPmtOperationTypes()
		{
    		initialize();
		}

		static void initialize()
    	{
    		TMonConstants.TMonCategories cat = new TMonConstants.TMonCategories();

    		// Codes 200001 to 200003 identify the three operations. Each also gets two fixed
    		// Polish strings, a text from the coupons bundle and the payment category.
    		AddCoupon = TFactoryMonitoring.createOperation(200001,
					 						"Akceptacja zapłaty bonem", 
					 						"Serwisy płatności",  
					 						Messages.getInstance().getString("TFactoryCouponsPmt.Akceptacja_zaplaty_bonem"),
					 						cat.LNG_PAYMENT, null);
    		operTypes.add(AddCoupon);
    		
			DeleteCoupon = TFactoryMonitoring.createOperation(200002,
													"Anulowanie zapłaty bonem", 
													"Serwisy płatności",
													Messages.getInstance().getString("TFactoryCouponsPmt.Anulowanie_zaplaty_bonem"),
													cat.LNG_PAYMENT, null);
    		operTypes.add(DeleteCoupon);
    		CancelTransaction = TFactoryMonitoring.createOperation(200003,
					"Anulowanie transakcji z wszystkimi bonami", 
					"Serwisy płatności",
					Messages.getInstance().getString("TFactoryCouponsPmt.Anulowanie_transakcji_z_wszystkimi_bonami"),
					cat.LNG_PAYMENT, null);
    		operTypes.add(CancelTransaction); 
    	}

		@Override
		public IMonTypeDef[] getOperationTypes() 
		{
			// Returns a copy as an array, so later additions to the list do not appear in an array
			// already returned.
			return operTypes.toArray(new IMonTypeDef[operTypes.size()]);
		}

		/**
		 * Only entries whose type is OperationType are appended; any other type is dropped without
		 * notice. A null array throws NullPointerException in the loop.
		 */
		@Override
		public void addOperationTypes(IMonTypeDef[] operations) 
		{
			for(IMonTypeDef op : operations)
				if(op.getType() == IMonTypeDef.EType.OperationType)
					operTypes.add(op);
		}
    }

}
