/*
 * Shows the barcode formats held by an IBarcodeFormatListEditor in a table, with insert, edit and
 * delete buttons on the east side and save and cancel buttons at the bottom. The container must
 * call create first, because it stores the container and builds the table and every button.
 * Insert, edit and delete each open a modal JVEBarcodeFormat dialog on an item editor from the
 * list editor, then revalidate the table so it shows the list editor's current rows. Save calls
 * acceptChanges and cancel calls cancelChanges; after either, the container is closed, both
 * references are set to null and the keyboard context is cleared. All visible texts come from
 * Messages.
 */
package pl.com.galnolix.retail.barcodeui;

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
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IButtonDefinition;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.retail.barcode.EBarcodeException;
import pl.com.galnolix.retail.barcode.IBarcodeFormatEditor;
import pl.com.galnolix.retail.barcode.IBarcodeFormatListEditor;
import pl.com.galnolix.retail.barcode.TBarcodeFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Edytor listy formatów kodów wazonych.
 */
public class JVEBarcodeFormatList implements IVisualEditor {

    /**
     * Container passed to create; it is null before create and again after accept or cancel, which
     * is why each use checks for null first.
     */
    private IVisualEditorContainer locCont = null;
    private static final long serialVersionUID = 1L;
	/**
	 * Holds the formats and their pending changes, and the table model is built over it; accept
	 * and cancel set it to null, so anything that needs it must happen before the editor closes.
	 */
	private IBarcodeFormatListEditor formatEditor = null;
    /**
     * Created only in create, so add, edit and del rely on create having run before any button or
     * click reaches them.
     */
    private JTable tbl = null;
    private TIconedKeyButton okBtn = null;
    private TIconedKeyButton cancelBtn = null;        
    /**
     * Definitions the toolkit turns into buttons; locStdOk and locStdCancel are also handed to
     * every per-item JVEBarcodeFormat dialog.
     */
    private IButtonDefinition locStdCancel = null, locStdOk = null,
    		locListInsert = null, locListDelete = null, locListEditItem = null;
    private IUiToolkit locUiToolkit = null;
    /**
     * Nazwa obiektu kontekstu klawiatury
     */
    private TKbdContext locContext;
	/**
	 * fontTable is applied to the table cells and header, while labelFont and textFieldFont are
	 * only passed on to the per-item dialogs.
	 */
	private Font fontTable = null;
	private Font labelFont = null;
	private Font textFieldFont = null;

    /**
     * Only stores its collaborators and makes a new keyboard context; no Swing component exists
     * until create runs.
     */
    public JVEBarcodeFormatList(IUiToolkit locUiToolkit, 
            IBarcodeFormatListEditor formatEditor, IButtonDefinition definition,
            IButtonDefinition locStdCancel, IButtonDefinition locStdOk,
            IButtonDefinition locListInsert, IButtonDefinition locListDelete,
            IButtonDefinition locListEditItem
            , Font fontTable, Font labelFont, Font textFieldFont) {
        this.formatEditor = formatEditor;
        this.locStdCancel = locStdCancel;
        this.locStdOk = locStdOk;        
        this.locListInsert = locListInsert;
        this.locListDelete = locListDelete;
        this.locListEditItem = locListEditItem;
        this.locUiToolkit = locUiToolkit;
        this.fontTable = fontTable;
        // Every button built in create is registered with this context, and setKeyboardContext
        // makes it the active one.
        locContext = new TKbdContext();
		this.labelFont = labelFont;
		this.textFieldFont = textFieldFont;
    }
	
	/**
	 * Gets a new item editor from the list editor and shows it in a modal dialog. Because the
	 * dialog is modal, the refresh after it runs only once the dialog has closed. An
	 * EBarcodeException from creating the item editor is logged at SEVERE and shown to the user,
	 * and no dialog opens.
	 */
	private void add() {        
        try {
			IBarcodeFormatEditor fmtItemEdit = formatEditor.createNewItemEditor();
	       
		    JVEBarcodeFormat edit = new JVEBarcodeFormat(locUiToolkit, fmtItemEdit, locStdOk, 
		            locStdCancel, labelFont, textFieldFont);
		    
		    locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(edit, true);
		    
		    // Revalidating the table and then repainting the container makes row count changes
		    // made through the list editor visible.
		    tbl.revalidate();
	        if (locCont != null)
	            locCont.repaint();
	        
        } catch (EBarcodeException e) {

        	locUiToolkit.getLog().logEvent(Level.SEVERE, e.getLocalizedMessage(), e);
			
        	locUiToolkit.showErrorMessage(Messages.getInstance().getString("JVEBarcodeFormatList.Blad"), //$NON-NLS-1$
	        			e.getMessage(), e);
			
        }

	}
	
