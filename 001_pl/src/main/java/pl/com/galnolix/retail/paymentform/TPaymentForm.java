/*
 * Holds one payment form definition and converts it to and from a UDR structure. A form is built
 * empty or from a read record, changed through setters, turned into a record by asUdr for writing,
 * and afterwards updated by setWriteResult with the stored identifier and deletion flag. A single
 * PaymentServiceName record field carries either the card or the coupon service name, chosen by
 * the form's type.
 */
package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

class TPaymentForm implements IPaymentForm
{
	private UdrIdentifier    DbId = null;
	private String           Name = "";
	private PaymentType      typ = PaymentType.CASH;
	private boolean          locIsChangeAllowed = true;
	private boolean          Deleted   = false;
	private boolean          ReadOnly  = false;
	private String			 locExternalId = null;
	private String			 locPaymentServiceName = "";
	private String			 locCouponServiceName = "";
	
	@Override
	public IPaymentForm duplicate(boolean delflag)
	{
		TPaymentForm ret = new TPaymentForm();
		
		ret.Deleted                = Deleted;
		ret.ReadOnly               = ReadOnly;
		ret.Name                   = Name;
		ret.typ                    = typ;
		ret.locIsChangeAllowed     = locIsChangeAllowed;
		if(locExternalId != null)
			ret.locExternalId = new String(locExternalId);
		
		ret.locPaymentServiceName = new String(locPaymentServiceName);
		ret.locCouponServiceName = new String(locCouponServiceName);
		
		// With delflag false the copy keeps the null identifier set by the no-argument
		// constructor, so it counts as a new form when written.
		if(delflag == true)
		{
			ret.DbId                = DbId.duplicateUdr();
		}
		
		return (IPaymentForm)ret;
	}
	
	TPaymentForm()
	{
		DbId = UdrFactory.createNullIdentifier();
		Deleted = false;
		ReadOnly = false;
	}
	
	/**
	 * Fields are read in order; if one throws UdrException the trace is printed, fields read
	 * before it keep their values and the rest keep their defaults.
	 */
	TPaymentForm(UdrStruct fpayf)
	{
		try {
			
			/// Pobierz pola definicji.
			DbId = fpayf.getFieldIdentifierValue("PaymentFormId");
			Name = fpayf.getFieldStringValue("Name");
			locIsChangeAllowed = fpayf.getFieldBooleanValue("IsChangeAllowed");
			typ = TRetailPaymentFormFactory.convertPaymentType(fpayf.getFieldIntegerValue("Type").intValue()); 
			Deleted = fpayf.getFieldBooleanValue("IsDeleted"); 
			ReadOnly = fpayf.getFieldBooleanValue("IsReadOnly"); 
			
			if(fpayf.hasField("ExternalId"))
			{
				locExternalId = fpayf.getFieldStringValue("ExternalId");
			}
			
			// Only CARD and COUPON forms take the service name; for every other type both names
			// stay empty.
			if(fpayf.hasField("PaymentServiceName"))
			{				
				if(typ == PaymentType.CARD)
				{
					locPaymentServiceName = fpayf.getFieldStringValue("PaymentServiceName");
				}
				else if(typ == PaymentType.COUPON)
				{
					locCouponServiceName = fpayf.getFieldStringValue("PaymentServiceName");
				}
			}
		} catch (UdrException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getName()
	{
		return new String(Name);
	}
	
	@Override
	public void setName(String name)
	{
		Name = name;
	}
			
	@Override
	public PaymentType getType()
	{
		return typ;
	}
	
	@Override
	public void setType(PaymentType payfType)
	{
		typ = payfType;
	}
	
	@Override
	public boolean isChangeAllowed()
	{
		return locIsChangeAllowed;
	}
	
	@Override
	public void setChangeAllowed(boolean changeAllowed)
	{
	    locIsChangeAllowed = changeAllowed;
	}
	
	@Override
	public UdrIdentifier getId()
	{
		// Hands out duplicateUdr of the identifier, not the stored object itself.
		return DbId.duplicateUdr();
	}

	@Override
	public boolean isDeleted()
	{
		return Deleted;
	}

	@Override
	public boolean isReadOnly()
	{
		return ReadOnly;
	}

	@Override
	public UdrStruct asUdr()
	{
		TBasicUdrStruct payf = new TBasicUdrStruct();
		
		/// Dodaj pola formy platnosci
		payf.addIdentifierValue("PaymentFormId", DbId.duplicateUdr());
		payf.addStringValue("Name",new String(Name));
		payf.addBooleanValue("IsChangeAllowed",new Boolean(locIsChangeAllowed));
		payf.addIntegerValue("Type",new Integer(TRetailPaymentFormFactory.convertPaymentType(typ)));
		payf.addBooleanValue("IsDeleted",new Boolean(Deleted));
		// IsReadOnly is always written as false, whatever this form's own flag holds.
		payf.addBooleanValue("IsReadOnly",new Boolean(false));
		
		if(locExternalId != null)
		{
			payf.addStringValue("ExternalId", new String(locExternalId));
		}

		// For example, a COUPON form writes its coupon service name, a CARD form its payment
		// service name, and a CASH form an empty string.
		if(typ == PaymentType.COUPON)
		{
			payf.addStringValue("PaymentServiceName", locCouponServiceName);
		}
		else if(typ == PaymentType.CARD)
		{
			payf.addStringValue("PaymentServiceName", locPaymentServiceName);
		}
		else
		{
			payf.addStringValue("PaymentServiceName", "");
		}
					
		/// Zwracamy obiekt
		return (UdrStruct)payf;
	}

	@Override
	public void setWriteResult(UdrStruct fpayf) throws UdrException
	{
		/// Jesli bylo wprowadzanie nowej formy platnosci to jest jeszcze nie
		/// ustawiony identyfikator (brak w tabeli id podczas aktualizacji)
		if(DbId.isNull())// Nastąpiło dopisanie nowej formy płatności w bazie.
		{
			DbId = fpayf.getFieldIdentifierValue("PaymentFormId").duplicateUdr();
		}
		Deleted = fpayf.getFieldBooleanValue("IsDeleted");
	}

	/**
	 * Identyfikator zewnetrzny. Zwraca identyfikator zewnetrzny odpowiadajacy formie
	 * platnosci.
	 * @return identyfikator odpowiadajacy formie platnosci. 
	 */
	@Override
	public String getExternalId()
	{
		// Returns null when no external identifier was read from the record or set.
		return locExternalId;
	}

	/**
	 * @see IPaymentForm#setExternalId(String)
	 */
	@Override
	public void setExternalId(String id)
	{
		// Builds a new String from id, so passing null throws NullPointerException.
		locExternalId = new String(id);
	}

	@Override
	public String getPaymentServiceName()
	{
		return locPaymentServiceName;
	}

	@Override
	public void setPaymentServiceName(String paymentServiceName)
	{
		locPaymentServiceName = new String(paymentServiceName);
	}

	@Override
	public String getCouponServiceName()
	{
		return locCouponServiceName;
	}

	@Override
	public void setCouponServiceName(String couponServiceName)
	{
		locCouponServiceName = couponServiceName;
	}
}
