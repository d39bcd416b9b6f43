/*
 * Shows the newest receipt item in large type over the background, with its description lines
 * below it, and implements the receipt-listener callback. Each notification is handled on the
 * Swing event thread. Depending on the receipt's status and line count, the handler hides the
 * panel and restores the idle images, shows the amount due, or shows the last line and asks the UI
 * for a barcode-specific background. totalValue keeps the previous total so a "zmiana"
 * notification that leaves the total unchanged can be told apart from a new item.
 */
package pl.com.galnolix.receiptviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Komponent wizualny pozycji paragonu
 */
public class TReceiptViewerUIModePosition extends JPanel implements IReceiptListener {

    private static final long serialVersionUID = 1L;
    /**
     * Holds this panel so the anonymous Runnable in notifyReceipt can address it.
     */
    private TReceiptViewerUIModePosition instance;
    private JPanel panelMain;
    private JLabel labelPositionName;
    private JLabel labelPositionDescription;
    Font fontName = new Font("Calibri", Font.BOLD, (int) (80.0f * TReceiptViewer.getScaleFont().floatValue()));
    Font fontDescription = new Font("Calibri", Font.PLAIN, (int) (30.0f * TReceiptViewer.getScaleFont().floatValue()));
    int width;
    int height;
    /**
     * Backs isVisible(); it is changed only in notifyReceipt, independently of Swing's own
     * visibility flag.
     */
    private boolean visible = false;
    /**
     * Total from the previous notification, compared with each new one; it starts at zero.
     */
    private INumber totalValue = TNumbersFactory.ZERO;

