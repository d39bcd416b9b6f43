package pl.com.galnolix.fiscalprinter;

/**
 * One line of printout with its attributes. Bold and center come from the constructor; underline,
 * font, text format and font params start at false or 0 and change only through setters.
 */
public class TFPPrintLine {

    private String printLine;
    private boolean atrBold;
    private boolean atrCenter;
    private boolean atrUnderline = false;
    private int atrFont = 0;
    private int atrTextFormat = 0;
    private int atrFontParams = 0;

    /*
     * Standardowy konstruktor
     */
    public TFPPrintLine( String printLine, boolean atrBold, boolean atrCenter ) {
        // The text is stored as given; no null or length check is done here.
        this.printLine = printLine;
        this.atrBold = atrBold;
        this.atrCenter = atrCenter;
    }

    /**
     * @return the printLine
     */
    public String getLine() {
        return printLine;
    }

    /**
     * @param printLine the printLine to set
     */
    public void setLine( String printLine ) {
        this.printLine = printLine;
    }

    /**
     * @return the atrBold
     */
    public boolean isBold() {
        return atrBold;
    }

    /**
     * @param atrBold the atrBold to set
     */
    public void setBold( boolean atrBold ) {
        this.atrBold = atrBold;
    }

    /**
     * @return the atrCenter
     */
    public boolean isCenter() {
        return atrCenter;
    }

    /**
     * @param atrCenter the atrCenter to set
     */
    public void setCenter( boolean atrCenter ) {
        this.atrCenter = atrCenter;
    }

    /**
     * @return the atrUnderline
     */
    public boolean isUnderline() {
        return atrUnderline;
    }

    /**
     * @param atrUnderline the atrUnderline to set
     */
    public void setUnderline( boolean atrUnderline ) {
        this.atrUnderline = atrUnderline;
    }

    /**
     * @return the atrFont
     */
    public int getFont() {
        return atrFont;
    }

    /**
     * @param atrFont the atrFont to set
     */
    public void setFont( int atrFont ) {
        this.atrFont = atrFont;
    }

    /**
     * @return the atrTextFormat
     */
    public int getFormat() {
        // Counterpart of setTextFormat.
        return atrTextFormat;
    }

    /**
     * @return the atrFontParams
     */
    public int getFontParams() {
        return atrFontParams;
    }

    /**
     * @param atrFontParams the atrFontParams to set
     */
    public void setFontParams( int atrFontParams ) {
        this.atrFontParams = atrFontParams;
    }

    /**
     * @param atrTextFormat the atrTextFormat to set
     */
    public void setTextFormat( int atrTextFormat ) {
        this.atrTextFormat = atrTextFormat;
    }

}
