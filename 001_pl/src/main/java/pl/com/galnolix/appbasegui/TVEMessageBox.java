/*
 * Builds a modal message dialog inside a container passed to create. The dialog shows a caption, a
 * word-wrapped message, the cause chain of an optional exception and, for fiscal printer
 * exceptions, the device's error description. The style given to the constructor decides which
 * buttons are placed: OK and CANCEL show a single close button, YESNO shows yes and no buttons,
 * and an extra option button appears when its icon, key and text are all supplied. Each button is
 * reachable both by mouse and by a programmable-keyboard key registered in one shared keyboard
 * context, and every button ends in onClose. After that, getUserSelection reports the choice. When
 * blinking is requested, a background thread alternates panel colours through the event queue
 * until onClose sets its closing flag.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import pl.com.galnolix.fiscalprinter.EFiscalPrinterException;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IProgrammableKeyboard;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton.ButtonAlignment;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * The constructors only store parameters; nothing visual exists until the container calls create.
 * After create, setKeyboardContext makes the button key bindings active, and getUserSelection is
 * read once the dialog has closed.
 */
public class TVEMessageBox   implements IVisualEditor
{
    //Style okienka
  public static enum Style {YESNO,CANCEL,OK};

  //Deklaracje wewnętrzne
  public static enum Selection {YES, NO, UNDEFINED, OPTION1};


  //Okno wizualizacji
  //---------------------------
  private   IVisualEditorContainer locCont = null;


  /**
   * One context object is passed to every button's setVirtualKey; setKeyboardContext installs it
   * on the keyboard so that all those bindings work together.
   */
  private TKbdContext locContext = new TKbdContext();

  //Parametry okienka
  private String    caption ;
  private String    message ;
  /**
   * When non-null, create lists its whole cause chain in the trace area and adds the exception
   * panel to the centre column.
   */
  private Exception exception = null;       //opcjonalny wyjatek w kieszeni
  private Style     style ;             //styl okienka
  private IVirtualIcon locIcon ;        //ikona okienka

  //Wybor użytkownika
  private Selection selected    = Selection.UNDEFINED  ;

  //elementy okienka
  private TIconedKeyButton btnYes;
  private TIconedKeyButton btnNo;
  /**
   * Created for every style, because the cancel-key handlers and getFocusedComponent refer to it;
   * for Style.OK it carries the yes icon and OK text, otherwise the cancel icon and close text.
   */
  private TIconedKeyButton btnClose;
  private TIconedKeyButton btnOption;


  //Standardowe skróty klawiszowe
  private IVirtualKey  locStdCancel = null;
  /**
   * Keys bound to the yes button; locStdCancel supplies the keys for both the no and close
   * buttons, and its handlers redirect to whichever of them the style shows.
   */
  private IVirtualKey  locStdOk     = null;

  //Opcjonalny przycisk na dole okna
  private IVirtualKey  locOptKey1 = null;
  private IVirtualIcon locOptIcon1= null;
  /**
   * With the first two constructors the option key and icon stay null, so create never builds the
   * option button even though this text is non-null.
   */
  private String       locOptMsg1 = "";




  //Parametry GUI
  private Font                locFont     = null;
  private IUiToolkit          locVisCtrl  = null;
  private IProgrammableKeyboard locKbd    = null;

  /**
   * With -1, create uses createIconedKeyButton; any other value goes to
   * createIconedKeyButtonWithScale for the yes, no and close buttons. Only the second constructor
   * sets it, and the option button always ignores it.
   */
  private int iconScale = -1 ; //Kontrola skali do skalowania ikon -1 brak skalowania

  //Techniczne dla mrugającego komunikatu
  private TRunAlert locRunAlert = null;
  /**
   * The base colour is captured from panCenter just before blinking starts; TRunAlert alternates
   * between it and locColorAlert.
   */
  private Color     locColorBase = null;
  private Color     locColorAlert = null;
  /**
   * These panels are kept as fields because setColor recolours them later from the event queue;
   * the details panel is a local in create and so never blinks.
   */
  private JPanel    panCenter = null;
  private JPanel    panButtons = null;
  private JPanel    panIcon = null;
  private JPanel    panMessageCenter = null;
  private JPanel    panExceptionCenter = null;


  //kontrola mrugania
  private boolean locAlertBlink = false;
  /**
   * Static, so it applies to every dialog built after it is set: when false, the message and
   * details areas are forced blue and the trace area red; when true, their foreground colours are
   * left as they are.
   */
  private static boolean isColorFromLaf = false;


