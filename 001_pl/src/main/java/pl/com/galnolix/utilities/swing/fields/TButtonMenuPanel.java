/*
 * Builds a layered button menu: a private description object keeps one ordered button list per
 * layer name plus the currently shown layer, and the panel rebuilds its grid from that layer
 * whenever it changes. Clicks pass through a wrapper listener that first switches to the layer
 * whose name equals the action code, pops the layer history on the return code, and then hands the
 * code to the action container. The history of shown layers lives in the panel and restarts when
 * the main layer is shown. The factories register the main layer before the private constructor
 * shows it, so it exists from the start.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import pl.com.galnolix.appbasegui.IFocusLoopController;
import pl.com.galnolix.appbasegui.IVirtualIcon;

/**
 * Panel zawierający przyciski pogrupowane w warstwy. Po naciśnięciu przycisku
 * o kodzie akcji równym nazwie warstwy pokazywane są przyciski tej warstwy.
 * Do każdej warstwy innej niż główna dodawany jest przycisk powrotu
 * (o ile warstwa nie została wskazana jako warstwa bez przycisku powrotu).
 * <p>
 * Jeśli warstwa ma tę samą nazwę co warstwa główna, to przycisk powrotu nie
 * jest dodawany.
 */
public class TButtonMenuPanel extends TButtonGridPanel implements IFocusLoopController.IFocusable {

  private static final long serialVersionUID = 1L;

  private ButtonsDescriptions buttonsDescriptions;

  private String mainLayerName;

  /**
   * History of shown layers, oldest first; the last entry is the layer reached most recently, and
   * the return code pops it to reach the previous one.
   */
  private LinkedList<String> prevousLayerName = new LinkedList<String>();

  private TButtonMenuActionContainer actionListenerConteiner;

  public static TButtonMenuPanel create( TButtonMenuActionContainer actionListener, int buttonsMaxInRow,
      Dimension locButtonsSize, Font locCaptionsFont, String mainLayer, IVirtualIcon locReturnIcon,
      boolean isTextOnButtonushHtml, boolean isButtonFocusable, String returnButtonCaption )
  {
    ButtonsDescriptions btnDesc = new ButtonsDescriptions( mainLayer, locReturnIcon, locButtonsSize, isButtonFocusable,
        returnButtonCaption );
    btnDesc.setLayer( mainLayer );
    return new TButtonMenuPanel( btnDesc, actionListener, buttonsMaxInRow, locCaptionsFont, mainLayer, locReturnIcon,
        isTextOnButtonushHtml );
  }

  public static TButtonMenuPanel create( TButtonMenuActionContainer actionListener, int buttonsMaxInRow,
      Dimension locButtonsSize, Font locCaptionsFont, String mainLayer, IVirtualIcon locReturnIcon,
      boolean isTextOnButtonushHtml, boolean isButtonFocusable, String[] layersWithoutReturnButtons )
  {
    ButtonsDescriptions btnDesc = new ButtonsDescriptions( mainLayer, locReturnIcon, locButtonsSize, isButtonFocusable,
        layersWithoutReturnButtons );
    btnDesc.setLayer( mainLayer );
    return new TButtonMenuPanel( btnDesc, actionListener, buttonsMaxInRow, locCaptionsFont, mainLayer, locReturnIcon,
        isTextOnButtonushHtml );
  }

  private TButtonMenuPanel( ButtonsDescriptions buttonsDescriptions, TButtonMenuActionContainer actionListenerConteiner,
      int buttonsMaxInRow, Font locCaptionsFont, String mainLayer, IVirtualIcon locReturnIcon,
      boolean isTextOnButtonushHtml )
  {
    super( buttonsDescriptions, actionListenerConteiner, buttonsMaxInRow, locCaptionsFont, isTextOnButtonushHtml,
        false );
    // Assigns the inherited locListener a wrapper that performs layer switching and then delegates
    // to the same container.
    locListener = new ButtonGridActionListenerWithLayer( actionListenerConteiner );
    this.buttonsDescriptions = buttonsDescriptions;
    this.actionListenerConteiner = actionListenerConteiner;
    prevousLayerName = new LinkedList<String>();
    this.mainLayerName = mainLayer;
    // create already added the main layer through setLayer, so hasLayer succeeds and the history
    // starts as just the main layer.
    showLayerWithReturn( mainLayer );
    showLayer( mainLayer );
  }

