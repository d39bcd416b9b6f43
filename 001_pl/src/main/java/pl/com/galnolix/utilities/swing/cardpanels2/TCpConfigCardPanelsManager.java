package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Button.ButtonTypeDef;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Button.ImgSource;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Panel.AutoType;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Panel.ICp2PanelAutoGuidelines;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2PanelDataSource.ICp2ButtonDataSourceInfo;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2PanelDataSource.ICp2ButtonDataSourceInfo.ButtonType;
import pl.com.galnolix.utilities.swing.cardpanels2.TVCpGridPanel.EDragMode;
import pl.com.galnolix.utilities.swing.fields.TFontChooser;

public class TCpConfigCardPanelsManager {

	private final static String FILE_EXT = "xml";					// domyślne rozszerzenie pliku w którym zapisywana jest konfiguracja paneli
	private static final boolean SHOW_PANEL_NAMES = false;			// czy wyświetlać nazwę panelu w treści klawisza

	private final ICp2ConfigProvider configProvider;
	private final JFileChooser fileChooser;
	private final ArrayList <TCp2Panel> panelsDef = new ArrayList <TCp2Panel> ();						// lista paneli i klawiszy na nich
	private final ICp2PanelDataSource dataSource = new TDataSource();									// źródło danych dla paneli auto
	private TCp2Panel currentPanel = null;
	private TCp2Button currentButton = null;		// klawisz zaznaczony
	private TCp2Button lastCreatedButton = null;	// ostatnio bezpośrednio utworzony klawisz
	private JDialog mainDialog;
	private TCpConfigLeftPanel leftPanel;
	private final TVCpGridPanel tPanel = new TVCpGridPanel(Color.WHITE, Color.BLACK, true);		// panel z klawiszami
	private final ArrayList <TVCpButton> buttons = new ArrayList <TVCpButton> (30);
	private TPopupListener popupPanelAuto = null;
	private TPopupListener popupPanelManual = null;
	private DefaultTreeModel treePanelModel = null;

	public TCpConfigCardPanelsManager(ICp2ConfigProvider configProvider, String configDirectory) throws ECp2Exception {
		this.configProvider = configProvider;
		importPanels(this.configProvider);
		createMainPanel();
		// The dialog is built before this check, so an empty configuration fails after the window
		// exists but before it is shown.
		if (panelsDef.size() == 0)
			throw new ECp2Exception("W konfiguracji brak zaprojektowanych paneli");
		currentPanel = panelsDef.get(0);
		// The last panel marked default wins if several are marked; without one the first panel
		// stays current.
		for (TCp2Panel panel : panelsDef)			// jeśli jakiś panel jest zdefiniowany jako domyślny, to go przyjmij jako domyślny
			if (panel.isDefault())
				currentPanel = panel;
		tPanel.setLayout(new TVCpLayout(currentPanel));
		tPanel.setTransferHandler(new TDragDropTransferHandlerImport());
		final TGridMoveMouseAdapter gridMouseAdapter = new TGridMoveMouseAdapter();
		tPanel.addMouseWheelListener(gridMouseAdapter);
		tPanel.addMouseMotionListener(gridMouseAdapter);
		tPanel.addMouseListener(gridMouseAdapter);
		popupPanelAuto = new TPopupListener(popupCreatePopupMenuPanelAuto(new JMenuItem[]{}));
		popupPanelManual = new TPopupListener(popupCreatePopupMenuPanelManual(new JMenuItem[]{}));
		refreshCurrentPanel();
		mainDialog.pack();
		mainDialog.setSize(1024, 768);
		mainDialog.setLocationRelativeTo(null);
		fileChooser = new JFileChooser(configDirectory);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
	}

