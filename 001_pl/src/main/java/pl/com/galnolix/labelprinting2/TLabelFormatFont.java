/*
 * Immutable font description for text fields: name, thickness, height, width, spacing and italic,
 * underline and strikeout flags. All are set once in the constructor and returned unchanged by the
 * getters. Both text field classes create one from their own constructor parameters. When loaded
 * from KKS, the sizes come from single record bytes and the thickness from the two lowest option
 * bits.
 */
package pl.com.galnolix.labelprinting2;

class TLabelFormatFont implements ILabelFormatFont {

    private final String name;

    private final EFontThickness thickness;

    private final int height;

    private final int width;

    private final int space;

    private final boolean italic;

    private final boolean underline;

    private final boolean strikeout;

    TLabelFormatFont(final String name, EFontThickness thickness, int height, int width, int space, boolean italic, boolean underline, boolean strikeout) {
        this.name = name;
        this.thickness = thickness;
        this.height = height;
        this.width = width;
        this.space = space;
        this.italic = italic;
        this.underline = underline;
        this.strikeout = strikeout;
    }

    @Override
    public int getFontHeight() {
        return this.height;
    }

    @Override
    public boolean getFontItalic() {
        return this.italic;
    }

    @Override
    public String getFontName() {
        return this.name;
    }

    @Override
    public int getFontSpace() {
        return this.space;
    }

    @Override
    public boolean getFontStrikeout() {
        return this.strikeout;
    }

    @Override
    public EFontThickness getFontThickness() {
        return this.thickness;
    }

    @Override
    public boolean getFontUnderline() {
        return this.underline;
    }

    @Override
    public int getFontWidth() {
        return this.width;
    }
}
