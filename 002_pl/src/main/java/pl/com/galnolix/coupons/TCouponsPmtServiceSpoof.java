/*
 * Inert coupon service returned by TFactoryCouponsPmt.createServiceSpoof. It reports itself as
 * inactive, named Spoof, with a bundle description and no images. Its transactions hold no coupons
 * and have a zero total, yet report that adding is allowed. Every operation that would add,
 * delete, cancel, issue or check a coupon throws a non-retryable ECouponsException carrying the
 * bundle text under the Funkcja_nieobslugiwana key.
 */
package pl.com.galnolix.coupons;

import java.util.UUID;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TCouponsPmtServiceSpoof implements ICouponsPmtService
{
	@Override
	public String getName()
	{
		return "Spoof";
	}

	@Override
	public String getDescription()
	{
		return Messages.getInstance().getString("TCouponsPmtServiceSpoof.brak_serwisu");
	}
	
	@Override
	public boolean isActive() 
	{
		return false;
	}
	
	@Override
	public void dispose()
	{}

	@Override
	public ICouponsPmtTransaction createTransaction(final String userId)
	{
		// Each call builds a new stateless anonymous transaction; userId is ignored.
		return new ICouponsPmtTransaction()
		{
			
			@Override
			public ICouponsPmtService getService()
			{
				// Returns the enclosing instance, so callers holding only the transaction can
				// still reach isActive and see false.
				return TCouponsPmtServiceSpoof.this;
			}

			@Override
			public INumber getTotalValue()
			{
				return TNumbersFactory.ZERO;
			}

			@Override
			public ICouponsPmtCoupon[] getCoupons()
			{
				// A fresh empty array on every call, never null, so callers can iterate it without
				// a null check.
				return new ICouponsPmtCoupon[0];
			}


			// Rejects every coupon; the false flag tells callers that retrying is not suggested.
			@Override
			public ICouponsPmtCoupon addCoupon(ICouponsVisualEditorListener listener, String partOfBarcode, ISaleTransactionInfo saleTransactionInfo, INumber amount, UUID transactionUUID) throws ECouponsException
			{
				throw new ECouponsException(Messages.getInstance().getString("TCouponsPmtServiceSpoof.Funkcja_nieobslugiwana"), false);
			}

			@Override
			public ICouponsPmtCoupon deleteCoupon(String barcode) throws ECouponsException
			{
				throw new ECouponsException(Messages.getInstance().getString("TCouponsPmtServiceSpoof.Funkcja_nieobslugiwana"), false);
			}
			
			@Override
			public void cancelTransaction() throws ECouponsException
			{
				throw new ECouponsException(Messages.getInstance().getString("TCouponsPmtServiceSpoof.Funkcja_nieobslugiwana"), false);
				
			}

			// Returns true even though addCoupon always throws, so an attempt to add proceeds and
			// fails inside addCoupon with its exception.
			@Override
			public boolean isAddCouponAllowed()
			{
				return true;
			}
		};
	}
	
	/**
	 * Like the transaction operations, this always throws with retry not suggested.
	 */
	@Override
	public ICouponsPmtCoupon issueCoupon(String barcode, INumber amount, String userId, String paymentTypeId) throws ECouponsException
	{
		throw new ECouponsException(Messages.getInstance().getString("TCouponsPmtServiceSpoof.Funkcja_nieobslugiwana"), false);
	}
	
	@Override
	public INumber checkCouponBalance(String barcode, String userId) throws ECouponsException
	{
		throw new ECouponsException(Messages.getInstance().getString("TCouponsPmtServiceSpoof.Funkcja_nieobslugiwana"), false);
	}

	@Override
	public JavaAwt_Image getImageIcon64x64() 
	{
		return null;
	}

	@Override
	public JavaAwt_Image getImageLogo200x200() 
	{
		return null;
	}

	@Override
	public boolean isValueOfCouponNeeded()
	{
		return false;
	}
	
	@Override
	public boolean isKeyboardEnabled()
	{
		return true; 
	}

}
