/*
 * Holds one category value (database id, name, icon, parent category and its id, deleted and
 * read-only flags) and converts it to and from a UdrStruct record. A value is built new with a
 * null id, read from a record, or copied with duplicate. asUdr writes the record to be stored, and
 * setWriteResult takes the ids and deleted flag back from the stored result. The field names
 * "CategoryValueId", "CategoryId", "Name", "IsDeleted" and "IsReadOnly" must agree across the
 * record constructor, asUdr and setWriteResult. The icon is neither read from nor written to the
 * record.
 */
package pl.com.galnolix.retail.category;

import java.awt.image.BufferedImage;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

class TCategoryValue implements ICategoryValue {

	private UdrIdentifier DbId = null; // Identyfikator w bazie danych
	private String nazwa = "";
	private BufferedImage ikona = null;
	private ICategory rodzic = null;
	private UdrIdentifier rodzic_ID = null;
	private boolean isDeleted = false;
	private boolean isReadOnly = false;
	private IEventJournal locLog = null;
	
	//Konstruktor 1 - w przypadku neutralnej wartoœci
	TCategoryValue(ICategory aCategory, String aName, BufferedImage aIcon, IEventJournal aLog) {

		// A new value has no database id yet; setWriteResult fills it after the first write.
		DbId = UdrFactory.createNullIdentifier();
		isDeleted = false;
		rodzic = aCategory; // Czy probeny obiekt czy jego identyfikator?
		// aCategory must not be null, since its id is read here.
		rodzic_ID = aCategory.getId(); // Identyfikator dla nowo tworzonego wpisu
		nazwa = aName;
		ikona = aIcon;
		locLog = aLog;
	
	}


	//Konstruktor 2 - do postaci prywatnej
	private TCategoryValue(IEventJournal aLog) {
		DbId = UdrFactory.createNullIdentifier();
		isDeleted = false;
		rodzic = null; // Czy probeny obiekt czy jego identyfikator?
		rodzic_ID = null; // Identyfikator dla nowo tworzonego wpisu
		nazwa = "";
		ikona = null;
		locLog = aLog;
	}
	
	
	//Konstruktor 3 - z UDR
	TCategoryValue(UdrStruct aUdr, ICategory aParent) throws CategoryPropertyNotFoundException {
		
		// Each field is read by name from the record; a missing or mistyped field ends
		// construction with CategoryPropertyNotFoundException.
		try {
			DbId = aUdr.getFieldIdentifierValue("CategoryValueId");
			isDeleted = aUdr.getFieldBooleanValue("IsDeleted"); //$NON-NLS-1$
			isReadOnly = aUdr.getFieldBooleanValue("IsReadOnly"); //$NON-NLS-1$
			nazwa = aUdr.getFieldStringValue("Name");
			rodzic_ID = aUdr.getFieldIdentifierValue("CategoryId");
			rodzic = aParent;
			// Image jest narazie usuniêta
		} catch (UdrException e) {
			e.printStackTrace();
			// Ten konstruktor nie dostaje dziennika, wiêc locLog mo¿e byæ pusty
			if (locLog != null)
				locLog.logEvent(Level.INFO, "", e);
			// The UdrException is not attached as the cause; it is only printed and, when a
			// journal exists, logged.
			throw new CategoryPropertyNotFoundException("B\u0142\u0105d podczas tworzenia warto\u015bci kategorii");
		}
	}
	
	//Metody z interfejsu ICategoryValue -----------------------------------------------------

	@Override
	public String getName() {
		return new String(nazwa);
	}

	@Override
	public void setName(String aName) {
		nazwa = aName;
	}

	@Override
	public boolean isIcon() {
		if (ikona == null)
			return false;
		else
			return true;
	}

	@Override
	public BufferedImage getIcon() throws CategoryPropertyNotFoundException {
			return ikona;
	}

	@Override
	public void setIcon(BufferedImage image) {
		ikona = image;
	}

	@Override
	public ICategory getParentCategory() {
		return rodzic;
	}

	@Override
	public UdrIdentifier getId() {
		// Hands out duplicateUdr() of the stored id rather than the field itself.
		return DbId.duplicateUdr();
	}


	@Override
	public boolean isDeleted() {
		return isDeleted;
	}

	@Override
	public boolean isReadOnly() {
		return isReadOnly;
	}
	
	@Override
	public ICategoryValue duplicate(boolean withId) {

		// The private constructor leaves DbId null and isReadOnly false; isReadOnly is not copied
		// below, so the copy starts editable.
		TCategoryValue Result = new TCategoryValue(locLog);
		
		Result.nazwa = nazwa;
		if (rodzic != null) 
			Result.rodzic = rodzic;
		// rodzic_ID is dereferenced here, so duplicating assumes a parent id was set.
		Result.rodzic_ID = rodzic_ID.duplicateUdr();
		Result.isDeleted = isDeleted;
		Result.nazwa = nazwa;
		Result.ikona = ikona;
		
		// Without withId the copy keeps the null id, so setWriteResult will take the id of
		// whatever record it is later given.
		if (withId)
			Result.DbId = DbId.duplicateUdr();
		
		return Result;
		
	}

	@Override
	public UdrStruct asUdr() {
		
		// Builds a new record on each call from copies of the ids and name; the icon is not
		// included.
		TBasicUdrStruct Result = new TBasicUdrStruct();
		
		Result.addIdentifierValue("CategoryValueId", DbId.duplicateUdr());
		Result.addIdentifierValue("CategoryId", rodzic_ID.duplicateUdr());
		Result.addStringValue("Name", new String(nazwa));
		Result.addBooleanValue("IsDeleted", new Boolean(isDeleted));
		Result.addBooleanValue("IsReadOnly", new Boolean(isReadOnly));
		
		return Result;
	}

	@Override
	public void setWriteResult(UdrStruct aUdr) throws UdrException {
		// Ids are taken from the write result only while still null, so an existing id is never
		// replaced.
		if (DbId.isNull())
			DbId = aUdr.getFieldIdentifierValue("CategoryValueId").duplicateUdr();
		
		if (rodzic_ID.isNull()) 
			rodzic_ID = aUdr.getFieldIdentifierValue("CategoryId").duplicateUdr();

		// The deleted flag is always overwritten with the stored value.
		isDeleted = aUdr.getFieldBooleanValue("IsDeleted");
		
	}

}
