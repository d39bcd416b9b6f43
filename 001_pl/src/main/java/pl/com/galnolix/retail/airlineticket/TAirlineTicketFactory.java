package pl.com.galnolix.retail.airlineticket;

import java.util.ArrayList;

/**
 * Decodes a boarding pass barcode string laid out as the fixed-width fields listed below.
 */
public class TAirlineTicketFactory {

    public interface IAirlineTicketDescription {

        interface IFlightLeg {

            String getNumerLotu();

            String getKodLotniskaPoczatkowego();

            String getKodLotniskaDocelowego();

            String getKodLiniiLotniczej();

            String getCheckInSeqNum();
        }

        String getNazwaPasazera();

        String getKodLotniskaPoczatkowego();

        String getKodLotniskaDocelowego();

        String getCheckInSeqNum();

        IFlightLeg[] getLotySkladowe();
    }

    /*
    From: IATA BCBP
    ----------------------------------
    (magnetyczny pas kart)
    Format Code ‘M’ 1 N/A Mag. Stripe (Format M) M - BCBP (Iata)

   Number of Legs
   encoded

   1 N/A Mag. Stripe (Format M) 1 – 4. Tells barcode decoding or optical character
   reader how many legs of a multi-segment itinerary are
   encoded into the barcode symbology

    Passenger Name 20 N/A Mag. Stripe (Format M) Surname followed by two forward slashes (or
   terminated at the end of name if a single name),
   starting with the title then first name and then middle
   name and should match the name in the passport /
   visa. Character exclusions apply as described.

   Electronic Ticket
    Indicator

   1 N/A Mag. Stripe (Format M) Indicates if the row 2 information is for an electronic
    ticket.
    ‚E? electronic ticket value
    non ‚E? non-electronic ticket value

   Operating Carrier
   PNR Code

   7 N/A Mag. Stripe (Format M) „Booking Ref? of the operating carrier. Usually a
   6-character alphanumeric code but up to 7 characters
   with directive to leading zeroes. Interpretation and use
   not part of standard.

   From City Airport
   Code

   3 N/A Mag. Stripe (Format M) IATA airport/city code of the departure airport

    To City Airport Code 3 N/A Mag. Stripe (Format M) IATA airport/city code of the arrival airport

   Operating Carrier
   Designator

   3 N/A Mag. Stripe (Format M) Designator of the operating carrier

    Flight Number 5 N/A Mag. Stripe (Format M) Range is 0001 - 9999. Leading zeroes should be at
   least 3 digits

   Date of Flight 3 N/A Mag. Stripe (Format M) Julian date, range is 001 ? 366

   Compartment Code 1 N/A Mag. Stripe (Format M) F - First, A ? Business, C ? Coach, Y ? Economy

   Seat Number 4 N/A Mag. Stripe (Format M) Range is 001A - 9999Z. Leading zeroes should be at
   least 3 digits.

   Check-in Sequence
   Number

   5 N/A Mag. Stripe (Format M) Range is 00001? 99999. Leading zeroes should be at
   least four digits

   Passenger Status 1 N/A Mag.Stripe(Format M) 0 - Standard, 1 - Frequent Flyer
    */

    private static int FormatCode = 1;
    /**
     * Each width is the character count of one fixed field; parseMandatoryItems reads them in this
     * order, so order and widths must match the layout.
     */
    private static int NumberOfLegsEncoded = 1;
    private static int PassengerName = 20;
    private static int ElectronicTicketIndicator = 1;
    private static int OperatingCarrierPNRCode = 7;
    private static int FromCityAirportCode = 3;
    private static int ToCityAirportCode = 3;
    private static int OperatingCarrierDesignator = 3;
    private static int FlightNumber = 5;
    private static int DateOfFlight = 3;
    private static int CompartmentCode = 1;
    private static int SeatNumber = 4;
    private static int CheckInSequenceNumber = 5;
    private static int PassengerStatus = 1;
    /**
     * Two hex digits giving the length of the variable-size part that follows.
     */
    private static int FieldSizeOfFollowingVariableSizeField = 2;

