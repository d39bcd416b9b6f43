package pl.com.galnolix.utilities.swing.fields;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class TCellTextEditor extends AbstractCellEditor implements TableCellEditor
{

    private JTextField edFld = null;

    private static final long serialVersionUID = 1L;

    private TCellTextEditor()
    {
    }

    @Override
    public Object getCellEditorValue()
    {
        return edFld.getText();
    }

    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
        // A value that is not a String is shown as its text form; null clears the field.
        if( value instanceof String ) {
            edFld.setText( (String) value );
        } else {
            edFld.setText( value == null ? "" : value.toString() );
        }
        edFld.selectAll();
        return edFld;
    }

    /**
     * Tworzenie edytora, który opcjonalnie zaznacza całą zawartość komórki
     * podczas otrzymania fokusa.
     * 
     * @param horizontalAlignment
     *          - wybrane wyrównanie tekstu
     * @return edytor komórki
     */
    public static TCellTextEditor createTextEditor( int horizontalAlignment, Font locFont, boolean selectOnFocus )
    {
        TCellTextEditor tte = new TCellTextEditor();
        tte.edFld = new JTextField();
        if( locFont != null ) {
            tte.edFld.setFont( locFont );
        }
        tte.edFld.setHorizontalAlignment( horizontalAlignment );
        if( selectOnFocus ) {
            // Selecting everything on focus gain means the first key typed replaces the whole
            // content.
            tte.edFld.addFocusListener( new FocusListener() {

                public void focusLost( FocusEvent e )
                {
                }

                public void focusGained( FocusEvent e )
                {
                    ( (JTextField)e.getSource() ).selectAll();
                }
            } );
        }
        return tte;
    }

    public static TCellTextEditor createTextEditor( int horizontalAlignment )
    {
        return (createTextEditor( horizontalAlignment, null, false ));
    }

    public static TCellTextEditor createTextEditorWhitFocus( int horizontalAlignment, boolean focusSelect )
    {
        return (createTextEditor( horizontalAlignment, null, focusSelect ));
    }

    /**
     * Tworzy edytor tekstowy z podanym wyrównaniem i czcionką.
     * 
     * @param locFont
     *          - czcionka używana do napisów, jeżeli jest null - używana jest
     *          czcionka domyślna.
     * @return obiekt klasy TCellTextEditor
     */
    public static TCellTextEditor createNumberEditor( int horizontalAlignment, Font locFont )
    {
        TCellTextEditor tte = new TCellTextEditor();
        tte.edFld = new JTextField();
        if( locFont != null ) {
            tte.edFld.setFont( locFont );
        }
        tte.edFld.setHorizontalAlignment( horizontalAlignment );
        return tte;
    }
    
    /**
     * Delegates to createTextEditor, so this creates the same plain text editor as
     * createTextEditor(horizontalAlignment).
     */
    public static TCellTextEditor createNumberEditor( int horizontalAlignment )
    {
        return (createTextEditor( horizontalAlignment, null, false ));
    }


}
