package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Button.ButtonTypeDef;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Panel.AutoType;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Panel.ICp2PanelAutoGuidelines;
import pl.com.galnolix.utilities.swing.cardpanels2.TVCpGridPanel.EDragMode;

/**
 * Klawisz Grid CardPanel2
 */
class TVCpButton {

	private static final int RESIZE_MARIGIN = 5;
	private final TCp2Button cfgButton;
	private final TJButton jButton;
	private final TVCardPanelsManager manager;
	private final TCpConfigCardPanelsManager configManager;
	private final TVCpLayoutConstraints constraints;
	private Image image = null; // obrazek klawisza
	private Point dragOffsetPx = new Point(0,0); // offset punktu, w którym pochwycono klawisz
	private static DataFlavor dragDataFlavor = new DataFlavor(TVCpButton.class, "Card panels button");
	private TPopupListener popupListener = null;
	private enum EResizeType { horizontal, vertical, both, none };

	/**
	 * Konstruktor
	 * @param cfgButton definicja klawisza
	 * @param manager menedżer
	 */
	TVCpButton(TCp2Button cfgButton, TVCardPanelsManager manager, final TCpConfigCardPanelsManager configManager, boolean focusable) {

		this.cfgButton = cfgButton;
		this.manager = manager;
		this.configManager = configManager;

		constraints = new TVCpLayoutConstraints(
				this.cfgButton.getPosGr().x,
				this.cfgButton.getPosGr().y,
				this.cfgButton.getSizeGr().width,
				this.cfgButton.getSizeGr().height);

		jButton = new TJButton();
		jButton.setOpaque(true);
		jButton.setFocusable(focusable);
		jButton.setFocusPainted(false);
		jButton.setRolloverEnabled(false);
		jButton.setText(this.cfgButton.getDescription());
		jButton.setBackground(this.cfgButton.getBackground());
		jButton.setForeground(this.cfgButton.getForeground());
		jButton.setFont(this.cfgButton.getFont());
		jButton.setToolTipText(getToolTipText());
		jButton.setVerticalAlignment(JButton.CENTER);
		jButton.setHorizontalAlignment(JButton.CENTER);

		// Reaguj na wciśnięcie klawisza
		if(this.manager != null)
			jButton.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						TVCpButton.this.manager.onButtonPressed(TVCpButton.this.cfgButton.getButtonType(), TVCpButton.this.cfgButton.getAction());
					}
				}
		);

		// Jeśli konfigurujemy panel
		if(this.configManager != null) {

			/* Utwórz popup menu odpowiednie do panelu ręcznego / auto */
			JPopupMenu popupMenu;
			// Automatic panels get only the "properties of automatic buttons" menu. Manual panels
			// also get the switch-panel, copy and delete actions.
			if(this.configManager.getCurrentPanel().getAutoType() == AutoType.Auto) {
				popupMenu = popupCreatePopupMenuForBtnAuto();
			}
			else {
				popupMenu = popupCreatePopupMenuForBtnManual();
			}

			/* Dodaj listener który wyświetli popupMenu kiedy użytkownik kliknie prawym klawisz myszy */
			popupMenu.setLightWeightPopupEnabled(true);
			popupListener = new TPopupListener(popupMenu);
			jButton.addMouseListener(popupListener);

			// Ustaw transfer handler obsługujący drag&drop
			jButton.setTransferHandler(new TDragDropTransferHandlerExport());
			// Obsłuż mouse-click dla drag&drop
			jButton.addMouseListener(new TDragDropMouseAdapter());
			// Ułatw zmianę rozmiaru klawisza
			TResizeMouseMotionAdapter mouseMotionListener = new TResizeMouseMotionAdapter();
			// The same adapter is registered for both motion and press/release events, because
			// resizing needs mousePressed, mouseDragged and mouseReleased to share resizeType.
			jButton.addMouseMotionListener(mouseMotionListener);
			// Obsłuż zmianę rozmiaru klawisza
			jButton.addMouseListener(mouseMotionListener);
		}

		// Dodaj listener focusa tylko, jeśli to klawisz lokalny (focusable=true)
		if(jButton.isFocusable()) {
			jButton.addFocusListener(
				new FocusListener() {
					Border border;
					@Override
					public void focusGained(FocusEvent e) {
						JComponent jComp = (JComponent)e.getComponent();
						// The current border is saved so that focusLost can restore it after the
						// blue focus frame is removed.
						border = jComp.getBorder();
						jComp.setBorder(BorderFactory.createCompoundBorder(null,
								BorderFactory.createLineBorder(Color.BLUE, (TVCpButton.this.manager==null ? 2 : 2))));
						jComp.revalidate();
					}
					@Override
					public void focusLost(FocusEvent e) {
						JComponent jComp = (JComponent)e.getComponent();
						jComp.setBorder(border);
						jComp.revalidate();
					}
			});
			// Dodaj listener klawiszy (ENTER i strzałki) tylko dla klawiszy lokalnych
			jButton.addKeyListener(new TLocKeyListener(jButton));
		}

		// Pobierz obrazek wzoru
		switch(this.cfgButton.getButtonType()) {
		case Item:
		case ItemAndBack:
		case SubPanelAuto:
		case SubPanelManual:
		case ItemAndBackToTop:
			ImageIcon imageIcon = null;
			// The runtime manager takes priority. configManager supplies the icon only when the
			// button is created without a runtime manager.
			if(manager != null)
				imageIcon = this.manager.getButtonIcon(this.cfgButton.getImgSource(), this.cfgButton.getAction(), this.cfgButton.getImgFile());
			else if(configManager != null) {
				imageIcon = this.configManager.getButtonIcon(this.cfgButton.getImgSource(), this.cfgButton.getAction(), this.cfgButton.getImgFile());
			}
			if(imageIcon != null) {
				this.image = imageIcon.getImage();
				jButton.setVerticalTextPosition(AbstractButton.BOTTOM);
				jButton.setHorizontalTextPosition(AbstractButton.CENTER);
				jButton.setIconTextGap(this.cfgButton.getImageGap());
			}
			break;
		}
	}

	/**
	 * 	Tworzy menu kontekstowe dla konfiguracji ręcznej klawisza.<br/>
	 * 1. Przełącz na panel (tylko dla klawisza otwierającego panel ręczny)<br/>
	 * 2. Utwórz kopię klawisza i umieść ją wyraźnie, ale nie daleko od oryginału<br/>
	 * 3. Usuń<br/>
	 * 4. Ustawienia, które wyświetli okienko właściwości klawisza
	 * @return popup menu
	 */
	private JPopupMenu popupCreatePopupMenuForBtnManual() {
		final JPopupMenu popup = new JPopupMenu();

		/* Otwórz zawartość */
		if(cfgButton.getButtonType() == ButtonTypeDef.SubPanelManual) {
			JMenuItem menuItem = new JMenuItem("<HTML>Prze\u0142\u0105cz na panel \""+cfgButton.getAction()+"\"");
			menuItem.setToolTipText("Otwiera panel, kt\u00f3ry jest przydzielony do tego klawisza.");
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					configManager.onSelectPanel(cfgButton.getAction());
				}
			});
			popup.add(menuItem);
		}

		/* Utwórz kopię klawisza */
		JMenuItem menuItem = new JMenuItem("Utw\u00f3rz kopi\u0119");
		menuItem.setToolTipText("<HTML>Tworzy na panelu nowy klawisz,<br>kt\u00f3ry jest kopi\u0105 tego, nad kt\u00f3rym<br>w\u0142a\u015bnie si\u0119 zastanawiasz.");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TVCpButton.this.popupOnManualDuplicate();
			}
		});
		popup.add(menuItem);

		/* Usuń */
		menuItem = new JMenuItem("Usu\u0144");
		menuItem.setToolTipText("Usuwa ten klawisz z panelu.");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TVCpButton.this.popupOnManualDelete();
			}
		});
		popup.add(menuItem);

		/* Ustawienia */
		menuItem = new JMenuItem("W\u0142a\u015bciwo\u015bci...");
		menuItem.setToolTipText("<HTML>Otwiera okno, w kt\u00f3rym mo\u017cesz ustawi\u0107<br>wygl\u0105d tego klawisza i zadecydowa\u0107,<br>co ma on wywo\u0142ywa\u0107.");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TVCpButton.this.popupOnManualProperties(e);
			}
		});
		popup.add(menuItem);

		return popup;
	}

	/**
	 * 	Metoda wywołana, kiedy użytkownik wybrał z menu "Usuń" dla klawisza ręcznego
	 */
	private void popupOnManualDelete() {
		configManager.removeButton(cfgButton);
		configManager.refreshTreeModel();
		configManager.refreshCurrentPanel();
	}

	/**
	 * 	Metoda wywołana, kiedy użytkownik wybrał z menu "Utwórz kopię" dla klawisza ręcznego
	 */
	private void popupOnManualDuplicate() {
		TCp2Button copyCfgButton = TCp2Button.createCopy(cfgButton);
		Point p = copyCfgButton.getPosGr();
		// The copy is moved one grid square right and one down, so it is visibly separate from the
		// original.
		p.translate(1, 1);
		copyCfgButton.setPosGr(p);
		configManager.getCurrentPanel().addButton(copyCfgButton);
		configManager.refreshTreeModel();
		configManager.refreshCurrentPanel();
	}

	/**
	 * 	Metoda wywołana, kiedy użytkownik wybrał z menu "Właściwości" dla klawisza ręcznego
	 * @param e zdarzenie
	 */
	private void popupOnManualProperties(ActionEvent e) {
		JDialog dialog = new JDialog(configManager.getJDialog());
		dialog.setTitle("W\u0142a\u015bciwo\u015bci klawisza");
		dialog.setResizable(false);
		dialog.setModal(true);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.add(new TCpConfigPanelBtnManual(configManager, this));
		dialog.pack();
		// The dialog opens where the popup menu was shown. It is then pushed back left or up if it
		// would run past the right or bottom edge of the screen it is on.
		dialog.setLocation(popupListener.getPopupPosition());
		Rectangle dispBounds = dialog.getGraphicsConfiguration().getBounds();
		Rectangle dialogBounds = dialog.getBounds();
		int x = dialogBounds.x; int y = dialogBounds.y;
		if(dialogBounds.x + dialogBounds.width > dispBounds.x + dispBounds.width) x = dispBounds.x + dispBounds.width - dialogBounds.width;
		if(dialogBounds.y + dialogBounds.height > dispBounds.y + dispBounds.height) y = dispBounds.y + dispBounds.height - dialogBounds.height;
		if(x != dialogBounds.x || y != dialogBounds.y)
			dialog.setLocation(x, y);
		// The dialog is modal, so the refresh calls below run only after it has closed.
		dialog.setVisible(true);
		configManager.refreshTreeModel();
		configManager.refreshCurrentPanel();
	}

	/**
	 * 	Tworzy menu kontekstowe dla konfiguracji automatycznej klawisza.<br/>
	 * 1. Ustawienia, które wyświetli okienko właściwości klawisza<br/>
	 * @return popup menu
	 */
	private JPopupMenu popupCreatePopupMenuForBtnAuto() {
		final JPopupMenu popup = new JPopupMenu();

		JMenuItem menuItem = new JMenuItem("W\u0142a\u015bciwo\u015bci klawiszy automatycznych...");
		menuItem.setToolTipText("<HTML>Otwiera okno, w ktorym mo\u017cesz ustawi\u0107<br>wygl\u0105d tego klawisza i zadecydowa\u0107,<br>wed\u0142ug jakiego wzorca maj\u0105 by\u0107 dodawane<br>te klawisze przez program na panel.");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TVCpButton.this.popupOnAutoProperties(e);
			}
		});
		popup.add(menuItem);

		return popup;
	}

	/**
	 * 	Wywoływane, kiedy user wybrał w menu kontekstowym "właściwości klawiszy automatycznych...".<br/>
	 * Wyświetla okno właściwości klawiszy automatycznych.
	 * @param e zdarzenie
	 */
	private void popupOnAutoProperties(ActionEvent e) {
		configManager.showAutoButtonProperties(popupListener.getPopupPosition());
	}

	/**
	 * Zgromadzone constrainty dla LayoutManager'a
	 * @return zwraca obiekt TVCpLayoutConstraints
	 */
	TVCpLayoutConstraints getConstraints() {
		return constraints;
	}

	/**
	 * Zwraca obiekt JButton
	 * @return obiekt JButton
	 */
	JButton getJButton() {
		return jButton;
	}

	/**
	 * Zwraca obiekt TCp2Button
	 * @return obiekt TCp2Button
	 */
	TCp2Button getTCp2Button() {
		return cfgButton;
	}

	/**
	 * Zwraca offset punktu, w którym pochwycono klawisz
	 * @return obiekt Point offsetu
	 */
	Point getDragDropOffsetPx() {
		return dragOffsetPx;
	}

	/**
	 * Zwraca dataFlavor używany podczas drag&drop.
	 * @return obiekt DataFlavor.
	 */
	static DataFlavor getDragDropDataFlavor() {
		return dragDataFlavor;
	}

	/**
	 * Wyłącza lub włącza obsługę drag&drop dla tego klawisza.
	 * @param enable jeśli true, drag&drop jest włączony.
	 */
	void setDragDropTransferHandlerEnable(boolean enable) {
		// Drag and drop applies only in configuration mode. Without configManager this call
		// changes nothing.
		if(configManager != null) {
			if(enable) {
				jButton.setTransferHandler(new TDragDropTransferHandlerExport());
			}
			else {
				jButton.setTransferHandler(null);
			}
		}
	}

	/**
	 * 	Zwraca obiekt skalowanego Icon'a image tego klawisza.<br/>
	 *	UWAGA: raczej należy go cache'ować, gdyż przeskalowanie zachodzi ZA KAZDYM RAZEM, kiedy jest wywoływane!
	 * @param currentSizePx gdy przekazane, zostanie użyte do skalowania obrazka.
	 * @return skalowany obrazek.
	 */
	private Icon getScaledIcon(Rectangle currentSizePx) {
		switch(cfgButton.getImgScaleType()) {
		// Any scale type not listed falls through to the unscaled image.
		default:
		case None: return new ImageIcon(image);
		case ButtonSize: return new ImageIcon(image.getScaledInstance(currentSizePx.width, currentSizePx.height, Image.SCALE_DEFAULT));
		case UserDefined: return new ImageIcon(image.getScaledInstance(cfgButton.getImgSizeX(), cfgButton.getImgSizeY(), Image.SCALE_DEFAULT));
		case ButtonSizeWithAspect:
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			// The aspect is kept as an integer in thousandths so the later scaling stays in
			// integer arithmetic. Example: 300x200 gives 1500. The image size must be known and
			// its height nonzero here, because getWidth/getHeight with a null observer return -1
			// for an image that has not loaded yet.
			int aspect = width * 1000 / height;
			// When the image already matches the button size exactly, it is used as is and no
			// scaled copy is made.
			if(width == currentSizePx.getWidth() && height == currentSizePx.getHeight()) {
			    return new ImageIcon(image);
			}
			else {
				int scaledW = (int)currentSizePx.getWidth();
				// Keeps the image's width-to-height ratio by first fitting the width and then
				// shrinking both sides if the height overflows. Example: a 200x100 image (aspect
				// 2000) in a 90x60 button gives scaledW 90 and scaledH 45, which fits. In a 150x40
				// button the height 75 overflows, so scaledH becomes 40 and scaledW becomes 80.
				int scaledH = scaledW * 1000 / aspect;
				if(scaledH > currentSizePx.getHeight()) {
					scaledH = (int)currentSizePx.getHeight();
					scaledW = scaledH * aspect / 1000;
				}
				return new ImageIcon(image.getScaledInstance(scaledW, scaledH, Image.SCALE_DEFAULT));
			}
		}
	}

	/**
	 * Wylicza, która zmiana rozmiaru zachodzi
	 * @param e mouse event
	 * @return zmiana rozmiaru
	 */
	private EResizeType calculateResizeType(MouseEvent e) {
		// The resize zone is the last RESIZE_MARIGIN pixels on the right and bottom edges. The
		// bottom-right corner is checked first so that it gives both directions and not just one.
		// Example: with a width of 80, x values of 76 to 79 fall in the horizontal zone.
		if(e.getX() > (e.getComponent().getWidth() - RESIZE_MARIGIN) &&
				e.getY() > (e.getComponent().getHeight() - RESIZE_MARIGIN)) {
			return EResizeType.both;
		}
		else if(e.getX() > (e.getComponent().getWidth() - RESIZE_MARIGIN)) {
			return EResizeType.horizontal;
		}
		else if(e.getY() > (e.getComponent().getHeight() - RESIZE_MARIGIN)) {
			return EResizeType.vertical;
		}
		else
			return EResizeType.none;
	}

	/**
	 * 	Obiekt do przenoszenia (drag'n'dropp) klawiszy pomiędzy panelami (ZWYKLE TYLKO W KONFIGURACJI).
	 */
	private class TDragDropTransferrable implements Transferable {
		private final TVCpButton button;
		private TDragDropTransferrable(TVCpButton button) {
			this.button = button;
		}
		@Override public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{getDragDropDataFlavor()}; }
		@Override public boolean isDataFlavorSupported(DataFlavor flavor) {
			// Any flavor whose representation class is TVCpButton is accepted, not only the
			// instance returned by getDragDropDataFlavor.
			if(flavor.getRepresentationClass() == TVCpButton.class)
				return true;
			return false;
		}
		@Override public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if(flavor.getRepresentationClass() == TVCpButton.class)
				return button;
			throw new UnsupportedFlavorException(flavor);
		}
	}

	/**
	 * 	Mod używany podczas drag'n'dropp (ZWYKLE TYLKO W KONFIGURACJI).
	 */
	private class TDragDropTransferHandlerExport extends TransferHandler {
		private static final long serialVersionUID = 1L;

		@Override public int getSourceActions(JComponent c) { return TransferHandler.MOVE; }

		@Override public Transferable createTransferable(JComponent c) { return new TDragDropTransferrable(TVCpButton.this); }

		@Override
		public void exportDone(JComponent c, Transferable t, int action) {
			// Undoes what mousePressed in TDragDropMouseAdapter did. This runs whether the drop
			// succeeded or not, so the button is shown again and the other buttons are re-enabled.
			jButton.setVisible(true);
			jButton.grabFocus();
			configManager.setAllButtonsEnabled(true);
			configManager.getGridPanel().setDropRect(null, EDragMode.none);
			configManager.refreshCurrentPanel();
			super.exportDone(c, t, action);
		}

		@Override
		public boolean canImport(TransferHandler.TransferSupport support) {
			try {
				// Czy jest DataFlavor naszego panelu
				if(!(support.getTransferable().getTransferData(TCp2Panel.dragDropDataFlavor) instanceof TCp2Panel))
					return false;
				// Czy udało nam się odzyskać panel poprawnie
				if(getPanel(support)==null)
					return false;
			} catch (Exception e) {
				return false;		// Wystąpił błąd
			}

			return true;
		}

		@Override
		public boolean importData(TransferHandler.TransferSupport support) {
			try {
				// Jeśli nie jest to DataFlavor naszego panelu
				if(!(support.getTransferable().getTransferData(TCp2Panel.dragDropDataFlavor) instanceof TCp2Panel))
					return false;
				// Wyciągnij nasz panel
				TCp2Panel transferPanel = getPanel(support), actuallyShownPanel = configManager.getCurrentPanel();
				if(transferPanel==null)
					return false;

				// Przerzuć panel do klawisza
				cfgButton.setButtonType(ButtonTypeDef.SubPanelManual);
				cfgButton.setAction(transferPanel.getName());
				cfgButton.setDescription(transferPanel.getName());
				configManager.refreshTreeModel();
				// The panel that was shown before the drop is selected again, so refreshing the
				// tree does not leave the view on some other panel.
				configManager.onSelectPanel(actuallyShownPanel);
				configManager.refreshCurrentPanel();
			}
			catch (Exception e) {
				return false;		// Wystąpił błąd
			}

			return true;
		}

		// Odzyskuje TCp2Panel z TransferHandler.TransferSupport
		private TCp2Panel getPanel(TransferHandler.TransferSupport support) {
			TCp2Panel transferPanel = null;
			try {
				Object sourcePanel = support.getTransferable().getTransferData(TCp2Panel.dragDropDataFlavor);
				if(sourcePanel instanceof TCp2Panel) {
						transferPanel = (TCp2Panel)sourcePanel;
				}
			}
			catch (Exception e) {}
			return transferPanel;
		}
	}

	/*
	 *	Obsłużenie mouseClick dla drag&drop (ZWYKLE TYLKO W KONFIGURACJI).
	 *	Dla tego klawisza uruchamia eksport przez TransferHandler i dodatkowo ustawia graficzny
	 *	offset punktu, w którym został klawisz pochwycony.
	 */
	private class TDragDropMouseAdapter extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
			if(e.getButton() != MouseEvent.BUTTON1) {
				// Tylko dla lewego klawisza myszy
				return;
			}

			if(configManager.getCurrentPanel().getAutoType() == AutoType.Auto) {
				// Drag&drop tylko dla paneli ręcznych
				return;
			}

			// A press in a resize zone is left to TResizeMouseMotionAdapter, which is also
			// registered on this button. Only a press in the inner area starts a move drag.
			if(calculateResizeType(e)==EResizeType.none) {
				// The grab point is stored so the drop target can place the button relative to
				// where it was picked up.
				dragOffsetPx = e.getPoint();
				JComponent c = (JComponent)e.getSource();
				TransferHandler handler = c.getTransferHandler();
				// The drag is started first, and then the current cell is marked as the drop area.
				// Other buttons are disabled and this one is hidden until exportDone reverses all
				// of this.
				handler.exportAsDrag(c, e, TransferHandler.MOVE);			// Jako drag&drop

				TVCpLayout layout = (TVCpLayout)configManager.getGridPanel().getLayout();
				configManager.getGridPanel().setDropRect(
						layout.getRectByButtonPx(
								getConstraints().getPosXGr(),
								getConstraints().getPosYGr(),
								getConstraints().getSizeXGr(),
								getConstraints().getSizeYGr()
								),
								EDragMode.move);
				configManager.setAllButtonsEnabled(false, TVCpButton.this);
				jButton.setVisible(false);
			}
		}
	}

	/**
	 *	Obsługa zmiany rozmiaru klawisza za pomocą myszki (ZWYKLE TYLKO W KONFIGURACJI) <br/>
	 */
	private class TResizeMouseMotionAdapter extends MouseAdapter {

		private EResizeType resizeType = EResizeType.none;

		@Override
		public void mousePressed(MouseEvent e) {
			if(e.getButton() != MouseEvent.BUTTON1) {
				// Tylko dla lewego klawisza myszy
				return;
			}

			EResizeType curType = calculateResizeType(e);
			if(curType != EResizeType.none) {
				resizeType = curType;
				dragOffsetPx = e.getPoint();	// W punkcie, w którym przyszedł komunikat
				jButton.setVisible(false);		// Schowaj się
				TVCpLayout layout = (TVCpLayout)configManager.getGridPanel().getLayout();
				configManager.getGridPanel().setDropRect(
						layout.getRectByButtonPx(
								getConstraints().getPosXGr(),
								getConstraints().getPosYGr(),
								getConstraints().getSizeXGr(),
								getConstraints().getSizeYGr()
								),
								EDragMode.resize);
				configManager.getGridPanel().repaint();
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			// The offset is the press point inside the button, so the difference is how far the
			// mouse moved past the edge. Integer division by the grid square size drops partial
			// squares and rounds negative moves toward zero. Example: with 40 px squares, a 95 px
			// move adds 2 squares and a -30 px move adds none.
			int newSizePxX = e.getPoint().x - dragOffsetPx.x;
			int newSizePxY = e.getPoint().y - dragOffsetPx.y;
			TVCpLayout layout = (TVCpLayout)configManager.getGridPanel().getLayout();
			Dimension newSizeGr = null;
			if(resizeType == EResizeType.horizontal)
				newSizeGr = new Dimension(getConstraints().getSizeXGr()+newSizePxX/layout.getDefsSquareSizePx(), getConstraints().getSizeYGr());
			else if(resizeType == EResizeType.vertical)
				newSizeGr = new Dimension(getConstraints().getSizeXGr(), getConstraints().getSizeYGr()+newSizePxY/layout.getDefsSquareSizePx());
			else if(resizeType == EResizeType.both)
				newSizeGr = new Dimension(getConstraints().getSizeXGr()+newSizePxX/layout.getDefsSquareSizePx(), getConstraints().getSizeYGr()+newSizePxY/layout.getDefsSquareSizePx());

			if(newSizeGr != null) {
				// On automatic panels the preview is clamped to the grid size, so it matches the
				// size that mouseReleased will store in the guidelines.
				if(configManager.getCurrentPanel().getAutoType() == AutoType.Auto) {
					Dimension gridSizeGr = configManager.getCurrentPanel().getGridSizeGr();
					if(newSizeGr.width > gridSizeGr.width)
						newSizeGr.width = gridSizeGr.width;
					if(newSizeGr.height > gridSizeGr.height)
						newSizeGr.height = gridSizeGr.height;
				}

				// The preview and the stored size never go below one grid square in either
				// direction.
				if(newSizeGr.width < 1) newSizeGr.width = 1;
				if(newSizeGr.height < 1) newSizeGr.height = 1;
				configManager.getGridPanel().setDropRectAndRepaint(
						layout.getRectByButtonPx(
								getConstraints().getPosXGr(),
								getConstraints().getPosYGr(),
								newSizeGr.width,
								newSizeGr.height
								),
						EDragMode.resize);
			}
		}

		@Override
		public void mouseMoved(MouseEvent e) {

			switch(calculateResizeType(e)) {
			case horizontal:
				e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				break;
			case vertical:
				e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				break;
			case both:
				e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				break;
			default:
				e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				break;
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// Only a press that started in a resize zone sets resizeType, so a plain click or a
			// drag release does nothing here.
			if(resizeType != EResizeType.none) {
				// Nowy rozmiar klawisza liczony od poczatku jego rozmiaru w pikselach
				int newSizePxX = e.getPoint().x - dragOffsetPx.x;
				int newSizePxY = e.getPoint().y - dragOffsetPx.y;
				int newSizeGrX, newSizeGrY;

	            // On automatic panels the new size is written to the panel's auto guidelines and
	            // not to this button, so every automatically added button takes the new size. The
	            // values read here are only defaults for the direction that is not being resized.
	            if(configManager.getCurrentPanel().getAutoType() == AutoType.Auto) {
	            	/* To jest pierwszy z klawiszy pasujących do panelu. Zmiana jego rozmiaru oznacza, iż powinno się dostosować
	            	 *	odpowiednio wszystkie klawisze. Aby tak się stało, podmieniamy rozmiar klawisza w autoguidelines, co oznacza,
	            	 *	iż jest to znacząco odczytywana, domyślna wartość dla każdego automatycznie dołączonego klawisza.
					 */
	        		TCp2PanelAutoGuidelines autoGuidelines = (TCp2PanelAutoGuidelines)configManager.getCurrentPanel().getAutoGuidelines();

	        		// Oblicz nowe wartości
					newSizeGrX = autoGuidelines.getButtonSizeGr().width;
					newSizeGrY = autoGuidelines.getButtonSizeGr().height;
	            }
	            else {
		        	// Bieżący klawisz 'puszczony po resize'
	            	// Oblicz nowe wartości
					newSizeGrX = constraints.getSizeXGr();
					newSizeGrY = constraints.getSizeYGr();
	            }

	        	// Wylicz nową wartość w kwadratach siatki na podstawie wysunięcia myszy (w pikselach)
				TVCpLayout layout = (TVCpLayout)configManager.getGridPanel().getLayout();
				// For a one-direction resize, only that side is recalculated from this button's
				// current constraints. The other side keeps the starting value picked above.
				switch(resizeType) {
				case horizontal:
					newSizeGrX = constraints.getSizeXGr() + newSizePxX/layout.getDefsSquareSizePx();
					break;
				case vertical:
					newSizeGrY = constraints.getSizeYGr() + newSizePxY/layout.getDefsSquareSizePx();
					break;
				case both:
					newSizeGrX = constraints.getSizeXGr() + newSizePxX/layout.getDefsSquareSizePx();
					newSizeGrY = constraints.getSizeYGr() + newSizePxY/layout.getDefsSquareSizePx();
					break;
				default:
					break;
				}
				// Nie możemy mieć mniejszego rozmiaru niż 1
				if(newSizeGrX < 1) newSizeGrX = 1;
				if(newSizeGrY < 1) newSizeGrY = 1;

	            if(configManager.getCurrentPanel().getAutoType() == AutoType.Auto) {
	        		TCp2PanelAutoGuidelines autoGuidelines = (TCp2PanelAutoGuidelines)configManager.getCurrentPanel().getAutoGuidelines();
	        		Dimension gridSizeGr = configManager.getCurrentPanel().getGridSizeGr();
	        		if(newSizeGrX > gridSizeGr.width) newSizeGrX = gridSizeGr.width;
	        		if(newSizeGrY > gridSizeGr.height) newSizeGrY = gridSizeGr.height;
					autoGuidelines.setButtonSizeGr(new Dimension(newSizeGrX, newSizeGrY));

	            }
	            else {
			        // Zmień rozmiar bieżącego klawisza
					cfgButton.setSizeGr(new Dimension(newSizeGrX, newSizeGrY));
	            }

				configManager.getGridPanel().setDropRect(null, EDragMode.none);
				configManager.refreshCurrentPanel();
				// resizeType is reset so that a later release that did not start a resize is
				// ignored.
				resizeType = EResizeType.none;
				jButton.setVisible(true);		// Pokaż się
			}
		}
	}

	/**
	 * 	Przyciski o zdefiniowanym swoim własnym renderze.
	 */
	private class TJButton extends JButton {
		private static final long serialVersionUID = 1L;
		private Rectangle lastBounds;
		@Override
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D)g;
			
			if(image != null) {
				Rectangle jBtnBnds = getBounds();
				// Rescaling runs only when the bounds have changed since the last paint, because
				// getScaledIcon builds a new scaled image on every call.
				if(lastBounds == null || !(lastBounds.equals(jBtnBnds))) {
					lastBounds = jBtnBnds;
					setIcon(getScaledIcon(jBtnBnds));
				}
			}
			
			// The icon must be set before super.paint, so this paint already draws the icon for
			// the new size.
			super.paint(g);
			
			// The dashed yellow frame is drawn after super.paint so it stays on top, and it
			// appears only in configuration mode on buttons that open a sub-panel.
			if(configManager != null && (cfgButton.getButtonType() == ButtonTypeDef.SubPanelAuto || cfgButton.getButtonType() == ButtonTypeDef.SubPanelManual)) {
				// Zaznacz kwadrat dla przycisków grupujących podpoziomy (wybierz panel)
				g2.setColor(Color.YELLOW);
				float dash[] = { 6.0f, 6.0f };
		        g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dash, 0.0f));
		        Rectangle jBtnBnds = getBounds();
		        g2.drawRect(0, 0, jBtnBnds.width, jBtnBnds.height);
			}
		}
		
		@Override
		public void repaint() {
			// Also repaints the parent, because during drag and resize the grid panel draws the
			// drop rectangle and the button's own area around it.
			super.repaint();
			// Na wszelki wypadek siłujemy tu, aby rodzic od razu też się odrysował
			if(getParent() != null) {
				getParent().repaint();
			}
		}
	}

	/**
	 * 	Listener dla klawiszy lokalnych (focusable == true)
	 */
	private class TLocKeyListener implements KeyListener {
		private JButton button;
		TLocKeyListener(JButton button) {
			this.button = button;
		}
		@Override
		public void keyPressed(KeyEvent e) {
			if(manager!=null) {
				// Nawigacja za pomocą strzałek
				switch(e.getKeyCode()) {
				case KeyEvent.VK_LEFT: manager.focusLeft(); e.consume(); break;
				case KeyEvent.VK_RIGHT: manager.focusRight(); e.consume(); break;
				// Left and right consume the event, but up and down do not, so the vertical arrow
				// keys can still reach other key handlers.
				case KeyEvent.VK_UP: manager.focusUp(); break;
				case KeyEvent.VK_DOWN: manager.focusDown(); break;
				default:
					// Nic
					break;
				}
			}
		}
		@Override public void keyTyped(KeyEvent e) { }
		/**
		 * ENTER clicks the button on key release, so holding the key down does not trigger
		 * repeated presses.
		 */
		@Override public void keyReleased(KeyEvent e) {
			// ENTER
			if(e.getKeyCode() == KeyEvent.VK_ENTER) {
				button.doClick();			// "Naciśnij klawisz"
			}
		}
	}
	
	/**
	 * Podpowiedź do klawisza.
	 * @return tekst podpowiedzi lub null, gdy nie konfigurujemy panelu
	 */
	private String getToolTipText() {
		String resStr = null;
		if(configManager!=null) {
			if(configManager.getCurrentPanel().getAutoType() == AutoType.Auto) {
				ICp2PanelAutoGuidelines autoGuidelines = configManager.getCurrentPanel().getAutoGuidelines();
				resStr = String.format("<HTML>Klawisz automatyczny.<br>"
						+ "Zostanie dodany automatycznie przez aplikacj\u0119<br>"
						+ "podczas pracy programu,<br>"
						+ "wed\u0142ug zawarto\u015bci bazy danych.<br><br>Wzorzec: \"<b>%s</b>\""
						, autoGuidelines.getAutoPattern()==null ? "(brak)" : autoGuidelines.getAutoPattern().toString());
			}
			else {
				switch(cfgButton.getButtonType()) {
				case Item:
					resStr = String.format("<HTML>Wybiera towar<br><br>Kod: \"<b>%s</b>\"<br>Nazwa: \"<b>%s</b>\"", cfgButton.getAction(), cfgButton.getDescription());
					break;
				case ItemAndBack:
					resStr = String.format("<HTML>Wybiera towar i przechodzi "
							+ "na panel wy\u017cej<br><br>Kod: \"<b>%s</b>\"<br>Nazwa: \"<b>%s</b>\""
							, cfgButton.getAction(), cfgButton.getDescription());
					break;
				case SubPanelAuto:
					resStr = String.format("<HTML>Otwiera panel automatyczny<br><br>Wzorzec: \"%s\"", cfgButton.getAction());
					break;
				case SubPanelManual:
					resStr = String.format("<HTML>Otwiera panel \"<b>%s</b>\"", cfgButton.getAction());
					break;
				case ItemAndBackToTop:
					resStr = String.format("<HTML>Wybiera towar i przechodzi "
							+ "na panel g\u0142\u00f3wny<br><br>Kod: \"<b>%s</b>\"<br>Nazwa: \"<b>%s</b>\""
							, cfgButton.getAction(), cfgButton.getDescription());
					break;
				}
			}
			// The hint is appended only in configuration mode. Without configManager the method
			// returns null, which means no tooltip.
			resStr += "<br><br><i>Kliknij prawym klawiszem myszy, aby uzyska\u0107 wi\u0119cej opcji...</i>";
		}
		return resStr;
	}
}
