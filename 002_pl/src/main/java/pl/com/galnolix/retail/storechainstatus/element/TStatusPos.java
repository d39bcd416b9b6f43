/*
 * Holds a POS status record and converts it to and from a UdrStruct, using the same field names in
 * both directions. The struct constructor copies each named field only when it is present, and
 * asUdr writes each field back only when it is non-null. A struct passed through both therefore
 * keeps the same optional fields. Type is the exception: it is read and written without a presence
 * check. Setters let a caller build or amend a record after using the no-argument constructor.
 */
package pl.com.galnolix.retail.storechainstatus.element;

import pl.com.galnolix.retail.pos.IPos;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TStatusPos implements IPos.IStatusPos {

	private String locVersion = null;

	private String locApplicationType = null;

	private IDateTime locLastConnectionSuccess = null;

	private Integer locMagId = null;

	private UdrIdentifier locPosId = null;

	private Integer locPosNumber = null;

	private String locStockName = null;

	private String locPosName = null;
	
	private String locPosType = null;

	public TStatusPos() throws UdrException {
	}

	/**
	 * Field names here must match those in asUdr; a name changed in only one place drops that
	 * value on a round trip.
	 */
	public TStatusPos(UdrStruct posStatUdr) throws UdrException {
		if (posStatUdr.hasField("Pos7_NumerWersji")) {
			locVersion = posStatUdr.getFieldStringValue("Pos7_NumerWersji");
		}
		if (posStatUdr.hasField("Pos7_TypAplikacji")) {
			locApplicationType = posStatUdr.getFieldStringValue("Pos7_TypAplikacji");
		}
		if (posStatUdr.hasField("Pos7_OstatniaPrawidlowaKomunikacja")) {
			// The date is wrapped in an IDateTime, and asUdr turns it back into a date with
			// getTime.
			locLastConnectionSuccess = TDateTimeFactory.createDateTime(posStatUdr.getFieldDateValue("Pos7_OstatniaPrawidlowaKomunikacja"));
		}
		if (posStatUdr.hasField("magazynnazwa")) {
			locStockName  = posStatUdr.getFieldStringValue("magazynnazwa");
		}
		if (posStatUdr.hasField("magId")) {
			locMagId = posStatUdr.getFieldIntegerValue("magId");
		}
		if (posStatUdr.hasField("PosName")) {
			locPosName = posStatUdr.getFieldStringValue("PosName");
		}
		if (posStatUdr.hasField("PosNumber")) {
			locPosNumber = posStatUdr.getFieldIntegerValue("PosNumber");
		}
		if (posStatUdr.hasField("PosId")) {
			locPosId = posStatUdr.getFieldIdentifierValue("PosId");
		}
		
		// Unlike every other field, Type is read without hasField, so a struct lacking it is
		// handled however getFieldStringValue handles a missing field.
		locPosType = posStatUdr.getFieldStringValue("Type");
	}

	@Override
	public UdrStruct asUdr() {
		// Builds a new struct on each call, so adding fields to the result does not change this
		// object.
		TBasicUdrStruct posStatUdr = new TBasicUdrStruct();
		if (locVersion != null)
			posStatUdr.addStringValue("Pos7_NumerWersji", locVersion);
		if (locApplicationType != null)
			posStatUdr.addStringValue("Pos7_TypAplikacji", locApplicationType);
		if (locLastConnectionSuccess != null)
			posStatUdr.addDateValue("Pos7_OstatniaPrawidlowaKomunikacja", locLastConnectionSuccess.getTime());
		if (locStockName != null)
			posStatUdr.addStringValue("magazynnazwa", locStockName);
		if (locMagId != null)
			posStatUdr.addIntegerValue("magId", locMagId);
		if (locPosName != null)
			posStatUdr.addStringValue("PosName", locPosName);
		if (locPosNumber != null)
			posStatUdr.addIntegerValue("PosNumber", locPosNumber);
		if (locPosId != null)
			posStatUdr.addIdentifierValue("PosId", locPosId);
		// Written without a null check, matching the constructor's unconditional read of Type.
		posStatUdr.addStringValue("Type", locPosType);
		return posStatUdr;
	}
	
	@Override
	public String getVersion() {
		return locVersion;
	}

	@Override
	public String getApplicationType() {
		return locApplicationType;
	}

	@Override
	public String getStockName() {
		return locStockName;
	}

	@Override
	public Integer getMagId() {
		return locMagId;
	}

	public void setMagId(Integer magId) {
		locMagId = magId;
	}

	@Override
	public void setApplicationType(String newApplicationType) {
		locApplicationType = newApplicationType;
	}

	public void setVersion(String newVersion) {
		locVersion = newVersion;
	}

	@Override
	public void setLastSessionSuccessTime(IDateTime newSessionSuccessTime) {
		locLastConnectionSuccess = newSessionSuccessTime;
	}

	@Override
	public IDateTime getTimeLastSessionSuccess() {
		return locLastConnectionSuccess;
	}

	public void setStockName(String newStockName) {
		locStockName = newStockName;
	}

	@Override
	public UdrIdentifier getPosId() {
		return locPosId;
	}

	@Override
	public Integer getPosNumber() {
		return locPosNumber;
	}

	@Override
	public String getName() {
		return locPosName;
	}
	
	public void setPosId(UdrIdentifier posId) {
		locPosId = posId;
	}

	public void setPosNumber(Integer posNumber) {
		locPosNumber = posNumber;
	}

	public void setName(String name) {
		locPosName = name;
	}
	
	public void setType(String posType) {
		locPosType = posType;
	}
	
	@Override
	public String getType() {
		return locPosType;
	}
	
	@Override
	public boolean isEverWorked() {
		
		// True only once a last successful communication time is known, either from the struct or
		// from setLastSessionSuccessTime; a record without one counts as never having worked.
		if (locLastConnectionSuccess != null)
			return true;
		return false;
	}

}
