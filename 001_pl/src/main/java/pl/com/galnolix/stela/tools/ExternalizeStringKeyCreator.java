/*
 * Swing tool that reads text files picked in a file chooser and pulls out each double-quoted
 * string. It shows each string in a two-column table beside a derived key. The key is made by
 * first replacing lowercase Polish letters with ASCII ones, then spelling out spaces and a few
 * punctuation marks. Selecting a cell copies its text to the system clipboard. Each file replaces
 * the whole table through setLists, so after a multi-file pick only the last file's strings stay
 * shown.
 */
package pl.com.galnolix.stela.tools;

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
		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(new Dimension(640, 480));
		final JFileChooser fc = new JFileChooser();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(fc, BorderLayout.NORTH);
		frame.setVisible(true);
		final StringListTableModel model = new StringListTableModel();
		final JTable table = new JTable(model);
		
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Either index is -1 when nothing is selected, and the copy is then skipped.
				int column = table.getSelectedColumn();
	            int row = table.getSelectedRow();
	            if(column >= 0 && row >= 0){
	                String value = (String)model.getValueAt(row, column);
	                StringSelection selection = new StringSelection(value);
	                
	                //copying value into clipboard
	                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, new ClipboardOwner() {
						
						@Override
						public void lostOwnership(Clipboard clipboard, Transferable contents) {}
					});
	            }
			}
		});
		table.setFont(new Font("Arial", Font.PLAIN, 18));
		JScrollPane pane = new JScrollPane(table);
		frame.getContentPane().add(pane, BorderLayout.CENTER);
		fc.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				File[] files = fc.getSelectedFiles();
				// An empty array falls back to the chooser's single selected file.
				if(files.length == 0)
				{
					files = new File[1];
					files[0] = fc.getSelectedFile();
				}
				for(int i = 0; i < files.length; i++)
				{
					List<String> resLines = new ArrayList<String>();
					List<String> resData = new ArrayList<String>();
					try {
						BufferedReader reader = new BufferedReader(new FileReader(files[i]));
						String line = null;
						try {
							while((line = reader.readLine()) != null)
							{
							    if(line.contains("\""))
							    {
							        // Text inside quotes lands at odd indices: the line a = "Ala
							        // ma kota"; splits into ["a = ", "Ala ma kota", ";"], so only
							        // index 1 is kept.
							        String[] split = line.split("\"");
							        for(int j = 0; j < split.length; j++)
							        {
							            if(j % 2 != 0)
							            {
							                resLines.add(split[j]);
							                // The order matters, since letters are swapped before
							                // punctuation: "Błąd: brak" becomes "Blad: brak" and
							                // then "BladDWUK_brak".
							                resData.add(getStringWithoutSpace(getStringWithoutPolish(split[j])));
							            }
							        }
							    }
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// Closing sits in its own try, so it still runs after a read error has
						// been caught and printed.
						try {
						    reader.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					// Both lists grow in step, one entry per quoted string, so their rows line up.
					model.setLists(resLines, resData);
				}
			}
		});
	}
	
	/**
	 * Only lowercase Polish letters are mapped; uppercase ones pass through unchanged.
	 */
	private static String getStringWithoutPolish(String input)
	{
		input = input.replace("ś", "s");
		input = input.replace("ć", "c");
		input = input.replace("ą", "a");
		input = input.replace("ę", "e");
		input = input.replace("ł", "l");
		input = input.replace("ó", "o");
		input = input.replace("ż", "z");
		input = input.replace("ź", "z");
		input = input.replace("ń", "n");
		return input;
	}
	
	/**
	 * Each character is compared with the single character of a one-letter string. For example,
	 * "Tak!" becomes "TakEXCLAMATION" and "a b" becomes "a_b".
	 */
	private static String getStringWithoutSpace(String input)
	{
		String res = "";
		for(int i = 0; i < input.length(); i++)
		{
			if(input.charAt(i) == " ".toCharArray()[0])
				res += "_";
			else if(input.charAt(i) == "!".toCharArray()[0])
				res += "EXCLAMATION";
			else if(input.charAt(i) == "'".toCharArray()[0])
				res += "SINGLQ";
			else if(input.charAt(i) == "=".toCharArray()[0])
				res += "EQ";
			else if(input.charAt(i) == "?".toCharArray()[0])
				res += "QUESTIONMARK";
			else if(input.charAt(i) == ":".toCharArray()[0])
				res += "DWUK";
			else
				res += input.charAt(i);
		}
		return res;
	}
	
	private static class StringListTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Column 0 shows inputList and column 1 shows outputList; the row count comes from
		 * inputList, so both lists must be the same length.
		 */
		List<String> inputList, outputList;
		
		public StringListTableModel()
		{
			inputList = new ArrayList<String>();
			outputList = new ArrayList<String>();
		}
		
		public void setLists(List<String> inputList, List<String> outputList)
		{
			// The lists are kept by reference, and fireTableDataChanged makes the JTable read the
			// rows again.
			this.inputList = inputList;
			this.outputList = outputList;
			this.fireTableDataChanged();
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
			if(columnIndex == 0)
				return inputList.get(rowIndex);
			else if(columnIndex == 1)
				return outputList.get(rowIndex);
			return null;
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Only the key column reports itself as editable; other columns defer to
			// AbstractTableModel, which returns false.
			if(columnIndex == 1)
				return true;
			return super.isCellEditable(rowIndex, columnIndex);
		}
	}
}
