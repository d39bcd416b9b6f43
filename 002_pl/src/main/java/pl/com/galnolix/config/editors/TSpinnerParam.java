/*
 * Edits one whole number with a single spinner and shows it with a unit text appended. The
 * constructor's number is the default that setDefault restores. readFromManager expects an Integer
 * from the IParamManager, and writeToManager commits the spinner's text before it passes the value
 * back.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpringLayout;

import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TSpinnerParam implements IParam {

	private JPanel panel = null;
	private String locOpis;
	private Integer locWys;
	JSpinner wysSpiner   = new JSpinner( );
	private IParamManager mgr;
	String locJednoska;
	
    
		public TSpinnerParam( String opis, int h, String jednoska, IParamManager mgr) {
		                
		    	panel = new JPanel(new SpringLayout( ));
		        
		        locWys = h;
		        
		        wysSpiner.setValue(locWys);
		               
		        panel.add(wysSpiner);
		                                 
		        locOpis = opis;
		        
		      //lay out and make compact
				TSpringUtilities.makeCompactGrid(panel,
		                               1, 1,   // rows, cols
		                               0, 0,   // initX, initY
		                               0, 0    );
				
				this.mgr = mgr;
				this.locJednoska = jednoska;
				setDefault();
		}
		
		@Override
		public String getValueDescription() {
		        
		        // The unit is appended without a space, so 30 with the unit "s" gives "30s".
		        return wysSpiner.getValue().toString( ) + this.locJednoska;
		}   
		
		@Override
		public void setDefault() { 
				setValue(locWys);              
		         
		}
		
		private void setValue(int h){
			
			wysSpiner.setValue(h);
		}    
		
		@Override
		public String getCaption() {
		  
		    return locOpis;
		   
		}

		@Override
		public Component getEditor() {
		        
		        return panel;
		}
		 @Override
			public void readFromManager() {
				
				setValue((Integer) this.mgr.readParam());
			}
		
		 @Override
		public void writeToManager() throws Exception {
				
			 try {
				// commitEdit moves text the user has typed but not yet confirmed into the
				// spinner's model, so getValue below sees it.
				this.wysSpiner.commitEdit();
			} catch (ParseException e) {
				// If the typed text can't be parsed, the stack trace is printed and the model's
				// last valid value is written instead.
				e.printStackTrace();
			}
			 this.mgr.writeParam(wysSpiner.getValue());
			
		}

		@Override
		public boolean isEditing() {

			return true;
			
		}

		@Override
		public boolean isHeader() {
			
			return false;
			
		}    
		
		@Override
		public void wasChanged() {
				
				this.mgr.change();
				
			
		}  

}