  public Dimension getButtonSize()
  {
    return buttonsDescriptions.getButtonSize();
  }

  /**
   * Pokazuje na ekranie wybraną warstwę i zapamiętuje ją na liście poprzednich
   * warstw (dla warstwy głównej lista jest zaczynana od nowa).
   * @param layerName nazwa warstwy do pokazania
   */
  private void showLayerWithReturn( String layerName )
  {
    // Names that are not layers, such as plain action codes, leave both the history and the screen
    // untouched, since showLayer checks the same condition.
    if( buttonsDescriptions.hasLayer( layerName ) ) {
      // Reaching the main layer starts a fresh history, so repeated trips to it do not grow the
      // list; example: history [M, A], showing M gives [M].
      if( layerName.equals( mainLayerName ) ) {
        prevousLayerName = new LinkedList<String>();
      }
      prevousLayerName.add( layerName );
    }
    showLayer( layerName );
  }

  /**
   * Pokazuje na ekranie wybraną warstwę, o ile jest zdefiniowana.
   */
  private void showLayer( String layerName )
  {
    if( buttonsDescriptions.hasLayer( layerName ) ) {
      // Old buttons are cleared before the rebuild, or both sets would appear; setLayer switches
      // actualLayer, which getButtonCount and getButtonDescription read, before the grid is built
      // from the descriptions.
      removeAll();
      buttonsDescriptions.setLayer( layerName );
      createButtonGrid( buttonsDescriptions, false );
      revalidate();
      repaint();
      takeFocus();
    }
  }

  public void addButton( String caption, IVirtualIcon icon, String actionCode, String tooltip, String layerName )
  {
    addButton( caption, icon, actionCode, tooltip, layerName, null );
  }

  public void addButton( String caption, IVirtualIcon icon, String actionCode, String tooltip, String layerName,
      Color fontColor )
  {
    // Captions are stored wrapped in centered HTML; the returned flag is true only when this call
    // created layerName.
    boolean isAdd = buttonsDescriptions.addButton( "<HTML> <CENTER> " + caption + "</CENTER> </HTML>", icon,
        actionCode, tooltip, layerName, fontColor );
    // Redraws when the button landed in the visible layer or a new layer was created; in both
    // cases the visible layer is redrawn, not layerName.
    if( layerName.equals( buttonsDescriptions.getActualLayerName() ) || isAdd ) {
      showLayer( buttonsDescriptions.getActualLayerName() );
    }
  }

  public void addButtonAction( String actionCode, TButtonMenuActionContainer.MenuButtonListener buttonAction )
  {
    actionListenerConteiner.addAction( buttonAction, actionCode );
  }

  public boolean removeButtonOrLayer( String actionCode, String layerName )
  {
    boolean isUsun = false;
    // removeButton runs first; removeLayer is tried only when layerName has no button with this
    // code, and then treats actionCode as a layer name. Example: if layer M holds no button A,
    // removeButtonOrLayer("A", "M") deletes layer A itself.
    if( buttonsDescriptions.removeButton( actionCode, layerName )
        || buttonsDescriptions.removeLayer( actionCode ) ) {
      isUsun = true;
    }
    if( isUsun ) {
      // The grid is refreshed only when layerName is the visible layer.
      if( layerName.equals( buttonsDescriptions.getActualLayerName() ) ) {
        showLayer( buttonsDescriptions.getActualLayerName() );
      }
    }
    return isUsun;
  }

  public void setFocusListener( FocusListener listener )
  {
    super.setExtFocusListener( listener );
  }

  @Override
  public void takeFocus()
  {

    // The focus request is queued on the event thread so it runs after the current event and
    // rebuild finish; with no remembered component nothing is focused.
    EventQueue.invokeLater( new Runnable() {
      public void run()
      {
        Component c = TButtonMenuPanel.super.getLastFocusedComponent();
        if( c != null ) {
          c.requestFocusInWindow();
        }
      }
    } );
  }

  @Override
  public boolean canTakeFocus()
  {
    // True whenever the panel holds at least one child component.
    if( super.getComponentCount() == 0 ) {
      return false;
    } else {
      return true;
    }
  }

  public void removeEmptyLayerButton()
  {
    // Buttons may vanish from the visible layer, so it is redrawn afterwards.
    buttonsDescriptions.removeEmptyLayerButton( actionListenerConteiner );
    showLayer( buttonsDescriptions.getActualLayerName() );
  }

