/*
 * A modal list picker: it shows rows from an IVEListDS in a table, with a search field above it,
 * OK and Cancel buttons below it, and optionally a virtual keypad and up/down cursor buttons.
 * create builds everything inside the container it is given, so it must run before accept, cancel,
 * setKeyboardContext or getFocusedComponent are used. Text typed into the search field passes
 * through a custom document that keeps an insertion only if some row's first column starts with
 * the new text, ignoring case; the matching row is then selected. After the container closes, the
 * caller reads getIsAccepted and getSelectedRow. The keyboard context holds the focus-cycle and
 * cursor-key actions and is installed into or removed from the toolkit keyboard on request.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSelectionSwingTable;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

public class TVEList implements IVisualEditor
{

	/**
	 * Data source for the table. The column count comes from getColumnTitles, so the width and
	 * alignment arrays are indexed by the same column numbers. getValue takes the column first and
	 * the row second, and column 0 is the one the search mask is matched against.
	 */
	public interface IVEListDS
	{
		/**
		 * Preferred pixel widths per column; they are also summed to size the scrollable viewport.
		 */
		public int[] getColumnWidth();

		public String[] getColumnTitles();

		/**
		 * Alignment per column, passed to TCellRenderer.
		 */
		public int[] getColumnAlignment();

		public int getRowCount();

		public String getValue(int column, int row);
	}

	private IVEListDS locDs = null;
	/**
	 * Stays as the OK button once create has run; getFocusedComponent returns it.
	 */
	private Component focusedComp = null;
	/**
	 * Extra pixels added to both the preferred width and the preferred height of the vertical
	 * scroll bar.
	 */
	private int locScrollBarSize = 0;
	/**
	 * Extra pixels added to the font size to get the table row height.
	 */
	private int locAddRowHeight = 0;
	private TSelectionSwingTable locSelTab = null;
	private JTable locTab = null;
	private JScrollPane locScrollPan = null;
	private IVirtualKey locStdOk = null;
	private IVirtualKey locStdCancel = null;
	private IVirtualIcon locIconOk = null;
	private IVirtualIcon locIconCancel = null;
	private IUiToolkit locUiToolkit = null;
	private IVisualEditorContainer locCont = null;
	/**
	 * Stays -1 until accept copies the table selection into it.
	 */
	private int locSelectedRow = -1;
	private Font locFldFont = null;
	private String locTitle = "";
	private boolean locIsAccepted = false;
	private boolean locUseVirtualKeyboard = false;
	private IVisualKeypad virtKeyPad = null;
	private JTextField txtSearch = null;

	/**
	 * The focus keys are optional; when they are null (always the case with the shorter
	 * constructor), no focus-cycle actions are registered.
	 */
	private IVirtualKey locKeyFocus = null;
	private IVirtualKey locKeyFocusRevert = null;
	private final IFocusLoopController locFocusCtrl;
	private TLocContext locContext = null;

	/**
	 * Builds the editor without focus-cycle keys. The focus controller is obtained from the
	 * toolkit here, so locUiToolkit must not be null.
	 */
	public TVEList(IVEListDS locDs, IUiToolkit locUiToolkit, IVirtualKey locStdOk, IVirtualIcon locIconOk, IVirtualKey locStdCancel,
			IVirtualIcon locIconCancel, Font locFldFont, String locTitle, int locAddRowHeight, int locScrollBarSize,
			boolean locUseVirtualKeyboard)
	{
		super();
		this.locDs = locDs;
		this.locUiToolkit = locUiToolkit;
		this.locStdOk = locStdOk;
		this.locStdCancel = locStdCancel;
		this.locIconOk = locIconOk;
		this.locIconCancel = locIconCancel;
		this.locFldFont = locFldFont;
		this.locTitle = locTitle;
		this.locScrollBarSize = locScrollBarSize;
		this.locAddRowHeight = locAddRowHeight;
		this.locUseVirtualKeyboard = locUseVirtualKeyboard;
		this.locFocusCtrl = locUiToolkit.createFocusLoopController();
	}

	/**
	 * Same as the shorter constructor, but also stores the keys that move focus forwards and
	 * backwards through the search field and the table.
	 */
	public TVEList(IVEListDS locDs, IUiToolkit locUiToolkit, IVirtualKey locStdOk, IVirtualIcon locIconOk, IVirtualKey locStdCancel,
			IVirtualIcon locIconCancel, Font locFldFont, String locTitle, int locAddRowHeight, int locScrollBarSize,
			boolean locUseVirtualKeyboard, IVirtualKey locKeyFocus, IVirtualKey locKeyFocusRevert)
	{
		super();
		this.locDs = locDs;
		this.locUiToolkit = locUiToolkit;
		this.locStdOk = locStdOk;
		this.locStdCancel = locStdCancel;
		this.locIconOk = locIconOk;
		this.locIconCancel = locIconCancel;
		this.locFldFont = locFldFont;
		this.locTitle = locTitle;
		this.locScrollBarSize = locScrollBarSize;
		this.locAddRowHeight = locAddRowHeight;
		this.locUseVirtualKeyboard = locUseVirtualKeyboard;
		this.locKeyFocus = locKeyFocus;
		this.locKeyFocusRevert = locKeyFocusRevert;
		this.locFocusCtrl = locUiToolkit.createFocusLoopController();
	}

	public boolean getIsAccepted()
	{
		return locIsAccepted;
	}

	/**
	 * Returns -1 if accept never ran; otherwise it is the table selection at the moment OK was
	 * used, which is -1 when no row was selected.
	 */
	public int getSelectedRow()
	{
		return locSelectedRow;
	}

	public void create(IVisualEditorContainer locCont) throws EVisualEditingException
	{
		int i;

		this.locCont = locCont;
		this.locCont.getContentPane().setLayout(new BorderLayout());

		JLabel lbl = new JLabel("Szukaj");
		lbl.setFont(locFldFont);

		txtSearch = new JTextField("", 10);
		txtSearch.setFont(locFldFont);
		// The filtering document is installed before the listener is added, so the listener is
		// attached to the new document and not to the field's default one.
		txtSearch.setDocument(new TLocDocument(txtSearch));
		txtSearch.getDocument().addDocumentListener(new TLocDocListener());

		JPanel pnlSearch = new JPanel(new FlowLayout(FlowLayout.CENTER));
		pnlSearch.add(lbl);
		pnlSearch.add(txtSearch);

		if (this.locUseVirtualKeyboard)
		{
			try
			{
				// The keypad is bound to the search field, so its keys type into the mask. Any
				// creation failure is rethrown as EVisualEditingException.
				this.virtKeyPad = locUiToolkit.createAlfaNumKeypad(null, txtSearch, false, false, false);
			}
			catch (Exception exc)
			{
				throw new EVisualEditingException(exc.getMessage(), exc);
			}
			// With a keypad, the context is built around it and the cursor-key actions are not
			// registered, because the on-screen up/down buttons handle those keys instead.
			this.locContext = new TLocContext(this.virtKeyPad);
		}
		else
		{
			this.locContext = new TLocContext();
		}

		TLocTableModel locMod = new TLocTableModel();

		this.locSelTab = TSelectionSwingTable.create(locMod);

		this.locTab = this.locSelTab.getJTable();

		this.locTab.setFont(this.locFldFont);
		this.locTab.setRowHeight(this.locFldFont.getSize() + this.locAddRowHeight);
		this.locTab.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.locTab.getTableHeader().setFont(this.locFldFont);
		this.locTab.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.locTab.getTableHeader().setReorderingAllowed(false);

		// Visible rows are the row count clamped to at least 5 and at most 15, or 10 with the
		// keypad. For example, 3 rows gives 5 and 40 rows with the keypad gives 10; with a 20 pt
		// font and 6 extra pixels, 10 rows make a viewport height of 10*26+10 = 270.
		int rowsShown = 5;
		if (this.locDs.getRowCount() > rowsShown)
		{
			rowsShown = this.locDs.getRowCount();
		}

		int maxRows = 15;
		if (this.locUseVirtualKeyboard)
		{
			maxRows = 10;
		}

		if (rowsShown > maxRows)
		{
			rowsShown = maxRows;
		}

		int cheight = rowsShown * this.locTab.getRowHeight() + 10;
		int cwidth = 0;

		// Renderer, width and resizability are set for each title; the summed widths become the
		// viewport width.
		for (i = 0; i < this.locDs.getColumnTitles().length; i++)
		{
			this.locTab.getColumnModel().getColumn(i).setCellRenderer(new TCellRenderer(locMod.getColumnAlignment(i)));
			this.locTab.getColumnModel().getColumn(i).setResizable(true);
			this.locTab.getColumnModel().getColumn(i).setPreferredWidth(locMod.getColumnWidth(i));

			cwidth += locMod.getColumnWidth(i);
		}

		cwidth += 40; // dodatkowe miejsce na scroller

		this.locTab.setPreferredScrollableViewportSize(new Dimension(cwidth, cheight));

		this.locScrollPan = new JScrollPane(this.locTab);
		// The vertical bar is shown always, so the width reserved for it stays the same whether or
		// not the rows overflow.
		this.locScrollPan.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		Dimension curSize = this.locScrollPan.getVerticalScrollBar().getPreferredSize();
		this.locScrollPan.getVerticalScrollBar().setPreferredSize(new Dimension(curSize.width + this.locScrollBarSize, curSize.height + this.locScrollBarSize));

		// The keypad, when used, goes to NORTH of this panel and the buttons to SOUTH, so the
		// keypad sits between the table and the buttons.
		final JPanel southPanel = new JPanel(new BorderLayout());

		final JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));

		final TIconedKeyButton btnOk = locUiToolkit.createIconedKeyButton(this.locIconOk,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnOk.setText(Messages.getInstance().getString("TVETextFieldEdit.Zatwierdz"));
		// The button is bound to the OK key definitions within this editor's context, so the
		// physical key triggers the same action as a click.
		btnOk.setVirtualKey(this.locStdOk.getKeyDefinitions(), this.locContext, this.locStdOk.getKeyText());
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				accept();
			}
		});
		pnlButtons.add(btnOk);
		TIconedKeyButton btnCancel = locUiToolkit.createIconedKeyButton(this.locIconCancel,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnCancel.setText(Messages.getInstance().getString("TVETextFieldEdit.Anuluj"));
		btnCancel.setVirtualKey(this.locStdCancel.getKeyDefinitions(), this.locContext, this.locStdCancel.getKeyText());
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// A Cancel click counts as a real cancel, so false is passed; any failure is
					// shown through the toolkit's error dialog.
					cancel(false);
				}
				catch (EVisualEditingException exc)
				{
					TVEList.this.locUiToolkit.showErrorMessage("", exc.getMessage(), exc);
				}
			}
		});
		pnlButtons.add(btnCancel);

		southPanel.add(pnlButtons, BorderLayout.SOUTH);

		if (this.locUseVirtualKeyboard)
		{
			southPanel.add(this.virtKeyPad.getKeypadComponent(), BorderLayout.NORTH);
		}

		// The cursor buttons move the selection one row from the current one; with no selection,
		// getSelectedRow is -1, so Down selects row 0.
		if (this.locUseVirtualKeyboard)
		{
			final TIconedKeyButton btnUp = locUiToolkit.createIconedKeyButton(TCommonIconResource.CURSOR_UP,
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

			btnUp.setVirtualKey(TCommonVirtualKeys.Std_CursorUp.getKeyDefinitions(), this.locContext, "");
			btnUp.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int actSelRow = locTab.getSelectedRow();
					actSelRow--;
					locSelTab.selectRow(actSelRow);
					// Clearing the mask lets the next typed text start a fresh search from the new
					// row. The resulting removeUpdate sees empty text, and searchForMask then
					// returns without moving the selection.
					txtSearch.setText("");
				}
			});
			final TIconedKeyButton btnDown = locUiToolkit.createIconedKeyButton(TCommonIconResource.CURSOR_DOWN,
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			btnDown.setVirtualKey(TCommonVirtualKeys.Std_CursorDown.getKeyDefinitions(), this.locContext, "");
			btnDown.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int actSelRow = locTab.getSelectedRow();
					actSelRow++;
					locSelTab.selectRow(actSelRow);
					txtSearch.setText("");
				}
			});

			JPanel pnlCursorButtons = new JPanel(new SpringLayout());
			pnlCursorButtons.add(btnUp);
			pnlCursorButtons.add(btnDown);

			// Stacks the cursor buttons in a single column with 10-pixel padding.
			TSpringUtilities
					.makeCompactGrid(pnlCursorButtons, pnlCursorButtons.getComponentCount(), 1, 10, 10,
							10, 10);

			this.locCont.getContentPane().add(pnlCursorButtons, BorderLayout.WEST);
		}

		this.locCont.getContentPane().add(pnlSearch, BorderLayout.NORTH);
		this.locCont.getContentPane().add(this.locScrollPan, BorderLayout.CENTER);
		this.locCont.getContentPane().add(southPanel, BorderLayout.SOUTH);

		// The OK button is reported as the initially focused component.
		this.focusedComp = btnOk;
		this.locCont.setTitle(this.locTitle);

		// Runs last because it needs the search field and the table built above.
		this.initFocusCtrl();
	}

	/**
	 * The selection is read before close so the result is fixed when the container goes away.
	 */
	private void accept()
	{
		this.locSelectedRow = this.locTab.getSelectedRow();
		this.locIsAccepted = true;
		this.locCont.close();
	}

	private class TLocContext extends TKbdContext
	{
		public TLocContext()
		{
			super();
			this.initActions(true);
		}

		public TLocContext(IVisualKeypad vkeypad)
		{
			super(vkeypad);
			this.initActions(false);
		}

		/**
		 * Focus actions return true and act only on key release. The cursor actions, used only
		 * without a keypad, clear the search text on release and return false.
		 */
		private void initActions(boolean isCursorButtonActive)
		{
			if (TVEList.this.locKeyFocus != null)
			{
				super.addAction(TVEList.this.locKeyFocus.getKeyDefinitions(), new IExternalAction()
				{
					public boolean executeAction(Component originComponent, int virtualKey, KeyEvent keyEvent)
					{
						moveFocusNew(virtualKey, true);
						return true;
					}
				});
			}

			if (TVEList.this.locKeyFocusRevert != null)
			{
				super.addAction(TVEList.this.locKeyFocusRevert.getKeyDefinitions(), new IExternalAction()
				{
					public boolean executeAction(Component originComponent, int virtualKey, KeyEvent keyEvent)
					{
						moveFocusNew(virtualKey, false);
						return true;
					}
				});
			}
			if (isCursorButtonActive)
			{
				super.addAction(TCommonVirtualKeys.Std_CursorDown.getKeyDefinitions(), new IExternalAction()
				{
					public boolean executeAction(Component originComponent, int virtualKey, KeyEvent keyEvent)
					{
						if (virtualKey == KeyEvent.KEY_RELEASED)
						{
							TVEList.this.txtSearch.setText("");
						}
						return false;
					}
				});
				super.addAction(TCommonVirtualKeys.Std_CursorUp.getKeyDefinitions(), new IExternalAction()
				{
					public boolean executeAction(Component originComponent, int virtualKey, KeyEvent keyEvent)
					{
						if (virtualKey == KeyEvent.KEY_RELEASED)
						{
							TVEList.this.txtSearch.setText("");
						}
						return false;
					}
				});
			}
		}

	}

	@Override
	public void setKeyboardContext()
	{
		this.locUiToolkit.getKeyboard().setContext(this.locContext);
	}

	@Override
	public void clearKeyboardContext()
	{
		this.locUiToolkit.getKeyboard().clearContext();
	}

	/**
	 * The isSyntheticCancel argument makes no difference: every cancel clears the accepted flag
	 * and closes.
	 */
	public void cancel(boolean isSyntheticCancel) throws EVisualEditingException
	{
		this.locIsAccepted = false;
		this.locCont.close();
	}

	public Component getFocusedComponent() throws EVisualEditingException
	{
		return this.focusedComp;
	}

	public Point getHintLocation()
	{
		return null;
	}

	public boolean getHintModal() throws EVisualEditingException
	{
		return true;
	}

	public boolean getHintResizable() throws EVisualEditingException
	{
		return false;
	}

	/**
	 * Always throws, with an empty message.
	 */
	public Dimension getHintSize() throws EVisualEditingException
	{
		throw new EVisualEditingException("");
	}

	public void onVisibilitySet(boolean isVisible)
	{
		// nic - nie interesuje selektor w tej chwili
	}

	public boolean getHintUndecorated()
	{
		return false;
	}

	public Component getHintStickyComponent()
	{
		return null;
	}

	/**
	 * Rejects any insertion after which no row's first column starts with the field text. For
	 * example, with rows "Apple" and "Banana" and the text "b", typing "x" forms "bx", which
	 * matches nothing, so the character is dropped.
	 */
	private class TLocDocument extends PlainDocument
	{
		private static final long serialVersionUID = 1L;
		private JTextField tf;

		public TLocDocument(JTextField field)
		{
			tf = field;
		}

		public void insertString(int offset, String str, AttributeSet a)
		{
			if (str == null)
				return;

			// The candidate is built from the field's current text with the new string at the
			// insertion offset, so the check sees the exact result.
			String text = tf.getText();

			StringBuffer strBuf = new StringBuffer(text);
			strBuf.insert(offset, str);

			if (!searchForMask(strBuf.toString()))
				return;

			try
			{
				super.insertString(offset, str, a);
			}
			catch (BadLocationException ex)
			{
				ex.printStackTrace();
				locUiToolkit.getLog().logEvent(Level.INFO, "", ex);
			}
		}
	}

	/**
	 * Re-runs the search after each accepted insert or removal. Removing characters can move the
	 * selection to an earlier row: shortening "ba" to "b" selects the first row starting with "b".
	 */
	private class TLocDocListener implements DocumentListener
	{

		public void insertUpdate(DocumentEvent ev)
		{
			try
			{
				searchForMask(ev.getDocument().getText(0, ev.getDocument().getLength()));
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}

		public void removeUpdate(DocumentEvent ev)
		{
			try
			{
				searchForMask(ev.getDocument().getText(0, ev.getDocument().getLength()));
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Only writes the document text to standard output; it has no effect on the selection.
		 */
		public void changedUpdate(DocumentEvent ev)
		{
			try
			{
				System.out.println("Changed: " + ev.getDocument().getText(0, ev.getDocument().getLength()));
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scans rows in order and takes the first one whose column 0 starts with the mask, ignoring
	 * case. Empty text returns true without selecting anything.
	 */
	private boolean searchForMask(String id) // szukanie wiersza po masce
	{
		if (id.length() == 0)
			return true;

		int foundRow = -1;
		for (int r = 0; r < this.locDs.getRowCount(); r++)
		{
			if (locDs.getValue(0, r).toLowerCase().startsWith(id.toLowerCase()))
			{
				foundRow = r;
				break;
			}
		}

		if (foundRow == -1)
			return false;

		// The row selection is posted to the event queue, so it runs after the document change in
		// progress has finished.
		final int index = foundRow;

		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				locSelTab.selectRow(index);
				locCont.repaint();
			}
		});

		// The caller in TLocDocument uses this result to decide whether the insertion is kept; the
		// listener ignores it.
		return true;
	}

	// focus moves only when the key is released
	private void moveFocusNew(int virtualKey, boolean forward)
	{
		// Events other than key release are ignored, so a key that also produces a press event
		// moves focus only once.
		if (virtualKey == KeyEvent.KEY_RELEASED)
		{
			if (forward)
			{
				this.locFocusCtrl.moveFocusForwards();
			}
			else
			{
				this.locFocusCtrl.moveFocusBackwards();
			}
		}
	}

	/**
	 * Rebuilds the focus cycle from scratch, with the search field as the default element followed
	 * by the table.
	 */
	private void initFocusCtrl()
	{
		this.locFocusCtrl.clearAll();
		this.locFocusCtrl.addDefaultElement(this.txtSearch);
		this.locFocusCtrl.addElement(this.locTab);
	}

	/**
	 * Table model that copies the column arrays once, at construction, but reads the row count and
	 * cell values from the data source on every call, so row changes show up after a repaint.
	 */
	private class TLocTableModel extends AbstractTableModel
	{

		private static final long serialVersionUID = 1L;

		private int[] locColWidth = null;
		private String[] locColTitles = null;
		private int[] locColAlign = null;

		public String getColumnName(int column)
		{
			if (column < 0 || column >= this.locColTitles.length)
				return "";

			return this.locColTitles[column];
		}

		/**
		 * The index is checked against the titles length; outside that range the width is 100.
		 */
		int getColumnWidth(int column)
		{
			if (column < 0 || column >= this.locColTitles.length)
				return 100;

			return this.locColWidth[column];
		}

		int getColumnAlignment(int column)
		{
			if (column < 0 || column >= this.locColAlign.length)
				return SwingConstants.LEFT;

			return this.locColAlign[column];
		}

		public int getColumnCount()
		{
			return this.locColTitles.length;
		}

		public int getRowCount()
		{
			return TVEList.this.locDs.getRowCount();
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			return TVEList.this.locDs.getValue(columnIndex, rowIndex);
		}

		public TLocTableModel()
		{
			super();

			this.locColWidth = TVEList.this.locDs.getColumnWidth();
			this.locColTitles = TVEList.this.locDs.getColumnTitles();
			this.locColAlign = TVEList.this.locDs.getColumnAlignment();
		}

	}

}
