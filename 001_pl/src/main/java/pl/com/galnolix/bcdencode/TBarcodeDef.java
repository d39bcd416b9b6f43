package pl.com.galnolix.bcdencode;

/**
 * Definicje kodów paskowych jednowymiarowych: typy kodów, struktury zakodowanego symbolu
 * i tablice wzorców standardowych symbologii, z których korzysta {@link TBarcode1D}.
 * <p>
 * Tablice wzorców pasków dla kodów Delta Distance ({@code DD_tab}, {@code DD_patt}) i COMP
 * ({@code COMP_patt}) nie są znane: są puste, więc kodowanie tych typów kończy się wyjątkiem.
 */
public class TBarcodeDef {

    /**
     * Typy kodów paskowych.
     */
    public enum Barcode1DType {
        ID_EAN_13, ID_EAN_13A2, ID_EAN_13A5, ID_EAN_8, ID_EAN_8A2, ID_EAN_8A5,
        ID_UPC_A, ID_UPC_A2, ID_UPC_A5, ID_UPC_E, ID_UPC_E2, ID_UPC_E5,
        ID_CODE_D14, ID_CODE_D16, ID_CIP, ID_CODE_32, ID_DELDIST,
        ID_CODE_39, ID_CODE_39FA, ID_CODE_93, ID_CODE_128, ID_CODOBAR,
        ID_ITF, ID_5BARS, ID_INDUST, ID_3BARS, ID_DATLOG, ID_BCD, ID_CODE11,
        ID_INVERT, ID_COMP, ID_MSI, ID_PLESSEY
    }

    /**
     * Opis pola tekstowego pod kodem: tekst i zakres modułów (start, stop), nad którymi stoi.
     */
    public static class Footer {
        public String text = "";
        public int start;
        public int stop;
    }

    /**
     * Zakodowany symbol: moduły (bit na moduł, od najstarszego bitu), ich liczba i pola opisu.
     */
    public static class CodeSymbol {
        public byte[] symbol = new byte[100];
        public int nstripes;
        public int nfitem;
        public int npoz;
        public int extfoot;
        public Footer[] fspec = new Footer[5];

        public CodeSymbol() {
            for (int i = 0; i < fspec.length; i++) {
                fspec[i] = new Footer();
            }
        }
    }

    /** Wartości bitów w bajcie, bit[n] = 2^n. */
    public static final int[] bit = {1, 2, 4, 8, 16, 32, 64, 128};

    /** EAN/UPC zestaw A (nieparzysty, L), 1 - pasek. */
    public static final int[][] A_pattern = {
        {0, 0, 0, 1, 1, 0, 1},
        {0, 0, 1, 1, 0, 0, 1},
        {0, 0, 1, 0, 0, 1, 1},
        {0, 1, 1, 1, 1, 0, 1},
        {0, 1, 0, 0, 0, 1, 1},
        {0, 1, 1, 0, 0, 0, 1},
        {0, 1, 0, 1, 1, 1, 1},
        {0, 1, 1, 1, 0, 1, 1},
        {0, 1, 1, 0, 1, 1, 1},
        {0, 0, 0, 1, 0, 1, 1}
    };

    /** EAN/UPC zestaw B (parzysty, G), 1 - pasek. */
    public static final int[][] B_pattern = {
        {0, 1, 0, 0, 1, 1, 1},
        {0, 1, 1, 0, 0, 1, 1},
        {0, 0, 1, 1, 0, 1, 1},
        {0, 1, 0, 0, 0, 0, 1},
        {0, 0, 1, 1, 1, 0, 1},
        {0, 1, 1, 1, 0, 0, 1},
        {0, 0, 0, 0, 1, 0, 1},
        {0, 0, 1, 0, 0, 0, 1},
        {0, 0, 0, 1, 0, 0, 1},
        {0, 0, 1, 0, 1, 1, 1}
    };

    /** EAN/UPC zestaw C (prawa połowa, R), 1 - pasek. */
    public static final int[][] C_pattern = {
        {1, 1, 1, 0, 0, 1, 0},
        {1, 1, 0, 0, 1, 1, 0},
        {1, 1, 0, 1, 1, 0, 0},
        {1, 0, 0, 0, 0, 1, 0},
        {1, 0, 1, 1, 1, 0, 0},
        {1, 0, 0, 1, 1, 1, 0},
        {1, 0, 1, 0, 0, 0, 0},
        {1, 0, 0, 0, 1, 0, 0},
        {1, 0, 0, 1, 0, 0, 0},
        {1, 1, 1, 0, 1, 0, 0}
    };

