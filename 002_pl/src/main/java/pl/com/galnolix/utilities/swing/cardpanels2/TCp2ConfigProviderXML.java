/*
 * Reads and writes the card panel configuration as an XML document. load parses the file with SAX
 * into an element tree, and readPanelsFromXML builds panels from it, each with its auto guidelines
 * and buttons. save builds the same tree from panels and writes it as UTF-8. The FileVersion value
 * read first is kept in fileVersion. autoGuidelinesFromXML and buttonFromXML check it to decide
 * which elements to read and which values to take from defaults, so it must be set before they
 * run. Colours and fonts travel as text through paired converters, and this provider offers no
 * image manager or progress listener.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.imagemanagement.IImageManager;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

/**
 * Konfiguracja CardPanels2 w pliku XML
 */
class TCp2ConfigProviderXML implements ICp2ConfigProvider
{
	/**
	 * save always writes this number. When a new element is added to the writers, raising it and
	 * guarding the matching read with a fileVersion check keeps older files loadable.
	 */
	private final int CURRENT_VERSION = 7;
	/**
	 * Shared by the read helpers during one load and overwritten at the start of each
	 * readPanelsFromXML, so an instance should not read two files at once.
	 */
	private int fileVersion = CURRENT_VERSION;

	private String fileName;
	private ILookAndFeelColors locLafColors = null;

	/**
	 *
	 * @param fileName - nazwa pliku z konfiguracja
	 */
	public TCp2ConfigProviderXML(String fileName, ILookAndFeelColors locLookAndFeelColors)
	{
		this.fileName = fileName;
		this.locLafColors = locLookAndFeelColors;
	}

	/**
	 Wczytanie konfiguracji paneli z pliku XML
	 @return Tablica paneli będących skutkiem wczytywania konfiguracji
	 @throws ECp2Exception Wyjątek zgłaszany przy błędach wczytywania lub przetwarzania XML'a konfiguracji
	 */
	@Override
	public ICp2Panel[] load()
			throws ECp2Exception
	{
		try {
			TXMLHandler xmlHandler = new TXMLHandler();

			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			// Turns off resolving of external general and parameter entities, so entity references
			// in the file do not pull in outside content.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlReader.setContentHandler(xmlHandler);
			// The handler receives both content and error callbacks and builds the element tree
			// returned by getRootElement.
			xmlReader.setErrorHandler(xmlHandler);

			FileInputStream fileReader = new FileInputStream(fileName);
			try {
				InputSource inputSource = new InputSource(fileReader);
				xmlReader.parse(inputSource);
			}
			finally {
				fileReader.close();
			}

			IXMLElement xmlElement = xmlHandler.getRootElement();
			return readPanelsFromXML(xmlElement);

		}
		catch (ECp2Exception ex) {
			// An ECp2Exception is rethrown as it is, so it is not wrapped a second time by the
			// Throwable branch below.
			throw ex;
		}
		catch (Throwable t) {
			// Catches Throwable, so runtime exceptions and Errors thrown while parsing also reach
			// the caller as ECp2Exception.
			throw new ECp2Exception("Błąd podczas przetwarzania konfiguracji XML paneli", t);
		}
	}

