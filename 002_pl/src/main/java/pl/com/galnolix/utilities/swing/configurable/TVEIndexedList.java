/*
 * Combo box over the parameter's values list that starts on its current value and writes the
 * choice back either as an index or as the item's text, depending on setIndex.
 */
package pl.com.galnolix.utilities.swing.configurable;

import javax.swing.JComboBox;

import pl.com.galnolix.configurable.ISingleParamDef;

class TVEIndexedList extends JComboBox implements IVisualSingleParamDef {
	private static final long serialVersionUID = 1L;

	private ISingleParamDef param;
	boolean setIndex = true;

	TVEIndexedList(final ISingleParamDef param, boolean setIndex) {
		super(param.getValuesList());

		this.setIndex = setIndex;
		this.param = param.duplicate();
		this.setSelectedItem(param.getValue()); 
	}
	
	
	public ISingleParamDef getEditParam() {
		if(setIndex)
			param.setValueIndex(this.getSelectedIndex());
		else
			param.setValue(this.getSelectedItem().toString());
		
		return param;
	}

	public boolean isChange() {		
		// Compares by index whatever setIndex is.
		return (this.param.getValueIndex() != this.getSelectedIndex());
	}
	
	
	
	/**
	 * Same write-back as getEditParam(), but applied to a fresh duplicate so the held parameter is
	 * left unchanged.
	 */
	public ISingleParamDef getDuplicateEditParam() {
		ISingleParamDef dup = param.duplicate();
		
		if(setIndex)
			dup.setValueIndex(this.getSelectedIndex());
		else
			dup.setValue(this.getSelectedItem().toString());
		
		return dup;
	}	
}
