/*
 * Draws a status tile as a Swing button: the face is filled with a settable colour, the centred
 * label can be plain or wrapped in HTML, and up to four corner fields each show a coloured oval
 * with an optional short message. TInfoButtonUI paints the face and the text, while TInfoBorder
 * paints the corner fields by reading the button's private field state. Callers set fields with
 * activateField and deactivateField, and build a multi-line coloured label by calling
 * startTextDefine, then addText, then endTextDefine. None of the setters here calls repaint.
 */
package pl.com.galnolix.retail.storechainstatus.tiles;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * Wersja przycisku sygnalizującego status.
 *
 */
public class JStatusInfoButton extends JButton {

    private static final long serialVersionUID = 4425338651328474754L;

    /**
     * Pairs one label line with the colour it is shown in. The constructor is package-private, so
     * code outside the package builds instances through createTextDef.
     */
    public static class StatusTextLine {

        private String locText = "";
        /**
         * A null colour here makes endTextDefine throw NullPointerException when it reads the RGB
         * parts.
         */
        private Color locCol = null;

        StatusTextLine(String text, Color col) {
            locText = text;
            locCol = col;
        }

        String getText() {
            return locText;
        }

        Color getColor() {
            return locCol;
        }
    }

    public static StatusTextLine createTextDef(String text, Color locCol) {
        return new StatusTextLine(text, locCol);
    }

    /**
     * Holds the lines collected between startTextDefine and endTextDefine. endTextDefine reads the
     * list but never clears it; only startTextDefine does.
     */
    ArrayList<StatusTextLine> locTextList = new ArrayList<>();

    /**
     * Every method casts the component to JStatusInfoButton, so this UI works only on that class,
     * and setUI ensures that is the only place it is installed.
     */
    private class TInfoButtonUI extends MetalButtonUI {

        @Override
        public void update(Graphics g, JComponent c) {
            // Fills the whole area with locButtonColor before painting, whether or not the button
            // is opaque, so the Look and Feel background never shows through.
            Dimension size = c.getSize();

            g.setColor(((JStatusInfoButton) c).locButtonColor);
            g.fillRect(0, 0, size.width, size.height);

            paint(g, c);
        }

        @Override
        protected void paintButtonPressed(Graphics g, AbstractButton b) {
            // The pressed colour replaces the face only when content-area filling is on. Otherwise
            // the colour from update stays visible while the button is held.
            if (b.isContentAreaFilled()) {
                Dimension size = b.getSize();
                g.setColor(((JStatusInfoButton) b).locPressedColor);
                g.fillRect(0, 0, size.width, size.height);
            }
        }

        @Override
        protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
            Rectangle focusRect = new Rectangle();
            String text = b.getText();
            boolean isIcon = b.getIcon() != null;

            // With only an icon the focus box takes the icon bounds, with only text the text
            // bounds, and with both their union. It is then drawn one pixel outside that box on
            // every side.
            if (text == null || text.equals("")) {
                if (isIcon) {
                    focusRect.setBounds(iconRect);
                }
            } else if (isIcon == false) {
                focusRect.setBounds(textRect);
            } else {
                focusRect.setBounds(iconRect.union(textRect));
            }

            g.setColor(getFocusColor());
            g.drawRect(focusRect.x - 1, focusRect.y - 1, focusRect.width + 1, focusRect.height + 1);
        }

