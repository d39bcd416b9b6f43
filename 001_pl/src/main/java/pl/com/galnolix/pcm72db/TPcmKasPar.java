/*
 * Reads and writes per-till rows of the kaspar table, each a ParNazwa/ParWartosc pair keyed by
 * kasaid, and turns a till's stored parameters into a flat list of named, sectioned settings. The
 * write methods count the existing rows for a name and then insert or update. The delete methods
 * remove single names, currency groups or the whole till, and closeShift resets one value.
 * readParamsByKasaId compares the till's stored PosMMDataZmiany timestamp with a given time; when
 * the given time sorts earlier, it loads the till's KasPar rows and the Konfig rows of group
 * PCPOSMMNEWCONFIG into ParamConverter, which resolves defaults and chunked values before
 * ConfigAdapter rewrites names and formats in one fixed order. The button enums are read by
 * position when stored button lists are decoded, so their constant order is part of that stored
 * format.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Has only static methods and nested types; each public method takes the ISqlDbResource to use
 * plus a flag that is either handed on to the TSqlDbFactory calls or used to release the resource
 * in a finally block.
 */
public class TPcmKasPar {

    /**
     * The nineteen till-state names that writeKasPar stores, in the order it writes them;
     * deleteUnusedFields removes the same nineteen names from the converted output, so a name
     * added here but not there would reach the converted list whenever such a row exists.
     */
    public static final String[] ParNazwa = {"STAN_KASY_CZAS_ZAPISU_DO_BAZY",
        "STAN_KASY_NUMER",
        "STAN_KASY_NR_KASJERA",
        "STAN_KASY_NAZWISKO",
        "STAN_KASY_UPRAWN",
        "STAN_KASY_ZMSTART",
        "STAN_KASY_BIEZ",
        "STAN_KASY_STANKASY",
        "STAN_KASY_KARTY",
        "STAN_KASY_CZEKI",
        "STAN_KASY_BONY",
        "STAN_KASY_PRZELEWY",
        "STAN_KASY_DODFPLAT",
        "STAN_KASY_INNEFPLAT",
        "STAN_KASY_PARAGONOW",
        "STAN_KASY_IL_PAR_ANULOWANYCH",
        "STAN_KASY_WART_PAR_ANULOWANYCH",
        "STAN_KASY_IL_STORNO",
        "STAN_KASY_WART_STORNO"};

    /**
     * Shares its placeholder order (value, till id, name) with insertONE, so writeKasPar and
     * writeKasParWaluta build one parameter list and pass it to whichever of the two statements
     * the row count selects.
     */
    private static String updateONE() {
        return "Update kaspar set ParWartosc=? Where kasaid=? and ParNazwa=?";
    }

    private static String insertONE() {
        return "Insert Into kaspar(ParWartosc,kasaid,ParNazwa) Values(?,?,?)";
    }

    /**
     * Counts rows for one name and one till, binding the name first and the till id second; the
     * count is aliased ile and read back under that name, and it decides between insert for 0 and
     * update for 1.
     */
    private static String askforField() {
        return "SELECT Count(parwartosc) ile "
                + "  FROM Kaspar WHERE parnazwa=? and kasaid=? ";
    }
    
    /**
     * Stores the value of each ParNazwa field from struct under kasaId, one name at a time, with
     * one count query and at most one write per name. A count of 0 inserts, a count of 1 updates,
     * and any other count leaves that name untouched. The method always returns 0, so problems
     * surface only as ESqlDbException or UdrException, and an exception stops the loop at the name
     * being processed.
     */
    public static int writeKasPar(int kasaId, UdrStruct struct, ISqlDbResource resource, String loggedPilot, boolean shareDbResource) throws ESqlDbException, UdrException {
        for (int i = 0; i < ParNazwa.length; i++) {
            // The count query binds name then till id, while the write binds value, till id, name,
            // so two separate parameter lists are built for each name.
            ArrayList paramList = TSqlDbFactory.createEmptyParamList();
            paramList.add(TSqlDbFactory.createParam(1, ParNazwa[i]));
            paramList.add(TSqlDbFactory.createParam(2, kasaId));
            ArrayList writeParamTab = TSqlDbFactory.createEmptyParamList();
            // A field missing from struct is written as an empty string; for example a struct
            // without STAN_KASY_BONY replaces an existing STAN_KASY_BONY value with an empty
            // string.
            if (struct.hasField(ParNazwa[i])) {
                writeParamTab.add(TSqlDbFactory.createParam(1, struct.getFieldStringValue(ParNazwa[i])));
            } else {
                writeParamTab.add(TSqlDbFactory.createParam(1, ""));
            }
            writeParamTab.add(TSqlDbFactory.createParam(2, kasaId));
            writeParamTab.add(TSqlDbFactory.createParam(3, ParNazwa[i]));
            UdrStruct readStructOrNull = TSqlDbFactory.readStructOrNullWithRowConv(resource, askforField(), paramList, null, shareDbResource);
            int fieldIntegerValue = readStructOrNull.getFieldIntegerValue("ile");
            // 0 means the till has no row for this name yet; 1 means exactly one row, which the
            // update overwrites.
            if (fieldIntegerValue == 0) {
                TSqlDbFactory.write(resource, insertONE(), writeParamTab, loggedPilot, shareDbResource);
            }
            if (fieldIntegerValue == 1) {
                TSqlDbFactory.write(resource, updateONE(), writeParamTab, loggedPilot, shareDbResource);
            }
        }
        return 0;
    }

    /**
     * Stores four values for one currency under names built from symbolWaluty, so symbol ABC gives
     * STAN_KASY_WALABC_NAZWA, _KURS, _STAN and _BILANS. The values come from the struct fields
     * nazwa, kurs, stan and bilans, in that order. Like writeKasPar it counts the rows, inserts on
     * 0 or updates on 1, and returns 0.
     */
    public static int writeKasParWaluta(
            int kasaId, String symbolWaluty, UdrStruct struct, ISqlDbResource resource, String loggedPilot, boolean shareDbResource) throws ESqlDbException, UdrException {
        // This local array hides the static ParNazwa inside the method; its four indexes must line
        // up with the value array built next.
        final String[] ParNazwa = {"STAN_KASY_WAL" + symbolWaluty + "_NAZWA",
            "STAN_KASY_WAL" + symbolWaluty + "_KURS",
            "STAN_KASY_WAL" + symbolWaluty + "_STAN",
            "STAN_KASY_WAL" + symbolWaluty + "_BILANS"};

        // Defaults by index: an empty string for the name and 0 for the other three; the loop runs
        // over this array's length, so both arrays must keep four entries.
        String[] array = {"", "0", "0", "0"};
        if (struct.hasField("nazwa")) {
            array[0] = struct.getFieldStringValue("nazwa");
        }
        if (struct.hasField("kurs")) {
            array[1] = struct.getFieldStringValue("kurs");
        }
        if (struct.hasField("stan")) {
            array[2] = struct.getFieldStringValue("stan");
        }
        if (struct.hasField("bilans")) {
            array[3] = struct.getFieldStringValue("bilans");
        }

        for (int i = 0; i < array.length; i++) {
            ArrayList paramList1 = TSqlDbFactory.createEmptyParamList();
            paramList1.add(TSqlDbFactory.createParam(1, ParNazwa[i]));
            paramList1.add(TSqlDbFactory.createParam(2, kasaId));

            ArrayList writeParamTab = TSqlDbFactory.createEmptyParamList();
            writeParamTab.add(TSqlDbFactory.createParam(1, array[i]));
            writeParamTab.add(TSqlDbFactory.createParam(2, kasaId));
            writeParamTab.add(TSqlDbFactory.createParam(3, ParNazwa[i]));

            UdrStruct readStructOrNull = TSqlDbFactory.readStructOrNullWithRowConv(resource, askforField(), paramList1, null, shareDbResource);
            int fieldIntegerValue = 0;
            // A missing result row is handled like a count of zero, so the value is inserted.
            if (readStructOrNull == null) {
                fieldIntegerValue = 0;
            } else {
                fieldIntegerValue = readStructOrNull.getFieldIntegerValue("ile");
            }

            if (fieldIntegerValue == 0) {
                TSqlDbFactory.write(resource, insertONE(), writeParamTab, loggedPilot, shareDbResource);
            }
            if (fieldIntegerValue == 1) {
                TSqlDbFactory.write(resource, updateONE(), writeParamTab, loggedPilot, shareDbResource);
            }
        }
        return 0;
    }

    /**
     * Removes every kaspar row of the till in one statement, till-state and currency rows
     * included, and returns whatever TSqlDbFactory.write returns for it; an empty string is passed
     * where writeKasPar passes loggedPilot.
     */
    public static int deleteByKasaId(
            final int kasaId, final ISqlDbResource resource, final boolean shareProcess) throws ESqlDbException {

        ArrayList paramList1 = TSqlDbFactory.createEmptyParamList();
        paramList1.add(TSqlDbFactory.createParam(1, kasaId));

        return TSqlDbFactory.write(
                resource,
                "DELETE FROM kaspar WHERE kasaid=?",
                paramList1,
                "",
                shareProcess);
    }
    
    /**
     * Deletes the four currency rows whose names are built from the numeric idWaluty, so 3 gives
     * STAN_KASY_WAL3_NAZWA through STAN_KASY_WAL3_BILANS. Each name is deleted by its own
     * statement, the individual results are not used, and 0 is returned.
     */
    public static int deleteWalByKasaId(
            final int kasaId, final int idWaluty, final ISqlDbResource resource, final boolean shareProcess) throws ESqlDbException {
        String sqlQuery = "DELETE FROM KASPAR WHERE kasaid =? and parnazwa = ?";
        final String[] ParNazwa = {"STAN_KASY_WAL" + idWaluty + "_NAZWA",
            "STAN_KASY_WAL" + idWaluty + "_KURS",
            "STAN_KASY_WAL" + idWaluty + "_STAN",
            "STAN_KASY_WAL" + idWaluty + "_BILANS"};
        for (int i = 0; i < ParNazwa.length; i++) {
            ArrayList paramList1 = TSqlDbFactory.createEmptyParamList();
            paramList1.add(TSqlDbFactory.createParam(1, kasaId));
            paramList1.add(TSqlDbFactory.createParam(2, ParNazwa[i]));
            TSqlDbFactory.write(
                    resource,
                    sqlQuery,
                    paramList1,
                    "",
                    shareProcess);
        }
        return 0;
    }
    