  public void setMainLayer()
  {
    // Clears the history in place and restarts it with the main layer, matching what
    // showLayerWithReturn does for the main layer.
    prevousLayerName.removeAll( prevousLayerName );
    prevousLayerName.add( mainLayerName );
    // Relies on the main layer still being registered; if it was removed with removeButtonOrLayer,
    // showLayer does nothing.
    showLayer( mainLayerName );
  }

  private class ButtonGridActionListenerWithLayer implements ButtonGridActionListener
  {

    private ButtonGridActionListener insideListener;

    ButtonGridActionListenerWithLayer( ButtonGridActionListener insideListener )
    {
      this.insideListener = insideListener;
    }

    public void executeAction( String actionCode, String[] params, ActionEvent e )
    {
      // Every code first tries a layer switch; for codes that are not layer names this does
      // nothing.
      showLayerWithReturn( actionCode );
      // Example: history [M, A, B] on layer B; return removes B and shows A, leaving [M, A]. The
      // return code is not a layer name, so the call above changed nothing.
      if( actionCode.equalsIgnoreCase( "powrot" ) ){
        if( prevousLayerName.size() > 0 ){
          prevousLayerName.removeLast();
        }
        // When the history was empty or held one entry, nothing is shown and the current grid
        // stays.
        if( prevousLayerName.size() > 0 ){
          String layer = prevousLayerName.getLast();
          showLayer( layer );
        }
        
      }
      // All codes, including layer names and the return code, are then passed on; the container
      // ignores those with no registered listener.
      insideListener.executeAction( actionCode, params, e );
    }

  }

  /**
   * Holds the button layers and the selected one, and serves them to the grid through
   * ButtonGridDescription.
   */
  private static class ButtonsDescriptions implements ButtonGridDescription
  {

    String mainLayerName;
    String actualLayerName;

    /**
     * Layer name to its buttons in display order; a missing key means the layer does not exist.
     */
    HashMap<String, ArrayList<TButtonDescription>> lista;

    /**
     * Alias of the actual layer's list in lista, so buttons added to that layer show on the next
     * rebuild; stays null until setLayer is first called, which the panel factories do.
     */
    ArrayList<TButtonDescription> actualLayer;

    private boolean isButtonFocusable = true;

    private IVirtualIcon locReturnIcon = null;

    /**
     * Caption and tooltip of generated return buttons; the array constructor leaves it empty.
     */
    private String returnButtonDescription = "";

    private Dimension locBtnSize = null;
    
    /**
     * Null, as set by the caption constructor, gives every new non-main layer a return button.
     */
    private String[] layersWithoutReturnButtons=null;

    ButtonsDescriptions( String mainLayerName, IVirtualIcon locReturnIcon, Dimension locBtnSize,
        boolean isButtonFocusable, String returnButtonDescription )
    {
      lista = new HashMap<String, ArrayList<TButtonDescription>>();
      this.locBtnSize = locBtnSize;
      this.mainLayerName = mainLayerName;
      this.isButtonFocusable = isButtonFocusable;
      this.returnButtonDescription = returnButtonDescription;
      this.actualLayerName = mainLayerName;
      this.locReturnIcon = locReturnIcon;

    }

    ButtonsDescriptions( String mainLayerName, IVirtualIcon locReturnIcon, Dimension locBtnSize,
        boolean isButtonFocusable, String[] layersWithoutReturnButtons )
    {
      lista = new HashMap<String, ArrayList<TButtonDescription>>();
      this.locBtnSize = locBtnSize;
      this.mainLayerName = mainLayerName;
      this.isButtonFocusable = isButtonFocusable;
      this.layersWithoutReturnButtons=layersWithoutReturnButtons;
      this.actualLayerName = mainLayerName;
      this.locReturnIcon = locReturnIcon;

    }

    /**
     * Sprawdza czy warstwa jest zdefiniowana.
     * 
     * @param layer
     *          nazwa warstwy do sprawdzenia
     * @return true - warstwa zdefiniowana, false - warstwa nie zdefiniowana
     */
    public boolean hasLayer( String layer )
    {
      return lista.containsKey( layer );
    }

    public int getButtonCount()
    {
      return actualLayer.size();
    }

    public IButtonDescription getButtonDescription( int i )
    {
      return actualLayer.get( i );
    }

    public boolean isButtonFocusable()
    {
      return isButtonFocusable;
    }

