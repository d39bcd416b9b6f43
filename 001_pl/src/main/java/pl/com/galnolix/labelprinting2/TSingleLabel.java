/*
 * Renders one label onto a Graphics2D by walking the fields of an ILabelFormat and drawing each
 * one according to its kind: shape, line, image, static text, barcode or data-bound text. Field
 * bounds and sizes are turned into device units with a factor of dpi/25.3995 (fp_ppd, fp_ppi), and
 * font sizes with dpi/72 (fp_font). The label's position, already in device units, is then added
 * on. Barcode and dynamic-text values are read from ILabelPrintData, and barcodes are encoded into
 * stripes by TBcdEncodeFactory. The per-field draw methods that change stroke, colour or paint
 * restore them in a finally block, so one field's settings never carry into the next.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;

import pl.com.galnolix.bcdencode.IBarcode1D;
import pl.com.galnolix.bcdencode.TBarcodeDef;
import pl.com.galnolix.bcdencode.TBcdEncodeFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds one label's format, data, position and resolution, and turns the format's fields into
 * Java2D drawing calls; draw is the only public instance entry point.
 */
public class TSingleLabel {

    private final int dpi;

    /**
     * Device units per field unit: dpi divided by 25.3995, kept to 4 decimal places. At 254 dpi it
     * is 10.0002, so a field value of 50 becomes 500.01.
     */
    private final INumber ppFactor;
    /**
     * Font scaling factor dpi/72 to 4 decimal places; at 144 dpi it is 2.0000, so a font height of
     * 10 becomes 20.
     */
    private INumber fontFactor;
    private final ILabelFormat format;
    private final ILabelPrintData data;
    /**
     * Top-left offset of this label, already in device units; it is added after each field
     * coordinate has been converted and is never scaled itself.
     */
    private final Point2D.Double positionPP;

    public TSingleLabel(Point2D.Double positionPP, final int dpi, final ILabelFormat format, final ILabelPrintData data) {
        this.format = format;
        this.data = data;
        this.positionPP = positionPP;
        this.dpi = dpi;

        // Both factors are computed once here so the instance helpers can reuse them; the static
        // fp_ppi/fp_ppd overloads recompute the same factor on each call.
        ppFactor = TNumbersFactory.createNumber(this.dpi).divideStd(TNumbersFactory.createNumber("25.3995"), 4);
        fontFactor = TNumbersFactory.createNumber(this.dpi).divideStd(TNumbersFactory.createNumber(72), 4);
    }

    /**
     * Fields whose layer is neither Lower nor Upper are matched by neither pass and are never
     * drawn. Within a layer, fields are painted in the order getFields returns them, so later
     * fields cover earlier ones.
     */
    public void draw(Graphics2D g) throws ELabelPrintingException {

        // first pass draws the lower layer, second pass the upper layer
        for (int ii = 0; ii < 2; ++ii) {
            for(ILabelFormatFieldBase field : format.getFields()){
                if ((field.getLayer() == ILabelFormatFieldBase.ELayer.Lower && ii == 0)
                        || (field.getLayer() == ILabelFormatFieldBase.ELayer.Upper && ii == 1)) {

                    // The instanceof chain picks the first matching kind, so a field implementing
                    // more than one of these interfaces is drawn only as the earliest one listed;
                    // fields of no listed kind are skipped silently.
                    if (field instanceof ILabelFormatFieldShape) {
                        drawShape((ILabelFormatFieldShape) field, g);
                    } else if (field instanceof ILabelFormatFieldLine) {
                        drawLine((ILabelFormatFieldLine) field, g);
                    } else if (field instanceof ILabelFormatFieldImage) {
                        drawImage((ILabelFormatFieldImage) field, g);
                    } else if (field instanceof ILabelFormatFieldTextStatic) {
                        drawText((ILabelFormatFieldTextStatic) field, g);
                    } else if (field instanceof ILabelFormatFieldBarcode) {
                        drawBarcode((ILabelFormatFieldBarcode) field, g);
                    } else if (field instanceof ILabelFormatFieldTextDynamic) {
                        drawTextDynamic((ILabelFormatFieldTextDynamic) field, g);
                    }
                }
            }
        }
    }