	/**
	 Odczyt paneli z XMLa
	 @param xmlPanels Dokument XML z paneli
	 @return Tablica paneli
	 @throws ECp2Exception Wyjątek w przypadku błędów odczytu
	 */
	private ICp2Panel[] readPanelsFromXML(IXMLElement xmlPanels) throws ECp2Exception
	{
		try {
			ArrayList<ICp2Panel> panelsCol = new ArrayList<ICp2Panel>();
			IXMLElement[] panels = xmlPanels.getSubelements();
			String strFileVersion = xmlPanels.getSubelementValueNoThrow("FileVersion");
			// An empty FileVersion is treated as version 1, so every element added after version 1
			// is filled from defaults.
			if (strFileVersion.length() != 0) {
				fileVersion = Integer.valueOf(strFileVersion);
			} else {
				fileVersion = 1;
			}

			// Only children named ICp2Panel become panels; FileVersion and any other sibling
			// elements are passed over.
			for (IXMLElement xmlPanel : panels) {
				if (xmlPanel.getName().equals("ICp2Panel")) {

					ArrayList<TCp2Button> buttonsCol = new ArrayList<TCp2Button>();
					boolean isDefault = Boolean.valueOf(xmlPanel.getSubelementValueNoThrow("isDefault"));
					String name = xmlPanel.getSubelementValueNoThrow("name");
					// Integer.valueOf throws NumberFormatException on an empty or non-numeric
					// value, so these grid fields are required in every file version; the catch
					// below wraps the failure.
					int sizeGrX = Integer.valueOf(xmlPanel.getSubelementValueNoThrow("gridSizeGrX"));
					int sizeGrY = Integer.valueOf(xmlPanel.getSubelementValueNoThrow("gridSizeGrY"));
					Dimension gridSizeGr = new Dimension(sizeGrX, sizeGrY);
					int squareSizePx = Integer.valueOf(xmlPanel.getSubelementValueNoThrow("squareSizePx"));
					String imageFile = xmlPanel.getSubelementValueNoThrow("imageFile");
					boolean imageAutoSize = Boolean.valueOf(xmlPanel.getSubelementValueNoThrow("imageAutoSize"));
					ICp2Panel.AutoType autoType = ICp2Panel.AutoType.valueOf(xmlPanel.getSubelementValueNoThrow("autoType"));
					TCp2PanelAutoGuidelines autoGuidelines = autoGuidelinesFromXML(xmlPanel.getSubelement("ICp2PanelAutoGuidelines"));
// Offset siatki na panelu
					int offsetX = TTools.parseInt(xmlPanel.getSubelementValueNoThrow("gridOffsetPxX"), 0);
					int offsetY = TTools.parseInt(xmlPanel.getSubelementValueNoThrow("gridOffsetPxY"), 0);
					Point gridOffsetPx = new Point(offsetX, offsetY);
// Wymiar obszaru roboczego edycji szablonu
					boolean manualWorkspaceSize = Boolean.valueOf(xmlPanel.getSubelementValueNoThrow("manualWorkspaceSize"));
					int workspacePxX = TTools.parseInt(xmlPanel.getSubelementValueNoThrow("workspacePxX"), 500);
					int workspacePxY = TTools.parseInt(xmlPanel.getSubelementValueNoThrow("workspacePxY"), 500);
					Dimension workspaceSizePx = new Dimension(workspacePxX, workspacePxY);
// Własność wymiaru siatki
					boolean gridSizeAuto = Boolean.valueOf(xmlPanel.getSubelementValueNoThrow("gridSizeAuto"));

					// Buttons are read whenever they are present, but panelToXML writes them only
					// for Manual panels, so other panels come back with an empty button array.
					for (IXMLElement xmlButton : xmlPanel.getSubelements()) {
						if (xmlButton.getName().equals("ICp2Button")) {
							buttonsCol.add(buttonFromXML(xmlButton));
						}
					}

					// The editor type is always CardPanels for panels loaded here.
					panelsCol.add(TCp2Panel.create(isDefault, name, gridSizeGr, gridOffsetPx, squareSizePx, imageFile, imageAutoSize,
autoType, autoGuidelines, buttonsCol.toArray(new TCp2Button[buttonsCol.size()]),
												   TFactoryCardPanels2.EditorType.CardPanels, manualWorkspaceSize, workspaceSizePx, gridSizeAuto));
				}
			}

			return panelsCol.toArray(new ICp2Panel[panelsCol.size()]);
		}
		catch (Throwable t) {
			// Also covers the NumberFormatException and enum valueOf failures thrown by the helper
			// readers, since they all run inside this try.
			throw new ECp2Exception("Bład podczas odczytu konfiguracji paneli", t);
		}
	}

