/*
 * Immutable text field holding its own literal text with a font, rotation and background flag,
 * while position, colours and layer stay in the ALabelFormatField superclass. The constructor
 * packs the separate font parameters into a TLabelFormatFont.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.Color;

class TLabelFormatFieldTextStatic extends ALabelFormatField implements ILabelFormatFieldTextStatic {

    private final boolean drawBackground;

    private final int rotation;

    /**
     * When loaded by kksReadText this has already been passed through TTools.convertPl from the
     * WINDOWS to the UTF8 set.
     */
    private final String text;

    private final ILabelFormatFont font;

    TLabelFormatFieldTextStatic(int leftTopX, int leftTopY,
            int rightBottomX, int rightBottomY,
            final Color colorFill, final Color colorDash,
            ELayer layer,
            String fontName,
            ILabelFormatFont.EFontThickness fontThickness,
            int fontHeight, int fontWidth, int fontSpace,
            boolean fontItalic, boolean fontUnderline, boolean fontStrikeout,
            boolean drawBackground,
            int rotation,
            String text) {

        // kksReadText passes the left-top point as both corners, so fields read from KKS have a
        // zero-size box.
        super(leftTopX, leftTopY,
                rightBottomX, rightBottomY,
                colorFill,
                colorDash,
                layer);

        this.drawBackground = drawBackground;
        this.rotation = rotation;
        this.text = text;
        this.font = new TLabelFormatFont(fontName, fontThickness, fontHeight, fontWidth, fontSpace, fontItalic, fontUnderline, fontStrikeout);
    }

    @Override
    public boolean getDrawBackground() {
        return this.drawBackground;
    }

    @Override
    public int getRotation() {
        return this.rotation;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public ILabelFormatFont getFont() {
        return this.font;
    }
}