    /**
     * Throws if the string is shorter than the fixed fields or if the legs count or size field is
     * not a number.
     */
    public static IAirlineTicketDescription parseAirlineTicketCode(String kodBiletu) {
        MandatoryItems mi = new MandatoryItems();
        MandatoryItems leg[] = new MandatoryItems[1];

        int pos = 0; // przesuniecie w dekodowanym ciagu
        // The passenger name, departure airport and check-in number of the whole ticket are taken
        // from the first leg.
        pos = parseMandatoryItems(kodBiletu, pos, mi);
        // A legs count of 0 or less goes to the else branch and fails when the array is built or
        // filled.
        int legs = Integer.parseInt(mi.NumberOfLegsEncoded);
        if (legs == 1) {
            leg[0] = mi;
        } else {
            leg = new MandatoryItems[legs];
            leg[0] = mi;
            // pos advances past the fixed fields and then by the variable-size length, so the next
            // leg is read starting after both; e.g. a size field "1A" adds
            // 26.
            pos += Integer.parseInt(mi.FieldSizeOfFollowingVariableSizeField, 16);
            for (int l = 1; l < legs; l++) {
                MandatoryItems m = new MandatoryItems();
                pos = parseMandatoryItems(kodBiletu, pos, m);
                leg[l] = m;
                // Each leg's size field is hexadecimal, as for the first leg.
                pos += Integer.parseInt(m.FieldSizeOfFollowingVariableSizeField, 16);
            }
        }
        TArlineTicketDescription atd = new TArlineTicketDescription();
        atd.locNazwaPasazera = mi.PassengerName;
        atd.locKodLotniskaPoczatkowego = mi.FromCityAirportCode;
        atd.locCheckInSeqNum = mi.CheckInSequenceNumber;
        for (int l = 0; l < leg.length; l++) {
            atd.addLeg(leg[l]);
            // Ends as the arrival airport of the last leg, i.e. the final destination of the
            // itinerary.
            atd.locKodLotniskaDocelowego = leg[l].ToCityAirportCode;
        }
        return atd;
    }

    /**
     * Every value is trimmed, so space padding is removed; returns the position just after the
     * size field.
     */
    private static int parseMandatoryItems(String ciag, int startPos, MandatoryItems mi) {
        int pos = startPos;
        mi.FormatCode = ciag.substring(pos, pos + FormatCode).trim();
        // Steps by 1, the same as the FormatCode width.
        pos += 1;
        mi.NumberOfLegsEncoded = ciag.substring(pos, pos + NumberOfLegsEncoded).trim();
        pos += NumberOfLegsEncoded;
        mi.PassengerName = ciag.substring(pos, pos + PassengerName).trim();
        pos += PassengerName;
        mi.ElectronicTicketIndicator = ciag.substring(pos, pos + ElectronicTicketIndicator).trim();
        pos += ElectronicTicketIndicator;
        mi.OperatingCarrierPNRCode = ciag.substring(pos, pos + OperatingCarrierPNRCode).trim();
        pos += OperatingCarrierPNRCode;
        mi.FromCityAirportCode = ciag.substring(pos, pos + FromCityAirportCode).trim();
        pos += FromCityAirportCode;
        mi.ToCityAirportCode = ciag.substring(pos, pos + ToCityAirportCode).trim();
        pos += ToCityAirportCode;
        mi.OperatingCarrierDesignator = ciag.substring(pos, pos + OperatingCarrierDesignator).trim();
        pos += OperatingCarrierDesignator;
        mi.FlightNumber = ciag.substring(pos, pos + FlightNumber).trim();
        pos += FlightNumber;
        mi.DateOfFlight = ciag.substring(pos, pos + DateOfFlight).trim();
        pos += DateOfFlight;
        mi.CompartmentCode = ciag.substring(pos, pos + CompartmentCode).trim();
        pos += CompartmentCode;
        mi.SeatNumber = ciag.substring(pos, pos + SeatNumber).trim();
        pos += SeatNumber;
        mi.CheckInSequenceNumber = ciag.substring(pos, pos + CheckInSequenceNumber).trim();
        pos += CheckInSequenceNumber;
        mi.PassengerStatus = ciag.substring(pos, pos + PassengerStatus).trim();
        pos += PassengerStatus;
        mi.FieldSizeOfFollowingVariableSizeField = ciag.substring(pos, pos + FieldSizeOfFollowingVariableSizeField).trim();
        pos += FieldSizeOfFollowingVariableSizeField;

        return pos;
    }

