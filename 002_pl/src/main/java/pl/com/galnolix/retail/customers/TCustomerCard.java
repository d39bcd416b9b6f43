/*
 * Represents a loyalty customer card: a card code, a lock flag, validity dates, account links and
 * a card format resolved from the code. The format comes from the format dataset passed to each
 * constructor and is re-resolved whenever the code changes; when no compatible format exists it
 * stays null. Getters for customer code, expiry and discount level first ask the format to decode
 * them from the code, and fall back to stored values when it cannot. Cards are loaded from a UDR
 * struct, written back with asUdr, and copied with duplicate.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.retail.loyalty.TCardFunction;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Implementacja interfejsu ICustomerCard.
 */
public class TCustomerCard implements ICustomerCard {

	/**
	 * Starts as the null identifier in every constructor except the struct one, so a card that was
	 * never stored reports a null id.
	 */
	private UdrIdentifier DbId = null;
	/**
	 * The card's own copy of the compatible format (each lookup is duplicated), or null when the
	 * dataset has none for the current code.
	 */
	private ICustomerCardFormat format = null;
	private boolean Deleted = false;
	private String kodkarty = "";
	private boolean blokada = false;
    private IDateTime loc_validFrom = null;
	private IDateTime loc_date = null;
    private IDateTime loc_invalidate = null;
	/**
	 * Number of years after the current year used for the default expiry in the format-only
	 * constructor.
	 */
	private final int YEAR_SHIFT = 4;
	private int cardType = 0;
    private ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs = null;
	private UdrIdentifier loc_accountId = null;
    private UdrIdentifier loc_accountIdMotherId = null;
	private int loc_accountType = 0;
	private String loc_accountName = "";
	
	TCustomerCard( ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs ) {
		this.locCardFmtDs = locCardFmtDs;
		DbId = UdrFactory.createNullIdentifier();
		Deleted = false;
		kodkarty = "";
		try {
			// Default expiry is December 31 of the year four years after the current one: if the
			// current year is Y, this builds the date (Y+4, 12, 31). If building it fails, the
			// expiry falls back to the current moment.
			loc_date = TDateTimeFactory.createDateTime(TDateTimeFactory.createDateTime().getYear()+YEAR_SHIFT, 12, 31);
		} catch (EInvalidDateTimeException e) {
			loc_date = TDateTimeFactory.createDateTime();
		}
	}
	
