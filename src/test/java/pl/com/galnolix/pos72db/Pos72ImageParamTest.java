package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBasicUdrStruct;

/**
 * Param2 rekordu ImageParam czytany i ustawiany jako liczba całkowita.
 */
class Pos72ImageParamTest {

    @Test
    void param2UstawionyIOdczytanyJakoLiczba() throws Exception {
        TBasicUdrStruct wiersz = new TBasicUdrStruct();
        wiersz.addIntegerValue("ImageParamId", 1);
        wiersz.addIntegerValue("ImageId", 2);
        wiersz.addIntegerValue("ParamType", 3);
        wiersz.addIntegerValue("Param1", 4);
        wiersz.addIntegerValue("Param2", 5);
        Pos72ImageParam param = new Pos72ImageParam(wiersz);

        assertEquals(Integer.valueOf(5), param.getParam2());
        param.setParam2(7);
        assertEquals(Integer.valueOf(7), param.getParam2());
    }
}