  //Konstruktory
  //-------------

  //Okienko z ikonka
  TVEMessageBox(
                String caption,
                String message   ,
                Exception exception,
                Style     style   ,
                Font      locFont,
                IVirtualIcon    locIcon,
                IVirtualKey     locStdCancel,
                IVirtualKey     locStdOk,
                IUiToolkit      locVisCtrl  ,
                IProgrammableKeyboard locKbd,
                boolean locAlertBlink
                )
  {
    // Only stores values: iconScale keeps -1, so buttons are unscaled, and the option-button
    // fields stay null, so no extra button is shown.
    this.caption   = caption   ;
    this.message   = message   ;
    this.exception = exception ;
    this.style     = style     ;
    this.locIcon     = locIcon     ;
    this.locStdCancel  = locStdCancel;
    this.locStdOk      = locStdOk    ;
    this.locFont       = locFont       ;
    this.locVisCtrl    = locVisCtrl    ;
    this.locKbd        = locKbd        ;
    this.locAlertBlink = locAlertBlink ;
    
  }


  /**Konstruktor typoway, ze skalowaniem ikony;
   * @param caption
   * @param message
   * @param exception
   * @param style
   * @param locFont
   * @param locIcon
   * @param locStdCancel
   * @param locStdOk
   * @param locVisCtrl
   * @param locKbd
   * @param iconScale
   */
  TVEMessageBox( String caption, String message,
                 Exception exception,
                 Style     style,
                 Font      locFont,
                 IVirtualIcon    locIcon,
                 IVirtualKey     locStdCancel,
                 IVirtualKey     locStdOk,
                 IUiToolkit      locVisCtrl  ,
                 IProgrammableKeyboard locKbd,
                 int iconScale,
                 boolean locAlertBlink
                 )
  {
    // Same as the first constructor but with an explicit icon scale; the option-button fields
    // remain null.
    this.caption   = caption;
    this.message   = message;
    this.exception = exception;
    this.style     = style    ;

    this.locIcon     = locIcon     ;
    this.locStdCancel  = locStdCancel;
    this.locStdOk      = locStdOk    ;
    this.locFont       = locFont       ;
    this.locVisCtrl    = locVisCtrl    ;
    this.locKbd        = locKbd        ;
    this.iconScale     = iconScale     ;
    this.locAlertBlink = locAlertBlink ;
  }


  //Okienko z ikonka
  TVEMessageBox(
                String caption,
                String message   ,
                Exception exception,
                Style     style   ,
                Font      locFont,
                IVirtualIcon    locIcon,
                IVirtualKey     locStdCancel,
                IVirtualKey     locStdOk,
                IUiToolkit      locVisCtrl  ,
                IProgrammableKeyboard locKbd,
                IVirtualKey     locOptKey1,
                IVirtualIcon    locOptIcon1,
                String          locOptMsg1,
                boolean         locAlertBlink
                )
  {
    // Supplies the optional extra button; iconScale keeps -1, so every button is created without
    // scaling.
    this.caption   = caption   ;
    this.message   = message   ;
    this.exception = exception ;
    this.style     = style     ;
    this.locIcon     = locIcon     ;
    this.locStdCancel  = locStdCancel;
    this.locStdOk      = locStdOk    ;
    this.locFont       = locFont       ;
    this.locVisCtrl    = locVisCtrl    ;
    this.locKbd        = locKbd        ;
    this.locOptKey1    = locOptKey1    ;
    this.locOptIcon1   = locOptIcon1   ;
    this.locOptMsg1    = locOptMsg1    ;
    this.locAlertBlink = locAlertBlink ;

  }

  /**
   * Read by create, so a change only affects dialogs whose create runs afterwards.
   */
  public static void setColorFromLaF(boolean isColorFromLaf){
    TVEMessageBox.isColorFromLaf = isColorFromLaf;
  }

