/*
 * Moves parameters through the object's configure callback: flags set before each configure call
 * decide whether editConfig copies stored values into the object's parameters or keeps the
 * object's array.
 */
package pl.com.galnolix.utilities.swing.configurable;

import pl.com.galnolix.configurable.IConfigEditor;
import pl.com.galnolix.configurable.IConfigurable;
import pl.com.galnolix.configurable.ISingleParamDef;

class TConfigEditor implements IConfigEditor {
	
	private boolean edit=false;
	private boolean refresh=false;
	private IConfigurable cObject=null;
	private ISingleParamDef params[]=new ISingleParamDef[0];
	
	TConfigEditor(IConfigurable aConfigurable) {
		cObject=aConfigurable;
		refreshFromConfig();
	}
	
	@Override
	public boolean editConfig(ISingleParamDef[] qparams) {
		// Write mode: each stored value goes to every incoming parameter with the same short name;
		// unmatched ones keep theirs, and true is returned.
		if (edit) {

			for(ISingleParamDef rd:params) {
				for(ISingleParamDef ed:qparams)
					// parametry dopasowywane po krótkiej nazwie
					if (rd.getShortName().compareTo(ed.getShortName()) == 0)
					ed.setValue(rd.getValue());
				}
			edit=false;
			refresh=false;
			return true;
		}
		else {
			
			// Only after refreshFromConfig is the array kept; otherwise nothing changes.
			if (refresh) {
				params=qparams;
				edit=false;
				refresh=false;
			}
			
			return false;
		}
	}

	
	public ISingleParamDef[] getParams() {
		return params;
	}
	
	void refreshFromConfig() {
		edit=false;
		refresh=true;
		
		try {
			cObject.configure(this);
		} catch (Exception e) {
			// błąd odczytu konfiguracji jest pomijany
		}
	}
	
	void writeConfig(ISingleParamDef[] qparams) throws Exception {
		edit=true;
		refresh=false;
		params=qparams;
		cObject.configure(this);
	}

	String getName() {
		return cObject.getName();
	}
}
