/*
 * Immutable text field that stores no text of its own, only an EFieldDynamicRef naming where its
 * content comes from, together with layout settings. Position and width go to the
 * ALabelFormatField superclass as a box. The separate font parameters are packed into a
 * TLabelFormatFont. Justification, rotation, row count, length limit, word wrap and background are
 * kept as fields and returned by the getters. TLabelFormatSaver.kksReadPcm creates one from each
 * 57-byte KKS record.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.Color;

class TLabelFormatFieldTextDynamic extends ALabelFormatField implements ILabelFormatFieldTextDynamic {

    private final ILabelFormatFont font;

    private final EFieldDynamicRef reference;

    /**
     * Set by kksReadPcm from bit 0 of record byte 47; the other bits of that byte are ignored.
     */
    private final boolean grAsIndex;

    /**
     * kksReadPcm only ever produces LEFT or RIGHT here.
     */
    private final EJustify justify;

    private final int maxTextLength;

    private final int rotation;

    /**
     * When loaded from KKS this comes from a 4-bit nibble, so it lies in 0..15.
     */
    private final int rowsNo;

    private final boolean wrapWords;

    private final boolean drawBackground;

    TLabelFormatFieldTextDynamic(int leftTopX, int leftTopY,
            final Color colorFill,
            final Color colorDash,
            ELayer layer,
            String fontName,
            ILabelFormatFont.EFontThickness fontThickness,
            int fontHeight, int fontWidth,
            int fontSpace,
            boolean fontItalic, boolean fontUnderline, boolean fontStrikeout,
            EFieldDynamicRef reference,
            boolean grAsIndex,
            EJustify justify,
            int maxTextLength,
            int rotation,
            int rowsNo,
            int width,
            boolean wrapWords,
            boolean drawBackground) {

        // The box has zero height: the right edge is leftTopX + width and both corners share
        // leftTopY. For example, x 100 and width 250 give corners (100, y) and (350, y).
        super(leftTopX, leftTopY,
                leftTopX + width, leftTopY,
                colorFill,
                colorDash,
                layer);

        // The font is assembled here from the loose parameters, so every field owns a separate
        // font instance.
        font = new TLabelFormatFont(fontName, fontThickness, fontHeight, fontWidth, fontSpace, fontItalic, fontUnderline, fontStrikeout);
        this.reference = reference;
        this.grAsIndex = grAsIndex;
        this.justify = justify;
        this.maxTextLength = maxTextLength;
        this.rotation = rotation;
        this.rowsNo = rowsNo;
        this.wrapWords = wrapWords;
        this.drawBackground = drawBackground;
    }

    @Override
    public EFieldDynamicRef getFieldDynamicReference() {
        return this.reference;
    }

    @Override
    public ILabelFormatFont getFont() {
        return this.font;
    }

    @Override
    public boolean getGrAsIndex() {
        return this.grAsIndex;
    }

    @Override
    public EJustify getJustify() {
        return this.justify;
    }

    @Override
    public int getMaxTextLength() {
        return this.maxTextLength;
    }

    @Override
    public int getRotation() {
        return this.rotation;
    }

    @Override
    public int getRowsNo() {
        return this.rowsNo;
    }

    @Override
    public boolean getWrapWords() {
        return wrapWords;
    }

    @Override
    public boolean getDrawBackground() {
        return drawBackground;
    }
}
