/*
 * Shows the current receipt as a scrolling list of line entries above a summary strip with the
 * discount and the amount due, and reacts to receipt notifications. notifyReceipt moves its work
 * onto the Swing event thread. There the receipt's status and lines choose one of three paths:
 * hide the panel with the idle background, only refresh the receipt background when a "zmiana"
 * keeps the total, or rebuild the whole list and summary. The total from the previous notification
 * is kept between calls to make that choice. isVisible reports a flag that is set together with
 * setVisible. A custom scrollbar UI draws only a plain thumb.
 */
package pl.com.galnolix.receiptviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicScrollBarUI;

import pl.com.galnolix.receiptviewer.TReceiptViewerReceipt.TReceiptViewerReceiptLine;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

// klasa odpowiedzialna za generowanie objektu UI w trybie wyświetlania paragonu
public class TReceiptViewerUIModeReceipt extends JPanel implements IReceiptListener {
	private static final long serialVersionUID = 1L;

	// referencja do siebie
	private TReceiptViewerUIModeReceipt instance;
	
	// panel listy pozycji paragonu
	private JPanel panelReceiptLines;

	// panel podsumowania
	private JPanel panelSummary;

	// pusty panel
	private JPanel emptyPanel;
	
	// scrollbar
	private JScrollBar scrollBar;

	// fonty
	Font fontSummary = new Font("Calibri", Font.PLAIN, (int) (15 * TReceiptViewer.getScaleFont()));
	Font fontSummaryBold = new Font("Calibri", Font.BOLD, (int) (20 * TReceiptViewer.getScaleFont()));

	// wymiary
	int width, height;

	// czy panel jest aktualnie ustawiony na widoczny
	private boolean visible = false;

	// rabat
	private JLabel labelDiscount;

	// do zapłaty
	private JLabel labelTotal;

