/*
 * Runs a small Swing test application on top of ABaseMainAppFrame to try its tab and message-box
 * handling. main opens an event journal, installs a programmable keyboard as key event dispatcher
 * and builds the frame. The constructor centres an 800x600 window and creates a UI environment
 * whose closing policy allows everything; when the window opens, one TVETest editor is shown as a
 * tab. The overridden getters give the base frame fixed settings: Arial plain 12 fonts, scale
 * factors of 100, and no application icon or sound source.
 */
package test;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import pl.com.galnolix.appbasegui.ABaseMainAppFrame;
import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorClosingPolicy;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.eventlog.EEventLogException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IProgrammableKeyboard;
import pl.com.galnolix.keyboard.TProgrammableKeyboard;
import pl.com.galnolix.soundsource.ISoundSource;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

public class TTestAppGui extends ABaseMainAppFrame {
  private static final long serialVersionUID = 1L;

  @Override
  protected int getButtonImageScaleFactor() {
    return 100;
  }

  /**
   * Each font getter here returns a new Arial plain 12 Font on every call, so all text areas share
   * one look.
   */
  @Override
  protected Font getDocumentGeneralDataFont() {
    return new Font("Arial", Font.PLAIN, 12);
  }

  @Override
  protected Font getDocumentTitleFont() {
    return new Font("Arial", Font.PLAIN, 12);
  }

  @Override
  protected Font getDocumentTotalValueFont() {
    return new Font("Arial", Font.PLAIN, 12);
  }

  @Override
  protected Font getEditorFormPrimaryButtonFont() {
    return new Font("Arial", Font.PLAIN, 12);
  }

  @Override
  protected Font getEditorFormSecondaryButtonFont() {
    return new Font("Arial", Font.PLAIN, 12);
  }

  /**
   * Returns null, so no application icon is supplied.
   */
  @Override
  protected ImageIcon getIconApplication() {
    return null;
  }

  /**
   * Always reports that the application is not closing.
   */
  @Override
  protected boolean getIsClosing() {
    return false;
  }

  @Override
  protected Font getLabelFont() {
    return new Font("Arial", Font.PLAIN, 12);
  }

  @Override
  protected Font getMenuFont() {
    return new Font("Arial", Font.PLAIN, 12);
  }

  @Override
  protected int getNumKbdScaleFactor() {
    return 100;
  }

  @Override
  protected Font getNumericLabelFont() {
    return new Font("Arial", Font.PLAIN, 12);
  }

  @Override
  protected Font getNumericTextFieldFont() {
    return new Font("Arial", Font.PLAIN, 12);
  }

  /**
   * Returns null, so the base frame gets no sound source.
   */
  @Override
  protected ISoundSource getSoundSource() {
    return null;
  }

  @Override
  protected Font getTextFieldFont() {
    return new Font("Arial", Font.PLAIN, 12);
  }

  @Override
  protected boolean isKeyInfoOnButton() {
    return true;
  }

  @Override
  protected boolean isButtonLookStdSwing() {
    return true;
  }

  public TTestAppGui(IEventJournal eventJournal, IProgrammableKeyboard keyboard){
    super(eventJournal, keyboard);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension winSize = new Dimension(800, 600);

    setSize(winSize);
    // Centres the window. On a 1920x1080 screen it goes to ((1920-800)/2, (1080-600)/2) = (560,
    // 240).
    setLocation((screenSize.width-winSize.width)/2, (screenSize.height-winSize.height)/2);
    
    // The closing policy answers true to every question, so editors can always be closed, switched
    // away from and activated automatically.
    tmpUiEnv = 
        new TSingleUiEnvironment(
            new IVisualEditorClosingPolicy() {
              @Override
              public boolean isCloseAllowed(IVisualEditor visualEditor,
                  IVisualEditor[] visualEditors) {
                return true;
              }

              @Override
              public boolean isSwitchFromTabAllowed(IVisualEditor visualEditor) {
                return true;
              }

              @Override
              public boolean canBeAutomaticalyActivated(
                  IVisualEditor visualEditor) {
                return true;
              }
            });
        
    tmpUiEnv.setBackgroundPanel(new JPanel());
    
    // Only windowOpened and windowClosing do anything; the other window events are ignored.
    addWindowListener(new WindowListener(){
      @Override
      public void windowOpened(WindowEvent e) {
        // The editor is added only once the window is open. validate and repaint lay out and draw
        // the new tab before showUiEnvironment is called.
        tmpUiEnv.setTitle("Test AppGui");
        showVisualEditorAsTab(new TVETest(TTestAppGui.this), true);
        validate();
        repaint();
        showUiEnvironment();
      }
      @Override
      public void windowClosing(WindowEvent e) {
        // Closing the window ends the whole JVM immediately.
        System.exit(0);
      }
      @Override
      public void windowClosed(WindowEvent e) {}
      @Override
      public void windowIconified(WindowEvent e) {}
      @Override
      public void windowDeiconified(WindowEvent e) {}
      @Override
      public void windowActivated(WindowEvent e) {}
      @Override
      public void windowDeactivated(WindowEvent e) {}
    });
  }