    /**
     * The value comes from the product barcode entry of the print data, not from the field; the
     * field supplies only placement, size, colours and options. The symbology is chosen by length:
     * 8 gives EAN-8, 13 gives EAN-13, any other non-zero length gives CODE 39.
     */
    private void drawBarcode(ILabelFormatFieldBarcode field, Graphics2D g) throws ELabelPrintingException {
        final Stroke saveStroke = g.getStroke();
        final Color saveColor = g.getColor();
        try {
            String bcode = data.getTextFieldValue(ILabelFormatFieldTextDynamic.EFieldDynamicRef.REF_PRODUCT_BARCODE);
            TBarcodeDef.Barcode1DType bcdType;

            // A null value from the data makes length() throw; that exception is caught below and
            // wrapped like every other failure.
            int sz = bcode.length();
            if (sz == 0) {
                throw new ELabelPrintingException("Brak kodu do wydrukowania");
            } else if (sz == 8) {
                bcdType = TBarcodeDef.Barcode1DType.ID_EAN_8;
                // Only the first 7 characters go to the encoder; the eighth is dropped without
                // being compared against a computed check digit.
                bcode = bcode.substring(0, 7);
                if (TTools.containsAnyOtherChar(bcode, TTools.DIGITS)) {
                    throw new ELabelPrintingException("Kod EAN 8 może zawierać tylko cyfry: " + bcode);
                }
            } else if (sz == 13) {
                // calculateEAN13Sum is expected to return the 12 leading digits plus the computed
                // check digit, so equality with the input means the given check digit is correct.
                // The digit-only test runs after this, on the 12-digit prefix.
                if (!TTools.calculateEAN13Sum(bcode).equals(bcode)) {
                    throw new ELabelPrintingException("Kod EAN 13 ma nieprawidłową cyfrę kontrolną: " + bcode);
                }
                bcdType = TBarcodeDef.Barcode1DType.ID_EAN_13;
                // The encoder receives the 12 digits without the check digit; drawBarcodeEAN
                // recomputes the full 13 for the printed text.
                bcode = bcode.substring(0, 12);
                if (TTools.containsAnyOtherChar(bcode, TTools.DIGITS)) {
                    throw new ELabelPrintingException("Kod EAN 13 może zawierać tylko cyfry: " + bcode);
                }
            } else {
                bcdType = TBarcodeDef.Barcode1DType.ID_CODE_39;
                if (TTools.containsAnyOtherChar(bcode, TTools.DIGITSLETTERS_ASCII)) {
                    throw new ELabelPrintingException("Kod CODE 39 może zawierać tylko cyfry i angielskie litery: " + bcode);
                }
            }

            g.setColor(field.getForeground());

            // Positions and bar height are converted to device units and offset here, so the
            // drawing helpers work purely in device coordinates.
            if (bcdType == TBarcodeDef.Barcode1DType.ID_EAN_13 || bcdType == TBarcodeDef.Barcode1DType.ID_EAN_8) {
                drawBarcodeEAN(
                    g,
                    fp_ppd(field.getBounds().x) + positionPP.x,
                    fp_ppd(field.getBounds().y) + positionPP.y,
                    bcdType,
                    bcode,
                    fp_ppd(field.getBounds().height),
                    field.getEanSize(),
                    field.getForeground(),
                    field.getBackground(),
                    field.getRotation(),
                    field.getEanDescription() == ILabelFormatFieldBarcode.ECodeDescription.Under);
            } else {
                drawBarcodeCODE39(g,
                    fp_ppd(field.getBounds().x) + positionPP.x,
                    fp_ppd(field.getBounds().y) + positionPP.y,
                    bcode,
                    fp_ppd(field.getBounds().height),
                    fp_ppd(field.getCode39ModuleBaseMms()) / 30.0,
                    field.getCode39Ratio(),
                    field.getForeground(),
                    field.getBackground(),
                    field.getRotation(),
                    field.getCode39Description()
                );
            }
        } catch (Exception e) {
            // Every exception is rewrapped with this generic message, including the
            // ELabelPrintingExceptions thrown above; their specific message survives only as the
            // cause.
            throw new ELabelPrintingException("Błąd podczs rysowania etykiety", e);
        } finally {
            g.setStroke(saveStroke);
            g.setColor(saveColor);
        }
    }