    /**
     * Raw trimmed field strings of one leg, filled in layout order by parseMandatoryItems.
     */
    private static class MandatoryItems {

        String FormatCode; // ‘M’
        String NumberOfLegsEncoded;
        String PassengerName;
        String ElectronicTicketIndicator;
        String OperatingCarrierPNRCode;
        String FromCityAirportCode;
        String ToCityAirportCode;
        String OperatingCarrierDesignator;
        String FlightNumber;
        String DateOfFlight;
        String CompartmentCode;
        String SeatNumber;
        String CheckInSequenceNumber;
        String PassengerStatus;
        String FieldSizeOfFollowingVariableSizeField;
    }

    private static class TFlightLeg implements IAirlineTicketDescription.IFlightLeg {

        private String locKodLotniskaPoczatkowego = "";
        private String locKodLotniskaDocelowego = "";
        private String locNumerLotu = "";
        private String locKodLiniiLotn = "";
        private String locCheckInSeqNum = "";

        @Override
        public String getKodLotniskaDocelowego() {
            return locKodLotniskaDocelowego;
        }

        @Override
        public String getKodLotniskaPoczatkowego() {
            return locKodLotniskaPoczatkowego;
        }

        @Override
        public String getNumerLotu() {
            return locNumerLotu;
        }

        @Override
        public String getKodLiniiLotniczej() {
            return locKodLiniiLotn;
        }

        @Override
        public String getCheckInSeqNum() {
            return locCheckInSeqNum;
        }
    }

    private static class TArlineTicketDescription implements IAirlineTicketDescription {

        private String locKodLotniskaPoczatkowego = "";
        private String locKodLotniskaDocelowego = "";
        private String locNazwaPasazera = "";
        private String locCheckInSeqNum = "";
        private ArrayList<TFlightLeg> locLegs = new ArrayList<TFlightLeg>();

        @Override
        public String getKodLotniskaDocelowego() {
            return locKodLotniskaDocelowego;
        }

        @Override
        public String getKodLotniskaPoczatkowego() {
            return locKodLotniskaPoczatkowego;
        }

        @Override
        public IFlightLeg[] getLotySkladowe() {
            // Copies into a new array so callers cannot change the stored leg list through it.
            IFlightLeg[] t = new IFlightLeg[locLegs.size()];
            for (int i = 0; i < locLegs.size(); i++) {
                t[i] = locLegs.get(i);
            }
            return t;
        }

        @Override
        public String getNazwaPasazera() {
            return locNazwaPasazera;
        }

        @Override
        public String getCheckInSeqNum() {
            return locCheckInSeqNum;
        }

        void addLeg(MandatoryItems leg) {
            TFlightLeg m = new TFlightLeg();
            m.locKodLotniskaPoczatkowego = leg.FromCityAirportCode;
            m.locKodLotniskaDocelowego = leg.ToCityAirportCode;
            m.locNumerLotu = leg.FlightNumber;
            m.locKodLiniiLotn = leg.OperatingCarrierDesignator;
            m.locCheckInSeqNum = leg.CheckInSequenceNumber;
            locLegs.add(m);
        }
    }


    /**
     * Reverse of int2AirlineCustomerStatus; -1 is returned only for a value not listed here.
     */
    public static int airlineCustomerStatus2Int(IAirlineTicketEditor.IAirlineCustomerStatus status) {
        switch (status) {
            case PASSENGER:
                return 0;
            case AIRPLANECREW:
                return 1;
        }
        return -1;
    }

    /**
     * Any value other than 0 or 1 falls back to PASSENGER instead of failing.
     */
    public static IAirlineTicketEditor.IAirlineCustomerStatus int2AirlineCustomerStatus(int i) {
        if (i == 0)
            return IAirlineTicketEditor.IAirlineCustomerStatus.PASSENGER;
        else if (i == 1)
            return IAirlineTicketEditor.IAirlineCustomerStatus.AIRPLANECREW;
        else 
            return IAirlineTicketEditor.IAirlineCustomerStatus.PASSENGER;
    }
}
