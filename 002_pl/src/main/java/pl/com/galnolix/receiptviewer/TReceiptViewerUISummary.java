/*
 * Shows an undecorated, always-on-top summary frame of the given size, with a header, an optional
 * discount row and a total row. notifyReceipt receives each receipt update and moves the work onto
 * the Swing event thread. There it shows the frame only when the receipt status is "zmiana" and
 * its total equals the total remembered from the previous update; otherwise it hides the frame. In
 * both cases it then asks the main UI to repaint and stores the new total for the next comparison.
 */
package pl.com.galnolix.receiptviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TReceiptViewerUISummary extends JFrame implements IReceiptListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds this frame so the anonymous Runnable in notifyReceipt can call setVisible on the frame
	 * rather than on itself.
	 */
	final private TReceiptViewerUISummary instance;
	private JLabel labelDiscount;
	private JLabel labelTotal;
	/**
	 * Total from the previous notification; it starts at zero, so the first receipt can show the
	 * summary only if its status matches and its total is zero.
	 */
	private INumber totalValue = TNumbersFactory.ZERO;

	Font fontSummary = new Font("Calibri", Font.PLAIN, (int)(20f*TReceiptViewer.getScaleFont()));
	Font fontSummaryBold = new Font("Calibri", Font.BOLD, (int)(30f*TReceiptViewer.getScaleFont()));

	TReceiptViewerUISummary(int x, int y) {

		instance = this;

		setUndecorated(true);
		setAlwaysOnTop(true);

		setSize(new Dimension(x, y));
		setBackground(new Color(255, 255, 255, 0));

		JPanel pnlReceipt = new JPanel(new BorderLayout());
		pnlReceipt.setBackground(new Color(255, 255, 255, 0));

		JPanel pnlHeader = new JPanel(new BorderLayout());
		// Padding is one twentieth of each dimension; e.g. a 400 by 200 frame gets 10 px above and
		// below and 20 px left and right.
		pnlHeader.setBorder(BorderFactory.createEmptyBorder( y / 20, x / 20, y / 20, x / 20));
		JLabel lb = new JLabel(TReceiptViewerLanguage.getInstance(TReceiptViewer.getLanguage()).getString("TReceiptViewerUISummary.Podsumowanie"), SwingConstants.CENTER);
		lb.setFont(fontSummaryBold);
		pnlHeader.add(lb);
		pnlHeader.setBackground(new Color(255, 255, 255));

		JPanel pnlGrid;
		// Two grid rows when the discount is shown, one otherwise; the discount labels are created
		// either way but added only in the first case, so the total row always fills the last row.
		if (TReceiptViewer.getShowDiscount()) {
			pnlGrid = new JPanel(new GridLayout(2, 2));
		} else {
			pnlGrid = new JPanel(new GridLayout(1, 2));
		}

		pnlGrid.setBorder(BorderFactory.createEmptyBorder( y / 20, x / 10, y / 20, x / 10));
		JLabel lbDiscount = new JLabel(TReceiptViewerLanguage.getInstance(TReceiptViewer.getLanguage()).getString("TReceiptViewerUISummary.RABAT"), SwingConstants.RIGHT);
		lbDiscount.setFont(fontSummary);
		labelDiscount = new JLabel("0.00", SwingConstants.RIGHT);
		labelDiscount.setFont(fontSummaryBold);
		if (TReceiptViewer.getShowDiscount()) {
			pnlGrid.add(lbDiscount);
			pnlGrid.add(labelDiscount);
		}
		// Alpha is 30 times the transparency scale, capped at 255; e.g. scale 5 gives 150, while
		// scale 9 gives 270, which is clamped to 255.
		pnlGrid.setBackground(new Color(255, 255, 255, 30 * TReceiptViewer.getScaleTransparency() > 255 ? 255 : 30 * TReceiptViewer.getScaleTransparency()));

		JLabel lbTotal = new JLabel(TReceiptViewerLanguage.getInstance(TReceiptViewer.getLanguage()).getString("TReceiptViewerUISummary.DO_ZAPLATY"), SwingConstants.RIGHT);
		lbTotal.setFont(fontSummary);
		labelTotal = new JLabel("0.00", SwingConstants.RIGHT);
		labelTotal.setFont(fontSummaryBold);
		pnlGrid.add(lbTotal);
		pnlGrid.add(labelTotal);

		pnlReceipt.add(pnlHeader, BorderLayout.PAGE_START);
		pnlReceipt.add(pnlGrid, BorderLayout.CENTER);

		add(pnlReceipt);

		setVisible(false);
	}

	@Override
	public void notifyReceipt(final TReceiptViewerReceipt receipt) {

		// Labels and visibility are Swing state, so they are changed on the event dispatch thread;
		// totalValue is read and written only inside this Runnable.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {

				if (receipt.getStatus().equals("zmiana") && totalValue.compareTo(receipt.getTotal()) == 0) {
					labelDiscount.setText(receipt.getDiscountValue().toStringFormatted("0.00"));
					labelTotal.setText(receipt.getTotal().toStringFormatted("0.00"));
					instance.setVisible(true);
					TReceiptViewer.getUI().repaintUI();
				} else {
					instance.setVisible(false);
					TReceiptViewer.getUI().repaintUI();
				}
				// Stored after the comparison, so the next call compares against this receipt's
				// total whichever branch ran.
				totalValue = receipt.getTotal();
			}
		});
	}

}
