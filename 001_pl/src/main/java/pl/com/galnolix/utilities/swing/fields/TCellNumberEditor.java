package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Table editor that returns the value as a string formatted with the current decimal pattern.
 */
public class TCellNumberEditor extends AbstractCellEditor implements TableCellEditor
{

    private TNumberField edFld = null;
    private String frm = "0.00";
    /**
     * By default every cell uses the last value passed to setDecimalPoin, which is 2 until it is
     * changed.
     */
    ICellNumberEditorFormat crf = null;
    int point = 2;

    private static final long serialVersionUID = 1L;

    /**
     * Konstruktor edytora komórki tabeli będącej wartością liczbową.
     * 
     */
    private TCellNumberEditor( Font locFont )
    {
        edFld = new TNumberField();
        if( locFont != null ) {
            edFld.setFont( locFont );
        }
        edFld.setHorizontalAlignment( SwingConstants.LEFT );
        crf = new TCellNumberFormat();
    }

    @Override
    public Object getCellEditorValue()
    {
        return edFld.getNumber().toStringFormatted( frm );
    }

    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
        // The decimal places are chosen per cell before each edit, so the format follows the row
        // and column being edited.
        setDecimalPoin( crf.getDecimalPoin( row, column ) );
        INumber number = null;

        if( value instanceof String ) {
            number = TNumbersFactory.createNumber( (String) value );
        } else if( value instanceof INumber ) {
            number = (INumber) value;
        } else {
            number = TNumbersFactory.createNumber( value == null ? "" : value.toString() );
        }
        edFld.setNumber( number );
        edFld.selectAll();
        edFld.setBorder( BorderFactory.createCompoundBorder( null, BorderFactory.createLineBorder( Color.BLACK, 2 ) ) );
        return edFld;
    }

    /**
     * Metoda statyczna, tworząca nowy edytor z liczbą miejsc po przecinku
     * określaną dla każdej komórki przez przekazaną implementację.
     * 
     * @param locFont
     *            - czcionka używana do napisów, jeżeli jest null - używana jest
     *            czcionka domyślna.
     * @param implRendered
     *            - implementacja interfejsu, zwracająca liczbę miejsc po
     *            przecinku dla komórki.
     * @return obiekt klasy TCellNumberEditor
     */
    public static TCellNumberEditor createCellNumberEditor( Font locFont, ICellNumberEditorFormat implRendered )
    {
        TCellNumberEditor crr = new TCellNumberEditor( locFont );
        // Replaces the default provider, so the cell's decimal places come only from implRendered.
        crr.crf = implRendered;
        return (crr);
    }

    /**
     * Tworzy edytor oparty na domyślnej czcionce JLabel.
     * @return domyślny obiekt do edycji pola
     */
    public static TCellNumberEditor createCellNumberEditor()
    {
        TCellNumberEditor crr = new TCellNumberEditor( new JLabel().getFont() );
        return crr;
    }

    public static TCellNumberEditor createCellNumberEditor( Font locFont )
    {
        return (new TCellNumberEditor( locFont ));
    }

    /**
     * Builds the pattern from dec, for example 3 gives "0.000"; 0 or a negative value gives "0",
     * with no fraction.
     */
    public void setDecimalPoin( int dec )
    {
        point = dec;
        frm = "0";

        while( dec > 0 ) {
            if( !frm.contains( "." ) ) {
                frm += ".";
            }
            frm += "0";
            dec--;
        }
        edFld.setFormat( frm );
    }

    private class TCellNumberFormat implements ICellNumberEditorFormat
    {

        public int getDecimalPoin( int row, int col )
        {
            return (point);
        }
    }

}
