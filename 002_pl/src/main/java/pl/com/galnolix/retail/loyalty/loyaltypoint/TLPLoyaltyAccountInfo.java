/*
 * Account information for the Loyalty Point service. It reuses the parent's construction unchanged
 * and overrides only three things: the displayed service name, the service type tag, and photo
 * retrieval, which fails on every call with an ELoyaltyException.
 */
package pl.com.galnolix.retail.loyalty.loyaltypoint;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyOnlineControler;

public class TLPLoyaltyAccountInfo extends TPCLoyaltyAccountInfo {

	public TLPLoyaltyAccountInfo( TPCLoyaltyOnlineControler controller, IDefaultLoyaltyServiceDataProvider locDataProv, ICustomerCard locCard, String locName ) {
		super( controller, locDataProv, locCard, locName );
	}

	@Override
	public String getServiceName() {
		return "System lojalnościowy Loyalty Point";
	}


	@Override
	public JavaAwt_Image getCustomerPhoto( BlockingProgressListener progressListener ) throws ELoyaltyException {
		// Callers asking for a customer photo must handle this exception, because no photo path
		// exists here and the progress listener is never touched.
		throw new ELoyaltyException( "System lojalnościowy Loyalty Point nie obsługuje zdjęcia klienta" );
	}



	@Override
	public ILoyaltyAccountInfo.ILoyaltyServiceType getServiceType() {
		// Lets callers tell this account apart by its LoyaltyPoint type constant rather than by
		// its class.
		return ILoyaltyAccountInfo.ILoyaltyServiceType.LoyaltyPoint;
	}


}