	TCustomerCard( String kodkarty, ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs, IDateTime loc_date )
	{
		this.locCardFmtDs = locCardFmtDs;
		DbId = UdrFactory.createNullIdentifier();
		Deleted = false;
		this.kodkarty = kodkarty;
		this.loc_date = loc_date;
		//pobierz format z dataset'u
		try {
			// The looked-up format is duplicated so that later changes to this card's format do
			// not reach the dataset's entry; if no format is compatible, format stays null and the
			// getters use their fallbacks.
			this.format = this.locCardFmtDs.getCompatibleCustomerCardFormat(kodkarty).duplicate(true);
		} catch (ECustomerException e) {
			this.format = null;
		}
	}
	
	
	/**
	 * Leaves loc_date null, so without a format isValidUntil is false and getValidUntil returns
	 * null.
	 */
	TCustomerCard( String kodkarty, ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs )
	{
		this.locCardFmtDs = locCardFmtDs;
		DbId = UdrFactory.createNullIdentifier();
		Deleted = false;
		this.kodkarty = kodkarty;
		//pobierz format z dataset'u
		try {
			this.format = this.locCardFmtDs.getCompatibleCustomerCardFormat(kodkarty).duplicate(true);
		} catch (ECustomerException e) {
			this.format = null;
		}
	}
	
	
	TCustomerCard(UdrStruct struct, ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs)
	{		
		// Any UdrException is only printed, so a card can come back half-filled: fields read
		// before the failing field keep their values, and the rest keep their defaults, including
		// a null format.
		try {			
			this.locCardFmtDs = locCardFmtDs;
			DbId = struct.getFieldIdentifierValue("CustomerCardId").duplicateUdr();
			kodkarty = new String(struct.getFieldStringValue("CardCode"));		
			blokada = new Boolean(struct.getFieldBooleanValue("Lock"));		
			if( struct.hasField("Date") && struct.getFieldDateValue("Date") !=null )
				loc_date = TDateTimeFactory.createDateTime(struct.getFieldDateValue("Date"));
				// This check is its own statement and is not controlled by the Date check above,
				// so the invalidation date is read even when Date is missing.
				if( struct.hasField("invalidated") && struct.getFieldDateValue("invalidated") !=null )
					loc_invalidate = TDateTimeFactory.createDateTime(struct.getFieldDateValue("invalidated"));
			
			if( struct.hasField("accountId") && struct.getFieldIdentifierValue("accountId") !=null )
				loc_accountId = struct.getFieldIdentifierValue("accountId");
			if( struct.hasField("AccountType") )
				loc_accountType = struct.getFieldIntegerValue("AccountType");
			
			Deleted = struct.getFieldBooleanValue("IsDeleted");
		//pobierz format z dataset'u
			try {
				// The format is resolved after the card code has been read, because the lookup
				// depends on that code.
				this.format = this.locCardFmtDs.getCompatibleCustomerCardFormat(kodkarty).duplicate(true);
			} catch (ECustomerException e) {
				this.format = null;
			}
			if( struct.hasField("CardType") )
				cardType = struct.getFieldIntegerValue("CardType");
			if( struct.hasField("ValidFrom") && struct.getFieldDateValue("ValidFrom") !=null )
				loc_validFrom = TDateTimeFactory.createDateTime(struct.getFieldDateValue("ValidFrom"));
		} catch (UdrException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public UdrStruct asUdr() {
		// The expiry written here is the stored loc_date, not the date the format may decode from
		// the code; CustomerCode, by contrast, is derived through the format.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIdentifierValue("CustomerCardId", DbId.duplicateUdr());
		struct.addStringValue("CardCode", new String(kodkarty));
		struct.addIntegerValue("CardType", new Integer(cardType));
		struct.addBooleanValue("Lock", new Boolean(blokada));
		if ( loc_date != null )
			struct.addDateValue("Date", TDateTimeFactory.createDateTime(loc_date).getTime());
		if ( loc_validFrom != null )
			struct.addDateValue("ValidFrom", TDateTimeFactory.createDateTime(loc_validFrom).getTime());
		struct.addBooleanValue("IsDeleted", new Boolean(Deleted));
		struct.addIdentifierValue("AccountId", loc_accountId);
		struct.addIntegerValue("AccountType", loc_accountType);
		struct.addStringValue("AccountName", loc_accountName);
		struct.addStringValue("CustomerCode", getCustomerCode());
		if( loc_invalidate !=null )
			struct.addDateValue("Invalidated", TDateTimeFactory.createDateTime(loc_invalidate).getTime());
	    
		return struct;
	}

	@Override
	public ICustomerCard duplicate(boolean withId) {
		// The copy starts with the default expiry and a null id, and the fields below overwrite
		// it; with withId false the copy keeps the null identifier, so it counts as unsaved.
		TCustomerCard card = new TCustomerCard(locCardFmtDs);

		if (format != null)
			card.format = format.duplicate(true);
		else
			card.format = null;
		
		card.kodkarty = new String(kodkarty);
		card.Deleted = new Boolean(Deleted);
		card.blokada = new Boolean(blokada);
		if (loc_date != null)
			card.loc_date = TDateTimeFactory.createDateTime(loc_date);
		else
			card.loc_date = null;
		if (loc_validFrom != null)
			card.loc_validFrom = TDateTimeFactory.createDateTime(loc_validFrom);
		if( loc_invalidate !=null ) 
			card.loc_invalidate = TDateTimeFactory.createDateTime(loc_invalidate);
		if( loc_accountId !=null )
			card.loc_accountId = loc_accountId.duplicateUdr();
		card.cardType = new Integer(cardType);
		if(withId)
			card.DbId = DbId.duplicateUdr();
		card.loc_accountType = loc_accountType; 
		return card;
	}

	@Override
	public UdrIdentifier getId() {
		return DbId.duplicateUdr();
	}
	
	@Override
	public boolean isDeleted() {
		return Deleted;
	}

	@Override
	public String getCardCode() {
		return new String(kodkarty);
	}

	@Override
	public String getCustomerCode() {
		// The format extracts the customer code from the card code; if it rejects the code, or
		// there is no format, the whole card code is returned.
		if (format != null && format.isCustomerCodeAvailable()) {
			try {
				return new String(format.getCustomerCode(kodkarty));
			} catch (CustomerInvalidParameterException e) {
			}
		}
		return new String(kodkarty);
	}
	
	@Override
	public String getCustomerCodeWithoutLeadingZeros() {
		return TCardFunction.clearLeadingZeros(getCustomerCode());
	}

	@Override
	public IDateTime getValidUntil() {
		// A date decoded from the code by the format takes precedence, so setValidUntil only
		// changes the result when no format is set, the format carries no date, or the format
		// rejects the code.
		if (format != null && format.isValidUntilDateAvailable()) {
			try {
				return format.getValidUntilDate(kodkarty);
			} catch (CustomerInvalidParameterException e) {
			}
		}
		return loc_date;
	}
	
    @Override
    public IDateTime getValidFrom() {
        return loc_validFrom;
    }
    
    @Override
    public void setValidFrom(IDateTime validFrom) {
    	loc_validFrom = validFrom;
    }

	@Override
	public int getDiscountLevel() {
		if (format != null && format.isDiscountLevelAvailable()) {
			try {
				return format.getDiscountLevel(kodkarty);
			} catch (CustomerInvalidParameterException e) {
				return -1;
			}
		}
		return -1;
	}

	@Override
	public boolean isDisabled() {
		return blokada;
	}
	
	@Override
	public void setCardCode(String kodkarty) {
		this.kodkarty = kodkarty;
		
		try {
			// Changing the code can switch the card to another format or leave it with none, which
			// changes the customer code, expiry and discount level it derives.
			format = locCardFmtDs.getCompatibleCustomerCardFormat(kodkarty)
					.duplicate(true);
		} catch (ECustomerException e) {
			format = null;
		}
	}

	@Override
	public boolean isDiscountLevel() {
		if ( format == null )
			return false;
		else
			return format.isDiscountLevelAvailable();
	}

	@Override
	public boolean isValidUntil() {
		// Without a format, the card has an expiry only if a stored date is set; with a format,
		// the format alone decides, even when loc_date is set.
		if ( format == null ){
			if ( loc_date == null )
				return false;
			else
				return true;
		} else
			return format.isValidUntilDateAvailable();
	}

	@Override
	public boolean isCardFormat() {
		if ( format != null )
			return true;
		else
			return false;
		
	}

	@Override
	public void setDisabled(boolean blokada) {
		this.blokada = blokada;
		
	}

	@Override
	public void setValidUntil(IDateTime loc_date) {
		this.loc_date = loc_date;		
	}

	@Override
	public int getCardType() {
		return cardType;
	}

	@Override
	public void setCardType(int cardType) {
		this.cardType = cardType;		
	}

	@Override
	public UdrIdentifier getAccountId() {
		return loc_accountId;
	}


	@Override
	public UdrIdentifier getAccountMotherId() {
		return loc_accountIdMotherId;
	}

	
	
	@Override
	public void setAccountId(UdrIdentifier loc_accountId) {
		this.loc_accountId = loc_accountId;
	}

	@Override
	public void setAccounMotherId(UdrIdentifier loc_accountIdMotherId) {
		this.loc_accountIdMotherId = loc_accountIdMotherId;
	}
	
	@Override
	public int getAccountType() {
		return loc_accountType;
	}

	@Override
	public void setAccountType(int loc_accountType) {
		this.loc_accountType = loc_accountType;
	}

	@Override
	public void setAccountName(String loc_accountName) {
		this.loc_accountName = loc_accountName;		
	}

	@Override
	public void setInvalidate(IDateTime loc_invalidate) {
		this.loc_invalidate = loc_invalidate;
	}

	@Override
	public boolean isInvalidated() {
		// A card counts as invalidated once its invalidation time is at or before the current
		// moment; with no date it is never invalidated.
		if( loc_invalidate != null )
			if( loc_invalidate.compareTo(TDateTimeFactory.createDateTime()) <= 0 )
				return true;
		return false;
	}

	@Override
	public boolean isInvalidDateFrom() {
		// True while the card is not yet valid: validFrom at or after the current moment, with
		// equality counted as not yet valid. With no validFrom it returns false.
		if( loc_validFrom != null )
		  if( loc_validFrom.compareTo(TDateTimeFactory.createDateTime())>=0 )
			  return true;
		return false;
	}

	@Override
	public IDateTime getInvalidate() {
		return loc_invalidate;
	}

}
