/*
 * Builds one row of the on-screen receipt list from a receipt line: its index on the left, the
 * item name with an "amount * price" group in the centre, and the line value in a larger bold font
 * on the right. Alternate rows may be tinted according to the transparency setting.
 */
package pl.com.galnolix.receiptviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Komponent wizualny listy paragonu - pojedyncza pozycja paragonu
 */
public class TReceiptViewerUIEntry extends JPanel {

    private static final long serialVersionUID = 1L;
    private TReceiptViewerReceipt.TReceiptViewerReceiptLine line;
    /**
     * Sizes scale with the font setting; 1.2 gives 18 pt for regular and bold text and 24 pt for
     * the value.
     */
    Font font = new Font("Calibri", Font.PLAIN, (int) (15.0f * TReceiptViewer.getScaleFont().floatValue()));
    Font fontBold = new Font("Calibri", Font.BOLD, (int) (15.0f * TReceiptViewer.getScaleFont().floatValue()));
    Font fontBoldBig = new Font("Calibri", Font.BOLD, (int) (20.0f * TReceiptViewer.getScaleFont().floatValue()));

    TReceiptViewerUIEntry(TReceiptViewerReceipt.TReceiptViewerReceiptLine line, int width, int height, int i) {
        this.line = line;
        this.setLayout(new BorderLayout());

        // Even rows are fully transparent. Odd rows get a white tint with alpha 150, unless
        // transparency is set to 0, in which case they stay clear.
        if (i % 2 == 0) {
            this.setBackground(new Color(255, 255, 255, 0));
        } else {
            if (TReceiptViewer.getScaleTransparency() == 0) {
                this.setBackground(new Color(255, 255, 255, 0));
            } else {
                this.setBackground(new Color(255, 255, 255, 150));
            }
        }

        // The centre is split evenly between the name and a three-cell amount, "*", price grid.
        // The index takes 7.5% and the value 20% of the given width.
        JPanel panelMain = new JPanel(new GridLayout(1, 2));
        panelMain.setBackground(new Color(255, 255, 255, 0));
        JPanel panelValues = new JPanel(new GridLayout(1, 3));
        panelValues.setBackground(new Color(255, 255, 255, 0));
        JLabel labelIndex = new JLabel(" " + Integer.toString(i), JTextField.RIGHT);
        labelIndex.setFont(font);
        labelIndex.setPreferredSize(new Dimension((int) (width * 0.075), height));
        JLabel labelItem = new JLabel("   " + this.line.getName(), JTextField.LEFT);
        labelItem.setFont(fontBold);
        JLabel labelAmount;
        // Whole amounts show no decimals, such as "2"; others show three decimals, such as
        // "1.250".
        if (this.line.getAmount().isIntegral()) {
            labelAmount = new JLabel(this.line.getAmount().toStringFormatted("0"), JTextField.CENTER);
        } else {
            labelAmount = new JLabel(this.line.getAmount().toStringFormatted("0.000"), JTextField.CENTER);
        }
        labelAmount.setFont(font);
        JLabel labelMultiply = new JLabel("*", JTextField.CENTER);
        labelMultiply.setFont(font);
        JLabel labelPrice = new JLabel(this.line.getPrice().toStringFormatted("0.00"), JTextField.CENTER);
        labelPrice.setFont(font);
        JLabel labelValue = new JLabel(this.line.getValue().toStringFormatted("0.00 "), JTextField.RIGHT);
        labelValue.setFont(fontBoldBig);
        labelValue.setPreferredSize(new Dimension((int) (width * 0.2), height));

        panelMain.add(labelItem);
        panelValues.add(labelAmount);
        panelValues.add(labelMultiply);
        panelValues.add(labelPrice);
        panelMain.add(panelValues);

        this.add(labelIndex, BorderLayout.LINE_START);
        this.add(panelMain, BorderLayout.CENTER);
        this.add(labelValue, BorderLayout.LINE_END);

        this.setPreferredSize(new Dimension(width - 8, height));
    }
}
