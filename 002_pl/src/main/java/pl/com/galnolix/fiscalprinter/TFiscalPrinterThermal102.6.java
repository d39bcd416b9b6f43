package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.FPErrorType;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.IFPErrorDescription;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.stela.tools.TTools.PlCharSet;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * <h1>Obsługa drukarki fiskalnej</h1>
 * <p>
 * Komunikacja z drukarką fiskalną przez port szeregowy: wysyłka rozkazów, odczyt statusu i pakietów odpowiedzi.
 * </p>
 */
class TFiscalPrinterThermal102 extends AFiscalPrinter implements IFiscalPrinter {

    /**
     * Ostatnio odczytany status drukarki.
     */
    protected TStatusThermal status = new TStatusThermal();

    /**
     * Dodaje domyslna implementacje do klasy pochodnej - sklada sie z dwoch metod, oznajmiajacych czy klasa podjela
     * interwencje w razie napotkanego bledu drukarki i jesli tak, to jaki komunikat zostal strzelony.
     */
    protected interface ISuplementaryMessage {

        boolean consumed();       //inherited/extended class returns true, when suplementary message has been recognized

        String getMessage();    //inherited/extended class returns suplementary error message

    }

    /**
     * Wysyła rozkaz do drukarki i sprawdza odpowiedź maksymalnie dwa razy, próbując uzyskać pozytywne potwierdzenie.
     * Przed odczytem statusu czeka, aż drukarka przejdzie w stan ready.
     *
     */
    protected void sendAndCheckOnlyOnce(String frame) throws EFiscalPrinterException {

        int errno = 0;

        //co najwyżej dwie próby wysłania rozkazu
        for (int i = 0; i < 2; i++) {

            //wysyłka danych do drukarki
            sendOnly(frame);

            checkDLE();

            int bt = 0;

            //odbierz bajt statusu
            try {
                while (true) {

                    debugIt("", "", 0);

                    port.put((byte) 5, true);

                    do {
                        bt = port.get();
                    } while (bt == 17);

                    if (0 != port.bytesReceived()) {
                        break;
                    }

                    debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
                    checkDLE();
                }

            } catch (ESerialPortException e) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(FPErrorType.IO_ERROR, 0));
            }

            boolean CMD = (bt & 0x04) != 0;

            debugIt("", String.format("%s (CMD=%b)", Integer.toString(bt, 2), CMD), 0);

            //Interesuje nas tylko parametr CMD - czesc statusu - odebrana ramka poprawnie zinterpretowana i przyjeta do wykonania
            if (CMD)
                return;

            errno = readErrorNo();