    /**
     * Removes all of the till's currency rows with one LIKE match on the STAN_KASY_WAL prefix and
     * returns the write result. In SQL LIKE an underscore matches any single character, so the
     * underscores in the pattern also accept other characters in those positions.
     */
    public static int deleteWalByKasaIdAll(
            final int kasaId, final ISqlDbResource resource, final boolean shareProcess) throws ESqlDbException {

        String sqlQuery = "DELETE FROM KASPAR WHERE kasaid =? and parnazwa LIKE 'STAN_KASY_WAL%'";
        ArrayList paramList1 = TSqlDbFactory.createEmptyParamList();
        paramList1.add(TSqlDbFactory.createParam(1, kasaId));

        return TSqlDbFactory.write(
                resource,
                sqlQuery,
                paramList1,
                "",
                shareProcess);
    }
    
    /**
     * Sets the till's STAN_KASY_NUMER value to 0 and returns the write result. The write is called
     * with false, and the resource is released in the finally block when shareProcess is true, so
     * the release happens whether the update succeeds or throws.
     */
    public static int closeShift(
            final int kasaId, final ISqlDbResource resource, final boolean shareProcess) throws ESqlDbException {
        try {
            ArrayList paramList1 = TSqlDbFactory.createEmptyParamList();
            paramList1.add(TSqlDbFactory.createParam(1, kasaId));
            return TSqlDbFactory.write(
                    resource,
                    "Update kaspar set ParWartosc=0  WHERE kasaid=? AND parnazwa='STAN_KASY_NUMER'",
                    paramList1,
                    "",
                    false);
        } finally {
            if (shareProcess) {
                resource.release();
            }
        }
    }
    
    /**
     * Deletes one named row of the till. Release follows the same rule as in closeShift, so a
     * caller that goes on using the resource afterwards, as writeParam does, passes false.
     */
    public static void deleteParam(final int kasaId, final String paramName, final ISqlDbResource resource, final boolean shareProcess) throws ESqlDbException {
        try {
            String sqlQuery = "DELETE FROM KASPAR WHERE kasaid =? and parnazwa = ?";
            ArrayList paramList1 = TSqlDbFactory.createEmptyParamList();
            paramList1.add(TSqlDbFactory.createParam(1, kasaId));
            paramList1.add(TSqlDbFactory.createParam(2, paramName));
            TSqlDbFactory.write(
                    resource,
                    sqlQuery,
                    paramList1,
                    "",
                    false);
        } finally {
            if (shareProcess) {
                resource.release();
            }
        }
    }
    
    /**
     * Replaces one parameter by deleting every row with that name and then inserting one new row,
     * so it also clears duplicate rows, unlike the count-based writeKasPar. deleteParam gets false
     * so the resource stays usable for the insert; the single release happens here when
     * shareProcess is true.
     */
    public static void writeParam(
            final int kasaId, final String paramName, final String paramValue, final ISqlDbResource resource, final boolean shareProcess) throws ESqlDbException {
        try {
            deleteParam(kasaId, paramName, resource, false);
            ArrayList writeParamTab = TSqlDbFactory.createEmptyParamList();
            writeParamTab.add(TSqlDbFactory.createParam(1, paramValue));
            writeParamTab.add(TSqlDbFactory.createParam(2, kasaId));
            writeParamTab.add(TSqlDbFactory.createParam(3, paramName));
            TSqlDbFactory.write(resource, insertONE(), writeParamTab, "", false);
        } finally {
            if (shareProcess) {
                resource.release();
            }
        }
    }
    
    /**
     * Returns the till's converted parameter list, or an empty iterator when no conversion is due.
     * Conversion runs only when the PosMMDataZmiany row exists, its value parses, and
     * currentDateTime sorts before it under compareTo. A missing row, a date the factory rejects,
     * or a UdrException while reading the value all lead to the empty iterator. The release in
     * finally runs after ParamConverter has already read both cursors.
     */
    public static UdrClosableIterator readParamsByKasaId(
            final int kasaId, final IDateTime currentDateTime, final ISqlDbResource resource, final boolean shareProcess) throws ESqlDbException {
        try {
            // The lookup is filtered by KasaId, so only this till's timestamp is used.
            String sqlQuery = "Select ParWartosc from KasPar where ParNazwa = :parNazwa and KasaId = :kasaId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("parNazwa", "PosMMDataZmiany"));
            params.add(TSqlDbNamedFactory.createParam("kasaId", kasaId));
            // Named parameters bind by name here, unlike the positional lists used by the write
            // methods.
            UdrStruct readStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqlQuery, params, null, false);

            boolean update = false;
            IDateTime compareDate = null;
            if (readStruct != null) {
                try {
                    // A value rejected by the date factory comes back as null, which leaves
                    // compareDate null and skips the conversion.
                    compareDate = convertFromConfigString(readStruct.getFieldStringValue("ParWartosc"));
                } catch (UdrException ex) {
                    ex.printStackTrace();
                }
            }
            if (compareDate != null && currentDateTime.compareTo(compareDate) < 0) {
                update = true;
            }

            if (update) {
                String sqlQueryCentral = "select ParNazwa, ParWartosc from KasPar where KasaId = :kasaId";

                ArrayList paramsCentral = TSqlDbNamedFactory.createEmptyParamList();
                paramsCentral.add(TSqlDbNamedFactory.createParam("kasaId", kasaId));

                // The till's own KasPar rows become ParamConverter's config map, the values that
                // are normally output.
                UdrClosableIterator centralCursor = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sqlQueryCentral, paramsCentral, null, false);

                String sqlQueryLocal = "select ParNazwa, ParWartosc from Konfig where ParGrupa = :parGrupa";

                ArrayList paramsLocal = TSqlDbNamedFactory.createEmptyParamList();
                paramsLocal.add(TSqlDbNamedFactory.createParam("parGrupa", "PCPOSMMNEWCONFIG"));

                // The Konfig rows of group PCPOSMMNEWCONFIG supply the value for any name whose
                // _Default flag is 1.
                UdrClosableIterator localCursor = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sqlQueryLocal, paramsLocal, null, false);

