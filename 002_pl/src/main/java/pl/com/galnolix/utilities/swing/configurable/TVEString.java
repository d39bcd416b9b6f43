/*
 * Plain text field for a string parameter; the held parameter takes the field's text on
 * getEditParam(), or a duplicate does on getDuplicateEditParam().
 */
package pl.com.galnolix.utilities.swing.configurable;

import javax.swing.JTextField;

import pl.com.galnolix.configurable.ISingleParamDef;

class TVEString extends JTextField implements IVisualSingleParamDef {
	private static final long serialVersionUID = 1L;

	private ISingleParamDef param;

	TVEString(final ISingleParamDef param) {
		super(param.getValue());

		this.param = param.duplicate();
	}
	

	public ISingleParamDef getEditParam() {
		this.param.setValue(this.getText());

		return this.param;
	}


	public boolean isChange() {		
		// The comparison is exact and case-sensitive, so even a change in whitespace counts.
		return (this.param.getValue().compareTo(this.getText()) != 0);
	}
	

	public ISingleParamDef getDuplicateEditParam() {
		ISingleParamDef dup = this.param.duplicate();

		dup.setValue(this.getText());
		
		return dup;
	}
}
