/*
 * Edits a customer's data-protection consents and person types in two stages. The setTmp methods
 * keep edited arrays in memory, and the setXToWrite methods copy those arrays into the TCustomer
 * and turn on its write flags. Until then, readers prefer the in-memory arrays: person types come
 * from the edited array when it is set, and the consent list for editing is the data source's
 * current consents for those types, with edited entries swapped in. checkRequiredUnsingedConsent
 * uses that list to find required consents the customer has not agreed to.
 */
package pl.com.galnolix.retail.customers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Klasa obsługi RODO
 *
 *
 */
class TCustomerRODOEditor implements ICustomerRODOEditor{

	private TCustomer cust = null;

	private ICustomerListEditor.ICustomerDataSource custMgr = null;

	/**
	 * Edited consents not yet copied into the customer. Null means no edits, which differs from an
	 * empty array: an empty array clears the list on write and makes every required consent count
	 * as missing.
	 */
	private IConsent[] tmpConsentToWrite = null;

	/**
	 * Edited person types; when non-null, even if empty, they replace the customer's own types for
	 * every reader in this class.
	 */
	private ICustomerPersonType[] tmpCustPersonToWrite = null;

	public TCustomerRODOEditor(TCustomer cust, ICustomerListEditor.ICustomerDataSource custMgr) {
		this.cust = cust;
		this.custMgr = custMgr;
	}
	
	/**
	 * Reads the consents available for the current person types, then swaps in any edited consent
	 * whose id and version match, with version compared case-insensitively. With no person types
	 * the result is an empty array and the data source is not asked. Any exception also yields an
	 * empty array.
	 */
	@Override
	public IConsent[] getConsentListEdit() {
		try {
			ICustomerPersonType[] customerPersonType = getCustomerPersonType();
			int[] typeIds = new int[customerPersonType.length];
			
			for(int i = 0; i < customerPersonType.length; i++) {
				typeIds[i] = TUdrIdFactory.createIdFactory().getIntFromId(customerPersonType[i].getId());
			}
			
			//pobieramy zgody WSZYSTKIE aktualne
			IConsent[] custConsent = new IConsent[typeIds.length];
			if(typeIds.length > 0) {
				custConsent = this.custMgr.readAvailableConsents(typeIds);
			}
			
			//sprawdzamy czy mamy w pamieci zmiany niezapisane
			IConsent[] tmpConsent = (tmpConsentToWrite != null) ? tmpConsentToWrite : new IConsent[0];
			
			//nadpisujemy zgody zaznaczone w edytorze
			for(int indAll = 0; indAll < custConsent.length; indAll++) {
				IConsent conAll = custConsent[indAll];
				
				for(IConsent conCh : tmpConsent) {
					// Both id and version must match, so an edit made on one version does not
					// replace a consent of another version.
					if(conAll.getConsentId().compareUdr(conCh.getConsentId()) == 0 && conAll.getVersion().equalsIgnoreCase(conCh.getVersion())) {
						custConsent[indAll] = conCh;
						break;
					}
				}
				
			}
			
			return custConsent;
		}catch(Exception e) {
			return new IConsent[0];
		}
	}
	
	/**
	 * Zwraca klienckie wersje zgód bez nadpisywania ich ostatnią edycją
	 */
	@Override
	public IConsent[] getConsentListPreview() {
		// Starts from the customer's saved consents and appends each currently available consent
		// for the person types whose id is not already present. The match is by id only, so a
		// saved consent of any version hides the current one. Edited consents play no part, and
		// any exception yields an empty array.
		try {
			List<IConsent> custConsent = cust.getConsentList();
			ICustomerPersonType[] customerPersonType = getCustomerPersonType();
			
			IConsent[] consentType = new IConsent[0];
			if(customerPersonType.length > 0) {
				int[] typeIds = new int[customerPersonType.length];
				
				for(int i = 0; i < typeIds.length; i++) {
					typeIds[i] = TUdrIdFactory.createIdFactory().getIntFromId(customerPersonType[i].getId());
				}
				
				//pobieramy zgody WSZYSTKIE aktualne
				consentType = this.custMgr.readAvailableConsents(typeIds);
			}
			
			//dodajemy aktualne zgody dla wybranych typów
			for(IConsent conType : consentType) {
				boolean find = false;
				
				for(IConsent conCust : custConsent) {
					if(conType.getConsentId().compareUdr(conCust.getConsentId()) == 0) {
						find = true;
						break;
					}	
				}
				
				if(!find) {
					custConsent.add(conType);
				}
			}

			return custConsent.toArray(new IConsent[0]);
		}catch(Exception e) {
			return new IConsent[0];
		}
		
	}
	
