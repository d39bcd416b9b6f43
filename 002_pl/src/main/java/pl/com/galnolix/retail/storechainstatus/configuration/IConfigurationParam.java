/*
 * Declares what a configuration parameter does with the Swing panel returned by getPanel: fill its
 * values, validate them, save them, and report whether a restart is required. A failed validation
 * carries its message in TStatusParamValidateException.
 */
package pl.com.galnolix.retail.storechainstatus.configuration;

import javax.swing.JComponent;

public interface IConfigurationParam {
	
	
	void saveValues() throws Exception;
	void validate() throws TStatusParamValidateException;
	JComponent getPanel();
	void fillValues();
	boolean isRequiredRestart();
	
	public static class TStatusParamValidateException extends Exception{
		private static final long serialVersionUID = 1L;
		public TStatusParamValidateException(String message)
	   	{
		          super(message);
		    }
	}

}