    /**
     * Bars are laid out directly in rotated coordinates, with (left, top) as the fixed corner. At
     * rot0 they advance to the right and hang down. At rot90 they advance upward and extend to the
     * right. At rot180 they advance to the left and rise above top. At rot270 they advance
     * downward and extend to the left. The code39Ratio argument does not influence the drawing
     * here.
     */
    private void drawBarcodeCODE39(Graphics2D g, double left, double top, String barcode,
            double barHeight, double codeMmodule, ILabelFormatFieldBarcode.ECode39Ratio code39Ratio, Color fg, Color bg,
            ILabelFormatFieldBarcode.ERotation rotation, ILabelFormatFieldBarcode.ECodeDescription code39Description) throws Exception {

        final TBarcodeDef.Barcode1DType barcodeType= TBarcodeDef.Barcode1DType.ID_CODE_39;
        final IBarcode1D code39 = TBcdEncodeFactory.createBarcode(barcodeType, barcode);

        final double moduleDx=codeMmodule;
        final double x0=left;
        final double y0 = top;

        double x = x0;
        double y = y0;

        // Total run length of the barcode along its reading direction; it is used only to centre
        // the caption.
        final double barcodeLength = code39.getStripesCount() * moduleDx;

        for (int ii = 0; ii < code39.getStripesCount(); ++ii) {
            Rectangle2D.Double stripe = null;

            if (rotation == ILabelFormatFieldBarcode.ERotation.rot0) {
                stripe = new Rectangle2D.Double(x, y0, moduleDx, barHeight);
                x = x + moduleDx;
            } else if (rotation == ILabelFormatFieldBarcode.ERotation.rot90) {
                stripe = new Rectangle2D.Double(x, y - moduleDx, barHeight, moduleDx);
                y = y - moduleDx;
            } else if (rotation == ILabelFormatFieldBarcode.ERotation.rot180) {
                stripe = new Rectangle2D.Double(x - moduleDx, y - barHeight, moduleDx, barHeight);
                x = x - moduleDx;
            } else if (rotation == ILabelFormatFieldBarcode.ERotation.rot270) {
                stripe = new Rectangle2D.Double(x - barHeight, y, barHeight, moduleDx);
                y = y + moduleDx;
            }

            // Each stripe is one module wide, and both values are painted, so the background
            // colour fills the gaps between dark stripes.
            if (code39.getStripe(ii)==1) {
                g.setColor(fg);
            } else {
                g.setColor(bg);
            }
            g.fill(stripe);
        }

        if (code39Description != ILabelFormatFieldBarcode.ECodeDescription.None) {
            int barcodeRotationTextSize = 10;
            // The caption uses a fixed size of 10 scaled by fontFactor, so it does not follow the
            // field's own font settings.
            int fontsize = fp_font(barcodeRotationTextSize);
            final Font font = new Font("Monospaced", Font.BOLD, fontsize);
            FontRenderContext frc = g.getFontRenderContext();
            TextLayout layout = new TextLayout(barcode, font, frc);
            final AffineTransform at = new AffineTransform();
            // Centres the caption on the barcode length: start x is x0 + length/2 − text width/2,
            // measured while the layout is still unrotated.
            final double positionX = x0 + barcodeLength / 2 - layout.getOutline(at).getBounds2D().getWidth() / 2;
            final double positionY;
            if (code39Description == ILabelFormatFieldBarcode.ECodeDescription.Under) {
                // Under places the baseline one font size below the bars; any other non-None
                // option puts the baseline one module above top.
                positionY = y0 + barHeight + font.getSize();
            } else {
                positionY = y0 - moduleDx;
            }
            at.translate(positionX, positionY);
            Shape number = layout.getOutline(at);
            AffineTransform afinit = new AffineTransform();
            // The caption is built in the rot0 frame and then turned about (x0, y0) by −90° per
            // ordinal, so it follows the bars only if the rotation constants are declared in the
            // order rot0, rot90, rot180, rot270. With y pointing down, −90° maps a point at (+a,
            // +b) from the pivot to (+b, −a), which matches the rot90 bar layout.
            afinit.rotate(Math.toRadians(rotation.ordinal() * -90), x0, y0);
            number = new GeneralPath(number).createTransformedShape(afinit);
            g.setColor(fg);
            g.fill(number);
        }
    }