	/**
	 * The row comes from getSelectedRow, which is -1 when nothing is selected, and it is passed
	 * unchanged to getNameAt and deleteItem. The prompt is the message text followed by the item
	 * name and a closing quote with " ?", so for an item named X it ends in X" ?.
	 */
	private void del(int row) {
	    try {

			final String tresc = Messages.getInstance().getString("JVEBarcodeFormatList.Czy_na_pewno_usunac_format_kodu"); //$NON-NLS-1$
		    String prompt = tresc + formatEditor.getNameAt(row)+"\" ?";
	        if (locUiToolkit.showQuestion(Messages.getInstance().getString("JVEBarcodeFormatList.Pytanie"), prompt) != IUiToolkit.AnswerType.YES) //$NON-NLS-1$
	           return;
	        
	        // Reached only after a YES answer; any other answer returned above with the list
	        // untouched.
	        formatEditor.deleteItem(row);
		    
		    tbl.revalidate();
	        if (locCont != null)
	            locCont.repaint();
	        
	    } catch (EBarcodeException e) {

	    	locUiToolkit.getLog().logEvent(Level.SEVERE, e.getLocalizedMessage(), e);
			
	    	locUiToolkit.showErrorMessage(Messages.getInstance().getString("JVEBarcodeFormatList.Blad"), //$NON-NLS-1$
	    			e.getMessage(), e);
			
	    }
	}
	
	/**
	 * Opens the same modal dialog on the existing item's editor; changes are made through that
	 * item editor, and the table is refreshed once the dialog closes.
	 */
	private void edit(int row) {
	    try {
			IBarcodeFormatEditor fmtItemEdit = formatEditor.getItemEditor(row);
	       
		    JVEBarcodeFormat edit = new JVEBarcodeFormat(locUiToolkit, fmtItemEdit, locStdOk, 
		            locStdCancel, labelFont, textFieldFont);
		    
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(edit, true);
			
			tbl.revalidate();
			if (locCont!=null)
				locCont.repaint();
	        
	    } catch (EBarcodeException e) {
	       
	    	locUiToolkit.getLog().logEvent(Level.SEVERE, e.getLocalizedMessage(), e);
			
	    	locUiToolkit.showErrorMessage(Messages.getInstance().getString("JVEBarcodeFormatList.Blad"), //$NON-NLS-1$
	    			e.getMessage(), e);
	    }
	}
	
	/**
	 * Saves the whole list after confirmation. When acceptChanges throws, the error is reported
	 * and the editor stays open for a retry.
	 */
	private void accept() {
        
		// The confirmation comes before any save, so declining leaves both the list and the window
		// as they were.
		final String tresc1 = Messages.getInstance().getString("JVEBarcodeFormatList.Czy_na_pewno_zapisac_liste_formatow_kodow"); //$NON-NLS-1$
		if (locUiToolkit.showQuestion(Messages.getInstance().getString("JVEBarcodeFormatList.Pytanie"), tresc1) != IUiToolkit.AnswerType.YES) //$NON-NLS-1$
			return;
        
        try {
        	
        	formatEditor.acceptChanges();
        	
        } catch (EBarcodeException e) {
        	
	    	locUiToolkit.getLog().logEvent(Level.SEVERE, e.getLocalizedMessage(), e);
			
	    	locUiToolkit.showErrorMessage(Messages.getInstance().getString("JVEBarcodeFormatList.Blad"), //$NON-NLS-1$
	    			e.getMessage(), e);
        	
            return;
        }
        // Reached only after acceptChanges returned normally; on an exception the method already
        // returned with the window still open.
        if (locCont != null)
            locCont.close();
        formatEditor= null;
        locCont= null;
        clearKeyboardContext();
	}
	
	/**
	 * Asks for confirmation only when the list editor reports modifications, so an unmodified list
	 * closes at once. Declining returns with the window still open and the pending changes kept.
	 */
	public void cancel(boolean hard) throws EVisualEditingException {
	    
	    if (formatEditor.isModified()) {
    		final String tresc2 = Messages.getInstance().getString("JVEBarcodeFormatList.Czy_na_pewno_zrezygnowac_z_zapisu_zmian_listy_formatow_kart"); //$NON-NLS-1$
    		if (locUiToolkit.showQuestion(Messages.getInstance().getString("JVEBarcodeFormatList.Pytanie"), tresc2) != IUiToolkit.AnswerType.YES) //$NON-NLS-1$
    		    return;
    		
    	}
 	    // cancelChanges runs whether or not anything was modified, and always before the container
 	    // is closed.
 	    formatEditor.cancelChanges();
		if (locCont != null)
	        locCont.close();
    	formatEditor= null;
        locCont= null;
        clearKeyboardContext();
	}
	
	
    /**
     * Zwraca rozmiar okna edytora.
     * @return the hintSize
     * @throws EVisualEditingException 
     */
    public Dimension getHintSize() throws EVisualEditingException {
        // Always throws an EVisualEditingException with an empty message instead of returning a
        // size.
        throw new EVisualEditingException("");
    }

