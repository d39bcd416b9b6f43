package pl.com.galnolix.retail.unitname;

import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;

/**	Implementacja interfejsu {@link IUnitNameEditor}
 * 
 */
class TUnitNameEditor 
implements IUnitNameEditor 
{	
	/**
	 * Edytowana jednostka miary.
	 */
	private IUnitName orgUn = null;
	/**
	 * Kopia zapasowa jednostki miary do edycji. 
	 */
	private IUnitName tmpUn = null;	
	/**
	 * Definicja enumeracyjnego klucza zawierającego precyzję jednostki miary.
	 */
	private IPropertyEnumDef precDef = null;	
	/**
	 * Czy dokonano zmian w obiekcie.
	 */
	private boolean locIsModified = false;
	/**
	 * Czy external id wspierane
	 */
	private boolean locIsExternalIdSupported = false;
	
	/**
	 * Konstruktor.
	 * Zmiany nazwy jednostki oraz ustawień precyzji są przenoszone do edytowanej jednostki
	 * po wywołaniu metody {@link #acceptChanges() acceptChanges()}.
	 * 
	 * @param un Jednosta miary do edycji.
	 * @param isExternalIdSupported Czy external id wspierane.
	 */
	TUnitNameEditor(IUnitName un, boolean isExternalIdSupported) {
		// Edits go to a copy that keeps the id; the original changes only in acceptChanges.
		locIsExternalIdSupported = isExternalIdSupported;
		orgUn = un;
		tmpUn = un.duplicate(true);		
	}
	
	public synchronized String getName() {
		return new String(tmpUn.getName());
	}

	public synchronized void setName(String name) {
		tmpUn.setName(name);
	}

	public IPropertyEnumDef getPrecisionDefinition() {
		if (precDef == null) {
			precDef = new IPropertyEnumDef() {

				// The order of this table fixes the index mapping in the two methods below; change
				// both together.
				String tabPrec[] = {"1", "0.1", "0.01", "0.001", "0.5", "0.25"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				
				public IEnumValueList getPropertyDomain() {
					return new IEnumValueList() {
						
						public int getCount() {
							return tabPrec.length;
						}

						public String getValueAt(int index) {
							return tabPrec[index];
						}
					};
				}

				public int getValueAsDomainIndex() {
					switch (tmpUn.getPrecision()) {
						case 1 : return 4;
						case 2 : return 5;
						case 0 : return 0;
						case -1 : return 1;
						case -2 : return 2;
						case -3 : return 3;
						}
					// Any code not in the table is shown as index 0, i.e. "1".
					return 0;
				}

				// An index outside 0 to 5 leaves the precision unchanged.
				public void setValueAsDomainIndex(int value_inx) {
					switch (value_inx) {
						case 0 : tmpUn.setPrecision(0);break;
						case 1 : tmpUn.setPrecision(-1);break;
						case 2 : tmpUn.setPrecision(-2);break;
						case 3 : tmpUn.setPrecision(-3);break;
						case 4 : tmpUn.setPrecision(1);break;
						case 5 : tmpUn.setPrecision(2);break;
						}
				}				
			};
		}
		return precDef;
	}

	/**
	 * The copy is not reverted, so later calls still see the edited values.
	 */
	public void cancelChanges() {
		locIsModified = false;
	}

	public synchronized void acceptChanges() throws UnitNameInvalidParameterException {
		 orgUn.setName(tmpUn.getName());
		 // The precision passes through getPrecision, so a stored value above 3 is saved as 3.
		 orgUn.setPrecision(tmpUn.getPrecision());
		 // When external ids are not supported the original keeps its own external id.
		 if (isExternalIdSupported()){
		     orgUn.setExternalId(tmpUn.getExternalId());
		 }
		 locIsModified = true;
	}

	public boolean isModified() {
		return locIsModified;
	}

	@Override
	public String getExternalId() {
		return tmpUn.getExternalId();
	}

	@Override
	public boolean isExternalIdSupported() {
		return locIsExternalIdSupported;
	}

	@Override
	public void setExternalId(String externalId) {
		tmpUn.setExternalId(externalId);
	}
}
