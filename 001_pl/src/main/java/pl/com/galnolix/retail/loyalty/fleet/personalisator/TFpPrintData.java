/*
 * Supplies the field values for a print template from one fleet customer card record, plus a card
 * code and PIN kept beside it. getField maps each "uf_" field name to a record field or to the
 * stored code or PIN, and turns dates, amounts and flags into text. The other interface methods
 * describe one section that is printed once and is always visible, with no repeated fields and no
 * images.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import java.awt.Image;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.retail.loyalty.fleet.TFleetCustomerICCRecord;

class TFpPrintData implements IDocumentPrintData {

	private final TFleetCustomerICCRecord cRec;
	private final String cardCode;
	private final String pin;

	public TFpPrintData(TFleetCustomerICCRecord cRec, String cardCode, String pin) {
		this.cRec = cRec;
		this.cardCode = cardCode;
		this.pin = pin;
	}

	@Override
	public String getField(String strSection, String strFieldName) {

		// The section argument is ignored, so a name gives the same value in every section. A null
		// field name throws at this first equals call, and any unknown name falls through to an
		// empty string. The expiry date is formatted as yyyy.MM.dd, the limit with the pattern
		// "0.00", and each mandatory flag as "TAK" when true or "NIE" when false.
		if(strFieldName.equals("uf_cardCode"))
			return cardCode;

		else
		if(strFieldName.equals("uf_customerCode"))
			return cRec.CA_customerCode;

		else
		if(strFieldName.equals("uf_carRegNo"))
			return cRec.C4_carRegNo;

		else
		if(strFieldName.equals("uf_carDriverName"))
			return cRec.C5_carDriverName;

		else
		if(strFieldName.equals("uf_restrictionLevel"))
			return cRec.C3_restrictionLevel;

		else
		if(strFieldName.equals("uf_validThru"))
			return cRec.C1_validThru.toStringFormatted("yyyy.MM.dd");

		else
		if(strFieldName.equals("uf_limit"))
			return cRec.C2_limit.toStringFormatted("0.00");

		else
		if(strFieldName.equals("uf_fleetName"))
			return cRec.D0_fleetName;

		else
		if(strFieldName.equals("uf_nameLong"))
			return cRec.C6_nameLong;

		else
		if(strFieldName.equals("uf_nameShort"))
			return cRec.C7_nameShort;

		else
		if(strFieldName.equals("uf_phoneNo"))
			return cRec.C8_phoneNo;

		else
		if(strFieldName.equals("uf_eMail"))
			return cRec.C9_eMail;

		else
		if(strFieldName.equals("uf_street"))
			return cRec.CB_street;

		else
		if(strFieldName.equals("uf_city"))
			return cRec.CC_city;

		else
		if(strFieldName.equals("uf_postalCode"))
			return cRec.CD_postalCode;

		else
		if(strFieldName.equals("uf_countryCode"))
			return cRec.CE_countryCode;

		else
		if(strFieldName.equals("uf_nip"))
			return cRec.CF_nip;

		else
		if(strFieldName.equals("uf_mandatoryCarRegNo"))
			return cRec.D6_mandatoryCarRegNo ? "TAK" : "NIE";

		else
		if(strFieldName.equals("uf_mandatoryCarDriverName"))
			return cRec.D7_mandatoryCarDriverName ? "TAK" : "NIE";

		else
		if(strFieldName.equals("uf_mandatoryCarCounterValue"))
			return cRec.D8_mandatoryCarCounterValue ? "TAK" : "NIE";

		else
		if(strFieldName.equals("uf_pin"))
			return pin;

		else
			return "";
	}

	@Override
	public String getFieldRepeatable(String strSection, int nRepeatIteratorX, int nRepeatIteratorY, String strFieldName) {
		// No field is repeatable, so every repeated lookup yields an empty string.
		return "";
	}

	@Override
	public int getSectionRepetitionX(String strSection) {
		// A count of one on both axes means each section is laid out a single time.
		return 1;
	}

	@Override
	public int getSectionRepetitionY(String strSection) {
		return 1;
	}

	@Override
	public boolean isSubsectionVisible(String strSection) {
		return true;
	}

	@Override
	public Image getImage(String strSection, String strFieldName) {
		// No field supplies an image, so null is returned whatever the section or name.
		return null;
	}
}