                // The constructor takes the default cursor first and the till cursor second, so
                // localCursor goes first; on the normal path both cursors are fully read and
                // closed inside the constructor before getParamList builds the result.
                return UdrFactory.udrStructArrayList2ClosableIterator(new ParamConverter(localCursor, centralCursor).getParamList());
            }

            // An empty array still yields a closable iterator, so callers handle both outcomes
            // through the same type.
            return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[]{});
        } finally {
            if (shareProcess) {
                resource.release();
            }
        }
    }

    /**
     * Reads six fixed-width fields from a string laid out as yyyy-MM-dd HH:mm:ss: year from
     * characters 0 to 3, month 5 to 6, day 8 to 9, hour 11 to 12, minute 14 to 15 and second 17 to
     * 18. The characters in between are skipped without being checked. Only
     * EInvalidDateTimeException becomes null; a shorter string or a non-digit field throws the
     * unchecked exception from substring or parseInt, which this method does not catch.
     */
    private static IDateTime convertFromConfigString(final String stringDate) {
        try {
            return TDateTimeFactory.createDateTime(Integer.parseInt(stringDate.substring(0, 4)),
                    Integer.parseInt(stringDate.substring(5, 7)),
                    Integer.parseInt(stringDate.substring(8, 10)),
                    Integer.parseInt(stringDate.substring(11, 13)),
                    Integer.parseInt(stringDate.substring(14, 16)),
                    Integer.parseInt(stringDate.substring(17, 19)));
        } catch (EInvalidDateTimeException ex) {
            return null;
        }
    }

    /**
     * Position matters: adaptButtonsOnPanel picks a constant by the index stored in
     * SalePanelButtons and strips the eight-character SaleBtn_ prefix, so index 2 gives info,
     * which is then written as Info. Adding or moving constants changes how existing stored lists
     * decode.
     */
    public enum SalePanelButtonsType {

        SaleBtn_SellPosition,
        SaleBtn_ReturnPackage,
        SaleBtn_info,
        SaleBtn_SaveReceipt,
        SaleBtn_SavePetrolExternalRelease,
        SaleBtn_PrintLabels;
    }

    /**
     * Looked up by the numbers stored in the button lists other than SpecialButtonsOrder,
     * CashierServiceButtons and SalePanelButtons. adaptButtonsOnPanel keeps the text after the
     * first underscore, so index 8, RcptOperType_LoyaltyCheck, gives LoyaltyCheck, which is then
     * renamed CustomerCheck. Constants must keep their positions for stored lists to decode the
     * same way.
     */
    public enum ReceiptOperationType {

        RcptOperType_ItemQuantity,
        RcptOperType_ItemPrice,
        RcptOperType_ItemDeleteSelected,
        RcptOperType_ItemDiscountPerc,
        RcptOperType_ReceiptSave,
        RcptOperType_ReceiptCancel,
        RcptOperType_ReceiptDiscountPerc,
        RcptOperType_PriceCheck,
        RcptOperType_LoyaltyCheck,
        RcptOperType_ReadWeight,
        RcptOperType_ItemDeleteLast,
        RcptOperType_ItemDeleteByBarcode,
        RcptOperType_OpenDrawer,
        RcptOperType_PaperFeed,
        RcptOperType_AddCustomer,
        RcptOperType_SetLoyaltyCouponCode,
        RcptOperType_SetLoyaltyCouponCodes,
        RcptOperType_ShowLastReceipt,
        RcptOperType_CardSale,
        RcptOperType_CardRefund,
        RcptOperType_PackageReturn,
        RcptOperType_PackageReturnPerm,
        RcptOperType_BillbirdBill,
        RcptOperType_BillbirdlRemoveAllBills,
        RcptOperType_BillbirdRemoveSelectedBill,
        RcptOperType_PrintLabels,
        RcptOperType_DrawerStatus,
        RcptOperType_Inventory,
        RcptOperType_ImportInventory,
        RcptOperType_ReceiptRefund,
        RcptOperType_Invoice,
        RcptOperType_RePrintInvoice,
        RcptOperType_RePrintRefund,
        RcptOperType_ReceiptDiscountValue,
        RcptOperType_AddCashiersReport,
        RcptOperType_KitchenPrinter,
        RcptOperType_SetPriceLevel,
        RcptOperType_PetrolPrices,
        RcptOperType_PetrolExternalReleaseSave,
        RcptOperType_ReceiptExternalReleaseSave,
        RcptOperType_RePrintRefundInvoice,
        RcptOperType_RefundInvoice,
        RcptOperType_ReceiptRozchodWewnetrznySave,
        RcptOperType_ReceiptFreeze,
        RcptOperType_PrintLabelsForce,
        RcptOperType_ModeWydaniePrezentu,
        RcptOperType_ModePrzyjecieZuzOpak,
        RcptOperType_LoyaltyTransactionsList,
        RcptOperType_ZlecenieTransportu,
        RcptOperType_ItemValue,
        RcptOperType_StandardExternalReleaseSave,
        RcptOperType_LoyaltySrvPcflota,
        RcptOperType_LoyaltySrvUta,
        RcptOperType_LoyaltySrvDkv,
        RcptOperType_RePrintWZ,
        RcptOperType_PetrolDocumentSS,
        RcptOperType_MultiReceiptInvoice,
        RcptOperType_AirlineTicket,
        RcptOperType_PrintItemsInfo,
        RcptOperType_PreliminaryBill,
        RcptOperType_KitchenComment,
        RcptOperType_ReceiptSplit,
        RcptOperType_PrintLabelsByReceiptItem,
        RcptOperType_AssignReceiptsToOtherCashier
        ;
    }

    /**
     * Decoded by position for SpecialButtonsOrder and CashierServiceButtons after removing the
     * eight-character SpecBtn_ prefix; index 16 gives PrintReceiptRefund, which
     * SpecialButtonsOrder shortens to PrintReceipt while CashierServiceButtons keeps it as is.
     */
    public enum SpecialButtonsType {

        SpecBtn_NewReceipt,
        SpecBtn_ExitProgram,
        SpecBtn_LockSession,
        SpecBtn_ChangeOperator,
        SpecBtn_CashIn,
        SpecBtn_CashOut,
        SpecBtn_ShiftOpen,
        SpecBtn_ShiftClose,
        SpecBtn_FiscalDaily,
        SpecBtn_FiscalPeriod,
        SpecBtn_CashDrawer,
        SpecBtn_PaperFeed,
        SpecBtn_ProgramTesting,
        SpecBtn_DrawerStatus,
        SpecBtn_DatabaseReports,
        SpecBtn_PrintInvoice,
        SpecBtn_PrintReceiptRefund,
        SpecBtn_RePrintInvoice,
        SpecBtn_RePrintReceiptRefund,
        SpecBtn_WebBrowser,
        SpecBtn_ExtOperator,
        SpecBtn_ReprintShiftReport,
        SpecBtn_AddCashiersReport,
        SpecBtn_PricePlan,
        SpecBtn_RePrintRefundInvoice,
        SpecBtn_RefundInvoice,
        SpecBtn_Rcp_Start,
        SpecBtn_Rcp_Stop,
        SpecBtn_AssignReceiptsToOtherCashier
        ;
    }

    /**
     * One converted setting. The constructor normalises the value and derives the section from the
     * name, and the fields have no setters, so every rewrite in ConfigAdapter builds a new Param
     * and the section always follows the name it was built with.
     */
    public static class Param {

        /**
         * The constant that getSection picks is stored as its toString in Param.section and
         * written by getParamList as Section; Brak is the fallback for names that getSection does
         * not recognise.
         */
        enum Sections {

            Database, LocalDatabase, StoreChainServer,
            ExchangeEngine, LocalResources, Application, Product, UiNonFood, FiscalPrinter,
            PrimaryFiscalPrinterParams, SecondaryFiscalPrinterParams, UposEft, Privileges, UiNonFoodProdShcut, KeyboardRemapper,
            ElectronicScales, ResourcesServer, DocumentPrinter, LabelPrinter, MagneticStripeReader,
            SoundSource, CustomerDisplay, ReceiptImporter, DocumentPrinter2, MatrixPrinter, Printers,
            DefaultLoyaltyService, MiniMarketEdi, PosAdmin, MiniMarket, CashierEvents, RemoteClientBizerbaBS800, PrepaidService, PetrolService, PriceChecker, LabelScales,
            StocktakingDevice, MiniMarketFonts, OPOSDevices, DefaultFleetLoyaltyService, UTAFleetLoyaltyService, ComarchLoyaltyService, GlobsoftLoyaltyService,
            CardPanels, MiniMarketButtons, ReaportsButtons, Inventory, ExternalOrder, ExternalDelivery, ReceiptQuestions, PosAdminDocumentList, UiNonFoodPosAdmin, PEPLoyaltyService, Brak
        };
        private String name, value;
        private String section;

        /**
         * Tests the name against fixed groups in order and returns the section of the first group
         * that matches. Exact names are compared ignoring case, while the startsWith tests are
         * case-sensitive prefixes, so KitchenServer_1_IpAdress falls into Application and
         * Section_0_Btn_2 into UiNonFoodProdShcut. A name listed in two groups, as TABLEFONT is,
         * gets the earlier group, here UiNonFood rather than MiniMarketFonts.
         */
        public static Sections getSection(final String name) {
            if (name.equalsIgnoreCase("AdditionalInfoOnInvoice")
                    || name.equalsIgnoreCase("AskForPrintRwWz")
                    || name.equalsIgnoreCase("AskForZIPCode")
                    || name.equalsIgnoreCase("AutoDayClose")
                    || name.equalsIgnoreCase("AutomaticallyLabelsPrint")
                    || name.equalsIgnoreCase("AutoShiftClearing")
                    || name.equalsIgnoreCase("ChangeStockQuantity")
                    || name.equalsIgnoreCase("CheckOpenSession")
                    || name.equalsIgnoreCase("ClientKitchenServerActive")
                    || name.equalsIgnoreCase("CommonDescListForPayInPayOut")
                    || name.equalsIgnoreCase("CustomTextOnCashTransfer")
                    || name.equalsIgnoreCase("FiscalOnLine")
                    || name.equalsIgnoreCase("GastroInvoice")
                    || (name.equalsIgnoreCase("GastroInvoiceVatMap"))
                    || (name.equalsIgnoreCase("IgnoreAFPForProduct"))
                    || (name.equalsIgnoreCase("IsHarmonogramOnPcm72ON"))
                    || (name.equalsIgnoreCase("KasPar"))
                    || (name.equalsIgnoreCase("MaxReceiptValue"))
                    || (name.equalsIgnoreCase("MinValueForCardPayment"))
                    || (name.equalsIgnoreCase("MoveShiftToAnotherPOSAllow"))
                    || (name.equalsIgnoreCase("MultipleCardPaymentServices"))
                    || (name.equalsIgnoreCase("NormalItemDiscountOverride"))
                    || (name.equalsIgnoreCase("OnlyCashOnRefund"))
                    || (name.equalsIgnoreCase("OpenClosedShiftAllowed"))
                    || (name.equalsIgnoreCase("OpenClosedShiftFromPCM"))
                    || (name.equalsIgnoreCase("PackageInFirstLineAllowed"))
                    || (name.equalsIgnoreCase("PriceLevelTimeSchedule"))
                    || (name.equalsIgnoreCase("PrintCashierReport"))
                    || (name.equalsIgnoreCase("ProductImageUrl"))
                    || (name.equalsIgnoreCase("ReadOnlyListBarcodeFormat"))
                    || (name.equalsIgnoreCase("ReadOnlyListCategory"))
                    || (name.equalsIgnoreCase("ReadOnlyListCurrency"))
                    || (name.equalsIgnoreCase("ReadOnlyListCustomer"))
                    || (name.equalsIgnoreCase("ReadOnlyListCustomerCardFormat"))
                    || (name.equalsIgnoreCase("ReadOnlyListDiscountTable"))
                    || (name.equalsIgnoreCase("ReadOnlyListOperator"))
                    || (name.equalsIgnoreCase("ReadOnlyListPaymentForm"))
                    || (name.equalsIgnoreCase("ReadOnlyListProduct"))
                    || (name.equalsIgnoreCase("ReadOnlyListProductGroup"))
                    || (name.equalsIgnoreCase("ReadOnlyListUnitName"))
                    || (name.equalsIgnoreCase("ReadOnlyListVatRate"))
                    || (name.equalsIgnoreCase("ReadProductToBuffer"))
                    || (name.equalsIgnoreCase("ReceiptCustomerRemovalAllowed"))
                    || (name.equalsIgnoreCase("RejectRefundWhenCouponPayment"))
                    || (name.equalsIgnoreCase("RemoteFiscalReport"))
                    || (name.equalsIgnoreCase("RemotePeriodReport"))
                    || (name.equalsIgnoreCase("ShiftClearingWindowCloseAllowed"))
                    || (name.equalsIgnoreCase("ShiftCloseOnLocalAllowed"))
                    || (name.equalsIgnoreCase("SumNewItemToExisting"))
                    || (name.equalsIgnoreCase("SupportPurchasePrice"))
                    || (name.equalsIgnoreCase("TryProductBarcodeAsCard"))
                    || (name.equalsIgnoreCase("UpdatePurchasePriceOnDelivery"))
                    || (name.equalsIgnoreCase("WriteDocumentFormula"))
                    || name.startsWith("KitchenServer")
                    || (name.startsWith("AskAboutPackagesRotationDocument"))) {
                return Sections.Application;
            } else if (name.equalsIgnoreCase("AskForCashOnShiftClose")
                    || name.equalsIgnoreCase("AskForCashOnShiftOpen")
                    || name.equalsIgnoreCase("AskForNewInvoice")
                    || name.equalsIgnoreCase("AskGastroInfoBeforeReceipt")
                    || name.equalsIgnoreCase("AskToOpenShift")
                    || name.equalsIgnoreCase("AutoOpenDrawerForShift")
                    || name.equalsIgnoreCase("BarCodeFont")
                    || name.equalsIgnoreCase("BottomPanelLeftButtons")
                    || name.equalsIgnoreCase("BottomPanelRightButtons")
                    || name.equalsIgnoreCase("ButtonImageScaleFactor")
                    || name.equalsIgnoreCase("ButtonsBottomOnSearchProductPanel")
                    || name.equalsIgnoreCase("ButtonSizeInvoice")
                    || name.equalsIgnoreCase("ButtonSizeRightPanel")
                    || name.equalsIgnoreCase("ButtonSizeShortcutItems")
                    || name.equalsIgnoreCase("ButtonSizeSpecialFunc")
                    || name.equalsIgnoreCase("CashDrawerOpenInTransAllowed")
                    || name.equalsIgnoreCase("CashierGastroShift")
                    || name.equalsIgnoreCase("CashInOutForceComment")
                    || name.equalsIgnoreCase("CashInOutMaxInputValue")
                    || name.equalsIgnoreCase("CategoryColumnNumber")
                    || name.equalsIgnoreCase("ColumnsReceiptPositionsNew")
                    || name.equalsIgnoreCase("ConvertWeighedCodeToShort")
                    || name.equalsIgnoreCase("CustDisplayShowItem")
                    || name.equalsIgnoreCase("CustomerLabelFont")
                    || name.equalsIgnoreCase("CustomerListNew")
                    || name.equalsIgnoreCase("CustomerListTypeFilterAllowed")
                    || name.equalsIgnoreCase("CustomerRequired")
                    || name.equalsIgnoreCase("CustomerTableFont")
                    || name.equalsIgnoreCase("CustomerTextFieldFont")
                    || name.equalsIgnoreCase("DisplayProductSet")
                    || name.equalsIgnoreCase("DistinguishProductPromotion")
                    || name.equalsIgnoreCase("ErrorMsgBlinking")
                    || name.equalsIgnoreCase("ExtOperatorAutoLogOut")
                    || name.equalsIgnoreCase("FocusableButtons")
                    || name.equalsIgnoreCase("FontReportParams")
                    || name.equalsIgnoreCase("FontScaleFactor")
                    || name.equalsIgnoreCase("GastroFirstAidButtons")
                    || name.equalsIgnoreCase("GastroReadAllReceipts")
                    || name.equalsIgnoreCase("KeyInfoOnButton")
                    || name.equalsIgnoreCase("LabelBottomOnInvoiceButton")
                    || name.equalsIgnoreCase("LabelBottomOnReceiptButton")
                    || name.equalsIgnoreCase("LabelBottomOnRightPanelButtons")
                    || name.equalsIgnoreCase("LabelBottomOnSearchProductPanelButtons")
                    || name.equalsIgnoreCase("LabelBottomOnTabCustomerButtons")
                    || name.equalsIgnoreCase("LabelBottomOnTabReceiptButtons")
                    || name.equalsIgnoreCase("LabelFont")
                    || name.equalsIgnoreCase("LastReceiptAsTab")
                    || name.equalsIgnoreCase("LoyaltyCardKeyboardEnter")
                    || name.equalsIgnoreCase("MenuFont")
                    || name.equalsIgnoreCase("MultiplyPriceCheckAlowed")
                    || name.equalsIgnoreCase("NegativeRemainingStockAllowed")
                    || name.equalsIgnoreCase("NegativeRemainingStockWarning")
                    || name.equalsIgnoreCase("NumericLabelFont")
                    || name.equalsIgnoreCase("NumericPanelButtons")
                    || name.equalsIgnoreCase("NumericTextFieldFont")
                    || name.equalsIgnoreCase("NumKbdScaleFactor")
                    || name.equalsIgnoreCase("NumPadOnProductInfo")
                    || name.equalsIgnoreCase("PaymentCashVisible")
                    || name.equalsIgnoreCase("PaymentDialogDurable")
                    || name.equalsIgnoreCase("PaymentWriteInRequired")
                    || name.equalsIgnoreCase("PriceCheckDisplayedInfo")
                    || name.equalsIgnoreCase("PrimaryButtonFont")
                    || name.equalsIgnoreCase("ProductContextAlwaysName")
                    || name.equalsIgnoreCase("ProductListFont")
                    || name.equalsIgnoreCase("ProductListRowExtraSize")
                    || name.equalsIgnoreCase("ProductShcutsBarcodeImages")
                    || name.equalsIgnoreCase("ReceiptChooseCustomerFromList")
                    || name.equalsIgnoreCase("ReceiptColumnsResizeAllowed")
                    || name.equalsIgnoreCase("ReceiptDefaultFocus")
                    || name.equalsIgnoreCase("ReceiptIsBillInCash")
                    || name.equalsIgnoreCase("ReceiptIsPrepaidInCash")
                    || name.equalsIgnoreCase("ReceiptItemListNew")
                    || name.equalsIgnoreCase("ReceiptItemsFont")
                    || name.equalsIgnoreCase("ReceiptItemsRowExtraSize")
                    || name.equalsIgnoreCase("ReceiptMaxPriceInputValue")
                    || name.equalsIgnoreCase("ReceiptMaxQuantityInputValue")
                    || name.equalsIgnoreCase("ReceiptPaymentBtnGap")
                    || name.equalsIgnoreCase("ReceiptProductColumnsResizeAllowed")
                    || name.equalsIgnoreCase("ReceiptStornoItemsVisible")
                    || name.equalsIgnoreCase("RightPanelBottomButtons")
                    || name.equalsIgnoreCase("RightPanelTopButtons")
                    || name.equalsIgnoreCase("SalePanelButtons")
                    || name.equalsIgnoreCase("SaveCashOutOnShiftClose")
                    || name.equalsIgnoreCase("ScrollBarSize")
                    || name.equalsIgnoreCase("SecondaryButtonFont")
                    || name.equalsIgnoreCase("ShowLastReceiptInfo")
                    || name.equalsIgnoreCase("ShowLastReceiptInfo")
                    || name.equalsIgnoreCase("ShowLastReceiptLoyaltyInfo")
                    || name.equalsIgnoreCase("ShowProductDescOnPriceCheck")
                    || name.equalsIgnoreCase("ShowTababShortcutItems")
                    || name.equalsIgnoreCase("ShowTabBarcodeSearch")
                    || name.equalsIgnoreCase("ShowTabBill")
                    || name.equalsIgnoreCase("ShowTabCustomer")
                    || name.equalsIgnoreCase("ShowTabItemsList")
                    || name.equalsIgnoreCase("ShowTabReceipt")
                    || name.equalsIgnoreCase("ShowTabReceiptButtons")
                    || name.equalsIgnoreCase("ShowTabShortcutPanels")
                    || name.equalsIgnoreCase("ShowTabSpecialFunc")
                    || name.equalsIgnoreCase("SpecialButtonsOrder")
                    || name.equalsIgnoreCase("SplitterMovable")
                    || name.equalsIgnoreCase("SwitchPanels")
                    || name.equalsIgnoreCase("TabIconScale")
                    || name.equalsIgnoreCase("TabLeftButtons")
                    || name.equalsIgnoreCase("TabReceiptButtonsSize")
                    || name.equalsIgnoreCase("TabRightButtons")
                    || name.equalsIgnoreCase("TabShortCutVisible")
                    || name.equalsIgnoreCase("TextFieldFont")
                    || name.equalsIgnoreCase("TotalFont")
                    || name.equalsIgnoreCase("UseVirtualKeyboard")
                    || name.equalsIgnoreCase("WebBrowserOnTab")
                    || name.equalsIgnoreCase("TABLEFONT")
                    || name.equalsIgnoreCase("LoginMode")
                    || name.equalsIgnoreCase("CashierServiceButtons")) {
                return Sections.UiNonFood;
            } else if (name.equalsIgnoreCase("Btn_LastReceiptTab")
                    || name.equalsIgnoreCase("Btn_ReceiptTab")
                    || name.equalsIgnoreCase("Btn_TabBarcodeSearching")
                    || name.equalsIgnoreCase("Btn_TabBills")
                    || name.equalsIgnoreCase("Btn_TabCategoryList")
                    || name.equalsIgnoreCase("Btn_TabCustomerData")
                    || name.equalsIgnoreCase("Btn_TabItemsList")
                    || name.equalsIgnoreCase("Btn_TabReceiptButtons")
                    || name.equalsIgnoreCase("Btn_TabSpecialFunctions")
                    || name.startsWith("Btn_TabsShcutButton")) {
                // The Btn_TabsShcutButton prefix also catches any name that continues past it,
                // such as a numbered variant.
                return Sections.KeyboardRemapper;
            } else if (name.equalsIgnoreCase("CardExpireBasedOnlyOnFormat")
                    || name.equalsIgnoreCase("CardExpireIgnore")
                    || name.equalsIgnoreCase("CouponNoDiscount")
                    || name.equalsIgnoreCase("CreditCardDiscountReduction")
                    || name.equalsIgnoreCase("DiscLevelOnlyFromCard")
                    || name.equalsIgnoreCase("DiscountWhilePromotion")
                    || name.equalsIgnoreCase("OtherPfNoDiscount")
                    || name.equalsIgnoreCase("ReceiptValueThreshold")
                    || name.equalsIgnoreCase("UseDefaultPriceLevel")) {
                return Sections.DefaultLoyaltyService;
            } else if (name.equalsIgnoreCase("ClientActive")
                    || name.equalsIgnoreCase("PriceFromDevice")
                    || name.equalsIgnoreCase("ServerIpAddress")
                    || name.equalsIgnoreCase("SerwerPortNumber")) {
                return Sections.RemoteClientBizerbaBS800;
            } else if (name.equalsIgnoreCase("CurrencyLevelOnShortInfo")
                    || name.equalsIgnoreCase("CurrencyLevelValueOnShortInfo")) {
                return Sections.PosAdmin;
            } else if (name.equalsIgnoreCase("ExternalDeliveryColumns")
                    || name.equalsIgnoreCase("ExternalDeliveryCorrectionColumns")
                    || name.equalsIgnoreCase("ExternalDeliveryWithCorrectionColumns")
                    || name.equalsIgnoreCase("HideUnavailableMinimarketButtons")
                    || name.equalsIgnoreCase("InternalDeliveryColumns")
                    || name.equalsIgnoreCase("InternalDeliveryCorrectionColumns")
                    || name.equalsIgnoreCase("InternalIssueColumns")
                    || name.equalsIgnoreCase("InternalOrderColumns")
                    || name.equalsIgnoreCase("InventoryColumns")
                    || name.equalsIgnoreCase("KontraktColumns")
                    || name.equalsIgnoreCase("OrginalQuantityInCorrection")
                    || name.equalsIgnoreCase("PrzesuniecieTowarowPrzecenionychColumns")
                    || name.equalsIgnoreCase("ReclamationColumns")
                    || name.equalsIgnoreCase("SendExternalOrder")
                    || name.equalsIgnoreCase("TextFieldHight")
                    || name.equalsIgnoreCase("WasteColumns")
                    || name.equalsIgnoreCase("ZamowienieZewnetrzneColumns")
                    || name.equalsIgnoreCase("ZwrotDoDostawcyColumns")
                    || name.equalsIgnoreCase("PutEdiButtonOnDocument1003")
                    || name.equalsIgnoreCase("PutEdiButtonOnDocument1004")
                    || name.equalsIgnoreCase("PutEdiButtonOnDocument1009")
                    || name.equalsIgnoreCase("PutEdiButtonOnDocument1001")
                    || name.equalsIgnoreCase("PutEdiButtonOnDocument1002")
                    || name.equalsIgnoreCase("PutEdiButtonOnDocument1008")
                    || name.equalsIgnoreCase("PutEdiButtonOnDocument1012")) {
                return Sections.MiniMarket;
            } else if (name.equalsIgnoreCase("FONTEDITFIELD")
                    || name.equalsIgnoreCase("SUMMARYTABLEFONT")
                    || name.equalsIgnoreCase("TABLEFONT")
                    || name.equalsIgnoreCase("TITLETABLEFONT")) {
                return Sections.MiniMarketFonts;
            } else if (name.equalsIgnoreCase("MutexPort")) {
                return Sections.LocalResources;
            } else if (name.equalsIgnoreCase("Price1Name")
                    || name.equalsIgnoreCase("Price2Name")
                    || name.equalsIgnoreCase("Price3Name")
                    || name.equalsIgnoreCase("Price4Name")) {
                return Sections.Product;
            } else if (name.equalsIgnoreCase("SendInternalOrder")
                    || name.equalsIgnoreCase("SendInternalDeliveryCorrection")
                    || name.equalsIgnoreCase("SendInternalIssue")
                    || name.equalsIgnoreCase("SendExternalDelivery")
                    || name.equalsIgnoreCase("SendInternalDelivery")
                    || name.equalsIgnoreCase("SendExternalDeliveryCorrection")
                    || name.equalsIgnoreCase("SendZamowienieZewnetrzne")) {
                return Sections.MiniMarketEdi;
            } else if (name.startsWith("QuestionOnReceiptEnd")) {
                return Sections.ReceiptQuestions;
            } else if (name.startsWith("Section")) {
                return Sections.UiNonFoodProdShcut;
            }
            // Any name not matched by a group above gets Brak.
            return Sections.Brak;
        }

        /**
         * The values tak and nie, in any letter case, become Y and N, and every other value is
         * kept unchanged; value must not be null because equalsIgnoreCase is called on it.
         */
        public Param(final String key, final String value) {
            if (value.equalsIgnoreCase("tak")) {
                this.value = "Y";
            } else if (value.equalsIgnoreCase("nie")) {
                this.value = "N";
            } else {
                this.value = value;
            }
            this.section = getSection(key).toString();

            this.name = key;
        }

        public String getValue() {
            return value;
        }

        public String getSection() {
            return section;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Does all the conversion in its constructor from two fully read cursors, so an instance is
     * ready for getParamList as soon as it is built.
     */
    private static class ParamConverter {

        /**
         * config holds the till's KasPar rows by name; output holds the converted Param objects by
         * name and is what ConfigAdapter edits in place.
         */
        HashMap<String, String> config = new HashMap<>();
        HashMap<String, Param> output = new HashMap<>();
        /**
         * defConfig holds the Konfig rows, consulted only for names whose _Default flag is 1.
         */
        HashMap<String, String> defConfig = new HashMap<>();
        UdrClosableIterator it, itDef;
        /**
         * Set from PosMMDataZmiany before the adapters run; it stays null if the constructor stops
         * on an exception before that point.
         */
        IDateTime updateTime = null;

        /**
         * Reads the POS parameters from {@code it} and the default values from
         * {@code itDef}, then converts them into the new configuration format.
         */
        public ParamConverter(final UdrClosableIterator itDef, final UdrClosableIterator it) {
            this.itDef = itDef;
            this.it = it;
            try {
                // A later row with the same ParNazwa overwrites an earlier one in the map, so each
                // name keeps one value.
                while (this.it.next()) {
                    UdrStruct readerStruct = this.it.getCurrentValue();
                    config.put(readerStruct.getFieldStringValue("ParNazwa"), readerStruct.getFieldStringValue("ParWartosc"));
                }
                while (this.itDef.next()) {
                    UdrStruct readerStruct = this.itDef.getCurrentValue();
                    defConfig.put(readerStruct.getFieldStringValue("ParNazwa"), readerStruct.getFieldStringValue("ParWartosc"));
                }
                itDef.close();

                // Keys ending in _default in any letter case are flags and are never output
                // themselves; the lookup of the flag for a key, however, is case-sensitive, so
                // only the exact suffix _Default turns on this branch.
                for (String key : config.keySet()) {
                    if (!key.toLowerCase().endsWith("_default")) {
                        if (config.containsKey(key + "_Default")) {
                            // A flag of 1, spaces around it ignored, takes the value from
                            // defConfig under the same name in place of the till's value; any
                            // other flag keeps the till's value.
                            if (config.get(key + "_Default").trim().equals("1")) {
                                output.put(key, new Param(key, defConfig.get(key)));
                            } else {
                                // Only names without an underscore can be chunked; for example Foo
                                // with the value #count3 joins Foo_000000, Foo_000001 and
                                // Foo_000002 in that order.
                                if (key.split("[_]").length == 1) {
                                    // "#countN" means the value is split into N numbered parts
                                    if (config.get(key).startsWith("#count")) {
                                        // The count is the text after the six-character #count
                                        // prefix; text that is not a number throws
                                        // NumberFormatException, which none of the catch clauses
                                        // here handle, so it leaves the constructor.
                                        int loop = Integer.parseInt(config.get(key).substring(6));
                                        String value = "";
                                        for (int i = 0; i < loop; i++) {
                                            String shift = "_";
                                            // Part numbers are zero-padded to six digits: 7 gives
                                            // _000007, 42 gives _000042 and 1234 gives _001234.
                                            if (i < 10) {
                                                value += config.get(key + shift + "00000" + i);
                                            } else if (i < 100) {
                                                value += config.get(key + shift + "0000" + i);
                                            } else if (i < 1000) {
                                                value += config.get(key + shift + "000" + i);
                                            } else if (i < 10000) {
                                                value += config.get(key + shift + "00" + i);
                                            } else if (i < 100000) {
                                                value += config.get(key + shift + "0" + i);
                                            } else {
                                                value += config.get(key + shift + i);
                                            }

                                        }
                                        output.put(key, new Param(key, value));
                                    } else {
                                        output.put(key, new Param(key, config.get(key)));
                                    }
                                } else {
                                    output.put(key, new Param(key, config.get(key)));
                                }
                            }
                        } else {
                            // Keys without a _Default flag are output unless they have exactly one
                            // underscore followed by an integer, which marks a numbered part such
                            // as Foo_000001; such parts reach output only by being joined above.
                            // Keys with two or more underscores, such as A_B_1, are kept as they
                            // are.
                            String[] refused = key.split("[_]");
                            if (refused.length == 2) {
                                if (!createNumber(refused[1])) {
                                    output.put(key, new Param(key, config.get(key)));
                                }
                            } else {
                                output.put(key, new Param(key, config.get(key)));
                            }
                        }
                    }
                }
                // getUpdateTime also removes PosMMDataZmiany from output, so the timestamp is
                // taken before the adapters run and is never listed as a parameter.
                updateTime = ConfigAdapter.getUpdateTime(output);
                ConfigAdapter.doAdapte(output);
            } catch (UdrException ex) {
                ex.printStackTrace();
            } catch (EInvalidDateTimeException ex) {
                ex.printStackTrace();
            }
            // The till cursor is closed after the try, so this also happens when one of the caught
            // exceptions was thrown.
            this.it.close();
        }

        /**
         * True when the text parses as an int; a digit string outside the int range counts as not
         * a number.
         */
        private boolean createNumber(final String numberString) {
            try {
                Integer.parseInt(numberString);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Builds one UdrStruct per output entry with ParamName, Section, ParamValue and
         * LastUpdate, the last being the same updateTime for every entry. The order follows
         * HashMap iteration, so it is not sorted by name. getTime is called on updateTime, so the
         * constructor must have set it.
         */
        public ArrayList<UdrStruct> getParamList() {
            ArrayList<UdrStruct> output1 = new ArrayList<>();
            for (String key : this.output.keySet()) {
                TBasicUdrStruct writerStruct = new TBasicUdrStruct();
                writerStruct.addStringValue("ParamName", this.output.get(key).getName());
                writerStruct.addStringValue("Section", this.output.get(key).getSection());
                writerStruct.addStringValue("ParamValue", this.output.get(key).getValue());
                writerStruct.addDateValue("LastUpdate", getUpdateTime().getTime());
                output1.add(writerStruct);
            }
            return output1;
        }

        public IDateTime getUpdateTime() {
            return updateTime;
        }
    }

    /**
     * Static rewrites that reshape the output map in place; each step reads its source keys
     * through map.get(...).getValue() and so expects them to be present, and it replaces entries
     * by building new Param objects.
     */
    private static class ConfigAdapter {

        /**
         * Runs every step in a fixed order that later steps depend on. adaptShowTabs must come
         * before adaptDefaultShowTab, which reads the visible/default form it writes.
         * setAllZerosAsNo comes after the specific converters; otherwise AutoShiftClearing 1 would
         * already be Y, fail to parse, and end up N instead of WITH_REAL_VALUES.
         * deleteUnusedFields runs last to drop leftovers.
         */
        private static void doAdapte(HashMap<String, Param> map) {
            adaptConfigToPos(map);
            adaptReceiptQuestions(map);
            adaptReceiptColumns(map);
            adaptPriceLevels(map);
            adaptSections(map);
            adaptTableFont(map);
            adaptMiniMarketEdi(map);
            adaptPutEdiButton(map);
            adaptBizebra(map);
            adaptCloseShift(map);
            adaptProductBuffer(map);
            adaptButtons(map);
            adaptClientKitchen(map);
            adaptFonts(map);
            adaptSwitchPanel(map);
            adaptReceiptDefaultFocuse(map);
            adapteLoginMode(map);
            adapteNumbers(map);
            adaptShowTabs(map);
            adaptButtonsOnPanel(map);
            adaptDefaultShowTab(map);
            adaptCustDisplayShowItem(map);
            adaptLoyaltyCardKeyboardEnter(map);
            setAllZerosAsNo(map);
            deleteUnusedFields(map);
        }

        /**
         * Decodes eleven button lists whose entries are separated by _ and written as index/code,
         * turning them into name|code, pairs; for example SalePanelButtons 2/F1_5/F2 becomes
         * Info|F1,PrintLabel|F2,. Entries that do not split into exactly two parts on / are
         * skipped. The index is parsed with new Integer and used directly as an enum position, so
         * it must be numeric and within range.
         */
        private static void adaptButtonsOnPanel(HashMap<String, Param> map) {
            String[] ParNazwa = {"SpecialButtonsOrder", "RightPanelTopButtons",
                "RightPanelBottomButtons", "BottomPanelLeftButtons",
                "BottomPanelRightButtons",
                "TabLeftButtons",
                "TabRightButtons",
                "GastroFirstAidButtons", "SalePanelButtons",
                "NumericPanelButtons",
                "CashierServiceButtons"};
            for (int i = 0; i < ParNazwa.length; i++) {
                String[] array = map.get(ParNazwa[i]).getValue().split("[_]");
                String outputValue = "";
                for (int j = 0; j < array.length; j++) {
                    String name = "", code = "";
                    String[] array1 = array[j].split("[/]");
                    if (array1.length == 2) {
                        if (ParNazwa[i].equalsIgnoreCase("SpecialButtonsOrder")) {
                            // substring(8) removes the SpecBtn_ prefix, and both refund names then
                            // lose Refund, so RePrintReceiptRefund becomes RePrintReceipt.
                            name = SpecialButtonsType.values()[new Integer(array1[0])].toString().substring(8);
                            if (name.equalsIgnoreCase("RePrintReceiptRefund") || name.equalsIgnoreCase("PrintReceiptRefund")) {
                                name = name.replace("Refund", "");
                            }
                            code = array1[1];
                        } else if (ParNazwa[i].equalsIgnoreCase("CashierServiceButtons")) {
                            name = SpecialButtonsType.values()[new Integer(array1[0])].toString().substring(8);
                            code = array1[1];
                        } else if (ParNazwa[i].equalsIgnoreCase("SalePanelButtons")) {
                            name = SalePanelButtonsType.values()[new Integer(array1[0])].toString().substring(8);
                            if (name.equalsIgnoreCase("Info")) {
                                name = "Info";
                            }
                            if (name.equalsIgnoreCase("PrintLabels")) {
                                name = "PrintLabel";
                            }
                            code = array1[1];
                        } else {
                            // Every list not named above uses ReceiptOperationType; three decoded
                            // names are renamed, and PrintLabelsForce is written back with its
                            // full constant name.
                            name = ReceiptOperationType.values()[new Integer(array1[0])].toString().split("[_]")[1];
                            if (name.equalsIgnoreCase("LoyaltyCheck")) {
                                name = "CustomerCheck";
                            } else if (name.equalsIgnoreCase("BillbirdlRemoveAllBills")) {
                                name = "BillbirdRemoveAllBills";
                            } else if (name.equalsIgnoreCase("PrintLabelsForce")) {
                                name = "RcptOperType_PrintLabelsForce";
                            }
                            code = array1[1];
                        }

                        // Every pair ends with a comma, so a non-empty result always ends with
                        // one.
                        outputValue += name + "|" + code + ",";
                    }
                }
                // An empty value, or one made only of separators, ends up as an empty string.
                if (array.length == 0) {
                    outputValue = "";
                }
                map.put(ParNazwa[i], new Param(ParNazwa[i], outputValue));
            }
        }

        /**
         * Marks one tab as the default by setting the part after / to Y; the CFG_DEFAULT_SHOWTAB
         * number picks the tab, and any other number or non-numeric text picks
         * ShowTabBarcodeSearch. For example, ShowTabBill stored as 1 becomes Y/N in adaptShowTabs,
         * and CFG_DEFAULT_SHOWTAB 5 then turns it into Y/Y.
         */
        private static void adaptDefaultShowTab(HashMap<String, Param> map) {
            String value = map.get("CFG_DEFAULT_SHOWTAB").getValue();
            String outParam;
            try {
                switch (Integer.parseInt(value)) {
                    case 0:
                        outParam = "ShowTabItemsList";
                        break;
                    case 1:
                        outParam = "ShowTabCategory";
                        break;
                    case 2:
                        outParam = "ShowTabBarcodeSearch";
                        break;
                    case 3:
                        outParam = "ShowTababShortcutItems";
                        break;
                    case 4:
                        outParam = "ShowTabCustomer";
                        break;
                    case 5:
                        outParam = "ShowTabBill";
                        break;
                    case 6:
                        outParam = "ShowTabReceiptButtons";
                        break;
                    default:
                        outParam = "ShowTabBarcodeSearch";
                        break;
                }
            } catch (Exception e) {
                outParam = "ShowTabBarcodeSearch";
            }
            map.put(outParam, new Param(outParam, map.get(outParam)
                    .getValue().split("[/]")[0] + "/" + "Y"));
        }

        /**
         * Maps 0 to N, 1 to Y and 2 to Y_NO_VIRT_KBD by exact string match, so any other text,
         * including a digit with spaces around it, gives N.
         */
        private static void adaptLoyaltyCardKeyboardEnter(HashMap<String, Param> map) {
            String value = map.get("LoyaltyCardKeyboardEnter").getValue();
            String outParam = "";
            if (value.equals("0")) {
                outParam = "N";
            } else if (value.equals("1")) {
                outParam = "Y";
            } else if (value.equals("2")) {
                outParam = "Y_NO_VIRT_KBD";
            } else {
                outParam = "N";
            }
            map.remove("LoyaltyCardKeyboardEnter");
            map.put("LoyaltyCardKeyboardEnter", new Param("LoyaltyCardKeyboardEnter", outParam));
        }

        /**
         * Splits the packed KitchenServer value on _ into entries of three $-separated parts and
         * writes each entry as three keys numbered from 1 by position; for example, a first entry
         * a$b$c gives KitchenServer_1_ConfigNumber a, KitchenServer_1_IpAdress b and
         * KitchenServer_1_PortNumber c. Entries without exactly three parts are skipped but still
         * use up a number. The packed key is removed afterwards.
         */
        private static void adaptConfigToPos(HashMap<String, Param> map) {
            String[] kitchens = map.get("KitchenServer").getValue().split("[_]");
            for (int i = 0; i < kitchens.length; i++) {
                String[] array = kitchens[i].split("[$]");
                if (array.length == 3) {
                    map.put("KitchenServer_" + (i + 1) + "_ConfigNumber", new Param("KitchenServer_" + (i + 1) + "_ConfigNumber", array[0]));
                    map.put("KitchenServer_" + (i + 1) + "_IpAdress", new Param("KitchenServer_" + (i + 1) + "_IpAdress", array[1]));
                    map.put("KitchenServer_" + (i + 1) + "_PortNumber", new Param("KitchenServer_" + (i + 1) + "_PortNumber", array[2]));
                }
            }
            map.remove("KitchenServer");
        }

        /**
         * Splits QuestionOnReceiptEnd on $ and writes each segment as QuestionOnReceiptEnd0,
         * QuestionOnReceiptEnd1 and so on, numbered from 0. In each segment the words pytanie, kod
         * and typ are replaced by caption, code and type wherever they occur, including inside the
         * question text itself.
         */
        private static void adaptReceiptQuestions(HashMap<String, Param> map) {
            String[] kitchens = map.get("QuestionOnReceiptEnd").getValue().split("[$]");
            for (int i = 0; i < kitchens.length; i++) {
                String value = kitchens[i].replace("pytanie", "caption")
                        .replace("kod", "code")
                        .replace("typ", "type");
                map.put("QuestionOnReceiptEnd" + i, new Param("QuestionOnReceiptEnd" + i, value));
            }
            map.remove("QuestionOnReceiptEnd");
        }

        /**
         * Turns each of the fourteen column lists from _-separated into comma-separated with a
         * trailing comma, so A_B_C becomes A,B,C, and an empty value becomes a single comma.
         */
        private static void adaptReceiptColumns(HashMap<String, Param> map) {
            String[] ParNazwa = {"ExternalDeliveryColumns",
                "ExternalDeliveryCorrectionColumns",
                "ExternalDeliveryWithCorrectionColumns",
                "InternalDeliveryColumns",
                "InternalDeliveryCorrectionColumns",
                "InternalIssueColumns",
                "InternalOrderColumns",
                "InventoryColumns",
                "KontraktColumns",
                "PrzesuniecieTowarowPrzecenionychColumns",
                "ReclamationColumns", "WasteColumns", "ZamowienieZewnetrzneColumns",
                "ZwrotDoDostawcyColumns"};
            for (int i = 0; i < ParNazwa.length; i++) {
                String[] array = map.get(ParNazwa[i]).getValue().split("[_]");
                String outVal = "";
                for (int j = 0; j < array.length; j++) {
                    outVal += array[j] + ",";
                }
                map.remove(ParNazwa[i]);
                map.put(ParNazwa[i], new Param(ParNazwa[i], outVal));
            }
        }

        /**
         * Rewrites schedule entries separated by _, each made of five $-separated fields
         * a$b$c$d$e, as aa:bb-cc:dd,e; so 8$0$16$30$2 becomes 08:00-16:30,2;. Entries without
         * exactly five fields are dropped. A field gets one leading zero only when its trimmed
         * length is 1, but the untrimmed text is what gets appended.
         */
        private static void adaptPriceLevels(HashMap<String, Param> map) {
            String[] array = map.get("PriceLevelTimeSchedule").getValue().split("[_]");
            String out = "";
            for (int i = 0; i < array.length; i++) {
                String[] array1 = array[i].split("[$]");
                if (array1.length == 5) {
                    for (int j = 0; j < array1.length; j++) {
                        switch (j) {
                            case 0:
                                out += array1[j].trim().length() == 1 ? "0" + array1[j] : array1[j];
                                break;
                            case 1:
                                out += ":";
                                out += array1[j].trim().length() == 1 ? "0" + array1[j] : array1[j];
                                break;
                            case 2:
                                out += "-";
                                out += array1[j].trim().length() == 1 ? "0" + array1[j] : array1[j];
                                break;
                            case 3:
                                out += ":";
                                out += array1[j].trim().length() == 1 ? "0" + array1[j] : array1[j];
                                break;
                            case 4:
                                out += ",";
                                out += array1[j];
                                break;
                        }
                    }
                    out += ";";
                }
            }
            map.remove("PriceLevelTimeSchedule");
            map.put("PriceLevelTimeSchedule", new Param("PriceLevelTimeSchedule", out));
        }

        /**
         * Unpacks UiNonFoodProdShcut: sections are separated by _, each section is
         * name&icon&buttons, and buttons are separated by # with six $-separated fields each.
         * Section i becomes Section_i, with the icon's first character dropped and the rest
         * appended to the receipticons resource path. Its button j becomes Section_i_Btn_j.
         * Indexes come from positions, so skipped malformed entries leave gaps in the numbering.
         */
        private static void adaptSections(HashMap<String, Param> map) {
            String[] kitchens = map.get("UiNonFoodProdShcut").getValue().split("[_]");
            for (int i = 0; i < kitchens.length; i++) {
                String name = "", icon = "";
                String[] nonFoodSections = kitchens[i].split("[&]");
                if (nonFoodSections.length == 3) {
                    name = nonFoodSections[0];
                    icon = nonFoodSections[1];
                    map.put("Section_" + i, new Param("Section_" + i, "Name:" + name + " | Icon:pl/com/galnolix/pcpos7/receipticons/" + icon.substring(1)));
                    String[] instances = nonFoodSections[2].split("[#]");
                    for (int j = 0; j < instances.length; j++) {
                        String[] instance = instances[j].split("[$]");
                        if (instance.length == 6) {
                            map.put("Section_" + i + "_Btn_" + j, new Param("Section_" + i + "_Btn_" + j,
                                    "Name:" + instance[0] + " | Description:"
                                    + instance[1] + " | Barcode:" + instance[2]
                                    + " | Icon:" + instance[3] + " | Background:"
                                    + instance[4] + " | Foreground:"
                                    + instance[5]));
                        }
                    }
                }
            }
            map.remove("UiNonFoodProdShcut");
        }

        /**
         * Moves the MMTABLEFONT value to TABLEFONT, overwriting any TABLEFONT already in the map.
         */
        private static void adaptTableFont(HashMap<String, Param> map) {
            map.put("TABLEFONT", new Param("TABLEFONT", map.get("MMTABLEFONT").getValue()));
            map.remove("MMTABLEFONT");
        }

        /**
         * The unnumbered PutEdiButtonOnDocument value is stored as PutEdiButtonOnDocument1003 and
         * then removed, while the six other numbered variants are converted in place; in each case
         * 1 gives Y and anything else N.
         */
        private static void adaptPutEdiButton(HashMap<String, Param> map) {
            map.put("PutEdiButtonOnDocument1003", new Param("PutEdiButtonOnDocument1003", map.get("PutEdiButtonOnDocument").getValue().equalsIgnoreCase("1") ? "Y" : "N"));
            map.remove("PutEdiButtonOnDocument");
            map.put("PutEdiButtonOnDocument1001", new Param("PutEdiButtonOnDocument1001", map.get("PutEdiButtonOnDocument1001").getValue().equalsIgnoreCase("1") ? "Y" : "N"));
            map.put("PutEdiButtonOnDocument1002", new Param("PutEdiButtonOnDocument1002", map.get("PutEdiButtonOnDocument1002").getValue().equalsIgnoreCase("1") ? "Y" : "N"));
            map.put("PutEdiButtonOnDocument1004", new Param("PutEdiButtonOnDocument1004", map.get("PutEdiButtonOnDocument1004").getValue().equalsIgnoreCase("1") ? "Y" : "N"));
            map.put("PutEdiButtonOnDocument1008", new Param("PutEdiButtonOnDocument1008", map.get("PutEdiButtonOnDocument1008").getValue().equalsIgnoreCase("1") ? "Y" : "N"));
            map.put("PutEdiButtonOnDocument1009", new Param("PutEdiButtonOnDocument1009", map.get("PutEdiButtonOnDocument1009").getValue().equalsIgnoreCase("1") ? "Y" : "N"));
            map.put("PutEdiButtonOnDocument1012", new Param("PutEdiButtonOnDocument1012", map.get("PutEdiButtonOnDocument1012").getValue().equalsIgnoreCase("1") ? "Y" : "N"));
        }

        /**
         * ClientActive and PriceFromDevice become Y for 1 and N for any other value.
         */
        private static void adaptBizebra(HashMap<String, Param> map) {
            map.put("ClientActive", new Param("ClientActive", map.get("ClientActive").getValue().equalsIgnoreCase("1") ? "Y" : "N"));
            map.put("PriceFromDevice", new Param("PriceFromDevice", map.get("PriceFromDevice").getValue().equalsIgnoreCase("1") ? "Y" : "N"));
        }

        /**
         * Moves seven MiniMarketEdi flags to Send names by their number, so MiniMarketEdi1003 with
         * value 1 becomes SendInternalOrder Y; only the exact text 1 gives Y. The old keys and
         * MiniMarketEDI are removed only after all the new values have been read.
         */
        private static void adaptMiniMarketEdi(HashMap<String, Param> map) {
            map.put("SendInternalOrder", new Param("SendInternalOrder", map.get("MiniMarketEdi1003").getValue().equals("1") ? "Y" : "N"));
            map.put("SendInternalDeliveryCorrection", new Param("SendInternalDeliveryCorrection", map.get("MiniMarketEdi1004").getValue().equals("1") ? "Y" : "N"));
            map.put("SendInternalIssue", new Param("SendInternalIssue", map.get("MiniMarketEdi1009").getValue().equals("1") ? "Y" : "N"));
            map.put("SendExternalDelivery", new Param("SendExternalDelivery", map.get("MiniMarketEdi1001").getValue().equals("1") ? "Y" : "N"));
            map.put("SendInternalDelivery", new Param("SendInternalDelivery", map.get("MiniMarketEdi1002").getValue().equals("1") ? "Y" : "N"));
            map.put("SendExternalDeliveryCorrection", new Param("SendExternalDeliveryCorrection", map.get("MiniMarketEdi1008").getValue().equals("1") ? "Y" : "N"));
            map.put("SendZamowienieZewnetrzne", new Param("SendZamowienieZewnetrzne", map.get("MiniMarketEdi1012").getValue().equals("1") ? "Y" : "N"));
            map.remove("MiniMarketEdi1003");
            map.remove("MiniMarketEdi1004");
            map.remove("MiniMarketEdi1009");
            map.remove("MiniMarketEdi1001");
            map.remove("MiniMarketEdi1002");
            map.remove("MiniMarketEdi1008");
            map.remove("MiniMarketEdi1012");
            map.remove("MiniMarketEDI");
        }

        /**
         * Maps AutoShiftClearing 1, 2 and 3 to WITH_REAL_VALUES, WITH_NULL_VALUES and
         * WITH_CASHIER_VALUES; 0, any other number and text that does not parse give N.
         */
        private static void adaptCloseShift(HashMap<String, Param> map) {
            String value = map.get("AutoShiftClearing").getValue();
            String outParam;
            try {
                switch (Integer.parseInt(value)) {
                    case 0:
                        outParam = "N";
                        break;
                    case 1:
                        outParam = "WITH_REAL_VALUES";
                        break;
                    case 2:
                        outParam = "WITH_NULL_VALUES";
                        break;
                    case 3:
                        outParam = "WITH_CASHIER_VALUES";
                        break;
                    default:
                        outParam = "N";
                        break;
                }
            } catch (Exception e) {
                outParam = "N";
            }
            map.put("AutoShiftClearing", new Param("AutoShiftClearing", outParam));
        }

        /**
         * Maps ReadProductToBuffer 0 to Y, 1 to N and 2 to ONLYPACKAGES; anything else, including
         * non-numeric text, gives N.
         */
        private static void adaptProductBuffer(HashMap<String, Param> map) {
            String value = map.get("ReadProductToBuffer").getValue();
            String outParam;
            try {
                switch (Integer.parseInt(value)) {
                    case 0:
                        outParam = "Y";
                        break;
                    case 1:
                        outParam = "N";
                        break;
                    case 2:
                        outParam = "ONLYPACKAGES";
                        break;
                    default:
                        outParam = "N";
                        break;
                }
            } catch (Exception e) {
                outParam = "N";
            }
            map.put("ReadProductToBuffer", new Param("ReadProductToBuffer", outParam));
        }

        /**
         * Replaces the three style words in each of the twelve font values with plain, italic or
         * bold wherever they occur, and leaves the rest of each value unchanged.
         */
        private static void adaptFonts(HashMap<String, Param> map) {
            String[] ParNazwa = {"LabelFont",
                "TextFieldFont",
                "PrimaryButtonFont",
                "SecondaryButtonFont",
                "TableFont",
                "MenuFont",
                "NumericLabelFont",
                "NumericTextFieldFont",
                "TotalFont",
                "ProductListFont",
                "BarCodeFont",
                "ReceiptItemsFont"};
            for (int i = 0; i < ParNazwa.length; i++) {
                String value = map.get(ParNazwa[i]).getValue().replace("zwyk\u0142y", "plain")
                        .replace("kursywa", "italic")
                        .replace("pogrubiona", "bold");
                map.put(ParNazwa[i], new Param(ParNazwa[i], value));
            }
        }

        /**
         * Replaces every underscore with a slash in six size values, so 80_60 becomes 80/60.
         */
        private static void adaptButtons(HashMap<String, Param> map) {
            map.put("ButtonSizeShortcutItems", new Param("ButtonSizeShortcutItems", map.get("ButtonSizeShortcutItems").getValue().replace('_', '/')));
            map.put("ButtonSizeSpecialFunc", new Param("ButtonSizeSpecialFunc", map.get("ButtonSizeSpecialFunc").getValue().replace('_', '/')));
            map.put("ButtonSizeInvoice", new Param("ButtonSizeInvoice", map.get("ButtonSizeInvoice").getValue().replace('_', '/')));
            map.put("ButtonSizeRightPanel", new Param("ButtonSizeRightPanel", map.get("ButtonSizeRightPanel").getValue().replace('_', '/')));
            map.put("ReceiptPaymentBtnGap", new Param("ReceiptPaymentBtnGap", map.get("ReceiptPaymentBtnGap").getValue().replace('_', '/')));
            map.put("TabReceiptButtonsSize", new Param("TabReceiptButtonsSize", map.get("TabReceiptButtonsSize").getValue().replace('_', '/')));
        }

        /**
         * Maps 0 to N, 1 to RECEIPT, 2 to Y and 3 to ALL; other numbers and text that does not
         * parse give N.
         */
        private static void adaptClientKitchen(HashMap<String, Param> map) {
            String value = map.get("ClientKitchenServerActive").getValue();
            String outParam;
            try {
                switch (Integer.parseInt(value)) {
                    case 0:
                        outParam = "N";
                        break;
                    case 1:
                        outParam = "RECEIPT";
                        break;
                    case 2:
                        outParam = "Y";
                        break;
                    case 3:
                        outParam = "ALL";
                        break;
                    default:
                        outParam = "N";
                        break;
                }
            } catch (Exception e) {
                outParam = "N";
            }
            map.put("ClientKitchenServerActive", new Param("ClientKitchenServerActive", outParam));
        }

        /**
         * SwitchPanels becomes Y only for the text 1 and N for anything else.
         */
        private static void adaptSwitchPanel(HashMap<String, Param> map) {
            map.put("SwitchPanels", new Param("SwitchPanels", map.get("SwitchPanels").getValue().equalsIgnoreCase("1") ? "Y" : "N"));
        }

        /**
         * 0, 1 and 2 map to lastfocused, productstab and receiptitems; other numbers and text that
         * does not parse fall back to lastfocused.
         */
        private static void adaptReceiptDefaultFocuse(HashMap<String, Param> map) {
            String value = map.get("ReceiptDefaultFocus").getValue();
            String outParam;
            try {
                switch (Integer.parseInt(value)) {
                    case 0:
                        outParam = "lastfocused";
                        break;
                    case 1:
                        outParam = "productstab";
                        break;
                    case 2:
                        outParam = "receiptitems";
                        break;
                    default:
                        outParam = "lastfocused";
                        break;
                }
            } catch (Exception e) {
                outParam = "lastfocused";
            }
            map.put("ReceiptDefaultFocus", new Param("ReceiptDefaultFocus", outParam));
        }

        /**
         * 1 selects CODE; any other value, empty included, selects USER.
         */
        private static void adapteLoginMode(HashMap<String, Param> map) {
            map.put("LoginMode", new Param("LoginMode", map.get("LoginMode").getValue().equalsIgnoreCase("1") ? "CODE" : "USER"));
        }

        /**
         * 0 maps to NamePriceTotal and 1 to NameQuantityPrice; anything else, including text that
         * does not parse, gives NamePriceTotal.
         */
        private static void adaptCustDisplayShowItem(HashMap<String, Param> map) {
            String value = map.get("CustDisplayShowItem").getValue();
            String outParam;
            try {
                switch (Integer.parseInt(value)) {
                    case 0:
                        outParam = "NamePriceTotal";
                        break;
                    case 1:
                        outParam = "NameQuantityPrice";
                        break;
                    default:
                        outParam = "NamePriceTotal";
                        break;
                }
            } catch (Exception e) {
                outParam = "NamePriceTotal";
            }
            map.put("CustDisplayShowItem", new Param("CustDisplayShowItem", outParam));
        }

        /**
         * Four amounts switch a decimal comma to a dot, so 12,5 becomes 12.5, and four input
         * limits keep only the part before the first comma, so 100,00 becomes 100. All eight names
         * are on setAllZerosAsNo's skip list, so a value of 1 or 0 stays a number.
         */
        private static void adapteNumbers(HashMap<String, Param> map) {
            String[] ParNazwa = {"CreditCardDiscountReduction",
                "MaxReceiptValue",
                "MinValueForCardPayment",
                "ReceiptValueThreshold"};
            for (int i = 0; i < ParNazwa.length; i++) {
                String value = map.get(ParNazwa[i]).getValue().replace(",", ".");
                map.put(ParNazwa[i], new Param(ParNazwa[i], value));
            }
            map.put("CashInOutMaxInputValue", new Param("CashInOutMaxInputValue", map.get("CashInOutMaxInputValue").getValue().split("[,]")[0]));
            map.put("CurrencyLevelValueOnShortInfo", new Param("CurrencyLevelValueOnShortInfo", map.get("CurrencyLevelValueOnShortInfo").getValue().split("[,]")[0]));
            map.put("ReceiptMaxPriceInputValue", new Param("ReceiptMaxPriceInputValue", map.get("ReceiptMaxPriceInputValue").getValue().split("[,]")[0]));
            map.put("ReceiptMaxQuantityInputValue", new Param("ReceiptMaxQuantityInputValue", map.get("ReceiptMaxQuantityInputValue").getValue().split("[,]")[0]));
        }

        /**
         * Writes each of nine tab flags as visible/default, with visible set to Y only for 1 and
         * default always N; adaptDefaultShowTab later sets the default part of one tab to Y.
         */
        private static void adaptShowTabs(HashMap<String, Param> map) {
            String[] ParNazwa = {"ShowTababShortcutItems",
                "ShowTabBarcodeSearch",
                "ShowTabBill",
                "ShowTabCustomer",
                "ShowTabItemsList",
                "ShowTabReceipt",
                "ShowTabReceiptButtons",
                "ShowTabShortcutPanels",
                "ShowTabSpecialFunc"};
            for (int i = 0; i < ParNazwa.length; i++) {
                map.put(ParNazwa[i], new Param(ParNazwa[i], (map.get(ParNazwa[i]).getValue().equalsIgnoreCase("1") ? "Y" : "N") + "/" + "N"));
            }
        }

        /**
         * Turns any remaining value of exactly 1 or 0 into Y or N, except for the eleven names
         * listed, which hold numbers. Only existing keys are given new values, so the key set
         * being iterated keeps its structure and the loop continues undisturbed.
         */
        private static void setAllZerosAsNo(HashMap<String, Param> map) {
            for (String item : map.keySet()) {
                if (!item.equalsIgnoreCase("CategoryColumnNumber")
                        && !item.equalsIgnoreCase("CashInOutMaxInputValue")
                        && !item.equalsIgnoreCase("CreditCardDiscountReduction")
                        && !item.equalsIgnoreCase("CurrencyLevelValueOnShortInfo")
                        && !item.equalsIgnoreCase("MaxReceiptValue")
                        && !item.equalsIgnoreCase("MinValueForCardPayment")
                        && !item.equalsIgnoreCase("NormalItemDiscountOverride")
                        && !item.equalsIgnoreCase("ReceiptMaxPriceInputValue")
                        && !item.equalsIgnoreCase("ReceiptMaxQuantityInputValue")
                        && !item.equalsIgnoreCase("ReceiptValueThreshold")
                        && !item.equalsIgnoreCase("TabIconScale")) {
                    if (map.get(item).getValue().equalsIgnoreCase("1")) {
                        map.put(item, new Param(item, "Y"));
                    } else if (map.get(item).getValue().equalsIgnoreCase("0")) {
                        map.put(item, new Param(item, "N"));
                    }
                }
            }
        }

        /**
         * Parses PosMMDataZmiany with the same fixed character positions as
         * convertFromConfigString, after first removing it from the map so it is never output.
         * Unlike that method, it lets EInvalidDateTimeException pass to the ParamConverter
         * constructor, which prints it.
         */
        private static IDateTime getUpdateTime(HashMap<String, Param> map) throws EInvalidDateTimeException {
            String value = map.get("PosMMDataZmiany").getValue();
            map.remove("PosMMDataZmiany");
            return TDateTimeFactory.createDateTime(Integer.parseInt(value.substring(0, 4)),
                    Integer.parseInt(value.substring(5, 7)),
                    Integer.parseInt(value.substring(8, 10)),
                    Integer.parseInt(value.substring(11, 13)),
                    Integer.parseInt(value.substring(14, 16)),
                    Integer.parseInt(value.substring(17, 19)));
        }

        /**
         * Drops a fixed set of leftover names, including the nineteen till-state names that
         * writeKasPar stores, so values such as STAN_KASY_NUMER never reach the converted
         * parameter list. Removing a key that is not present does nothing.
         */
        private static void deleteUnusedFields(HashMap<String, Param> map) {
            map.remove("CzcionkidladokumentwMiniMarketa");
            map.remove("Fakturaiinneparametrygastronomiczne");
            map.remove("Inneparametry");
            map.remove("Klawiszeszybkiejsprzeday");
            map.remove("Klientpoczeniazkuchni");
            map.remove("KlientserwerakasowegoBizerbaBS800");
            map.remove("KolumnynadokumentachMiniMarketa");
            map.remove("MiniMarket");
            map.remove("Nazwykolumnzcenaminaliscietowarw");
            map.remove("Otwarciezamkniciezmiany");
            map.remove("Parametryzwizanezkartamistaegoklienta");
            map.remove("Rozmieszczenieprzyciskwnaparagonie");
            map.remove("SekcjaApplication");
            map.remove("Ustawieniekolumnwykazow");
            map.remove("Ustawieniezakadeknaparagonie");
            map.remove("Wspczynnikiskali");
            map.remove("Zakadkawidokunadzorukasjerw");
            map.remove("tpcmPPTOknoKlawiszeSkrotowDoZakladek");
            map.remove("tpcmPPTOknoOpcjiOtwarciaZmiany");
            map.remove("tpcmPPTOknoOpcjiZamknieciaZmiany");
            map.remove("tpcmPPTOknoParametrowSkalowania");
            map.remove("STAN_KASY_BIEZ");
            map.remove("STAN_KASY_BONY");
            map.remove("STAN_KASY_CZAS_ZAPISU_DO_BAZY");
            map.remove("STAN_KASY_CZEKI");
            map.remove("STAN_KASY_DODFPLAT");
            map.remove("STAN_KASY_IL_PAR_ANULOWANYCH");
            map.remove("STAN_KASY_IL_STORNO");
            map.remove("STAN_KASY_INNEFPLAT");
            map.remove("STAN_KASY_KARTY");
            map.remove("STAN_KASY_NAZWISKO");
            map.remove("STAN_KASY_NR_KASJERA");
            map.remove("STAN_KASY_NUMER");
            map.remove("STAN_KASY_PARAGONOW");
            map.remove("STAN_KASY_PRZELEWY");
            map.remove("STAN_KASY_STANKASY");
            map.remove("STAN_KASY_UPRAWN");
            map.remove("STAN_KASY_WART_PAR_ANULOWANYCH");
            map.remove("STAN_KASY_WART_STORNO");
            map.remove("STAN_KASY_ZMSTART");
            map.remove("UiNonFoodProdShcutImageDir");
        }
    }
}
