/*
 * Shows the product groups of an IProductGroupListEditor in a table and lets the user add, edit
 * and delete them. The table reads its rows through a TProductGroupTableModel over the same
 * editor, and the editor's change listener repaints the table when its data changes. Add and Edit
 * each open a TVEProductGroup as a modal dialog over an item editor taken from the list editor.
 * They pass on the shared accept, cancel and up/down keys, icons and fonts. Delete asks for
 * confirmation first. Exit detaches the listener, disposes the list editor and closes the
 * container.
 */
package pl.com.galnolix.retail.productui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.product.IProductGroupEditor;
import pl.com.galnolix.retail.product.IProductGroupListEditor;
import pl.com.galnolix.retail.product.ProductEditingException;
import pl.com.galnolix.retail.product.ProductGroupInvalidParameterException;
import pl.com.galnolix.retail.product.TProductGroupTableModel;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVEProductGroupList extends Object implements IVisualEditor {
	/**
	 * These accept and cancel keys, together with locKeyUp and locKeyDown, are handed to each
	 * TVEProductGroup opened by add or edit.
	 */
	IVirtualKey locStdAcceptAll = null;
	IVirtualKey locStdCancel = null;
	IVirtualKey locStdOk  = null;

	IVirtualKey locListInsert = null;
	IVirtualKey locListDelete = null;

	IVirtualKey locKeyUp = null;
	IVirtualKey locKeyDown = null;

	private IVirtualKey locListEditItem = null;

	private IVisualEditorContainer locCont = null;
	private static final long serialVersionUID = 1l;
	private IProductGroupListEditor pglEditor = null;
	private JTable tbl = null;

	private IVirtualIcon locIconCancel = null;

	private IVirtualIcon locIconAdd = null;
	private IVirtualIcon locIconEdit = null;
	private IVirtualIcon locIconRemove = null;
	private IVirtualIcon locIconYes = null;

	private TIconedKeyButton exitBtn = null;

	private Font	locTableFont = null;
	private Font	locLabelFont = null;
	private Font	locTextFieldFont = null;

	private IUiToolkit locUiToolkit = null;
	private TKbdContext locContext = null;

	public TVEProductGroupList(IUiToolkit uiToolkit,
			IProductGroupListEditor productGroupListEditor,
			IVirtualKey stdAcceptAll,
			IVirtualKey virtualStdCancel,
			IVirtualKey virtualStdOk,
			IVirtualKey virtualListInsert,
			IVirtualKey virtualListDelete,
			IVirtualKey virtualListEditItem,
			IVirtualIcon virtualIconCancel,
			IVirtualIcon virtualIconAdd,
			IVirtualIcon virtualIconEdit,
			IVirtualIcon virtualIconRemove,
			Font tableFont,
			IVirtualKey virtualKeyUp,
			IVirtualKey virtualKeyDown,
			Font labelFont,
			Font textFieldFont,
			IVirtualIcon virtualIconYes
			) {

		super();

		locUiToolkit = uiToolkit;

		locStdAcceptAll = stdAcceptAll;
		locStdCancel = virtualStdCancel;
		locStdOk = virtualStdOk;

		locIconCancel = virtualIconCancel;
		locIconAdd = virtualIconAdd;
		locIconEdit = virtualIconEdit;
		locIconRemove = virtualIconRemove;
		locIconYes  = virtualIconYes;

		locKeyDown = virtualKeyDown;
		locKeyUp = virtualKeyUp;

		locTableFont = tableFont;

		locListInsert = virtualListInsert;
		locListDelete = virtualListDelete;
		locListEditItem = virtualListEditItem;

		locLabelFont = labelFont;
		locTextFieldFont = textFieldFont;

		pglEditor = productGroupListEditor;
		// The listener reads tbl at call time, so it relies on create having built the table
		// before the editor reports a change. cancel removes the listener again.
		pglEditor.setChangeListener(new IProductGroupListEditor.IProductGroupListChangeListener() {

			@Override
			public void updateData() {
				tbl.revalidate();
				tbl.repaint();
			}
		});
	}

	/**
	 * Opens a blank group editor. No table update is done here; the table only repaints through
	 * the change listener set in the constructor.
	 */
	private void add() {
		try {
			IProductGroupEditor pgEditor = pglEditor.createNewItemEditor();
			TVEProductGroup pged 	= new TVEProductGroup(locUiToolkit, pgEditor, locStdAcceptAll, locStdCancel, locKeyUp, locKeyDown, locIconYes, locIconCancel,locLabelFont, locTextFieldFont);
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(pged, true);
		} catch (ProductEditingException e) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductGroupList.Blad"), e.getMessage(), e);
		}

	}

	/**
	 * row is the table's selected index, which is -1 when nothing is selected. The table has no
	 * sorter, so a view row equals the model row the editor uses. The question text is the
	 * localized prompt, then the group name, then " ?". deleteItem runs only on a YES answer, and
	 * either editor exception is printed and shown as an error.
	 */
	private void del(int row) {
		try {

			String str = Messages.getInstance().getString("TVEProductGroupList.Czy_na_pewno_usunac_grupe_towarowa");
			str += pglEditor.getNameAt(row) + " ?";

			IUiToolkit.AnswerType result = locUiToolkit.showQuestion(Messages.getInstance().getString("TVEProductGroupList.Pytanie"), str);
			if (result == IUiToolkit.AnswerType.YES) {
				pglEditor.deleteItem(row);
			}

		} catch (ProductEditingException e) {
			e.printStackTrace();
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductGroupList.Blad"), e.getMessage(), e);
		} catch (ProductGroupInvalidParameterException e) {
			e.printStackTrace();
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductGroupList.Blad"), e.getMessage(), e);
		}

	}

	/**
	 * Opens the same dialog as add, but over the editor for the given row; the row index goes to
	 * getItemEditor as is.
	 */
	private void edit(int row) {

		try {
			IProductGroupEditor pgEditor = pglEditor.getItemEditor(row);
			TVEProductGroup pged = new TVEProductGroup(locUiToolkit, pgEditor, locStdAcceptAll, locStdCancel, locKeyUp, locKeyDown, locIconYes, locIconCancel,locLabelFont, locTextFieldFont);
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(pged, true);
		} catch (ProductEditingException e) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductGroupList.Blad"), e.getMessage(), e);
		}
	}

	/**
	 * The listener is removed before dispose, so the editor no longer points at this table once it
	 * is disposed. The hard flag is not consulted.
	 */
	@Override
	public void cancel(boolean hard) throws EVisualEditingException {

		if(locCont!= null) {
			locCont.close();
		}
		pglEditor.setChangeListener(null);
		pglEditor.dispose();

		pglEditor = null;
		locCont = null;
		clearKeyboardContext();
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	/**
	 * Exactly two clicks open the selected row for editing, like the Edit button does. Single
	 * clicks only change the selection through JTable.
	 */
	private class TTabMouseListener implements MouseListener {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				edit(tbl.getSelectedRow());
			}
		}

		@Override
		public void mouseEntered(MouseEvent arg0) {
		}

		@Override
		public void mouseExited(MouseEvent arg0) {
		}

		@Override
		public void mousePressed(MouseEvent arg0) {
		}

		@Override
		public void mouseReleased(MouseEvent arg0) {
		}

	}

	@Override
	public void create(IVisualEditorContainer pContainer) throws EVisualEditingException {
		JPanel locP = null;
		JPanel locPan = null;

		locCont = pContainer;

		// A fresh context is made on each create call. The Exit, Add, Edit and Delete buttons bind
		// their virtual keys into it, and setKeyboardContext installs it.
		locContext = new TKbdContext();

		locCont.getContentPane().setLayout(new BorderLayout());

		//panel dolny
		locP = new JPanel(new FlowLayout(FlowLayout.CENTER));

		exitBtn 	= locUiToolkit.createIconedKeyButton(locIconCancel, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		exitBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
		exitBtn.setText(Messages.getInstance().getString("TVEProductGroupList.Wyjscie"));
		exitBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				try {
					cancel( false );
				} catch (EVisualEditingException e) {
				}
			}
		});

		locP.add(exitBtn);
		locCont.getContentPane().add(locP,BorderLayout.SOUTH);

		locPan 	= new JPanel(new SpringLayout());
		// The model wraps the same list editor, so the table rows are whatever the editor holds.
		tbl 	= new JTable(new TProductGroupTableModel(pglEditor));
		// Single selection ensures getSelectedRow names the one row that Edit and Delete act on.
		tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Sets the scroll pane's preferred viewport; inside the 1x1 grid this sizes the centre
		// area.
		tbl.setPreferredScrollableViewportSize(new Dimension(200, 170));
		tbl.setFont(locTableFont);
		// Row height follows the font: a 12 pt table font gives 12 + 6 = 18 pixel rows.
		tbl.setRowHeight(locTableFont.getSize()+6);
		tbl.getTableHeader().setFont(locTableFont);
		tbl.addMouseListener(new TTabMouseListener());
		JScrollPane scpane = new JScrollPane(tbl);
		scpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		locPan.add(scpane);

		// A 1x1 grid places the scroll pane with 10-pixel insets and padding around it.
		TSpringUtilities.makeCompactGrid(locPan,

				1, 1, //rows, cols
				10, 10,        //initX, initY
				10, 10);       //xPad, yPad

		locCont.getContentPane().add(locPan, BorderLayout.CENTER);

		locPan 		= new JPanel(new SpringLayout());

		TIconedKeyButton addBtn = locUiToolkit.createIconedKeyButton(locIconAdd, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		addBtn.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());
		addBtn.setText(Messages.getInstance().getString("TVEProductGroupList.Dodaj"));
		addBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				add();
			}
		});

		TIconedKeyButton editBtn = locUiToolkit.createIconedKeyButton(locIconEdit, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		editBtn.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText());
		editBtn.setText(Messages.getInstance().getString("TVEProductGroupList.Edytuj"));
		editBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				edit(tbl.getSelectedRow());
			}
		});

		TIconedKeyButton deleteBtn = locUiToolkit.createIconedKeyButton(locIconRemove, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		deleteBtn.setVirtualKey(locListDelete.getKeyDefinitions(), locContext, locListDelete.getKeyText());
		deleteBtn.setText(Messages.getInstance().getString("TVEProductGroupList.Usun"));
		deleteBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				del(tbl.getSelectedRow());
			}
		});

		locPan.add(addBtn);
		locPan.add(editBtn);
		locPan.add(deleteBtn);

		// A grid of 3 rows by 1 column stacks Add, Edit and Delete vertically in the EAST region.
		TSpringUtilities.makeCompactGrid(locPan,

				3, 1, //rows, cols
				10, 10,        //initX, initY
				10, 10);       //xPad, yPad

		locCont.getContentPane().add(locPan, BorderLayout.EAST);

		locCont.setTitle(Messages.getInstance().getString("TVEProductGroupList.Lista_asortymentow"));
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}

	@Override
	public void setKeyboardContext() {
		// Only installs the context; unlike TVEProductGroup, no up/down focus actions are added.
		// Nothing happens before create has made locContext.
		if(locContext != null) {
			locUiToolkit.getKeyboard().setContext(locContext);
		}

	}


	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}


	@Override
	public void onVisibilitySet(boolean pVisible) {
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}
}
