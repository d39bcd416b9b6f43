package pl.com.galnolix.config.editors;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Edytor liczb zmiennoprzecinkowych z sufiksem oznaczajacym jednostke
 */
public class TNumberParam implements IParam
{
    /**
     * Holds only the text field, so getEditor hands out a panel and not the bare field.
     */
    final private JPanel  panel;
	final private String  locOpis;
	final private String  suffix;
	final private int  decimal; //Precyzja podana wzgledem przecinka
	
	final private INumber nDefaultValue;
	final private JTextField tfValue = new JTextField();
			
	private IParamManager mgr;

	
	
	/**
	 * 
	 * @param opis - Tekst opisujacy Identyfikator Edytora
	 * @param default_val - Wartość domyślna - typu INumber
	 * @param suffixe - sufiks
	 * @param iDecimal - precyzja  - liczba cyfr po przecinku
	 * @param mgr - fasada obsługująca rejestr/plik konfiguracyjny
	 */
	public TNumberParam(String opis, INumber default_val, String suffixe, int   iDecimal, IParamManager mgr)
	{
		super( );
        
		this.panel = new JPanel( new SpringLayout( ) );
		this.nDefaultValue = default_val;
		// Sets the default with two decimals and no suffix; setDefault at the end of the
		// constructor overwrites it with the suffixed form.
		this.tfValue.setText(this.nDefaultValue.toStringFormattedNoTrailingZeros( 2 ));
        this.panel.add( tfValue );
	
		
		this.locOpis = opis;
		
		TSpringUtilities.makeCompactGrid( this.panel,
                               1, 1,   // rows, cols
                               0, 0,   // initX, initY
                               0, 0    );
		this.mgr = mgr;

		this.suffix = suffixe;
		this.decimal = iDecimal;
		// Must run after suffix is assigned, because format appends suffix and would otherwise
		// write "null".
		setDefault();
	}

	@Override
	public String getCaption( ) {
		return this.locOpis;
	}

	@Override
	public Component getEditor( ) {
		// Normalizes the text to the configured precision without the suffix, e.g. "12.50kg" with
		// decimal 1 becomes "12.5".
		INumber number = reFormat( this.tfValue.getText( ) );
		this.tfValue.setText( number.toStringFormattedNoTrailingZeros(decimal) );
		
		// A new focus listener is added on every call, so repeated calls stack duplicate
		// listeners.
		this.tfValue.addFocusListener( new FocusAdapter( ) {
			@Override
			public void focusGained( FocusEvent e ) {
				TNumberParam.this.tfValue.selectAll( );

			}
		} );
		return this.panel;
	}

	@Override
	public String getValueDescription( ) {
		return format( reFormat( this.tfValue.getText( ) ) );
	}

	@Override
	public void setDefault( ) {
		setValue( this.nDefaultValue ); 
	}

	/**
	 * 
	 * @param number - wartosc liczbowa
	 */
	private void setValue( INumber number ) {
		this.tfValue.setText( format( number ) );
	}

	
	/**
	 * Formatuje wartosc do wyswietlania
	 */
	private String format( INumber number ) {
		 
		 // Shows the configured number of decimals without trailing zeros, e.g. 3 with suffix "kg"
		 // shows "3kg".
		 return String.format( "%s%s", number.toStringFormattedNoTrailingZeros( decimal ), suffix);
	}

	
	/**
	 * Odczytuje wartosc z pola edycji
	 * 
	 * @return wynik typu INumber
	 */
	private INumber reFormat( String text ) {
		// The suffix is stripped only when it ends the text; any other trailing text makes parsing
		// fail and fall back to the default.
		if( text.endsWith( suffix )) 
		{
			text = text.substring( 0, text.length() - suffix.length()  );
		}
		INumber number;
		try {
			number = TNumbersFactory.createNumber( text );
		}
		catch( NumberFormatException e )
		{
			// Unparseable input quietly becomes the default value, so writeToManager never stores
			// garbage.
			number = this.nDefaultValue;
		}
		return number;
	}

	

	@Override
	public void readFromManager( ) {
		// The manager must return an INumber here, otherwise a ClassCastException is thrown.
		setValue( (INumber) this.mgr.readParam( ) );
	}

	

	@Override
	public boolean isEditing( ) {

		return true;

	}

	@Override
	public boolean isHeader( ) {

		return false;
	}

	@Override
	public void writeToManager( ) throws Exception {
		this.mgr.writeParam( reFormat( this.tfValue.getText( ) ) );

	}

	@Override
	public void wasChanged( ) {

		this.mgr.change( );

	}

}
