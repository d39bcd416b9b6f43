/*
 * Provides a modal Swing dialog for editing a list of currencies held by an ICurrencyListEditor: a
 * table over the list, Save and Cancel buttons at the bottom, and Add, Edit and Delete buttons on
 * the right, each bound to a virtual key in this editor's own keyboard context. create must run
 * first, because it stores the container and builds the table that every action uses. Add and edit
 * open a modal TVECurrency dialog for one item, then revalidate the table and repaint the
 * container; delete asks for confirmation first. Accept and cancel confirm with the user, commit
 * or discard the list editor's changes, close the container, drop the editor and container
 * references and clear the keyboard context.
 */
package pl.com.galnolix.retail.currencyui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.currency.CurrencyActionException;
import pl.com.galnolix.retail.currency.CurrencyInvalidParameterException;
import pl.com.galnolix.retail.currency.ICurrencyEditor;
import pl.com.galnolix.retail.currency.ICurrencyListEditor;
import pl.com.galnolix.retail.currency.TRetailCurrencyFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVECurrencyList implements IVisualEditor {

  /**
   * Container passed to create; stays null before that and is set back to null after accept or
   * cancel, which is why repaint and close calls check it first.
   */
  private IVisualEditorContainer locCont = null;

  private static final long serialVersionUID = 1L;

  /**
   * Supplies the table rows, item editors, deletions and the commit or rollback of the whole list;
   * set to null once the dialog is accepted or cancelled.
   */
  private ICurrencyListEditor currEditor = null;

  private JTable tbl = null;

  private TIconedKeyButton okBtn = null;

  /**
   * Cancel, OK and the three list keys are bound to buttons here; locStdAll, locKeyUp and
   * locKeyDown are only passed on to the item dialogs built by createCurrencyEditorDialog.
   */
  private IVirtualKey locStdCancel = null;
  private IVirtualKey locStdOk = null;
  private IVirtualKey locStdAll = null;
  private IVirtualKey locListInsert = null;
  private IVirtualKey locListDelete = null;
  private IVirtualKey locListEditItem = null;
  private IVirtualKey locKeyUp = null;
  private IVirtualKey locKeyDown = null;
  private IUiToolkit locUiToolkit = null;

  /**
   * The yes and cancel icons serve both this dialog's buttons and the item dialogs; add, remove
   * and edit icons are used only on the side buttons.
   */
  private IVirtualIcon locIconYes = null;
  private IVirtualIcon locIconCancel = null;
  private IVirtualIcon locIconAdd = null;
  private IVirtualIcon locIconRemove = null;
  private IVirtualIcon locIconEdit = null;

  /**
   * Label and text fonts are only passed on to item dialogs; the table font sets the cells, the
   * header and the row height.
   */
  private Font locLblFont = null;
  private Font locTxFont = null;
  private Font locTableFont = null;
  /**
   * Created anew in each create call; the five buttons register their key bindings in it, and
   * setKeyboardContext installs it on the toolkit keyboard.
   */
  private TKbdContext locContext;

  /**
   * Only stores the collaborators; no Swing component exists until create is called.
   */
  public TVECurrencyList(IUiToolkit uiToolkit,
          ICurrencyListEditor currencyItemEditor,
          IVirtualKey standardAll,
          IVirtualKey standardCancel,
          IVirtualKey standardOk,
          IVirtualKey listInsertItem,
          IVirtualKey listDeleteItem,
          IVirtualKey listEditItem,
          IVirtualKey keyUp,
          IVirtualKey keyDown,
          IVirtualIcon iconYes,
          IVirtualIcon iconCancel,
          IVirtualIcon iconAdd,
          IVirtualIcon iconRemove, IVirtualIcon iconEdit, Font lblFont, Font txFont, Font tableFont) {
    super();
    locUiToolkit = uiToolkit;
    currEditor = currencyItemEditor;
    locStdCancel = standardCancel;
    locStdOk = standardOk;
    locStdAll = standardAll;
    locListInsert = listInsertItem;
    locListDelete = listDeleteItem;
    locListEditItem = listEditItem;
    locKeyUp = keyUp;
    locKeyDown = keyDown;
    locIconYes = iconYes;
    locIconCancel = iconCancel;
    locIconAdd = iconAdd;
    locIconRemove = iconRemove;
    locIconEdit = iconEdit;
    locLblFont = lblFont;
    locTxFont = txFont;
    locTableFont = tableFont;
  }

  /**
   * The item dialog is modal, so revalidate and repaint run only after it closes and then show the
   * new row; a CurrencyActionException while creating the item editor is reported in an error box
   * instead.
   */
  private void add() {
    try {
      IVisualEditor newItem = createCurrencyEditorDialog(currEditor.createNewItemEditor());
      locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(newItem, true);
      tbl.revalidate();
      if (locCont != null) {
        locCont.repaint();
      }
    } catch (CurrencyActionException e) {
      locUiToolkit.showErrorMessage(
              Messages.getInstance().getString("TVECurrencyList.Blad"), //$NON-NLS-1$
              e.getMessage(), e);
    }
  }

  /**
   * index comes from the table's selected row; a CurrencyInvalidParameterException from the list
   * editor for that index is caught and shown as an error rather than thrown.
   */
  private void del(int index) {
    try {
      String question =
              Messages.getInstance().getString("TVECurrencyList.Czy_na_pewno_usunac_walute") + //$NON-NLS-1$
              currEditor.getNameAt(index) + "\" ?"; //$NON-NLS-1$
      // Any answer other than YES leaves the list untouched.
      if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECurrencyList.Pytanie"), question) != IUiToolkit.AnswerType.YES) //$NON-NLS-1$
      {
        return;
      }
      currEditor.deleteItem(index);
      tbl.revalidate();
      if (locCont != null) {
        locCont.repaint();
      }
    } catch (CurrencyInvalidParameterException e) {
      locUiToolkit.showErrorMessage(
              Messages.getInstance().getString("TVECurrencyList.Blad"), //$NON-NLS-1$
              e.getMessage(), e);
    }
  }

  /**
   * Works like add but on the existing item at index; the modal dialog blocks until closed, so the
   * table refresh reflects the edited values.
   */
  private void edit(int index) {
    try {
      IVisualEditor edit = createCurrencyEditorDialog(currEditor.getItemEditor(index));
      locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(edit, true);
      tbl.revalidate();
      if (locCont != null) {
        locCont.repaint();
      }
    } catch (CurrencyInvalidParameterException e) {
      locUiToolkit.showErrorMessage(
              Messages.getInstance().getString("TVECurrencyList.Blad"), //$NON-NLS-1$
              e.getMessage(), e);
    }
  }

  private void accept() {
    String question = Messages.getInstance().getString("TVECurrencyList.Czy_na_pewno_zapisac_liste_walut"); //$NON-NLS-1$
    // Declining the save question leaves the dialog open with its changes still pending.
    if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECurrencyList.Pytanie"), question) != IUiToolkit.AnswerType.YES) //$NON-NLS-1$
    {
      return;
    }
    try {
      currEditor.acceptChanges();
    } catch (CurrencyActionException e) {
      // On a failed commit the error is both logged at SEVERE and shown, and the early return
      // keeps the dialog open so the user can retry or cancel.
      locUiToolkit.getLog().logEvent(Level.SEVERE, e.getMessage(), e);
      locUiToolkit.showErrorMessage(
              Messages.getInstance().getString("TVECurrencyList.Blad"), //$NON-NLS-1$
              e.getMessage(), e);
      return;
    }
    if (locCont != null) {
      locCont.close();
    }
    // References are dropped only after the container is closed, so a later create call is needed
    // before this instance can act again.
    currEditor = null;
    locCont = null;
    clearKeyboardContext();
  }

  /**
   * The confirmation is asked only when the list editor reports changes; an unmodified list is
   * rolled back and closed at once. The cancelForced flag is not consulted.
   */
  @Override
  public void cancel(boolean cancelForced) throws EVisualEditingException {
    if (currEditor.isModified()) {
      String question = Messages.getInstance().getString("TVECurrencyList.Czy_na_pewno_zrezygnowac_z_zapisu_zmian_listy_walut"); //$NON-NLS-1$
      if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECurrencyList.Pytanie"), question) != IUiToolkit.AnswerType.YES) //$NON-NLS-1$
      {
        return;
      }
    }
    currEditor.cancelChanges();
    if (locCont != null) {
      locCont.close();
    }
    currEditor = null;
    locCont = null;
    clearKeyboardContext();
  }

  /**
   * Hints tell the container to show this editor as a modal, fixed-size, decorated window.
   */
  @Override
  public boolean getHintModal() throws EVisualEditingException {
    return true;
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
   * No size hint is offered; the call always throws EVisualEditingException with an empty message.
   */
  @Override
  public Dimension getHintSize() throws EVisualEditingException {
    throw new EVisualEditingException(""); //$NON-NLS-1$
  }

  /**
   * A null location and sticky component mean no placement hint is given.
   */
  @Override
  public Point getHintLocation() {
    return null;
  }

  @Override
  public Component getHintStickyComponent() {
    return null;
  }

  @Override
  public void create(IVisualEditorContainer container) throws EVisualEditingException {
    // The keyboard context must exist before the buttons below call setVirtualKey, since each
    // button registers its key definitions in it.
    locContext = new TKbdContext();
    locCont = container;

    locCont.getContentPane().setLayout(new BorderLayout());

    // +++ panel dolny
    JPanel pan = new JPanel(new FlowLayout(FlowLayout.CENTER));
    okBtn = locUiToolkit.createIconedKeyButton(locIconYes, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
    okBtn.setText(Messages.getInstance().getString("TVECurrencyList.Zapisz")); //$NON-NLS-1$
    okBtn.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {
        accept();
      }
    });
    pan.add(okBtn);
    TIconedKeyButton cancelBtn = locUiToolkit.createIconedKeyButton(locIconCancel, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
    cancelBtn.setText(Messages.getInstance().getString("TVECurrencyList.Anuluj")); //$NON-NLS-1$
    cancelBtn.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          cancel(false);
        } catch (EVisualEditingException e1) {
        }
      }
    });
    pan.add(cancelBtn);
    locCont.getContentPane().add(pan, BorderLayout.SOUTH);
    // --- panel dolny

    // +++ tabela
    pan = new JPanel(new SpringLayout());
    // The table model comes from the factory and reads its rows from currEditor, with an empty
    // first header followed by the currency, rate and default headers.
    tbl = new JTable(TRetailCurrencyFactory.createCurrencyListTableModel(currEditor, "", //$NON-NLS-1$
            Messages.getInstance().getString("TVECurrencyList.Waluta"), Messages.getInstance().getString("TVECurrencyList.Kurs"), Messages.getInstance().getString("TVECurrencyList.Domyslna"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    tbl.setPreferredScrollableViewportSize(new Dimension(350, 250));
    tbl.setFont(locTableFont);
    // Row height follows the table font with 6 pixels of padding, so a 12-point font gives
    // 18-pixel rows.
    tbl.setRowHeight(locTableFont.getSize() + 6);
    // Single selection makes getSelectedRow name exactly the one row that Edit, Delete or a double
    // click acts on.
    tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    tbl.getTableHeader().setFont(locTableFont);
    // Fixed column order keeps the widths and the right-aligned renderer set by column index below
    // on the intended columns.
    tbl.getTableHeader().setReorderingAllowed(false);
    tbl.addMouseListener(new TTabMouseListener());
    tbl.addFocusListener(new FocusListener() {

      @Override
      public void focusLost(FocusEvent arg0) {

      }

      @Override
      public void focusGained(FocusEvent arg0) {
        // Gaining focus triggers a repaint of the whole container.
        if (tbl == arg0.getSource()) {
          locCont.repaint();
        }
      }
    });
    tbl.getColumnModel().getColumn(0).setPreferredWidth(90);
    tbl.getColumnModel().getColumn(1).setPreferredWidth(90);
    tbl.getColumnModel().getColumn(2).setPreferredWidth(50);
    tbl.getColumnModel().getColumn(1).setCellRenderer(new TCellRenderer(SwingConstants.RIGHT));

    JScrollPane jsp = new JScrollPane(tbl);
    // A permanent vertical scroll bar keeps the table width stable whether or not the rows
    // overflow.
    jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    pan.add(jsp);

    // Lay out the panel.
    TSpringUtilities.makeCompactGrid(pan,
            1, 1, //rows, cols
            10, 10, //initX, initY
            10, 10); //xPad, yPad
    // The table sits in a one-cell grid with 10-pixel margins and fills the centre of the dialog.
    locCont.getContentPane().add(pan, BorderLayout.CENTER);
    // --- tabela

    // +++ panel boczny
    pan = new JPanel(new SpringLayout());
    // Insert, modify and delete go in a three-row, one-column grid placed on the east side.
    TIconedKeyButton insert = locUiToolkit.createIconedKeyButton(locIconAdd, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    insert.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());
    insert.setText(Messages.getInstance().getString("TVECurrencyList.Dodaj")); //$NON-NLS-1$

    insert.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {
        add();
      }
    });

    TIconedKeyButton modify = locUiToolkit.createIconedKeyButton(locIconEdit, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    modify.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText());
    modify.setText(Messages.getInstance().getString("TVECurrencyList.Edytuj")); //$NON-NLS-1$
    modify.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {
        // Passes whichever row is selected when the button or its key fires.
        edit(tbl.getSelectedRow());
      }
    });

    TIconedKeyButton delete = locUiToolkit.createIconedKeyButton(locIconRemove, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    delete.setVirtualKey(locListDelete.getKeyDefinitions(), locContext, locListDelete.getKeyText());
    delete.setText(Messages.getInstance().getString("TVECurrencyList.Usun")); //$NON-NLS-1$
    delete.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {
        // The same selected-row lookup as Edit, followed by the confirmation in del.
        del(tbl.getSelectedRow());
      }
    });

    pan.add(insert);
    pan.add(modify);
    pan.add(delete);

    // Lay out the panel.
    TSpringUtilities.makeCompactGrid(pan,
            3, 1, //rows, cols
            10, 10, //initX, initY
            10, 10); //xPad, yPad
    locCont.getContentPane().add(pan, BorderLayout.EAST);
    // The title is set last, after all three panels are in place.
    locCont.setTitle(Messages.getInstance().getString("TVECurrencyList.Lista_walut")); //$NON-NLS-1$
  }

  /**
   * No focus target is offered; the call always throws EVisualEditingException.
   */
  @Override
  public Component getFocusedComponent() throws EVisualEditingException {
    throw new EVisualEditingException("");
  }

  @Override
  public void setKeyboardContext() {
    // Before create there is no context, so nothing is installed.
    if (this.locContext != null) {
      locUiToolkit.getKeyboard().setContext(locContext);
    }
  }

  @Override
  public void clearKeyboardContext() {
    // Called by accept and cancel after the container closes, removing the key bindings of this
    // dialog.
    locUiToolkit.getKeyboard().clearContext();
  }

  @Override
  public void onVisibilitySet(boolean isVisible) {
  }

  /**
   * Only mouseClicked acts: a double click edits the selected row, and every other mouse event is
   * ignored.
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

  /**
   * Builds the single-currency editor with the same toolkit, keys, icons and fonts as this list,
   * so both dialogs share one look and key set.
   */
  private IVisualEditor createCurrencyEditorDialog(ICurrencyEditor itemEditor) {
    return new TVECurrency(locUiToolkit, itemEditor, locStdAll, locStdCancel,
            locKeyUp, locKeyDown, locIconYes, locIconCancel,
            locLblFont, locTxFont);
  }
}
