/*
 * Describes where the fast import finds its data, extending the base format with the shop id
 * location and three more column letters. Columns are kept as letters such as "E", which the
 * parsers turn into zero-based indexes with CellReference. Two factories give the default layouts:
 * one shop per sheet, read by the per-shop parser, and one parameter per sheet, read by the
 * per-parameter parser.
 */
package eu.galnolix.pccenniki.dataimport.data;

/**
 * Klasa reprezentuje format pliku importu sł. {@link TCennikImport}. Poprzez
 * format należy rozumieć sposób zapisania informacji w plikach importu
 * (rozmieszczenie parametrów w arkuszach itp.)
 */
public class TCennikFastImportFormat extends TCennikImportFormat {

    private static final long serialVersionUID = 1L;
    public static final String P_COL_AKTYWNY = "colAktywny";
    public static final String P_COL_BLOK_DOSTAWCOW = "colBlokDostawcow";
    public static final String P_COL_BLOK_INNYCH_ZMIAN = "colBlokInnychZmian";
    private String colAktywny;
    private String colBlokDostawcow;
    private String colBlokInnychZmian;
    /**
     * In the per-shop layout this is the column of the single shop id cell. In the per-parameter
     * layout it is the first column of shop ids in the header row.
     */
    private String colSklepId;
    /**
     * Read only by the per-shop parser, together with colSklepId, to find the shop id cell.
     */
    private Integer wierszSklepId;

    public String getColSklepId() {
        return colSklepId;
    }

    public void setColSklepId(String colSklepId) {
        this.colSklepId = colSklepId;
    }

    public Integer getWierszSklepId() {
        return wierszSklepId;
    }

    public void setWierszSklepId(Integer wierszSklepId) {
        this.wierszSklepId = wierszSklepId;
    }

    public String getColAktywny() {
        return colAktywny;
    }

    public void setColAktywny(String colAktywny) {
        this.colAktywny = colAktywny;
    }

    public String getColBlokDostawcow() {
        return colBlokDostawcow;
    }

    public void setColBlokDostawcow(String colBlokDostawcow) {
        this.colBlokDostawcow = colBlokDostawcow;
    }

    public String getColBlokInnychZmian() {
        return colBlokInnychZmian;
    }

    public void setColBlokInnychZmian(String colBlokInnychZmian) {
        this.colBlokInnychZmian = colBlokInnychZmian;
    }

    /**
     * Metoda zwraca format konkretnego pliku importu sł. cennika podstawowego
     * dla importu szybkiego dla sklepów jako domyślny format.
     */
    public static TCennikFastImportFormat createDefaultForMarket() {
        TCennikFastImportFormat format = new TCennikFastImportFormat();
        // The shop id is read from column E, index 4, in row 4. Prices and flags sit in columns F
        // to O, and data starts at row 7.
        format.setColSklepId("E");
        format.setWierszSklepId(4);
        format.setColAktywny("F");
        format.setColBlokCenyZak("G");
        format.setColBlokCenSprzed("H");
        format.setColBlokDostawcow("I");
        format.setColBlokInnychZmian("J");
        format.setColCenaZak("K");
        format.setColCenaDet("L");
        format.setColCenaHurt("M");
        format.setColCenaNoc("N");
        format.setColCenaDod("O");
        // The ware id column is also E.
        format.setColId("E");
        format.setWierszPocz((short) 7);
        return format;
    }

    /**
     * Metoda zwraca format konkretnego pliku importu sł. cennika podstawowego
     * dla importu szybkiego dla parametrów jako domyślny format.
     */
    public static TCennikFastImportFormat createDefaultForParams() {
        TCennikFastImportFormat format = new TCennikFastImportFormat();
        // Ware ids are in column C, index 2. Shop ids run from column D, index 3, rightward in row
        // 7, which the per-parameter parser reads as the header row.
        format.setColSklepId("D");
        format.setColId("C");
        format.setWierszPocz((short) 7);
        return format;
    }
}