	@Override
	public void setTmpConsentToWrite(IConsent[] tmpConsentToWrite) {
		this.tmpConsentToWrite = tmpConsentToWrite;
	}
	
	@Override
	public ICustomerPersonType[] getCustomerPersonType() {
		if(tmpCustPersonToWrite != null) {
			return tmpCustPersonToWrite;
		}
		
		List<ICustomerPersonType> customerPersonType = cust.getCustomerPersonType();
		return customerPersonType.toArray(new ICustomerPersonType[customerPersonType.size()]);
	}
	
	/**
	 * Shows at most two type names and adds " ... " when there are three or more: types A, B and C
	 * give "A, B ... ", a single type gives just its name, and none give an empty string.
	 */
	@Override
	public String getCustomerPersonTypeAsString() {
		ICustomerPersonType[] customerPersonType = getCustomerPersonType();
		
		String typeName = "";
		if(customerPersonType.length >= 1) {
			typeName += customerPersonType[0].getName();
		}
		
		if(customerPersonType.length >= 2) {
			typeName += ", " + customerPersonType[1].getName();
		}	
		
		if(customerPersonType.length >= 3) {
			typeName += " ... ";
		}	
		
		return typeName;
	}
	
	@Override
	public void setTmpCustomerPersonTypeToWrite(ICustomerPersonType[] tmpCustPersonToWrite) {
		this.tmpCustPersonToWrite = tmpCustPersonToWrite;
	}
	
	/**
	 * Ustawia typy klienta do zapisania w zrodle
	 */
	@Override
	public void setCustomerPersonTypeToWrite() {
		
		// Without edited types, nothing is written and the customer's write flag is left as it
		// was.
		if(this.tmpCustPersonToWrite == null) {
			return;
		}
		
		// The edited array is copied into a new list, so the customer is given a list rather than
		// the array itself.
		ArrayList<ICustomerPersonType> cpt = new ArrayList<ICustomerPersonType>();
		for(ICustomerPersonType cpts : this.tmpCustPersonToWrite) {
			cpt.add(cpts);
		}
		
		cust.setCustomerPersonType(cpt);
		cust.setAllowCustomerPersonTypeWrite(true);
	}
	
	/**
	 * Ustawia zgody do zapisania w zrodle
	 * Sygnalizuje edycje klienta
	 */
	@Override
	public void setConsentToWrite() {
		// Same pattern as person types: null means no edit, and an empty array writes an empty
		// consent list.
		if(this.tmpConsentToWrite == null) {
			return;
		}
		
		ArrayList<IConsent> con = new ArrayList<IConsent>();
		for(IConsent cons : this.tmpConsentToWrite) {
			con.add(cons);
		}
		
		cust.setConsentList(con);
		cust.setAllowConsentWrite(true);
	}
	
	/**
	 * WSZYSTKIE typy klienta
	 */
	@Override
	public ICustomerPersonType[] readAvailableCustomerPersonType() {
		return custMgr.readCustomerPersonType();
	}
	
	/**
	 * Sprawdza czy zaznaczone wymagane zgody (operuje aktualna wersje formularza, nie edytowana)
	 * 
	 * @return lista niezaznaczonych wymaganych zgód
	 */
	@Override
	public List<IConsent> checkRequiredUnsingedConsent() {
		// Uses the edited consents when present, otherwise the customer's saved ones. They are
		// keyed by the consent id's text, so a later entry with the same id overwrites an earlier
		// one.
		IConsent[] custConsent = new IConsent[0];
		
		if(this.tmpConsentToWrite != null) {
			custConsent = this.tmpConsentToWrite;
		}else {
			List<IConsent> consent = cust.getConsentList();
			custConsent = consent.toArray(new IConsent[consent.size()]);
		}
		
		Map<String, IConsent> custConsentAsMap = new HashMap<String, IConsent>();
		for(IConsent consCust : custConsent) {
			custConsentAsMap.put(consCust.getConsentId().toString(), consCust);
		}
		
		IConsent[] allDisplayedConsent = getConsentListEdit();
		
		List<IConsent> result = new ArrayList<IConsent>();
		for(IConsent consVis : allDisplayedConsent) {
			
			if(!consVis.isRequired()) {
				continue;
			}
			
			// Only the id is compared here, not the version, so an agreement on any version
			// counts.
			IConsent consCust = custConsentAsMap.get(consVis.getConsentId().toString());
			
			// status 1 oznacza zgode podpisana
			if(consCust == null || consCust.getStatus() != TCustomerConsent.statusZgoda) {
				result.add(consVis);
			}
		}
		
		return result;
	}

}