    /** EAN-13: parzystość sześciu cyfr lewej połowy wg pierwszej cyfry, 1 - zestaw A. */
    public static final int[][] select_patt = {
        {1, 1, 1, 1, 1, 1},
        {1, 1, 0, 1, 0, 0},
        {1, 1, 0, 0, 1, 0},
        {1, 1, 0, 0, 0, 1},
        {1, 0, 1, 1, 0, 0},
        {1, 0, 0, 1, 1, 0},
        {1, 0, 0, 0, 1, 1},
        {1, 0, 1, 0, 1, 0},
        {1, 0, 1, 0, 0, 1},
        {1, 0, 0, 1, 0, 1}
    };

    /** UPC-E: parzystość sześciu cyfr wg cyfry kontrolnej, 1 - zestaw B. */
    public static final int[][] UPCEOddEven = {
        {1, 1, 1, 0, 0, 0},
        {1, 1, 0, 1, 0, 0},
        {1, 1, 0, 0, 1, 0},
        {1, 1, 0, 0, 0, 1},
        {1, 0, 1, 1, 0, 0},
        {1, 0, 0, 1, 1, 0},
        {1, 0, 0, 0, 1, 1},
        {1, 0, 1, 0, 1, 0},
        {1, 0, 1, 0, 0, 1},
        {1, 0, 0, 1, 0, 1}
    };

    /** Dodatek 2-cyfrowy: parzystość wg wartości modulo 4, 1 - zestaw B. */
    public static final int[][] ADD2_pattern = {
        {0, 0},
        {0, 1},
        {1, 0},
        {1, 1}
    };

    /** Dodatek 5-cyfrowy: parzystość wg sumy kontrolnej, 1 - zestaw B. */
    public static final int[][] ADD5_pattern = {
        {1, 1, 0, 0, 0},
        {1, 0, 1, 0, 0},
        {1, 0, 0, 1, 0},
        {1, 0, 0, 0, 1},
        {0, 1, 1, 0, 0},
        {0, 0, 1, 1, 0},
        {0, 0, 0, 1, 1},
        {0, 1, 0, 1, 0},
        {0, 1, 0, 0, 1},
        {0, 0, 1, 0, 1}
    };

    /** Kody 2 z 5: pięć elementów cyfry, 1 - element szeroki. */
    public static final int[][] ITF_patt = {
        {0, 0, 1, 1, 0},
        {1, 0, 0, 0, 1},
        {0, 1, 0, 0, 1},
        {1, 1, 0, 0, 0},
        {0, 0, 1, 0, 1},
        {1, 0, 1, 0, 0},
        {0, 1, 1, 0, 0},
        {0, 0, 0, 1, 1},
        {1, 0, 0, 1, 0},
        {0, 1, 0, 1, 0}
    };

    /** Kod COMP: wzorce nieznane. */
    public static final int[][] COMP_patt = {};

    /** Code 11: cyfry 0-9 i '-' (wiersz 10), 0 - wąski, 1 - szeroki element. */
    public static final int[][] CODE11_patt = {
        {0, 0, 0, 0, 1},
        {1, 0, 0, 0, 1},
        {0, 1, 0, 0, 1},
        {1, 1, 0, 0, 0},
        {0, 0, 1, 0, 1},
        {1, 0, 1, 0, 0},
        {0, 1, 1, 0, 0},
        {0, 0, 0, 1, 1},
        {1, 0, 0, 1, 0},
        {1, 0, 0, 0, 0},
        {0, 0, 1, 0, 0}
    };

    /** Kod BCD: cztery bity cyfry (8-4-2-1), 1 - element szeroki. */
    public static final int[][] BCD_patt = {
        {0, 0, 0, 0},
        {0, 0, 0, 1},
        {0, 0, 1, 0},
        {0, 0, 1, 1},
        {0, 1, 0, 0},
        {0, 1, 0, 1},
        {0, 1, 1, 0},
        {0, 1, 1, 1},
        {1, 0, 0, 0},
        {1, 0, 0, 1}
    };

    /** MSI: cztery bity cyfry (8-4-2-1). */
    public static final int[][] MSI_patt = {
        {0, 0, 0, 0},
        {0, 0, 0, 1},
        {0, 0, 1, 0},
        {0, 0, 1, 1},
        {0, 1, 0, 0},
        {0, 1, 0, 1},
        {0, 1, 1, 0},
        {0, 1, 1, 1},
        {1, 0, 0, 0},
        {1, 0, 0, 1}
    };

