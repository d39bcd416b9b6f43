/*
 * Combo box over the parameter's values list that starts on its current value; what is written
 * back comes from getSelectedOrTypedItem() of the TOpenComboBox base.
 */
package pl.com.galnolix.utilities.swing.configurable;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.utilities.swing.fields.TOpenComboBox;

class TVEStringList extends TOpenComboBox implements IVisualSingleParamDef {
	private static final long serialVersionUID = 1L;

	private ISingleParamDef param;

	TVEStringList(final ISingleParamDef param) {
		super(param.getValuesList());

		this.param = param.duplicate();
		
		// The value from the original parameter is used here, set after the duplicate is taken.
		this.setSelectedOrTypedItem(param.getValue()); 
	}

	public ISingleParamDef getEditParam() {
		this.param.setValue(this.getSelectedOrTypedItem());

		return this.param;
	}
	
	
	public boolean isChange() {		
		// This is an exact string comparison against whatever getSelectedOrTypedItem() returns at
		// call time.
		return (this.param.getValue().compareTo(this.getSelectedOrTypedItem()) != 0);
	}
	
	
	public ISingleParamDef getDuplicateEditParam() {
		ISingleParamDef dup = this.param.duplicate();

		dup.setValue(this.getSelectedOrTypedItem());
		
		return dup;
	}

}
