package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * One PLU change record of task type r. It is built either from values, which are checked against
 * the serial packet length, or by parsing a received packet.
 */
public class TDType_r_PLUChange implements ITangoResult
{
    /**
     * Komenda D-D-W-Y, do kasy
     */
    private final String D="D";

    /**
     * Typ zadania r - Zmiana towaru
     */
    private final String Typ_zadania="r";

    /**
     * Numer PLU
     */
    public final String PLU;

    /**
     * Cena
     */
    public final double Cena;

    /**
     * Liczba miejsc po kropce PLU
     */
    public final int Precyzja;

    /**
     * Flagi PLU
     * bit 0 - Jednostka w sztukach [1] lub o ce³kowitej wadze [0]
     * bit 1 - Przed nazw¹ „1”, przed cen¹ „1/”
     * bit 2 - Zablokowana zmiana ceny
     * bit 3 - Zakupy klubowe
     * bit 4 - ZASTRZE¯ONE
     * bit 5 - Odrzucenie artyku³u (MADM)
     * bit 6 - Zakaz zwrotów
     * bit 7 - Robocza data wa¿noœci (0=onelast day)
     */
    public final String Flagi;

    /**
     * Nr dzia³u, do którego nale¿y PLU
     */
    public final int Dzial;

    /**
     * Pole HALO dzia³u
     */
    public final int HALO;

    /**
     * Nazwa tandem
     */
    public final String Tandem;


    /**
     * Konstruktor wstêpnie skonfigurowanych obiektów raportowych przeznaczonych do wydruku
     * @param PLU
     * @param unused
     * @param Cena
     * @param precyzjaString
     * @param Precyzja
     * @param Flagi
     * @param Dzial
     * @param HALO
     * @param Tandem
     * @throws ETangoDataProcessException
     */
    public TDType_r_PLUChange(final String PLU, final String unused,
            final double Cena, final String precyzjaString, final int Precyzja,
            final String Flagi,
            final int Dzial, final int HALO, final String Tandem) throws ETangoDataProcessException
    {
        // Every field is set before the length check below, because that check formats the fields
        // through getPacket. Only the serial form is checked. A value wider than its column throws
        // EXCEPTION_0E here: a PLU over 18 characters, Dzial or HALO of 100 or more, or a Cena
        // that prints past 10 characters.
        this.PLU = PLU;
        this.Cena = Cena;
        this.Precyzja = Precyzja;
        this.Flagi = Flagi;
        this.Dzial = Dzial;
        this.HALO = HALO;
        this.Tandem = Tandem;

        //sprawdzenie czy dlugosc wynikowa pakietu danych jest zgodna z specyfikacja
        if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
            throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
    }

    /**
     * Parsuje otrzymany od kasy pakiet i tworzy obiekt raportowy. Je¿eli pakiet jest niepoprawny to wyrzuca wyj¹tek
     * @param packet
     * @throws pl.com.galnolix.tango.engine.ETangoDataProcessException
     */
    public TDType_r_PLUChange(final TTangoPacket packet) throws ETangoDataProcessException
    {
        final String p = packet.getPacketAsString();
        try{
            // Serial fields sit in fixed columns from offset 3: PLU 3–21, Cena 21–31, Precyzja 31,
            // Flagi 32–36, Dzial 36–38, HALO 38–40, Tandem 40–58. Each one is trimmed, so the
            // padding added by getPacket does not survive parsing.
            if (packet.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
                PLU = p.substring(3, 21).trim();
                Cena = TTangoTools.parseDouble(p.substring(21, 31).trim(), 0);
                Precyzja = Integer.parseInt(p.substring(31, 32).trim());
                Flagi = p.substring(32, 36).trim();
                Dzial = Integer.parseInt(p.substring(36, 38).trim());
                HALO = Integer.parseInt(p.substring(38, 40).trim());
                Tandem = p.substring(40, 58).trim();

                //sprawdzenie czy dlugosc wynikowa pakietu danych jest zgodna z specyfikacja
                if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
                    throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);

            } else if (packet.getMediumType() == TANGO_TYPE.FTP_MANAGER) {
                // FTP records are split on semicolons, with the task type in s[0]. Too few fields
                // or a non-numeric number throws, and the catch below reports it as EXCEPTION_0E.
                // No length check is made on this path.
                String[] s = p.split(";");
                PLU = s[1].trim();
                Cena = TTangoTools.parseDouble(s[2].trim(), 0);
                Precyzja = Integer.parseInt(s[3].trim());
                Flagi = s[4].trim();
                Dzial = Integer.parseInt(s[5].trim());
                HALO = Integer.parseInt(s[6].trim());
                Tandem = s[7].trim();
            } else {
                // Only SERIAL_PORT and FTP_MANAGER carry this record.
                throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
            }
        }
        catch (Exception ex)
        {
            //pakiet jest niepoprawny i nie mo¿na go sparsowaæ, wiêc wyrzucam wyj¹tek
            throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    @Override
    public boolean isLastPacket()
    {
        return isLastPacket;
    }

    /**
     * A PLU change is always a single-record response.
     */
    private final boolean isLastPacket = true;

    @Override
    public TTangoPacket getPacket(TANGO_TYPE type)
    {
        if (type == TANGO_TYPE.SERIAL_PORT) {

            // %10s prints Cena through Double.toString, so 12.5 becomes "      12.5" and 1250
            // becomes "    1250.0". Very large or very small prices switch to exponent form and
            // can overflow the column. Padding never truncates, so the payload is 57 characters
            // only when every value fits its width.
            String p = String.format("%s%s%18s%10s%1d%4s%2d%2d%18s",
                D, Typ_zadania, PLU, Cena, Precyzja, Flagi, Dzial, HALO, Tandem);

            return new TTangoPacket(TTangoTools.createPacket(p, true));
        } else if (type == TANGO_TYPE.FTP_MANAGER) {
            String p = String.format("%s;%s;%s;%d;%s;%d;%d;%s;",
                    Typ_zadania, PLU, Cena, Precyzja, Flagi, Dzial, HALO, Tandem);
            return new TTangoPacket(p, true);
        } else {
            // Other media get an empty packet.
            return new TTangoPacket();
        }
    }

    //sta³a przechowuj¹ca oczekiwan¹ d³ugoœæ pakietu
    private final int packetLenght = 63;
}
