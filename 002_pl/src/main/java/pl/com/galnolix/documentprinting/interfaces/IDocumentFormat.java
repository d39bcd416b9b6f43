package pl.com.galnolix.documentprinting.interfaces;

public interface IDocumentFormat {

    /**
     * The width unit depends on this paper size: text columns for matrix layouts, pixels for
     * graphical ones, per the getWidth note.
     */
    public enum PrintSize {

        Size57mm,
        Size80mm,
        SizeA4

    }

    int getFormatVersion();

    /**
     * Szerokość w kolumnach czcionki 10cpi
     * a jeżli wydruk graficzny to szerokość w pixelach.
     */
    int getWidth();

    String[] getCopiesNames();

    IDocumentFormatSection[] getSections();

    boolean getFitToPageWidth();    //czy dopasować do szerokości strony (w poziomie)
}