	/**
	 * przygotowuje menu kontekstowe popupu wywoływanego po naciśnięciu prawego przycisku myszy na panelu typu auto
	 * @param dodatkowePozycjeMenu dodatkowe pozycje dopisywane przed usuwaniem panelu
	 */
	JPopupMenu popupCreatePopupMenuPanelAuto(JMenuItem dodatkowePozycjeMenu[]) {
		JPopupMenu popupMenuAuto = new JPopupMenu();

		JMenuItem item;

		// zmień nazwę bieżącego panelu
		item = new JMenuItem("Zmień nazwę");
		item.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				onRenameCurrentPanel();
			}
		});
		popupMenuAuto.add(item);

		// ustaw ten panel jako domyślny
		item = new JMenuItem("Ustaw jako główny");
		item.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				setPanelAsDefault(getCurrentPanel());
			}
		});
		popupMenuAuto.add(item);

		// właściwości panelu
		item = new JMenuItem("Właściwości panelu automatycznego...");
		item.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				showPanelProperties(popupPanelAuto.getPopupPosition());
			}
		});
		popupMenuAuto.add(item);

		if (dodatkowePozycjeMenu.length != 0) {
			popupMenuAuto.addSeparator();
			for (JMenuItem item2 : dodatkowePozycjeMenu)
				popupMenuAuto.add(item2);
		}

		popupMenuAuto.addSeparator();
		item = new JMenuItem("Usuń panel");
		item.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				deleteCurrentPanel();
			}
		});
		popupMenuAuto.add(item);
		return popupMenuAuto;
	}

	/**
	 * przygotowuje menu kontekstowe po kliknięciu prawym na panel ręczny
	 * @param dodatkowePozycjeMenu dodatkowe pozycje dopisywane przed usuwaniem panelu
	 */
	JPopupMenu popupCreatePopupMenuPanelManual(JMenuItem dodatkowePozycjeMenu[]) {
		JPopupMenu popupMenuManual = new JPopupMenu();

		JMenuItem item;

		// dodaj klawisz
		item = new JMenuItem("Dodaj klawisz");
		item.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				popupOnManualPanelAddButton();
			}
		});
		popupMenuManual.add(item);

		// zmień nazwę panelu
		item = new JMenuItem("Zmień nazwę");
		item.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				onRenameCurrentPanel();
			}
		});
		popupMenuManual.add(item);

		// ustaw ten panel jako domyślny
		item = new JMenuItem("Ustaw jako główny");
		item.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				setPanelAsDefault(getCurrentPanel());
			}
		});
		popupMenuManual.add(item);

		if (dodatkowePozycjeMenu.length != 0) {
			popupMenuManual.addSeparator();
			for (JMenuItem item2 : dodatkowePozycjeMenu)
				popupMenuManual.add(item2);
		}

		popupMenuManual.addSeparator();
		item = new JMenuItem("Usuń panel");
		item.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				deleteCurrentPanel();
			}
		});
		popupMenuManual.add(item);
		return popupMenuManual;
	}

	/**
	 * zmiana nazwy aktualnego panelu
	 */
	void onRenameCurrentPanel() {
		TCpConfigCodePanel panelCode = new TCpConfigCodePanel();
		String nazwa = panelCode.showModal(currentPanel.getName(), "Nazwa panelu", this);
		if (nazwa.equals(currentPanel.getName()))
			return;
		if (nazwa.length() == 0) {
			showError("Musisz wpisać jakąś nazwę.");
			return;
		}
		// Allowed characters are digits and letters from the tool table plus a space.
		final char dozwoloneZnaki[] = new char[TTools.DIGITSLETTERS.length + 1];
		for (int i = 0; i < TTools.DIGITSLETTERS.length; i++)
			dozwoloneZnaki[i] = TTools.DIGITSLETTERS[i];
		dozwoloneZnaki[dozwoloneZnaki.length - 1] = ' ';
		if (TTools.containsAnyOtherChar(nazwa, dozwoloneZnaki)) {
			showError("Nazwa panelu może sie składac tylko z liter, cyfr i spacji.");
			return;
		}
		// Names must be unique because sub panel buttons refer to panels by name.
		for (TCp2Panel panel : panelsDef) 
			if (panel != currentPanel && panel.getName().equals(nazwa)) {
				showError("Istnieje inny panel o nazwie \""+nazwa+"\".\nNazwy paneli muszą być unikalne.", null);
				return;
			}
		currentPanel.setName(nazwa);
		refreshTreeModel();
		refreshLeftPanel();
	}

	/**
	 * funkcja wywoływana po dodaniu w menu kontekstowym klawisza na panelu manualnym.
	 * dodaje nowy klawisz i jeśli to klawisz "panel ręczny" to odświeża też drzewo panelów
	 */
	private void popupOnManualPanelAddButton() {
		addNewButton();
		// Uses lastCreatedButton because addNewButton always sets it to the button just added.
		if (lastCreatedButton.getButtonType() == ButtonTypeDef.SubPanelManual)		// jeżeli dodany został klawisz "panel ręczny" to odśwież drzewo
			refreshTreeModel();
		refreshCurrentPanel();
	}

	/**
	 * okno właściwości panelu
	 */
	void showPanelProperties(Point pozycjaPopupu) {
		final JDialog dialog = new JDialog(mainDialog);
		dialog.setTitle("Panel automatyczny");
		dialog.setResizable(false);
		dialog.setModal(true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		final TCpConfigPanelAutoGuid panel = new TCpConfigPanelAutoGuid(this);
		dialog.add(panel);
		dialog.pack();
		if (pozycjaPopupu != null) {		// ustaw okno w miejscu popupu, ale tak by nie wychodziło poza ekran
			dialog.setLocation(pozycjaPopupu);
			final Rectangle skala = dialog.getGraphicsConfiguration().getBounds();
			final Rectangle bDialog = dialog.getBounds();
			int x = bDialog.x, y = bDialog.y;
			// Only the right and bottom edges are corrected against the screen size; the left and
			// top are not clamped.
			if (bDialog.x + bDialog.width > skala.width)
				x = skala.width - bDialog.width;
			if (bDialog.y + bDialog.height > skala.height)
				y = skala.height - bDialog.height;
			if (x != bDialog.x || y != bDialog.y)
				dialog.setLocation(x, y);
		} else dialog.setLocationRelativeTo(mainDialog);
		dialog.setVisible(true);
	}

	/**
	 * Wyświetla okno z właściwościami klawiszy auto.
	 */
	void showAutoButtonProperties(Point pozycjaPopupu) {
		final JDialog dialog = new JDialog(mainDialog);
		dialog.setTitle("Klawisze automatyczne");
		dialog.setResizable(false);
		dialog.setModal(true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		final TCpConfigPanelBtnAuto panel = new TCpConfigPanelBtnAuto(this);
		dialog.add(panel);
		dialog.pack();
		if (pozycjaPopupu != null) {		// ustaw okno w miejscu popupu, ale tak by nie wychodziło poza ekran
			dialog.setLocation(pozycjaPopupu);
			final Rectangle skala = dialog.getGraphicsConfiguration().getBounds();
			final Rectangle bDialog = dialog.getBounds();
			int x = bDialog.x, y = bDialog.y;
			if (bDialog.x + bDialog.width > skala.width)
				x = skala.width - bDialog.width;
			if (bDialog.y + bDialog.height > skala.height)
				y = skala.height - bDialog.height;
			if (x != bDialog.x || y != bDialog.y)
				dialog.setLocation(x, y);
		} else dialog.setLocationRelativeTo(mainDialog);
		dialog.setVisible(true);
	}

	/**
	 * odśwież lewy panel, czyli panele listbox i pole tekstowe bieżącego panelu
	 */
	private void refreshLeftPanel() {
		final String nazwy[] = new String[panelsDef.size()];
		for (int i = 0; i < nazwy.length; i++)
			nazwy[i] = panelsDef.get(i).getName();
		leftPanel.setPanelsList(nazwy);
		leftPanel.refreshPanelControls(currentPanel);
	}

	/**
	 * funkcja powoduje wyświetlenie bieżącego panelu
	 */
	void refreshCurrentPanel() {
		tPanel.removeAll();
		tPanel.setDefs(currentPanel);
		final LayoutManager layout = tPanel.getLayout();
		if (layout instanceof TVCpLayout)
			((TVCpLayout)layout).setDefs(currentPanel);
		if (currentPanel.getAutoType() == AutoType.Auto)
			emplaceAutoButtons(currentPanel);		// umieścić klawisze w panelu typu "auto" wg zdefinowanego wzorca
		buttons.clear();
		for (ICp2Button btn : currentPanel.getButtons()) {
			final TCp2Button btnKopia;
			if (btn instanceof TCp2Button)
				btnKopia = (TCp2Button)btn;
			else btnKopia = TCp2Button.createCopy(btn);
			// Buttons not of the concrete class are shown through a copy, so edits to them do not
			// reach the panel's own button objects.
			final TVCpButton button = new TVCpButton(btnKopia, null, this, false);
			buttons.add(button);
			tPanel.add(button.getJButton(), button.getConstraints());
		}
		// przywróć focus zaznaczonego klawisza
		setCurrentFocusedButton();
		// odśwież lewą kolumnę okna
		refreshLeftPanel();
		// obsługa zdarzeń prawego przycisku myszy
		if (currentPanel.getAutoType() == ICp2Panel.AutoType.Auto) {
			// Listeners are swapped on every refresh; removing the other one first avoids both
			// menus being active after a type change.
			tPanel.removeMouseListener(popupPanelManual);
			tPanel.addMouseListener(popupPanelAuto);
		} else if (currentPanel.getAutoType() == ICp2Panel.AutoType.Manual){
			tPanel.removeMouseListener(popupPanelAuto);
			tPanel.addMouseListener(popupPanelManual);
		}
		// wymuś odrysowanie
		tPanel.invalidate();
		tPanel.repaint();
	}

	/**
	 * ustawia focus na zaznaczonym klawiszu
	 */
	private void setCurrentFocusedButton() {
		final TVCpButton b = getCurrentTVCpButton();
		if (b != null)
			b.getJButton().grabFocus();
	}

	/**
	 * umieścić klawisze w panelu typu "auto" wg zdefinowanego wzorca
	 */
	private void emplaceAutoButtons(TCp2Panel panel) {
		ICp2Button.ButtonTypeDef typ;
		// All buttons are rebuilt from the data source on every refresh, so manual edits to an
		// auto panel's buttons do not survive a redraw.
		panel.removeAllButtons();
		try {
			final ICp2Panel.ICp2PanelAutoGuidelines params = panel.getAutoGuidelines();
			for (ICp2PanelDataSource.ICp2ButtonDataSourceInfo info : dataSource.getButtonsByPattern(params.getAutoPattern())) {
				if (info.getButtonType() == ButtonType.Item)
					switch (params.getButtonSecondAction()) {
					case PanelBack:
						typ = ButtonTypeDef.ItemAndBack;
						break;
					case PanelBackToTop:
						typ = ButtonTypeDef.ItemAndBackToTop;
						break;
					default:
						typ = ButtonTypeDef.Item;
						break;
					}
				else typ = ButtonTypeDef.SubPanelAuto;
				final String kod;
				if (info.getButtonAction() instanceof ICp2Pattern)
					kod = ((ICp2Pattern)info.getButtonAction()).toString();
				else kod = (String) info.getButtonAction();
				final String caption;
				// Sub panel buttons show the plain name; only item buttons get the text pattern
				// with substituted fields.
				if (info.getButtonType() == ButtonType.SubPanelAuto)
					caption = info.getName();
				else caption = prepareButtonText(params, info);
				panel.addButton(
						TCp2Button.create(
								typ,		// typ
								null,		// pos
								params.getButtonSizeGr(),
								params.getButtonBackground(),
								params.getButtonForeground(),
								params.getButtonFont(),
								caption,
								kod,
								params.getImageGap(),
								params.getImgScaleType(),
								params.getImgSizeX(),
								params.getImgSizeY(),
								params.getImgSource(),
								""
								)
						);
			}
			relocateAutoButtons(panel, params);
		} catch (ECp2Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * przygotowuje napis do wyświetlenia na klawiszu, na podstawie wzoru w którym pojawiają się zmienne do podstawienia
	 * @param params opis właściwości klawiszy
	 * @param info zawiera info o bieżąco dodawanym klawiszu
	 */
	private String prepareButtonText(ICp2PanelAutoGuidelines params, ICp2ButtonDataSourceInfo info) {
		// Replacements run in order, so "_price_" is replaced before "_price1_" could match it
		// only if the pattern literally contains "_price_"; prices and stock amount are formatted
		// with two decimals, e.g. 100 becomes "100.00".
		return params.getButtonDescriptionPattern().
				replace("_name_", info.getName()).
				replace("_price_", info.getPrice().toStringFormatted("0.00")).
				replace("_price1_", info.getPrice1().toStringFormatted("0.00")).
				replace("_price2_", info.getPrice2().toStringFormatted("0.00")).
				replace("_price3_", info.getPrice3().toStringFormatted("0.00")).
				replace("_price4_", info.getPrice4().toStringFormatted("0.00")).
				replace("_unit_", info.getUnitName()).
				replace("_barcode_", info.getBarcode()).
				replace("_nameShort_", info.getNameShort()).
				replace("_amount_", info.getStockAmount().toStringFormatted("0.00"))
				;
	}

	/**
	 * Ułóż klawisze bez pozycji w siatce panelu wg kierunku z wytycznych.
	 */
	private void relocateAutoButtons(TCp2Panel panel, ICp2PanelAutoGuidelines params) {
		final int xSize = panel.getGridSizeGr().width;
		final int ySize = panel.getGridSizeGr().height;
		final int gap = params.getButtonDistanceGr();
		final int butHeight = params.getButtonSizeGr().height;
		final int butWidth = params.getButtonSizeGr().width;
		int i = 0;
		if (params.getDirection() == ICp2Panel.ICp2PanelAutoGuidelines.Direction.LeftToRight) {
			// The outer loop has no bound; it ends only through the return once every button has a
			// position, and a panel whose grid is narrower than one button still gets one per row.
			for (int y = 0; ; y += butHeight + gap)
				for (int x = 0; x == 0 || x < xSize - butWidth + 1; x += butWidth + gap) {
					// Each slot goes to the first button still lacking a position, so buttons keep
					// their data source order; buttons already positioned are skipped and not
					// counted in i.
					for (ICp2Button b : panel.getButtons())
						if (b.getPosGr() == null) {
							((TCp2Button)b).setPosGr(new Point(x,y));
							i++;
							break;
						}
					// Checked after each slot, also when no unpositioned button was found, which
					// ends the loop once every button has been placed.
					if (i >= panel.getButtons().length)
						return;
				}
		} else if (params.getDirection() == ICp2Panel.ICp2PanelAutoGuidelines.Direction.UpToDown) {
			// Same scheme as the left-to-right branch with axes swapped: columns grow without
			// bound and rows are filled down to the grid height.
			for (int x = 0; ; x += butWidth + gap)
				for (int y = 0; y == 0 || y < ySize - butHeight + 1; y += butHeight + gap) {
					for (ICp2Button b : panel.getButtons())
						if (b.getPosGr() == null) {
							((TCp2Button)b).setPosGr(new Point(x,y));
							i++;
							break;
						}
					if (i >= panel.getButtons().length)
						return;
				}
		}
	}

	/*
	 * 			T W O R Z E N I E   P A N E L I 
	 */

	private void createMainPanel() {
		final JPanel mainPanel = new TMainPanel(new BorderLayout(0, 0));
		mainPanel.add(tPanel, BorderLayout.CENTER);

		// lewa strona okna
		leftPanel = new TCpConfigLeftPanel(this);
		mainPanel.add(leftPanel, BorderLayout.WEST);

		// przyciski
		final JPanel panelPrzyciski = new JPanel(new FlowLayout(FlowLayout.CENTER));
		mainPanel.add(panelPrzyciski, BorderLayout.SOUTH);
		final JButton przyciskOk = new JButton("OK");
		przyciskOk.setToolTipText("Zapamiętuje tę listę paneli jako obowiązującą w programie.");
		przyciskOk.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent zdarzenie) {
				onBtnOk();
			}
		});

		JButton przyciskAnuluj = new JButton("Anuluj");
		przyciskAnuluj.setToolTipText("Zamyka okno i porzuca zmiany.");
		przyciskAnuluj.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent zdarzenie) {
				onBtnCancel();
			}
		});
		JButton przyciskImport = new JButton("Importuj z pliku");
		przyciskImport.setToolTipText("Importuje listę paneli ze wskazanego pliku do edytora.");
		przyciskImport.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent zdarzenie) {
				onBtnImport();
			}
		});
		JButton przyciskExport = new JButton("Eksportuj do pliku");
		przyciskExport.setToolTipText("Eksportuje edytowaną listę paneli do pliku.");
		przyciskExport.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent zdarzenie) {
				onBtnExport();
			}
		});

		panelPrzyciski.add(przyciskImport);
		panelPrzyciski.add(przyciskExport);
		panelPrzyciski.add(przyciskOk);
		panelPrzyciski.add(przyciskAnuluj);

		// stwórz okno dialogowe
		mainDialog = new JDialog();
		mainDialog.add(mainPanel);
		mainDialog.setModal(true);
		mainDialog.setTitle("Konfiguracja paneli z klawiszami");
	}

	/**
	 * funkcje obsługi zdarzeń
	 */
	private void onBtnOk() {
		if (showQuestion("Czy chcesz ZAPISAĆ ZMIANY i zamknąć okno?")) {
			if (savePanels(configProvider))
				mainDialog.setVisible(false);
		}
	}

	private void onBtnCancel() {
		if (showQuestion("Czy chcesz ZREZYGNOWAĆ ZE ZMIAN i zamknąć okno?"))
			mainDialog.setVisible(false);
	}

	private void onBtnImport() {
		fileChooser.setDialogTitle("Odczyt konfiguracji paneli z pliku");
		if (fileChooser.showOpenDialog(mainDialog) == JFileChooser.APPROVE_OPTION) {
			String sciezkaPliku = fileChooser.getSelectedFile().getPath(); 
			final TCp2ConfigProviderXML configProviderImport = new TCp2ConfigProviderXML(sciezkaPliku);
			final ArrayList <TCp2Panel> poprzednie = new ArrayList <TCp2Panel> (panelsDef);
			try {
				importPanels(configProviderImport);
			} catch (ECp2Exception e) {
				showError("Błąd podczas odczytu konfiguracji paneli", e);
				// After a failed import the panels edited before it are put back because
				// importPanels clears the list before a load that throws may have left it empty.
				panelsDef.clear();
				panelsDef.addAll(poprzednie);			// przywróć edytowaną konfigurację paneli
			}
			// After any import the first panel becomes current, not the default one.
			if (panelsDef.size() != 0) {
				currentPanel = panelsDef.get(0);
				refreshTreeModel();
				refreshCurrentPanel();
			}
		}
	}

	private void onBtnExport() {
		fileChooser.setDialogTitle("Zapis konfiguracji paneli do pliku");
		if (fileChooser.showSaveDialog(mainDialog) == JFileChooser.APPROVE_OPTION) {
			final File file = fileChooser.getSelectedFile();
			if (file.exists() && !showQuestion("Plik istnieje, czy nadpisać?"))
				return;
			String path = file.getPath();
			// Appends the extension only when missing, so "panels" is saved as "panels.xml".
			if (!path.endsWith("." + FILE_EXT))
				path = path + "." + FILE_EXT;
			final TCp2ConfigProviderXML wrConfigProviderImport = new TCp2ConfigProviderXML(path);
			exportPanels(wrConfigProviderImport);
		}
	}

	private void importPanels(ICp2ConfigProvider configProvider) throws ECp2Exception {
		final ICp2Panel[] panels = configProvider.load();
		panelsDef.clear();
		for (ICp2Panel p : panels) {
			final TCp2Panel pCopy = TCp2Panel.createCopy(p);
			panelsDef.add(pCopy);
		}
	}

	private void exportPanels(ICp2ConfigProvider configProvider) {
		savePanels(configProvider);
	}

	private boolean savePanels(ICp2ConfigProvider configProvider) {
		try {
			configProvider.save(panelsDef.toArray(new ICp2Panel[panelsDef.size()]));
			return true;
		} catch (ECp2Exception e) {
			showError("Błąd podczas zapisu konfiguracji", e);
			return false;
		}
	}

	void showError(String msg, Throwable e) {
		JOptionPane.showMessageDialog(mainDialog, msg, "", JOptionPane.ERROR_MESSAGE);
	}

	void showError(String msg) {
		JOptionPane.showMessageDialog(mainDialog, msg, "", JOptionPane.ERROR_MESSAGE);
	}

	boolean showQuestion(String msg) {
		return JOptionPane.showConfirmDialog(mainDialog, msg, "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	// implementacja dialogu dla klasy zewnętrznej
	public JDialog getJDialog() {
		return mainDialog;
	}

	// -------  O B S Ł U G A   L E W E G O   P A N E L U  ----------------------

	/**
	 * wybierz panel o podanej nazwie
	 */
	void onSelectPanel(String nazwaPanelu) {
		for (TCp2Panel panel : panelsDef)
			if (panel.getName().equals(nazwaPanelu)) {
				currentPanel = panel;
				refreshCurrentPanel();
				break;
			}
	}

	/**
	 * usuń z rodzica klawisz wywołujący podany panel
	 */
	void onRemovePanelFromParent(TCp2Panel potomek, TCp2Panel rodzic) {
		for (ICp2Button but : rodzic.getButtons())
			if (but.getButtonType() == ButtonTypeDef.SubPanelManual && but.getAction().equals(potomek.getName())) {
				rodzic.removeButton((TCp2Button)but);
				refreshTreeModel();
				onSelectPanel(rodzic);
				refreshCurrentPanel();
				break;
			}

	}

	void onSelectPanel(TCp2Panel panel) {
		currentPanel = panel;
		refreshCurrentPanel();
	}

	// metody dostępne dla klawiszy

	/**
	 * włącza poprawną pracę drag and drop dla wszystkich lub wybranych buttonów. 
	 * @param enable czy włączyć czy wyłączyć 
	 * @param theseDoNotTurnOff tu podaj te, dla których nie chcesz zmieniać stanu. jeśli to pole będzie puste, to stan zmieni się dla wszystkich.
	 */
	void setAllButtonsEnabled(boolean enable, TVCpButton ...theseDoNotTurnOff) {
		for (TVCpButton button : buttons) {
			// With an empty exclusion list every button changes; otherwise each button is compared
			// against the excluded ones one at a time.
			if (theseDoNotTurnOff.length == 0)
				button.setDragDropTransferHandlerEnable(enable);
			else for (TVCpButton but : theseDoNotTurnOff)
				if (button != but)
					button.setDragDropTransferHandlerEnable(enable);
		}
	}

	// metody dostępne dla klas obsługi okien dialogowych
	// -------  P A N E L     P R Z Y C I S K O W Y    ----------------------------

	/**
	 * daj bieżący panel
	 */
	TCp2Panel getCurrentPanel() {
		return currentPanel;
	}

	TCp2Button getCurrentTCp2Button() {
		return currentButton;
	}

	TVCpButton getCurrentTVCpButton() {
		if (currentButton == null)
			return null;
		for (TVCpButton b : buttons)
			if (b.getTCp2Button() == currentButton)
				return b;
		return null;
	}

	/**
	 * usuń bieżący panel
	 */
	void deleteCurrentPanel() {
		try {
			if (panelsDef.size() <= 1) {
				showError("Nie można usunąć jedynego panelu", null);
				return;
			}
			if (!showQuestion("Czy na pewno usunąć bieżący panel?"))
				return;
			panelsDef.remove(currentPanel);
		} finally {
			refreshTreeModel();
			currentPanel = null;
			// The last default panel in list order wins; with none, the first panel is used, which
			// exists because the only remaining panel cannot be deleted.
			for (TCp2Panel panel : panelsDef)			// jeśli jakiś panel jest zdefiniowany jako domyślny, to go przyjmij jako domyślny
				if (panel.isDefault())
					currentPanel = panel;
			if (currentPanel == null)
				currentPanel = panelsDef.get(0);
			refreshCurrentPanel();
		}
	}

	void removeAllButtons() {
		currentPanel.removeAllButtons();
	}

	/**
	 * usuń podany klawisz
	 */
	void removeButton(TCp2Button button) {
		// jeśli usuwany button był zaznaczony lub ostatnio utworzony, to zapomnij go
		if (currentButton == button)
			currentButton = null;
		if (lastCreatedButton == button)
			lastCreatedButton = null;
		// teraz usuń buttona
		currentPanel.removeButton(button);
	}

	/**
	 * stwórz nowy klawisz na bieżącym panelu skopiowany z bieżącego klawisza <br>
	 * jesli nie ma bieżącego to ostatnio bezpośrednio utworzony <br>
	 * jesli nie ma żadnego to domyślny
	 */
	void addNewButton() {
		// jeśli jakiś przycisk jest zaznaczony...
		if (currentButton != null) {
			final TCp2Button buttonNew = TCp2Button.createCopy(currentButton);
			final Point pos = buttonNew.getPosGr();
			// The copy is shifted by one grid square right and down so it does not fully cover the
			// source button.
			pos.translate(1, 1);
			buttonNew.setPosGr(pos);
			getCurrentPanel().addButton(buttonNew);
			currentButton = buttonNew;
			lastCreatedButton = buttonNew;
		// jeśli tylko utworzyliśmy jakiś guzik, to dodaj jego kopię
		} else 	if (lastCreatedButton != null) {
			final TCp2Button buttonNew = TCp2Button.createCopy(lastCreatedButton);
			final Point pos = buttonNew.getPosGr();
			pos.translate(1, 1);
			buttonNew.setPosGr(pos);
			getCurrentPanel().addButton(buttonNew);
			currentButton = buttonNew;
			lastCreatedButton = buttonNew;
		// a jak nigdy nie było ostatniego klawisza, to wtedy stwórz domyślny
		} else {
			// The default button gets no shift, being created fresh rather than copied.
			final TCp2Button buttonNew = TCp2Button.createDefault();
			getCurrentPanel().addButton(buttonNew);
			currentButton = buttonNew;
			lastCreatedButton = buttonNew;
		}

	}

	void addNewPanel() {
		String nazwa = "", pre = "NowyPanel";
		int i = 1;
		while (true) {
			nazwa = String.format(pre+"%d", i);
			boolean nieZnalezionoPanelu = true;
			for (TCp2Panel panel : panelsDef) 
				if (panel.getName().equals(nazwa)) {
					nieZnalezionoPanelu = false;
					break;
				}
			if (nieZnalezionoPanelu)
				break;
			i++;
		}
		final TCp2Panel panel = TCp2Panel.createDefault();
		panel.setName(nazwa);
		currentPanel = panel;
		panelsDef.add(panel);
		refreshTreeModel();
		refreshCurrentPanel();
	}

	void onBtnSelectImage() {
		fileChooser.setDialogTitle("Wybierz obrazek tła");
		final TVCpImagePreviewPanel imagePreview = new TVCpImagePreviewPanel();
		try {
			fileChooser.setAccessory(imagePreview);
			fileChooser.addPropertyChangeListener(imagePreview);
			if (fileChooser.showOpenDialog(mainDialog) == JFileChooser.APPROVE_OPTION) {
				String nazwaPlikuWybrana = fileChooser.getSelectedFile().getPath(); 
				currentPanel.setImageFile(nazwaPlikuWybrana);
			}
		} finally {
			fileChooser.removePropertyChangeListener(imagePreview);
			fileChooser.setAccessory(null);
		}
		refreshCurrentPanel();
	}

	void onBtnSelectImage(TCp2Button button) {
		fileChooser.setDialogTitle("Wybierz obrazek na klawisz");
		final TVCpImagePreviewPanel imagePreview = new TVCpImagePreviewPanel();
		try {
			fileChooser.setAccessory(imagePreview);
			fileChooser.addPropertyChangeListener(imagePreview);
			if (fileChooser.showOpenDialog(mainDialog) == JFileChooser.APPROVE_OPTION) {
				String nazwaPlikuWybrana = fileChooser.getSelectedFile().getPath(); 
				button.setImgFile(nazwaPlikuWybrana);
			}
		} finally {
			fileChooser.removePropertyChangeListener(imagePreview);
			fileChooser.setAccessory(null);
		}
		refreshCurrentPanel();
	}

	/**
	 * pokazuje dialog wyboru koloru
	 */
	Color onBtnSelectColor(Color kolor, String opisColor) {
		// The current button is saved and restored because the modal dialog can change focus and
		// selection while open.
		TCp2Button currButton = currentButton;		// zapamiętaj bieżący klawisz, by go przywrócić po zamknięciu dialogu
		final int alpha = kolor.getAlpha();
		final Color kolorNew = JColorChooser.showDialog(
				mainDialog,
				opisColor,
				kolor
				);
		currentButton = currButton; 
		setCurrentFocusedButton();
		// The chooser drops alpha, so the original transparency is reapplied to the chosen color;
		// cancelling returns the old color.
		if (kolorNew != null)
			return new Color(
					kolorNew.getRed(),
					kolorNew.getGreen(),
					kolorNew.getBlue(),
					alpha
					);
		else return kolor;
	}

	/**
	 * pokazuje dialog wyboru czcionki i zwraca nową czcionkę lub dotychczasową jeśli nie wybrano
	 * @param opisColor tytuł okna
	 */
	Font onBtnSelectFont(Font font, String opisColor) {
		TCp2Button currButton = currentButton;		// zapamiętaj bieżący klawisz, by go przywrócić po zamknięciu dialogu
		Font newFont = TFontChooser.showDialog(null, opisColor, font);
		currentButton = currButton; 
		setCurrentFocusedButton();
		return newFont == null ? font : newFont;
	}

	/**
	 * edycja wzorca bieżącego panelu auto
	 */
	void onBtnEditPattern() {
		final ICp2Pattern pattern = new TCpConfigPatternPanel().showModal(currentPanel.getAutoGuidelines().getAutoPattern(), this);
		((TCp2PanelAutoGuidelines)currentPanel.getAutoGuidelines()).setAutoPattern(pattern);
		refreshLeftPanel();
	}

	/**
	 * ustaw bieżący panel jako domyślny, pozostałe przestają być domyślne
	 */
	void setPanelAsDefault(TCp2Panel panel) {
		// Marks the current panel default but clears every panel other than the argument; callers
		// pass the current panel so both match.
		getCurrentPanel().setDefault(true);
		for (TCp2Panel p : panelsDef)
			if (p != panel)
				p.setDefault(false);
		refreshTreeModel();
		refreshCurrentPanel();
	}

	// daj listę z nazwami paneli
	String[] getPanelsNames() {
		String nazwyPaneli[] = new String[panelsDef.size()];
		for (int i = 0; i < nazwyPaneli.length; i++)
			nazwyPaneli[i] = panelsDef.get(i).getName();
		return nazwyPaneli;
	}

	/**
	 * wczytuje ikonę klawisza wg wskazanego źródła obrazka; przy błędzie odczytu zwraca null
	 */
	ImageIcon getButtonIcon(ImgSource imgSource, String configuredImageSource, String imageSource) {
		if (imgSource == ImgSource.None)
			return null;
		ImageIcon ikona;
		// Barcode sourced images show a bundled sample icon, since the editor has no real goods
		// images.
		if (imgSource == ImgSource.AutoByBarcode) {
			final URL urlIkony = getClass().getResource("/pl/com/galnolix/utilities/swing/cardpanels2/samplebuttonicon.png");		// URL do pliku ze zdjeciem ikony przykładowej
			ikona = new ImageIcon(urlIkony);
		} else 
			try {
				// Paths starting with "/" are read as classpath resources, others as files; any
				// read error gives null, meaning no icon.
				if (imageSource.startsWith("/")) {
					final URL urlIkony = getClass().getResource(imageSource);
					ikona = new ImageIcon(urlIkony);
				} else {
					final BufferedImage image = ImageIO.read(new File(imageSource));
					ikona = new ImageIcon(image);
				}
			} catch (Exception e1) {
				ikona = null;
			}
		return ikona;
		}

	// metody dostępne dla GridPanela

	TVCpGridPanel getGridPanel() {
		return tPanel;
	}

	// obsługa panelu typu manual
	
	/**
	 * przebuduj drzewo na podstawie informacji o bieżących panelach
	 */
	void refreshTreeModel() {
		// Children are copied into a list before removal so removing does not shift the indexes
		// being iterated.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treePanelModel.getRoot(); 
		ArrayList <DefaultMutableTreeNode> temp = new ArrayList <DefaultMutableTreeNode> ();
		for (int i = 0; i < root.getChildCount(); i ++)
			temp.add((DefaultMutableTreeNode)root.getChildAt(i));
		for (DefaultMutableTreeNode node : temp)
			treePanelModel.removeNodeFromParent(node);
		
		// 1. oznacz panele jako nie użyte w drzewie
		for (TCp2Panel panel : panelsDef)			
			panel.setTreePanelNotUsed(false);
		
		// 2. stwórz drzewo i przy okazji ustaw właściwości które pozwolą określić, co jest nie użyte w drzewie
		final ArrayList <TCp2Panel> uzywane = new ArrayList <TCp2Panel> ();
		uzywane.addAll(panelsDef);
		// Only the first default panel found becomes the root of the reachable tree.
		for (TCp2Panel panel : panelsDef)			// najpierw dodaj panel domyślny (+ jego dzieci rekurencyjnie)
			if (panel.isDefault()) {
				addPanelsByButtonsRecursively(panel, root, uzywane);
				break;
			}
		
		// 3. teraz dodaj wszystkie panele, które jeszcze nie są dodane
		final ArrayList <TCp2Panel> pozostale = new ArrayList <TCp2Panel> ();
		pozostale.addAll(uzywane);
		// Every panel not reached from the default one is flagged as unused and added as its own
		// top level branch, still skipping ones already added by an earlier branch.
		for (TCp2Panel panel : uzywane) {
			panel.setTreePanelNotUsed(true);
			if (pozostale.contains(panel))
				addPanelsByButtonsRecursively(panel, root, pozostale);
		}
	}
	

	/**
	 * Dodaje do drzewa skatalogowanych paneli rekurencyjnie po podpaneleach na klawiszach
	 * @param root węzeł, pod który dodawany jest panel
	 * @param potomki lista paneli jeszcze nie dodanych do drzewa
	 */
	void addPanelsByButtonsRecursively(TCp2Panel panel, DefaultMutableTreeNode root, ArrayList <TCp2Panel> potomki) {
		// zabezpiecz się przed zapętleniem
		if (checkIfPanelExistsInPath(panel, root))
			treePanelModel.insertNodeInto(new DefaultMutableTreeNode(new TTreeRecurseConflict(panel)), root, root.getChildCount());
		else {
			// standardowe dodawanie panelu z rodzicem i rekurencyjnie jego podpaneli z klawiszy
			final DefaultMutableTreeNode t = new DefaultMutableTreeNode(panel);
			treePanelModel.insertNodeInto(t, root, root.getChildCount());
			// Removing from the pending list keeps step 3 of refreshTreeModel from adding this
			// panel again as a top level node.
			potomki.remove(panel);			// panel jest już w drzewie, nie dodawaj go ponownie
			if (panel.getAutoType() == AutoType.Manual)
				for (ICp2Button btn : panel.getButtons())
					if (btn.getButtonType() == ButtonTypeDef.SubPanelManual)
						for (TCp2Panel potomek : panelsDef)
							if (potomek.getName().equals(btn.getAction())) {
								addPanelsByButtonsRecursively(potomek, t, potomki);
								break;
							}
		}
	}

	/**
	 * pomocnicza funkcja do funkcji rekurencyjnej, której zadaniem jest dodawać panele do drzewa opierając się na tym, co jest na klawiszach paneli
	 * miała pomóc, zeby sobie poradzić ze spętleniem paneli:
	 * panel A wywołuje panel B a panel B wywołuje A
	 */
	private boolean checkIfPanelExistsInPath(TCp2Panel panel, DefaultMutableTreeNode dziadek) {
		// przeleć po wszystkich węzłach ścieżki
		for (TreeNode n : dziadek.getPath())
			if (n instanceof DefaultMutableTreeNode) {
				final DefaultMutableTreeNode nd = (DefaultMutableTreeNode)n;
				if (nd.getUserObject() instanceof TCp2Panel)
					// stwierdź czy wskazywany panel jest w węźle
					if (panel == (TCp2Panel)nd.getUserObject())
						return true;
			}
		return false;
	}

	/**
	 * przygotuj model drzewa paneli i wypełnij go
	 */
	TreeModel getTreePanelsModel() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Panele", true);
		// The model is created only once and later rebuilt in place, so a tree already bound to it
		// keeps seeing updates; the new root node is discarded on later calls.
		if (treePanelModel == null)
			treePanelModel = new DefaultTreeModel(root);
		refreshTreeModel();
		return treePanelModel;
	}

	/**
	 * zwraca renderer obsługujący ikonki obrazujące enumy typu auto i manual
	 */
	TreeCellRenderer getTreeCellRenderer() {
		return new TreeCellRenderer();
	}

	// ------  D R A G   A N D   D R O P ------
	private class TDragDropTransferHandlerImport extends TransferHandler {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean canImport(TransferSupport support) {
			TVCpButton button = null;
			try {
				// Anything not carrying a dragged button is refused, and the drop gap is redrawn
				// on each hover to follow the cursor.
				button = (TVCpButton) support.getTransferable().getTransferData(TVCpButton.getDragDropDataFlavor());
			} catch (Exception e) {
				return false;
			}
			// bieżąco przesunąć lukę
			final Rectangle r = ((TVCpLayout)tPanel.getLayout()).getRectByPointPx(
					support.getDropLocation().getDropPoint().x,
					support.getDropLocation().getDropPoint().y,
					button.getConstraints().getSizeXGr(),
					button.getConstraints().getSizeYGr(),
					button.getDragDropOffsetPx().x,
					button.getDragDropOffsetPx().y
					);
			tPanel.setDropRectAndRepaint(r, EDragMode.move);
			return true;
		}

		@Override
		public boolean importData(TransferSupport support) {
			TVCpButton b = null;
			try {
				Transferable t = support.getTransferable();
				b = (TVCpButton) t.getTransferData(TVCpButton.getDragDropDataFlavor());
				final Point pos = ((TVCpLayout)tPanel.getLayout()).getButtonPosByPointGr(
						support.getDropLocation().getDropPoint().x,
						support.getDropLocation().getDropPoint().y,
						b.getDragDropOffsetPx().x,
						b.getDragDropOffsetPx().y
						);
				// Only the grid position changes; the button keeps its size and panel.
				b.getTCp2Button().setPosGr(pos);
			} catch (Exception e) {
				return false;
			}
			super.importData(support);
			return true;
		}
	}

	private class TDataSource implements ICp2PanelDataSource {
		@Override
		public Iterable <ICp2ButtonDataSourceInfo> getButtonsByPattern(ICp2Pattern pattern) throws ECp2Exception {
			final ArrayList <ICp2ButtonDataSourceInfo> fakeData = new ArrayList <ICp2ButtonDataSourceInfo> ();
			// Always returns ten sample goods regardless of pattern: codes 123456 to 123465,
			// prices 100 to 109, stock 0 to 9, so the editor can preview auto panels without real
			// data.
			for (int i = 0; i < 10; i++) {
				final String kod = String.valueOf(123456+i);
				String name = String.format("Towar %d", i+1);
				String nameShort = String.format("Tow. %d", i+1);
				INumber price = TNumbersFactory.HUNDRED.add(TNumbersFactory.createNumber(i));
				INumber amount = TNumbersFactory.createNumber(i);
				fakeData.add(
						new TCp2ButonDataSourceInfo(kod, name, nameShort, price, price, price, price, price, "szt.", kod, amount)
						);
			}
			return fakeData;
		}
	}

	// ----------------  M O U S E   L I S T E N E R ---------------------

	private class TGridMoveMouseAdapter extends MouseAdapter {
		private EDragMode dragMode = EDragMode.none;
		private Point dragStartPx = new Point(0,0);
		private Point gridOffsetPx = new Point(0,0);

		public void mousePressed(MouseEvent e) {
			if (e.getButton() != MouseEvent.BUTTON1)
				return;
			// Grid moving and resizing are only available on auto panels; manual panels use drag
			// and drop of buttons instead.
			if (currentPanel.getAutoType() != ICp2Panel.AutoType.Auto)
				return;
			final EDragMode akcja = calculateDragMode(e);
			if (akcja != EDragMode.none) {
				dragMode = akcja;
				dragStartPx = e.getPoint();
				if (akcja == EDragMode.resize)
					tPanel.setResizeRectPosPx(e.getPoint());
				if (akcja == EDragMode.move)
					gridOffsetPx = currentPanel.getGridOffsetPx();
				tPanel.setDragGridMode(akcja);
				tPanel.repaint();
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (currentPanel.getAutoType() != ICp2Panel.AutoType.Auto)
				return;
			if (dragMode == EDragMode.resize) {
				final Dimension wielkoscGr = currentPanel.getAutoGuidelines().getButtonSizeGr();
				final int wielkoscPx = currentPanel.getSquareSizePx();
				final int offsetLeftPx = currentPanel.getGridOffsetPx().x;
				final int offsetTopPx = currentPanel.getGridOffsetPx().y;
				// Keeps the resize corner at least one square from the grid origin.
				int xPx = e.getPoint().x < offsetLeftPx + wielkoscPx ? offsetLeftPx + wielkoscPx : e.getPoint().x;
				int yPx = e.getPoint().y < offsetTopPx + wielkoscPx ? offsetTopPx + wielkoscPx : e.getPoint().y;
				// siatka nie może być mniejsza niż rozmiar klawisza
				if (e.getPoint().x < offsetLeftPx + wielkoscPx * wielkoscGr.width)
					xPx = offsetLeftPx + wielkoscPx * wielkoscGr.width;
				if (e.getPoint().y < offsetTopPx + wielkoscPx * wielkoscGr.height)
					yPx = offsetTopPx + wielkoscPx * wielkoscGr.height;
				final Point p = new Point(xPx, yPx);
				tPanel.setResizeRectPosPx(p);
				// Pixel size is rounded to the nearest whole square; e.g. square 20 px, offset 0
				// and mouse at 49 px give (49 + 10) / 20 = 2 squares.
				final Dimension rozmiarOczko = new Dimension(
						(p.x - offsetLeftPx + wielkoscPx/2) / wielkoscPx,
						(p.y - offsetTopPx + wielkoscPx/2) / wielkoscPx
						);
				currentPanel.setGridSizeGr(rozmiarOczko);
				refreshCurrentPanel();
			} else if (dragMode == EDragMode.move) {
				// Moves relative to the offset saved at press time, not to the previous drag
				// event, so drift does not accumulate.
				int gridXPx = gridOffsetPx.x, gridYPx = gridOffsetPx.y ;
				Point d = new Point (
						e.getPoint().x - dragStartPx.x,
						e.getPoint().y - dragStartPx.y
						);
				gridXPx += d.x;
				gridYPx += d.y;
				// The grid offset is clamped so the grid never moves left or above the panel's
				// origin.
				if (gridXPx < 0) gridXPx = 0; 
				if (gridYPx < 0) gridYPx = 0; 
				currentPanel.setGridOffsetPx(new Point(gridXPx, gridYPx));
				refreshCurrentPanel();
			}
		}

		public void mouseMoved(MouseEvent e){
			if (currentPanel.getAutoType() != ICp2Panel.AutoType.Auto)
				return;
			updateCursor(e);
		}

		private void updateCursor(MouseEvent e) {
			final EDragMode akcja = calculateDragMode(e);
			switch (akcja) {
			case resize: 
				e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				break;
			case move:
				e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				break;
			default:
				e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				break;
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (currentPanel.getAutoType() != ICp2Panel.AutoType.Auto)
				return;
			if (dragMode == EDragMode.resize)
				tPanel.setResizeRectPosPx(null);
			dragMode = EDragMode.none;
			tPanel.setDragGridMode(EDragMode.none);
			tPanel.repaint();
		}

		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			// Zoom is blocked while a move or resize drag is in progress, since both use the
			// square size in their pixel math.
			if (dragMode == EDragMode.none) {
				int znak = e.getWheelRotation();
				final int sqrPx = getCurrentPanel().getSquareSizePx();
				// The square size stays strictly above 8 px; a wheel step that would reach 8 or
				// less is ignored.
				if (sqrPx + znak > 8) {			// ogranicz wartość sqr do przedziału (8;inf)
					getCurrentPanel().setSquareSizePx(sqrPx + znak);
					refreshCurrentPanel();
				}
				updateCursor(e);
			}
		}

		/**
		 * określa tryb przeciągania wg pozycji myszy
		 */
		private EDragMode calculateDragMode(MouseEvent e) {
			final TVCpLayout layout = (TVCpLayout)tPanel.getLayout();
			final Rectangle prostokatSiatki = layout.getGridAreaPx();
			// powiększ siatkę
			if (layout.getResizeRect().contains(e.getX(), e.getY()))
				return EDragMode.resize;
			// przesuń siatkę
			if (prostokatSiatki.contains(e.getX(), e.getY()))
				return EDragMode.move;
			return EDragMode.none;
		}
	}

	/**
	 * klasa używana do wyświetlenia ostrzeżenia zapętlenia wywołania paneli (np. panel A wywołuje B, który wywołuje A)
	 */
	private class TTreeRecurseConflict {
		private final TCp2Panel panel;
		private TTreeRecurseConflict(TCp2Panel panel) {
			this.panel = panel;
		}
		@Override
		public String toString() {
			return panel.getName() + " (zapętlenie!)";
		}
	}

	/**
	 * renderer z ikonkami
	 */
	private class TreeCellRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;
		private Icon iPanelAuto = new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/panel_auto.png"));
		private Icon iPanelAutoDefault = new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/panel_auto_default.png"));
		private Icon iPanelManual = new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/panel_manual.png"));
		private Icon iPanelManualDefault = new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/panel_manual_default.png"));
		private Icon iPanelAutoNotUsed = new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/panel_auto_nieuzywany.png"));
		private Icon iPanelManualNotUsed = new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/panel_manual_nieuzywany.png"));
		private Icon iExclamation = new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/wykrzyknik.png"));

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {

			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			if (value instanceof DefaultMutableTreeNode) {
				Object data = ((DefaultMutableTreeNode)value).getUserObject();
				// dobierz ikonę do rodzaju węzła
				if (data instanceof TCp2Panel) {
					TCp2Panel panel = (TCp2Panel) data;
					if (panel.getAutoType() == AutoType.Auto) {
						if (panel.isDefault())
							setIcon(iPanelAutoDefault);
						else if (panel.getTreePanelNotUsed()) {
							setIcon(iPanelAutoNotUsed);
							this.setToolTipText("Uwaga! Panel nie jest wywoływany żadną ścieżką z panelu domyślnego!");
						} else setIcon(iPanelAuto);
					} else {
						if (panel.isDefault())
							setIcon(iPanelManualDefault);
						else if (panel.getTreePanelNotUsed()) {
							setIcon(iPanelManualNotUsed);
							this.setToolTipText("Uwaga! Panel nie jest wywoływany żadną ścieżką z panelu domyślnego!");
						} else setIcon(iPanelManual);
					}
				} else if (data instanceof TTreeRecurseConflict) {
					setIcon(iExclamation);
					this.setToolTipText("Uwaga! zapętlenie wywołania paneli (np. panel A wywołał B, który znów wywołuje A).");
				}
			}

			return this;
		}
	}

	private class TMainPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private TMainPanel(LayoutManager layout) {
			super(layout);
		}

	}
}
