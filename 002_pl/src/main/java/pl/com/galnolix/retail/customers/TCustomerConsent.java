/*
 * Holds one customer consent record whose identifier, version, time, text, name and flags are
 * fixed by the constructor, while the status alone can be changed later through setStatus.
 * getTimeAsString renders the time for display, and asUdr packs only the identifier, status and
 * version into a UDR structure, so text, name, time and the flags are not part of that structure.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TCustomerConsent implements IConsent
{
	/**
	 * The three status codes, -1, 0 and 1. Neither the constructor nor setStatus checks that a
	 * given status is one of them.
	 */
	public static final int statusNieByło = -1;
	public static final int statusOdmowa = 0;
	public static final int statusZgoda = 1;
	
	/**
	 * Stores every argument as given, with no null or range checks. A null time is allowed and is
	 * handled by getTimeAsString.
	 */
	public TCustomerConsent(UdrIdentifier consentId,String version,IDateTime time,int status,String consentText,boolean isActive,String consentName,boolean isRequired) 
	{
		this.consentId = consentId; 
		this.version = version;
		this.time = time;
		this.status = status;
		this.consentText = consentText; 
		this.isActive = isActive; 
		this.consentName = consentName; 
		this.isRequired = isRequired;
	}
	
	@Override
	public UdrIdentifier getConsentId() 
	{
		return consentId;
	}

	@Override
	public int getStatus() 
	{
		return status;
	}
	
	@Override
	public void setStatus(int status)
	{
		this.status = status;
	}
	
	@Override
	public String getConsentText() 
	{
		return consentText;
	}

	@Override
	public boolean isActive() 
	{
		return isActive;
	}

	@Override
	public String getVersion() 
	{
		return version;
	}

	@Override
	public String getConsentName() 
	{
		return consentName;
	}

	@Override
	public boolean isRequired() 
	{
		return isRequired;
	}

	@Override
	public String getTimeAsString() 
	{
		// With no time set, an empty string is returned instead of a formatted date.
		if(time !=null)
			return time.toStringFormatted("yyyy-MM-dd HH:mm:ss");
		else
			return "";
	}
	
	@Override
	public UdrStruct asUdr() 
	{
		// Only ConsentId, Status and Version are written into the structure.
		TBasicUdrStruct udr = new TBasicUdrStruct();
		udr.addIdentifierValue("ConsentId", consentId);
		udr.addIntegerValue("Status", status);
		udr.addStringValue("Version", version);
		return udr;
	}
	
	private UdrIdentifier consentId;
	private int status;
	private String consentText;
	private boolean isActive;
	private String version;
	private String consentName;
	private IDateTime time;
	private boolean isRequired;
}
