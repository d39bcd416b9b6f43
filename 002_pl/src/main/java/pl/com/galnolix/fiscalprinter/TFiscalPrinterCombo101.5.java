package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.stela.tools.TCrc16;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterCombo101
        extends AFiscalPrinter
        implements IFiscalPrinter {

    protected class TCombo101TransactionId
            implements IFPTransactionId {

        protected final int dfParNum;

        protected final String systemNo;		// numer systemowy paragonu

        protected boolean simulateMode = false;			// tryb symulacji

        protected INumber total = TNumbersFactory.ZERO;
        protected INumber totalDiscount = TNumbersFactory.ZERO;				// kwota rabatu
        protected INumber totalFV = TNumbersFactory.ZERO;

        // lista zarejestrowanych opakowań sprzedanych
        protected AFiscalPrinter.TPackagesList packagesSold = new TPackagesList();

        // lista zarejestrowanych opakowań zwróconych
        protected AFiscalPrinter.TPackagesList packagesReturned = new TPackagesList();

        protected TCombo101TransactionId(String systemId, int dfParNo) {
            super();
            this.systemNo = new String(systemId);
            this.dfParNum = dfParNo;
        }
    }

    //-----------------------------------------------------------

    protected class TPacketOut {

        protected final String commandID;
        protected final TParamOut[] params;

        protected TPacketOut(String commandID, TParamOut... params) {
            this.commandID = commandID;
            this.params = params;
        }

        protected byte[] toBytes() {
            StringBuilder sb = new StringBuilder();
            sb.append((char) 0x02);
            sb.append(commandID);
            sb.append((char) 0x09);
            for (TParamOut np : params) {
                sb.append(np.paramID);
                sb.append(np.paramValue);
                sb.append((char) 0x09);
            }
            int crc = TCrc16.calculate(sb.substring(1));
            sb.append(String.format("#%04X", crc));
            sb.append((char) 0x03);

            return TTools.strLSBBytes(sb.toString());
        }

        @Override
        public String toString() {
            return (new String(toBytes(), 0))
                    .replaceAll("\u0002", "[STX]")
                    .replaceAll("\u0003", "[ETX]")
                    .replaceAll("\t", "[TAB]")
                    .replaceAll("\n", "[LF]");
        }
    }
    //------------------------------------------------------------

    protected INumber[] vatRates = new INumber[7];

    //------------------------------------------------------------

    protected int vatIndex(IFPVatRate vatRate)
            throws EFiscalPrinterException {
        if (vatRates[0] == null) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Lista_stawek_VAT_nie_zostala_sciagnieta_z_drukarki"));
        }
        for (int i = 0; i < vatRates.length; i++) {
            if (vatRate.isTaxFree()
                    && vatRates[i].equals(TNumbersFactory.createNumber(100))) {
                return i;
            } else if (!vatRate.isTaxFree()
                    && vatRate.getValue().equals(vatRates[i])) {
                return i;
            }
        }
        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Niezdefiniowana_stawka_VAT"));
    }

    protected TPacketIn sendAndReceive(TPacketOut packetOut)
            throws EFiscalPrinterException {
        return sendAndReceive(packetOut, 5000);
    }

    protected TPacketIn sendAndReceive(TPacketOut packetOut, int timeout)
            throws EFiscalPrinterException {
        openConnection();

        int previousTimeout = port.getTimeout();
        port.setTimeout(timeout);
        try {
            int trials = 0;
            do {
                try {
                    debugIt("PC:", packetOut.toString(), 0);
                    port.write(packetOut.toBytes(), true);

                    StringBuilder sb = new StringBuilder();
                    byte c;
                    do {
                        c = port.get();
                        if (port.bytesReceived() == 0) {
                            debugIt("DF:", sb.toString(), 0);
                            debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_nie_odpowiada"), 0);

                            if (!checkStatus()) {
                                throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
                            }
                            return new TPacketIn();
                        }
                        if (c == 0x02) {
                            sb.setLength(0);
                        }
                        sb.append((char) c);
                    } while (c != 0x03);

                    return new TPacketIn(TTools.strLSBBytes(sb.toString()));
                } catch (ELowLevelError e) {
                    trials++;
                    if (trials >= 3) {
                        throw new EFiscalPrinterException(
                                Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_komunikacji_z_drukarka"),
                                e.getDescription(),
                                e);
                    }
                }
            } while (true);
        } catch (ESerialPortException e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_komunikacji_z_drukarka"), e);
        } catch (EHighLevelError e) {
            if (e.getNo() == 2506 || e.getNo() == 2062) {
                sendAndReceive(new TPacketOut("prncancel"));
            }
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_wykonania_rozkazu_na_drukarce"),
                    e.getDescription(),
                    e);
        } finally {
            port.setTimeout(previousTimeout);
        }
    }

    protected TPacketIn sendAndReceiveDailyReport(TPacketOut packetOut, int timeout)
            throws EFiscalPrinterException {
        openConnection();

        int previousTimeout = port.getTimeout();
        port.setTimeout(timeout);
        try {
            int trials = 0;
            do {
                try {
                    debugIt("PC:", packetOut.toString(), 0);
                    port.write(packetOut.toBytes(), true);

                    StringBuilder sb = new StringBuilder();
                    byte c;
                    do {
                        c = port.get();
                        if (port.bytesReceived() == 0) {

                            TPacketIn packetInStatus = sendAndReceiveStatus("sdev");

                            if (packetInStatus.getParam("ds").getValNumber("ds").asInt() == 0
                                    && packetInStatus.getParam("qe").getValBool("qe") == false) {
                                while (packetInStatus.getParam("ds").getValNumber("ds").asInt() == 0
                                        && packetInStatus.getParam("qe").getValBool("qe") == false) {
                                    debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_zajeta,_wydluzono_czas_oczekiwania_o_5_sekund"), 0);
                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    packetInStatus = sendAndReceiveStatus("sdev");
                                }
                                return null;
                            } else {

                                checkStatus();

                                debugIt("DF:", sb.toString(), 0);
                                debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_nie_odpowiada"), 0);
                                throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
                            }
                        }
                        if (c == 0x02) {
                            sb.setLength(0);
                        }
                        sb.append((char) c);
                    } while (c != 0x03);

                    return new TPacketIn(TTools.strLSBBytes(sb.toString()));
                } catch (ELowLevelError e) {
                    trials++;
                    if (trials >= 3) {
                        throw new EFiscalPrinterException(
                                Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_komunikacji_z_drukarka"),
                                e.getDescription(),
                                e);
                    }
                }
            } while (true);
        } catch (ESerialPortException e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_komunikacji_z_drukarka"), e);
        } catch (EHighLevelError e) {
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_wykonania_rozkazu_na_drukarce"),
                    e.getDescription(),
                    e);
        } finally {
            port.setTimeout(previousTimeout);
        }
    }

    private TPacketIn sendAndReceiveStatus(String command)
            throws EFiscalPrinterException {
        StringBuilder sb = new StringBuilder();
        try {
            TPacketOut packetOut = new TPacketOut("!" + command);
            debugIt("PC:", packetOut.toString(), 0);
            port.write(packetOut.toBytes(), true);

            byte c;
            do {
                c = port.get();
                if (port.bytesReceived() == 0) {
                    debugIt("DF:", sb.toString(), 0);
                    debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_nie_odpowiada"), 0);
                    throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
                }
                if (c == 0x02) {
                    sb.setLength(0);
                }
                sb.append((char) c);
            } while (c != 0x03);

            return new TPacketIn(TTools.strLSBBytes(sb.toString()));
        } catch (ELowLevelError e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_komunikacji_z_drukarka"), e);
        } catch (ESerialPortException e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_komunikacji_z_drukarka"), e);
        } catch (EHighLevelError e) {
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_wykonania_rozkazu_na_drukarce"),
                    e.getDescription(),
                    e);
        }
    }

    private boolean checkStatus()
            throws EFiscalPrinterException {
        boolean wasBlocked = false;

        do {
            boolean isBlocked = false;

            TPacketIn pIn = sendAndReceiveStatus("sdev");
            TPacketIn pInPrn = sendAndReceiveStatus("sprn");

            if (pIn.getParam("ds").getValNumber("ds").asInt() == 3) {

                String msg = null;
                switch (pInPrn.getParam("pr").getValNumber("pr").asInt()) {
                    case 0:
                        break;

                    case 1:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Podniesiona_dzwignia");
                        isBlocked = true;
                        break;

                    case 2:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_dostepu_do_mechanizmu_-_drukowanie_anulowane!");
                        break;

                    case 3:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Podniesiona_pokrywa");
                        isBlocked = true;
                        break;

                    case 4:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Zabraklo_papieru_-_kopia");
                        isBlocked = true;
                        break;

                    case 5:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Zabraklo_papieru_-_oryginal");
                        isBlocked = true;
                        break;

                    case 6:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Nieodpowiednia_temperatura_lub_zasilanie_-_drukowanie_anulowane!");
                        break;

                    case 7:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Chwilowy_zanik_zasilania_-_drukowanie_anulowane!");
                        break;

                    case 8:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_obcinacza_-_drukowanie_anulowane!");
                        break;

                    case 9:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zasilacza_-_drukowanie_anulowane!");
                        break;

                    case 10:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Podniesiona_pokrywa_przy_obcinaniu");
                        isBlocked = true;
                        break;
                }
                if (msg != null && isBlocked && !cfgSCOMode) {
                    debugIt("PC:", Messages.getInstance().getString("TFiscalPrinterCombo101.(okienko_ODBLOKUJ_DRUKARKE)_") + msg, 0);
                    errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterCombo101.Odblokuj_drukarke_") + msg);
                    TTools.sleep(500);
                } else if (msg != null) {
                    throw new EFiscalPrinterException(msg);
                }
            } else if (pIn.getParam("ds").getValNumber("ds").asInt() == 1) {
                String msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_w_menu");

                debugIt("PC:", Messages.getInstance().getString("TFiscalPrinterCombo101.(okienko_ODBLOKUJ_DRUKARKE)_") + msg, 0);
                errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterCombo101.Odblokuj_drukarke_") + msg);
                TTools.sleep(500);
                isBlocked = true;
                if (cfgSCOMode) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Odblokuj_drukarke_") + msg);
                }
            } else {
                break;
            }
            wasBlocked = isBlocked;
        } while (true);
        return wasBlocked;
    }

    @Override
    public void freePrinter(boolean closeConn, boolean forceOpen, String generalMsg)
            throws ECardPaymentPrinterException {
        if (closeConn) {
            closeConnection();
        }
    }

    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String customerNum, String customerNip, IShopInfo shopInfo, String number, String regNum, IDateTime date, String customerName, String customerSurname, String customerAddress, String customerNipX, String city, String nip)
            throws EFiscalPrinterException {

        String customerDescr = formatVatCustomerName(customerName, customerSurname, customerAddress, 40);

        TParamOut paramNumbr = new TParamOut("nb", convertPl(TTools.strMax(number, 15)));
        TParamOut paramNip = new TParamOut("ni", convertPl(TTools.strMax(customerNipX, 15)));
        TParamOut paramName = new TParamOut("na", customerDescr);
        TParamOut paramDate = new TParamOut("pd", date, true);
        TParamOut paramNumer = new TParamOut("pt", convertPl(TTools.strMax(regNum, 20)));
        TParamOut paramCity = new TParamOut("sc", convertPl(TTools.strMax(city, 26)));
        TParamOut paramNam = new TParamOut("ss", convertPl(TTools.strMax(formatCashierName(operator), 26)));
        TParamOut paramSygnature = new TParamOut("ps", cfgIsVatInvoiceSignature);

        sendAndReceive(
                new TPacketOut("trfvinit", paramNumbr, paramNip, paramName,
                        paramDate, paramNumer, paramCity, paramNam, paramSygnature));

        openedReceiptId = new TCombo101TransactionId("", 0);
        return openedReceiptId;
    }

    private String formatVatCustomerName(String customerName, String customerSurname, String customerAddress, int width) {
        String str = "!";
        String nameStr = "!";
        try {
            str = customerSurname + ", " + customerAddress;
            String[] strs = TTools.wrapWordsToStrings(str, width);
            switch (strs.length) {
                case 0:
                    str = "";
                    break;
                case 1:
                    str = strs[0];
                    break;
                default:
                    str = strs[0] + "\n" + strs[1];
                    break;
            }

            nameStr = customerName;
            String[] nameStrs = TTools.wrapWordsToStrings(nameStr, width);
            // gdy adres zajmuje dwie linie, nazwa dostaje tylko jedną
            if (strs.length > 1) {
                nameStr = nameStrs[0];
            } else {
                switch (nameStrs.length) {
                    case 0:
                        nameStr = "";
                        break;
                    case 1:
                        nameStr = nameStrs[0];
                        break;
                    default:
                        nameStr = nameStrs[0] + "\n" + nameStrs[1];
                        break;
                }
            }
        } catch (Throwable e) {
            locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_podczas_formatowania_danych_odbiorcy") + customerName + ", " + customerSurname + ", " + customerAddress + "\"", e);
        }
        return convertPl(nameStr + "\n" + str);
    }

    @Override
    public void vatInvoicePrintItem(IFPTransactionId transactionId, String extID, String name, IFPVatRate vatRate, INumber quantity, INumber price, IFPDiscount itemDiscount, String[] attributes, String discountTypeSymbol)
            throws EFiscalPrinterException {
        INumber value = calculateItemValue(quantity, price, itemDiscount, FPRecItemRoundupMethod.DISCOUNT_IN_PRICE);
        // cena jednostkowa z uwzględnionym rabatem
        INumber price2 = value.divideStd(quantity, 2);

        TCombo101TransactionId ci = (TCombo101TransactionId) transactionId;
        ci.totalFV = ci.totalFV.add(value);

        printRecItem(transactionId, extID, name, vatRate, quantity, price2, new TFPDiscount(TFPDiscount.discountType2Int(FPDiscountType.NONE), TNumbersFactory.ZERO.asBigDecimal()), new String[0], "", false);
    }

    /**
     * Zakończenie wydruku faktury.
     *
     */
    @Override
    public void vatInvoiceEnd(IFPTransactionId transactionId, INumber paidValue, IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] extInfo)
            throws EFiscalPrinterException {
        throwBadReceiptId(transactionId);

        try {
            TParamOut totalAmount = new TParamOut("to", TTools.num2Int(((TCombo101TransactionId) transactionId).totalFV, 2));
            TParamOut fvMode = new TParamOut("fe", true);
            sendAndReceive(new TPacketOut("trend", totalAmount, fvMode), 20000);
        } catch (EFiscalPrinterException e) {
            sendAndReceive(new TPacketOut("prncancel"));
            throw e;
        }
        debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.###_Zakonczono_poprawnie"), 0);

        openedReceiptId = null;
    }

    /**
     * Rabat do pozycji paragonu.
     *
     */
    @Override
    public void printAddItemDiscount(IFPTransactionId transactionIdReceived, IFPItemDiscount[] itemDiscounts, boolean showRegisterBefore, boolean showRegisterAfter)
            throws EFiscalPrinterException {
        if (showRegisterBefore) {
            sendAndReceive(new TPacketOut("showsubtotal"));
        }

        HashMap<Integer, TFPItemDiscount> hm = new HashMap<>();

        for (IFPItemDiscount itemDiscount : itemDiscounts) {
            if (itemDiscount.getValue().isZero()) {
                return;
            }
            if (cfgPrintLineDiscountMode.equals("SEPARATE")) {
                TParamOut packageID = new TParamOut("vt", vatIndex(itemDiscount.getVatRate()));
                TParamOut sign = new TParamOut("rd", (itemDiscount.getValue().isNegative() ? false : true));    // dla rabatów
                TParamOut quantity = new TParamOut("rw", TTools.num2Int(itemDiscount.getValue().abs(), 2));
                TParamOut description = new TParamOut("na", convertPl(TTools.strMax(TTools.strJoinWords(itemDiscount.getDescription(), itemDiscount.getName()), 25)));

                sendAndReceive(new TPacketOut("trdiscntvat", packageID, sign, quantity, description));
            } else {
                int vatIndex = vatIndex(itemDiscount.getVatRate());
                TFPItemDiscount itemMerge = hm.get(vatIndex);
                TFPItemDiscount itemDiscountMerge = null;

                if (itemMerge != null) {
                    INumber valueMerge = itemMerge.getValue().add(itemDiscount.getValue());
                    itemDiscountMerge = new TFPItemDiscount("", "", valueMerge, itemDiscount.getVatRate());
                } else {
                    itemDiscountMerge = new TFPItemDiscount("", "", itemDiscount.getValue(), itemDiscount.getVatRate());
                }
                // Dodajemy rabaty do mapy (hm) w celu scalenia rabatów o tej samej stawce
                hm.put(vatIndex, itemDiscountMerge);
            }

            TCombo101TransactionId ci = (TCombo101TransactionId) openedReceiptId;
            ci.total = ci.total.subtract(itemDiscount.getValue());
            ci.totalDiscount = ci.totalDiscount.add(itemDiscount.getValue());
        }
        if (!cfgPrintLineDiscountMode.equals("SEPARATE")) {
            // Iteruje przez mape rabatów zgrupowanych wg stawek podatku VAT
            Set<Integer> set = hm.keySet();
            for (Integer key : set) {
                String name = "";
                if (hm.size() > 1) {
                    name = "w stawce " + hm.get(key).getVatRate().getValue().toStringFormatted("0") + "%";
                }
                TParamOut packedID = new TParamOut("vt", key.intValue());
                TParamOut sign = new TParamOut("rd", (hm.get(key).getValue().isNegative() ? false : true));    // dla rabatów
                TParamOut quantity = new TParamOut("rw", TTools.num2Int(hm.get(key).getValue().abs(), 2));
                TParamOut description = new TParamOut("na", convertPl(TTools.strMax(name, 25)));

                sendAndReceive(new TPacketOut("trdiscntvat", packedID, sign, quantity, description));
            }
        }

        if (showRegisterAfter) {
            sendAndReceive(new TPacketOut("showsubtotal"));
        }
    }

    @Override
    public boolean checkRecItem(String itemName, IFPVatRate btw)
            throws EFiscalPrinterException {
        try {
            vatIndex(btw);
        } catch (EFiscalPrinterException ex) {
            return false;
        }

        ArrayList<TParamOut> params = new ArrayList<>();

        String name = formatItemName(itemName, btw, 1, 40, ' ');
        params.add(new TParamOut("na", name));
        params.add(new TParamOut("vt", vatIndex(btw)));

        TParamOut[] pp = params.toArray(new TParamOut[params.size()]);
        TPacketIn pIn = sendAndReceive(new TPacketOut("dbchkplu", pp));

        // jeśli rekord nie jest zablokowany, to OK, jeśli jest, to FAIL
        if (pIn.getParam("bl").getValBool("bl")) {
            return false;
        }
        return true;
    }

}
