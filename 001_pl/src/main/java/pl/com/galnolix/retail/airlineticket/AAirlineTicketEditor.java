/*
 * Holds the fields needed to print an airline ticket: airline, destination airport, flight number,
 * boarding card number and customer status. The constructor loads the airline and airport lists
 * from IAirlineTicketDS and sorts them by code, ignoring case. Code setters then look entries up
 * by binary search in those sorted lists. Lazily created enum-property adapters expose the same
 * lists and indexes to a picker, so a picker index and a list index always refer to the same
 * entry. acceptChanges and cancelChanges are left to subclasses.
 */
package pl.com.galnolix.retail.airlineticket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Implementacjia podstawowego funkcjonalnosci edytora informacji niezbednych do
 * wydrukowania na bilecie lotniczym
 */
public abstract class AAirlineTicketEditor implements IAirlineTicketEditor {

    protected class TAirline {

        public String Code;
        public String Name;
    }

    /**
     * IsStandardVat comes from the data source record and decides the result of isStandardVat()
     * once this airport is chosen.
     */
    protected class TAirport {

        public String Code;
        public String Name;
        public boolean IsStandardVat;
    }
    /**
     * Both text fields start as empty strings rather than null; isAirlineTicketDataSet trims them
     * without a null check.
     */
    protected String locBoardingCardNumber = ""; // numer dokumentu
    protected String locFlightNumber = "";
    protected TAirline locAirline = null;
    private TPropertyAirline locPropertyAirline = null;
    protected TAirport locTargetAirport = null;
    private TPropertyAirport locPropertyAirport = null;
    /**
     * A new editor treats the customer as a passenger until the status property is changed.
     */
    protected IAirlineCustomerStatus locCustomerStatus = IAirlineCustomerStatus.PASSENGER;
    private TPropertyStatus locPropertyStatus = null;
    protected IAirlineTicketDS locDs = null;
    /**
     * Kept sorted by code once initData finishes; the binary searches below depend on that order.
     */
    private ArrayList<TAirline> locAirlines = null;
    private ArrayList<TAirport> locAirports = null;

    /**
     * The lists are loaded during construction, so the data source must be ready to serve them
     * before the editor is created.
     */
    public AAirlineTicketEditor(IAirlineTicketDS ds) {
        locDs = ds;
        initData();
    }

    /**
     * Reads each source in turn: a failure while loading airlines is printed and the airport load
     * still runs.
     */
    protected void initData() {
        // Pobierz liste linii lotniczych
        locAirlines = new ArrayList<>();
        locAirports = new ArrayList<>();
        UdrClosableIterator it = null;
        try {
            it = locDs.readAirlines();
            while (it.next()) {
                UdrStruct rec = it.getCurrentValue();
                TAirline airline = new TAirline();
                airline.Code = rec.getFieldStringValue("AirlineCode");
                airline.Name = rec.getFieldStringValue("AirlineName");
                locAirlines.add(airline);
            }
            // posortyj linie lotnicze wedlug kodu
            Collections.sort(locAirlines, new TAirlineComparator());
        } catch (Exception ex) {
            // The exception is printed and swallowed, so construction succeeds even when loading
            // fails, and the list keeps whatever rows were read before the error.
            ex.printStackTrace();
        } finally {
            // Closed in finally so the iterator is released after both a normal and a failed read.
            if (it != null)
                it.close();
        }

        // Pobierz liste lotnisk
        it = null;
        try {
            it = locDs.readAirports();
            while (it.next()) {
                UdrStruct rec = it.getCurrentValue();
                TAirport airport = new TAirport();
                airport.Code = rec.getFieldStringValue("AirportCode");
                airport.Name = rec.getFieldStringValue("AirportName");
                airport.IsStandardVat = rec.getFieldBooleanValue("IsStandardVat");
                locAirports.add(airport);
            }
            // posortuj lotniska wedlug kodu
            Collections.sort(locAirports, new TAirportComparator());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (it != null)
                it.close();
        }
    }

    @Override
    public String getFlightNumber() {
        return locFlightNumber;
    }

    @Override
    public void setFlightNumber(String value) {
        locFlightNumber = value;
    }

    @Override
    public String getBoardingCardNumber() {
        return locBoardingCardNumber;
    }

    @Override
    public void setBoardingCardNumber(String value) {
        locBoardingCardNumber = value;
    }

    @Override
    public IPropertyEnumDef getPropertyAirline() {
        // Created on first request and reused afterwards; all adapters read the editor's fields
        // directly rather than copies.
        if (locPropertyAirline == null)
            locPropertyAirline = new TPropertyAirline();
        return locPropertyAirline;
    }

    @Override
    public boolean setAirlineByCode(String code) {
        TAirline key = new TAirline();
        key.Code = code;
        // binarySearch returns a negative value when the code is absent; the current airline is
        // then left unchanged and false is returned.
        int i = Collections.binarySearch(locAirlines, key, new TAirlineComparator());
        if (i >= 0) {
            locAirline = locAirlines.get(i);
            return true;
        }
        return false;
    }

