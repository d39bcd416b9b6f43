package pl.com.galnolix.bcdencode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TBcdEncodeFactoryTest {

    @Test
    void ean13AddsCheckDigitAndEncodesBothHalves() throws Exception {
        IBarcode1D bcd = TBcdEncodeFactory.createBarcode(TBarcodeDef.Barcode1DType.ID_EAN_13, "590123412345");

        assertEquals("5901234123457", bcd.getBcdText());
        // Leading 5 gives the parity L G G L L G to 9 0 1 2 3 4; 1 2 3 4 5 7 are in set C.
        String expected = "101"
                + "0001011" + "0100111" + "0110011" + "0010011" + "0111101" + "0011101"
                + "01010"
                + "1100110" + "1101100" + "1000010" + "1011100" + "1001110" + "1000100"
                + "101";
        StringBuilder stripes = new StringBuilder();
        for (int i = 0; i < bcd.getStripesCount(); i++) {
            stripes.append(bcd.getStripe(i));
        }
        assertEquals(expected, stripes.toString());
    }

    @Test
    void industrial2of5CheckDigitIsZeroWhenWeightedSumIsMultipleOfTen() throws Exception {
        // 3*(7+5+3+1) + (6+4+2) = 60, so the check digit is 0.
        IBarcode1D bcd = TBcdEncodeFactory.createBarcode(TBarcodeDef.Barcode1DType.ID_INDUST, "1234567");

        assertEquals("12345670", bcd.getBcdText());
    }
}
