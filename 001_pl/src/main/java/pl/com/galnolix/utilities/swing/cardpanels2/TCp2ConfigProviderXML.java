/*
 * Loads and saves the card panel configuration as an XML file. On load, a SAX reader fills a
 * TXMLHandler element tree. The tree is walked for "ICp2Panel" elements, and each one is built
 * with its auto guidelines and its "ICp2Button" children. Save builds the same tree under a
 * "panels" root, adds a FileVersion element and writes it out. The fileVersion field is state
 * shared between the readers: readPanelsFromXML sets it from the file, and the guideline and
 * button readers then use it to decide which newer fields to read and which to take from defaults.
 * Colors are stored as eight ARGB hex digits and fonts as name/style/size.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.TXMLHandler;

class TCp2ConfigProviderXML implements ICp2ConfigProvider {
    
    /**
     * Aktualna wersja pliku, zapisywana w wynikowym pliku XML, np:
     * <pre>
     * &lt;FileVersion&gt;2&lt;/FileVersion&gt;
     * </pre>
     */
    private final int CURRENT_VERSION = 4;
    
    /**
     * Bieżąca wersja pliku XML
     */
    private int fileVersion = CURRENT_VERSION;
    
    /**
     * Nazwa pliku konfiguracyjnego
     */
    private String fileName;

    /**
     * Konstruktor
     * @param fileName nazwa/ścieżka do pliku XML 
     */
    public TCp2ConfigProviderXML(String fileName) {
        this.fileName = fileName;
    }
    
    /* 
     * @see ICp2ConfigProvider#load()
     */
    @Override
    public ICp2Panel[] load() throws ECp2Exception {
        ICp2Panel[] result;
        try {
            TXMLHandler xh = new TXMLHandler();
            XMLReader xp = XMLReaderFactory.createXMLReader();
            // bez zewnętrznych encji
            xp.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The handler both builds the element tree returned by getRootElement and receives
            // parse errors, so a malformed file surfaces as an exception from parse.
            xp.setContentHandler(xh);
            xp.setErrorHandler(xh);
            FileInputStream is;
            is = new FileInputStream(fileName);

            xp.parse(new InputSource(is));
            result = readPanelsFromXML(xh.getRootElement());
        } catch (ECp2Exception ex) {
            // Passed through unchanged so the message from readPanelsFromXML is not wrapped a
            // second time.
            throw ex;
        } catch (Throwable t) {
            // Any other failure, such as a missing file, an I/O error or a SAX error, is wrapped
            // with a load-specific message.
            throw new ECp2Exception("Błąd podczas przetwarzania konfiguracji XML paneli", t);
        }
        return result;
    }

    /**
     * Czytaj panele z DOM-a
     * @param elRoot
     * @return
     * @throws ECp2Exception
     */
    private ICp2Panel[] readPanelsFromXML(IXMLElement elRoot) throws ECp2Exception {
        try {
            // wyniki
            List<ICp2Panel> panels = new ArrayList<>();

            // pobierz panele
            IXMLElement[] elPanels = elRoot.getSubelements();
            
            // odczytaj numer wersji pliku, jeśli tam został zapamiętany
            // powstawia wartość domyślną dla plików bez FileVersion.
            String sFileVersion = elRoot.getSubelementValueNoThrow("FileVersion");
            // The NoThrow getter is treated as giving an empty string for an absent element, and
            // that case means the file predates versioning. A non-numeric value makes
            // Integer.valueOf throw, which is caught below and fails the whole load.
            if (sFileVersion.length() != 0) {
                fileVersion = Integer.valueOf(sFileVersion);
            } else {
                fileVersion = 1; // domyślna bez FileVersion
            }
            
            // The root's children also include FileVersion itself, so the name test below is what
            // skips non-panel entries.
            for (IXMLElement elPanel : elPanels) {
                
                if (elPanel.getName().equals("ICp2Panel")) {

                    // Parametry panelu i lista przycisków
                    List<TCp2Button> buttons = new ArrayList<>();
                    // Boolean.valueOf gives true only for "true" in any letter case; an empty or
                    // missing value reads as false.
                    boolean isDefault = Boolean.valueOf(elPanel.getSubelementValueNoThrow("isDefault"));
                    
                    String name = elPanel.getSubelementValueNoThrow("name");
                    // Integer.valueOf throws on an empty string, so a panel without grid size
                    // elements aborts the whole load rather than taking a default.
                    int gr_x = Integer.valueOf(elPanel.getSubelementValueNoThrow("gridSizeGrX"));
                    int gr_y = Integer.valueOf(elPanel.getSubelementValueNoThrow("gridSizeGrY"));
                    Dimension gridSize = new Dimension(gr_x, gr_y);

                    int squareSizePx = Integer.valueOf(elPanel.getSubelementValueNoThrow("squareSizePx"));
                    String imageFile = elPanel.getSubelementValueNoThrow("imageFile");
                    boolean imageAutoSize = Boolean.valueOf(elPanel.getSubelementValueNoThrow("imageAutoSize"));
                                        
                    // Enum valueOf needs the exact constant name written by save; an unknown or
                    // empty value throws IllegalArgumentException.
                    ICp2Panel.AutoType autoType = ICp2Panel.AutoType.valueOf(elPanel.getSubelementValueNoThrow("autoType"));
                    TCp2PanelAutoGuidelines autoGuidelines = autoGuidelinesFromXML(elPanel.getSubelement("ICp2PanelAutoGuidelines"));
                    
                    // grid offset
                    // odczyt atrybutów gridOffsetPxX, gridOffsetPxY, jeśli nie istnieją wstaw zero
                    int gridOffsetX = TTools.parseInt(elPanel.getSubelementValueNoThrow("gridOffsetPxX"), 0);
                    int gridOffsetY = TTools.parseInt(elPanel.getSubelementValueNoThrow("gridOffsetPxY"), 0);
                    Point gridOffsetPx = new Point(gridOffsetX, gridOffsetY); 

                    // przetwarzaj przyciski, jako pozycje panelu
                    IXMLElement[] elButtons = elPanel.getSubelements();
                    for (IXMLElement elButton : elButtons) {

                        if (elButton.getName().equals("ICp2Button")) {
                            buttons.add(buttonFromXML(elButton));
                        }
                    }
                    // For non-Manual panels save writes no buttons, so they come back here with an
                    // empty button array.
                    ICp2Panel p = TCp2Panel.create(
                            isDefault, name, gridSize, gridOffsetPx,
                            squareSizePx, imageFile, imageAutoSize,
                            autoType, autoGuidelines, buttons.toArray(new TCp2Button[buttons.size()]));
                    
                    panels.add(p);
                }                
            }
            return panels.toArray(new ICp2Panel[panels.size()]);
        } catch (Throwable ex) {
            // Wraps everything, including ECp2Exception from autoGuidelinesFromXML and the
            // NumberFormatException or IllegalArgumentException raised by parsing, under one
            // read-failure message.
            throw new ECp2Exception("Bład podczas odczytu konfiguracji paneli", ex);
        }
    }
    
    /* 
     * @see ICp2ConfigProvider#save(ICp2Panel[])
     */
    @Override
    public void save(ICp2Panel[] panels) throws ECp2Exception {
        // przygotuj XML-a
        TXMLElement root = new TXMLElement("panels", "");
        // wersja pliku XML
        root.addSubElement("FileVersion", String.valueOf(CURRENT_VERSION));

        // Panels are appended in array order, and load returns them in the same order.
        for (ICp2Panel panel : panels) {
            root.addSubElement(panelToXML(panel));
        }
        TXMLHandler xh = new TXMLHandler();
        OutputStream os;
        try {
            // Passing false truncates an existing file instead of appending to it.
            os = new FileOutputStream(fileName, false);
            // The document is written with UTF-8 encoding.
            xh.writeXMLDocument(root, os, "UTF-8");
            os.close();
        } catch (Exception ex) {
            throw new ECp2Exception("Błąd podczas zapisu konfiguracji paneli do pliku", ex);
        }
    }
    
    /**
     * Panel
     * @param panel
     */
    private TXMLElement panelToXML(ICp2Panel panel) {
        TXMLElement elPanel = new TXMLElement("ICp2Panel", "");
		elPanel.addSubElement("isDefault", String.valueOf(panel.isDefault()));
		elPanel.addSubElement("name", panel.getName());
        elPanel.addSubElement("gridSizeGrX", String.valueOf(panel.getGridSizeGr().width));
        elPanel.addSubElement("gridSizeGrY", String.valueOf(panel.getGridSizeGr().height));
        elPanel.addSubElement("gridOffsetPxX", String.valueOf(panel.getGridOffsetPx().x));
        elPanel.addSubElement("gridOffsetPxY", String.valueOf(panel.getGridOffsetPx().y));
        
        // wielkość kwadratu siatki w px
        elPanel.addSubElement("squareSizePx", String.valueOf(panel.getSquareSizePx()));
        // obrazek tła panelu
        elPanel.addSubElement("imageFile", panel.getImageFile());
        elPanel.addSubElement("imageAutoSize", Boolean.toString(panel.getImageAutoSize()));
        
        // Automatyczny sposób tworzenia przycisków panelu
        elPanel.addSubElement("autoType", panel.getAutoType().toString());
        // Guidelines are optional on write; when they are null, no ICp2PanelAutoGuidelines element
        // is produced.
        if (panel.getAutoGuidelines() != null) {
            elPanel.addSubElement(autoGuidelinesToXML(panel.getAutoGuidelines()));
        }
        
        // przyciski tylko dla trybu Manual
        if (panel.getAutoType() == ICp2Panel.AutoType.Manual) {
            // przyciski
            for (ICp2Button button : panel.getButtons()) {
                elPanel.addSubElement(buttonToXML(button));
            }
        }
        return elPanel;
    }
    
    /**
     * Wzorce przycisków zapisane do XML
     * @param guidlines
     * @return
     */
    private TXMLElement autoGuidelinesToXML(ICp2Panel.ICp2PanelAutoGuidelines guidlines) {
        TXMLElement elPatterns = new TXMLElement("ICp2PanelAutoGuidelines", "");
        
        // A null pattern is stored as an empty string, which autoGuidelinesFromXML turns back into
        // null.
        elPatterns.addSubElement("autoPattern", 
                (guidlines.getAutoPattern() != null ? guidlines.getAutoPattern().toString() : ""));
        elPatterns.addSubElement("buttonDescriptionPattern", guidlines.getButtonDescriptionPattern());
        // The grid size of a button is split into X and Y elements. The reader puts them back
        // together into a Dimension.
        elPatterns.addSubElement("buttonSizeGrX", String.valueOf(guidlines.getButtonSizeGr().width));
        elPatterns.addSubElement("buttonSizeGrY", String.valueOf(guidlines.getButtonSizeGr().height));
        elPatterns.addSubElement("buttonDistanceGr", String.valueOf(guidlines.getButtonDistanceGr()));
        
        // Colors and font go through the same text encoders used for buttons, so the readers can
        // decode them with colorFromText and fontFromText.
        elPatterns.addSubElement("buttonBackground", color2Text(guidlines.getButtonBackground()));
        elPatterns.addSubElement("buttonForeground", color2Text(guidlines.getButtonForeground()));
        elPatterns.addSubElement("buttonFont", font2Text(guidlines.getButtonFont()));

        // buttonImageGap
        elPatterns.addSubElement("buttonImageGap", String.valueOf(guidlines.getImageGap()));
        
        // sposób tworzenia przycisków w ekranie ustawień
        elPatterns.addSubElement("buttonSecondAction", guidlines.getButtonSecondAction().toString());
        
        // kierunek tworzenia siatki przycisków
        elPatterns.addSubElement("direction", guidlines.getDirection().toString());
        
        // v 2.0
        // sposób skalowania obrazka przycisków oraz suwak wysokości obrazka
        elPatterns.addSubElement("imgScaleType", guidlines.getImgScaleType().toString());
        // Image scale type and size are the version-2 fields; the reader only looks for them when
        // fileVersion is at least 2.
        elPatterns.addSubElement("imgSizeX", String.valueOf(guidlines.getImgSizeX()));
        elPatterns.addSubElement("imgSizeY", String.valueOf(guidlines.getImgSizeY()));
        
        // v4
        elPatterns.addSubElement("imgSource", guidlines.getImgSource().toString());
        
        return elPatterns;
    }
    
    /**
     * Wzorce przycisków odczytane z XML
     * @param elPatterns
     * @return
     * @throws ECp2Exception
     */
    private TCp2PanelAutoGuidelines autoGuidelinesFromXML(IXMLElement elPatterns) throws ECp2Exception {
        // Rebuilds guidelines from the element written by autoGuidelinesToXML. Fields are read
        // according to fileVersion, which readPanelsFromXML must have set first.
        TCp2Pattern autoPattern = null;
        String pat = elPatterns.getSubelementValueNoThrow("autoPattern");
        
        // An empty element means no pattern; otherwise the stored text is parsed back by
        // TCp2Pattern.
        if (pat.length() == 0) {
            autoPattern = null;
        } else {
            autoPattern = TCp2Pattern.createFromPatternString(pat);
        }
        String buttonDescriptionPattern = elPatterns.getSubelementValueNoThrow("buttonDescriptionPattern");
        int sx = Integer.valueOf(elPatterns.getSubelementValueNoThrow("buttonSizeGrX"));
        int sy = Integer.valueOf(elPatterns.getSubelementValueNoThrow("buttonSizeGrY"));
        Dimension buttonSizePx = new Dimension(sx, sy);
                
        // The value is read from the buttonDistanceGr element, matching the key used on write.
        int buttonDistancePx = Integer.valueOf(elPatterns.getSubelementValueNoThrow("buttonDistanceGr"));
        
        Color buttonBackground = colorFromText(elPatterns.getSubelementValueNoThrow("buttonBackground"));
        Color buttonForeground = colorFromText(elPatterns.getSubelementValueNoThrow("buttonForeground"));
        Font buttonFont = fontFromText(elPatterns.getSubelementValueNoThrow("buttonFont"));

        // buttonImageGap
        int buttonImageGap = Integer.valueOf(elPatterns.getSubelementValueNoThrow("buttonImageGap"));

        // sposób tworzenia przycisków w ekranie ustawień
        ICp2Panel.ICp2PanelAutoGuidelines.ButtonSecondAction bsa = ICp2Panel.ICp2PanelAutoGuidelines.ButtonSecondAction.valueOf(elPatterns.getSubelementValueNoThrow("buttonSecondAction"));
        
        // kierunek tworzenia siatki przycisków
        ICp2Panel.ICp2PanelAutoGuidelines.Direction dir = ICp2Panel.ICp2PanelAutoGuidelines.Direction.valueOf(elPatterns.getSubelementValueNoThrow("direction"));

        // version > v1, dodatkowe parametry przycisków
        ICp2Button.ImgScaleType imgScaleType;
        int imgSizeX, imgSizeY;
        // Example: a file with FileVersion 2 or 3 takes this branch, and the block below it then
        // takes imgSource from defaults. A file with no FileVersion (treated as 1) takes defaults
        // for all of these fields.
        if (fileVersion >= 2) {
            // version 2
            imgScaleType = ICp2Button.ImgScaleType.valueOf(elPatterns.getSubelementValueNoThrow("imgScaleType"));
            imgSizeX = Integer.valueOf(elPatterns.getSubelementValueNoThrow("imgSizeX"));
            imgSizeY = Integer.valueOf(elPatterns.getSubelementValueNoThrow("imgSizeY"));
        } else {
            // brak Version w pliku XML-a (version 1)
            TCp2PanelAutoGuidelines pag = TCp2PanelAutoGuidelines.createDefault();
            // The defaults come from a freshly created default guidelines object, so older files
            // get the same values as a new panel.
            imgScaleType = pag.getImgScaleType();
            imgSizeX  = pag.getImgSizeX();
            imgSizeY  = pag.getImgSizeY();
        }
        
        // Version 4
        ICp2Button.ImgSource imgSource;
        // Image source is checked separately so that version 2 and 3 files, which lack it, still
        // load.
        if (fileVersion >= 4) {
            imgSource = ICp2Button.ImgSource.valueOf(elPatterns.getSubelementValueNoThrow("imgSource"));
        } else {
            imgSource = TCp2PanelAutoGuidelines.createDefault().getImgSource();
        }

        return TCp2PanelAutoGuidelines.create(
                autoPattern, 
                buttonDescriptionPattern, 
                buttonSizePx, 
                buttonDistancePx, 
                buttonBackground, 
                buttonForeground, 
                buttonFont, 
                bsa, dir, buttonImageGap, 
                imgScaleType, imgSizeX, imgSizeY, 
                imgSource);
    }
    
    /**
     * Przycisk
     * @param button
     */
    private TXMLElement buttonToXML(ICp2Button button) {
        // Element names here must match the keys read back in buttonFromXML. The version-2 and
        // version-4 fields are always written, because save always stamps the current version.
        TXMLElement elButton = new TXMLElement("ICp2Button", "");
        elButton.addSubElement("buttonType", button.getButtonType().toString());
        elButton.addSubElement("posGrX", String.valueOf(button.getPosGr().x));
        elButton.addSubElement("posGrY", String.valueOf(button.getPosGr().y));
        elButton.addSubElement("sizeGrX", String.valueOf(button.getSizeGr().width));
        elButton.addSubElement("sizeGrY", String.valueOf(button.getSizeGr().height));        
        elButton.addSubElement("background", color2Text(button.getBackground()));
        elButton.addSubElement("foreground", color2Text(button.getForeground()));
        elButton.addSubElement("font", font2Text(button.getFont()));
        elButton.addSubElement("description", button.getDescription());
        elButton.addSubElement("action", button.getAction());
        // v1
        elButton.addSubElement("imageGap", String.valueOf(button.getImageGap()));
        // v2
        elButton.addSubElement("imgScaleType", button.getImgScaleType().toString());
        elButton.addSubElement("imgSizeX", String.valueOf(button.getImgSizeX()));
        elButton.addSubElement("imgSizeY", String.valueOf(button.getImgSizeY()));
        // v4
        elButton.addSubElement("imgSource", button.getImgSource().toString());
        elButton.addSubElement("imgFile", button.getImgFile());
        
        return elButton;
    }
    
    
    /**
     * Przycisk
     * @param elButton
     */
    private TCp2Button buttonFromXML(IXMLElement elButton) {
        // Mirrors buttonToXML. Fields older than version 2 are required and parsed strictly, while
        // newer ones are read or defaulted according to fileVersion.
        TCp2Button button;
        
        ICp2Button.ButtonTypeDef buttonType = ICp2Button.ButtonTypeDef.valueOf(elButton.getSubelementValueNoThrow("buttonType"));
        
        int posGrX = Integer.valueOf(elButton.getSubelementValueNoThrow("posGrX"));
        int posGrY = Integer.valueOf(elButton.getSubelementValueNoThrow("posGrY"));
        
        Point posGr = new Point(posGrX, posGrY);
        
        int sizeGrX = Integer.valueOf(elButton.getSubelementValueNoThrow("sizeGrX"));
        int sizeGrY = Integer.valueOf(elButton.getSubelementValueNoThrow("sizeGrY"));
        
        Dimension sizeGr = new Dimension(sizeGrX, sizeGrY);
        
        Color background = colorFromText(elButton.getSubelementValueNoThrow("background"));
        Color foreground = colorFromText(elButton.getSubelementValueNoThrow("foreground"));
        Font font = fontFromText(elButton.getSubelementValueNoThrow("font"));
        String description = elButton.getSubelementValueNoThrow("description");
        String action = elButton.getSubelementValueNoThrow("action");
                
        // v1
        int imageGap = Integer.valueOf(elButton.getSubelementValueNoThrow("imageGap"));

        ICp2Button.ImgScaleType imgScaleType;
        int imgSizeX, imgSizeY;
        ICp2Button.ImgSource imgSource;
        String imgFile;
        
        // version > v1, dodatkowe parametry przycisków
        if (fileVersion >= 2) {
            //v2
            imgScaleType = ICp2Button.ImgScaleType.valueOf(elButton.getSubelementValueNoThrow("imgScaleType"));
            imgSizeX = Integer.valueOf(elButton.getSubelementValueNoThrow("imgSizeX"));
            imgSizeY = Integer.valueOf(elButton.getSubelementValueNoThrow("imgSizeY"));
            //v4
            if (fileVersion >= 4) {
                imgSource = ICp2Button.ImgSource.valueOf(elButton.getSubelementValueNoThrow("imgSource"));
                imgFile = elButton.getSubelementValueNoThrow("imgFile");
            } else {
                // The default button only supplies the version-4 values; the version-2 values read
                // above are kept.
                TCp2Button defBtn = TCp2Button.createDefault();
                imgSource = defBtn.getImgSource();
                imgFile = defBtn.getImgFile();
            }
        } else {
            // brak Version w pliku XML-a (version 1)
            // na podstawie pustego przycisku pobieramy wartości domyślne
            TCp2Button defBtn = TCp2Button.createDefault();
            imgScaleType = defBtn.getImgScaleType();
            imgSizeX = defBtn.getImgSizeX();
            imgSizeY = defBtn.getImgSizeY();            
            imgSource = defBtn.getImgSource();
            imgFile = defBtn.getImgFile();
        }

        
        
        button = TCp2Button.create(buttonType, 
                posGr, 
                sizeGr, 
                background, foreground, 
                font, 
                description, 
                action, imageGap,
                imgScaleType, imgSizeX, imgSizeY,
                imgSource,
                imgFile);
        return button;
    }

    /**
     * Zapisz kolor jako tekst
     * @param color - kolor
     * @return kolor jako ciąg 4-ch bajtów w notacji HEX
     */
    private String color2Text(Color color) {
        // Alpha is written first, then red, green and blue, each as two uppercase hex digits.
        // Example: opaque red, Color(255,0,0), becomes "FFFF0000".
        return  String.format("%02X%02X%02X%02X",
                color.getAlpha(),
                color.getRed(),
                color.getGreen(),
                color.getBlue());
    }
    
    /**
     * Odczyt koloru z tekstu
     * @param text
     * @return kolor
     * @throws IllegalArgumentException jeśli nie rozpoznaje koloru
     */
    private Color colorFromText(String text) {
        // Exactly eight characters are required. Shorter or longer text, including the empty
        // string from a missing element, is rejected before parsing.
        if (text.length() != 8) {
            throw new NumberFormatException("Kolor musi być opisany ciągiem 4-ch bajtów hex: \"00000000\"");
        }
        
        // Each pair is parsed in base 16, so non-hex characters throw NumberFormatException.
        int a = Integer.valueOf(text.substring(0, 2), 16);
        int r = Integer.valueOf(text.substring(2, 4), 16);
        int g = Integer.valueOf(text.substring(4, 6), 16);
        int b = Integer.valueOf(text.substring(6, 8), 16);

        // The text order is ARGB but the constructor takes r, g, b, a. Example: "80FF0000" gives
        // a=128, r=255, g=0, b=0, which is half-transparent red.
        return new Color(r, g, b, a);
    }

    /**
     * Zamień Font na tekst
     * @param font
     * @return Font jako znacznik w postaci np.:
     * <example>Arial/0/12</example>
     */
    private String font2Text(Font font) {
        // The style is the numeric Font style bit set. Example: a bold 12 pt Arial gives
        // "Arial/1/12", and bold italic would give style 3.
        return String.format("%s/%d/%d", font.getName(), font.getStyle(), font.getSize());
    }

    /**
     * Odczyt Font z tekstu
     * @param text
     * @return czcionka
     */
    private Font fontFromText(String text) {
        // Expects three parts separated by "/". If the split gives fewer than three, the indexing
        // below throws ArrayIndexOutOfBoundsException, and a non-numeric style or size throws
        // NumberFormatException.
        String[] fndesc = TTools.strSplit(text, "/");
        // Each part is trimmed, so spaces around the separators, as in "Arial / 0 / 12", are
        // accepted.
        return new Font(fndesc[0].trim(), Integer.valueOf(fndesc[1].trim()), Integer.valueOf(fndesc[2].trim()));
    }

}
