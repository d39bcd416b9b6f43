/*
 * Holds one licence-plate entry for a customer: the original and formatted number, plate type,
 * linked card id and code, saved and deleted flags, and an optional link to its earlier version.
 * duplicate makes an independent copy of the current values. asUdr serializes the entry into a UDR
 * structure, nesting the earlier version under OldLicensePlate when one is set.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

class TCustomerLicensePlate implements ICustomerLicensePlate
{
	/**
	 * Both numbers start as empty strings, and the card id and code start as null.
	 */
	private String  locNumberOrg="";
	private String  locNumberFormat="";
	private Integer locCustomerCardId=null;
	private int		locPlateType=0;
	private String locCardCode=null;
	private TCustomerLicensePlate locLicensePlateOld=null;
	
	private boolean locIsSaved=false;
	private boolean locIsDeleted=false;
	
	/**
	 * Private, so it is reachable only from within this class, where duplicate uses it to fill the
	 * fields directly.
	 */
	private TCustomerLicensePlate()
	{
		
	}
	
	/**
	 * Sets only the original number. The format stays empty, the type is 0, there is no card and
	 * the entry is not saved.
	 */
	TCustomerLicensePlate(String numberOrg)
	{
		this.locNumberOrg=numberOrg;
	}
	
	public TCustomerLicensePlate(String numberOrg,String numberFormat,int plateType, String cardCode,Integer customerCardId,boolean isSaved)
	{
		this.locNumberOrg=numberOrg;
		this.locNumberFormat=numberFormat;
		this.locPlateType=plateType;
		this.locCustomerCardId=customerCardId;
		this.locIsSaved=isSaved;
		this.locCardCode=cardCode;
	}
		
	@Override
	public String getLicensePlate() 
	{
		return this.locNumberOrg;
	}
	
	@Override
	public String getNumberFormat() 
	{
		return this.locNumberFormat;
	}

	@Override
	public boolean isSaved()
	{
		return this.locIsSaved;
	}

	@Override
	public Integer getCustomerCardId() 
	{
		return this.locCustomerCardId;
	}

	@Override
	public TCustomerLicensePlate getLicensePlateOld()
	{
		return this.locLicensePlateOld;
	}

	@Override
	public String getCardCode()
	{
		return this.locCardCode;
	}
	
	/**
	 * The reference is kept as given, and asUdr reads its fields directly.
	 */
	public void setLicensePlateOld(TCustomerLicensePlate numberOld) 
	{
		this.locLicensePlateOld=numberOld;
	}

	public void setToRemove(boolean locIsDeleted)
	{
		this.locIsDeleted=locIsDeleted;
	}
	
	@Override
	public ICustomerLicensePlate duplicate() 
	{
		// The copy takes the numbers, type, saved flag, card id and card code. Its deleted flag
		// stays false and its old-plate link stays null.
		TCustomerLicensePlate locTmpLicensePlate=new TCustomerLicensePlate();
		locTmpLicensePlate.locNumberOrg=new String(this.locNumberOrg);
		locTmpLicensePlate.locNumberFormat=new String(this.locNumberFormat);
		locTmpLicensePlate.locPlateType=this.locPlateType;
		locTmpLicensePlate.locIsSaved=locIsSaved;
		if(locCustomerCardId!=null)
			locTmpLicensePlate.locCustomerCardId=new Integer(this.locCustomerCardId.intValue());
		if(locCardCode!=null)
			locTmpLicensePlate.locCardCode=new String(this.locCardCode);
		return locTmpLicensePlate;
	}
	
	@Override
	public UdrStruct asUdr() 
	{
		TBasicUdrStruct result=new TBasicUdrStruct();
		result.addStringValue("NumberFormat",locNumberFormat);
		result.addStringValue("NumberOrg",locNumberOrg);
		result.addIntegerValue("PlateType",locPlateType);
		result.addIntegerValue("CustomerCardId",this.locCustomerCardId);
		result.addBooleanValue("IsSaved", this.locIsSaved);
		result.addBooleanValue("IsDeleted", this.locIsDeleted);
		result.addStringValue("CustomerCardCode",this.locCardCode);
		// The nested structure carries only the format, number, type and card id of the old plate.
		// Its card code and flags are not included.
		if(locLicensePlateOld!=null)
		{
			TBasicUdrStruct oldNum=new TBasicUdrStruct();
			oldNum.addStringValue("NumberFormat",locLicensePlateOld.locNumberFormat);
			oldNum.addStringValue("NumberOrg",locLicensePlateOld.locNumberOrg);
			oldNum.addIntegerValue("PlateType",locLicensePlateOld.locPlateType);
			oldNum.addIntegerValue("CustomerCardId",locLicensePlateOld.locCustomerCardId);
			result.addStructValue("OldLicensePlate", oldNum);
		}	
		return result;
	}

	@Override
	public int getPlateType() 
	{
		return locPlateType;
	}

	
}
