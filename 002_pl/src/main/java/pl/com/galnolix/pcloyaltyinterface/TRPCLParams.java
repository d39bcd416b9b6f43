/*
 * Carries two flags stating whether phone numbers and email addresses are unique. The constructor
 * sets both, replacing the field defaults.
 */
package pl.com.galnolix.pcloyaltyinterface;

public class TRPCLParams {
	boolean isUniquePhoneNo = false;
	boolean isUniqueEmail = true;
	
	public TRPCLParams(boolean aIsUniquePhoneNo, boolean aIsUniqueEmail){
		isUniquePhoneNo = aIsUniquePhoneNo;
		isUniqueEmail = aIsUniqueEmail;
	}
	
	public boolean isUniquePhoneNo(){
		return isUniquePhoneNo;
	}

	public boolean isUniqueEmail(){
		return isUniqueEmail;
	}
	
}