    /**
     * Works like drawBarcodeCODE39, but the module width comes from a fixed base of fp_ppd(33)/100
     * times the chosen size factor. The optional digits are drawn over a background strip that
     * cuts into the lower ends of the bars.
     */
    private void drawBarcodeEAN(Graphics2D g, double left, double top, TBarcodeDef.Barcode1DType barcodeType,
            String barcode, double barHeight, ILabelFormatFieldBarcode.EEanSize eanSize, Color fg, Color bg,
            ILabelFormatFieldBarcode.ERotation rotation, boolean showdescription) throws Exception {

        final IBarcode1D ean;

        ean = TBcdEncodeFactory.createBarcode(barcodeType, barcode);

        double ean_sc = 1;
        {
            // Maps the size option to a multiplier; any option not listed, eanRat_SC2 included,
            // keeps the default of 1.
            switch (eanSize) {
                case eanRat_SC0_080:
                    ean_sc = 0.80;
                    break;
                case eanRat_SC1_090:
                    ean_sc = 0.90;
                    break;
                case eanRat_SC3_110:
                    ean_sc = 1.10;
                    break;
                case eanRat_SC4_120:
                    ean_sc = 1.20;
                    break;
                case eanRat_SC5_140:
                    ean_sc = 1.40;
                    break;
                case eanRat_SC6_150:
                    ean_sc = 1.50;
                    break;
                case eanRat_SC7_170:
                    ean_sc = 1.70;
                    break;
                case eanRat_SC8_185:
                    ean_sc = 1.85;
                    break;
                case eanRat_SC9_200:
                    ean_sc = 2.00;
                    break;
                case eanRat_SC10_212:
                    ean_sc = 2.12;
                    break;
                default:
                    break;
            }
        }

        // Base module width in device units: at 254 dpi fp_ppd(33) is 330.0066, so pixmf is about
        // 3.3; with eanRat_SC5_140 the module becomes about 4.62.
        final double pixmf = fp_ppd(33) / 100;
        final double modular = pixmf * ean_sc;

        double x = left;
        double y = top;

        final double barcodeLength = ean.getStripesCount() * modular;
        for (int ii = 0; ii < ean.getStripesCount(); ++ii) {

            Rectangle2D.Double stripe = null;

            if (rotation == ILabelFormatFieldBarcode.ERotation.rot0) {
                stripe = new Rectangle2D.Double(x, top, modular, barHeight);
                x = x + modular;
            } else if (rotation == ILabelFormatFieldBarcode.ERotation.rot90) {
                stripe = new Rectangle2D.Double(x, y - modular, barHeight, modular);
                y = y - modular;
            } else if (rotation == ILabelFormatFieldBarcode.ERotation.rot180) {
                stripe = new Rectangle2D.Double(x - modular, y - barHeight, modular, barHeight);
                x = x - modular;
            } else if (rotation == ILabelFormatFieldBarcode.ERotation.rot270) {
                stripe = new Rectangle2D.Double(x - barHeight, y, barHeight, modular);
                y = y + modular;
            }

            if (ean.getStripe(ii)==1) {
                g.setColor(fg);
            } else {
                g.setColor(bg);
            }
            g.fill(stripe);
        }

        if (showdescription) {
            // The digit area is inset by four modules at each end of the barcode run.
            final double tboffset = modular * 4;

            // EAN-8 uses size 11 and EAN-13 uses size 10, both scaled by fontFactor.
            int fontsize = fp_font((barcodeType == TBarcodeDef.Barcode1DType.ID_EAN_8) ? 11 : 10);
            final Font font = new Font("Monospaced", Font.BOLD, fontsize);

            // background strip under the digits, cutting into the bars
            Rectangle2D.Double recText = new Rectangle2D.Double(left + tboffset, top + barHeight - font.getSize() / 2.0, barcodeLength - 2 * tboffset, font.getSize());

            // The encoder was given the code without its check digit, so the check digit is
            // recomputed here to print the full 8 or 13 digits.
            String textEan = barcode;
            if (barcodeType == TBarcodeDef.Barcode1DType.ID_EAN_13) {
                textEan = TTools.calculateEAN13Sum(barcode);
            } else if (barcodeType == TBarcodeDef.Barcode1DType.ID_EAN_8) {
                textEan = TTools.calculateEAN8Sum(barcode);
            }

            double descPosX = left + tboffset;
            // The baseline sits at the bottom edge of the background strip, which is centred on
            // the bar ends, so the glyphs rise through the strip's height.
            double descPosY = top + barHeight + font.getSize() / 2.0;

            FontRenderContext frc = g.getFontRenderContext();
            TextLayout layout = new TextLayout(textEan, font, frc);
            AffineTransform affinityGpMnofEan13 = new AffineTransform();
            affinityGpMnofEan13.translate(descPosX, descPosY);
            // The digits are stretched horizontally by the same size factor as the modules, so
            // their width grows and shrinks with the bars.
            affinityGpMnofEan13.scale(ean_sc, 1.0);
            Shape sEanX1 = layout.getOutline(affinityGpMnofEan13);

            // The strip and digits share one rotation about (left, top), using the same
            // quarter-turn-per-ordinal rule as the CODE 39 caption.
            AffineTransform afinit = new AffineTransform();
            afinit.rotate(Math.toRadians(rotation.ordinal() * -90), left, top);
            Shape recTextShape = new GeneralPath(recText).createTransformedShape(afinit);
            sEanX1 = new GeneralPath(sEanX1).createTransformedShape(afinit);

            // The strip is filled before the digits so that the digits stay visible on top of it.
            g.setColor(bg);
            g.fill(recTextShape);
            g.setColor(fg);
            g.fill(sEanX1);
        }
    }