	/**
	 * Zapis paneli do XML
	 * @param cp2Panels Tablica paneli będąca żródłem danych do zapisu
	 * @throws ECp2Exception Wyjątek zgłaszany przy błędach zapisu i przetwarzania XML'a konfiguracji
	 */
	@Override
	public void save(ICp2Panel[] cp2Panels) throws ECp2Exception
	{
		TXMLElement xmlPanels = new TXMLElement("panels", "");

		// Written before the panels so a reader finds the version among the root's children.
		xmlPanels.addSubElement("FileVersion", String.valueOf(CURRENT_VERSION));

		// Panels are written in array order, and readPanelsFromXML returns them in that same
		// order.
		for (ICp2Panel cp2Panel : cp2Panels) {
			xmlPanels.addSubElement(panelToXML(cp2Panel));
		}

		TXMLHandler xmlHandler = new TXMLHandler();

		try {
			// false means the file is overwritten, not appended to.
			FileOutputStream fileWriter = new FileOutputStream(fileName, false);
			xmlHandler.writeXMLDocument(xmlPanels, fileWriter, "UTF-8");
			fileWriter.close();
		}
		catch (Exception ex) {
			throw new ECp2Exception("Błąd podczas zapisu konfiguracji paneli do pliku", ex);
		}
	}

	/**
	 Generowanie XML dla pojedynczego Panelu
	 @param cp2Panel Panel
	 @return Encja XML
	 */
	private TXMLElement panelToXML(ICp2Panel cp2Panel)
	{
		// Element names here must match the names read in readPanelsFromXML, or the saved values
		// are not found when loading.
		TXMLElement xmlPanel = new TXMLElement("ICp2Panel", "");

		xmlPanel.addSubElement("isDefault", String.valueOf(cp2Panel.isDefault()));
		xmlPanel.addSubElement("name", cp2Panel.getName());
		xmlPanel.addSubElement("gridSizeGrX", String.valueOf(cp2Panel.getGridSizeGr().width));
		xmlPanel.addSubElement("gridSizeGrY", String.valueOf(cp2Panel.getGridSizeGr().height));
		xmlPanel.addSubElement("gridOffsetPxX", String.valueOf(cp2Panel.getGridOffsetPx().x));
		xmlPanel.addSubElement("gridOffsetPxY", String.valueOf(cp2Panel.getGridOffsetPx().y));
		xmlPanel.addSubElement("squareSizePx", String.valueOf(cp2Panel.getSquareSizePx()));
		xmlPanel.addSubElement("imageFile", cp2Panel.getImageFile());
		xmlPanel.addSubElement("imageAutoSize", Boolean.toString(cp2Panel.getImageAutoSize()));
		xmlPanel.addSubElement("autoType", cp2Panel.getAutoType().toString());
		// The panel's visible size is stored under the workspace names and read back into
		// workspaceSizePx.
		xmlPanel.addSubElement("workspacePxX", String.valueOf(cp2Panel.getPanelVisibleSize().width));
		xmlPanel.addSubElement("workspacePxY", String.valueOf(cp2Panel.getPanelVisibleSize().height));
		xmlPanel.addSubElement("manualWorkspaceSize", Boolean.toString(cp2Panel.getManualWorkspaceSize()));
		xmlPanel.addSubElement("gridSizeAuto", Boolean.toString(cp2Panel.isGridSizeAuto()));

		// The guidelines element is written only when the panel has guidelines.
		if (cp2Panel.getAutoGuidelines() != null) {
			xmlPanel.addSubElement(autoGuidelinesToXML(cp2Panel.getAutoGuidelines()));
		}

		if (cp2Panel.getAutoType() == ICp2Panel.AutoType.Manual) {
			for (ICp2Button button : cp2Panel.getButtons()) {
				xmlPanel.addSubElement(buttonToXML(button));
			}
		}

		return xmlPanel;
	}