  //IVisualEditor
  //--------------
  @Override
   public Dimension getHintSize()      throws EVisualEditingException {return null;}
/**
 * Null size and null location leave sizing and placement to the container; the dialog is modal,
 * not resizable and (see getHintUndecorated) decorated.
 */
@Override
   public boolean getHintModal()       throws EVisualEditingException {return true;}
@Override
   public boolean getHintResizable()   throws EVisualEditingException {return false;}
@Override
   public Point getHintLocation()       {return null;}
/**
 * btnClose is assigned in create, so this returns null before create has run.
 */
@Override
   public Component getFocusedComponent()    throws EVisualEditingException {return btnClose;}
/**
 * Must be called after create, because the context is only filled when create registers the
 * buttons' keys.
 */
@Override
   public void setKeyboardContext(){locKbd.setContext(locContext);};
@Override
   public void clearKeyboardContext(){locKbd.clearContext();};
/**
 * Only a forced cancel closes, and only after create has stored the container; a non-forced cancel
 * does nothing. Closing this way leaves the selection at UNDEFINED.
 */
@Override
   public void cancel(boolean force)  throws EVisualEditingException
   {
       if (force) { if (locCont!=null)  onClose(); } //Wyjdź z okienka
   }
/**
 * Resets the selection to UNDEFINED, then builds the buttons, text areas and panels and optionally
 * starts blinking. It must finish before any key or button can fire, since the handlers use fields
 * assigned here.
 */
@Override
   public void create(IVisualEditorContainer locCont)  throws EVisualEditingException
   {

       //Lokalne zmienne
       String traceMsg = "";
       // Grows by four spaces for each cause, so nested causes appear indented under the exception
       // that wraps them.
       String indent   = "";
       Font lclFont = locFont;
       // Ends up holding the deepest fiscal printer exception in the chain that has a non-empty
       // localized description; when it is non-null, the details panel is added.
       EFiscalPrinterException fpExc = null;

       //Nie ma wybranej pozycji
       selected = Selection.UNDEFINED;


       //Okienko
       this.locCont = locCont;
       // The caption becomes the container's title rather than being shown inside the content.
       this.locCont.setTitle(caption);


       //ikony przycisków
       //-----------------------------------

       //----------------------
       // przycisk YES
       //----------------------
       if (iconScale == -1) this.btnYes = this.locVisCtrl.createIconedKeyButton(TCommonIconResource.YES, ButtonAlignment.ICON_ON_LEFT);
       else this.btnYes = 
           this.locVisCtrl.createIconedKeyButtonWithScale(TCommonIconResource.YES, ButtonAlignment.ICON_ON_LEFT,iconScale);
       // Button labels come from the Messages bundle, so their text depends on the loaded
       // resources.
       this.btnYes.setText(Messages.getInstance().getString("TVEMessageBox.Tak"));
       this.btnYes.addActionListener(new ActionListener()
       {
    	  @Override
          public void actionPerformed(ActionEvent e)
          {
            TVEMessageBox.this.onYes();
          }
       }
        );
       // The yes key acts only for code 402 in the YESNO style; otherwise the handler returns
       // false, reporting the key as not handled. doClick runs the action listener, so the key
       // path and the mouse path both reach onYes.
       this.btnYes.setVirtualKey( locStdOk.getKeyDefinitions(), 
                                  locContext,
                                  new IExternalAction()
                                  {
                                      @Override
                                    public boolean executeAction(Component  component,
                                                int        keyBoardCode,
                                                KeyEvent   evt)
                                         {
                                           if ((keyBoardCode==402)
                                                  
                                              &&
                                               (TVEMessageBox.this.style==TVEMessageBox.Style.YESNO)
                                              )
                                           {
                                             TVEMessageBox.this.btnYes.doClick();
                                             return true;
                                           }
                                           else
                                           {
                                             return false;
                                           }
                                         }
                                  },
                                  locStdOk.getKeyText()
                                );


       //----------------------
       // przycisk No (Anuluj)
       //----------------------
       if (iconScale == -1) btnNo = this.locVisCtrl.createIconedKeyButton( TCommonIconResource.CANCEL, ButtonAlignment.ICON_ON_LEFT);
       else btnNo = this.locVisCtrl.createIconedKeyButtonWithScale
           ( TCommonIconResource.CANCEL, ButtonAlignment.ICON_ON_LEFT,iconScale);
       this.btnNo.setText(Messages.getInstance().getString("TVEMessageBox.Nie"));
       this.btnNo.addActionListener(new ActionListener()
       {
    	  @Override
          public void actionPerformed(ActionEvent e)
          {
            TVEMessageBox.this.onNo();
          }
       }
        );

       // Both no and close bind locStdCancel with this same logic. For CANCEL or OK, code 402
       // clicks close; for YESNO it clicks no. The key therefore always triggers the button that
       // the style actually places on screen: for example, with Style.OK it ends in onClose, and
       // the selection stays UNDEFINED.
       this.btnNo.setVirtualKey(  locStdCancel.getKeyDefinitions(),
                                  locContext,
                                  new IExternalAction()
                                  {
                                      @Override
                                    public boolean executeAction(Component component,
                                                int        keyBoardCode,
                                                KeyEvent   evt)
                                         {
                                           if (keyBoardCode==402)
                                           {
                                             if ( (TVEMessageBox.this.style==TVEMessageBox.Style.CANCEL)     ||
                                                  (TVEMessageBox.this.style==TVEMessageBox.Style.OK)
                                                )
                                                TVEMessageBox.this.btnClose.doClick();
                                             else
                                               TVEMessageBox.this.btnNo.doClick();
                                             return true;
                                           }
                                           else
                                           {
                                             return false;
                                           }
                                         }
                                  },
                                  locStdCancel.getKeyText()
                                );


       //----------------------
       // przycisk Close (Zamknij)
       //----------------------
       if (style!=Style.OK)
       {
         if (iconScale==-1)
         btnClose = this.locVisCtrl.createIconedKeyButton( TCommonIconResource.CANCEL,ButtonAlignment.ICON_ON_LEFT);
         else btnClose =
             this.locVisCtrl.createIconedKeyButtonWithScale( TCommonIconResource.CANCEL,ButtonAlignment.ICON_ON_LEFT,iconScale);
         this.btnClose.setText(Messages.getInstance().getString("TVEMessageBox.Zamknij"));
       }
       else
       {
         if (iconScale==-1) this.btnClose = this.locVisCtrl.createIconedKeyButton(TCommonIconResource.YES,ButtonAlignment.ICON_ON_LEFT);
         else btnClose =
             this.locVisCtrl.createIconedKeyButtonWithScale( TCommonIconResource.YES,ButtonAlignment.ICON_ON_LEFT,iconScale);
         this.btnClose.setText(Messages.getInstance().getString("TVEMessageBox.Ok"));
       }
       // Close does not set a selection, so a dialog closed through it reports UNDEFINED.
       this.btnClose.addActionListener(new ActionListener()
       {
    	  @Override
          public void actionPerformed(ActionEvent e)
          {
            TVEMessageBox.this.onClose();
          }
       }
        );
       this.btnClose.setVirtualKey( locStdCancel.getKeyDefinitions(),
                                    locContext,
                                    new IExternalAction()
                                    {
                                        @Override
                                      public boolean executeAction(Component component,
                                                  int        keyBoardCode,
                                                  KeyEvent   evt)
                                           {
                                             if (keyBoardCode==402)
                                             {
                                               if ( (TVEMessageBox.this.style==TVEMessageBox.Style.CANCEL)     ||
                                                    (TVEMessageBox.this.style==TVEMessageBox.Style.OK)
                                                  )
                                                  TVEMessageBox.this.btnClose.doClick();
                                               else
                                                 TVEMessageBox.this.btnNo.doClick();
                                               return true;
                                             }
                                             else
                                             {
                                               return false;
                                             }
                                           }
                                    },
                                    locStdCancel.getKeyText()
                                  );


       //----------------------------
       // Etykieta z komunikatem
       //----------------------------

       JTextArea labMessage = new JTextArea(1,30);  //Etykieta z wiadomością tekstową
       // A null message is replaced by an empty string before wrapping, and any message is wrapped
       // to a width of 60.
       if (message == null) labMessage.setText(TTools.wrapWordsToString("",60)); //Zamienia na wiele linii bazowe znaki zamieniające na wiele wierszy
       else labMessage.setText(TTools.wrapWordsToString(message,60)); //Zamienia na wiele linii bazowe znaki zamieniające na wiele wierszy
       labMessage.setEditable(false);
       labMessage.setFocusable(false);
       if ( !isColorFromLaf ){
         labMessage.setForeground(Color.BLUE);
       }
       labMessage.setMargin(new Insets(5,5,5,5));
       // The content pane's background is copied so that the read-only area blends into the
       // dialog.
       labMessage.setBackground(this.locCont.getContentPane().getBackground());
       // Bold at 110% of the base size with integer arithmetic: for example, size 12 gives
       // 12*110/100 = 1320/100 = 13, because the fraction is truncated. A null locFont would fail
       // here.
       labMessage.setFont(new Font(lclFont.getFontName(),Font.BOLD,lclFont.getSize()*110/100));

       // Filled only when the cause chain contains a qualifying fiscal printer exception;
       // otherwise it stays empty and its panel is not added.
       JTextArea labDetails = new JTextArea(3,30);  //Etykieta z szczegółową informacją o błędzie z dr. fiskalnej
       labDetails.setEditable(false);
       labDetails.setFocusable(false);
       if ( !isColorFromLaf ){
         labDetails.setForeground(Color.BLUE);
       }
       labDetails.setMargin(new Insets(5,5,5,5));
       labDetails.setBackground(this.locCont.getContentPane().getBackground());
       labDetails.setFont(new Font(lclFont.getFontName(),Font.BOLD,lclFont.getSize()*110/100));

       //-----------------------------------
       // Dokumentacja wyjątku
       //-----------------------------------
       JTextArea spTrace = new JTextArea(7,50);  //Etykieta z Exception Trace
       // Only the scroll pane is placed in the layout, so a long trace scrolls inside a fixed
       // 7-row by 50-column area.
       JScrollPane spTrace1 = new JScrollPane(spTrace);
       spTrace1.setFont(locFont);
       spTrace.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
       spTrace.setEditable(false);
       spTrace.setFocusable(true);
       if ( !isColorFromLaf ){
         spTrace.setForeground(Color.RED);
       }
       // Courier is monospaced, which keeps the trace columns aligned.
       spTrace.setFont(new Font ("Courier",Font.PLAIN,lclFont.getSize()));

       //Dodatkowa analiza śladu wyjątku

       if (this.exception != null)
       {
         // Walks the exception and each getCause in turn. For example, A caused by B yields two
         // lines: A's quoted message with its top frame as [file:line / method(...)], then B
         // indented by four spaces.
         Throwable ex = this.exception;
         do
         {
           //Dokumentacja wyjątku
           StackTraceElement[] stackTrace = ex.getStackTrace();
           // Only the top stack frame of each exception is used. An exception with an empty stack
           // trace is shown without the location part.
           traceMsg = traceMsg +
                      indent+"\""+ex.getMessage()+"\""+
                      (stackTrace.length == 0 ? "" :
                      "  [" +
                      stackTrace[0].getFileName() + ":" +
                      stackTrace[0].getLineNumber()+" / "+
                      stackTrace[0].getMethodName()+"(...)]")+
                      "\r\n";
           // The checks short-circuit in order, so the description is tested for null before its
           // localized message is read; an empty localized message skips the details.
           if ( (ex instanceof EFiscalPrinterException) &&
                (((EFiscalPrinterException)ex).getErrorDescription() != null) &&
                (((EFiscalPrinterException)ex).getErrorDescription().geLocalizedMessage().length() != 0)
          )
           {
            //jeżeli jest to wyjątek drukarki fiskalnej to wyświetl komunikat o błędzie z urządzenia
             fpExc = (EFiscalPrinterException) ex;
             // Combines the exception's localized message, the device's description and its native
             // error code under three localized labels, then wraps the result at width 80. A
             // deeper qualifying cause overwrites the text set by an outer one.
             String drukErrorMsg = String.format(
                                        Messages.getInstance().getString("TVEMessageBox.Opis")+" \"%s\"\n\n"+
                                        Messages.getInstance().getString("TVEMessageBox.Blad_drukarki")+" \"%s\"\n"+
                                        Messages.getInstance().getString("TVEMessageBox.Numer")+" %d",
                                        fpExc.getLocalizedMessage(),
                                        fpExc.getErrorDescription().geLocalizedMessage(),
                                        fpExc.getErrorDescription().getNativeErrorCode()
                                        );
             drukErrorMsg = TTools.wrapWordsToString(drukErrorMsg, 80);
             labDetails.setText(drukErrorMsg);
           }

           ex = ex.getCause();
           indent = indent + "    ";
         }
         while (ex != null);
         // The trace text is set only when an exception exists; otherwise its panel is not added
         // at all.
         spTrace.setText(traceMsg);
       }

       //----------------------------
       // Zdefiniuj wygląd okienka
       //----------------------------
       this.locCont.getContentPane().setLayout(new BorderLayout());

       // The icon goes west, the buttons south and the text column in the centre, inside a
       // BorderLayout on the container's content pane.
       this.panIcon = new JPanel(new FlowLayout(FlowLayout.LEFT));
       this.locCont.getContentPane().add(this.panIcon,BorderLayout.WEST);  //W zachodniej tylko na ikonę

       panButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
       this.locCont.getContentPane().add(panButtons,BorderLayout.SOUTH);   //Wszystkie przyciski zawsze na dole

       panCenter = new JPanel(new SpringLayout());
       panMessageCenter = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
       panExceptionCenter = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
       JPanel panDetailsCenter = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
       this.locCont.getContentPane().add(panCenter,BorderLayout.CENTER);   //W środku etykieta z informacją
       panCenter.add(panMessageCenter);                                //panel z wiadomością
       // Rows are added in a fixed order: message, then fiscal details, then exception.
       // makeCompactGrid later takes its row count from getComponentCount, so every row must be
       // added before that call.
       if (fpExc != null) panCenter.add(panDetailsCenter);             //panel z informacją o błędzie dr. fis.
       if (this.exception != null) panCenter.add(panExceptionCenter);                              //panel z wyjątkiem

       //Ikona
       JButton btnIcon = null;
       // Without an icon, an empty borderless button still occupies the west area.
       if (locIcon==null) btnIcon = new JButton();
       else btnIcon = new JButton(locIcon.getIcon(-1, false));
       btnIcon.setBorderPainted(false);
       btnIcon.setContentAreaFilled(false);
       btnIcon.setFocusable(false);
       this.panIcon.add(btnIcon);


       //Wiadomość
       this.panMessageCenter.add(labMessage);
       
       //Dokumentacja wyjątku
       this.panExceptionCenter.add(spTrace1);
       
       //Wiadomość z błędem drukarki fiskalnej
       panDetailsCenter.add(labDetails);

       //przyciski  (określa je styl okienka)
       switch (style)
       {
         // OK and CANCEL share one layout: a bordered message panel with the single close button.
         case OK:
         case CANCEL:
           //--------------------------------------------------------------------
           // coś chce sobie poinformować
           //--------------------------------------------------------------------
           this.panMessageCenter.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,locFont));
           panButtons.add(btnClose);
           break;
         // YESNO shows yes and no; the close button is still created but not added.
         case YESNO:
           //--------------------------------------------------------------------
           // coś zaraz będzie robione, jeżeli Tak/nie stąd wybór operatora
           //--------------------------------------------------------------------
           panButtons.add(btnYes);
           panButtons.add(btnNo);
           break;
         default:
           throw new EVisualEditingException(Messages.getInstance().getString("TVEMessageBox.Niewlasciwy_styl_okienka"));
       }

       //Dodatkowy opcjonalny przycisk
       //--------------------------------------------------------------------------------
       if ((!((locOptIcon1 == null) || (locOptKey1 == null) || (locOptMsg1 == null))))
       {
         // Appended after the style buttons and always unscaled; its key fires on code 402 in
         // every style, and onOpt1 records OPTION1.
         this.btnOption = this.locVisCtrl.createIconedKeyButton(locOptIcon1, ButtonAlignment.ICON_ON_LEFT);
         this.btnOption.setText(locOptMsg1);
         this.btnOption.addActionListener(new ActionListener()
         {
              @Override
            public void actionPerformed(ActionEvent e)
             {
               TVEMessageBox.this.onOpt1();
             }
          }
           );
         this.btnOption.setVirtualKey( locOptKey1.getKeyDefinitions(),
                                       locContext,
                                       new IExternalAction()
                                       {
                                          @Override
                                         public boolean executeAction(Component component,
                                                     int        keyBoardCode,
                                                     KeyEvent   evt)
                                              {
                                                if (keyBoardCode==402)
                                                {
                                                  TVEMessageBox.this.btnOption.doClick();
                                                  return true;
                                                }
                                                else
                                                {
                                                  return false;
                                                }
                                              }
                                       },
                                       locOptKey1.getKeyText()
                                   );
         panButtons.add(this.btnOption);
       };


       //Enkapsulacja
       this.panCenter.setBorder(BorderFactory.createTitledBorder(""));
       // Borders are set on the exception and details panels even when those panels were not added
       // to panCenter.
       panExceptionCenter.setBorder(BorderFactory.createTitledBorder(null, Messages.getInstance().getString("TVEMessageBox.Historia_bledu"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,this.locFont));
       panDetailsCenter.setBorder(BorderFactory.createTitledBorder(null, Messages.getInstance().getString("TVEMessageBox.Blad_zwrocony_przez_drukarke_fiskalna"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,this.locFont));

       // specjalna metoda SpringLayout do ustawienia miejsca na rozciąganie sie tekstów
       TSpringUtilities.makeCompactGrid(this.panCenter,
                                   this.panCenter.getComponentCount(), 1, //rows, cols
                                   3, 3,        //initialX, initialY
                                   3, 3);       //xPad, yPad



       //Rozpocznij mrugający alert
       if (locAlertBlink == true)
       {
           //Kolory alertu
           //----------------------------------------------------------------
           locColorBase = this.panCenter.getBackground();
           // The base colour is read before the first toggle, so odd ticks restore the panels'
           // original background.
           locColorAlert = Color.red;
           // Started only after every panel field exists, because setColor touches them. The
           // runnable is kept in a field so that onClose can stop it.
           this.locRunAlert = new TRunAlert();
           Thread t = new Thread(locRunAlert);
           t.setName("MessageBoxAlert");
           t.start();
       }
   }
/**
 * No action is needed on visibility changes.
 */
@Override
   public void onVisibilitySet(boolean visible){}


    /**
     * Read after closing: YES, NO or OPTION1 from the matching buttons, or UNDEFINED after close,
     * the cancel key in OK/CANCEL styles, or a forced cancel.
     */
    public Selection getUserSelection()
    {
      //Zwróć wybór użytkownika
      return this.selected;
    }

    private void onYes()
    {
      selected = Selection.YES;
      onClose();
    }

    private void onNo()
    {
      selected = Selection.NO;
      onClose();
    }

    /**
     * Stopping the blink is cooperative: the thread sees the flag within about 100 ms, applies one
     * last colour change and exits.
     */
    private void onClose()
    {
      if (this.locRunAlert != null)
        this.locRunAlert.closing = true;
      locCont.close();
    }

    private void onOpt1()
    {
      selected = Selection.OPTION1;
      onClose();
    }



    
  /**
   * Runnable for the blink thread; it shares the dialog's colour and panel fields and stops only
   * through the closing flag.
   */
  private class TRunAlert implements Runnable
  {

   /**
    * Written by onClose and read by the blink thread; volatile makes the write visible to that
    * thread.
    */
   volatile boolean closing=false;

@Override
   public void run()
     {

       // The tick parity selects the colour: 0 gives red, 1 the base colour, 2 red again, with one
       // change roughly every 500 ms.
       int tika = 0;
       while (!closing)
       {
         //tło alertu
         try
         {
           //Czekaj 500[ms] w krokach po 100[ms], sprawdzając czy zakończyć
           for (int i = 0; i < 5; i++)
           {
             // Sleeping in five 100 ms steps lets a close request cut the wait short instead of
             // waiting the full 500 ms.
             Thread.sleep(100);
             if (closing) break;
           }
         }
         catch (InterruptedException ex)
         {
           // An interrupt is only printed; the loop keeps going, and only the closing flag ends
           // it.
           ex.printStackTrace();
         }
         if ( tika % 2 == 0)
         {
           this.setColor(TVEMessageBox.this.locColorAlert);
         }
         else
         {
           this.setColor(TVEMessageBox.this.locColorBase);
         }
         tika++;
       };
     } //Run

    /**
     * Posts each change to the AWT event queue, because Swing components should only be modified
     * on the event dispatch thread.
     */
    private void setColor(final Color color)
    {
      EventQueue.invokeLater(new Runnable()
      {

  @Override
        public void run()
        {
          try
          {
	            // Only the five panel fields change colour; the local details panel keeps its own
	            // background.
	            TVEMessageBox.this.panCenter.setBackground(color);
	            TVEMessageBox.this.panButtons.setBackground(color);
	            TVEMessageBox.this.panIcon.setBackground(color);
	            TVEMessageBox.this.panMessageCenter.setBackground(color);
	            TVEMessageBox.this.panExceptionCenter.setBackground(color);
	            if (TVEMessageBox.this.locCont!=null)
	              TVEMessageBox.this.locCont.repaint();
          }
          catch (Throwable ex)
          {
            // Any failure in a colour update is printed and does not propagate.
            ex.printStackTrace();
          }
        }
      });
    }
  }

/**
 * A decorated window keeps its title bar, which shows the caption set in create.
 */
@Override
    public boolean getHintUndecorated() {
	return false;
    }

/**
 * Null means no component is given as the sticky component hint.
 */
@Override
    public Component getHintStickyComponent() {
	return null;
    }
  
}