    /**
     * Builds the whole text as a single outline, moved so that its top edge sits at the field's
     * top. Background, glyphs and strikeout all pass through one transform, so they rotate and
     * stretch together.
     */
    private void drawText(ILabelFormatFieldTextStatic field, Graphics2D g) {
        final Stroke saveStroke = g.getStroke();
        final Color saveColor = g.getColor();
        try {
            double left = fp_ppd(field.getBounds().x) + positionPP.x;
            double top = fp_ppd(field.getBounds().y) + positionPP.y;

            // Font.PLAIN is 0, BOLD is 1 and ITALIC is 2, so adding the two style values gives
            // plain, bold, italic or bold-italic.
            int thickness = field.getFont().getFontThickness() == ILabelFormatFont.EFontThickness.Normal ? Font.PLAIN : Font.BOLD;
            int italic = field.getFont().getFontItalic() ? Font.ITALIC : Font.PLAIN;
            final Font font = new Font(field.getFont().getFontName(), thickness + italic, fp_font(field.getFont().getFontHeight()));

            AttributedString stringAttributed = new AttributedString(field.getText());
            stringAttributed.addAttribute(TextAttribute.FONT, font);
            if (field.getFont().getFontUnderline()) {
                stringAttributed.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            }
            FontRenderContext frc = g.getFontRenderContext();
            TextLayout layout = new TextLayout(stringAttributed.getIterator(), frc);
            Rectangle2D textRect = layout.getBounds();
            AffineTransform at = new AffineTransform();
            // Layout outlines use the baseline as y = 0, so adding the ascent puts the top of the
            // glyphs at the field's top.
            at.translate(left, top + layout.getAscent());
            // Stretches horizontally by 1.67 × width/height of the font settings; width 3 with
            // height 5 gives a factor of 1.002. A zero font height makes this division non-finite.
            at.scale(1.67 * ((float) field.getFont().getFontWidth() / (float) field.getFont().getFontHeight()), 1d);

            if (field.getRotation() != 0) {
                // The pivot (0, −ascent) is the top-left corner in layout space, and the
                // translation above maps it to (left, top). Rotation is counter-clockwise on
                // screen for positive angles because the angle is negated.
                at.rotate(Math.toRadians(-field.getRotation()), 0, -layout.getAscent());
            }
            Shape shape = layout.getOutline(at);

            if (field.getDrawBackground()) {
                // The background covers the layout's visual bounds, transformed like the glyphs,
                // and is filled before the text so the text stays on top.
                Rectangle2D.Double backRect = new Rectangle2D.Double(textRect.getX(), textRect.getY(), textRect.getWidth(), textRect.getHeight());

                Shape bcakRectShape = new GeneralPath(backRect).createTransformedShape(at);
                g.setColor(field.getBackground());
                g.fill(bcakRectShape);
            }

            g.setColor(field.getForeground());
            g.fill(shape);

            if (field.getFont().getFontStrikeout()) {
                // Stroke width is (thickness ordinal + 1)/2, for example 0.5 for ordinal 0 and 1.0
                // for ordinal 1. Because the line is transformed before it is drawn, the width
                // itself is not stretched.
                float width = (field.getFont().getFontThickness().ordinal() + 1) / 2f;
                g.setStroke(new BasicStroke(width));
                double y = textRect.getY() + textRect.getHeight() / 2;
                Line2D line = new Line2D.Double(textRect.getX(), y, textRect.getMaxX(), y);
                Shape strikeoutShape = new GeneralPath(line).createTransformedShape(at);
                g.setColor(field.getForeground());
                g.draw(strikeoutShape);
            }

        } finally {
            g.setStroke(saveStroke);
            g.setColor(saveColor);
        }
    }

