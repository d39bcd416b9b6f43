package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterCombo101 extends AFiscalPrinter
        implements IFiscalPrinter {

  @Override
  public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData data,
          ICardPaymentPrinter.REPORT_MODE reportMode)
          throws ECardPaymentPrinterException {

    // The same preset must be passed to start, every line and end of one form.
    final int preset = 3;

    try {
      printFormStart(preset, 0);
      // printFormEnd runs in finally, so a form that was started is closed even when a line fails.
      // Only after that does the error reach the catch below.
      try {
        printFormCommand(preset, 0);
        printFormLine(preset, 0, "", convertPl("     ZAMKNI\u0118CIE DNIA      "));
        printFormLine(preset, 0, "", "    " + data.getDate().toStringFormatted("dd.MM.yyyy HH:mm"));
        printFormLine(preset, 0, "", "");
        printFormLine(preset, 0, "", "od rach.: " + data.getReceiptBegin());
        printFormLine(preset, 0, "", "do rach.: " + data.getReceiptEnd());
        printFormLine(preset, 0, "", "TID: " + data.getTID());
        printFormLine(preset, 0, "", "MID: " + data.getMID());
        printFormLine(preset, 0, "", "");
        printFormLine(preset, 0, "", convertPl("            ilo\u015b\u0107   kwota"));
        // The count is padded to 3 columns and the amount to 8. Longer values widen the row
        // instead of being cut.
        printFormLine(preset, 0, "", convertPl("Sprzeda\u017c     ") + TTools.strPadRight(Integer.toString(data.getSaleNumber()), 3, ' ') + " " + TTools.strPadRight(data.getSaleAmount().toStringFormatted("0.00"), 8, ' '));
        printFormLine(preset, 0, "", convertPl("Sprzeda\u017c anul") + TTools.strPadRight(Integer.toString(data.getSaleCancelNumber()), 3, ' ') + " " + TTools.strPadRight(data.getSaleCancelAmount().toStringFormatted("0.00"), 8, ' '));
        printFormLine(preset, 0, "", "Zwrot        " + TTools.strPadRight(Integer.toString(data.getRefundNumber()), 3, ' ') + " " + TTools.strPadRight(data.getRefundAmount().toStringFormatted("0.00"), 8, ' '));
        printFormLine(preset, 0, "", "Zwrot anul.  " + TTools.strPadRight(Integer.toString(data.getRefundCancelNumber()), 3, ' ') + " " + TTools.strPadRight(data.getRefundCancelAmount().toStringFormatted("0.00"), 8, ' '));
        printFormLine(preset, 0, "", "--------------------------");
        printFormLine(preset, 0, "", "Razem        " + TTools.strPadRight(Integer.toString(data.getTotalNumber()), 3, ' ') + " " + TTools.strPadRight(data.getTotalAmount().toStringFormatted("0.00"), 8, ' '));
        printFormLine(preset, 0, "", "");
        printFormLine(preset, 0, "", convertPl("Wyp\u0142ata got. ") + TTools.strPadRight(Integer.toString(data.getCashBackNumber()), 3, ' ') + " " + TTools.strPadRight(data.getCashBackAmount().toStringFormatted("0.00"), 8, ' '));
        printFormLine(preset, 0, "", "");
        // The transaction block opens unless the report is SIMPLIFIED with the flag off.
        // SIMPLIFIED with the flag on, and UNKNOWN with the flag off, enter the block, but no
        // detail branch matches. Those cases print only the header and the closing separator.
        if (cfgPrintTransactionsOnSPReport || reportMode != ICardPaymentPrinter.REPORT_MODE.SIMPLIFIED) {
          printFormLine(preset, 0, "", "--------TRANSAKCJE--------");
          for (TCardPaymentDailyReportData.TDailyReportTransaction transaction : data.getTransactions()) {
            String transactionType;
            switch (transaction.getType()) {
              case SALE:
                transactionType = "S";
                break;
              case SALE_CANCEL:
                transactionType = "SC";
                break;
              case REFUND:
                transactionType = "R";
                break;
              case REFUND_CANCEL:
                transactionType = "RC";
                break;
              default:
                transactionType = "UN";
                break;
            }
            // EXTENDED, or UNKNOWN with the flag on, prints 3 or 4 lines per transaction followed
            // by a blank line. NORMAL prints one compact line.
            if (reportMode == ICardPaymentPrinter.REPORT_MODE.EXTENDED || (reportMode == ICardPaymentPrinter.REPORT_MODE.UNKNOWN && cfgPrintTransactionsOnSPReport)) {
              // Every detail line is cut to 26 characters, the form width, so long values are
              // truncated, not wrapped.
              printFormLine(preset, 0, "", TTools.strMax(String.format("%-2s %7s  %14s", transactionType, transaction.getTransactionNumber(), transaction.getDate().toStringFormatted("HH:mm dd.MM.yy")), 26));
              printFormLine(preset, 0, "", TTools.strMax(String.format("%16s %9s", TTools.strMax(transaction.getCardNumber(), 16), transaction.getAmount().toStringFormatted("0.00")), 26));
              printFormLine(preset, 0, "", TTools.strMax(String.format("%-15s  %9s", transaction.getCardName(), transaction.getCashback().toStringFormatted("0.00")), 26));
              // The authorization line is skipped when the code, the method and the read method
              // are all empty.
              if (transaction.getAuthorizationCode().length() > 0 || transaction.getAuthorizationMethod().length() > 0 || transaction.getCardReadMethod().length() > 0) {
                printFormLine(preset, 0, "", TTools.strMax(String.format("%-16s %-4s %4s", TTools.strMax(transaction.getAuthorizationCode(), 16), TTools.strMax(transaction.getAuthorizationMethod(), 4), TTools.strMax(transaction.getCardReadMethod(), 4)), 26));
              }
              printFormLine(preset, 0, "", "");
            } else if (reportMode == ICardPaymentPrinter.REPORT_MODE.NORMAL) {
              printFormLine(preset, 0, "", TTools.strMax(String.format("%-2s %7s%8s%8s", transactionType, transaction.getTransactionNumber(), transaction.getCashback().toStringFormatted("0.00"), transaction.getAmount().toStringFormatted("0.00")), 26));

            }
          }
          printFormLine(preset, 0, "", "--------------------------");
        }
      } finally {
        printFormEnd(preset);
      }
    } catch (EFiscalPrinterException ex) {
      // Printer errors are rethrown as the card payment exception type, keeping the message and
      // the cause.
      throw new ECardPaymentPrinterException(ex.getMessage(), ex);
    }

  }

  @Override
  public void printTransportOrder(IPropertyCustomerDef properties, String orderNo, String driverName, boolean customerPickup, boolean tableChange) throws ETransportOrderException {

    final int preset = 3;

    try {

      printFormStart(preset, 0);
      try {
        printFormCommand(preset, 0);
        if (customerPickup) {
          printFormLine(preset, 0, "", convertPl("      ODBI\u00d3R W\u0141ASNY      "));
        } else {
          printFormLine(preset, 0, "", convertPl("   ZLECENIE TRANSPORTU    "));
        }
        if (tableChange) {
          printFormLine(preset, 0, "", convertPl("     NAST\u0104PI\u0141Y ZMIANY     "));
        }
        printFormLine(preset, 0, "", TTools.strCenter(TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), 26, ' '));
        printFormLine(preset, 0, "", "");
        // The name label prints when the name is non-null, even if it is empty. The driver, by
        // contrast, needs a non-empty name.
        if (properties.getCustomerName() != null) {
          printFormLine(preset, 0, "", TTools.strMinMax("Nazwa klienta:", 26, 26, ' '));
          printFormLine(preset, 0, "", TTools.strMax(convertPl(properties.getCustomerName()), 26));
        }
        if (driverName != null && driverName.length() > 0) {
          printFormLine(preset, 0, "", TTools.strMinMax("Nazwa kierowcy:", 26, 26, ' '));
          printFormLine(preset, 0, "", TTools.strMax(convertPl(driverName), 26));
        }
        ICustomer curCustomer = properties.getCustomer();
        if (curCustomer != null) {
          if (curCustomer.getPhoneNumber() != null) {
            printFormLine(preset, 0, "", TTools.strMinMax("Numer telefonu:", 26, 26, ' '));
            printFormLine(preset, 0, "", curCustomer.getPhoneNumber());
          }
          // The street and the city are joined with a newline, and each part is skipped when null.
          // The result is then wrapped to 26 columns. A customer with neither prints only the
          // "Adres:" label.
          String address = "";
          if (curCustomer.getUlicaDomLokal() != null) {
            address = address + curCustomer.getUlicaDomLokal() + "\n";
          }
          if (curCustomer.getMiastoPoczta() != null) {
            address = address + curCustomer.getMiastoPoczta();
          }
          printFormLine(preset, 0, "", TTools.strMinMax("Adres:", 26, 26, ' '));
          for (String line : TTools.wrapWordsToStrings(address, 26)) {
            printFormLine(preset, 0, "", convertPl(line));
          }
        }
        if (orderNo != null && orderNo.length() > 0) {
          printFormLine(preset, 0, "", "");
          // The order number is left-aligned in at least 6 columns. A longer number is not cut.
          printFormLine(preset, 0, "", convertPl(String.format("Zam\u00f3wienie kuchenne:%-6s", orderNo)));
        }

      } finally {
        printFormEnd(preset);
      }

    } catch (EFiscalPrinterException ex) {
      // Printer errors are rethrown as the transport order exception, keeping the cause.
      throw new ETransportOrderException(ex.getMessage(), ex);
    }

  }

  @Override
  public void printPreliminaryBill(IFPPreliminaryBill preliminaryBill)
          throws EFiscalPrinterException {

    final int preset = 3;

    try {

      // Sum of per-item differences; a surcharge lowers it, so mixed items can net to zero.
      INumber discountSum = TNumbersFactory.ZERO;

      printFormStart(preset, 0);
      try {

        printFormLine(preset, 0, "", convertPl("         PARAGON          "));

        INumber recItemValue;

        INumber itemSum = TNumbersFactory.ZERO;
        for (IFPReceiptItem recItem : preliminaryBill.getRecItems()) {
          printFormLine(preset, 0, "", TTools.strMinMax(convertPl(recItem.getName()), 26, 26, ' '));

          INumber unitPriceG = recItem.getPrice();
          INumber quantity = recItem.getAmount();
          IFPDiscount discount = recItem.getDiscount();

          recItemValue = unitPriceG.multiply(quantity).round(2);

          INumber recItemValueM = calculateItemValue(quantity, unitPriceG, discount, getRecItemRoundupMethod());

          // discValM is the plain value minus the value after discount. For 2 x 10.00 = 20.00
          // discounted to 18.00, it is 2.00, and the RABAT line prints -2.00. A surcharge makes it
          // negative, and it is printed as is under NARZUT.
          INumber discValM = recItemValue.subtract(recItemValueM);
          discountSum = discountSum.add(discValM);

          if (!recItem.getDiscount().getValue().isZero()) {

            if (cfgPrintLineDiscount) {
              printFormLine(preset, 0, "",
                      String.format("  %5s x %7s  %7s",
                              quantity.toStringFormatted("0.00"),
                              unitPriceG.toStringFormatted("0.00"),
                              recItemValue.toStringFormatted("0.00")
                      ));
              if (recItem.getDiscount().getValue().isPositive()) {
                printFormLine(preset, 0, "",
                        String.format("RABAT%21s",
                                discValM.negate().toStringFormatted("0.00")
                        ));
              } else {
                printFormLine(preset, 0, "",
                        String.format("NARZUT%20s",
                                discValM.toStringFormatted("0.00")
                        ));
              }
            } else {
              // Without per-line discounts, the unit price shown is derived from the discounted
              // value. For example, 18.00 / 2 prints 9.00, so the line stays consistent with its
              // total.
              INumber unitPriceM = recItemValueM.divideStd(quantity, 2);
              printFormLine(preset, 0, "",
                      String.format("  %5s x %7s  %7s",
                              quantity.toStringFormatted("0.00"),
                              unitPriceM.toStringFormatted("0.00"),
                              recItemValueM.toStringFormatted("0.00")
                      ));
            }
          } else {
            printFormLine(preset, 0, "",
                    String.format("  %5s x %7s  %7s",
                            quantity.toStringFormatted("0.00"),
                            unitPriceG.toStringFormatted("0.00"),
                            recItemValue.toStringFormatted("0.00")
                    ));
          }

          // The PLN total adds the discounted item values, so it already includes all discounts
          // and surcharges.
          itemSum = itemSum.add(recItemValueM);
        }

        INumber vatSum = TNumbersFactory.ZERO;

        printFormLine(preset, 0, "", "__________________________");
        for (IFPVatRecord vatRecord : preliminaryBill.getRecVatTable()) {
          printFormLine(preset, 0, "", String.format("SP. OP. %2s%% %7s %6s",
                  vatRecord.getRate().getValue().toStringFormatted("0"),
                  vatRecord.getBrutto().toStringFormatted("0.00"),
                  vatRecord.getValue().toStringFormatted("0.00")
          ));
          vatSum = vatSum.add(vatRecord.getValue());
        }
        printFormLine(preset, 0, "", String.format("        Suma PTU: %8s", vatSum.toStringFormatted("0.00")));
        printFormLine(preset, 0, "", "__________________________");

        printFormLine(preset, 0, "", String.format("        Suma PLN: %8s", itemSum.toStringFormatted("0.00")));
        // The summary of discounts granted is printed only when discounts were not already shown
        // per line. It is also skipped when they net to zero.
        if (!discountSum.isZero()) {
          if (!cfgPrintLineDiscount) {
            printFormLine(preset, 0, "", "");
            printFormLine(preset, 0, "", "", convertPl(String.format("Udzielono rabat\u00f3w%9s", discountSum.toStringFormatted("0.00"))));
          }
        }

      } finally {
        printFormEnd(preset);
      }

    } catch (Exception ex) {
      throw new EFiscalPrinterException(ex.getMessage(), ex);
    }

  }

  @Override
  public void printKitchenDoc(IDocDisplay docDisplay) throws EKitchenDocException {

    final int preset = 3;

    try {

      printFormStart(preset, 0);
      try {
        printFormLine(preset, 0, "", "");
        printFormLine(preset, 0, "", convertPl("   ZAM\u00d3WIENIE KUCHENNE    "));
        printFormLine(preset, 0, "", "");
        // Printer id -1 means the document comes from the kitchen display. Then "Kuchnia" replaces
        // the till number, and "all orders" replaces the order number.
        boolean KDS = (docDisplay.getPosPrinterId() == -1);

        // id drukarki -1 oznacza wydruk z kuchni, inaczej drukowany jest numer kasy
        if (KDS) {
          printFormLine(preset, 0, "", "Kasa: " + "Kuchnia");
        } else {
          printFormLine(preset, 0, "", "Kasa: " + docDisplay.getPosPrinterId());
        }

        printFormLine(preset, 0, "", "Dok.: " + docDisplay.getDocName());
        printFormLine(preset, 0, "", "Czas: " + docDisplay.getTime().toStringFormatted("HH:mm:ss"));

        if (docDisplay.getDeliveryDriverName() != null && docDisplay.getDeliveryDriverName().length() > 0) {
          // The driver name "customerpickup" is a marker, matched in any letter case, and prints
          // the self-pickup line instead of a driver.
          if (docDisplay.getDeliveryDriverName().toLowerCase().equals("customerpickup")) {
            printFormLine(preset, 0, "", convertPl("Odbi\u00f3r w\u0142asny"));
          } else {
            printFormLine(preset, 0, "", convertPl("Kierowca: " + docDisplay.getDeliveryDriverName()));
          }
        }

        printFormLine(preset, 0, "", "");
        boolean isOrdersTS = false;
        printFormLine(preset, 0, "", !KDS ? convertPl("Zlecenie nr ") +  docDisplay.getOrderNo() : convertPl("Wszystkie zam\u00f3wienia"));
        // A table number of "-1" means no table, the same as null or empty.
        if (docDisplay.getGastroTableNo() != null && docDisplay.getGastroTableNo().length() > 0 && !docDisplay.getGastroTableNo().equals("-1")) {
          printFormLine(preset, 0, "", "Stolik nr " + docDisplay.getGastroTableNo());
        }
        printFormLine(preset, 0, "", docDisplay.getUserName() != null && docDisplay.getUserName().length() > 0 ? convertPl(docDisplay.getUserName()) : "");
        if (docDisplay.isDeleted()) {
          printFormLine(preset, 0, "", "Anulowano");

          isOrdersTS = true;
        }
        // Once a document is deleted, only "Anulowano" is printed. The table-change and changed
        // notices are suppressed.
        if (!docDisplay.isDeleted() && docDisplay.isGastroTableChange()) {
          printFormLine(preset, 0, "", convertPl("Zaktualizowano nr stolika"));
        }
        if (docDisplay.isChanged() && !docDisplay.isDeleted()) {
          printFormLine(preset, 0, "", convertPl("Nast\u0105pi\u0142y zmiany"));
        }
        if (docDisplay.isError()) {
          printFormLine(preset, 0, "", convertPl("Przerwa w \u0142\u0105czno\u015bci"));
        }
        printFormLine(preset, 0, "", "");
        printFormLine(preset, 0, "---", TTools.strMinMax("", 26, 26, '-'));
        printFormLine(preset, 0, "LP", convertPl(" PRODUKT          | ILO\u015a\u0106 "));
        printFormLine(preset, 0, "---", TTools.strMinMax("", 26, 26, '-'));

        // Items are sorted before they are printed, so the LP order on paper follows sortItems,
        // not the order the items were added.
        docDisplay.sortItems();
        for (int item = 0; item < docDisplay.getItemCount(); item++) {
          final String lp;
          String productName;
          final String quantity;

          boolean markAsDone = false;
          // An item counts as done when its UUID matches any done item's UUID. An item with a null
          // UUID never matches, so it is never shown as done.
          for (int itemDone = 0; itemDone < docDisplay.getItemsDone().length; itemDone++) {
            if (docDisplay.getItem(item).getUUID() != null
                    && docDisplay.getItem(item).getUUID().equals(docDisplay.getItemsDone()[itemDone].getUUID())) {
              markAsDone = true;
            }
          }
          final String[] comments = docDisplay.getItem(item).getSelectedGastroComments();
          // An item order of 999 prints an empty LP column instead of the number.
          lp = docDisplay.getItem(item).getItemOrder() == 999 ? "" : Integer.toString(docDisplay.getItem(item).getItemOrder());
          productName = convertPl(docDisplay.getItem(item).getName());
          String sign = "";

          // The "# " change marker is left off for items that are already done. The set-item or
          // formula-item "-" prefix is added after it, so it comes first.
          if (docDisplay.getItem(item).isChanged() && !markAsDone) {
            productName = "# " + productName;
          }
          if (docDisplay.getItem(item).isGastroSetItem()) {
            productName = "-" + productName;
          } else if (docDisplay.getItem(item).isFormulaItem()) {
            productName = "-" + productName;
          }

          if (docDisplay.getItem(item).getQuantity() != null) {

            // A deleted document (isOrdersTS) marks every item "anu.", whatever its storno state.
            // Otherwise only a "Normal" storno item is marked this way. This check wins over
            // "done" and over the quantity.
            if ((docDisplay.getItem(item).isItemStorno() && "Normal".equals(docDisplay.getItem(item).getStornoType())) || isOrdersTS) {
              quantity = "anu.";
            } else {
              if (markAsDone) {
                quantity = "wyk.";
              } else {
                // Item id -6 prints an empty quantity column and no sign.
                if (docDisplay.getItem(item).getItemId() == -6) {
                  quantity = "";
                  sign = "";
                } else {
                  INumber iQuantity = docDisplay.getItem(item).getQuantity();
                  if (docDisplay.isChanged()) {
                    if (iQuantity.isPositive()) {
                      sign = "+";
                    } else {
                      sign = "-";
                    }
                    // A changed document shows the direction in the sign and the amount as a
                    // magnitude. A quantity of -2 prints as "-" and "2.00". A zero quantity is not
                    // positive, so it also gets "-".
                    iQuantity = iQuantity.isNegative() ? iQuantity.negate() : iQuantity;
                  }
                  quantity = iQuantity.toStringFormatted("0.00");
                }

              }
            }

          } else {
            quantity = "";
          }

          // The row is always 26 wide: an 18-character name column, "|", the sign, then the
          // quantity padded to 8 minus the length of "|" plus the sign. With sign "+" the quantity
          // gets 6 columns, so 18 + 1 + 1 + 6 = 26. Without a sign it gets 7.
          printFormLine(preset, 0, lp,
                  convertPl(TTools.strMinMax(productName.trim(), 18, 18, ' ')
                  + "|" + sign
                  + TTools.strPadRight(quantity, 8 - ("" + "|" + sign).length(), ' ')));
          // komentarz do pozycji zamowienia
          String comment = docDisplay.getItem(item).getCommentsToItem();
          if (comment != null && comment.length() > 0) {
            String[] aComments = TTools.wrapWordsToStrings(comment, 14);
            String preffix = "  * ";
            for (int y = 0; y < aComments.length; y++) {
              // Item comments are wrapped to 14 characters so that the 4-character prefix fits the
              // 18-character name column. The first line starts with "  * " and the lines after it
              // are indented with spaces. CR and LF are removed so a line cannot break the column
              // layout.
              printFormLine(preset, 0, "", TTools.strMinMax(preffix + convertPl(aComments[y].replaceAll("(\\r|\\n)", "")), 18, 18, ' ') + "|       ");
              preffix = "    ";
            }
          }
          boolean isNotFormulaItem = !docDisplay.getItem(item).isFormulaItem();
          // komentarze menu gastro
          if (isNotFormulaItem && comments != null) {
            for (int y = 0; y < comments.length; y++) {
              printFormLine(preset, 0, "", TTools.strMinMax("  * " + convertPl(comments[y].replaceAll("(\\r|\\n)", "")),18, 18, ' ') + "|       ");
            }
          }
        }

        printFormLine(preset, 0, "---", TTools.strMinMax("", 26, 26, '-'));
        if (docDisplay.getKitchenComment() != null && docDisplay.getKitchenComment().length() > 0) {
          if (docDisplay.isKitchenCommentChanged()) {
            printFormLine(preset, 0, "", "# Komentarz");
          } else {
            printFormLine(preset, 0, "", "Komentarz");
          }
          for (String commentLine : TTools.wrapWordsToStrings(convertPl(docDisplay.getKitchenComment()), 26)) {
            printFormLine(preset, 0, "", commentLine);
          }
        }
        printFormLine(preset, 0, "", "");

      } finally {
        printFormEnd(preset);
      }

    } catch (EFiscalPrinterException ex) {
      // The printer error's message is replaced with a fixed text, and the original is kept as the
      // cause.
      throw new EKitchenDocException("B\u0142\u0105d podczas wydruku zam\u00f3wienia kuchennego", ex);
    }
  }

}
