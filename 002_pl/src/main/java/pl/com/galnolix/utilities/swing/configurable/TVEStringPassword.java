/*
 * Password field for a string parameter, prefilled with its value; its contents are written back
 * as plain text through getText().
 */
package pl.com.galnolix.utilities.swing.configurable;

import javax.swing.JPasswordField;

import pl.com.galnolix.configurable.ISingleParamDef;

class TVEStringPassword extends JPasswordField implements IVisualSingleParamDef {
	private static final long serialVersionUID = 1L;

	private ISingleParamDef param;

	TVEStringPassword(final ISingleParamDef param) {
		super(param.getValue());

		this.param = param.duplicate();
	}

	public ISingleParamDef getEditParam() {
		// getText() returns the field's characters as a String, which setValue needs.
		this.param.setValue(getText());

		return this.param;
	}

	public boolean isChange() {		
		// The comparison is an exact string comparison, so any edited character counts as a
		// change.
		return (this.param.getValue().compareTo(this.getText()) != 0);
	}
	
	
	public ISingleParamDef getDuplicateEditParam() {
		ISingleParamDef dup = this.param.duplicate();

		dup.setValue(this.getText());
		
		return dup;
	}

}