	// konstruktor
	TReceiptViewerUIModeReceipt(int width, int height) {
		this.instance = this;
		this.width = width;
		this.height = height;
		// Alpha is 25 times the transparency scale, capped at 255; a scale of 8 gives 200, while a
		// scale of 11 would give 275 and is clamped to 255.
		setBackground(new Color(255, 255, 255, (25 * TReceiptViewer.getScaleTransparency() > 255) ? 255 : 25 * TReceiptViewer.getScaleTransparency()));
		// Only the width is fixed here; the height is given as 0.
		setPreferredSize(new Dimension(width, 0));
		setLayout(new BorderLayout());

		// panel list pozycji paragonu
		panelReceiptLines = new JPanel(new GridBagLayout());
		panelReceiptLines.setBackground(new Color(255, 255, 255, 0));
		GridBagConstraints gc = new GridBagConstraints();
		// Each component gets its own row. This filler takes all spare vertical height (weighty
		// 1), and entries are later inserted before it, so they stay packed at the top.
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 1;
		gc.weighty = 1;
		emptyPanel = new JPanel();
		emptyPanel.setBackground(new Color(255, 255, 255, 0));
		panelReceiptLines.add(emptyPanel, gc);

		// scroll pane
		JScrollPane scrollPane = new JScrollPane(panelReceiptLines, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Every viewport change, such as a scroll, repaints the whole UI so the translucent list
		// is drawn again over what lies behind it.
		scrollPane.getViewport().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				TReceiptViewer.getUI().repaintUI();
			}
		});
		scrollPane.setBackground(new Color(255, 255, 255, 0));
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollBar = scrollPane.getVerticalScrollBar();
		scrollBar.setBackground(new Color(255, 255, 255, 0));
		scrollBar.setUI(new ProductListScrollBarUI());

		// panel podsumowania
		panelSummary = new JPanel(new GridLayout(1, 4, 10, 10));
		panelSummary.setPreferredSize(new Dimension(width, (int) (height * 0.1)));
		panelSummary.setBackground(new Color(255, 255, 255));
		add(scrollPane, BorderLayout.CENTER);
		add(panelSummary, BorderLayout.PAGE_END);

		// komponenty
		JLabel labelDiscountCaption = new JLabel(TReceiptViewerLanguage.getInstance(TReceiptViewer.getLanguage()).getString("TReceiptViewerUIReceipt.RABAT"), SwingConstants.RIGHT);
		labelDiscountCaption.setFont(fontSummary);
		labelDiscount = new JLabel("0.00", SwingConstants.LEFT);
		labelDiscount.setFont(fontSummaryBold);
		if (TReceiptViewer.getShowDiscount()) {
			panelSummary.add(labelDiscountCaption);
			panelSummary.add(labelDiscount);
		}
		else {
			panelSummary.add(new JLabel());
			panelSummary.add(new JLabel());
		}
		JLabel labelTotalCaption = new JLabel(TReceiptViewerLanguage.getInstance(TReceiptViewer.getLanguage()).getString("TReceiptViewerUIReceipt.DO_ZAPLATY"), SwingConstants.RIGHT);
		labelTotalCaption.setFont(fontSummary);
		labelTotal = new JLabel("0.00", SwingConstants.LEFT);
		labelTotal.setFont(fontSummaryBold);
		panelSummary.add(labelTotalCaption);
		panelSummary.add(labelTotal);

		// The panel starts hidden and the visible flag starts false, so the two agree until the
		// first notification.
		this.setVisible(false);
	}

	/**
	 * Returns the flag kept by notifyReceipt and the constructor rather than Swing's own
	 * visibility state.
	 */
	@Override
	public boolean isVisible() {
		return visible;
	}

	// obsługa powiadomienia o paragonie
	@Override
	public void notifyReceipt(final TReceiptViewerReceipt _receipt) {
		// Every change to components and to totalValue happens inside this Runnable on the event
		// thread.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// pusty lub wyzerowany paragon
				if (_receipt.getStatus().equals("inicjacja") || _receipt.getStatus().equals("anulowanie") || _receipt.getStatus().equals("zakonczenie") || _receipt.getLines().isEmpty()) {
					TReceiptViewer.getUI().setBackgroundIdle();
					instance.setVisible(false);
					visible = false;
					TReceiptViewer.getUI().repaintUI();
				}
				// niezerowy paragon
				else {
					// obsługa zmiany nie zmieniającej sumy paragonu
					if (_receipt.getStatus().equals("zmiana") && totalValue.compareTo(_receipt.getTotal()) == 0) {
						TReceiptViewer.getUI().setBackgroundReceipt();
						TReceiptViewer.getUI().repaintUI();
					}
					// pozostałe operacje zmieniające paragon
					else {
						// aktualizacja wyświetlanego paragonu
						TReceiptViewerReceiptLine line = _receipt.getLines().get(_receipt.getLines().size() - 1);
						TReceiptViewer.getUI().setBackgroundReceipt(line.getBarcode(), (_receipt.getLines().size() == 1));
						instance.setVisible(true);
						visible = true;
						// The list is rebuilt from scratch: the filler is re-added first, then
						// each entry is inserted at index 0. Walking from last to first leaves the
						// order first to last. With 3 lines: [3,filler], then [2,3,filler], then
						// [1,2,3,filler].
						panelReceiptLines.removeAll();
						GridBagConstraints gc = new GridBagConstraints();
						gc.gridwidth = GridBagConstraints.REMAINDER;
						gc.weightx = 1;
						gc.weighty = 1;
						panelReceiptLines.add(emptyPanel, gc);
						// The entries get fresh constraints without weighty, so they keep their
						// own height and the filler takes the rest.
						gc = new GridBagConstraints();
						gc.gridwidth = GridBagConstraints.REMAINDER;
						gc.weightx = 1;
						ArrayList<TReceiptViewerReceiptLine> lines = _receipt.getLines();
						for (int i = lines.size() - 1; i >= 0; --i)
							panelReceiptLines.add(new TReceiptViewerUIEntry(lines.get(i), width - scrollBar.getWidth(), (int) (height * 0.09) - 1, i + 1), gc, 0);
						labelDiscount.setText(_receipt.getDiscountValue().toStringFormatted("0.00"));
						labelTotal.setText(_receipt.getTotal().toStringFormatted("0.00"));
						TReceiptViewer.getUI().repaintUI();
						// Scrolling to the maximum brings the newest lines at the bottom into
						// view.
						scrollBar.setValue(scrollBar.getMaximum());
						TReceiptViewer.getUI().repaintUI();
					}
				}
				// Runs on every path, including the hidden one, so the next "zmiana" compares
				// against this receipt's total.
				totalValue = _receipt.getTotal();
			}
		});
	}

	// Obsługa wyglądu suwaka
	static class ProductListScrollBarUI extends BasicScrollBarUI {
		/**
		 * One zero-size button serves as both arrow buttons, so neither arrow takes any space.
		 */
		private JButton hiddenArrowButton = new JButton() {
			private static final long serialVersionUID = 1L;
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(0, 0);
			}
		};

		@Override
		protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
			g.setColor(Color.white);
			// The thumb is inset 2 px at the top and left and shrunk by 8 px; a 12x100 thumb at
			// (0,0) is drawn as 4x92 at (2,2).
			g.fillRect(thumbBounds.x + 2, thumbBounds.y + 2, thumbBounds.width - 8, thumbBounds.height - 8);
		}

		@Override
		protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {}

		@Override
		protected JButton createDecreaseButton(int orientation) {
			return hiddenArrowButton;
		}

		@Override
		protected JButton createIncreaseButton(int orientation) {
			return hiddenArrowButton;
		}
	}

	// poprzednia suma paragonu
	private INumber totalValue = TNumbersFactory.ZERO;
}
