/*
 * Text field for numbers whose TNumberPlainDocument filters what can be typed, with a private
 * focus listener that selects all text when focus arrives. When focus leaves, the listener parses
 * the text with getNumber and writes it back through setNumber using the current format pattern.
 * The format starts as "0.00" and can be set by a constructor or by setFormat.
 * noFormatAfterDefocus turns off the rewrite on focus loss.
 */
package pl.com.galnolix.utilities.swing.fields;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TNumberField extends javax.swing.JTextField {
    
	private String format = "0.00";
	private static final long serialVersionUID = 1L;
    private Focus locFocus = null;
            
	// ----------------
	// Kostruktory
	// ----------------
	
	TNumberField() {
		super();
        this.setDocument(new TNumberPlainDocument(this));
        locFocus = new  Focus(this);
        this.addFocusListener(locFocus);
	}	
	
	public TNumberField(int columns) {
		super(columns);
        this.setDocument(new TNumberPlainDocument(this));
        locFocus = new Focus(this);
        this.addFocusListener(locFocus);
	}

	public TNumberField(String format) {
        super();
        this.setDocument(new TNumberPlainDocument(this));
        locFocus = new Focus(this);
        this.addFocusListener(locFocus);
        this.format = format;
    }
	
	// ----------------
	// Coś dla siebie
	// ----------------
	
	
	// <-- Liczba jaka przechowuje pole -->
	
	public INumber getNumber() {
		String value = super.getText().toString();
		if (value.length()==0) {
			// Blank text is read as "0", so getNumber on an empty field returns the number built
			// from "0".
			value = "0";
		}
		return TNumbersFactory.createNumber(value);
	}
	
	public void setNumber(INumber num) {
		// num is dereferenced, so it must not be null.
		super.setText(num.toStringFormatted(format));
	}

    /**
     * Pole jest puste, gdy nie ma tekstu albo pokazuje sformatowane zero (wartość początkowa).
     */
    public boolean isEmpty() {
        String value = super.getText();
        // Zero is formatted with the current format, so this matches the text that focus loss
        // writes into a blank field.
        return value.length() == 0 || value.equals(TNumbersFactory.createNumber(0).toStringFormatted(format));
    }

    // <-- Formatowanie -->
    
    public void setFormat(String format) {
        this.format = format;
    }
    
    public String getFormat() {
    	return format;
    }
        
    // <-- Maksymalna liczba miejsc dziesiętnych
    
    public void setDecimal(int decimal) {
        ((TNumberPlainDocument)this.getDocument()).setDecimal(decimal);
    }
        
    // <-- Nie formatuj pola po wyjściu z pola -->
    
    public void noFormatAfterDefocus() {
    	if (locFocus!=null) {
    		// Only the rewrite is switched off; select-all on focus gain stays, and nothing here
    		// turns the rewrite back on.
    		locFocus.disableFocusLost();
    	}
    }
    
    // ----------------------------------------------------------------------------
    // Wnętrzości (tylko do TNumberField)
    // ----------------------------------------------------------------------------
    
	private class Focus implements java.awt.event.FocusListener {
    	
    	private boolean focusLostDisabled = false;
    	private TNumberField nf = null;
    	
    	Focus(TNumberField numberField) {
    		nf = numberField;
    	}
     
    	public void focusGained(java.awt.event.FocusEvent e) {
    		// The listener is registered only on nf, so the source check just guards against being
    		// attached elsewhere.
    		if (nf==e.getSource()) {
    			nf.selectAll();
    		}
    	}        
    	public void focusLost(java.awt.event.FocusEvent e) {
        	if (focusLostDisabled) {
        		return;
        	}
    	    if (nf==e.getSource()) {
    	    	// Round trip through the number normalises the text, for example a blank field
    	    	// becomes zero in the current format.
    	    	nf.setNumber(nf.getNumber());
    	    }    	    
    	}    	
    	public void disableFocusLost() {
    		focusLostDisabled = true;
    	}
                
    }
    
}