    /** Delta Distance: znaki kodu, nieznane. */
    public static final int[] DD_tab = {};

    /** Delta Distance: wzorce znaków, nieznane. */
    public static final int[][] DD_patt = {};

    /** Code 93: szerokości sześciu elementów (pasek, przerwa, ...) wartości 0-46; 47 - start/stop. */
    public static final int[][] CODE_93_patt = {
        {1, 3, 1, 1, 1, 2},
        {1, 1, 1, 2, 1, 3},
        {1, 1, 1, 3, 1, 2},
        {1, 1, 1, 4, 1, 1},
        {1, 2, 1, 1, 1, 3},
        {1, 2, 1, 2, 1, 2},
        {1, 2, 1, 3, 1, 1},
        {1, 1, 1, 1, 1, 4},
        {1, 3, 1, 2, 1, 1},
        {1, 4, 1, 1, 1, 1},
        {2, 1, 1, 1, 1, 3},
        {2, 1, 1, 2, 1, 2},
        {2, 1, 1, 3, 1, 1},
        {2, 2, 1, 1, 1, 2},
        {2, 2, 1, 2, 1, 1},
        {2, 3, 1, 1, 1, 1},
        {1, 1, 2, 1, 1, 3},
        {1, 1, 2, 2, 1, 2},
        {1, 1, 2, 3, 1, 1},
        {1, 2, 2, 1, 1, 2},
        {1, 3, 2, 1, 1, 1},
        {1, 1, 1, 1, 2, 3},
        {1, 1, 1, 2, 2, 2},
        {1, 1, 1, 3, 2, 1},
        {1, 2, 1, 1, 2, 2},
        {1, 3, 1, 1, 2, 1},
        {2, 1, 2, 1, 1, 2},
        {2, 1, 2, 2, 1, 1},
        {2, 1, 1, 1, 2, 2},
        {2, 1, 1, 2, 2, 1},
        {2, 2, 1, 1, 2, 1},
        {2, 2, 2, 1, 1, 1},
        {1, 1, 2, 1, 2, 2},
        {1, 1, 2, 2, 2, 1},
        {1, 2, 2, 1, 2, 1},
        {1, 2, 3, 1, 1, 1},
        {1, 2, 1, 1, 3, 1},
        {3, 1, 1, 1, 1, 2},
        {3, 1, 1, 2, 1, 1},
        {3, 2, 1, 1, 1, 1},
        {1, 1, 2, 1, 3, 1},
        {1, 1, 3, 1, 2, 1},
        {2, 1, 1, 1, 3, 1},
        {1, 2, 1, 2, 2, 1},
        {3, 1, 2, 1, 1, 1},
        {3, 1, 1, 1, 2, 1},
        {1, 2, 2, 2, 1, 1},
        {1, 1, 1, 1, 4, 1}
    };

