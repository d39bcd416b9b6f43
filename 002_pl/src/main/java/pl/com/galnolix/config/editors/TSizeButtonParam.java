/*
 * Edits a width and height pair with two spinners in one row, width first. The constructor's
 * values are kept as the default. readFromManager takes a Dimension from the IParamManager, and
 * writeToManager stores a new Dimension built from the spinners. wasChanged only forwards to the
 * manager.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpringLayout;

import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TSizeButtonParam implements IParam {
	
	private JPanel panel = null;
	private String locOpis;
	private Integer locWys, locSzer;
	private JSpinner wysSpiner   = new JSpinner( );
	private JSpinner szerSpiner = new JSpinner( );
	private IParamManager mgr;
	
    
    public TSizeButtonParam( String opis, int h, int w, IParamManager mgr) {
                    
        	panel = new JPanel(new SpringLayout( ));
            
            locWys = h;
            locSzer = w;
            
            szerSpiner.setValue(w);
            wysSpiner.setValue(h);
            
            panel.add(szerSpiner);
            panel.add(wysSpiner);
                           
            locOpis = opis;
            
          //lay out and make compact
    		TSpringUtilities.makeCompactGrid(panel,
                                   1, 2,   // rows, cols
                                   0, 0,   // initX, initY
                                   0, 0    );
    		
    		this.mgr = mgr;
    		
    		setDefault();
    }
    
    @Override
    public String getValueDescription() {
            
            // Width comes before height, so width 200 and height 50 give "200/50".
            return szerSpiner.getValue().toString( )+"/"+wysSpiner.getValue().toString( );
    }   
    
    @Override
    public void setDefault() { 
    		// Passes height first, which matches the order of setValue(h, w).
    		setValue(locWys, locSzer);              
             
    }
    
	private void setValue(int h, int w){
		
		wysSpiner.setValue(h);
        szerSpiner.setValue(w);
		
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
				
				Dimension dim = (Dimension) this.mgr.readParam();
				
				// Dimension reports its size as doubles, and the casts turn them back into whole
				// numbers, so a width of 200.0 becomes 200.
				int h = (int) dim.getHeight( );
				int w = (int) dim.getWidth( );
				
				setValue(h, w);
		}
	
	 @Override
	public void writeToManager() throws Exception {
		
		// The casts rely on the spinners holding Integer values, which is what this class puts
		// into them, since it only sets them from int arguments.
		this.mgr.writeParam( new Dimension ((Integer)this.szerSpiner.getValue( ), (Integer)this.wysSpiner.getValue( )));
		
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
