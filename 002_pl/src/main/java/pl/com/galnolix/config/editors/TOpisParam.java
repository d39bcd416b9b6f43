/*
 * A header row for a parameter list. It reports itself as a header that can't be edited, and every
 * load, save, default and change call does nothing.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;

import javax.swing.JTextField;

public class TOpisParam implements IParam{

	String  Opis;
	private JTextField edit;
	
	public TOpisParam(String opis){
		
		// The caption is wrapped in HTML for bold text with a set font color, while
		// getValueDescription stays empty.
		Opis = String.format("<HTML><b><font color=\"0000FF\">%s</font></b></HTML>", opis);
		edit = new JTextField("");
	
	}	
	
	
	@Override
	public String getCaption() {
		
		return Opis;
	}

	@Override
	public Component getEditor() {
		
		return edit;
	}

	@Override
	public String getValueDescription() {
				
		return "";
	}

	@Override
	public void setDefault() {
		//Nic nie robi
		
	}

	@Override
	public void readFromManager() {
		
		//Nic nie robi
		
	}

	@Override
	public void writeToManager() throws Exception {
		//Nic nie robi
		
	}

	@Override
	public boolean isEditing() {
		
		return false;
	}

	
	@Override
	public boolean isHeader() {
		
		return true;
	}

	@Override
	public void wasChanged() {
		
		//nic nie robi
		
	}

}
