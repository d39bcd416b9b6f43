/*
 * Opens a window with a file chooser above a two-column table. When a file is chosen, every
 * double-quoted string found in it is listed next to a key derived from that string. A key is made
 * by replacing lowercase Polish letters with plain ones and then replacing spaces and some
 * punctuation with fixed tokens. Selecting a table cell copies its text to the system clipboard.
 * The table model holds two parallel lists, so row i of one matches row i of the other.
 */
package test;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class ExternalizeStringKeyCreator {

  public static void main(String[] args) {
    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(new Dimension(640, 480));
    JFileChooser fc = new JFileChooser();
    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(fc, BorderLayout.NORTH);
    frame.setVisible(true);

    final ListsTableModel model = new ListsTableModel();
    final JTable table = new JTable(model);
    // This listener is attached to the row selection model. getSelectedColumn and getSelectedRow
    // return -1 when nothing is selected, and the check skips that case.
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      @Override
      public void valueChanged(ListSelectionEvent e) {
        int column = table.getSelectedColumn();
        int row = table.getSelectedRow();
        if (column >= 0 && row >= 0) {
          String str = (String) model.getValueAt(row, column);
          StringSelection strSel = new StringSelection(str);
          // The ClipboardOwner does nothing when the clipboard contents are later replaced.
          Toolkit.getDefaultToolkit().getSystemClipboard().setContents(strSel, new ClipboardOwner() {

            @Override
            public void lostOwnership(Clipboard clipboard, Transferable contents) {
            }
          });
        }
      }
    });
    table.setFont(new Font("Arial", Font.PLAIN, 18));
    JScrollPane jsp = new JScrollPane(table);
    frame.getContentPane().add(jsp, BorderLayout.CENTER);

    fc.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {
        // If getSelectedFiles gives an empty array, the single file from getSelectedFile is used
        // instead. Each file replaces the table contents through setLists, so after several files
        // only the last one's strings remain.
        File[] arr = fc.getSelectedFiles();
        if (arr.length == 0) {
          arr = new File[1];
          arr[0] = fc.getSelectedFile();
        }
        for (int i = 0; i < arr.length; i++) {

          List<String> inputList = new ArrayList<String>();
          List<String> outputList = new ArrayList<String>();

          try {
            // FileReader decodes with the platform default charset, which decides whether Polish
            // letters reach getStringWithoutPolish intact.
            BufferedReader bfr = new BufferedReader(new FileReader(arr[i]));
            String line = null;
            String[] arr1;
            try {
              while ((line = bfr.readLine()) != null) {
                if (line.contains("\"")) {
                  // Splitting on the quote character puts quoted text at odd indices. For example,
                  // the line x("Nowy plik!") yields ["x(", "Nowy plik!", ")"]; index 1 is taken
                  // and becomes the key Nowy_plikEXCLAMATION.
                  arr1 = line.split("\"");
                  for (int j = 0; j < arr1.length; j++) {
                    if (j % 2 != 0) {
                      inputList.add(arr1[j]);
                      outputList.add(getStringWithoutSpace(getStringWithoutPolish(arr1[j])));
                    }
                  }
                }
              }
            } catch (IOException e) {
              e.printStackTrace();
            }

            try {
              bfr.close();
            } catch (IOException e) {
              e.printStackTrace();
            }

          } catch (FileNotFoundException e) {
            e.printStackTrace();
          }
          model.setLists(inputList, outputList);
        }
      }
    });
  }

  /**
   * Maps only the nine lowercase letters listed to ASCII; uppercase Polish letters pass through
   * unchanged, so "Źródło" becomes "Źrodlo".
   */
  private static String getStringWithoutPolish(String s) {
    String ret = s.replace("\u015b", "s");
    ret = ret.replace("\u0107", "c");
    ret = ret.replace("\u0105", "a");
    ret = ret.replace("\u0119", "e");
    ret = ret.replace("\u0142", "l");
    ret = ret.replace("\u00f3", "o");
    ret = ret.replace("\u017c", "z");
    ret = ret.replace("\u017a", "z");
    ret = ret.replace("\u0144", "n");
    return ret;
  }

  /**
   * Builds the result one character at a time. A space becomes "_", and each of "!", "'", "=", "?"
   * and ":" becomes its listed word; every other character is copied as is. For example, "Czy ok?"
   * turns into "Czy_okQUESTIONMARK".
   */
  private static String getStringWithoutSpace(String s) {
    String ret = "";
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == " ".toCharArray()[0]) {
        ret += "_";
      } else if (s.charAt(i) == "!".toCharArray()[0]) {
        ret += "EXCLAMATION";
      } else if (s.charAt(i) == "'".toCharArray()[0]) {
        ret += "SINGLQ";
      } else if (s.charAt(i) == "=".toCharArray()[0]) {
        ret += "EQ";
      } else if (s.charAt(i) == "?".toCharArray()[0]) {
        ret += "QUESTIONMARK";
      } else if (s.charAt(i) == ":".toCharArray()[0]) {
        ret += "DWUK";
      } else {
        ret += s.charAt(i);
      }
    }
    return ret;
  }

  /**
   * Column 0 shows the original strings and column 1 the generated keys. setLists swaps in new
   * lists and fires a full data change, so the JTable reloads all rows.
   */
  private static class ListsTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    List<String> inputList = new ArrayList<String>();
    List<String> outputList = new ArrayList<String>();

    public void setLists(List<String> i, List<String> o) {
      inputList = i;
      outputList = o;
      fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public int getRowCount() {
      return inputList.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      if (columnIndex == 0) {
        return inputList.get(rowIndex);
      } else if (columnIndex == 1) {
        return outputList.get(rowIndex);
      }
      return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // Only column 1 reports itself editable. Other columns fall back to AbstractTableModel,
      // which answers false.
      if (columnIndex == 1) {
        return true;
      }
      return super.isCellEditable(rowIndex, columnIndex);
    }

  }

}