    /**
     * Zwraca to czy edytor ma byc wyswietlany jako modalny czy nie modalny.    
     * @return hintModal
     * @throws EVisualEditingException 
     */
    public boolean getHintModal() throws EVisualEditingException {
        // Always modal, like the per-item dialogs opened from this editor.
        return true;
    }

        /**
     * Zwraca to czy edytor ma byc wyswietlany omozliwoscia ustawianiarozmiaru okna.
     * @return hintResizable
     * @throws EVisualEditingException 
     */
    public boolean getHintResizable() throws EVisualEditingException {        
        return false;
    }
   

    
    /**
     * Zwraca komponent ktory ma ustawiony focus.
     * @return Component
     * @throws EVisualEditingException 
     */
    public Component getFocusedComponent() throws EVisualEditingException {
        // Always throws, so no component is reported as focused.
        throw new EVisualEditingException("");
    }

    /**
     * Builds three panels into a BorderLayout content pane: save and cancel in the south, the
     * table in the centre and the item buttons in the east, then sets the window title.
     */
    public void create(final IVisualEditorContainer locCont) throws EVisualEditingException {
         
        this.locCont = locCont;
        
                this.locCont.getContentPane().setLayout(new BorderLayout()); 
                //***************************************************************
                //Panel z przyciskami ok, cancel
                JPanel okcancelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                okBtn = locUiToolkit.createIconedKeyButton(locContext, locStdOk);
                final String capTitle = Messages.getInstance().getString("JVEBarcodeFormatList.Zapisz"); //$NON-NLS-1$
                okBtn.setText(capTitle);
                okBtn.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                           accept();
                        }
                    }
                );
                okcancelPanel.add(okBtn);
                 
                cancelBtn = locUiToolkit.createIconedKeyButton(locContext, locStdCancel);
                final String capTitle1 = Messages.getInstance().getString("JVEBarcodeFormatList.Anuluj"); //$NON-NLS-1$
				cancelBtn.setText(capTitle1);
                cancelBtn.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                    	// cancel(false) can throw EVisualEditingException; that error is shown to
                    	// the user and logged at SEVERE instead of leaving the listener.
                    	try {
							cancel(false);
						} catch (EVisualEditingException ee) {
							locUiToolkit.showErrorMessage("B\u0142\u0105d", ee.getLocalizedMessage(), ee);
							
							locUiToolkit.getLog().logEvent(Level.SEVERE, ee.getLocalizedMessage(), ee);
							
						}
                        }
                    }
                );
                okcancelPanel.add(cancelBtn);
                
                //***************************************************************
                //Panel z tabelkawartosci
                this.locCont.getContentPane().add(okcancelPanel, BorderLayout.SOUTH);
                JPanel jpTabelka= new JPanel(new SpringLayout());
                // The model is built from the list editor and four headers from Messages, and its
                // four columns match the widths set below for indices 0 to 3.
                tbl = new JTable(TBarcodeFactory.createBarcodeFormatTableModel(formatEditor,
                		Messages.getInstance().getString("JVEBarcodeFormatList.Format"), //$NON-NLS-1$
                		Messages.getInstance().getString("JVEBarcodeFormatList.W_czesci_zmiennej"), //$NON-NLS-1$
                		Messages.getInstance().getString("JVEBarcodeFormatList.Precyzja") //$NON-NLS-1$
                		, Messages.getInstance().getString("JVEBarcodeFormatList.Nazwa"))); //$NON-NLS-1$
                tbl.setPreferredScrollableViewportSize(new Dimension(400, 200));
                tbl.setFont(fontTable);
                // Single selection means getSelectedRow names the one row that edit and del act
                // on.
                tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                tbl.getTableHeader().setFont(fontTable);
                // With reordering turned off, the column indices used for the widths and the
                // renderer below keep pointing at the same columns.
                tbl.getTableHeader().setReorderingAllowed(false);
                tbl.addMouseListener(new TTabMouseListener());
                tbl.getColumnModel().getColumn(0).setPreferredWidth(120);
                tbl.getColumnModel().getColumn(1).setPreferredWidth(110);
                tbl.getColumnModel().getColumn(2).setPreferredWidth(50);
                tbl.getColumnModel().getColumn(3).setPreferredWidth(120);
                               
                tbl.getColumnModel().getColumn(2).setCellRenderer(new TCellRenderer(4));

                JScrollPane spane = new JScrollPane(tbl);
                spane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                jpTabelka.add(spane);
                
                TSpringUtilities.makeCompactGrid(jpTabelka,
                        1, 1,                //rows, cols
                        1, 10,       		//initX, initY
                        2,1); 
                
                this.locCont.getContentPane().add(jpTabelka, BorderLayout.CENTER);
                
                //***************************************************************
                //Panel z przyciskami edycji wartosci w tabelce       
                JPanel tblbtnPanel= new JPanel(new SpringLayout());
                TIconedKeyButton insBtn = locUiToolkit.createIconedKeyButton(locContext, locListInsert);
                final String capTitle2 = Messages.getInstance().getString("JVEBarcodeFormatList.Dodaj"); //$NON-NLS-1$
				insBtn.setText(capTitle2);
                insBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						add();
					}
                }
            	);
                
                TIconedKeyButton editBtn = locUiToolkit.createIconedKeyButton(locContext, locListEditItem);
                final String capTitle3 = Messages.getInstance().getString("JVEBarcodeFormatList.Edytuj"); //$NON-NLS-1$
				editBtn.setText(capTitle3);
                editBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// With no selected row this passes -1 to edit.
						edit(tbl.getSelectedRow());
					}
                }
                );
                
                TIconedKeyButton delBtn = locUiToolkit.createIconedKeyButton(locContext, locListDelete);
                final String capTitle4 = Messages.getInstance().getString("JVEBarcodeFormatList.Usun"); //$NON-NLS-1$
				delBtn.setText(capTitle4);
                delBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						del(tbl.getSelectedRow());
					}
                }
                );
                
                tblbtnPanel.add(insBtn);
                tblbtnPanel.add(editBtn);
                tblbtnPanel.add(delBtn);
                
                // Stacks the three buttons in one column, top to bottom, in the order they were
                // added.
                TSpringUtilities.makeCompactGrid(tblbtnPanel,
                        3, 1,                //rows, cols
                        1, 10,       		//initX, initY
                        2,1); 
                
                this.locCont.getContentPane().add(tblbtnPanel, BorderLayout.EAST);

				this.locCont.setTitle(Messages.getInstance().getString("JVEBarcodeFormatList.Lista_formatow_kodow_wazonych")); //$NON-NLS-1$
        
        }

    /**
     * @see pl.com.galnolix.appbasegui.IVisualEditor#setKeyboardContext()
     */
    public void setKeyboardContext() {
        // Makes this editor's context the active one so that its buttons receive keys.
        if (locContext != null) 
            locUiToolkit.getKeyboard().setContext(locContext);
    }

    /**
     * @see pl.com.galnolix.appbasegui.IVisualEditor#clearKeyboardContext()
     */
    public void clearKeyboardContext() {
        // clearContext takes no argument, so it clears whatever context the keyboard currently
        // holds, not only this editor's.
        locUiToolkit.getKeyboard().clearContext();
    }

    /**
     * @see pl.com.galnolix.appbasegui.IVisualEditor#onVisibilitySet(boolean)
     */
    public void onVisibilitySet(boolean becomeVisible) {
    }

    /**
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintLocation()
     */
    public Point getHintLocation() {
        // null means no preferred location is given.
        return null;
    }


    /**
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintUndecorated()
     */
    public boolean getHintUndecorated() {
        return false;
    }



    /**
     * Table mouse listener; only a double click is acted on, and it opens the editor for the
     * selected row.
     */
    private class TTabMouseListener implements MouseListener {

        private TTabMouseListener() {
            
        }
        
        public void mouseClicked(MouseEvent e) {
            // A click count of 2 marks a double click; single clicks fall through and do nothing
            // here.
            if (e.getClickCount()==2)
            		edit(tbl.getSelectedRow());
        }
    
        public void mousePressed(MouseEvent e) {
        }
    
        public void mouseEntered(MouseEvent e) {
        }
    
        public void mouseExited(MouseEvent e) {
            
        }
        
        public void mouseReleased(MouseEvent e) {
            
        }
    }

	/* (non-Javadoc)
	 * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintStickyComponent()
	 */
	@Override
	public Component getHintStickyComponent() {
		return null;
	}

}