    /**
     * Draws a data-bound text value, cut to the field's maximum length and wrapped into at most
     * getRowsNo rows. Unlike drawText, the horizontal stretch is built into the Font, so measuring
     * and wrapping already account for it.
     */
    private void drawTextDynamic(ILabelFormatFieldTextDynamic field, Graphics2D g) {
        final Stroke saveStroke = g.getStroke();
        final Color saveColor = g.getColor();
        try {
            double left = fp_ppd(field.getBounds().x) + positionPP.x;
            double top = fp_ppd(field.getBounds().y) + positionPP.y;

            int thickness = field.getFont().getFontThickness() == ILabelFormatFont.EFontThickness.Normal ? Font.PLAIN : Font.BOLD;
            int italic = field.getFont().getFontItalic() ? Font.ITALIC : Font.PLAIN;
            float fontWidth = (float) field.getFont().getFontWidth() / (float) field.getFont().getFontHeight();
            final Font font = new Font(field.getFont().getFontName(), thickness + italic, fp_font(field.getFont().getFontHeight()))
                    .deriveFont(AffineTransform.getScaleInstance(1.67 * fontWidth, 1d));

            final FontMetrics metrics = g.getFontMetrics(font);
            // Average glyph width over the DIGITSLETTERS_ASCII characters; it turns a character
            // count into a width for single-row fields.
            double fontCharWidth = (double) metrics.stringWidth(new String(TTools.DIGITSLETTERS_ASCII)) / TTools.DIGITSLETTERS_ASCII.length;

            double gaugeWidth;
            // A single row is sized by the maximum character count times the average width, not by
            // the field's bounds; multi-row fields wrap at the converted field width.
            if (field.getRowsNo() == 1) {
                gaugeWidth = field.getMaxTextLength() * fontCharWidth;
            } else {
                gaugeWidth = fp_ppd(field.getBounds().width);
            }
            String text;
            try {
                text = TTools.strMax(data.getTextFieldValue(field.getFieldDynamicReference()), field.getMaxTextLength());
            } catch (ELabelPrintingException e) {
                // A failed data lookup prints this placeholder instead of aborting the whole
                // label.
                text = "<Błąd!>";
            }

            GeneralPath textSum = new GeneralPath();
            // isIndexedPriceField returns false in every case, so this block always runs.
            if (!isIndexedPriceField(field.getGrAsIndex(), field.getFieldDynamicReference(), text)) {
                FontRenderContext frc = g.getFontRenderContext();
                TextLayout[] layouts = wrapText(text, gaugeWidth, field.getWrapWords(), font, frc, field.getRowsNo());

                Shape[] shapes = new Shape[layouts.length];
                for (int i = 0; i < shapes.length; i++) {
                    double x = left;
                    // Row i has its baseline at top + i × line height + ascent, so the first row's
                    // top sits at the field's top.
                    double y = top + i * g.getFontMetrics(font).getHeight() + g.getFontMetrics(font).getAscent();
                    if (field.getJustify() == ILabelFormatFieldTextDynamic.EJustify.RIGHT) {
                        // Right justification aligns each row's visual right edge with the gauge
                        // width; every other justify value starts at left.
                        x = left + (gaugeWidth - layouts[i].getBounds().getWidth());
                    }
                    AffineTransform transform = AffineTransform.getTranslateInstance(x, y);
                    shapes[i] = layouts[i].getOutline(transform);
                }
                for (Shape shape : shapes) {
                    // All rows are merged into one path, so the background below is a single
                    // bounding rectangle around all of them. For empty text the path is empty and
                    // the rectangle has no area.
                    textSum.append(shape, false);
                }
            }

            GeneralPath textSumBackground = new GeneralPath();
            if (field.getDrawBackground()) {
                textSumBackground.append(new Rectangle2D.Double(
                    textSum.getBounds2D().getX(),
                    textSum.getBounds2D().getY(),
                    textSum.getBounds2D().getWidth(),
                    textSum.getBounds2D().getHeight()),
                    false);
            }
            if (field.getRotation() != 0) {
                // Text and background are turned together about the field's top-left corner, after
                // layout, so wrapping is always measured unrotated.
                AffineTransform affinityRotation = AffineTransform.getRotateInstance(Math.toRadians(-field.getRotation()), left, top);
                textSum.transform(affinityRotation);
                textSumBackground.transform(affinityRotation);

            }
            if (field.getDrawBackground()) {
                g.setColor(field.getBackground());
                g.fill(textSumBackground);
            }
            g.setColor(field.getForeground());
            g.fill(textSum);

        } finally {
            g.setStroke(saveStroke);
            g.setColor(saveColor);
        }
    }

    private boolean isIndexedPriceField(boolean grAsIndex, ILabelFormatFieldTextDynamic.EFieldDynamicRef fieldDynamicReference, String text) {
        return false;
    }

