/*
 * Builds a read-only dialog showing the details of one monitoring event, and closes it from a
 * single button. create sets up the container with the event's details in the centre and the
 * button row at the bottom. The event's fields are laid out as label/value rows, and when the
 * event carries recorded changes, the rows are wrapped together with a list of before → after
 * values. cancel closes the container and clears the toolkit keyboard context. The Cancel virtual
 * key works only while setKeyboardContext has installed the local keyboard context.
 */
package pl.com.galnolix.monitoring.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.monitoring.IMonEvent;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.retail.operators.IOperatorTableView;
import pl.com.galnolix.retail.operators.OperatorInvalidParameterException;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

  /**
   * Edytor szczegółów operacji ewidnecji zdarzeń.
   * 
   */
  class TVEMonOperationDetails implements IVisualEditor {

    /**
     * Holds the standard Cancel key binding for the close button; setKeyboardContext installs it
     * into the toolkit keyboard.
     */
    private TKbdContext locKbdContext=new TKbdContext();
    /**
     * Set by create and reset to null by cancel, so a later cancel skips closing.
     */
    private IVisualEditorContainer locCont=null;
    private IUiToolkit locUiToolkit=null;

    /**
     * Built in create and returned by getFocusedComponent as the focus target.
     */
    private JPanel panButtons=null;
    private TIconedKeyButton cancelButton=null;

    /**
     * The event and operatorTable are fixed at construction and read only while the main panel is
     * built.
     */
    private IMonEvent event=null;
    private IOperatorTableView operatorTable=null;
    
    /**
     * Konstruktor.
     *
     * @param event zdarzenie ktore bedzie wyswietlane szczegoly
     * @param locUiToolkit Komplet elementow sterowania tworzonych przez aplikacje. Nie moze byc null
     * @param operatorTable Tabela operatorow. Jesli null, będą wyświelane wyłącznie identyfikatory operatorów.
     */
    public TVEMonOperationDetails( IMonEvent event, IUiToolkit locUiToolkit, IOperatorTableView operatorTable) {
      // Only stores the arguments; no components exist until create is called.
      this.locUiToolkit=locUiToolkit;
      this.event=event;
      this.operatorTable=operatorTable;
    }

    /**
     * Utworz Visual Editor
     * 
     * @param locCont
     * @throws EVisualEditingException
     */
    public void create( IVisualEditorContainer locCont) throws EVisualEditingException {
      this.locCont=locCont;
      // The layout is set first because both panels are added with BorderLayout position
      // constraints.
      this.locCont.getContentPane().setLayout( new BorderLayout());

      this.locCont.setTitle( Messages.getInstance().getString( "TVEMonOperationDetails.Szczegoly_zdarzenia")); //$NON-NLS-1$
      
      // The button panel is built before the main panel but added after it, so if createMainPanel
      // fails, neither panel reaches the content pane.
      this.panButtons=createButtonPanel();
      
      try {
        this.locCont.getContentPane().add( createMainPanel(), BorderLayout.CENTER);
      } catch( UdrException e) {
        // Wraps the data-access failure with its message and cause, so callers of create handle
        // one exception type.
        throw new EVisualEditingException( e.getMessage(), e);
      }
      this.locCont.getContentPane().add( panButtons, BorderLayout.SOUTH);
      
    }

    private JPanel createMainPanel() throws UdrException {
      // A lighter gray used for the thin underline under each label.
      Color brighterGray = Color.GRAY.brighter();
      
      // główny panel
      JPanel panel= new JPanel();
      // Stacks the row panels top to bottom inside a 10-pixel empty margin.
      panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS));
      panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10));
      
      JPanel panTemp = null;
      
      // App
      GridLayout grdLay = new GridLayout( 0, 2);
      grdLay.setHgap( 5);
      panTemp = new JPanel( grdLay);
      // The first row gets a 7-pixel bottom gap, and each later row gets 5.
      panTemp.setBorder( BorderFactory.createEmptyBorder( 0, 0, 7, 0));
      JLabel label = new JLabel( Messages.getInstance().getString( "TVEMonOperationDetails.Aplikacja") );
      label.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, brighterGray));
      panTemp.add( label);
      // The 25-column width is overridden by the 300×28 preferred size set below, as in every
      // value field here.
      JTextField textField = new JTextField( event.getAppType().getTypeValue().getFieldStringValue( "AppName"), 25);
      textField.setEditable( false);
      textField.setPreferredSize( new Dimension( 300, 28));
      panTemp.add( textField);
      panel.add( panTemp);
      
      // OperationType
      panTemp = new JPanel( grdLay);
      panTemp.setBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 0));
      label = new JLabel( Messages.getInstance().getString( "TVEMonOperationDetails.Typ_operacji") );
      label.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, brighterGray));
      panTemp.add( label);
      // The operation type is shown as its localized operation name from the monitoring
      // translator, not as a raw value.
      textField = new JTextField( TFactoryMonitoring.translator.getString( event.getOperationType(), IMonTypeDef.ELocalizedStringType.OPERATION_NAME), 25);
      textField.setEditable( false);
      textField.setPreferredSize( new Dimension( 300, 28));
      panTemp.add( textField);
      panel.add( panTemp);
      
      // moduleType
      panTemp = new JPanel( grdLay);
      panTemp.setBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 0));
      label = new JLabel( Messages.getInstance().getString( "TVEMonOperationDetails.Modul") );
      label.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, brighterGray));
      panTemp.add( label);
      textField = new JTextField( event.getModuleType().getTypeValue().getFieldStringValue("ModuleName"), 25);
      textField.setEditable( false);
      textField.setPreferredSize( new Dimension( 300, 28));
      panTemp.add( textField);
      panel.add( panTemp);
      
      // UdrTime
      panTemp = new JPanel( grdLay);
      panTemp.setBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 0));
      label = new JLabel( Messages.getInstance().getString( "TVEMonOperationDetails.Czas_operacji") );
      label.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, brighterGray));
      panTemp.add( label);
      // Joins the date part, a localized separator and the time part; the time pattern separates
      // minutes and seconds with a dot and puts milliseconds after a space.
      textField = new JTextField( event.getOperationTime().toStringFormatted("dd.MM.yyyy") + Messages.getInstance().getString( "TVEMonOperationDetails.godz") + event.getOperationTime().toStringFormatted("HH:mm.ss SSS"), 25);
      textField.setEditable( false);
      textField.setPreferredSize( new Dimension( 300, 28));
      panTemp.add( textField);
      panel.add( panTemp);
      
      // OperatorId
      panTemp = new JPanel( grdLay);
      panTemp.setBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 0));
      label = new JLabel( Messages.getInstance().getString( "TVEMonOperationDetails.Operator") );
      label.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, brighterGray));
      panTemp.add( label);
      // Shown unchanged when the event has no operator id.
      String operatorStrValue = Messages.getInstance().getString( "TVEMonOperationDetails.Brak");
      UdrIdentifier operatorId = event.getOperatorId();
      if( operatorId != null) {
        // Without a table, the text is the localized "ID" prefix plus the id; with one, the id is
        // mapped to an index and then to a name, and a lookup failure shows the "not found" text
        // instead.
        if( operatorTable == null) {
          operatorStrValue = Messages.getInstance().getString( "TVEMonOperationDetails.ID") + operatorId.toString();
        } else {
          try {
            int operatorIndex = operatorTable.getIndexById( operatorId);
            operatorStrValue = operatorTable.getNameAt( operatorIndex);
          } catch( OperatorInvalidParameterException e) {
            operatorStrValue = Messages.getInstance().getString( "TVEMonOperationDetails.Nie_znaleziono");
          }
        }
      }
      textField = new JTextField( operatorStrValue, 25);
      textField.setEditable( false);
      textField.setPreferredSize( new Dimension( 300, 28));
      panTemp.add( textField);
      panel.add( panTemp);
      
      // PosId
      panTemp = new JPanel( grdLay);
      panTemp.setBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 0));
      label = new JLabel( Messages.getInstance().getString( "TVEMonOperationDetails.ID_kasy") );
      label.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, brighterGray));
      panTemp.add( label);
      // A null POS id shows the same "none" text as a missing operator.
      textField = new JTextField( event.getPosId() == null ? Messages.getInstance().getString( "TVEMonOperationDetails.Brak") : event.getPosId().toString(), 25);
      textField.setEditable( false);
      textField.setPreferredSize( new Dimension( 300, 28));
      panTemp.add( textField);
      panel.add( panTemp);
      
      // Description
      panTemp = new JPanel( grdLay);
      panTemp.setBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 0));
      // Unlike the other rows, this label has no underline; the whole row is underlined instead,
      // and that underline replaces the empty border set just above.
      panTemp.add( new JLabel( Messages.getInstance().getString( "TVEMonOperationDetails.Opis") ) );
      // Five rows by ten columns, wrapped at word boundaries and scrollable for longer
      // descriptions.
      JTextArea textArea = new JTextArea( 5, 10);
      textArea.setFont( new Font( "Dialog", Font.ITALIC, 12));
      // An empty description is replaced by the "none" text; the description must not be null,
      // since isEmpty is called on it.
      textArea.setText( event.getDescription().isEmpty() ? Messages.getInstance().getString( "TVEMonOperationDetails.Brak") : event.getDescription());
      textArea.setEditable( false);
      // Putting the caret at 0 after setting the text keeps the scroll view at the start of the
      // description.
      textArea.setCaretPosition( 0);
      textArea.setLineWrap( true);
      textArea.setWrapStyleWord( true);
      panTemp.add( new JScrollPane( textArea));
      panTemp.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, Color.GRAY.brighter()));
      panel.add( panTemp);
      
      // changeSet
      ArrayList<TMonChangeSet.TMonChange> changesArray = event.getChangeSet().getChanges();
      // The change section is built only for a non-null, non-empty list; otherwise the plain
      // detail panel is returned.
      if( changesArray != null &&
          changesArray.size() != 0) {
        
        // Wygeneruj panel listy zmian
        JPanel changesPanel = new JPanel( new BorderLayout());
        // The detail rows go at the top, the header naming the modified record in the middle, and
        // the change grid at the bottom.
        changesPanel.add( panel, BorderLayout.NORTH);
        
        panTemp = new JPanel( new FlowLayout( FlowLayout.CENTER));
        // The modified item id must be non-null whenever changes exist, because toString is called
        // on it directly.
        panTemp.add( new JLabel( Messages.getInstance().getString( "TVEMonOperationDetails.Modyfikacja_rekordu") + " (ID: " + event.getModifiedItemId().toString() + "):"));
        changesPanel.add( panTemp, BorderLayout.CENTER);
        
        GridLayout grdChangesLay = new GridLayout( 0, 2);
        grdChangesLay.setVgap( 5); 
        grdChangesLay.setHgap( 5);
        JPanel panChanges = new JPanel( grdChangesLay);
        panChanges.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10));
            
        // Each change with both values present adds two cells: its change name, and a before →
        // after pair. For example, three changes, one of them lacking an after value, give two
        // grid rows.
        for( int i=0; i<changesArray.size(); i++) {
          // Tylko te zmiany, które posiadają obie wartości
          if( changesArray.get( i).getValueBefore() != null &&
              changesArray.get( i).getValueAfter() != null) {
            // Nagłówek zmiany
            label = new JLabel( changesArray.get( i).getChangeType().getTypeValue().getFieldStringValue( "ValChangeName"));
            label.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, Color.GRAY.brighter()));
            panChanges.add( label);
    
            // Pola wartości przed i po zmianie
            textField = new JTextField( changesArray.get( i).getValueBefore().toString(), 10);
            textField.setEditable( false);
            textField.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, Color.GRAY.brighter()));
            // The default FlowLayout keeps the before field, the arrow and the after field on one
            // line.
            JPanel subPanChanges = new JPanel();
            subPanChanges.add( textField);
            subPanChanges.add( new JLabel( " \u2192 "));
            textField = new JTextField( changesArray.get( i).getValueAfter().toString(), 10);
            textField.setEditable( false);
            textField.setPreferredSize( new Dimension( 300, 28));
            subPanChanges.add( textField);
            panChanges.add( subPanChanges);
            
            // Adding the same grid to the south position on every kept change still leaves it
            // there once; if no change qualifies, the grid is never added and the south area stays
            // empty.
            changesPanel.add( panChanges, BorderLayout.SOUTH);

          }
        }
        
        // The wrapping panel replaces the detail panel as the method's result.
        panel = changesPanel;
        
      }
      
      return panel;
    }

    
    private JPanel createButtonPanel() {

      // panel przyciskow
      JPanel panel= new JPanel();
      // Centres the single button with 10-pixel gaps on all sides.
      panel.setLayout( new FlowLayout( FlowLayout.CENTER, 10, 10));

      cancelButton= locUiToolkit.createIconedKeyButton( TCommonIconResource.CANCEL, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
      cancelButton.setText( Messages.getInstance().getString( "TVEMonOperationDetails.Zamknij")); //$NON-NLS-1$
      // Binds the standard Cancel key in the local context, so the key acts as this button while
      // the context is active.
      cancelButton.setVirtualKey( TCommonVirtualKeys.Std_Cancel.getKeyDefinitions(), locKbdContext, TCommonVirtualKeys.Std_Cancel.getKeyText());
      cancelButton.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          try {
            // Any editing exception from closing is dropped here, because the listener cannot
            // declare it.
            onCancel();
          } catch( EVisualEditingException e) {
            // Wyjatek jest ignorowany
          }
        }
      });
      panel.add( cancelButton);

      return panel;
    }
    
    private void onCancel() throws EVisualEditingException {
      // Passes true as the modal result; cancel does not read the value.
      cancel( true);
    }

    /**
     * Cancel the visual editor. 
     * @param modalResult
     */
    public void cancel( boolean modalResult) throws EVisualEditingException {
      // The null check lets cancel run before create, or run again after the container was already
      // closed.
      if( locCont != null) {
        locCont.close();
      }
      locCont=null;
      // The keyboard context is cleared even when no container was open.
      clearKeyboardContext();
    }


    /**
     * Return the component to be focused.
     * @return
     * @throws EVisualEditingException
     */
    public Component getFocusedComponent() throws EVisualEditingException {
      // The button panel is used as the focus target, which places focus near the close button.
      return panButtons;
    }

    
    /**
     * Obtain visual editor hint
     * @return
     */
    public Point getHintLocation() {
      // No location hint is given.
      return null;
    }

    
    /**
     * Obtain visual editor hint
     * @return
     */
    public boolean getHintModal() throws EVisualEditingException {
      // The dialog is hinted as modal.
      return true;
    }

    
    /**
     * Obtain visual editor hint
     * @return
     */
    public boolean getHintResizable() throws EVisualEditingException {
      // Resizing is allowed, which lets a long change list or description get more room.
      return true;
    }

    
    /**
     * Obtain visual editor hint
     * @return
     */
    public Dimension getHintSize() throws EVisualEditingException {
      // No fixed size hint is given.
      return null;
    }

    
    /**
     * Obtain visual editor hint
     * @return
     */
    public boolean getHintUndecorated() {
      // The window keeps its normal decorations.
      return false;
    }

     /**
     * Obtain visual editor hint
     * @return
     */
     public Component getHintStickyComponent() {
       // No sticky component is given.
       return null;
     }
     /**
     * The container has changed this VE visibility.
     * @param visibility
     */
    public void onVisibilitySet(boolean visibility) {
    }
    /**
     * SetKeyboardContext.
     */
    public void setKeyboardContext() {
      // Routes the toolkit keyboard to the local context holding the Cancel binding.
      locUiToolkit.getKeyboard().setContext( locKbdContext);
    }
    /**
     * ClearKeyboardContext.
     */
    public void clearKeyboardContext() {
      // Clears whichever keyboard context the toolkit currently holds; cancel calls this when the
      // dialog closes.
      locUiToolkit.getKeyboard().clearContext();
    }

  }