	/**
	 Generowanie XML dla automatycznych wytyczych Panelu
	 @param autoGuidelines Automatyczne wytyczne Panelu
	 @return Encja XML
	 */
	private TXMLElement autoGuidelinesToXML(ICp2Panel.ICp2PanelAutoGuidelines autoGuidelines)
	{
		TXMLElement xmlAutoGuidelines = new TXMLElement("ICp2PanelAutoGuidelines", "");

		// A null pattern is written as an empty string, which autoGuidelinesFromXML turns back
		// into null.
		xmlAutoGuidelines.addSubElement("autoPattern", autoGuidelines.getAutoPattern() != null ? autoGuidelines.getAutoPattern().toString() : "");
		xmlAutoGuidelines.addSubElement("buttonDescriptionPattern", autoGuidelines.getButtonDescriptionPattern());
		xmlAutoGuidelines.addSubElement("buttonSizeGrX", String.valueOf(autoGuidelines.getButtonSizeGr().width));
		xmlAutoGuidelines.addSubElement("buttonSizeGrY", String.valueOf(autoGuidelines.getButtonSizeGr().height));
		xmlAutoGuidelines.addSubElement("buttonDistanceGr", String.valueOf(autoGuidelines.getButtonDistanceGr()));
		xmlAutoGuidelines.addSubElement("buttonBackground", color2Text(autoGuidelines.getButtonBackground()));
		xmlAutoGuidelines.addSubElement("buttonForeground", color2Text(autoGuidelines.getButtonForeground()));
		xmlAutoGuidelines.addSubElement("buttonFont", font2Text(autoGuidelines.getButtonFont()));
		xmlAutoGuidelines.addSubElement("buttonImageGap", String.valueOf(autoGuidelines.getImageGap()));
		xmlAutoGuidelines.addSubElement("buttonSecondAction", autoGuidelines.getButtonSecondAction().toString());
		xmlAutoGuidelines.addSubElement("direction", autoGuidelines.getDirection().toString());
		xmlAutoGuidelines.addSubElement("sorting", autoGuidelines.getSorting().toString());
		xmlAutoGuidelines.addSubElement("imgScaleType", autoGuidelines.getImgScaleType().toString());
		xmlAutoGuidelines.addSubElement("imgSizeX", String.valueOf(autoGuidelines.getImgSizeX()));
		xmlAutoGuidelines.addSubElement("imgSizeY", String.valueOf(autoGuidelines.getImgSizeY()));
		xmlAutoGuidelines.addSubElement("imgSource", autoGuidelines.getImgSource().toString());

		return xmlAutoGuidelines;
	}