  public static void main(String[] args) {
    IEventJournal eventJournal = null;
    
    // If the journal can't be created, the error is printed and main returns without building any
    // window.
    try {
      eventJournal = EventJournalFactory.createEventJournal(
          "pl.com.galnolix.pcpos.log", "d:\\TTestAppGui_", 1048576, 16, Level.FINE);

    } catch (EEventLogException e) {
      e.printStackTrace();
      return;
    }
    
    // Logs the start, the JVM version and the OS name and architecture, so each log shows the
    // environment it came from.
    eventJournal.logEvent(Level.INFO, "Rozpoczęcie pracy, TTestAppGui");
    eventJournal.logEvent(Level.INFO, "Wersja JVM: " + System.getProperty("java.version") );
    eventJournal.logEvent(Level.INFO, "System operacyjny: " + System.getProperty("os.name") + " " + System.getProperty("os.arch") );
    
    KeyboardFocusManager keyManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    TProgrammableKeyboard keyboard = new TProgrammableKeyboard(keyManager, null, null);
    // Registered as a key event dispatcher, the programmable keyboard receives key events before
    // the focused component does.
    keyManager.addKeyEventDispatcher(keyboard);
    
    // The frame is not kept in a variable. The window listener installed by the constructor drives
    // everything that follows.
    new TTestAppGui(eventJournal, keyboard);
  }

  @Override
  protected boolean getErrorMsgBlinking() {
    return false;
  }

  @Override
  public Dimension getScreenSize() {
    return Toolkit.getDefaultToolkit().getScreenSize();
  }
  
  /**
   * Test tab editor with two buttons, each bound to a virtual key in locContext.
   * setKeyboardContext installs that context on the toolkit's keyboard, and clearKeyboardContext
   * clears it.
   */
  private static class TVETest implements IVisualEditor{
    private IUiToolkit locUiToolkit = null;
    /**
     * One context holds the key bindings of both buttons, so they are set or cleared together.
     */
    private TKbdContext locContext = new TKbdContext();
    
    private TIconedKeyButton btnMsg = null; 
    private TIconedKeyButton btnClose = null; 
    private IVisualEditorContainer locContainer = null;

    TVETest(IUiToolkit uiToolkit){
      locUiToolkit = uiToolkit;
    }
    
    /**
     * Does nothing; there is no state to roll back.
     */
    @Override
    public void cancel(boolean interrupt) throws EVisualEditingException {
    }

    @Override
    public void clearKeyboardContext() {
      locUiToolkit.getKeyboard().clearContext();
    }

    @Override
    public void create(IVisualEditorContainer container)
        throws EVisualEditingException {
      // The container is kept so that the close button's handler can close this editor later.
      locContainer = container;
      locContainer.setTitle("Test zakładki");

      btnMsg = locUiToolkit.createDefaultIconedButton(null, null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
      btnMsg.setText("Test MessageBox");
      btnMsg.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          locUiToolkit.showInfoMessage("Komunikat", "To jest okno showInfoMessage()");
        }
      });
      // Binds the standard OK key in locContext. The action clicks btnMsg on key release and
      // returns true only for that event; other event ids return false.
      btnMsg.setVirtualKey(
          TCommonVirtualKeys.Std_Ok.getKeyDefinitions(), 
          locContext, 
          new IExternalAction(){
            @Override
            public boolean executeAction(Component component, int eventId, KeyEvent event) {
              if (eventId == KeyEvent.KEY_RELEASED){
                btnMsg.doClick();
                return true;
              }
              return false;
            }
          }, TCommonVirtualKeys.Std_Ok.getKeyText());

      locContainer.getContentPane().add(btnMsg);
      
      btnClose = locUiToolkit.createDefaultIconedButton(null, null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
      btnClose.setText("Test MessageBox");
      btnClose.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          // Any answer other than YES leaves the application running.
          if (locUiToolkit.showQuestion("Pytanie", "Czy chcesz zakończyć działanie aplikacji ?") != IUiToolkit.AnswerType.YES)
            return;

          // The editor's container is closed before the JVM exits.
          locContainer.close();
          System.exit(0);
        }
      });
      // Same pattern as btnMsg, using the exit-program key and clicking btnClose on release.
      btnClose.setVirtualKey(
          TCommonVirtualKeys.Spec_ExitProgram.getKeyDefinitions(), 
          locContext, 
          new IExternalAction(){
            @Override
            public boolean executeAction(Component component, int eventId, KeyEvent event) {
              if (eventId == KeyEvent.KEY_RELEASED){
                btnClose.doClick();
                return true;
              }
              return false;
            }
          }, TCommonVirtualKeys.Spec_ExitProgram.getKeyText());

      locContainer.getContentPane().add(btnClose);
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
      return null;
    }

    @Override
    public Point getHintLocation() {
      return null;
    }

    /**
     * Together the hints ask for a modal, resizable, decorated 400x300 window, with no set
     * location and no sticky component.
     */
    @Override
    public boolean getHintModal() throws EVisualEditingException {
      return true;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
      return true;
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
      return new Dimension(400, 300);
    }

    @Override
    public void onVisibilitySet(boolean visible) {
    }

    @Override
    public void setKeyboardContext() {
      locUiToolkit.getKeyboard().setContext(locContext);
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
}