            if (errno != 2 && errno != 4 && errno != 0) {
                try {
                    sendOnly(calculateChecksum(""));
                } catch (EFiscalPrinterException epe) {
                }
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(FPErrorType.TRANSACTION_ERROR, errno));
            }

        }

        if (errno != 0) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(FPErrorType.TRANSACTION_ERROR, errno));
        } else {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(FPErrorType.IO_ERROR, 0));
        }

    }

    /**
     * Sprawdza drukarkę fiskalną i informuje operatora o zauważonych problemach.
     *
     * @return informuje czy zostało wyświetlone okno dialogowe.
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    protected boolean checkDLE() throws EFiscalPrinterException {
        int inERR = 0;
        boolean okienkoBatOdbl = false;
        openConnection();

        long start = System.currentTimeMillis();
        try {
            while (true) {
                debugIt("", "", 1);

                port.put((byte) 16, true);

                int bt;
                do {
                    bt = port.get();
                } while (bt == 17);

                if (0 == port.bytesReceived()) {
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(FPErrorType.IO_ERROR, 0));
                }

                boolean ERR = (bt & 0x01) != 0;
                boolean PAP = (bt & 0x02) != 0;
                boolean READY = (bt & 0x04) != 0;

                debugIt("", String.format("", Integer.toString(bt, 2), READY, PAP, ERR), 0);

                if (ERR) {
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal102.(ponowie_odczyt_DLE_z_powodu_ERRtrue)"), 0);
                    TTools.sleep(300);
                    if (++inERR > 10) {
                        debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal102.(wyjatek_z_powodu_ERRtrue)"), 0);
                        throw new EFiscalPrinterException(Messages.getInstance().getString(""),
                                getErrorDescription(FPErrorType.IO_ERROR, 0));
                    }
                } else if (PAP) {
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal102.(okienko_SPRAWDZ_PAPIER_LUB_BATERIE_AKUMULATOROW)"), 0);
                    errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterThermal102.SPRAWDZ_PAPIER_LUB_BATERIE_AKUMULATOROW"));
                    okienkoBatOdbl = true;
                    if (cfgSCOMode) {
                        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.SPRAWDZ_PAPIER_LUB_BATERIE_AKUMULATOROW"));
                    }
                } else if (!READY) {

                    //komunikat o zablokowanej drukarce dopiero po 3 sekundach braku gotowości
                    if (!(System.currentTimeMillis() > start + 3000L)) {
                        continue;
                    }
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal102.(okienko_ODBLOKUJ_DRUKARKE)"), 0);
                    errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterThermal102.Odblokuj_drukarke"));
                    okienkoBatOdbl = true;
                    if (cfgSCOMode) {
                        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Odblokuj_drukarke"));
                    }
                }

                if (READY && !PAP && !ERR) {
                    return okienkoBatOdbl;
                }
            }

        } catch (ESerialPortException e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"),
                    getErrorDescription(FPErrorType.IO_ERROR, 0));
        }

    }

    /**
     * Wysyła rozkaz zakończenia transakcji i sprawdza, czy transakcja została zamknięta. Przy błędzie komunikacji
     * ponawia próbę.
     */
    protected void sendEndTransaction(String frame) throws EFiscalPrinterException {
        int i = 0;

        for (i = 0; i < 2; i++) {
            try {

                if (!isInTransaction()) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Paragon_zostal_samoczynnie_zaanulowany_przez_drukarke"),
                            getErrorDescription(FPErrorType.TRANSACTION_ERROR, 0));
                }

                sendAndCheck(calculateChecksum(frame));

                if (!isInTransaction())
                    break;

            } catch (EFiscalPrinterException e) {
                if (e.getErrorDescription().getType() != FPErrorType.IO_ERROR) {
                    throw e;
                }
            }
        }

        if (i == 2) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"),
                    getErrorDescription(FPErrorType.IO_ERROR, 0));
        }

    }

    /**
     * Wysyła pusty rozkaz do drukarki i analizuje status. Wyodrębnia informacje i przechowuje w polu
     * <code>status</code>.
     *
     * @throws EFiscalPrinterException
     *
     */
    protected void readStatus() throws EFiscalPrinterException {
        String res;
        try {
            res = "";

            //Wysyłam pusty rozkaz do drukarki i przechwytuję otrzymaną odpowiedź
            sendOnly(res);
            res = receivePacket();

            int ptuLen = -1;
            boolean isOverridePdPtu = false;
            int len;

            status.clear();
            len = TTools.countWords(res, "/");
            if (0 == len % 2) {
                ptuLen = (len - 4) / 2;
            }
            else {
                ptuLen = (len - 3) / 2 - 1;
                isOverridePdPtu = true;
            }

            if (-1 == ptuLen) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Przeslana_przez_drukarke_linia_statusu_ma_nieprawidlowa_ilosc_pol._Dopuszczalne,_to_parzyste_liczby_z_zakresu_12-24."));
            }

            String err = TTools.selectWord(res, 0, ";/");
            err = err.replace("", "");

            status.lastErrorNo = Integer.valueOf(err);
            status.fiscalMode = Integer.valueOf(TTools.selectWord(res, 1, ";/"));
            status.workMode = Integer.valueOf(TTools.selectWord(res, 2, ";/"));
            status.transactionFlag = Integer.valueOf(TTools.selectWord(res, 3, ";/"));
            status.ramResetCounter = Integer.valueOf(TTools.selectWord(res, 4, ";/"));

            //pozycja 5 jest pomijana

            status.lastRecordingPy = Integer.valueOf(TTools.selectWord(res, 6, ";/"));
            status.lastRecordingPm = Integer.valueOf(TTools.selectWord(res, 7, ";/"));
            status.lastRecordingPd = Integer.valueOf(TTools.selectWord(res, 8, ";/"));

            for (int i = 9; i < 9 + ptuLen; i++) {
                String s = TTools.selectWord(res, i, ";/");
                status.ptu[i - 9] = TNumbersFactory.createNumber(s);
            }

            if (isOverridePdPtu)
            {
                status.ptu[ptuLen] = TNumbersFactory.createNumber(100);
            }

            status.parNum = Integer.valueOf(TTools.selectWord(res, 9 + ptuLen, ";/"));

            for (int i = 9 + ptuLen + 1, j = 0; i < 9 + ptuLen + 1 + ptuLen + (isOverridePdPtu ? 1 : 0); i++, j++) {
                status.brutto[j] = TNumbersFactory.createNumber(TTools.selectWord(res, i, ";/"));
            }

            len = TTools.countWords(res, ";/");    //pozycja przedostatniego i ostatniego slowa zalezy od ilosci slow w lini statusu

            String s = TTools.selectWord(res, len - 2, ";/");

            status.totalCash = TNumbersFactory.createNumber(s);
            status.serialNo = TTools.selectWord(res, len - 1, ";/");
        } catch (NumberFormatException e) {
            throw new EFiscalPrinterException(e.getMessage(), e);
        }

    }

    /**
     * Wysyła pusty rozkaz do drukarki i odczytuje stawki PTU oraz totalizery brutto paragonu.
     *
     * @return nowy obiekt statusu z wypełnionymi polami ptu i brutto
     * @throws EFiscalPrinterException
     *
     */
    protected TStatusThermal readStatusReceiptTotalizers() throws EFiscalPrinterException {

        String cmd = "";

        //Wysyłam pusty rozkaz do drukarki i przechwytuję otrzymaną odpowiedź
        sendOnly(cmd);
        String res = receivePacket();

        TStatusThermal status = new TStatusThermal();
        int len = TTools.countWords(res, ";/");
        if (len == 8 || len == 9) {
            sendOnly(calculateChecksum(""));
            sendOnly(cmd);
            res = receivePacket();

            len = TTools.countWords(res, ";/");
        }
        if (len != 26) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Przeslana_przez_drukarke_linia_statusu_ma_nieprawidlowa_ilosc_pol._Powinno_26_pol,_") + Messages.getInstance().getString("TFiscalPrinterThermal102.a_jest_") + String.valueOf(len) + ".");
        }

        for (int i = 9; i < 9 + 7; i++) {
            status.ptu[i - 9] = TNumbersFactory.createNumber(TTools.selectWord(res, i, ";/"));
        }

        for (int i = 17, j = 0; i < 17 + 7; i++, j++) {
            status.brutto[j] = TNumbersFactory.createNumber(TTools.selectWord(res, i, ";/"));
        }

        return status;
    }

    /**
     * Odczytuje z drukarki status informujący o błędach transmisji lub nieprawidłowym stanie drukarki.
     *
     * @return numer błędu
     * @throws EFiscalPrinterException błąd komunikacji z drukarką.
     */
    protected int readErrorNo() throws EFiscalPrinterException {
        readStatus();
        return status.lastErrorNo;
    }

    /**
     * Odczytuje status drukarki i zwraca jego pole parNum.
     *
     * @return wartość pola parNum statusu drukarki
     * @throws EFiscalPrinterException
     */
    protected int readParNum() throws EFiscalPrinterException {
        readStatus();
        return status.parNum;
    }

    /**
     * Odbiera pakiet z drukarki.
     * <p>
     * <ol start="1" type="1">
     * <li>odbieraj bajty aż pojawi się bajt ESC</li>
     * <li>następnie odbieraj bajty pakietu aż do pojawienia się kolejnego bajtu ESC</li>
     * <li>następny bajt musi być backslash</li>
     * </ol>
     * </p>
     *
     * @return treść odebranego pakietu.
     * @throws EFiscalPrinterException
     */
    protected String receivePacket() throws EFiscalPrinterException {

        int bt;
        String packet = "";

        openConnection();
        try {
            do {
                bt = port.get();
            } while (port.bytesReceived() == 1 && bt != 27);
            if (0 == port.bytesReceived()) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(FPErrorType.IO_ERROR, 0));
            }

            do {
                bt = port.get();
                if (port.bytesReceived() == 1 && bt != 27) {
                    packet += (char) bt;
                }
            } while (port.bytesReceived() == 1 && bt != 27);
            if (0 == port.bytesReceived()) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(FPErrorType.IO_ERROR, 0));
            }

            bt = port.get();   //bajt po ESC, sprawdzany ponizej
            if (0 == port.bytesReceived()) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(FPErrorType.IO_ERROR, 0));
            }

            //po ESC musi nastapic backslash
            if (bt != '\\') {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Nieprawidlowa_odpowiedz_drukarki"), getErrorDescription(FPErrorType.IO_ERROR, 0));
            }
        } catch (ESerialPortException e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_odczytu_pakietu"), getErrorDescription(FPErrorType.IO_ERROR, 0));
        }

        debugIt("", packet, 0);

        return packet;
    }

    /**
     * Zwraca literę VAT dla poszczególnych stawek VAT. Sprawdza czy ta stawka na drukarce fiskalnej jest zdefiniowana.
     *
     * @param vat stawka VAT dla której funkcja szuka oznaczenia VAT
     * @throws EFiscalPrinterException błąd, gdy danej stawki nie ma zaprogramowanej na drukarce
     * @return litera, którą oznaczona jest dana stawka VAT.
     */
    @Override
    protected char vatLetter(IFPVatRate vat) throws EFiscalPrinterException {
        for (int i = 0; i < 7; i++) {
            if (status.ptu[ i].compareTo(TNumbersFactory.createNumber(100)) == 0 &&
                vat.isTaxFree()) {
                return (char) ('A' + i);
            }
            if (status.ptu[ i].compareTo(vat.getValue()) == 0 && !vat.isTaxFree()) {
                return (char) ('A' + i);
            }
        }
        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Stawka_VAT_tego_towaru_nie_jest_zdefiniowana_na_drukarce."));
    }

    /**
     * Konwertuje polskie znaki z kodowania UTF-8 na Mazovia.
     *
     * @param text tekst do konwersji
     * @return przekonwerowany tekst
     */
    @Override
    protected String convertPl(String text) {
        return TTools.convertPl(text, PlCharSet.UTF8, PlCharSet.MAZOVIA);
    }

    /**
     * Obiekt opisujący błąd drukarki fiskalnej. Metoda umożliwia sprawdzenie: 1. typu błędu 2. numeru błędu
     * 3. opisu błędu
     *
     * @param eType kod wyjątku
     * @param errNo kod błędu
     * @return obiekt klasy TFPErrorDescription
     */
    @Override
    protected IFPErrorDescription getErrorDescription(FPErrorType eType, int errNo) {
        final String[] errs = {
                Messages.getInstance().getString("TFiscalPrinterThermal102.(brak_szczegolow)"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Nie_zainicjowany_zegar_RTC"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_CRC"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Zla_ilosc_parametrow"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_danych"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_zegara_RTC_(nie_mozna_po_raporcie_dobowym_zmienic_czasu_wiecej,_niz_raz)"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_odczytu_totalizerow"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_FSK_(nie_mozna_zmienic_czasu_na_wczesniejszy_niz_ostatni_raport_fiskalny)"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Niezerowe_totalizery"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_operacji_I/O"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_zmiany_czasu"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Niepoprawna_wartosc_podatku"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_naglowka_I_"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_fiskalizacji"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_naglowka_II"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_linii_naglowka"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Bledna_nazwa"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Bledna_ilosc"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Ten_towar_nie_moze_byc_sprzedany_w_tej_stawce_VAT._Zmien_nazwe,_stawke_VAT,_lub_usun_towar_z_paragonu"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Bledna_cena"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_wartosci_brutto"),
                Messages.getInstance().getString(""),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_storno"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_ilosci_linii"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Pelny_bufor"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_terminala/kasjera"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_wplaty"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_total"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Przepelnienie_total"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_transakcji"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_wplaty"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_gotowki"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_odejmowania"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_napisu_zmiana"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_kwoty_i_napisu"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_stan_totalizerow"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_daty_zapisu_(istnieje_juz_raport_fiskalny_w_tym_dniu,_a_totalizery_sa_zerowe)"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Przerwana_operacja"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_nazwy"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_oznaczenia_PTU"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pamieci_RAM"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_nr_kasy"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_nr_kasjera"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_nr_paragonu"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_kontrahent"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_terminal"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_nazwa_karty"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_numer_karty"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_miesiac"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_rok"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_kod_autoryz"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_kwota")
        };
        String errText = "";
        String unknownErr = Messages.getInstance().getString("TFiscalPrinterThermal102.nieznany_blad_przeslany_przez_drukarke");

        if (getSuplementaryMessage(errNo).consumed()) {
            errText = getSuplementaryMessage(errNo).getMessage();
        } else {
            errText = errNo < errs.length ? errs[errNo] : unknownErr;
        }

        debugIt("", "### errno: " + String.format("", errNo) + "(" + errText + ")", 0);

        return new TFPErrorDescription(eType, errNo, errText);
    }

    /**
     * Zwraca domyślną instancję klasy konsumującej komunikaty błędu. Klasa dziedzicząca może zwracać dowolne
     * implementacje
     *
     * @param errno numer błędu drukarki
     * @return obiekt z ewentualnym dodatkowym komunikatem błędu
     */
    protected ISuplementaryMessage getSuplementaryMessage(int errno) {
        return new ISuplementaryMessage() {
            @Override
            public boolean consumed() {
                return false;
            }

            @Override
            public String getMessage() {
                return "";
            }
        };
    }

    /**
     * Wpisuje wiadomość na konsolę wywołującą <code>debugIt</code> klasy bazowej, ze wstępnie usuniętymi niektórymi
     * artefaktami, które istnieją w przesyłanym pakiecie.
     *
     * @param prefix prefiks wiadomości
     * @param msg wiadomość do wypisania
     * @param verbosity poziom gadatliwości
     */
    @Override
    protected void debugIt(String prefix, String msg, int verbosity) {
        super.debugIt(prefix, new String(msg).replaceAll("", "").replaceAll("\r", ""), verbosity);
    }

    @Override
    protected void finalize() {
        closeConnection();
    }

}
