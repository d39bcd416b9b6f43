package pl.com.galnolix.utilities.swing.fields;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.border.CompoundBorder;

/**
 * Class to be extended instead of JDialog.
 * 
 * It is extended with some required features:
 * <ul>
 *   <li> centering on a screen </li>
 *   <li> ESC key listener </li>
 *   <li> fancy border </li>
 * </ul>
 */
public class JDialogExtended extends JDialog {

  private static final long serialVersionUID = 1L;

  /**
   * Makes a window visible from any thread. On the event dispatch thread it is shown at once, so a
   * modal dialog blocks here until closed; from any other thread the call is queued and returns
   * immediately.
   */
  public static void showWindow( final Window aWindow ) {
    if( EventQueue.isDispatchThread() ) {
      aWindow.setVisible( true );
    } else {
      EventQueue.invokeLater( new Runnable() {
        public void run() {
          aWindow.setVisible( true );
        }
      } );
    }
  }

  /* *****************************************************************
   * Escape key management
   * ****************************************************************/

  /**
   * Listener for ESC key. <code>null</code> if non-active.
   */
  private EscapeListener escapeKeyListener = null;

  /**
   * Listen for a ESC key to close the dialog.
   */
  private class EscapeListener implements KeyEventDispatcher {

    @Override
    public boolean dispatchKeyEvent( KeyEvent e ) {
      // Only KEY_PRESSED is handled, so the matching KEY_TYPED and KEY_RELEASED events for ESC
      // still pass through to other listeners.
      if( (e.getKeyCode() == KeyEvent.VK_ESCAPE) && (e.getID() == KeyEvent.KEY_PRESSED) ) {
        // The dispatcher is registered with the global focus manager, so ESC closes this dialog
        // whichever window has focus while the dispatcher is installed.
        dispose();
        // Returning true consumes the event, so no other dispatcher or component sees this ESC
        // press.
        return true;
      }
      return false;
    }
  }

  /**
   * On closing, remove the keyboard listener.
   */
  @Override
  public void dispose() {
    // The dispatcher is global and outlives the dialog; without removing it, every later ESC press
    // would keep calling dispose on a dialog that is already gone.
    if( escapeKeyListener != null ) {
      KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher( escapeKeyListener );
    }
    // The field is not reset to null, so a later call to addEscapeListener on the same instance
    // will not register the dispatcher again.
    super.dispose();
  }

  /**
   * Activate the escape keyboard listener.
   */
  protected void addEscapeListener() {
    // The null check keeps repeated calls from registering more than one dispatcher for the same
    // dialog.
    if( escapeKeyListener == null ) {
      escapeKeyListener = new EscapeListener();
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher( escapeKeyListener );
    }
  }

  /* *****************************************************************
   * Geometry
   * ****************************************************************/

  /**
   * Center the dialog on the screen. Should be called after
   * <code>pack()</code> is called.
   */
  protected void centerOnScreen() {
    // The size covers the whole default screen, so on several monitors the dialog may land across
    // them. Example: on a 1920x1080 screen with a 400x300 dialog the location is (760, 390).
    Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
    // If the dialog is larger than the screen the coordinates go negative and its top-left corner
    // is off screen.
    setLocation( (ss.width - getWidth()) / 2, (ss.height - getHeight()) / 2 );
  }

  /* *****************************************************************
   * Borders
   * ****************************************************************/

  /**
   * Setup nice a border for dialog.
   * 
   * @return border with an empty title
   */
  protected CompoundBorder getFancyBorder() {
    // An empty title draws only the etched line, with no caption.
    return getFancyBorder( "" );
  }