	/**
	 Odczyt automatycznych wytycznych Panelu
	 @param xmlAutoGuidelines Encja XML
	 @return Automatyczne wytyczne Panelu
	 @throws ECp2Exception Wyjątek w razie błędów odczytu
	 */
	private TCp2PanelAutoGuidelines autoGuidelinesFromXML(IXMLElement xmlAutoGuidelines)
			throws ECp2Exception
	{
		String strAutoPattern = xmlAutoGuidelines.getSubelementValueNoThrow("autoPattern");
		TCp2Pattern autoPattern;
		// An empty value means no pattern, which mirrors how autoGuidelinesToXML writes a null
		// one.
		if (strAutoPattern.length() == 0) {
			autoPattern = null;
		} else {
			autoPattern = TCp2Pattern.createFromPatternString(strAutoPattern);
		}

		String buttonDescriptionPattern = xmlAutoGuidelines.getSubelementValueNoThrow("buttonDescriptionPattern");

		// Button size, distance and image gap must be numeric in every version; a bad value throws
		// NumberFormatException, which readPanelsFromXML wraps.
		int buttonSizeGrX = Integer.valueOf(xmlAutoGuidelines.getSubelementValueNoThrow("buttonSizeGrX"));
		int buttonSizeGrY = Integer.valueOf(xmlAutoGuidelines.getSubelementValueNoThrow("buttonSizeGrY"));
		Dimension buttonSizeGr = new Dimension(buttonSizeGrX, buttonSizeGrY);

		int buttonDistanceGr = Integer.valueOf(xmlAutoGuidelines.getSubelementValueNoThrow("buttonDistanceGr"));
		Color buttonBackground = colorFromText(xmlAutoGuidelines.getSubelementValueNoThrow("buttonBackground"));
		Color buttonForeground = colorFromText(xmlAutoGuidelines.getSubelementValueNoThrow("buttonForeground"));
		Font buttonFont = fontFromText(xmlAutoGuidelines.getSubelementValueNoThrow("buttonFont"));
		int buttonImageGap = Integer.valueOf(xmlAutoGuidelines.getSubelementValueNoThrow("buttonImageGap"));
		ICp2Panel.ICp2PanelAutoGuidelines.ButtonSecondAction buttonSecondAction = ICp2Panel.ICp2PanelAutoGuidelines.ButtonSecondAction.valueOf(xmlAutoGuidelines.getSubelementValueNoThrow("buttonSecondAction"));
		ICp2Panel.ICp2PanelAutoGuidelines.Direction direction = ICp2Panel.ICp2PanelAutoGuidelines.Direction.valueOf(xmlAutoGuidelines.getSubelementValueNoThrow("direction"));

		// Ustawienia obrazow zostaly wprowadzone w wersji 2 pliku
		ICp2Button.ImgScaleType imgScaleType;
		int imgSizeX;
		int imgSizeY;
		// Version gating example: with FileVersion 3, scale type and image size are read from the
		// file, but imgSource comes from defaults because 3 < 4, and sorting is Standard because 3
		// < 6.
		if (fileVersion >= 2) {
			imgScaleType = ICp2Button.ImgScaleType.valueOf(xmlAutoGuidelines.getSubelementValueNoThrow("imgScaleType"));
			imgSizeX = Integer.valueOf(xmlAutoGuidelines.getSubelementValueNoThrow("imgSizeX"));
			imgSizeY = Integer.valueOf(xmlAutoGuidelines.getSubelementValueNoThrow("imgSizeY"));
		} else {
			// Defaults are built with the same look-and-feel colours as the loaded guidelines.
			TCp2PanelAutoGuidelines defaultAutoGuidelines = TCp2PanelAutoGuidelines.createDefault(locLafColors);
			imgScaleType = defaultAutoGuidelines.getImgScaleType();
			imgSizeX = defaultAutoGuidelines.getImgSizeX();
			imgSizeY = defaultAutoGuidelines.getImgSizeY();
		}

		// Ustawienie źródła obrazka przycisków
		ICp2Button.ImgSource imgSource;
		if (fileVersion >= 4) {
			imgSource = ICp2Button.ImgSource.valueOf(xmlAutoGuidelines.getSubelementValueNoThrow("imgSource"));
		} else {
			TCp2PanelAutoGuidelines defaultAutoGuidelines = TCp2PanelAutoGuidelines.createDefault(
					locLafColors);
			imgSource = defaultAutoGuidelines.getImgSource();
		}

		// Sorting
		ICp2Panel.ICp2PanelAutoGuidelines.Sorting sorting;
		// From version 6, sorting is read from the file, and an empty value still falls back to
		// Standard.
		if (fileVersion >= 6) {
			String sortingTxt = xmlAutoGuidelines.getSubelementValueNoThrow("sorting");
			if (sortingTxt == null || sortingTxt.isEmpty()) {
				sorting = ICp2Panel.ICp2PanelAutoGuidelines.Sorting.Standard;
			} else {
				sorting = ICp2Panel.ICp2PanelAutoGuidelines.Sorting.valueOf(sortingTxt);
			}
		} else {
			sorting = ICp2Panel.ICp2PanelAutoGuidelines.Sorting.Standard;
		}

		return TCp2PanelAutoGuidelines.create(autoPattern, buttonDescriptionPattern, buttonSizeGr,
											  buttonDistanceGr, buttonBackground, buttonForeground, buttonFont, buttonSecondAction, direction, sorting,
											  buttonImageGap, imgScaleType, imgSizeX, imgSizeY, imgSource, locLafColors);
	}