    /** Code 128: szerokości sześciu elementów (pasek, przerwa, ...) wartości 0-105. */
    public static final int[][] CODE128_patt = {
        {2, 1, 2, 2, 2, 2},
        {2, 2, 2, 1, 2, 2},
        {2, 2, 2, 2, 2, 1},
        {1, 2, 1, 2, 2, 3},
        {1, 2, 1, 3, 2, 2},
        {1, 3, 1, 2, 2, 2},
        {1, 2, 2, 2, 1, 3},
        {1, 2, 2, 3, 1, 2},
        {1, 3, 2, 2, 1, 2},
        {2, 2, 1, 2, 1, 3},
        {2, 2, 1, 3, 1, 2},
        {2, 3, 1, 2, 1, 2},
        {1, 1, 2, 2, 3, 2},
        {1, 2, 2, 1, 3, 2},
        {1, 2, 2, 2, 3, 1},
        {1, 1, 3, 2, 2, 2},
        {1, 2, 3, 1, 2, 2},
        {1, 2, 3, 2, 2, 1},
        {2, 2, 3, 2, 1, 1},
        {2, 2, 1, 1, 3, 2},
        {2, 2, 1, 2, 3, 1},
        {2, 1, 3, 2, 1, 2},
        {2, 2, 3, 1, 1, 2},
        {3, 1, 2, 1, 3, 1},
        {3, 1, 1, 2, 2, 2},
        {3, 2, 1, 1, 2, 2},
        {3, 2, 1, 2, 2, 1},
        {3, 1, 2, 2, 1, 2},
        {3, 2, 2, 1, 1, 2},
        {3, 2, 2, 2, 1, 1},
        {2, 1, 2, 1, 2, 3},
        {2, 1, 2, 3, 2, 1},
        {2, 3, 2, 1, 2, 1},
        {1, 1, 1, 3, 2, 3},
        {1, 3, 1, 1, 2, 3},
        {1, 3, 1, 3, 2, 1},
        {1, 1, 2, 3, 1, 3},
        {1, 3, 2, 1, 1, 3},
        {1, 3, 2, 3, 1, 1},
        {2, 1, 1, 3, 1, 3},
        {2, 3, 1, 1, 1, 3},
        {2, 3, 1, 3, 1, 1},
        {1, 1, 2, 1, 3, 3},
        {1, 1, 2, 3, 3, 1},
        {1, 3, 2, 1, 3, 1},
        {1, 1, 3, 1, 2, 3},
        {1, 1, 3, 3, 2, 1},
        {1, 3, 3, 1, 2, 1},
        {3, 1, 3, 1, 2, 1},
        {2, 1, 1, 3, 3, 1},
        {2, 3, 1, 1, 3, 1},
        {2, 1, 3, 1, 1, 3},
        {2, 1, 3, 3, 1, 1},
        {2, 1, 3, 1, 3, 1},
        {3, 1, 1, 1, 2, 3},
        {3, 1, 1, 3, 2, 1},
        {3, 3, 1, 1, 2, 1},
        {3, 1, 2, 1, 1, 3},
        {3, 1, 2, 3, 1, 1},
        {3, 3, 2, 1, 1, 1},
        {3, 1, 4, 1, 1, 1},
        {2, 2, 1, 4, 1, 1},
        {4, 3, 1, 1, 1, 1},
        {1, 1, 1, 2, 2, 4},
        {1, 1, 1, 4, 2, 2},
        {1, 2, 1, 1, 2, 4},
        {1, 2, 1, 4, 2, 1},
        {1, 4, 1, 1, 2, 2},
        {1, 4, 1, 2, 2, 1},
        {1, 1, 2, 2, 1, 4},
        {1, 1, 2, 4, 1, 2},
        {1, 2, 2, 1, 1, 4},
        {1, 2, 2, 4, 1, 1},
        {1, 4, 2, 1, 1, 2},
        {1, 4, 2, 2, 1, 1},
        {2, 4, 1, 2, 1, 1},
        {2, 2, 1, 1, 1, 4},
        {4, 1, 3, 1, 1, 1},
        {2, 4, 1, 1, 1, 2},
        {1, 3, 4, 1, 1, 1},
        {1, 1, 1, 2, 4, 2},
        {1, 2, 1, 1, 4, 2},
        {1, 2, 1, 2, 4, 1},
        {1, 1, 4, 2, 1, 2},
        {1, 2, 4, 1, 1, 2},
        {1, 2, 4, 2, 1, 1},
        {4, 1, 1, 2, 1, 2},
        {4, 2, 1, 1, 1, 2},
        {4, 2, 1, 2, 1, 1},
        {2, 1, 2, 1, 4, 1},
        {2, 1, 4, 1, 2, 1},
        {4, 1, 2, 1, 2, 1},
        {1, 1, 1, 1, 4, 3},
        {1, 1, 1, 3, 4, 1},
        {1, 3, 1, 1, 4, 1},
        {1, 1, 4, 1, 1, 3},
        {1, 1, 4, 3, 1, 1},
        {4, 1, 1, 1, 1, 3},
        {4, 1, 1, 3, 1, 1},
        {1, 1, 3, 1, 4, 1},
        {1, 1, 4, 1, 3, 1},
        {3, 1, 1, 1, 4, 1},
        {4, 1, 1, 1, 3, 1},
        {2, 1, 1, 4, 1, 2},
        {2, 1, 1, 2, 1, 4},
        {2, 1, 1, 2, 3, 2}
    };

    /** Code 128: szerokości siedmiu elementów znaku stop. */
    public static final int[] CODE128_stop = {2, 3, 3, 1, 1, 1, 2};

    /** Code 32 (farmaceutyczny): znaki zapisu w systemie o podstawie 32. */
    public static final char[] CODE32_tab = "0123456789BCDFGHJKLMNPQRSTUVWXYZ".toCharArray();
}