        @Override
        protected void paintText(Graphics g, JComponent cp, Rectangle textRect, String text) {
            AbstractButton b = (AbstractButton) cp;
            ButtonModel model = b.getModel();
            FontMetrics fm = cp.getFontMetrics(g.getFont());
            int mnemIndex = b.getDisplayedMnemonicIndex();

            // A disabled button uses the Metal disabled text colour instead of the foreground.
            // HTML labels are rendered by Swing's HTML view and never reach this method.
            if (model.isEnabled()) {
                g.setColor(b.getForeground());
            } else {
                g.setColor(getDisabledTextColor());
            }

            // The y argument is a baseline, so the ascent is added to the top of textRect.
            // mnemIndex marks the character to underline, and -1 underlines nothing.
            BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemIndex, textRect.x, textRect.y + fm.getAscent());
        }

    }

    /**
     * State of one corner field. A field starts inactive and white with an empty message until
     * activateField fills it.
     */
    private class TLocStatusInfoField {

        private boolean locFieldActive = false;
        private Color locFieldColor = Color.white;
        private String locStatusMsg = "";
        private Color locMsgColor = Color.white;
    }

    private static class TInfoBorder implements Border {

        /**
         * Side length of the scratch image used when the Graphics is not a Graphics2D.
         */
        private static final int IMG_SIZE = 30;
        /**
         * Reserves 10 pixels on every side, which Swing takes away from the area it gives the
         * label and icon.
         */
        private static final Insets INSETS = new Insets(10, 10, 10, 10);

        /**
         * Each active field gets an oval a quarter of the width and height in its corner, with the
         * message centred on the oval's centre, one eighth in from the edges. For a 200 by 100
         * border, field 3 fills the oval at 150,75 sized 50 by 25, and its text is centred at x
         * 175 with its baseline at 88 plus half the ascent.
         */
        protected void doPaint(Graphics2D g, JComponent c, int width, int height) {
            JStatusInfoButton parent = (JStatusInfoButton) c;

            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g.setColor(c.getBackground());
            // Field 1 is the top-left corner, and fields 2, 3 and 4 follow clockwise: top-right,
            // bottom-right, bottom-left.
            if (parent.locFld1.locFieldActive) {
                g.setColor(parent.locFld1.locFieldColor);
                g.fillOval(0, 0, width / 4, height / 4);
                // An empty message skips the text. A null message would throw here, so
                // activateField needs a non-null string.
                if (parent.locFld1.locStatusMsg.length() > 0) {
                    g.setColor(parent.locFld1.locMsgColor);
                    g.setFont(parent.locMsgFont);
                    FontMetrics fontMetrix = g.getFontMetrics(parent.locMsgFont);
                    g.drawString(parent.locFld1.locStatusMsg,
                            width / 8 - fontMetrix.stringWidth(parent.locFld1.locStatusMsg) / 2,
                            height / 8 + fontMetrix.getAscent() / 2);
                }
            }
            if (parent.locFld2.locFieldActive) {
                g.setColor(parent.locFld2.locFieldColor);
                g.fillOval(width - width / 4, 0, width / 4, height / 4);
                if (parent.locFld2.locStatusMsg.length() > 0) {
                    g.setColor(parent.locFld2.locMsgColor);
                    g.setFont(parent.locMsgFont);
                    FontMetrics fontMetrix = g.getFontMetrics(parent.locMsgFont);
                    g.drawString(parent.locFld2.locStatusMsg,
                            width - width / 8 - fontMetrix.stringWidth(parent.locFld2.locStatusMsg) / 2,
                            height / 8 + fontMetrix.getAscent() / 2);
                }
            }
            if (parent.locFld3.locFieldActive) {
                g.setColor(parent.locFld3.locFieldColor);
                g.fillOval(width - width / 4, height - height / 4, width / 4, height / 4);
                if (parent.locFld3.locStatusMsg.length() > 0) {
                    g.setColor(parent.locFld3.locMsgColor);
                    g.setFont(parent.locMsgFont);
                    FontMetrics fontMetrix = g.getFontMetrics(parent.locMsgFont);
                    g.drawString(parent.locFld3.locStatusMsg,
                            width - width / 8 - fontMetrix.stringWidth(parent.locFld3.locStatusMsg) / 2,
                            height - height / 8 + fontMetrix.getAscent() / 2);
                }
            }
            if (parent.locFld4.locFieldActive) {
                g.setColor(parent.locFld4.locFieldColor);
                g.fillOval(0, height - height / 4, width / 4, height / 4);
                if (parent.locFld4.locStatusMsg.length() > 0) {
                    g.setColor(parent.locFld4.locMsgColor);
                    g.setFont(parent.locMsgFont);
                    FontMetrics fontMetrix = g.getFontMetrics(parent.locMsgFont);
                    g.drawString(parent.locFld4.locStatusMsg,
                            width / 8 - fontMetrix.stringWidth(parent.locFld4.locStatusMsg) / 2,
                            height - height / 8 + fontMetrix.getAscent() / 2);
                }
            }

            g.dispose();
        }

        @Override
        public Insets getBorderInsets(Component cmpnt) {
            return INSETS;
        }

        @Override
        public boolean isBorderOpaque() {
            // The ovals leave most of the border unpainted, so it is reported as not opaque and
            // Swing paints what lies behind it.
            return false;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            JComponent jc = (c instanceof JComponent) ? (JComponent) c : null;

            if (g instanceof Graphics2D) {
                Graphics2D g2 = (Graphics2D) g;
                // Shifts the origin so doPaint can draw from 0,0 within the border's own bounds,
                // then shifts it back.
                g2.translate(x, y);
                doPaint(g2, jc, width, height);
                g2.translate(-x, -y);
            } else {
                // Without a Graphics2D, the fields are drawn into a separate 30 by 30 image that
                // is then released.
                BufferedImage img = new BufferedImage(IMG_SIZE, IMG_SIZE, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = (Graphics2D) img.getGraphics();
                doPaint(g2, jc, width, height);
                g2.dispose();
            }
        }
    }

    private Font locMsgFont = null;

    private TLocStatusInfoField locFld1 = new TLocStatusInfoField();
    private TLocStatusInfoField locFld2 = new TLocStatusInfoField();
    private TLocStatusInfoField locFld3 = new TLocStatusInfoField();
    private TLocStatusInfoField locFld4 = new TLocStatusInfoField();

    /**
     * Face colour painted by TInfoButtonUI.update. locPressedColor replaces it while the button is
     * held down.
     */
    private Color locButtonColor = new Color(49, 186, 71);
    private Color locPressedColor = new Color(21, 255, 60);

    /**
     * Raw text from the last setText call, kept so setTextAsHtml can wrap or unwrap it again.
     */
    private String locOrgText = "";

    private boolean locIsTextAsHtml = false;

    public JStatusInfoButton() {
        super();
        init();
    }

    private void init() {
        // This border is what draws the corner fields, so replacing it with another setBorder call
        // removes them.
        this.setBorder(new TInfoBorder());

        locMsgFont = new Font("Arial", Font.BOLD, 12);
    }

    public void setTextAsHtml(boolean locIsTextAsHtml) {
        this.locIsTextAsHtml = locIsTextAsHtml;
        // Applies the stored text again so the new mode shows at once.
        setText(locOrgText);
    }

    public void startTextDefine() {
        locTextList.clear();
    }

    public void addText(StatusTextLine txtDef) {
        locTextList.add(txtDef);
    }

    /**
     * Lines are joined with br tags in list order. The result goes through the overridden setText,
     * which also stores it as locOrgText.
     */
    public void endTextDefine() {
        String htmlHeader = "<HTML><p align=\"center\">";
        String finalTxt = htmlHeader;

        for (int i = 0; i < locTextList.size(); ++i) {
            if (i > 0) {
                finalTxt += "<br>";
            }

            // Kolor
            int red = locTextList.get(i).getColor().getRed();
            int green = locTextList.get(i).getColor().getGreen();
            int blue = locTextList.get(i).getColor().getBlue();
            // Colour as six lower-case hex digits, two per channel: red 255, green 0, blue 16
            // gives #ff0010. Alpha is dropped.
            String prefTxt = "<font color=\"#" + String.format("%02x%02x%02x", red, green, blue) + "\"> ";

            // Tekst
            finalTxt += prefTxt + locTextList.get(i).getText();

        }

        if (finalTxt.length() > 0) {
            this.setText(htmlHeader + finalTxt);
        }
    }

    @Override
    public void setText(String text) {
        locOrgText = text;

        // The grey or dark-grey text colour is picked from the enabled state at the moment of this
        // call. Enabling or disabling the button later keeps the old colour until setText runs
        // again.
        if (locIsTextAsHtml) {
            String htmlHeader = "<HTML><p align=\"center\">";
            String colorInfo = "<font color=\"#A0A0A0\"> ";
            if (this.isEnabled()) {
                colorInfo = "<font color=\"#303030\"> ";
            }
            super.setText(htmlHeader + colorInfo + text);
        } else {
            super.setText(text);
        }
    }

    /**
     * Only numbers 1 to 4 have any effect. The field's colours and message are kept, but
     * activateField must be called again to show the field.
     */
    public void deactivateField(int fieldNumber) {
        switch (fieldNumber) {
            case 1:
                locFld1.locFieldActive = false;
                break;
            case 2:
                locFld2.locFieldActive = false;
                break;
            case 3:
                locFld3.locFieldActive = false;
                break;
            case 4:
                locFld4.locFieldActive = false;
                break;
        }
    }

    /**
     * Field numbers outside 1 to 4 are ignored. msgToShow must not be null, and an empty string
     * shows the oval alone.
     */
    public void activateField(int fieldNumber, Color fieldColor, String msgToShow, Color msgColor) {
        switch (fieldNumber) {
            case 1:
                locFld1.locFieldActive = true;
                locFld1.locFieldColor = fieldColor;
                locFld1.locStatusMsg = msgToShow;
                locFld1.locMsgColor = msgColor;
                break;
            case 2:
                locFld2.locFieldActive = true;
                locFld2.locFieldColor = fieldColor;
                locFld2.locStatusMsg = msgToShow;
                locFld2.locMsgColor = msgColor;
                break;
            case 3:
                locFld3.locFieldActive = true;
                locFld3.locFieldColor = fieldColor;
                locFld3.locStatusMsg = msgToShow;
                locFld3.locMsgColor = msgColor;
                break;
            case 4:
                locFld4.locFieldActive = true;
                locFld4.locFieldColor = fieldColor;
                locFld4.locStatusMsg = msgToShow;
                locFld4.locMsgColor = msgColor;
                break;
        }
    }

    /**
     * Takes effect on the next paint, since no repaint is requested.
     */
    public void setColor(Color fillColorParm) {
        locButtonColor = fillColorParm;
    }

    public void setPressedColor(Color fillColorParm) {
        locPressedColor = fillColorParm;
    }

    /**
     * Zawsze ustawia własny UI przycisku, ignorując przekazany.
     *
     * @param ui
     */
    @Override
    public void setUI(ButtonUI ui) {
        // Discards the given UI, so TInfoButtonUI stays in place even when the Look and Feel
        // changes and updateUI runs.
        super.setUI(new TInfoButtonUI());
    }

}
