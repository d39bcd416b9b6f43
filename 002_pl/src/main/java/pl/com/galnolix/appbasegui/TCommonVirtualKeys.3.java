package pl.com.galnolix.appbasegui;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;

// Shared virtual key constants used by the application: special, button, shortcut, tab and payment keys.
// Key codes are AWT virtual key codes (e.g. 112 = F1, 10 = Enter).
public class TCommonVirtualKeys {

/**
 * The first argument repeats the field name, so a rename needs both changed together. Two strings
 * follow the key definitions: a longer description and a shorter label in capitals. Key code 119
 * with the first flag set belongs to this key. Shcut_K08 and Shcut_K20 reuse code 119 with other
 * flag combinations, so only the flags tell these bindings apart.
 */
public static final IVirtualKey Spec_ShiftClose = new TVirtualKey("Spec_ShiftClose",
                                                                 new TKeyDefinition[] {
                                                                     new TKeyDefinition(119, true, false, false)
                                                                 },
                                                                 "Zakończenie zmiany kasjera (raport kasjera)",
                                                                 "RAPORT KASJERA");

/**
 * Code 120 with the first flag set. The same code with other flags is used by Shcut_K09,
 * Shcut_K21, Shcut_K33, Tab_InvokeFastFilter and Pmt_05. Changing a flag here can make this
 * binding equal to one of those.
 */
public static final IVirtualKey Spec_FiscalDaily = new TVirtualKey("Spec_FiscalDaily",
                                                                  new TKeyDefinition[] {
                                                                      new TKeyDefinition(120, true, false, false)
                                                                  },
                                                                  "Raport dobowy fiskalny",
                                                                  "RAPORT DOBOWY");

/**
 * Code 121 with the first flag set. The Shcut and Pmt keys reuse 121 with other flags.
 */
public static final IVirtualKey Spec_FiscalPeriod = new TVirtualKey("Spec_FiscalPeriod",
                                                                   new TKeyDefinition[] {
                                                                       new TKeyDefinition(121, true, false, false)
                                                                   },
                                                                   "Raport fiskalny okresowy",
                                                                   "RAPORT OKRESOWY");

/**
 * Code 122 with the first flag set. The Shcut and Pmt keys reuse 122 with other flags.
 */
public static final IVirtualKey Spec_DrawerStatus = new TVirtualKey("Spec_DrawerStatus",
                                                                   new TKeyDefinition[] {
                                                                       new TKeyDefinition(122, true, false, false)
                                                                   },
                                                                   "Stan kasy",
                                                                   "STAN KASY");

/**
 * Letter codes such as 68 take the first flag, like the reports and receipt keys around them.
 */
public static final IVirtualKey Spec_Reports_AddCashiers = new TVirtualKey("Spec_Reports_AddCashiers",
                                                                          new TKeyDefinition[] {
                                                                              new TKeyDefinition(68, true, false, false)
                                                                          },
                                                                          "Dodatkowi kasjerzy",
                                                                          "DODATKOWI KASJERZY");

public static final IVirtualKey Spec_Find_Receipt = new TVirtualKey("Spec_Find_Receipt",
                                                                   new TKeyDefinition[] {
                                                                       new TKeyDefinition(80, true, false, false)
                                                                   },
                                                                   "Przywołaj rachunek",
                                                                   "PRZYWOŁAJ RACHUNEK");

/**
 * Code 89 with only the first flag set. SpecBtn_ReceiptRefundInvoiceList uses 89 with the first
 * two flags set. Setting the second flag here would make the two bindings identical.
 */
public static final IVirtualKey SpecBtn_CardPaymentDayReport = new TVirtualKey("SpecBtn_CardPaymentDayReport",
                                                                               new TKeyDefinition[] {
                                                                                    new TKeyDefinition(89, true, false, false)
                                                                               },
                                                                               "Serwis Płatności Zamknięcie dnia",
                                                                               "SP ZAMKNIECIE DNIA");

public static final IVirtualKey SpecBtn_CardPaymentLastTransaction = new TVirtualKey("SpecBtn_CardPaymentLastTransaction",
                                                                                     new TKeyDefinition[] {
                                                                                          new TKeyDefinition(76, true, false, false)
                                                                                     },
                                                                                     "Serwis Płatności Ostatnia transakcja",
                                                                                     "SP OSTATNIA TRAN.");

public static final IVirtualKey SpecBtn_GiftCardsActivate = new TVirtualKey("SpecBtn_GiftCardsActivate",
                                                                            new TKeyDefinition[] {
                                                                                 new TKeyDefinition(71, true, false, false)
                                                                            },
                                                                            "Karty podarunkowe - aktywacja",
                                                                            "KARTY PODARUNKOWE AKTYWACJA");

public static final IVirtualKey SpecBtn_GiftCardsTopUp = new TVirtualKey("SpecBtn_GiftCardsTopUp",
                                                                         new TKeyDefinition[] {
                                                                              new TKeyDefinition(72, true, false, false)
                                                                         },
                                                                         "Karty podarunkowe - doładowanie",
                                                                         "KARTY PODARUNKOWE DOŁADOWANIE");

public static final IVirtualKey SpecBtn_GiftCardsCheck = new TVirtualKey("SpecBtn_GiftCardsCheck",
                                                                         new TKeyDefinition[] {
                                                                              new TKeyDefinition(74, true, false, false)
                                                                         },
                                                                         "Karty podarunkowe - sprawdzenie karty",
                                                                         "KARTY PODARUNKOWE SPRAWDZENIE KARTY");

/**
 * Same key code as SpecBtn_CardPaymentDayReport. The second flag is the only thing that keeps the
 * two apart.
 */
public static final IVirtualKey SpecBtn_ReceiptRefundInvoiceList = new TVirtualKey("SpecBtn_ReceiptRefundInvoiceList",
                                                                                   new TKeyDefinition[] {
                                                                                        new TKeyDefinition(89, true, true, false)
                                                                                   },
                                                                                   "Lista faktur do zwrotów do paragonów",
                                                                                   "Lista faktur do zwr do par.");

public static final IVirtualKey Spec_Delivery = new TVirtualKey("Spec_Delivery",
                                                                new TKeyDefinition[] {
                                                                    new TKeyDefinition(69, true, false, false)
                                                                },
                                                                "Otwarcie nowej zakładki z paragonem dostawy na telefon",
                                                                "DOSTAWA NA TELEFON");

/**
 * Code 123 with the first flag set. Shcut_K12, Shcut_K24, Shcut_K36 and Pmt_08 use 123 with other
 * flags.
 */
public static final IVirtualKey Spec_ProgramTesting = new TVirtualKey("Spec_ProgramTesting",
                                                                     new TKeyDefinition[] {
                                                                         new TKeyDefinition(123, true, false, false)
                                                                     },
                                                                     "Klawisz serwisowy (testowy)",
                                                                     "TEST");

/**
 * An empty definition array gives this key no default binding. It keeps its name, description and
 * label, but nothing triggers it until a binding is supplied from elsewhere.
 */
public static final IVirtualKey Spec_DatabaseReports = new TVirtualKey("Spec_DatabaseReports",
                                                                       new IKeyDefinition[0],
                                                                       "Raporty z bazy danych",
                                                                       "RAPORTY DB");

/**
 * No default binding. Both text arguments are the same string here, while most keys pass a shorter
 * capitalised label as the second one.
 */
public static final IVirtualKey Spec_ExporDataCataloguer = new TVirtualKey("Spec_ExporDataCataloguer",
                                                                       new IKeyDefinition[0],
                                                                        "Eksport na kolektor",
                                                                        "Eksport na kolektor");



/**
 * Shcut_K01 to Shcut_K12 map codes 112 to 123 in order with only the third flag set. Code = 111 +
 * n; for example, K05 -> 116. Keeping the sequence contiguous keeps that formula valid. Every
 * shortcut passes empty description and label strings.
 */
public static final IVirtualKey Shcut_K01 = new TVirtualKey("Shcut_K01",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(112, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K02 = new TVirtualKey("Shcut_K02",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(113, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K03 = new TVirtualKey("Shcut_K03",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(114, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K04 = new TVirtualKey("Shcut_K04",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(115, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K05 = new TVirtualKey("Shcut_K05",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(116, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K06 = new TVirtualKey("Shcut_K06",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(117, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K07 = new TVirtualKey("Shcut_K07",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(118, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K08 = new TVirtualKey("Shcut_K08",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(119, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K09 = new TVirtualKey("Shcut_K09",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(120, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K10 = new TVirtualKey("Shcut_K10",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(121, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K11 = new TVirtualKey("Shcut_K11",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(122, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K12 = new TVirtualKey("Shcut_K12",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(123, false, false, true)
                                                            }, "", "");

/**
 * Shcut_K13 to Shcut_K24 repeat codes 112 to 123 with the second and third flags set. Code = 99 +
 * n; for example, K13 -> 112 and K24 -> 123.
 */
public static final IVirtualKey Shcut_K13 = new TVirtualKey("Shcut_K13",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(112, false, true, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K14 = new TVirtualKey("Shcut_K14",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(113, false, true, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K15 = new TVirtualKey("Shcut_K15",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(114, false, true, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K16 = new TVirtualKey("Shcut_K16",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(115, false, true, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K17 = new TVirtualKey("Shcut_K17",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(116, false, true, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K18 = new TVirtualKey("Shcut_K18",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(117, false, true, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K19 = new TVirtualKey("Shcut_K19",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(118, false, true, true)
                                                            }, "", "");
public static final IVirtualKey Shcut_K20 = new TVirtualKey("Shcut_K20",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(119, false, true, true)
                                                            }, "", "");
public static final IVirtualKey Shcut_K21 = new TVirtualKey("Shcut_K21",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(120, false, true, true)
                                                            }, "", "");
public static final IVirtualKey Shcut_K22 = new TVirtualKey("Shcut_K22",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(121, false, true, true)
                                                            }, "", "");
public static final IVirtualKey Shcut_K23 = new TVirtualKey("Shcut_K23",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(122, false, true, true)
                                                            }, "", "");
public static final IVirtualKey Shcut_K24 = new TVirtualKey("Shcut_K24",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(123, false, true, true)
                                                            }, "", "");
/**
 * Shcut_K25 to Shcut_K36 repeat codes 112 to 123 with only the second flag set. Code = 87 + n; for
 * example, K25 -> 112 and K36 -> 123. These must not collide with the two groups above. The three
 * flag combinations (third only, second and third, second only) are what separate them.
 */
public static final IVirtualKey Shcut_K25 = new TVirtualKey("Shcut_K25",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(112, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K26 = new TVirtualKey("Shcut_K26",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(113, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K27 = new TVirtualKey("Shcut_K27",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(114, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K28 = new TVirtualKey("Shcut_K28",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(115, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K29 = new TVirtualKey("Shcut_K29",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(116, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K30 = new TVirtualKey("Shcut_K30",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(117, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K31 = new TVirtualKey("Shcut_K31",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(118, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K32 = new TVirtualKey("Shcut_K32",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(119, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K33 = new TVirtualKey("Shcut_K33",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(120, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K34 = new TVirtualKey("Shcut_K34",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(121, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K35 = new TVirtualKey("Shcut_K35",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(122, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K36 = new TVirtualKey("Shcut_K36",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(123, false, true, false)
                                                            }, "", "");

/**
 * Shcut_K37 to Shcut_K40 have no default binding. They exist as names only, with empty definitions
 * and empty texts.
 */
public static final IVirtualKey Shcut_K37 = new TVirtualKey("Shcut_K37", new IKeyDefinition[0], "", "");
public static final IVirtualKey Shcut_K38 = new TVirtualKey("Shcut_K38", new IKeyDefinition[0], "", "");
public static final IVirtualKey Shcut_K39 = new TVirtualKey("Shcut_K39", new IKeyDefinition[0], "", "");
public static final IVirtualKey Shcut_K40 = new TVirtualKey("Shcut_K40", new IKeyDefinition[0], "", "");

/**
 * The single-argument constructor is used here, while most keys spell out three flags.
 */
public static final IVirtualKey Rec_ShowHelp = new TVirtualKey("Rec_ShowHelp", new TKeyDefinition[] {
                                                                   new TKeyDefinition(112)
                                                               }, "Okienko z pomocą", "POMOC");

/**
 * A char literal is widened to its int code, so '1' passes 49. Tab_Sort1 to Tab_Sort4 use the
 * digits '1' to '4' with the second flag set.
 */
public static final IVirtualKey Tab_Sort1 = new TVirtualKey("Tab_Sort1", new TKeyDefinition[] {
                                                                new TKeyDefinition('1', false, true, false)
                                                            }, "", "");
public static final IVirtualKey Tab_Sort2 = new TVirtualKey("Tab_Sort2", new TKeyDefinition[] {
                                                                new TKeyDefinition('2', false, true, false)
                                                            }, "", "");
public static final IVirtualKey Tab_Sort3 = new TVirtualKey("Tab_Sort3", new TKeyDefinition[] {
                                                                new TKeyDefinition('3', false, true, false)
                                                            }, "", "");
public static final IVirtualKey Tab_Sort4 = new TVirtualKey("Tab_Sort4", new TKeyDefinition[] {
                                                                new TKeyDefinition('4', false, true, false)
                                                            }, "", "");

/**
 * Code 87 with the first flag set opens the filter window. The numbered filter windows below use
 * the digit chars with the same flag.
 */
public static final IVirtualKey Tab_InvokeFilterWindow = new TVirtualKey("Tab_InvokeFilterWindow", new TKeyDefinition[] {
                                                                            new TKeyDefinition(87, true, false, false)
                                                                         },
                                                                         "Okno Filtra", "Okno Filtra");

/**
 * Code 120 is passed with all three flags false through the four-argument constructor. Pmt_05 uses
 * 120 through the single-argument constructor.
 */
public static final IVirtualKey Tab_InvokeFastFilter = new TVirtualKey("Tab_InvokeFastFilter", new TKeyDefinition[] {
                                                                           new TKeyDefinition(120, false, false, false)
                                                                       },
                                                                       "Szybki warunek", "Kontekst");

/**
 * Tab_InvokeFilterWindow1 to Tab_InvokeFilterWindow4 use digits '1' to '4' with the first flag
 * set. Tab_Sort uses the same digits with the second flag, and Tab_ClearFilter uses them with the
 * second and third flags. Only the flags separate these three groups.
 */
public static final IVirtualKey Tab_InvokeFilterWindow1 = new TVirtualKey("Tab_InvokeFilterWindow1", new TKeyDefinition[] {
                                                                              new TKeyDefinition('1', true, false, false)
                                                                          },
                                                                          "Okno Filtra1", "Okno Filtra1");

public static final IVirtualKey Tab_InvokeFilterWindow2 = new TVirtualKey("Tab_InvokeFilterWindow2", new TKeyDefinition[] {
                                                                              new TKeyDefinition('2', true, false, false)
                                                                          },
                                                                          "Okno Filtra2", "Okno Filtra2");

public static final IVirtualKey Tab_InvokeFilterWindow3 = new TVirtualKey("Tab_InvokeFilterWindow3", new TKeyDefinition[] {
                                                                              new TKeyDefinition('3', true, false, false)
                                                                          },
                                                                          "Okno Filtra3", "Okno Filtra3");

public static final IVirtualKey Tab_InvokeFilterWindow4 = new TVirtualKey("Tab_InvokeFilterWindow4", new TKeyDefinition[] {
                                                                              new TKeyDefinition('4', true, false, false)
                                                                          },
                                                                          "Okno Filtra4", "Okno Filtra4");

/**
 * Tab_SetFilter1 to Tab_SetFilter4 have no default binding. All four share the same description
 * and label, so only the name identifies each one.
 */
public static final IVirtualKey Tab_SetFilter1 = new TVirtualKey("Tab_SetFilter1", new IKeyDefinition[0],
                                                                 "Dodaj filtr", "Dodaj filtr");

public static final IVirtualKey Tab_SetFilter2 = new TVirtualKey("Tab_SetFilter2", new IKeyDefinition[0],
                                                                 "Dodaj filtr", "Dodaj filtr");
public static final IVirtualKey Tab_SetFilter3 = new TVirtualKey("Tab_SetFilter3", new IKeyDefinition[0],
                                                                 "Dodaj filtr", "Dodaj filtr");

public static final IVirtualKey Tab_SetFilter4 = new TVirtualKey("Tab_SetFilter4", new IKeyDefinition[0],
                                                                 "Dodaj filtr", "Dodaj filtr");


/**
 * Tab_ClearFilter1 to Tab_ClearFilter4 use digits '1' to '4' with the second and third flags set.
 * All four share one description and label.
 */
public static final IVirtualKey Tab_ClearFilter1 = new TVirtualKey("Tab_ClearFilter1", new TKeyDefinition[] {
                                                                       new TKeyDefinition('1', false, true, true)
                                                                   },
                                                                   "Usuń filtry", "Usuń filtry");

public static final IVirtualKey Tab_ClearFilter2 = new TVirtualKey("Tab_ClearFilter2", new TKeyDefinition[] {
                                                                       new TKeyDefinition('2', false, true, true)
                                                                   },
                                                                   "Usuń filtry", "Usuń filtry");
public static final IVirtualKey Tab_ClearFilter3 = new TVirtualKey("Tab_ClearFilter3", new TKeyDefinition[] {
                                                                       new TKeyDefinition('3', false, true, true)
                                                                   },
                                                                   "Usuń filtry", "Usuń filtry");
public static final IVirtualKey Tab_ClearFilter4 = new TVirtualKey("Tab_ClearFilter4", new TKeyDefinition[] {
                                                                       new TKeyDefinition('4', false, true, true)
                                                                   },
                                                                   "Usuń filtry", "Usuń filtry");


/**
 * Code 10 (Enter, per the class header) through the single-argument constructor.
 */
public static final IVirtualKey Pmt_Cash = new TVirtualKey("Pmt_Cash", new TKeyDefinition[] {
                                                               new TKeyDefinition(10)
                                                           }, "Zapłata gotówką", "GOTÓWKA");

/**
 * Pmt_01 to Pmt_08 map codes 116 to 123 in order through the single-argument constructor. Code =
 * 115 + n; for example, Pmt_03 -> 118. The description number is n + 1 because cash counts as the
 * first payment form, so Pmt_01 is described as the second form. These keys pass an empty label.
 */
public static final IVirtualKey Pmt_01 = new TVirtualKey("Pmt_01", new TKeyDefinition[] {
                                                             new TKeyDefinition(116)
                                                         }, "Zapłata 2 formą płatności", "");

public static final IVirtualKey Pmt_02 = new TVirtualKey("Pmt_02", new TKeyDefinition[] {
                                                             new TKeyDefinition(117)
                                                         }, "Zapłata 3 formą płatności", "");

public static final IVirtualKey Pmt_03 = new TVirtualKey("Pmt_03", new TKeyDefinition[] {
                                                             new TKeyDefinition(118)
                                                         }, "Zapłata 4 formą płatności", "");

public static final IVirtualKey Pmt_04 = new TVirtualKey("Pmt_04", new TKeyDefinition[] {
                                                             new TKeyDefinition(119)
                                                         }, "Zapłata 5 formą płatności", "");

public static final IVirtualKey Pmt_05 = new TVirtualKey("Pmt_05", new TKeyDefinition[] {
                                                             new TKeyDefinition(120)
                                                         }, "Zapłata 6 formą płatności", "");

public static final IVirtualKey Pmt_06 = new TVirtualKey("Pmt_06", new TKeyDefinition[] {
                                                             new TKeyDefinition(121)
                                                         }, "Zapłata 7 formą płatności", "");

public static final IVirtualKey Pmt_07 = new TVirtualKey("Pmt_07", new TKeyDefinition[] {
                                                             new TKeyDefinition(122)
                                                         }, "Zapłata 8 formą płatności", "");

public static final IVirtualKey Pmt_08 = new TVirtualKey("Pmt_08", new TKeyDefinition[] {
                                                             new TKeyDefinition(123)
                                                         }, "Zapłata 9 formą płatności", "");
/**
 * Pmt_09 and Pmt_10 have no default binding. Their description numbers continue the n + 1 rule: 10
 * and 11.
 */
public static final IVirtualKey Pmt_09 = new TVirtualKey("Pmt_09", new IKeyDefinition[0],
                                                            "Zapłata 10 formą płatności", "");

public static final IVirtualKey Pmt_10 = new TVirtualKey("Pmt_10", new IKeyDefinition[0],
                                                            "Zapłata 11 formą płatności", "");

/**
 * No binding and empty texts, so this key carries nothing but its name.
 */
public static final IVirtualKey Oth_ScanMagneticCard = new TVirtualKey("Oth_ScanMagneticCard",
                                                                       new IKeyDefinition[0], "", "");

/**
 * The char 'Z' is widened to its int code, with the first flag set.
 */
public static final IVirtualKey Btn_ReceiptRefund = new TVirtualKey("Btn_ReceiptRefund", new TKeyDefinition[] {
                                                                        new TKeyDefinition('Z', true, false, false)
                                                                    },
                                                                    "Zwrot do paragonu", "ZWROT DO PARAGONU");

/**
 * These selection keys pass all three flags false through the four-argument constructor, unlike
 * the single-argument form used elsewhere.
 */
public static final IVirtualKey Btn_ReceiptRefund_Select_Receipt = new TVirtualKey("Btn_ReceiptRefund_Select_Receipt", new TKeyDefinition[] {
                                                                                       new TKeyDefinition('!', false, false, false)
                                                                                   },
                                                                                   "Wybierz paragon", "WYBIERZ PARAGON");

public static final IVirtualKey Btn_ReceiptRefund_Select_Item = new TVirtualKey("Btn_ReceiptRefund_Select_Item", new TKeyDefinition[] {
                                                                                    new TKeyDefinition(' ', false, false, false)
                                                                                },
                                                                                "Wybierz towar", "WYBIERZ TOWAR");

/**
 * The character is passed exactly as written, widened to its int code.
 */
public static final IVirtualKey Btn_ReceiptRefund_Select_Item_All = new TVirtualKey("Btn_ReceiptRefund_Select_Item_All", new TKeyDefinition[] {
                                                                                        new TKeyDefinition('\u009b', false, false, false)
                                                                                    },
                                                                                    "Wybierz wszystko", "WYBIERZ WSZYSTKO");

/**
 * Code 127 with all flags false.
 */
public static final IVirtualKey Btn_ReceiptRefund_Unselect_Item_All = new TVirtualKey("Btn_ReceiptRefund_Unselect_Item_All", new TKeyDefinition[] {
                                                                                          new TKeyDefinition(127, false, false, false)
                                                                                      },
                                                                                      "Odznacz wszystko", "ODZNACZ WSZYSTKO");

/**
 * The char 'j' is widened to its int code through the single-argument constructor.
 */
public static final IVirtualKey Btn_ReceiptRefund_Set_Quantity = new TVirtualKey("Btn_ReceiptRefund_Set_Quantity", new TKeyDefinition[] {
                                                                                     new TKeyDefinition('j')
                                                                                 },
                                                                                 "Podanie ilości towaru", "ILOŚĆ");

/**
 * 'F' with the first flag opens the receipt invoice. Btn_InvoiceVAT adds the second flag to the
 * same key, so the flags alone separate the two.
 */
public static final IVirtualKey Btn_Invoice = new TVirtualKey("Btn_Invoice", new TKeyDefinition[] {
                                                                  new TKeyDefinition('F', true, false, false)
                                                              },
                                                              "Faktura do paragonu", "FAKTURA DO PARAGONU");

public static final IVirtualKey Btn_InvoiceVAT = new TVirtualKey("Btn_InvoiceVAT", new TKeyDefinition[] {
                                                                     new TKeyDefinition('F', true, true, false)
                                                                 },
                                                                 "Faktura VAT", "FAKTURA VAT");

/**
 * These rule buttons use letters with only the second flag set. Their labels are the upper-cased
 * field names rather than display text.
 */
public static final IVirtualKey Btn_AddNewRule = new TVirtualKey("Btn_AddNewRule", new TKeyDefinition[] {
                                                                     new TKeyDefinition('D', false, true, false)
                                                                 },
                                                                 "Dodaj Warunek", "BTN_ADDNEWRULE");
public static final IVirtualKey Btn_RemoveAllRules = new TVirtualKey("Btn_RemoveAllRules", new TKeyDefinition[] {
                                                                         new TKeyDefinition('U', false, true, false)
                                                                     },
                                                                     "Usuń warunki", "BTN_REMOVEALLRULES");
public static final IVirtualKey Btn_OverwriteRules = new TVirtualKey("Btn_OverwriteRules", new TKeyDefinition[] {
                                                                         new TKeyDefinition('N', false, true, false)
                                                                     },
                                                                     "Nadpisz warunek", "BTN_OVERWRITERULES");

/**
 * The label repeats the upper-cased field name, like the rule buttons above it.
 */
public static final IVirtualKey Btn_SwitchLoginMode = new TVirtualKey("Btn_SwitchLoginMode", new TKeyDefinition[] {
                                                                         new TKeyDefinition('K', true, false, false)
                                                                     },
                                                                     "Zmień tryb logowania", "BTN_SWITCHLOGINMODE"); 

}
