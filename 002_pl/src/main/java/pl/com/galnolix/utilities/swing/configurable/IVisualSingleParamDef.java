/*
 * Contract for parameter editors: the panels' accept reads isChange, then pushes getEditParam to
 * the configurable.
 */
package pl.com.galnolix.utilities.swing.configurable;

import pl.com.galnolix.configurable.ISingleParamDef;

public interface IVisualSingleParamDef {

	public ISingleParamDef getEditParam();

	public boolean isChange();
	
	public ISingleParamDef getDuplicateEditParam();
}
