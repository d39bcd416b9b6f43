package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Type 0 colours rows by their content, type 1 shows hint text in an empty cell; a colour
 * provider, when set, overrides both.
 */
public class TCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

  /**
   * Interfejs do dostarczania kolorów dla komórki z zewnątrz
   * 
   */
  public static interface ICellRendererColorProv {

    public Color getForegroundColor(int row, boolean isSelected, boolean hasFocus);

    public Color getBackgroundColor(int row, boolean isSelected, boolean hasFocus);
  }

  int typ = 0;
  private String text = "<nowy kod>";
  private int COL = 0;
  private int align = 0;

  private static final long serialVersionUID = 1L;

  /**
   * Konstruktor dla wyświetlania komórek w tabeli z zawartością tekstową, domyślna
   * prezentacja.
   * 
   * @param locTableCellAlignement - wyrównanie łańcucha komórki
   */
  public TCellRenderer(int locTableCellAlignement) {
    this.setHorizontalAlignment(locTableCellAlignement);
    this.setBorder(new EmptyBorder(2, 2, 2, 2));

  }

  /**
   * Konstruktor pozwalający w pustej komórce wybranej kolumny ostatniego
   * wiersza pokazać tekst podpowiedzi.
   * 
   * @param locTableCellAlignement - wyrównanie łańcucha komórki
   * @param inTabCol - numer kolumny
   * @param locNewCode - tekst pokazywany w pustej komórce ostatniego wiersza
   */
  public TCellRenderer(int locTableCellAlignement, int inTabCol, String locNewCode) {
    typ = 1;
    this.align = locTableCellAlignement;
    COL = inTabCol;
    this.text = locNewCode;
    this.setHorizontalAlignment(locTableCellAlignement);
    this.setBorder(new EmptyBorder(2, 2, 2, 2));
  }

  private ICellRendererColorProv locColorProv = null;

  public void setColorProv(ICellRendererColorProv locCollProv) {
    this.locColorProv = locCollProv;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    Component tcr = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    switch (typ) {
      case 0:
        // Compares the string form of the raw model value; a null cell value does not match.
        if ("Nowa zmiana w Pc-Market".equalsIgnoreCase(String.valueOf(table.getValueAt(row, column)))) {
          if (table.getSelectedRow() == row) {
            this.setBackground(new Color(155, 220, 200));
          } else {
            this.setBackground(new Color(155, 250, 155));
          }
        } else {
          // A selected, ordinary row keeps the selection background set by the superclass.
          if (table.getSelectedRow() != row) {
            this.setBackground(Color.WHITE);
          }
        }
        break;
      case 1:
        boolean a = (column == COL);
        // Checks the text already set by the superclass, so a cell counts as empty only when its
        // value renders as an empty string.
        boolean b = getText().length() == 0;
        boolean c = (row == table.getRowCount() - 1);
        // The hint is shown only in the given column of the last row, which is meant as the row
        // for a new entry.
        if (a & b & c) {
          setHorizontalAlignment(SwingConstants.CENTER);
          this.setText(text);
          tcr.setForeground(Color.DARK_GRAY);
        } else {
          setHorizontalAlignment(align);
          tcr.setForeground(Color.BLACK);
        }
        break;
    }
    if (locColorProv != null) {
      // The provider is given the table's own focus, not the cell's hasFocus.
      Color col = locColorProv.getForegroundColor(row, isSelected, table.hasFocus());
      if (col != null) {
        tcr.setForeground(col);
      }
      col = locColorProv.getBackgroundColor(row, isSelected, table.hasFocus());
      if (col != null) {
        tcr.setBackground(col);
      }
    }

    return tcr;
  }
}
