package pl.com.galnolix.petrol.astm;

import java.io.InputStream;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa ASTMTable
 * 
 * Klasa ta jest odpowiedzialna za obsluge przeliczania na danych temp.
 * i gestosci podanych przez uzytkownika stosujac do tego celu
 * tabele ASTM 54B. Wspiera ona jedynie temperatury co 0.25C.
 * 
 */
public class TAstmTable {

    /*----- Constants -------------------------------------------------------------------------------------------*/
    private static final int MIN_DENSITY = 698;
    private static final int MAX_DENSITY = 900;
    private static final int MIN_TEMP = -1800;
    private static final int MAX_TEMP = 6000;

    /*----- Public Functions ------------------------------------------------------------------------------------*/

    /**
     * Zamienia podana objetosc w temp. t na objetosc w temp 15'C. W oparciu o wspolczynniki z tabeli ASTM54B.
     * @param volume objetosc paliwa w temp. t.
     * @param density gestosc podana przez uzytkownika [kg/m3] w postaci INumber.
     * @param temperature temeratura paliwa w stopniach Celsjusza w postaci INumber.
     * @return ilosc litrow paliwa objetosci w temp. 15'C
     * @throws EAstmTableException W przypadku bledow w danych wejsciowych lub bledu odczytu danych z
     * tabeli ASTM.
     */
    public static INumber calculateVolume15(INumber volume, INumber density, INumber temperature) throws EAstmTableException {
        INumber factor = getASTM54BFactor(density, temperature);
        return volume.multiply(factor);
    }

    /**
     * Liczy zaleznosci miedzy objetoscia w temp. 15'C a obejtoscia w temp. t. 
     * @param volume15 objetosc paliwa w temp. 15'C.
     * @param density gestosc paliwa podana w kg/m3.
     * @param temperature temperatura podana w stopniach Celsjusza.
     * @return objetosc paliwa w temp. t.
     * @throws EAstmTableException w przypadku wystapienia bledu w danych wejsciowych lub w odczycie danych z tabeli ASTM.
     */
    public static INumber calculateVolume(INumber volume15, INumber density, INumber temperature) throws EAstmTableException {
        INumber factor = getASTM54BFactor(density, temperature);
        // This divides by the same factor that calculateVolume15 multiplies by, so the result is
        // the inverse conversion, rounded to 5 decimal places.
        return volume15.divideStd(factor, 5);
    }

    /**
     * Pobiera wspolczynnik z tabeli ASTM54B.
     * @param density gestosc podana w kg/m3 jako obiekt INumber.
     * @param temperature temperatura podana w celsjuszach jako obiekt INumber.
     * @return współczynnik konwersji INumber 
     * @throws EAstmTableException w przypadku wystapienia bledu w danych wejsciowych lub w odczycie danych z tabeli ASTM.
     */
    public static INumber getASTM54BFactor(INumber density, INumber temperature) throws EAstmTableException {
        try {
            // The density is truncated to a whole kg/m3, so 812.9 is looked up as 812.
            int iDensity = density.asInt();
            // Temperature is rounded to the nearest 0.25 C and scaled by 100, so 21.13 becomes
            // 21.25 and then 2125.
            int iTemperature = getNearestTableTemp(temperature).multiply(TNumbersFactory.HUNDRED).asInt();
            
            if (iDensity < MIN_DENSITY || iDensity > MAX_DENSITY) {
                throw new EAstmTableException("Gęstość musi się mieścić w zakresie "
                        + MIN_DENSITY + " do " + MAX_DENSITY + "kg/m3.");
            } else if (iTemperature < MIN_TEMP || iTemperature > MAX_TEMP) {
                throw new EAstmTableException("Temperatura musi się mieścić w zakresie "
                        + MIN_TEMP + " do " + MAX_TEMP + "°C.");
            }
            // miejsce wspolczynnika w pliku tabeli
            int offset = (((iDensity - 610) / 2) * 2724) + (((iTemperature + 2000) / 25) * 4);
            InputStream in = new TAstmTable().getClass().getResourceAsStream("/pl/com/galnolix/petrol/astm/54b.dat");
            // The skip result is not checked, so a short file shows up as -1 bytes from read
            // rather than as an error.
            in.skip(offset);
            // wspolczynnik zapisany na 4 bajtach, najstarszy bajt pierwszy
            int a = in.read();
            int b = in.read();
            int c = in.read();
            int d = in.read();
            // The four bytes are combined with the most significant first; any read failure is
            // turned into EAstmTableException by the catch below.
            int factor = d + 256 * c + 65536 * b + 16777216 * a;
            in.close();
            // The stored integer holds the factor scaled by 100000, so 99876 gives 0.99876.
            return TNumbersFactory.createNumber(factor).divideStd(TNumbersFactory.createNumber("100000"), 5);
        } catch (Exception e) {
            // Every failure, including the range checks above, is rethrown with this one message
            // and the original exception attached as the cause.
            throw new EAstmTableException("Błąd podczas obliczeń z tabelą ASTM.", e);
        }
    }

    /*----- Private Functions -----------------------------------------------------------------------------------*/

    /**
     * Zaokrągla podaną temperaturę w celsjuszach do wartości, której współczynnik 
     * istnieje w tabeli ASTM 54B (co 0.25°C), poprzez pomnożenie temperatury przez 4,
     * zaokrąglenie do całości i podzielenie przez 4.
     * @param temperature temperatura w INumber.
     * @return zaokrąglona temperatura w INumber.
     */
    private static INumber getNearestTableTemp(INumber temperature) {
        INumber four = TNumbersFactory.createNumber("4");
        // Multiplying by 4 before rounding to a whole number snaps the value to quarter degrees,
        // so 10.1 becomes 40.4, then 40, then 10.00.
        return (temperature.multiply(four)).round(0).divideStd(four, 2);
    }
}