	/**
	 Generowanie XML pojedynczego przycisku
	 @param button Przycisk
	 @return Encja XML
	 */
	private TXMLElement buttonToXML(ICp2Button button)
	{
		// Mirror of buttonFromXML; each element name here must match the name read there.
		TXMLElement xmlButton = new TXMLElement("ICp2Button", "");

		xmlButton.addSubElement("buttonType", button.getButtonType().toString());
		xmlButton.addSubElement("posGrX", String.valueOf(button.getPosGr().x));
		xmlButton.addSubElement("posGrY", String.valueOf(button.getPosGr().y));
		xmlButton.addSubElement("sizeGrX", String.valueOf(button.getSizeGr().width));
		xmlButton.addSubElement("sizeGrY", String.valueOf(button.getSizeGr().height));
		xmlButton.addSubElement("background", color2Text(button.getBackground()));
		xmlButton.addSubElement("foreground", color2Text(button.getForeground()));
		xmlButton.addSubElement("font", font2Text(button.getFont()));
		xmlButton.addSubElement("description", button.getDescription());
		xmlButton.addSubElement("action", button.getAction());
		xmlButton.addSubElement("imageGap", String.valueOf(button.getImageGap()));
		xmlButton.addSubElement("imgScaleType", button.getImgScaleType().toString());
		xmlButton.addSubElement("imgSizeX", String.valueOf(button.getImgSizeX()));
		xmlButton.addSubElement("imgSizeY", String.valueOf(button.getImgSizeY()));
		xmlButton.addSubElement("imgSource", button.getImgSource().toString());
		xmlButton.addSubElement("imgFile", button.getImgFile());
		xmlButton.addSubElement("showReceiptsNumber", String.valueOf(button.getShowReceiptsNumber()));
		xmlButton.addSubElement("showReceiptsValue", String.valueOf(button.getShowReceiptsValue()));

		return xmlButton;
	}

	/**
	 Odczyt pojedynczego przycisku
	 @param xmlButton Encja XML
	 @return Przycisk
	 */
	private TCp2Button buttonFromXML(IXMLElement xmlButton)
	{
		ICp2Button.ButtonTypeDef buttonType = ICp2Button.ButtonTypeDef.valueOf(xmlButton.getSubelementValueNoThrow("buttonType"));
		int posGrX = Integer.valueOf(xmlButton.getSubelementValueNoThrow("posGrX"));
		int posGrY = Integer.valueOf(xmlButton.getSubelementValueNoThrow("posGrY"));
		Point posGr = new Point(posGrX, posGrY);

		int sizeGrX = Integer.valueOf(xmlButton.getSubelementValueNoThrow("sizeGrX"));
		int sizeGrY = Integer.valueOf(xmlButton.getSubelementValueNoThrow("sizeGrY"));
		Dimension sizeGr = new Dimension(sizeGrX, sizeGrY);

		Color background = colorFromText(xmlButton.getSubelementValueNoThrow("background"));
		Color foreground = colorFromText(xmlButton.getSubelementValueNoThrow("foreground"));
		Font font = fontFromText(xmlButton.getSubelementValueNoThrow("font"));
		String description = xmlButton.getSubelementValueNoThrow("description");
		String action = xmlButton.getSubelementValueNoThrow("action");
		int imageGap = Integer.valueOf(xmlButton.getSubelementValueNoThrow("imageGap"));

// Ustawienia obrazow zostaly wprowadzone w wersji 2 pliku
		ICp2Button.ImgScaleType imgScaleType;
		int imgSizeX;
		int imgSizeY;
		ICp2Button.ImgSource imgSource;
		String imgFile;
		// For versions 2 and 3, scale, size and image file are read while imgSource comes from a
		// default button. For version 1 all five image settings come from the default button.
		if (fileVersion >= 2) {
			imgScaleType = ICp2Button.ImgScaleType.valueOf(xmlButton.getSubelementValueNoThrow("imgScaleType"));
			imgSizeX = Integer.valueOf(xmlButton.getSubelementValueNoThrow("imgSizeX"));
			imgSizeY = Integer.valueOf(xmlButton.getSubelementValueNoThrow("imgSizeY"));
			if (fileVersion >= 4) {
				imgSource = ICp2Button.ImgSource.valueOf(xmlButton.getSubelementValueNoThrow("imgSource"));
			} else {
				imgSource = TCp2Button.createDefault(TFactoryCardPanels2.EditorType.CardPanels, locLafColors).getImgSource();
			}
			imgFile = xmlButton.getSubelementValueNoThrow("imgFile");
		} else {
			TCp2Button defaultButton = TCp2Button.createDefault(TFactoryCardPanels2.EditorType.CardPanels, locLafColors);
			imgScaleType = defaultButton.getImgScaleType();
			imgSizeX = defaultButton.getImgSizeX();
			imgSizeY = defaultButton.getImgSizeY();
			imgSource = defaultButton.getImgSource();
			imgFile = defaultButton.getImgFile();
		}

		// Ustawienia wyswietlenia liczby i wartosc paragonow
		boolean showReceiptsNumber;
		boolean showReceiptsValue;
		// Only the exact text "true" gives true; any other value, including "TRUE", gives false.
		if (fileVersion >= 5) {
			showReceiptsNumber = xmlButton.getSubelementValueNoThrow("showReceiptsNumber").equals("true");
			showReceiptsValue = xmlButton.getSubelementValueNoThrow("showReceiptsValue").equals("true");
		} else {
			showReceiptsNumber = false;
			showReceiptsValue = false;
		}

		return TCp2Button.create(buttonType, posGr, sizeGr, background, foreground, font, description, action, imageGap,
								 imgScaleType, imgSizeX, imgSizeY, imgSource, imgFile, showReceiptsNumber, showReceiptsValue, locLafColors);
	}