  /**
   * Setup nice border with a title.
   * 
   * @param aTitle border title
   * @return titled border surrounded by empty margins
   */
  protected CompoundBorder getFancyBorder( String aTitle ) {
    // Inner padding has no bottom inset, so content sits directly on the lower edge of the titled
    // frame.
    CompoundBorder innerBorder = BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( aTitle ),
        BorderFactory.createEmptyBorder( 10, 10, 0, 10 ) );
    // The outer 10 pixel margin keeps the titled frame away from the dialog edges.
    return BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ), innerBorder );
  }

  /* *****************************************************************
   * Miscellaneous
   * ****************************************************************/

  /**
   * Show a Tak/Nie dialog.
   * 
   * @param aTitle dialog title
   * @param aQuestion question text
   * @return <code>true</code>, when yes
   */
  public boolean showQuestion( String aTitle, String aQuestion ) {
    // Custom labels replace the default Yes/No buttons; the order fixes index 0 as "Tak".
    Object[] options = { "Tak", "Nie" };
    // "Nie" is the initial selection, so pressing Enter at once answers no. Closing the window
    // returns CLOSED_OPTION (-1), which is also treated as no.
    return (0 == JOptionPane.showOptionDialog( this, aQuestion, aTitle, JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE, null, options, "Nie" ));
  }

  /**
   * Pack and center a dialog. To be called after the constructor.
   */
  public void packAndCenter() {
    // pack must run first, because centerOnScreen reads the packed width and height.
    pack();
    centerOnScreen();
  }

  /* *****************************************************************
   * Constructors
   * ****************************************************************/

  /**
   * Create an empty, non-parented dialog.
   */
  public JDialogExtended() {
    super();
  }

  /**
   * Create a non-modal, parented dialog.
   * 
   * @param aDialog owner dialog
   */
  public JDialogExtended( Dialog aDialog ) {
    super( aDialog );
  }

  /**
   * Create a parented dialog.
   * 
   * @param aDialog owner dialog
   * @param aIsModal modal or non modal dialog
   */
  public JDialogExtended( Dialog aDialog, boolean aIsModal ) {
    super( aDialog, aIsModal );
  }

  /**
   * Create a non-modal, parented dialog, with a title.
   * 
   * @param aDialog owner dialog
   * @param aTitle dialog title
   */
  public JDialogExtended( Dialog aDialog, String aTitle ) {
    super( aDialog, aTitle );
  }

  /**
   * Create a parented dialog with a title.
   * 
   * @param aDialog owner dialog
   * @param aTitle dialog title
   * @param aIsModal modal or non-modal dialog
   */
  public JDialogExtended( Dialog aDialog, String aTitle, boolean aIsModal ) {
    super( aDialog, aTitle, aIsModal );
  }

  /**
   * Create a parented dialog with a title in an existing display window.
   * 
   * @param aDialog owner dialog
   * @param aTitle dialog title
   * @param aIsModal modal or non-modal dialog
   * @param aGc display window
   */
  public JDialogExtended( Dialog aDialog, String aTitle, boolean aIsModal, GraphicsConfiguration aGc ) {
    super( aDialog, aTitle, aIsModal, aGc );
  }

  /**
   * Create a non-modal, parented dialog.
   * 
   * @param aFrame owner frame
   */
  public JDialogExtended( Frame aFrame ) {
    super( aFrame );
  }

  /**
   * Create a parented dialog.
   * 
   * @param aFrame owner frame
   * @param aIsModal modal or non modal dialog
   */
  public JDialogExtended( Frame aFrame, boolean aIsModal ) {
    super( aFrame, aIsModal );
  }

  /**
   * Create a non-modal, parented dialog, with a title.
   * 
   * @param aFrame owner frame
   * @param aTitle dialog title
   */
  public JDialogExtended( Frame aFrame, String aTitle ) {
    super( aFrame, aTitle );
  }

  /**
   * Create a parented dialog with a title.
   * 
   * @param aFrame owner frame
   * @param aTitle dialog title
   * @param aIsModal modal or non-modal dialog
   */
  public JDialogExtended( Frame aFrame, String aTitle, boolean aIsModal ) {
    super( aFrame, aTitle, aIsModal );
  }

  /**
   * Create a parented dialog with a title in an existing display window.
   * 
   * @param aFrame owner frame
   * @param aTitle dialog title
   * @param aIsModal modal or non-modal dialog
   * @param aGc display window
   */
  public JDialogExtended( Frame aFrame, String aTitle, boolean aIsModal, GraphicsConfiguration aGc ) {
    super( aFrame, aTitle, aIsModal, aGc );
  }

  /**
   * Create non-modal dialog.
   * 
   * @param aOwner owner
   */
  public JDialogExtended( Window aOwner ) {
    super( aOwner );
  }

  /**
   * Create dialog with the given modality.
   * 
   * @param aOwner owner
   * @param aModalityType modal or non-modal dialog
   */
  public JDialogExtended( Window aOwner, ModalityType aModalityType ) {
    super( aOwner, aModalityType );
  }

  /**
   * Create non-modal dialog.
   * 
   * @param aOwner owner
   * @param aTitle dialog title
   */
  public JDialogExtended( Window aOwner, String aTitle ) {
    super( aOwner, aTitle );
  }

  /**
   * Create dialog.
   * 
   * @param aOwner owner
   * @param aTitle dialog title
   * @param aModalityType modal/non-modal dialog
   */
  public JDialogExtended( Window aOwner, String aTitle, ModalityType aModalityType ) {
    super( aOwner, aTitle, aModalityType );
  }

  /**
   * Create dialog.
   * 
   * @param aOwner owner
   * @param aTitle dialog title
   * @param aModalityType modal/non-modal dialog
   * @param aGc display window
   */
  public JDialogExtended( Window aOwner, String aTitle, ModalityType aModalityType, GraphicsConfiguration aGc ) {
    super( aOwner, aTitle, aModalityType, aGc );
  }

}
