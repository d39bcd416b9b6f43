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
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import pl.com.galnolix.fiscalprinter.EFiscalPrinterException;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IProgrammableKeyboard;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton.ButtonAlignment;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/** Kontener wizualnej obsługi komunikatu.
 *
 * To okno może być w kilku wariantach:
 * <ul>
 *   <li>podane są dwie reakcje - <a href="#TVEMessageBox.Style.YESNO">Tak</a> i <a href="#TVEMessageBox.Style.YESNO">Nie</a>
 *   <li>podana jest jedna reakcja <a href="#TVEMessageBox.Style.CANCEL">Zamknij</a>
 *   <li>podana jest jedna reakcja <a href="#TVEMessageBox.Style.OK">Ok</a>
 *   <li>pokazywane są szczegóły
 * </ul>
 *
 * W przypadku wielu elementów tekstowych, domyślnie pokazane są <b>tylko pierwsze 7 linijek</b>.
 */
public class TVEMessageBox
implements IVisualEditor
{
    /** Komunikat może mieć jeden z kilku stylów
     *
     */
    public enum Style {
        /** Dostępne są dwa przyciski <b>Tak</b> i <b>Nie</b> */
        YESNO,

        /** Jest tylko jeden przycisk <b>Zamknij</b> */
        CANCEL,

        /** Jest tylko jeden przycisk <b>OK</b> */
        OK,

        /** Jest dodawany przycisk <b>Szczegoly</b> rozwijający
         * komunikat o historię błędu
         */
        DETAILS,
    }


    /** Krótkotermiowe informacje nt. tego, co zostało wybrane przez użytkownika
     *
     */
    public enum Selection {
        /** Przycisk <b>Tak</b> */
        YES,
        /** Przycisk <b>Nie</b> */
        NO,

        /** Okno zamknięte bez wyboru Tak, Nie lub opcji (np. przyciskiem <b>Zamknij</b> lub <b>OK</b>) */
        UNDEFINED,
        /** Przycisk <b>Opt1</b> */
        OPTION1,
    }

    private String caption;
    private String message;
    private Exception exception = null;
    private Style style;
    private Style additionalStyle;
    private IVirtualIcon locIcon;
    private Selection selected = Selection.UNDEFINED;
    private TIconedKeyButton btnYes;
    private TIconedKeyButton btnNo;
    private TIconedKeyButton btnClose;
    private TIconedKeyButton btnOption;
    private TIconedKeyButton btnDetailsUp;
    private TIconedKeyButton btnDetailsDown;

    /**
     * This is null until create is called. onClose relies on it being set.
     */
    private IVisualEditorContainer locCont = null; // interfejs do obslugi okna
    private TKbdContext locContext = new TKbdContext();   // kontekst definicji klawiatury

    private IVirtualKey locStdCancel = null;   // wirtualny odpowiednik klawisza Std_Cancel
    private IVirtualKey locStdOk = null;   // wirtualny odpowiednik klawisza Std_Ok

    private IVirtualKey locOptKey1 = null;     // wirtualny odnosnik klawisza reakcji j.w., w razie potrzeby
    private IVirtualIcon locYesIcon = TCommonIconResource.YES;      // alternatywna ikonka dla przycisku Tak
    private String locYesIconText = Messages.getInstance().getString("TVEMessageBox.Tak");  // alternatywny tekst przycisku Tak
    private String locBtnNoIconText = Messages.getInstance().getString("TVEMessageBox.Nie");  // alternatywny tekst przycisku Nie

    private IVirtualKey locStdCursorUp = null; 
    private IVirtualKey locStdCursorDown = null;

    private IVirtualIcon locOptIcon1 = null;   // ikona reakcji j.w.
    private String locOptMsg1 = "";       // napis reakcji j.w.

    private Font locFont = null;
    private IUiToolkit locVisCtrl = null;
    private IProgrammableKeyboard locKbd = null;
    /**
     * A value of -1 means buttons are created at the toolkit's default icon size. Any other value
     * is passed on as the scale.
     */
    private int iconScale = -1;

    private TRunAlert locRunAlert = null;
    private Color locColorBase = null;
    private Color locColorAlert = null;

    private JPanel panCenter = null;
    private JPanel panButtons = null;
    private JPanel panIcon = null;
    private JPanel panMessageCenter = null;
    private JPanel panExceptionCenter = null;
    private JPanel panListCenter = null;

    private boolean locAlertBlink = false;
    private List<String> listToShow = null;

    /**
     * Both heights stay 0 unless create ran with the DETAILS additional style.
     */
    private int normalWindowHeight = 0;
    private int minimizedWindowHeight = 0;

    /**
     * This is static, so it applies to every message box created after the call. When it is true,
     * the text areas keep the look-and-feel foreground instead of blue and red.
     */
    private static boolean isColorFromLaf = false;

    public static void setColorFromLaF(boolean isColorFromLaf) {
        TVEMessageBox.isColorFromLaf = isColorFromLaf;
    }

    /**
     * This constructor keeps iconScale at -1, leaves no list or option button, and leaves the
     * cursor keys null, so it must not be combined with DETAILS.
     */
    TVEMessageBox(String aCaption, String aMessage, Exception aException, Style aStyle, Font aFont, IVirtualIcon aIcon, IVirtualIcon aYesIcon, String aYesIconText,
                  IVirtualKey aKeyCancel, String aBtnNoIconText, IVirtualKey aKeyOk, IUiToolkit aVisCtrl, IProgrammableKeyboard aKbd, boolean aAlertBlink)
    {
        locYesIcon = aYesIcon;
        locYesIconText = aYesIconText;
        caption = aCaption;
        message = aMessage;
        exception = aException;
        style = aStyle;
        locIcon = aIcon;
        locStdCancel = aKeyCancel;
        locStdOk = aKeyOk;
        locFont = aFont;
        locVisCtrl = aVisCtrl;
        locKbd = aKbd;
        locAlertBlink = aAlertBlink;
        locBtnNoIconText = aBtnNoIconText;
    }

    /**
     * @param aCaption     - umieszczony w tytule okna
     * @param aMessage     - komunikat
     * @param aException     - wyjatek
     * @param aStyle       - jednen z dostepnych stylow okna
     * @param aFont        - domyslna czcionka okna
     * @param aIcon        - ikona skojarzona z oknem
     * @param aKeyCancel    - definicja klawisza Std_Cancel
     * @param aKeyOk       - definicja klawisza Std_Ok
     * @param aVisCtrl     - interfejs do graficznych domyslnych elementow obslugi GUI
     * @param aKbd       - domyslna klawiatura
     * @param aAlertBlink - migotanie czerwone?
     */
    TVEMessageBox(String aCaption, String aMessage, Exception aException, Style aStyle, Font aFont, IVirtualIcon aIcon,
                  IVirtualKey aKeyCancel, IVirtualKey aKeyOk,
                  IUiToolkit aVisCtrl, IProgrammableKeyboard aKbd, boolean aAlertBlink)
    {
        caption = aCaption;
        message = aMessage;
        exception = aException;
        style = aStyle;
        locIcon = aIcon;
        locStdCancel = aKeyCancel;
        locStdOk = aKeyOk;
        locFont = aFont;
        locVisCtrl = aVisCtrl;
        locKbd = aKbd;
        locAlertBlink = aAlertBlink;
    }

    /**
     * @param aCaption     - umieszczony w tytule okna
     * @param aMessage     - komunikat
     * @param aException     - wyjatek
     * @param aStyle       - jednen z dostepnych stylow okna
     * @param aFont        - domyslna czcionka okna
     * @param aIcon        - ikona skojarzona z oknem
     * @param aKeyCancel    - definicja klawisza Std_Cancel
     * @param aKeyOk       - definicja klawisza Std_Ok
     * @param aVisCtrl     - interfejs do graficznych domyslnych elementow obslugi GUI
     * @param aKbd       - domyslna klawiatura
     * @param aAlertBlink - migotanie czerwone?
     * @param aAdditionalStyle - dodatkowy styl okienka (patrz {@link Style#DETAILS})
     */
    TVEMessageBox(String aCaption, String aMessage, Exception aException, Style aStyle, Font aFont, IVirtualIcon aIcon,
                  IVirtualKey aKeyCancel, IVirtualKey aKeyOk,
                  IUiToolkit aVisCtrl, IProgrammableKeyboard aKbd, boolean aAlertBlink, Style aAdditionalStyle) {

        // The base constructor runs first. After it, only this variant and the one with iconScale
        // set the cursor keys that the details buttons need.
        this(aCaption, aMessage,aException, aStyle, aFont, aIcon, aKeyCancel, aKeyOk, aVisCtrl, aKbd, aAlertBlink);

        additionalStyle = aAdditionalStyle;
        locStdCursorUp = TCommonVirtualKeys.Std_CursorUp;
        locStdCursorDown = TCommonVirtualKeys.Std_CursorDown;
    }

    /**
     * @param aCaption     - umieszczony w tytule okna
     * @param aMessage     - komunikat
     * @param aException     - wyjatek
     * @param aStyle       - jednen z dostepnych stylow okna
     * @param aFont        - domyslna czcionka okna
     * @param aIcon        - ikona skojarzona z oknem
     * @param aKeyCancel    - definicja klawisza Std_Cancel
     * @param aKeyOk       - definicja klawisza Std_Ok
     * @param aVisCtrl     - interfejs do graficznych domyslnych elementow obslugi GUI
     * @param aKbd       - domyslna klawiatura
     * @param iconScale    - ustawienie rozmiaru ikon na ekranie {@link TIconedKeyButton}; dotyczy ikon skojarzonych z przyciskami funkcyjnymi
     * @param aAlertBlink - migotanie czerwone?
     * @param aAdditionalStyle - dodatkowy styl okienka (patrz {@link Style#DETAILS})
     */
    TVEMessageBox(String aCaption, String aMessage, Exception aException, Style aStyle, Font aFont, IVirtualIcon aIcon,
                  IVirtualKey aKeyCancel, IVirtualKey aKeyOk,
                  IUiToolkit aVisCtrl, IProgrammableKeyboard aKbd, int iconScale, boolean aAlertBlink, Style aAdditionalStyle) {

        this(aCaption, aMessage,aException, aStyle, aFont, aIcon, aKeyCancel, aKeyOk, aVisCtrl, aKbd, iconScale, aAlertBlink);

        additionalStyle = aAdditionalStyle;
        locStdCursorUp = TCommonVirtualKeys.Std_CursorUp;
        locStdCursorDown = TCommonVirtualKeys.Std_CursorDown;
    }
    

    /**
     * @param aCaption     - umieszczony w tytule okna
     * @param aMessage     - komunikat
     * @param aException     - wyjatek
     * @param aStyle       - jednen z dostepnych stylow okna
     * @param aFont        - domyslna czcionka okna
     * @param aIcon        - ikona skojarzona z oknem
     * @param aKeyCancel    - definicja klawisza Std_Cancel
     * @param aKeyOk       - definicja klawisza Std_Ok
     * @param aVisCtrl     - interfejs do graficznych domyslnych elementow obslugi GUI
     * @param aKbd       - domyslna klawiatura
     * @param aAlertBlink - migotanie czerwone?
     * @param aListToShow - lista do wyświetlania obok opisu.
     */
    TVEMessageBox(String aCaption, String aMessage, Exception aException, Style aStyle, Font aFont, IVirtualIcon aIcon,
                  IVirtualKey aKeyCancel, IVirtualKey aKeyOk,
                  IUiToolkit aVisCtrl, IProgrammableKeyboard aKbd, boolean aAlertBlink, List<String> aListToShow)
    {
        caption = aCaption;
        message = aMessage;
        exception = aException;
        style = aStyle;
        locIcon = aIcon;
        locStdCancel = aKeyCancel;
        locStdOk = aKeyOk;
        locFont = aFont;
        locVisCtrl = aVisCtrl;
        locKbd = aKbd;
        locAlertBlink = aAlertBlink;
        listToShow = aListToShow;
    }

    /**
     * @param aCaption     - umieszczony w tytule okna
     * @param aMessage     - komunikat
     * @param aException     - wyjatek
     * @param aStyle       - jednen z dostepnych stylow okna
     * @param aFont        - domyslna czcionka okna
     * @param aIcon        - ikona skojarzona z oknem
     * @param aKeyCancel    - definicja klawisza Std_Cancel
     * @param aKeyOk       - definicja klawisza Std_Ok
     * @param aVisCtrl     - interfejs do graficznych domyslnych elementow obslugi GUI
     * @param aKbd       - domyslna klawiatura
     * @param iconScale    - ustawienie rozmiaru ikon na ekranie {@link TIconedKeyButton}; dotyczy ikon skojarzonych z przyciskami funkcyjnymi
     * @param aAlertBlink - migotanie czerwone?
     */
    TVEMessageBox(String aCaption, String aMessage, Exception aException, Style aStyle, Font aFont, IVirtualIcon aIcon,
                  IVirtualKey aKeyCancel, IVirtualKey aKeyOk,
                  IUiToolkit aVisCtrl, IProgrammableKeyboard aKbd, int iconScale, boolean aAlertBlink)
    {
        caption = aCaption;
        message = aMessage;
        exception = aException;
        style = aStyle;
        locIcon = aIcon;
        locStdCancel = aKeyCancel;
        locStdOk = aKeyOk;
        locFont = aFont;
        locVisCtrl = aVisCtrl;
        locKbd = aKbd;
        this.iconScale = iconScale;
        locAlertBlink = aAlertBlink;
    }

    /** Konstruktor okna z dodatkowym przyciskiem opcji.
     *
     * @param aCaption  - opis dialogu
     * @param aMessage  - komunikat
     * @param aException - wyjątek
     * @param aStyle    - jeden z dostępnych stylów okna
     * @param aFont     - domyślna czcionka okna
     * @param aIcon     - ikona
     * @param aKeyCancel - odpowiednik Std_Cancel
     * @param aKeyOk    - odpowiednik Std_Ok
     * @param aVisCtrl  - interfejs do graficznych domyślnych elementów obsługi GUI
     * @param aKbd    - domyślna klawiatura
     * @param aKeyOpt1 - klawisz przycisku opcji
     * @param aIconOpt1 - ikona przycisku opcji
     * @param aMsg1 - napis przycisku opcji
     * @param aAlertBlink - czy miga na czerwono
     */
    TVEMessageBox(String aCaption, String aMessage, Exception aException, Style aStyle, Font aFont, IVirtualIcon aIcon,
                  IVirtualKey aKeyCancel, IVirtualKey aKeyOk,
                  IUiToolkit aVisCtrl, IProgrammableKeyboard aKbd, IVirtualKey aKeyOpt1, IVirtualIcon aIconOpt1, String aMsg1,
                  boolean aAlertBlink)
    {
        caption = aCaption;
        message = aMessage;
        exception = aException;
        style = aStyle;
        locIcon = aIcon;
        locStdCancel = aKeyCancel;
        locStdOk = aKeyOk;
        locFont = aFont;
        locVisCtrl = aVisCtrl;
        locKbd = aKbd;
        locOptKey1 = aKeyOpt1;
        locOptIcon1 = aIconOpt1;
        locOptMsg1 = aMsg1;
        locAlertBlink = aAlertBlink;
    }

    /**
     * Returning null leaves the window size to the container; the same goes for the location and
     * sticky-component hints below.
     */
    public Dimension getHintSize() throws EVisualEditingException {
        return null;
    }

    public boolean getHintModal()  throws EVisualEditingException {
        return true;
    }

    public boolean getHintResizable()  throws EVisualEditingException {
        return false;
    }

    public Point getHintLocation() {
        return null;
    }

    /**
     * This returns btnClose whatever the style, and null before create has run.
     */
    public Component getFocusedComponent() throws EVisualEditingException {
        return btnClose;
    }

    public void setKeyboardContext() {
        locKbd.setContext(locContext);
    }

    public void clearKeyboardContext() {
        locKbd.clearContext();
    }

    
    /**
     * Cancelling has an effect only after create has attached a container. Before that it does
     * nothing.
     */
    public void cancel(boolean aCanCancel) throws EVisualEditingException
    {
        if (aCanCancel) {
            if (locCont != null) onClose();
        }
    }

    /** Tworzy w bieżącym kontekście okienko interakcji z użytkownikiem.
     *
     * @param aCont - kontener
     * @throws EVisualEditingException - niewłaściwy styl okienka
     */
    public void create(IVisualEditorContainer aCont) throws EVisualEditingException {
        final String EMPTY_LINE = "";
        String stackText = EMPTY_LINE;
        String listText = EMPTY_LINE;
        String indent = EMPTY_LINE;
        EFiscalPrinterException printEx = null;

        // The selection is reset on every create, so a reused box reports UNDEFINED until a button
        // picks something.
        selected = Selection.UNDEFINED;
        locCont = aCont;
        locCont.setTitle(caption);
        locCont.getContentPane().setBackground(Color.white);

        // przygotuj przyciski

        if(iconScale == -1)
            btnYes = locVisCtrl.createIconedKeyButton(locYesIcon, ButtonAlignment.ICON_ON_LEFT);
        else
            btnYes = locVisCtrl.createIconedKeyButtonWithScale(locYesIcon, ButtonAlignment.ICON_ON_LEFT, iconScale);

        btnYes.setText(locYesIconText);
        btnYes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent anEvent) {
                onYes();
            }
        });
        btnYes.setVirtualKey(
            locStdOk.getKeyDefinitions(),
            locContext,
            new IExternalAction() {
                public boolean executeAction(Component aRelatedBean, int aRule, KeyEvent aKeyEvent) {
                    // The Ok key acts on the Yes button only in YESNO style. Returning false for
                    // every other rule or style leaves the key to other handlers.
                    if (aRule == KeyEvent.KEY_RELEASED && style == Style.YESNO) {
                        btnYes.doClick();
                        return true;
                    } else
                        return false;
                }
            },
            locStdOk.getKeyText()
        );
        
        if(iconScale == -1)
            btnNo = locVisCtrl.createIconedKeyButton(TCommonIconResource.CANCEL, ButtonAlignment.ICON_ON_LEFT);
        else
            btnNo = locVisCtrl.createIconedKeyButtonWithScale(TCommonIconResource.CANCEL, ButtonAlignment.ICON_ON_LEFT, iconScale);

        btnNo.setText(locBtnNoIconText);
        btnNo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent anEvent) {
                onNo();
            }
        });
        btnNo.setVirtualKey(
                locStdCancel.getKeyDefinitions(),
                locContext,
                new IExternalAction() {
                    public boolean executeAction(Component aRelatedBean, int aRule, KeyEvent aKeyEvent) {
                        // The Cancel key means Close in CANCEL and OK styles and No in YESNO.
                        // btnClose registers the same key with the same logic, so both handlers do
                        // the same thing.
                        if (aRule == KeyEvent.KEY_RELEASED) {
                            if(style == Style.CANCEL || style == Style.OK)
                                btnClose.doClick();
                            else
                                btnNo.doClick();
                            return true;
                        } else
                            return false;
                    }
                },
                locStdCancel.getKeyText()
                );

        // In OK style the close button shows the YES icon and the Ok text. For every other style
        // it shows Cancel and Zamknij.
        if (style == Style.OK) {
            if(iconScale == -1)
                btnClose = locVisCtrl.createIconedKeyButton(TCommonIconResource.YES, ButtonAlignment.ICON_ON_LEFT);
            else
                btnClose = locVisCtrl.createIconedKeyButtonWithScale(TCommonIconResource.YES, ButtonAlignment.ICON_ON_LEFT, iconScale);
            btnClose.setText(Messages.getInstance().getString("TVEMessageBox.Ok")); // Ok
        } else {
            if(iconScale == -1)
                btnClose = locVisCtrl.createIconedKeyButton(TCommonIconResource.CANCEL, ButtonAlignment.ICON_ON_LEFT);
            else
                btnClose = locVisCtrl.createIconedKeyButtonWithScale(TCommonIconResource.CANCEL, ButtonAlignment.ICON_ON_LEFT, iconScale);
            btnClose.setText(Messages.getInstance().getString("TVEMessageBox.Zamknij")); // Zamknij
        }

        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent anEvent) {
                onClose();
            }
        });
        // The handler checks the style as well, because btnClose is created for every style but
        // placed on screen only in OK and CANCEL.
        btnClose.setVirtualKey(
            locStdCancel.getKeyDefinitions(),
            locContext,
            new IExternalAction() {
                public boolean executeAction(Component aRelatedBean, int aRule, KeyEvent aKeyEvent) {
                    if (aRule == KeyEvent.KEY_RELEASED) {
                        if(style == Style.CANCEL || style == Style.OK)
                            btnClose.doClick();
                        else
                            btnNo.doClick();
                        return true;
                    } else
                        return false;
                }
            },
            locStdCancel.getKeyText()
        );
        // The details buttons are built only for the DETAILS additional style. They rely on the
        // cursor keys that only the constructors taking aAdditionalStyle set.
        if (additionalStyle == Style.DETAILS) {
            btnDetailsDown = getDetailsButton(TCommonIconResource.CURSOR_DOWN, iconScale, locStdCursorDown);
            btnDetailsUp = getDetailsButton(TCommonIconResource.CURSOR_UP, iconScale, locStdCursorUp);
        }

        // przygotuj komunikat

        JTextArea labMessage = new JTextArea(1, 30);
        if (message == null) {
            // A null message is shown as an empty line. The text is wrapped at 60 columns, and
            // printer text below is wrapped at 80.
            labMessage.setText(TTools.wrapWordsToString(EMPTY_LINE, 60));
        } else {
            labMessage.setText(TTools.wrapWordsToString(message, 60));
        }
        labMessage.setEditable(false);
        labMessage.setFocusable(false);
        if (!isColorFromLaf) {
            labMessage.setForeground(Color.BLUE);
        }
        labMessage.setMargin(new Insets(5, 5, 5, 5));
        labMessage.setBackground(locCont.getContentPane().getBackground());
        // The message font is the given font in bold at 110 % size, using integer arithmetic: 12
        // gives 13 (13.2 truncated) and 10 gives 11.
        labMessage.setFont(new Font(locFont.getFontName(), Font.BOLD, locFont.getSize() * 110 / 100));
        // przygotuj komunikat z drukarki fiskalnej

        JTextArea labPrinterMessage = new JTextArea(3, 30);
        labPrinterMessage.setEditable(false);
        labPrinterMessage.setFocusable(false);
        if (!isColorFromLaf) {
            labPrinterMessage.setForeground(Color.BLUE);
        }
        labPrinterMessage.setMargin(new Insets(5, 5, 5, 5));
        labPrinterMessage.setBackground(locCont.getContentPane().getBackground());
        labPrinterMessage.setFont(new Font(locFont.getFontName(), Font.BOLD, locFont.getSize() * 110 / 100));

        // przygotuj scrolla z komunikatem List

        JTextArea textListMessage = new JTextArea(7, 50);
        JScrollPane scrollListPane = new JScrollPane(textListMessage);
        scrollListPane.setFont(locFont);
        textListMessage.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        textListMessage.setEditable(false);
        textListMessage.setFocusable(true);
        if (!isColorFromLaf) {
            textListMessage.setForeground(Color.RED);
        }
        textListMessage.setBackground(locCont.getContentPane().getBackground());
        textListMessage.setFont(new Font("Courier", Font.PLAIN, locFont.getSize()));

        // Each list entry ends with a newline, including the last. The list text is set only when
        // a list was given.
        if (listToShow != null) {
            for (int i = 0; i < listToShow.size(); ++ i) {
                listText += listToShow.get(i) + "\n";
            }
            textListMessage.setText(listText);
        }

        // przygotuj scrolla ze stosem wyjatkow

        JTextArea textStackMessage = new JTextArea(7, 50);
        JScrollPane scrollStackPane = new JScrollPane(textStackMessage);
        scrollStackPane.setFont(locFont);
        textStackMessage.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        textStackMessage.setEditable(false);
        textStackMessage.setFocusable(true);
        if (!isColorFromLaf) {
            textStackMessage.setForeground(Color.RED);
        }
        textStackMessage.setBackground(locCont.getContentPane().getBackground());
        textStackMessage.setFont(new Font("Courier", Font.PLAIN, locFont.getSize()));

        if (exception != null) {
            Throwable ex = exception;
            do {
                StackTraceElement[] stackTrace = ex.getStackTrace();
                String newLine;

                // Frames without a source file or with a negative line number get only the method
                // name. The JVM reports such frames, for example native methods, with those
                // values. An empty stack trace gives the message alone.
                if (stackTrace.length == 0) {
                    newLine = indent + "\"" + ex.getMessage() + "\"\r\n";
                } else if (stackTrace[0].getFileName() != null && stackTrace[0].getLineNumber() >= 0) {
                    newLine = indent + "\"" + ex.getMessage() + "\"  [" + stackTrace[0].getFileName() + ":" + stackTrace[0].getLineNumber() + " / " + stackTrace[0].getMethodName() + "(...)]\r\n";
                } else {
                    newLine = indent + "\"" + ex.getMessage() + "\"  [" + stackTrace[0].getMethodName() + "(...)]\r\n";
                }

                stackText += newLine;
                // Every fiscal printer exception in the chain that has a non-empty description
                // overwrites printEx and the printer text. The deepest such exception is the one
                // that ends up shown.
                if (ex instanceof EFiscalPrinterException
                        && ((EFiscalPrinterException)ex).getErrorDescription() != null
                        && ((EFiscalPrinterException)ex).getErrorDescription().geLocalizedMessage().length() != 0) {

                    printEx = (EFiscalPrinterException)ex;

                    // The format uses %d, so the native error code must be an integer type or
                    // String.format fails at runtime.
                    String printText = String.format(Messages.getInstance().getString("TVEMessageBox.Opis") + " \"%s\"\n\n" + Messages.getInstance().getString("TVEMessageBox.Blad_drukarki") +
                            " \"%s\"\n" + Messages.getInstance().getString("TVEMessageBox.Numer") +
                            " %d", printEx.getLocalizedMessage(), printEx.getErrorDescription().geLocalizedMessage(), printEx.getErrorDescription().getNativeErrorCode());
                    labPrinterMessage.setText(TTools.wrapWordsToString(printText, 80));
                }
                // The loop walks the getCause chain until it reaches null. The stack text and the
                // printer text are filled in a single pass.
                ex = ex.getCause();

                // Each cause is indented four spaces more than the exception that wraps it. The
                // top exception has no indent, its cause has 4 spaces, and the next cause has 8.
                indent += "    ";
            } while (ex != null); // dodaj wyjatki

            textStackMessage.setText(stackText);
        }

        // przygotuj rozstawienie komponentów

        locCont.getContentPane().setLayout(new BorderLayout());

        panIcon = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panIcon.setBackground(locCont.getContentPane().getBackground());
        locCont.getContentPane().add(panIcon, BorderLayout.WEST);

        panButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panButtons.setBackground(locCont.getContentPane().getBackground());
        locCont.getContentPane().add(panButtons, BorderLayout.SOUTH);

        panCenter = new JPanel(new SpringLayout());
        panCenter.setBackground(locCont.getContentPane().getBackground());


        panMessageCenter = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panMessageCenter.setBackground(locCont.getContentPane().getBackground());

        panExceptionCenter = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panExceptionCenter.setBackground(locCont.getContentPane().getBackground());

        panListCenter = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panListCenter.setBackground(locCont.getContentPane().getBackground());

        JPanel panPrinter = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panPrinter.setBackground(locCont.getContentPane().getBackground());

        locCont.getContentPane().add(panCenter, BorderLayout.CENTER);
        panCenter.add(panMessageCenter);
        // The printer panel goes into the centre grid only when a printer exception with a
        // description was found. Otherwise its row does not exist at all.
        if (printEx != null) {
            panCenter.add(panPrinter);
        }

        // The history panel is added only when there is an exception, and it starts hidden. The
        // details buttons make it visible.
        if (exception != null) {
            panCenter.add(panExceptionCenter);
            panExceptionCenter.setVisible(false);
        }

        if (listToShow != null)
            panCenter.add(panListCenter);

        // rozstaw elementy na panele

        JButton lab = null;

        if (locIcon == null) {
            lab = new JButton();
        } else {
            // The icon button has no border, no fill and no focus, so it works as a plain image.
            // It is created even without an icon so that panIcon always holds a component at index
            // 0.
            lab = new JButton(locIcon.getIcon(-1, false));
        }

        lab.setBorderPainted(false);
        lab.setContentAreaFilled(false);
        lab.setFocusable(false);
        panIcon.add(lab);

        panMessageCenter.add(labMessage);
        panExceptionCenter.add(scrollStackPane);
        panListCenter.add(scrollListPane);
        panPrinter.add(labPrinterMessage);

        // The main style must be YESNO, OK or CANCEL. DETAILS is valid only as the additional
        // style, and passing it here throws.
        switch (style) {
            case YESNO:
                panButtons.add(btnYes);
                panButtons.add(btnNo);
                break;
            // OK shares the CANCEL branch; only the icon and text of btnClose differ, and those
            // were chosen earlier.
            case OK: // celowo!
            case CANCEL:
                // Only the expand button is placed at first. onDetails swaps it with the collapse
                // button at index 0.
                if (additionalStyle == Style.DETAILS) {
                    panButtons.add(btnDetailsDown);
                }
                panButtons.add(btnClose);
                break;
            default:
                throw new EVisualEditingException(Messages.getInstance().getString("TVEMessageBox.Niewlasciwy_styl_okienka")); // niewłaściwy styl okienka
        }

        // The option button appears only when its key, icon and text are all given. It ignores
        // iconScale and always uses the default icon size.
        if (locOptIcon1 != null && locOptKey1 != null && locOptMsg1 != null) {
            btnOption = locVisCtrl.createIconedKeyButton(locOptIcon1, ButtonAlignment.ICON_ON_LEFT);
            btnOption.setText(locOptMsg1);
            btnOption.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent anEvent) {
                    onOpt1();
                }
            });
            btnOption.setVirtualKey(
                locOptKey1.getKeyDefinitions(),
                locContext,
                new IExternalAction() {
                    public boolean executeAction(Component aRelatedBean, int aRule, KeyEvent aKeyEvent) {
                        if (aRule == KeyEvent.KEY_RELEASED) {
                            btnOption.doClick();
                            return true;
                        } else {
                            return false;
                        }
                    }
                },
                locOptKey1.getKeyText()
            );

            panButtons.add(btnOption);
        }

        // przygotuj rozmiary i bordery

        panCenter.setBorder(
            javax.swing.BorderFactory.createTitledBorder("")
        );
        panExceptionCenter.setBorder(
            javax.swing.BorderFactory.createTitledBorder(
                null, Messages.getInstance().getString("TVEMessageBox.Historia_bledu"), 0, 0, locFont // Historia błędów
            )
        );
        panPrinter.setBorder(
                javax.swing.BorderFactory.createTitledBorder(
                    null, Messages.getInstance().getString("TVEMessageBox.Blad_zwrocony_przez_drukarke_fiskalna"), 0, 0, locFont // Błąd zwrócony przez drukarkę fiskalną
                )
            );

        // The row count comes from getComponentCount, so every panCenter.add has to happen before
        // this call. A panel added afterwards would not be placed in the one-column grid.
        TSpringUtilities.makeCompactGrid(panCenter, panCenter.getComponentCount(), 1, 3, 3, 3, 3);

        // The base colour is captured before the thread starts so that blinking can restore the
        // panel's normal background.
        if (locAlertBlink) {
            locColorBase = panCenter.getBackground();
            locColorAlert = Color.red;
            locRunAlert = new TRunAlert();
            Thread alertThread = new Thread(locRunAlert);
            alertThread.setName("MessageBoxAlert");
            alertThread.start();
        }

        if (additionalStyle == Style.DETAILS) {
            Component controlComponent = panIcon.getComponent(0);
            JButton btnIcon = null;
            if (controlComponent != null && controlComponent instanceof JButton) {
                btnIcon = (JButton) controlComponent;
            }

            // This is the collapsed height: the content pane's preferred height minus the hidden
            // exception panel's preferred height. For example, a pane of 400 with a history panel
            // of 180 gives 220. It must be measured after makeCompactGrid, while the history panel
            // still counts in the preferred size.
            minimizedWindowHeight = locCont.getContentPane().getPreferredSize().height - panExceptionCenter.getPreferredSize().height;
            // The expanded height adds the history panel back, so it equals the pane's preferred
            // height from the previous step (220 + 180 = 400 in that example). onDetails switches
            // between these two values.
            normalWindowHeight = minimizedWindowHeight + panExceptionCenter.getPreferredSize().height;

            // Ile miejsca na mały przycisk powiększenia:
            if ((panCenter.getHeight() - panExceptionCenter.getPreferredSize().height) <  btnIcon.getHeight() )
                minimizedWindowHeight +=  btnIcon.getPreferredSize().height / 2;

            // Ile miejsca na panel błedu drukarki:
            if (printEx != null)
                minimizedWindowHeight -= labPrinterMessage.getInsets().top + labPrinterMessage.getInsets().bottom + panPrinter.getInsets().top + panPrinter.getInsets().bottom;
          
            // The width stays at the pane's preferred width and only the height is cut down. Both
            // setSize and setPreferredSize are set so that the next validate keeps the collapsed
            // height.
            Dimension newPreferredSize = new Dimension(locCont.getContentPane().getPreferredSize().width, minimizedWindowHeight);
            locCont.getContentPane().setSize(newPreferredSize);
            locCont.getContentPane().setPreferredSize(newPreferredSize);
            locCont.validate(true);
        }
    }

    public void onVisibilitySet(boolean aVisible) {}
    public Selection getUserSelection() {
        return selected;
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
    private void onClose()
    {
        // This stops the blink thread before the window closes. Without it, the thread would keep
        // queuing colour changes for a closed window.
        if (locRunAlert != null) {
            locRunAlert.closing = true;
        }

        locCont.close();
    }
    /**
     * Collapse and expand both put their button at index 0 so it stays the leftmost button. The
     * pane width is kept and only the height changes, between minimizedWindowHeight and
     * normalWindowHeight.
     */
    private void onDetails(final boolean minimize) {
        Dimension newPreferredSize = null;
        if (minimize) {
            panButtons.remove(btnDetailsUp);
            panButtons.add(btnDetailsDown, 0);
            panExceptionCenter.setVisible(false);
            newPreferredSize = new Dimension(locCont.getContentPane().getWidth(), minimizedWindowHeight);
        } else {
            panButtons.remove(btnDetailsDown);
            panButtons.add(btnDetailsUp, 0);
            panExceptionCenter.setVisible(true);
            newPreferredSize = new Dimension(locCont.getContentPane().getWidth(), normalWindowHeight);
        }
        locCont.getContentPane().setSize(newPreferredSize);
        locCont.getContentPane().setPreferredSize(newPreferredSize);
        locCont.validate(true);
    }

    private void onOpt1()
    {
        selected = Selection.OPTION1;
        onClose();
    }

    private TIconedKeyButton getDetailsButton(IVirtualIcon icon, int iconScale, IVirtualKey key) {
        final TIconedKeyButton button;

        if (iconScale == -1)
            button = locVisCtrl.createIconedKeyButton(icon, ButtonAlignment.ICON_ON_LEFT);
        else
            button = locVisCtrl.createIconedKeyButtonWithScale(icon, ButtonAlignment.ICON_ON_LEFT, iconScale);

        button.setText(Messages.getInstance().getString("TVEMessageBox.Szczegoly")); // szczegóły
        // The icon, compared by identity, decides what the button does: the up icon collapses and
        // the down icon expands. Any other icon gets no action listener.
        if (icon == TCommonIconResource.CURSOR_UP)
            button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent anEvent) {
                        onDetails(true);
                    }
                });
        else if (icon == TCommonIconResource.CURSOR_DOWN)
            button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent anEvent) {
                        onDetails(false);
                    }
                });
        button.setVirtualKey(
                           key.getKeyDefinitions(),
                           locContext,
                           new IExternalAction() {
                               public boolean executeAction(Component aRelatedBean, int aRule, KeyEvent aKeyEvent) {
                                   // The key acts only while the additional style is DETAILS. In
                                   // practice that is always the case here, because these buttons
                                   // are built only for that style.
                                   if (aRule == KeyEvent.KEY_RELEASED && additionalStyle == Style.DETAILS) {
                                       button.doClick();
                                       return true;
                                   } else
                                       return false;
                               }
                           },
                           key.getKeyText()
          );
        return (button == null ? null : button);
    }

    public boolean getHintUndecorated() {
        return false;
    }

    public Component getHintStickyComponent() {
        return null;
    }

    /**
     * Blinks the panels by alternating the alert colour and the base colour about every 500 ms,
     * until closing is set.
     */
    private class TRunAlert implements Runnable
    {
        /**
         * This is volatile because onClose sets it on the event thread while run reads it on the
         * blink thread.
         */
        volatile boolean closing = false;

        private void setColor(final Color aColor)
        {
            // Swing components are changed only on the event dispatch thread, so the colour change
            // is queued there rather than applied from the blink thread.
            EventQueue.invokeLater(new Runnable() {
               public void run() {
                   try {
                       // Only these five panels are recoloured. The list and printer panels keep
                       // their background.
                       panCenter.setBackground(aColor);
                       panButtons.setBackground(aColor);
                       panIcon.setBackground(aColor);
                       panMessageCenter.setBackground(aColor);
                       panExceptionCenter.setBackground(aColor);

                       if (locCont != null) {
                           locCont.repaint();
                       }
                   } catch (Throwable ex) {
                       ex.printStackTrace();
                   }
               }
            });
        }

        public void run()
        {
            int i=0;
            // An interrupt is only printed and does not end the loop. Only closing stops the
            // thread.
            while (!closing) {
                try {
                    // The sleep is five steps of 100 ms so that closing is noticed within about
                    // 100 ms instead of after the whole half second.
                    for (int j = 0; j < 5; j++) {
                        Thread.sleep(100);

                        if (closing) {
                            break;
                        }

                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                // Even passes set the alert colour and odd passes set the base colour, so the
                // first change turns the panels red.
                if (i%2 == 0) {
                    setColor(locColorAlert);
                } else {
                    setColor(locColorBase);
                }

                i++;
            }
        }
    }     // private class TRunAlert ...
}