	/**
	 Konwersja koloru na ciag hex AARRGGBB (np. "11FABCB0")
	 @param color Kolor
	 @return Ciag hex
	 */
	private String color2Text(Color color)
	{
		// Each channel is two upper-case hex digits in alpha, red, green, blue order; for example
		// alpha 255, red 250, green 188 and blue 176 give "FFFABCB0".
		return (String.format("%02X%02X%02X%02X", color.getAlpha(), color.getRed(),
			color.getGreen(), color.getBlue()));
	}

	/**
	 * Odczyt koloru w formacie tekstowym AARRGGBB
	 * @param text opis koloru, np. "11FABCB0"
	 * @return Odszyfrowany kolor
	 */
	private Color colorFromText(String text)
	{
		// Requires exactly eight characters and throws NumberFormatException otherwise, which the
		// panel reader wraps into ECp2Exception.
		if (text.length() != 8) {
			throw new NumberFormatException("Kolor musi być opisany ciągiem 4-ch bajtów hex: \"00000000\"");
		}

		int a = Integer.valueOf(text.substring(0, 2), 16);
		int r = Integer.valueOf(text.substring(2, 4), 16);
		int g = Integer.valueOf(text.substring(4, 6), 16);
		int b = Integer.valueOf(text.substring(6, 8), 16);

		// The text has alpha first, but the Color constructor takes it last; for example
		// "80FF0000" gives red 255 with alpha 128.
		return new Color(r, g, b, a);
	}

	/**
	 Konwersja czcionki na ciag "nazwa/styl/rozmiar"
	 @param font Czcionka
	 @return Ciag opisujacy czcionke
	 */
	private String font2Text(Font font)
	{
		// The style is the Font style integer, so a bold 12-point "Dialog" font becomes
		// "Dialog/1/12".
		return (String.format("%s/%d/%d", font.getName(), font.getStyle(), font.getSize()));
	}

	/**
	 Odczyt czcionki z ciągu "nazwa/styl/rozmiar"
	 @param text Ciag opisujący czcionke
	 @return Czcionka
	 */
	private Font fontFromText(String text)
	{
		// Each part is trimmed before use, so "Dialog / 1 / 12" parses like "Dialog/1/12"; style
		// and size must be integers.
		String[] fontParams = TTools.strSplit(text, "/");
		return new Font(fontParams[0].trim(),
						Integer.valueOf(fontParams[1].trim()),
						Integer.valueOf(fontParams[2].trim()));
	}

	@Override
	public IImageManager<?, ?> getImageManager()
	{
		// Always null, because this provider holds no images; callers must cope with a null
		// manager.
		return null;
	}

	@Override
	public void setProgressListener(ICp2ProgressListener progressListener) throws ECp2Exception
	{
		// Always throws, so registering a progress listener on this provider fails.
		throw new ECp2Exception("Brak obsługi słuchacza postępu.");
	}
}