    public String getActualLayerName()
    {
      return actualLayerName;
    }

    public void setLayer( String layerName )
    {
      // An unknown layer is created empty; the given layer becomes the actual layer.
      if( !lista.containsKey( layerName ) ) {
        lista.put( layerName, new ArrayList<TButtonDescription>() );
      }
      actualLayerName = layerName;
      actualLayer = lista.get( layerName );
    }

    public boolean addButton( String caption, IVirtualIcon icon, String actionCode, String tooltip, String layerName )
    {
      return addButton( caption, icon, actionCode, tooltip, layerName, null );
    }

    public boolean addButton( String caption, IVirtualIcon icon, String actionCode, String tooltip, String layerName,
        Color fontColor )
    {
      boolean isNowa = false;
      TButtonDescription btnDesc = new TButtonDescription( caption, icon, actionCode, tooltip, fontColor );
      // A layer is created on first use; only then can a return button be added, placed at
      // position 0 before the first real button.
      if( !lista.containsKey( layerName ) ) {
        isNowa = true;
        lista.put( layerName, new ArrayList<TButtonDescription>() );
        // The main layer is matched ignoring case here, while the panel's history code uses
        // equals.
        if( !layerName.equalsIgnoreCase( mainLayerName ) ){
          boolean isDodacPrzyciskPowrót=true;
          if( layersWithoutReturnButtons!=null ){
            // The loop stops at the first case-insensitive match; example: with {"a"}, layer "A"
            // gets no return button.
            for( int i=0; i<layersWithoutReturnButtons.length && isDodacPrzyciskPowrót; i++ ){
              if( layerName.equalsIgnoreCase( layersWithoutReturnButtons[i] ) ){
                isDodacPrzyciskPowrót = false;
              }
            }
          }
          
          if( isDodacPrzyciskPowrót ){
            // The return button carries action code powrot, which the wrapper listener treats as
            // going back.
            TButtonDescription btnDescReturn = new TButtonDescription( returnButtonDescription, locReturnIcon, "powrot",
              returnButtonDescription, null );
            lista.get( layerName ).add( btnDescReturn );  
          }
        }
      }
      lista.get( layerName ).add( btnDesc );
      return isNowa;
    }

    public boolean removeButton( String actionCode, String layerName )
    {
      if( !lista.containsKey( layerName ) )
        return false;
      ArrayList<TButtonDescription> warstwa = lista.get( layerName );
      // Only the first button with a matching code is removed; codes are compared
      // case-sensitively.
      for( int i = 0; i < warstwa.size(); i++ ) {
        if( warstwa.get( i ).getButtonActionCode().equals( actionCode ) ) {
          warstwa.remove( i );
          return true;
        }
      }
      return false;
    }

    public boolean removeLayer( String layerName )
    {
      // Buttons in other layers whose code names this layer are left in place.
      if( lista.containsKey( layerName ) ) {
        lista.remove( layerName );
        return true;
      }
      return false;
    }

    public boolean isTextOnButtonAsHtml()
    {
      return false;
    }

    public int getTextPosition()
    {
      return 0;
    }

    public Dimension getButtonSize()
    {
      return (locBtnSize);
    }

    // Usuwa przyciski bez akcji i bez warstwy docelowej, powtarzając aż nic się nie zmieni
    public void removeEmptyLayerButton( TButtonMenuActionContainer actionListeners )
    {
      boolean cos = true;

      // Each pass scans all layers; any removal sets cos and forces another full pass, and the
      // loop ends after a pass that removes nothing.
      while( cos != false ) {
        cos = false;
        Iterator<String> it = lista.keySet().iterator();
        while( it.hasNext() ) {
          String keys = it.next();
          ArrayList<TButtonDescription> temp = lista.get( keys );
          for( int i = 0; i < temp.size(); i++ ) {
            TButtonDescription tp = temp.get( i );
            if( !actionListeners.isContainAction( tp.getButtonActionCode() ) ) {
              if( !lista.containsKey( tp.getButtonActionCode() ) ) {
                // Return buttons are kept even though no listener is registered for them.
                if( tp.getButtonActionCode().compareToIgnoreCase( "powrot" ) != 0 ) {
                  temp.remove( i );
                  // Steps back so the element shifted into index i is examined too; example:
                  // removing index 2 of 5 moves the old index 3 to 2.
                  i--;
                  cos = true;
                }
              }
            }
          }
        }
      }
    }

  }

}
