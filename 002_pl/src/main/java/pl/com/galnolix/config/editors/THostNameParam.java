/*
 * Edits a host name as plain text in one text field, which is also what getValueDescription
 * reports. The constructor's host is kept as the default that setDefault restores, and values pass
 * to and from the IParamManager as text.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;

import javax.swing.JTextField;

public class THostNameParam implements IParam {
	
	private JTextField tx = null;
	private String locHost, locOpis;
	private IParamManager mgr;
	
	public THostNameParam( String opis, String host, IParamManager mgr ) {
				
		tx = new JTextField(host);

		locHost = host;
				
		locOpis = opis;
		
		this.mgr = mgr;
	}

	public String getCaption() {
		
		return locOpis;
		
	}

	public Component getEditor() {
		
		return tx;
		
	}

	public String getValueDescription() {
		
		return tx.getText();
		
	}

	public void setDefault() {

		tx.setText(locHost);
		
	}

	public boolean isEditing() {

		return true;
		
	}

	public void readFromManager() {
		
		// The manager's value can be of any type, because it is shown through its toString.
		String v = new String( this.mgr.readParam().toString() );	
		tx.setText( v );
		
	}

	public boolean isHeader() {
		
		return false;
		
	}

	public void writeToManager() throws Exception {
		
		this.mgr.writeParam( tx.getText() );
		
	}

	public void wasChanged() {
				
		this.mgr.change();
		
		
	}

}
