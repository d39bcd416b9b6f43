/*
 * Builds a search dialog in which the user types a search text and picks the table columns to
 * search, then returns the choice as a new filter. The constructor copies the text and column keys
 * from an existing filter. create lays out the two fields, an alphanumeric keypad and the action
 * buttons, and refreshValue writes the current state into the fields. The column button opens a
 * TVEDocumentListSearchColumn selector that is filled by createSelectionElements. After the dialog
 * closes, callers read isAccepted and getFilter.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.config.TDocumentListButton;
import pl.com.galnolix.udr.TUdrDataSourceDynamicTableFilter;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;
import pl.com.galnolix.utilities.swing.visualkeypad.VisualKeypadException;

class TVEDocumentListSearch implements IVisualEditor 
{
	/**
	 * Set by create and used by cancel to close the dialog; while it is still null, cancel does
	 * nothing.
	 */
	IVisualEditorContainer locCont = null;
	/**
	 * Stays null until create runs, which is why setKeyboardContext checks it.
	 */
	private TKbdContext locContext = null;
	private IUiToolkit locUiToolkit = null;
	private JTextField tfSearch = new JTextField(20);
	private JTextField tfColumns = new JTextField(20);
	private JButton btnWybierz = new JButton("Wybierz");
	/**
	 * Becomes true only through the Ok or Clear buttons; the exit button closes without touching
	 * it.
	 */
	private boolean isAccepted = false;
	private IVisualKeypad virtNumKeypad;
	private TVEDocumentList.TableProperties locTableProperties;
	private TDocumentListButton locBtnDocList;
	private String locSearch = "";
	/**
	 * Holds field keys from getFieldsName, not display names; an empty array means no column is
	 * chosen.
	 */
	private String[] locSelectedColumn = new String[0];
	private TUdrDataSourceDynamicTableFilter locFilter = null;
	

	public TVEDocumentListSearch(final IUiToolkit ctx,
			final TDocumentListButton docListBtn,
			final TVEDocumentList.TableProperties tabProp,
			final TUdrDataSourceDynamicTableFilter tabFilter
			) 
	{
		super();
		this.locUiToolkit = ctx;
		this.locBtnDocList = docListBtn;
		this.locTableProperties = tabProp;
		this.locFilter = tabFilter;
		
		// Only the filter's values are kept, because getFilter returns a new filter and does not
		// modify this one.
		locSearch = locFilter.getSearch();
		locSelectedColumn = locFilter.getColumnName();
	}
	
	@Override
	public void create(IVisualEditorContainer locCont) throws EVisualEditingException 
	{
		this.locCont = locCont;
		this.locCont.setTitle("Szukaj");
		
		try {
			// The search field, built as a field initializer, is the component the keypad types
			// into; a keypad error is only printed.
			virtNumKeypad = locUiToolkit.createAlfaNumKeypad(null,
					this.getFocusedComponent(), false, false, false);
		} catch (VisualKeypadException ex) {
			ex.printStackTrace();
		}
		
		locContext = new TKbdContext(virtNumKeypad);
		final JPanel pnlMain = new JPanel(new SpringLayout());
		
		final JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		p1.add(tfSearch);

		final JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		p2.add(tfColumns);
		p2.add(btnWybierz);
		
		pnlMain.add(new JLabel("Szukaj tekstu:"));
		pnlMain.add(p1);
		pnlMain.add(new JLabel("W kolumnach:"));
		pnlMain.add(p2);
	        
		// Arranges the four components added above as 2 rows by 2 columns, with the labels on the
		// left.
		TSpringUtilities.makeCompactGrid(pnlMain, 2, 2, 0, 0, 0, 5);
		
		final JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		p.add(pnlMain);
		p.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0) );
		
		this.locCont.getContentPane().setLayout(new BorderLayout());
		this.locCont.getContentPane().add(p, BorderLayout.NORTH);
		this.locCont.getContentPane().add(virtNumKeypad.getKeypadComponent(),
				BorderLayout.CENTER);
		this.locCont.getContentPane().add(createButtons(), BorderLayout.SOUTH);
		
		// Fills both fields from the state copied in the constructor.
		this.refreshValue();
	}
	
	/**
	 * Shows the search text and a summary of the columns: 'Nie wybrano' for none, the display name
	 * for one, 'Wszystkie' when the count equals the field count, otherwise 'Wybrano: n'. For
	 * example, fields a, b, c with selection [b] show the column name at index 1, and selection
	 * [a, c] shows 'Wybrano: 2'.
	 */
	private void refreshValue() {
		tfSearch.setText(locSearch);
		
		String vstr = "";
		if (locSelectedColumn.length == 0) {
			vstr = "Nie wybrano";
		} else if (locSelectedColumn.length == 1) {
			for (int i=0; i<locTableProperties.getFieldsName().length; i++) {
				if (locTableProperties.getFieldsName()[i].equals(
						locSelectedColumn[0]) == true) {
					vstr = locTableProperties.getColumnNames()[i];
				}
			}
		} else if (locSelectedColumn.length == locTableProperties.getFieldsName().length) {
			vstr = "Wszystkie";
		} else {
			vstr = "Wybrano: " + String.valueOf(locSelectedColumn.length);
		}
		
		tfColumns.setText(vstr);
		// The column field is for display only; the columns change only through the select button.
		tfColumns.setEnabled(false);
	}
	
	public JPanel createButtons() {
		btnWybierz.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The selector receives (key, display name) pairs and the current keys to
				// preselect; it is shown as a modal dialog, so the check below runs only after it
				// closes.
				final TVEDocumentListSearchColumn editor = new TVEDocumentListSearchColumn(
						locUiToolkit,
						locBtnDocList,
						createSelectionElements(),
						locSelectedColumn); 
				
				locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(
						editor, 
						true
				);
		    	
				if (editor.isPotwierdzono() == true) {
					refreshValue();
					// The selector returns field keys, and refreshValue maps them back to display
					// names.
					locSelectedColumn = editor.getSelectedKeys();
					refreshValue();
				} 				
			}
		});
		
		final TIconedKeyButton btnOk = locUiToolkit.createIconedKeyButton(
			locBtnDocList.getYesIcon(), 
			TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT
		);
		btnOk.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Ok"));		
		btnOk.setVirtualKey(locBtnDocList.getOkKey().getKeyDefinitions(), locContext,
				locBtnDocList.getOkKey().getKeyText());
		btnOk.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
				// Acceptance is set before closing, so it is already visible when the dialog
				// returns.
				isAccepted = true;
    			
    			try {
					cancel(false);
				} catch (EVisualEditingException e1) {
					e1.printStackTrace();
				}
    		}
        });
		
		final TIconedKeyButton btnClear = locUiToolkit.createIconedKeyButton(
				locBtnDocList.getSearchIcon(), 
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT
			);
		btnClear.setText("Wyczyść");
		btnClear.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			// Both the stored text and the field are cleared because getFilter reads the
    			// field; the caller then receives a filter with empty text and no columns.
    			locSearch = "";
    			tfSearch.setText("");
    			locSelectedColumn = new String[] {};
				isAccepted = true;
    			
    			try {
					cancel(false);
				} catch (EVisualEditingException e1) {
					e1.printStackTrace();
				}
    		}
        });
		
		final TIconedKeyButton btnSkip = locUiToolkit.createIconedKeyButton(
				locBtnDocList.getCancelIcon(), 
			TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT
		);
		btnSkip.setText(Messages.getInstance().getString("TVEDocumentList.Wyjscie"));
		btnSkip.setVirtualKey(locBtnDocList.getCancelKey().getKeyDefinitions(), locContext,
				locBtnDocList.getCancelKey().getKeyText());
		btnSkip.addActionListener(new ActionListener() {
    		// Closes without setting isAccepted, so it keeps whatever value it had.
    		public void actionPerformed(ActionEvent e) {
    			try {
    				cancel(false);
    			} catch (EVisualEditingException e1) {
					e1.printStackTrace();
				}		
    		}
        }); 
		
		final JPanel pnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
		pnl.add(btnOk);
		pnl.add(btnSkip);
		pnl.add(btnClear);
		return pnl;
	}
		
	/**
	 * Pairs each field key with the column name at the same index. For example, fields [id, nr]
	 * with names [Id, Number] give [[id, Id], [nr, Number]]. getColumnNames must be at least as
	 * long as getFieldsName.
	 */
	private String[][] createSelectionElements() {
		final ArrayList<String[]> elements = 
				new ArrayList<String[]>();
		
		for (int i=0; i< locTableProperties.getFieldsName().length; i++) {
			final String key = locTableProperties.getFieldsName()[i];
			final String value = locTableProperties.getColumnNames()[i];
			elements.add(new String[] {key, value} ); 
		}
		
		return elements.toArray(new String[elements.size()][]);
	}

	/**
	 * The hint getters give no size, location or sticky component, and report a non-modal,
	 * non-resizable, decorated window.
	 */
	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		return null;
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return false;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	/**
	 * Also used in create as the keypad's target component.
	 */
	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		return this.tfSearch;
	}

	/**
	 * locContext is created in create, so a call made before that does nothing.
	 */
	@Override
	public void setKeyboardContext() {
		if (locContext != null) {
			locUiToolkit.getKeyboard().setContext(this.locContext);
		}
	}

	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public void onVisibilitySet(final boolean movie) {
	}

	@Override
	public void cancel(boolean movie) throws EVisualEditingException {
		if (locCont != null) 
    		locCont.close();
	}
	
	
    public boolean isAccepted() {
        return isAccepted;
    }
    
    /**
     * The search text is read live from the field, not from locSearch, so edits typed after
     * opening are included; the clear button therefore empties the field as well as locSearch.
     */
    public TUdrDataSourceDynamicTableFilter getFilter() {
    	return new TUdrDataSourceDynamicTableFilter(
    		tfSearch.getText(),
    		locSelectedColumn 
    	);
    }

}