    TReceiptViewerUIModePosition(int frameWidth, int frameHeight) {
        this.instance = this;
        this.width = frameWidth - 1;
        this.height = frameHeight - 1;

        // Alpha is 25 times the transparency setting, capped at 255: a setting of 4 gives 100, and
        // 11 would give 275 and is capped to 255.
        this.setBackground(new Color(255, 255, 255, 25 * TReceiptViewer.getScaleTransparency() > 255 ? 255 : 25 * TReceiptViewer.getScaleTransparency()));
        this.setPreferredSize(new Dimension(this.width, this.height));
        this.setLayout(new BorderLayout());

        // Two equal rows. The name is anchored to the bottom of the upper row and the description
        // to the top of the lower row, so the two meet near the middle.
        panelMain = new JPanel(new GridLayout(2, 1, 10, 10));
        panelMain.setPreferredSize(new Dimension(frameWidth, frameHeight));
        panelMain.setBackground(new Color(255, 255, 255, 25 * TReceiptViewer.getScaleTransparency() > 255 ? 255 : 25 * TReceiptViewer.getScaleTransparency()));
        this.add(panelMain, BorderLayout.CENTER);

        JPanel panelName = new JPanel(new BorderLayout());
        panelName.setBackground(new Color(255, 255, 255, 0));
        JPanel panelDescription = new JPanel(new BorderLayout());
        panelDescription.setBackground(new Color(255, 255, 255, 0));
        panelMain.add(panelName);
        panelMain.add(panelDescription);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(new Color(255, 255, 255, 0));
        labelPositionName = new JLabel("", JTextField.CENTER);
        labelPositionName.setFont(fontName);
        labelPositionName.setForeground(new Color(55, 55, 55));
        panel.add(labelPositionName, BorderLayout.CENTER);
        panelName.add(panel, BorderLayout.PAGE_END);
        labelPositionDescription = new JLabel("", JTextField.CENTER);
        labelPositionDescription.setFont(fontDescription);
        labelPositionDescription.setForeground(new Color(85, 85, 85));
        panelDescription.add(labelPositionDescription, BorderLayout.PAGE_START);

        this.setVisible(false);
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void notifyReceipt(final TReceiptViewerReceipt _receipt) {
        // The update is deferred to the event thread, so all label and visibility changes run
        // there, using the receipt passed in.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The start, cancel and finish statuses, and a receipt with no lines, all hide the
                // panel and return to the idle images.
                if (_receipt.getStatus().equals("inicjacja") || _receipt.getStatus().equals("anulowanie") || _receipt.getStatus().equals("zakonczenie") || _receipt.getLines().isEmpty()) {
                    TReceiptViewer.getUI().setBackgroundIdle();
                    instance.setVisible(false);
                    visible = false;
                    TReceiptViewer.getUI().repaintUI();
                } else {
                    // A change that keeps the same total is not treated as a new item. For
                    // example, with 12.50 before and after, FULL mode shows "Do zapłaty: 12.50"
                    // and other modes blank the name. Visibility is left as it was.
                    if (_receipt.getStatus().equals("zmiana") && totalValue.compareTo(_receipt.getTotal()) == 0) {
                        TReceiptViewer.getUI().setBackgroundReceipt();
                        if (TReceiptViewer.getModePosition() == TReceiptViewer.MODE_POSITION.FULL) {
                            labelPositionName.setText("Do zapłaty: " + _receipt.getTotal().toStringFormatted("0.00"));
                        } else {
                            labelPositionName.setText("");
                        }
                        labelPositionDescription.setText("");
                        TReceiptViewer.getUI().repaintUI();
                    } else {
                        
                        // The last line is taken as the most recently added item.
                        TReceiptViewerReceipt.TReceiptViewerReceiptLine line = _receipt.getLines().get(_receipt.getLines().size() - 1);
                        
                        // show is true only for a single-line receipt, so a missing barcode image
                        // switches to the receipt images only on the first item.
                        TReceiptViewer.getUI().setBackgroundReceipt(line.getBarcode(), _receipt.getLines().size() == 1);
                        
                        instance.setVisible(true);
                        visible = true;
                        labelPositionName.setText(getProductName(line));
                        labelPositionDescription.setText(getProductDescription(line));
                        TReceiptViewer.getUI().repaintUI();
                    }
                }
                // Recorded after every notification, including the idle ones, so the next
                // comparison uses this receipt's total.
                totalValue = _receipt.getTotal();
            }
        });
    }

    /**
     * Adds a centred HTML block for each of the five descriptions that is non-null and non-empty.
     * With none of them, only the surrounding tags remain.
     */
    private String getProductDescription(TReceiptViewerReceipt.TReceiptViewerReceiptLine line) {
        String description = "<HTML>";

        if (line.getDesc1() != null && line.getDesc1().length() > 0) {
            description = description + "<CENTER>" + line.getDesc1() + "</CENTER>";
        }
        if (line.getDesc2() != null && line.getDesc2().length() > 0) {
            description = description + "<CENTER>" + line.getDesc2() + "</CENTER>";
        }
        if (line.getDesc3() != null && line.getDesc3().length() > 0) {
            description = description + "<CENTER>" + line.getDesc3() + "</CENTER>";
        }
        if (line.getDesc4() != null && line.getDesc4().length() > 0) {
            description = description + "<CENTER>" + line.getDesc4() + "</CENTER>";
        }
        if (line.getDesc5() != null && line.getDesc5().length() > 0) {
            description = description + "<CENTER>" + line.getDesc5() + "</CENTER>";
        }
        description = description + "<HTML>";
        return description;
    }

    /**
     * BASIC mode shows the plain name. Other modes give two HTML lines: the name, then "price *
     * amount = value" with two decimals each, such as "3.50 * 2.00 = 7.00".
     */
    private String getProductName(TReceiptViewerReceipt.TReceiptViewerReceiptLine line) {
        if (TReceiptViewer.getModePosition() == TReceiptViewer.MODE_POSITION.BASIC) {
            return line.getName();
        }
        
        String annotation = "<HTML>" + line.getName() + "<BR>";
        annotation = annotation + line.getPrice().toStringFormatted("0.00") + " * " + line.getAmount().toStringFormatted("0.00") + " = " + line.getValue().toStringFormatted("0.00");
        annotation = annotation + "<HTML>";
        return annotation;
    }
}