    /**
     * Returns at most rowsNo layouts and an empty array for blank or whitespace-only text. When
     * wrapWords is false, LineBreakMeasurer chooses the break points and consumes the whole text,
     * but only the first rowsNo lines are kept. When wrapWords is true, rows are cut character by
     * character.
     */
    private TextLayout[] wrapText(String text, double gaugeWidth, boolean wrapWords, Font font, FontRenderContext frc, int rowsNo) {

        ArrayList<TextLayout> lines = new ArrayList<TextLayout>();
        if (text.trim().length() > 0) {
            if (!wrapWords) {
                AttributedString string = new AttributedString(text, font.getAttributes());
                AttributedCharacterIterator it = string.getIterator();
                LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(it, frc);
                final int length = text.length();
                // Each nextLayout call moves the measurer's position forward, so the loop ends
                // once the whole text is consumed, even after rowsNo lines are full.
                while (lineBreakMeasurer.getPosition() < length) {
                    TextLayout layout = lineBreakMeasurer.nextLayout((float) gaugeWidth);
                    if (layout != null) {
                        if (lines.size() < rowsNo) {
                            lines.add(layout);
                        }
                    }
                }
            } else {
                int strLength = text.length();
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < strLength; i++) {
                    line.append(text.charAt(i));
                    // Requiring more than one character keeps at least one character per row, so a
                    // glyph wider than the gauge cannot loop forever. When a row overflows, the
                    // last character is removed and i steps back so that character starts the next
                    // row. If the gauge fits three characters, "ABCDEFG" becomes "ABC", "DEF",
                    // "G".
                    if (line.length() > 1 && font.getStringBounds(line.toString(), frc).getWidth() > gaugeWidth) {
                        line.deleteCharAt(line.length() - 1);
                        i--;
                        lines.add(new TextLayout(line.toString(), font, frc));
                        line.delete(0, line.length());
                    }
                }
                if (line.length() != 0) {
                    lines.add(new TextLayout(line.toString(), font, frc));
                }
                // Extra rows are dropped from the end, so with rowsNo 2 the example above keeps
                // "ABC" and "DEF".
                while (lines.size() > rowsNo) {
                    lines.remove(lines.size() - 1);
                }
            }
        }
        return lines.toArray(new TextLayout[lines.size()]);
    }

    private void drawImage(ILabelFormatFieldImage field, Graphics2D g) {
        if (field.getIsBitmapDefined()) {
            // The image is scaled into the converted bounds at whole-pixel positions, and the
            // label offset is truncated to int. No ImageObserver is passed.
            g.drawImage(field.getImage(), fp_ppi(field.getBounds().x) + (int) positionPP.x, fp_ppi(field.getBounds().y) + (int) positionPP.y, fp_ppi(field.getBounds().width), fp_ppi(field.getBounds().height), null);
        }
    }

    private void drawLine(ILabelFormatFieldLine field, Graphics2D g) {
        final Stroke saveStroke = g.getStroke();
        final Color saveColor = g.getColor();
        try {
            // Line thickness is the converted value divided by 10; at 254 dpi a value of 5 gives
            // about 5.0001 device units.
            float width = (float) (fp_ppd(field.LineThickDmm()) / 10);
            if (field.getLineType() == ILabelFormatFieldBase.ELineType.Continous) {
                g.setStroke(new BasicStroke(width));
            } else {
                // Dashed uses equal on and off lengths of fp_font(3.0). Every other non-continuous
                // type alternates a short dash of fp_font(0.2) with a gap of fp_font(3.0), and the
                // round caps make the short dashes look like dots. At 144 dpi these lengths become
                // 6.0 and 0.4.
                float[] patternDash = new float[]{(float) fp_font(3.0)};
                float[] patternDotDash = new float[]{(float) fp_font(0.2f), (float) fp_font(3.0)};
                g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10,
                    field.getLineType() == ILabelFormatFieldBase.ELineType.Dashed ? patternDash : patternDotDash, 0));
            }

            g.setColor(field.getForeground());
            // Width and height of the bounds act as signed offsets from the start point, so a
            // horizontal line has a height of 0. The end point is converted from the summed field
            // values.
            g.draw(new Line2D.Double(
                fp_ppd(field.getBounds().x) + positionPP.x,
                fp_ppd(field.getBounds().y) + positionPP.y,
                fp_ppd(field.getBounds().x + field.getBounds().width) + positionPP.x,
                fp_ppd(field.getBounds().y + field.getBounds().height) + positionPP.y));
        } finally {
            g.setStroke(saveStroke);
            g.setColor(saveColor);
        }
    }

    /**
     * Uses the same stroke rules as drawLine, then fills the shape (when filled) with the
     * background colour and outlines it with the foreground colour. Shape types other than the
     * three handled draw nothing.
     */
    private void drawShape(ILabelFormatFieldShape field, Graphics2D g) {
        final Stroke saveStroke = g.getStroke();
        final Color saveBackground = g.getBackground();
        final Color saveColor = g.getColor();

        final Paint savePaint = g.getPaint();
        try {
            float width = (float) (fp_ppd(field.LineThickDmm()) / 10);
            if (field.getLineType() == ILabelFormatFieldBase.ELineType.Continous) {
                g.setStroke(new BasicStroke(width));
            } else {
                float[] patternDash = new float[]{(float) fp_font(3.0)};
                float[] patternDotDash = new float[]{(float) fp_font(0.2f), (float) fp_font(3.0)};
                g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10,
                    field.getLineType() == ILabelFormatFieldBase.ELineType.Dashed ? patternDash : patternDotDash, 0));
            }

            if (field.getShapeType() == ILabelFormatFieldShape.EShapeType.Rectangle) {
                Rectangle2D.Double rect = new Rectangle2D.Double(fp_ppd(field.getBounds().x) + positionPP.x, fp_ppd(field.getBounds().y) + positionPP.y, fp_ppd(field.getBounds().width), fp_ppd(field.getBounds().height));
                if (field.getFilled()) {
                    g.setPaint(field.getBackground());
                    g.fill(rect);
                }
                g.setColor(field.getForeground());
                g.draw(rect);
            } else if (field.getShapeType() == ILabelFormatFieldShape.EShapeType.RoundedRect) {
                // The corner arc width and height are the converted X and Y radius values.
                RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(fp_ppd(field.getBounds().x) + positionPP.x, fp_ppd(field.getBounds().y) + positionPP.y, fp_ppd(field.getBounds().width), fp_ppd(field.getBounds().height), fp_ppd(field.getRadiusX()), fp_ppd(field.getRadiusY()));
                if (field.getFilled()) {
                    g.setPaint(field.getBackground());
                    g.fill(roundRect);
                }
                g.setColor(field.getForeground());
                g.draw(roundRect);
            } else if (field.getShapeType() == ILabelFormatFieldShape.EShapeType.Ellipse) {
                Ellipse2D.Double elipse = new Ellipse2D.Double(fp_ppd(field.getBounds().x) + positionPP.x, fp_ppd(field.getBounds().y) + positionPP.y, fp_ppd(field.getBounds().width), fp_ppd(field.getBounds().height));
                if (field.getFilled()) {
                    g.setPaint(field.getBackground());
                    g.fill(elipse);
                }
                g.setColor(field.getForeground());
                g.draw(elipse);
            }
        } finally {
            g.setStroke(saveStroke);
            g.setBackground(saveBackground);
            g.setColor(saveColor);
            // Paint is restored last because setColor also replaces the paint; restoring the
            // colour after the paint would override the saved paint.
            g.setPaint(savePaint);
        }
    }

    /**
     * Static form for callers without an instance; it recomputes the dpi/25.3995 factor on every
     * call and gives the result as an int.
     */
    public static int fp_ppi(int db, int dpi)
    {
        INumber ppFactor = TNumbersFactory.createNumber(dpi).divideStd(TNumbersFactory.createNumber("25.3995"), 4);
        return TNumbersFactory.createNumber(db).multiply(ppFactor).asInt();
    }

    public static double fp_ppd(int db, int dpi)
    {
        INumber ppFactor = TNumbersFactory.createNumber(dpi).divideStd(TNumbersFactory.createNumber("25.3995"), 4);
        return TNumbersFactory.createNumber(db).multiply(ppFactor).asDouble();
    }

    private int fp_ppi(int db)
    {
        return TNumbersFactory.createNumber(db).multiply(ppFactor).asInt();
    }

    /**
     * At 72 dpi the factor would be 1, so the value is returned unchanged without any arithmetic.
     */
    private int fp_font(int db)
    {
        if (dpi == 72) {
            return db;
        }
        return TNumbersFactory.createNumber(db).multiply(fontFactor).asInt();
    }

    /**
     * Double overload used for dash lengths; float arguments such as 0.2f resolve here through
     * widening.
     */
    private double fp_font(double db)
    {
        if (dpi == 72) {
            return db;
        }
        return TNumbersFactory.createNumber(db).multiply(fontFactor).asDouble();
    }

    private double fp_ppd(int db)
    {
        return TNumbersFactory.createNumber(db).multiply(ppFactor).asDouble();
    }

}
