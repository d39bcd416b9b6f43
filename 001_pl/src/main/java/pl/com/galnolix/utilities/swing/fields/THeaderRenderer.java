package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** Klasa odpowiedzialna za renderowanie nagłówka kolumny w tabeli */
public class THeaderRenderer extends DefaultTableCellRenderer implements TableCellRenderer{


	private static final long serialVersionUID = 1L;
	private TableCellRenderer domyslny;
	/**
	 * Only element 0 is read, on every paint, so changing it in the caller's array moves the
	 * highlight.
	 */
	private Integer [] biezaca = null;
	private String[] filtrTab = null;

    /**
     * Rysowanie nagłówka z wyróżnieniem bieżącej kolumny
     */
	public THeaderRenderer(TableCellRenderer defRenderer, Integer [] caller) {
		domyslny = defRenderer;
		biezaca = caller;
		filtrTab = null;
	}

    /**
     * Rysowanie nagłówka kolumny z dopiskiem z tabeli filtrów
     * @param defRenderer  Domyślny rendere nagłówka tabeli
     * @param columnFilter Tabelka z dopiskami nagłówków kolumn filtrów
     */
	public THeaderRenderer(TableCellRenderer defRenderer, String [] columnFilter) {
		domyslny = defRenderer;
		biezaca = null;
		filtrTab = columnFilter;
	}

	/**
     * Rysowanie nagłówka kolumny filtra uwzględniające ewentualne oznaczenie ikoną filtra
     * @param defRenderer  Domyślny rendere nagłówka tabeli
     * @param caller Tabela, której pierwszy element to indeks bieżącej kolumny
     * @param columnFilter Tabelka z dopiskami nagłówków kolumn filtrów
     */
	public THeaderRenderer(TableCellRenderer defRenderer, Integer [] caller, String[] columnFilter) {
		domyslny = defRenderer;
		biezaca = caller;
		filtrTab = columnFilter;
	}


	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if ( filtrTab != null) {
			// Columns beyond the filter array get no suffix; the value must be a String or null,
			// and null becomes "null" plus the suffix.
			if ( column < filtrTab.length) {
				value = ((String)value) + filtrTab[column];
			}
		}
		Component component = domyslny.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if ( biezaca != null) {
			// Unboxes element 0, so a null element throws NullPointerException.
			if ( biezaca[0] == column) {
				// The current column is blue and the others black; without a holder the default
				// renderer's colour is left as is.
				component.setForeground(Color.BLUE);
			} else {
				component.setForeground(Color.BLACK);
			}
		}
		return component;
	}
}