    @Override
    public IPropertyEnumDef getPropertyCustomerStatus() {
        if (locPropertyStatus == null)
            locPropertyStatus = new TPropertyStatus();
        return locPropertyStatus;
    }

    @Override
    public IPropertyEnumDef getPropertyTargetAirport() {
        if (locPropertyAirport == null)
            locPropertyAirport = new TPropertyAirport();
        return locPropertyAirport;
    }

    @Override
    public boolean setTargetAirportByCode(String code) {
        TAirport key = new TAirport();
        key.Code = code;
        // Same lookup as for airlines: an unknown code keeps the previous airport and returns
        // false.
        int i = Collections.binarySearch(locAirports, key, new TAirportComparator());
        if (i >= 0) {
            locTargetAirport = locAirports.get(i);
            return true;
        }
        return false;
    }

    @Override
    public boolean isAirlineTicketDataSet() {
        // sprawdź, czy wszystko wypełnione zostało
        if (locTargetAirport == null || locAirline == null || locBoardingCardNumber.trim().length() == 0 || locFlightNumber.trim().length() == 0)
            return false;
        return true;
    }

    @Override
    public boolean isStandardVat() {
        // With no destination chosen, standard VAT is assumed.
        if (locTargetAirport == null)
            return true;
        else
            return locTargetAirport.IsStandardVat;
    }

    private class TPropertyAirline implements IPropertyEnumDef {

        @Override
        public IEnumValueList getPropertyDomain() {
            return new IEnumValueList() {

                @Override
                public String getValueAt(int index) {
                    TAirline al = locAirlines.get(index);
                    // The code is left-aligned in five characters, then a space and the name. For
                    // example, code "ABC" with name "Name" gives "ABC   Name".
                    return String.format("%-5s %s", al.Code, al.Name);
                }

                @Override
                public int getCount() {
                    return locAirlines.size();
                }
            };
        }

        @Override
        public int getValueAsDomainIndex() {
            if (locAirline == null)
                return -1;
            // Returns the position in the sorted list, which is the same index that getValueAt
            // uses.
            return Collections.binarySearch(locAirlines, locAirline, new TAirlineComparator());
        }

        @Override
        public void setValueAsDomainIndex(int index) {
            // The index is taken as is; an index outside the list makes ArrayList.get throw
            // IndexOutOfBoundsException.
            locAirline = locAirlines.get(index);
        }
    }

    private class TPropertyStatus implements IPropertyEnumDef {

        /**
         * The position of each label matches the mapping in getValueAsDomainIndex and
         * setValueAsDomainIndex: 0 is passenger, 1 is crew.
         */
        String[] statusTab = {"Pasażer", "Personel lotniczy"};

        @Override
        public IEnumValueList getPropertyDomain() {
            return new IEnumValueList() {

                @Override
                public int getCount() {
                    return statusTab.length;
                }

                @Override
                public String getValueAt(int index) {
                    return statusTab[index];
                }            };
        }

        @Override
        public int getValueAsDomainIndex() {
            switch (locCustomerStatus) {
                case PASSENGER:
                    return 0;
                case AIRPLANECREW:
                    return 1;
            }
            // Reached only if the enum gains a value the switch does not handle; it then reports
            // the passenger entry.
            return 0; // default
        }

        @Override
        public void setValueAsDomainIndex(int index) {
            // Indexes other than 0 and 1 leave the status unchanged.
            if (index == 0)
                locCustomerStatus = IAirlineCustomerStatus.PASSENGER;
            else if (index == 1)
                locCustomerStatus = IAirlineCustomerStatus.AIRPLANECREW;
        }
    }

    private class TPropertyAirport implements IPropertyEnumDef {

        @Override
        public IEnumValueList getPropertyDomain() {
            return new IEnumValueList() {

                @Override
                public String getValueAt(int index) {
                    TAirport airport = locAirports.get(index);
                    return String.format("%-5s %s", airport.Code, airport.Name);
                }

                @Override
                public int getCount() {
                    return locAirports.size();
                }
            };
        }

        @Override
        public int getValueAsDomainIndex() {
            if (locTargetAirport == null)
                return -1;
            // -1 means no airport is chosen; a non-negative value indexes the sorted airport list.
            return Collections.binarySearch(locAirports, locTargetAirport, new TAirportComparator());
        }

        @Override
        public void setValueAsDomainIndex(int index) {
            locTargetAirport = locAirports.get(index);
        }

    }

    /**
     * Compares only Code, ignoring case, so two airlines whose codes differ only in case count as
     * equal.
     */
    private class TAirlineComparator implements Comparator<TAirline> {

        @Override
        public int compare(TAirline a1, TAirline a2) {
            return a1.Code.compareToIgnoreCase(a2.Code);
        }
    }

    private class TAirportComparator implements Comparator<TAirport> {

        @Override
        public int compare(TAirport a1, TAirport a2) {
            return a1.Code.compareToIgnoreCase(a2.Code);
        }
    }

    @Override
    public String getTargetAirportCode() {
        // Returns an empty string instead of null when no airport is set.
        if (locTargetAirport == null)
            return "";
        else 
            return locTargetAirport.Code;
    }
}
