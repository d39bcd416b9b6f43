/*
 * Shows the barcode format list in a table inside a visual-editor container, with Save and Cancel
 * buttons at the bottom and Add, Edit and Delete buttons on the right, and passes every data
 * change to an IBarcodeFormatListEditor. Add and edit open a JVEBarcodeFormat for one item in a
 * modal dialog, and delete asks for confirmation first. When a monitoring object is given, each of
 * these queues an event in monEvents, and only accept hands the queued events to monitoring before
 * it commits the list. create must run before any button action, because it builds tbl and the
 * buttons that those actions use. A successful accept or cancel drops formatEditor and locCont.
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
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IButtonDefinition;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.monitoring.EMonitoringException;
import pl.com.galnolix.monitoring.IMonEvent;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.barcode.EBarcodeException;
import pl.com.galnolix.retail.barcode.IBarcodeFormatEditor;
import pl.com.galnolix.retail.barcode.IBarcodeFormatListEditor;
import pl.com.galnolix.retail.barcode.TBarcodeFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class JVEBarcodeFormatList  implements IVisualEditor
{	
        /**
         * Container handed in by create. It is null before create and after accept or cancel,
         * which is why every repaint and close call checks it first.
         */
        private IVisualEditorContainer locCont = null;
	
	// Edytor formatow kodow
	private IBarcodeFormatListEditor formatEditor = null;
        
        // Tabela formatow kodow
        private JTable tbl = null;

        /**
         * Kept in fields so that enableDisable can switch the buttons on or off after create has
         * built them.
         */
        private TIconedKeyButton okBtn = null;   
        private TIconedKeyButton cancelBtn = null;  
        
        // Przyciski listy
        private TIconedKeyButton addBtn = null;        
        private TIconedKeyButton delBtn = null;        
        private TIconedKeyButton editBtn = null;
            
        // Definicja przycisku anulowania obslugi okna
        private IButtonDefinition locStdCancel = null;
        // Definicja przycisku akceptacji obslugi okna
        private IButtonDefinition locStdOk = null;

        // Definicja przycisku dodawania elementu listy
        private IButtonDefinition locListInsert = null;
        // Definicja przycisku usuwania elementu listy
        private IButtonDefinition locListDelete = null;
        // Definicja przycisku edycji elementu listy
        private IButtonDefinition locListEditItem = null;
        
        // Zbiorcze lokalne obiekzy obstugi interfejsu uzytkownika
        private IUiToolkit locUiToolkit = null;
        
        // Kontekst klawiatury
        private TKbdContext locContext;
        
        // Czcionka tabeli
        private Font fontTable = null;
        
    private Font labelFont = null;
    private Font textFieldFont = null;

    /**
     * Checked by add, del and accept before they do anything. edit does not check it; it uses
     * isListReadOnly to decide whether the item dialog may edit.
     */
    private boolean isEditable = true;
    
    // Obiekt monitorowania
    private IMonitoring locMonitoring = null;
    /**
     * Events queued by add, edit and del. Only accept passes them to locMonitoring and then
     * empties the list; cancel leaves the list as it is.
     */
    private final ArrayList<IMonEvent> monEvents;
        
	/**
	 * Only stores its arguments and creates the keyboard context. No Swing component exists until
	 * create is called.
	 */
	public JVEBarcodeFormatList( 
                                    IUiToolkit locUiToolkit,
                                    IBarcodeFormatListEditor formatEditor,
                                    IButtonDefinition listBtn,        
                                    IButtonDefinition locStdCancel,
                                    IButtonDefinition locStdOk,
                                    IButtonDefinition locListInsert,
                                    IButtonDefinition locListDelete,
                                    IButtonDefinition locListEditItem,
                                    Font fontTable,
                                    Font labelFont,
                                    Font textFieldFont,
                                    boolean isEditable,
                                    IMonitoring locMonitoring
					)
	{
            super();
            this.formatEditor = formatEditor;
            this.locStdCancel = locStdCancel;
            this.locStdOk = locStdOk;
            this.locListInsert = locListInsert;
            this.locListDelete = locListDelete;
            this.locListEditItem = locListEditItem;
            this.locUiToolkit = locUiToolkit;

            this.fontTable = fontTable;
            
    // Zbierz nowy kontekst klawiatury
            locContext = new TKbdContext();

            this.labelFont = labelFont;
            this.textFieldFont = textFieldFont;
            this.isEditable = isEditable;
            this.locMonitoring = locMonitoring;
            this.monEvents = new ArrayList<IMonEvent>();
	}
        
    /**
     * Creates a new item through formatEditor and edits it in a modal dialog. The table is
     * refreshed afterwards whether or not the user saved the item.
     */
    private void add() {
        if(!isEditable){
            showNotEditableMessage();
            return;
        }
        try{
            IBarcodeFormatEditor ticketFormatEditor = formatEditor.createNewItemEditor();                    
                        
            // The item dialog receives the list-level isEditable flag and no change set, so an add
            // event carries only the item name.
            JVEBarcodeFormat fe = new JVEBarcodeFormat( locUiToolkit, ticketFormatEditor, locStdOk, locStdCancel, 
                                                        labelFont, textFieldFont, isEditable, null);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(fe, true);
            if (locMonitoring != null) {
                // isModified is read after the dialog call returns. If the dialog left the new
                // item unmodified, no add event is queued.
                if (ticketFormatEditor.isModified()) {
                    try{
                        IMonEvent e = TFactoryMonitoring.createEvent(locMonitoring.getPosId(), locMonitoring.getOperatorId(), locMonitoring.getApplicationType(), TMonConstants.TMonModuleTypes.undef, 
                                JVEBarcodeFactory.TMonBarcodeFormatOperationTypes.BarcodeFormatAdd, ticketFormatEditor.getName());

                        monEvents.add(e);
                    }catch (EMonitoringException ex){
                        locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
            }
            
            // revalidate lets the table pick up rows that the editor added or changed.
            tbl.revalidate();
            if(locCont != null)
                locCont.repaint();
        }catch (EBarcodeException ex){
            locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getLocalizedMessage(), ex);
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("JVEBarcodeFormatList.Blad"),
                                          ex.getMessage(), ex);
        }
        
    }
        
    /**
     * rowNo comes from tbl.getSelectedRow, which is -1 when no row is selected, and it is used
     * here without any range check.
     */
    private void del(int rowNo) {
        if(!isEditable){
            showNotEditableMessage();
            return;
        }
        try{
            String question = Messages.getInstance().getString("JVEBarcodeFormatList.Czy_na_pewno_usunac_format_kodu");
            // The prompt is the localized question, then the item name, then a closing quote and
            // question mark.
            String msg = question + formatEditor.getNameAt(rowNo) + "\" ?";
            // Any answer other than YES returns before anything is queued or deleted.
            if(locUiToolkit.showQuestion(Messages.getInstance().getString("JVEBarcodeFormatList.Pytanie"), msg) != IUiToolkit.AnswerType.YES)
                return;

            // The event is built before deleteItem because getIdAt(rowNo) has to read the ID while
            // the row is still at that index.
            if (locMonitoring != null) {
                try{
                    IMonEvent e = TFactoryMonitoring.createEvent(locMonitoring.getPosId(), locMonitoring.getOperatorId(), locMonitoring.getApplicationType(), TMonConstants.TMonModuleTypes.undef, 
                            formatEditor.getIdAt(rowNo),
                            JVEBarcodeFactory.TMonBarcodeFormatTableTypes.BarcodeFormat, 
                            JVEBarcodeFactory.TMonBarcodeFormatOperationTypes.BarcodeFormatDelete, "");

                    monEvents.add(e);
                }catch (EMonitoringException e){
                    locUiToolkit.getLog().logEvent(Level.SEVERE, e.getMessage(), e);
                }
            }

            // The actual removal is left to formatEditor; the table only revalidates and repaints
            // afterwards.
            formatEditor.deleteItem(rowNo);
            tbl.revalidate();
            if(locCont != null)
                locCont.repaint();
        }
        catch (EBarcodeException ex){
            locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getLocalizedMessage(), ex);
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("JVEBarcodeFormatList.Blad"),
                                          ex.getMessage(), ex);
        }
    }   

    /**
     * Opens the selected item in a modal dialog. The dialog can edit only when the list is not
     * read-only, so in read-only mode Edit works as a preview.
     */
    private void edit( int rowNo) {
        try{

            IBarcodeFormatEditor ticketFormatEditor = formatEditor.getItemEditor(rowNo, false);
                        
            // The dialog fills changeSet with the field changes it records, and the change event
            // sends changeSet with it.
            TMonChangeSet changeSet = new TMonChangeSet();
            JVEBarcodeFormat fe = new JVEBarcodeFormat( locUiToolkit, ticketFormatEditor, locStdOk, locStdCancel, 
                    labelFont, textFieldFont, !formatEditor.isListReadOnly(), changeSet);
            
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(fe, true);
            
            if (locMonitoring != null) {
                // A change event is queued only when the dialog left the item editor modified.
                if (ticketFormatEditor.isModified()){
                    try{
                        IMonEvent e = TFactoryMonitoring.createEvent(locMonitoring.getPosId(), locMonitoring.getOperatorId(), locMonitoring.getApplicationType(), 
                                TMonConstants.TMonModuleTypes.undef, 
                                formatEditor.getIdAt(rowNo),
                                JVEBarcodeFactory.TMonBarcodeFormatTableTypes.BarcodeFormat, 
                                JVEBarcodeFactory.TMonBarcodeFormatOperationTypes.BarcodeFormatChange, "", changeSet);
                        monEvents.add(e);

                    } catch (EBarcodeException ex) {
                            locUiToolkit.getLog().logEvent(Level.WARNING, "Monitoring: Niepowodzenie podczas pobierania ID", ex);
                    } catch (EMonitoringException ex) {
                            locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
            }
            
            tbl.revalidate();
            if(locCont != null)
                locCont.repaint();
        }catch (EBarcodeException ex){
            locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getLocalizedMessage(), ex);
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("JVEBarcodeFormatList.Blad"),
                                          ex.getMessage(), ex);
        }
    }
	
    /**
     * Commits all changes and closes the window. Queued events are sent before acceptChanges, so
     * they are sent even if saving then fails; they are sent once, also when the save is retried.
     * When acceptChanges throws, the error is reported and the editor stays open for a retry.
     */
    private	void accept() {
        if(!isEditable){
            showNotEditableMessage();
            return;
        }

        String msg = Messages.getInstance().getString("JVEBarcodeFormatList.Czy_na_pewno_zapisac_liste_formatow_kodow");

        if(locUiToolkit.showQuestion(Messages.getInstance().getString("JVEBarcodeFormatList.Pytanie"), msg) != IUiToolkit.AnswerType.YES)
            return;
        
        // Without monitoring, the queue is neither sent nor cleared. Since add, edit and del queue
        // only when monitoring is set, it is empty in that case anyway.
        if (locMonitoring != null) {
            for (IMonEvent e : monEvents) {
                    locMonitoring.putEvent(e);
            }
            monEvents.clear();
        }

        try{
                formatEditor.acceptChanges();                        
        }catch (EBarcodeException ex){
                locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getLocalizedMessage(), ex);
                locUiToolkit.showErrorMessage(Messages.getInstance().getString("JVEBarcodeFormatList.Blad"),
                                              ex.getMessage(), ex);
                return;
        }
        // The window closes only after acceptChanges returns without throwing.
        if (locCont != null) {
            locCont.close();
        }

        // The editor and container are dropped after closing, and the keyboard context is cleared,
        // in the same order as in cancel.
        formatEditor = null;
        locCont = null;

        clearKeyboardContext();
    }

    @Override
    public void cancel(boolean silent) throws EVisualEditingException
    {
        // A confirmation is asked only when the list editor reports changes. Any answer other than
        // YES returns and keeps both the window and its changes.
        if(formatEditor.isModified()){
            String question = Messages.getInstance().getString("JVEBarcodeFormatList.Czy_na_pewno_zrezygnowac_z_zapisu_zmian_listy_formatow_kart");
            if(locUiToolkit.showQuestion(Messages.getInstance().getString("JVEBarcodeFormatList.Pytanie"), question)
                    != IUiToolkit.AnswerType.YES)
                return;
        }

        // Changes are rolled back before the window closes. Queued monitoring events are not
        // touched here.
        formatEditor.cancelChanges();
        if(locCont != null)
                locCont.close();
        formatEditor = null;
        locCont = null;

        clearKeyboardContext();
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException
    {
        throw new EVisualEditingException("");
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException
    {
        // The editor asks to be shown modal and at a fixed size.
        return true;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException
    {
        return false;
    }

    /**
     * Fills the container's content pane using BorderLayout: buttons in the south, the table in
     * the centre and the list buttons in the east. Then it enables or disables the controls
     * according to the list's read-only state.
     */
    @Override
    public void create(
                        IVisualEditorContainer locVECont              // Panel interfejsu uzytkownika do wygenerowania
                  ) throws EVisualEditingException
    {
        locCont = locVECont;
        
        locCont.getContentPane().setLayout(new BorderLayout());
        
        
        // Utworz przyciski cotnrol i wl je do panelu kontrol
        JPanel pnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
        
        okBtn = locUiToolkit.createIconedKeyButton(locContext, locStdOk);
        
        // The label set by the button definition is replaced with a localized Save text.
        okBtn.setText(Messages.getInstance().getString("JVEBarcodeFormatList.Zapisz"));
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {           
                accept();

            }
        });
        pnl.add(okBtn);  

        cancelBtn = locUiToolkit.createIconedKeyButton(locContext, locStdCancel);             
        
        cancelBtn.setText(Messages.getInstance().getString("JVEBarcodeFormatList.Anuluj"));
        // cancel declares a checked exception, so the listener catches it, shows it and logs it.
        cancelBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                        try
                        {
                                cancel(false);
                        }
                        catch (EVisualEditingException ex)
                        {
                                locUiToolkit.showErrorMessage("B\u0142\u0105d", ex.getLocalizedMessage(), ex);
                                locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getLocalizedMessage(), ex);
                        }
                }
        });
        pnl.add(cancelBtn);    

        locCont.getContentPane().add(pnl, BorderLayout.SOUTH);
        
        
        // Zbierz panel z lista formatow kodow
        JPanel pnlFormatsList = new JPanel(new SpringLayout());
 
        // Zaladuj dane z edytora formatow kodow do modelu tabeli
        tbl = new JTable(TBarcodeFactory.createBarcodeFormatTableModel(formatEditor, 
                Messages.getInstance().getString("JVEBarcodeFormatList.Format"),
                Messages.getInstance().getString("JVEBarcodeFormatList.W_czesci_zmiennej"),
                Messages.getInstance().getString("JVEBarcodeFormatList.Precyzja"), Messages.getInstance().getString("JVEBarcodeFormatList.Nazwa")));
        // The viewport is 400 by 200 pixels. Its width equals the sum of the column widths below:
        // 120 + 110 + 50 + 120 = 400.
        tbl.setPreferredScrollableViewportSize(new Dimension(400, 200));

        tbl.setFont(fontTable);
        
        // Single selection makes getSelectedRow one well-defined index for edit and del.
        tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        tbl.getTableHeader().setFont(fontTable);
        // With reordering disabled, view column positions stay the same as model positions, so the
        // index-based widths and the renderer stay on the intended columns.
        tbl.getTableHeader().setReorderingAllowed(false);
        
        tbl.addMouseListener(new TTabMouseListener());
        
        tbl.getColumnModel().getColumn(0).setPreferredWidth(120);
        tbl.getColumnModel().getColumn(1).setPreferredWidth(110);
        tbl.getColumnModel().getColumn(2).setPreferredWidth(50);
        tbl.getColumnModel().getColumn(3).setPreferredWidth(120);
        // Column 2, the precision column, is drawn with right alignment.
        tbl.getColumnModel().getColumn(2).setCellRenderer( new TCellRenderer(JLabel.RIGHT));

        JScrollPane scrollPane = new JScrollPane(tbl);
        // The vertical scroll bar is always shown, so the layout width does not change when rows
        // are added.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        
        pnlFormatsList.add(scrollPane);
        
        // A one-by-one grid, so the scroll pane fills the single cell with a 1 pixel left and 10
        // pixel top offset.
        TSpringUtilities.makeCompactGrid(pnlFormatsList,                        
                                        1, 1, //rows, cols,
                                        1, 10,        //initX, initY,
                                        2, 1);       //xPad, yPad);
        
        locCont.getContentPane().add(pnlFormatsList, BorderLayout.CENTER);
        
        // Uitworz panel obslugi listy
        JPanel pnlList = new JPanel(new SpringLayout()); 
        
        addBtn = locUiToolkit.createIconedKeyButton(locContext, locListInsert);             
        
        addBtn.setText(Messages.getInstance().getString("JVEBarcodeFormatList.Dodaj"));
        addBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                        add();
                }
        });

        editBtn = locUiToolkit.createIconedKeyButton(locContext, locListEditItem);             
        
        editBtn.setText(Messages.getInstance().getString("JVEBarcodeFormatList.Edytuj"));
        editBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        // When no row is selected, getSelectedRow gives -1 and that value is
                        // passed straight to edit.
                        edit(tbl.getSelectedRow());
                }
        });
        
        delBtn = locUiToolkit.createIconedKeyButton(locContext, locListDelete);             
        
        delBtn.setText(Messages.getInstance().getString("JVEBarcodeFormatList.Usun"));
        delBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                        del(tbl.getSelectedRow());
                }
        });

        pnlList.add(addBtn);
        pnlList.add(editBtn);
        pnlList.add(delBtn);
        // Three rows by one column stack Add, Edit and Delete vertically in the east panel.
        TSpringUtilities.makeCompactGrid(pnlList,                        
                                        3, 1, //rows, cols,
                                        1, 10,        //initX, initY,
                                        2, 1);       //xPad, yPad);
        locCont.getContentPane().add(pnlList, BorderLayout.EAST);
        
        locCont.setTitle(Messages.getInstance().getString("JVEBarcodeFormatList.Lista_formatow_kodow_wazonych"));

        // For a read-only list, false disables Save, Add and Delete and relabels Edit as a
        // preview; Edit stays enabled.
        enableDisable(!formatEditor.isListReadOnly());
    }
	
	@Override
	public Component getFocusedComponent() throws EVisualEditingException
	{
            throw new EVisualEditingException("");
	}		

	/**
	 * Installs this editor's keyboard context on the toolkit keyboard. It does nothing if
	 * locContext is null.
	 */
	@Override
	public void setKeyboardContext()
	{
            // Skonfiguruj tymczasowo obiekt obsugi klawiatury
            if(locContext != null)
                locUiToolkit.getKeyboard().setContext(locContext);            
	}

	/**
	 * Clears whatever context the keyboard currently holds. accept and cancel call this as their
	 * last step.
	 */
	@Override
	public void clearKeyboardContext()
	{
            // Usun wczesniej skonfigurowany kontekst klawiatury
            locUiToolkit.getKeyboard().clearContext();            
	}

	@Override
	public void onVisibilitySet(boolean visible) {
	}

	@Override
	public Point getHintLocation()
	{
            // No preferred location, no undecorated window and no sticky component are requested.
            return null;
	}

	@Override
	public boolean getHintUndecorated()
	{
            return false;
	}

	@Override
	public Component getHintStickyComponent()
	{
            return null;
	}
    /**
     * A double-click opens the selected row in edit. The first click of the pair has already
     * selected the row through the table's normal mouse handling.
     */
    private class TTabMouseListener implements MouseListener {

            @Override
            public void mouseClicked(MouseEvent e) {
                    if(e.getClickCount() == 2)
                            edit(tbl.getSelectedRow());

            }

            @Override
            public void mouseEntered(MouseEvent e) {}

            @Override
            public void mouseExited(MouseEvent e) {}

            @Override
            public void mousePressed(MouseEvent e) {}

            @Override
            public void mouseReleased(MouseEvent e) {}
    }		
    
    /**
     * Shown by add, del and accept in place of their action whenever isEditable is false.
     */
    private void showNotEditableMessage()
    {
        locUiToolkit.showInfoMessage(Messages.getInstance().getString("JVEBarcodeFormatList.Edycja_zablokowana"),
                                    Messages.getInstance().getString("JVEBarcodeFormatList.Nie_mozna_edytowac_listy_formatow_kodow_kreskowych"));
    }

    /**
     * Each button is null-checked, so calling this before create is harmless. Edit is never
     * disabled here; when enabled is false only its text changes, and passing true does not
     * restore that text.
     */
    private void enableDisable( boolean enabled) {
        if (okBtn != null)
            okBtn.setEnabled(enabled);
        
        if( delBtn != null)
            delBtn.setEnabled(enabled);
        
        if( addBtn != null)
            addBtn.setEnabled(enabled);
        
        if( editBtn != null && !enabled)
            editBtn.setText(Messages.getInstance().getString("JVEBarcodeFormatList.Podglad"));
    }

}
