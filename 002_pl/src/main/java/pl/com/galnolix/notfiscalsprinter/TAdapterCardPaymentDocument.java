/*
 * Presents free card payment text and an optional barcode as printable document data. The
 * constructor breaks each input text into pieces for a 32-character printer line, and the pieces
 * are served one per row of ds_CardPaymentLines.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Adapta linie dokumentu płatności kartą do IDocumentPrintData, żeby można było je wydrukować.
 */
final class TAdapterCardPaymentDocument implements IDocumentPrintData {
    private String[] lines;
    private String barcode;
    private static final int PRINTER_LINE_LEN = 32;
    
    /**
    * Konstruktor adaptera.
    * @param texts linie danych widoczne w ramce
    * @param barcode kod kreskowy, can be null or empty
    */
    TAdapterCardPaymentDocument(String[] texts, String barcode) {
        // Each text goes through TTools.split at the line width, and the pieces are appended in
        // input order, so one text can yield several rows.
        List<String> list = new ArrayList<String>(); 
        for(String t:texts) { list.addAll(Arrays.asList(TTools.split(t, PRINTER_LINE_LEN))); }
        lines = new String[list.size()]; lines = list.toArray(lines);
        this.barcode = barcode;
    }

    @Override
    public String getField(String section, String name) {
        if (name.equals("uf_Barcode")) return barcode;
        return "@" + name;
    }

    @Override
    public String getFieldRepeatable(String section, int row, int column, String name) {
        // Rows at or beyond the line count fall through to the "$" echo.
        if (name.equals("uf_CardPaymentLine")  && row < lines.length) return lines[row];
        return "$" + name;
    }

    @Override
    public int getSectionRepetitionY(String section) {
        // A null or empty barcode suppresses the barcode section; other sections default to one
        // repetition.
        if(section.equals("ds_Barcode")) return barcode == null || barcode.length() <= 0 ? 0 : 1;
        if(section.equals("ds_CardPaymentLines")) return lines.length;
        return 1;
    }

    @Override
    public int getSectionRepetitionX(String string) {
        return 1;
    }

    @Override
    public boolean isSubsectionVisible(String string) {
        return true;
    }

    @Override
    public Image getImage(String string, String string1) {
        return null;
    }
}
