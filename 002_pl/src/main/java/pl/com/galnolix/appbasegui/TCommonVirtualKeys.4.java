package pl.com.galnolix.appbasegui;
import java.awt.event.KeyEvent;

import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;

/**
 * Definicje wirtualnych klawiszy.
 * Definicje wirtualnych klawiszy specyficzne dla aplikacji powinny się znajdować
 * w klasie pochodnej po tej klasie. Da się w ten sposób uniknąć ewentualnych
 * różnic logicznych w definicjach poszczegolnych klawiszy pomiędzy aplikacjami.
 * Dodatkowo pochodna klasa może rozszerzyć zestaw klawiszy o klawisze specyficzne
 * dla danej aplikacji.
 *
 */
public class TCommonVirtualKeys {
   /**
    * Klawisz &quot;strzałka w dół&quot;.
    */
   public static final IVirtualKey Btn_Down = createVirtualKey
           (
              "Btn_Down",
              new IKeyDefinition[]{
                 createKeyDefinition(KeyEvent.VK_DOWN,false,false,false)
              },
              "down",
         "BTN_DOWN"
           );
   
   /**
    * Klawisz &quot;strzałka w górę&quot;.
    */
   public static final IVirtualKey Btn_Up = createVirtualKey
           (
              "Btn_Up",
              new IKeyDefinition[]{
                 createKeyDefinition(KeyEvent.VK_UP,false,false,false)
              },
              "up",
         "BTN_UP"
           );
   
   /**
    * Klawisz &quot;strzałka w lewo&quot;.
    */
   public static final IVirtualKey Btn_Left = createVirtualKey
           (
              "Btn_Left",
              new IKeyDefinition[]{
                 createKeyDefinition(KeyEvent.VK_LEFT,false,false,false)
              },
              "down",
         "BTN_LEFT"
           );
   
   /**
    * Klawisz &quot;strzałka w prawo&quot;.
    */
   public static final IVirtualKey Btn_Right = createVirtualKey
           (
              "Btn_Right",
              new IKeyDefinition[]{
                 createKeyDefinition(KeyEvent.VK_RIGHT,false,false,false)
              },
              "up",
         "BTN_RIGHT"
           );
   
   /**
    * Klawisz &quot;page up&quot;.
    */
   public static final IVirtualKey Btn_PgUp = createVirtualKey
           (
              "Btn_PgUp",
              new IKeyDefinition[]{
                 createKeyDefinition(KeyEvent.VK_PAGE_UP,false,false,false)
              },
              "up",
         "BTN_PGUP"
           );
   
   /**
    * Klawisz &quot;page down&quot;.
    */
   public static final IVirtualKey Btn_PgDown = createVirtualKey
           (
              "Btn_PgDown",
              new IKeyDefinition[]{
                 createKeyDefinition(KeyEvent.VK_PAGE_DOWN,false,false,false)
              },
              "up",
         "BTN_PGDOWN"
           );
   
   /**
    * Klawisz &quot;Print Invoice to Receipt&quot;.
    */
   public static final IVirtualKey Btn_Print_Invoice = new TVirtualKey
           (
              "Btn_Print_Invoice",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_E,true,false,false)
              },
              "Wydruk faktury do paragonu",
         "WYDRUK FAKTURY DO PARAGONU"
           );
      
   /**
    * Klawisz &quot;Bilet lotniczy&quot;.
    */
   public static final IVirtualKey Btn_BiletLotniczy = new TVirtualKey
           (
              "Btn_BiletLotniczy",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_L,false,true,false)
              },
              "Bilet lotniczy",
       "BILET LOTNICZY"
           );
   
   /**
    * Klawisz &quot;Print Refund to Receipt&quot;.
    */
   public static final IVirtualKey Btn_Print_ReceiptRefund = new TVirtualKey
           (
              "Btn_PrintReceiptRefund",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_D,true,false,false)
              },
              "Wydruk zwrotu do paragonu",
         "WYDRUK ZWROTU DO PARAGONU"
           );
   
   /**
    * Klawisz &quot;RePrint Invoice to Receipt&quot;.
    */
   public static final IVirtualKey Btn_RePrint_Invoice = new TVirtualKey
           (
              "Btn_RePrint_Invoice",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_E,true,false,false)
              },
              "Ponowny wydruk faktury do paragonu",
         "PONOWNY WYDRUK FAKTURY DO PARAGONU"
           );
   
   /**
    * Klawisz &quot;RePrint InvoiceVAT&quot;.
    */
   public static final IVirtualKey Btn_RePrint_InvoiceVAT = new TVirtualKey
           (
              "Btn_RePrint_InvoiceVAT",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_V,true,true,false)
              },
              "Ponowny wydruk faktury VAT",
         "PONOWNY WYDRUK FAKTURY VAT"
           );
   
   /**
    * Klawisz &quot;RePrint WZ&quot;.
    */
   public static final IVirtualKey Btn_RePrint_WZ = new TVirtualKey
           (
              "Btn_RePrint_WZ",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_W,true,true,false)
              },
              "Ponowny wydruk WZ",
         "PONOWNY WYDRUK WZ"
           );
   
   /**
    * Klawisz &quot;RePrint PayIn PayOut&quot;.
    */
   public static final IVirtualKey Btn_RePrint_PayInPayOut = new TVirtualKey
           (
              "Btn_RePrint_PayInPayOut",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_P,true,true,false)
              },
              "Ponowny wydruk wpłaty wypłaty",
         "PONOWNY WYDRUK WPŁATY WYPŁATY"
           );
   
   /**
    * Klawisz &quot;RePrint RefundInvoice to Receipt&quot;.
    */
   public static final IVirtualKey Btn_RePrint_RefundInvoice = new TVirtualKey
           (
              "Btn_RePrint_RefundInvoice",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_E,true,true,true)
              },
              "Ponowny wydruk faktury do zwrotu",
         "PONOWNY WYDRUK FAKTURY DO ZWROTU"
           );
   
   /**
    * Klawisz &quot;New RefundInvoice&quot;.
    */
   public static final IVirtualKey Btn_New_RefundInvoice = new TVirtualKey
           (
              "Btn_New_RefundInvoice",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_E,true,true,false)
              },
              "Faktura do zwrotu",
         "FAKTURA DO ZWROTU"
           );
   
   /**
    * Klawisz &quot;RePrint Refund to Receipt&quot;.
    */
   public static final IVirtualKey Btn_RePrint_ReceiptRefund = new TVirtualKey
           (
              "Btn_RePrintReceiptRefund",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_D,true,false,false)
              },
              "Ponowny wydruk zwrotu do paragonu",
         "PONOWNY WYDRUK ZWROTU DO PARAGONU"
           );
   
   /**
    * Klawisz &quot;List WZ&quot;.
    */
   public static final IVirtualKey Btn_List_WZ = new TVirtualKey
           (
              "Btn_List_WZ",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_W,true,false,false)
              },
              "Lista WZ",
         "Lista WZ"
           );
   
   /**
    * Klawisz &quot;List Receipt&quot;.
    */
   public static final IVirtualKey Btn_List_Receipt = new TVirtualKey
           (
              "Btn_List_Receipt",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_R,true,false,false)
              },
              "Lista paragonów",
         "Lista paragonów"
           );
   
   /**
    * Klawisz &quot;Save as Default&quot;.
    */
   public static final IVirtualKey Btn_SaveAsDefault = new TVirtualKey
           (
                 "Btn_SaveAsDefault",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F2,true,false,false)
                 },
                 "Zapisz jako domyślny",
         "Zapisz"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z paragonem&quot;.
    */
   public static final IVirtualKey Btn_ReceiptTab = new TVirtualKey
           (
                 "Btn_ReceiptTab",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F1,false,true,false)
                 },
                 "Przejście na zakładkę z paragonem",
         "PRZEJŚCIE NA ZAKŁADKĘ Z PARAGONEM"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z lastReceipt&quot;.
    */
   public static final IVirtualKey Btn_LastReceiptTab = new TVirtualKey
           (
                 "Btn_LastReceiptTab",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F10,false,true,false)
                 },
                 "Przejście na zakładkę z ostatnim paragonem",
         "PRZEJŚCIE NA ZAKŁADKĘ Z OSTATNIM PARAGONEM"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z danymi klienta&quot;.
    */
   public static final IVirtualKey Btn_TabCustomerData = new TVirtualKey
           (
                 "Btn_TabCustomerData",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F2,false,true,false)
                 },
                 "Przejście na zakładkę z kodem",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KODEM"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z listą produktów&quot;.
    */
   public static final IVirtualKey Btn_TabItemsList = new TVirtualKey
           (
                 "Btn_TabItemsList",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F3,false,true,false)
                 },
                 "Przejście na zakładkę z listą produktów",
         "PRZEJŚCIE NA ZAKŁADKĘ Z LISTĄ PRODUKTÓW"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z listą produktów wg kategorii&quot;.
    */
   public static final IVirtualKey Btn_TabCategoryList = new TVirtualKey
           (
                 "Btn_TabCategoryList",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F4,false,true,false)
                 },
                 "Przejście na zakładkę z listą produktów wg kategorii",
         "PRZEJŚCIE NA ZAKŁADKĘ Z LISTĄ PRODUKTÓW WG KATEGORII"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z przyciskami specjalnymi&quot;.
    */
   public static final IVirtualKey Btn_TabSpecialFunctions = new TVirtualKey
           (
                 "Btn_TabSpecialFunctions",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F5,false,true,false)
                 },
                 "Przejście na zakładkę z przyciskami specjalnymi",
         "PRZEJŚCIE NA ZAKŁADKĘ Z PRZYCISKAMI SPECJALNYMI"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z panelami szybkiej sprzedaży&quot;.
    */
   public static final IVirtualKey Btn_TabShcutPanels = new TVirtualKey
           (
                 "Btn_TabShcutPanels",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F6,false,true,false)
                 },
                 "Przejście na zakładkę z panelami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z PANELAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton0 = new TVirtualKey
           (
                 "Btn_TabsShcutButton0",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F1,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton1 = new TVirtualKey
           (
                 "Btn_TabsShcutButton1",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F2,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton2 = new TVirtualKey
           (
                 "Btn_TabsShcutButton2",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F3,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton3 = new TVirtualKey
           (
                 "Btn_TabsShcutButton3",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F4,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton4 = new TVirtualKey
           (
                 "Btn_TabsShcutButton4",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F5,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton5 = new TVirtualKey
           (
                 "Btn_TabsShcutButton5",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F6,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton6 = new TVirtualKey
           (
                 "Btn_TabsShcutButton6",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F7,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton7 = new TVirtualKey
           (
                 "Btn_TabsShcutButton7",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F8,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton8 = new TVirtualKey
           (
                 "Btn_TabsShcutButton8",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F9,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton9 = new TVirtualKey
           (
                 "Btn_TabsShcutButton9",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F10,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami funkcyjnymi&quot;.
    */
   public static final IVirtualKey Btn_TabReceiptButtons = new TVirtualKey
           (
                 "Btn_TabReceiptButtons",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F7,false,true,false)
                 },
                 "Przejście na zakładkę z klawiszami funkcyjnymi",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI FUNKCYJNYMI"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę Moje Rachunki&quot;.
    */
   public static final IVirtualKey Btn_TabBills = new TVirtualKey
           (
                 "Btn_TabBills",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F8,false,true,false)
                 },
                 "Przejście na zakładkę Moje Rachunki",
         "PRZEJŚCIE NA ZAKŁADKĘ MOJE RACHUNKI"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami numerycznymi&quot;.
    */
   public static final IVirtualKey Btn_TabBarcodeSearching = new TVirtualKey
           (
                 "Btn_TabBarcodeSearching",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F9,false,true,false)
                 },
                 "Przejście na zakładkę z klawiszami numerycznymi",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI NUMERYCZNYMI"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z zamrożonymi rachunkami&quot;.
    */
   public static final IVirtualKey Btn_TabForozenReceipts = new TVirtualKey
           (
                 "Btn_TabForozenReceipts",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F10,false,true,false)
                 },
                 "Przejście na zakładkę z zamrożonymi rachunkami",
         "PRZEJŚCIE NA ZAKŁADKĘ Z ZAMROŻONYMI RACHUNKAMI"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z graficzną prezentacją sali&quot;.
    */
   public static final IVirtualKey Btn_TabGraphicRoom = new TVirtualKey
           (
                 "Btn_TabGraphicRoom",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F11,false,true,false)
                 },
                 "Przejście na zakładkę z graficzną prezentacją sali",
         "PRZEJŚCIE NA ZAKŁADKĘ Z GRAFICZNĄ PREZENTACJĄ SALI"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę domyślną&quot;.
    */
   public static final IVirtualKey Btn_DefaultTab = new TVirtualKey
           (
                 "Btn_DefaultTab",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F12,false,true,false)
                 },
                 "Przejście na zakładkę domyślną",
         "PRZEJŚCIE NA ZAKŁADKĘ DOMYŚLNĄ"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab1 = new TVirtualKey
           (
                 "Btn_FastJumpToTab1",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F1,true,true,false)
                 },
                 "Przejście na zakładkę nr:1",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:1"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab2 = new TVirtualKey
           (
                 "Btn_FastJumpToTab2",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F2,true,true,false)
                 },
                 "Przejście na zakładkę nr:2",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:2"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab3 = new TVirtualKey
           (
                 "Btn_FastJumpToTab3",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F3,true,true,false)
                 },
                 "Przejście na zakładkę nr:3",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:3"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab4 = new TVirtualKey
           (
                 "Btn_FastJumpToTab4",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F4,true,true,false)
                 },
                 "Przejście na zakładkę nr:4",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:4"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab5 = new TVirtualKey
           (
                 "Btn_FastJumpToTab5",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F5,true,true,false)
                 },
                 "Przejście na zakładkę nr:5",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:5"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab6 = new TVirtualKey
           (
                 "Btn_FastJumpToTab6",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F6,true,true,false)
                 },
                 "Przejście na zakładkę nr:6",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:6"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab7 = new TVirtualKey
           (
                 "Btn_FastJumpToTab7",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F7,true,true,false)
                 },
                 "Przejście na zakładkę nr:7",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:7"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab8 = new TVirtualKey
           (
                 "Btn_FastJumpToTab8",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F8,true,true,false)
                 },
                 "Przejście na zakładkę nr:8",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:8"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab9 = new TVirtualKey
           (
                 "Btn_FastJumpToTab9",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F9,true,true,false)
                 },
                 "Przejście na zakładkę nr:9",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:9"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab10 = new TVirtualKey
           (
                 "Btn_FastJumpToTab10",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F10,true,true,false)
                 },
                 "Przejście na zakładkę nr:10",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:10"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab11 = new TVirtualKey
           (
                 "Btn_FastJumpToTab11",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F11,true,true,false)
                 },
                 "Przejście na zakładkę nr:11",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:11"
           );

   /**
    * Klawisz &quot;Przegladarka www&quot;.
    */
   public static final IVirtualKey Btn_WebBrowser = new TVirtualKey
           (
                   "Btn_WebBrowser",
                   new TKeyDefinition[]{
                      new TKeyDefinition(KeyEvent.VK_W,true,false,false)
                   },
                   "Przeglądarka WWW",
           "PRZEGLĄDARKA WWW"
           );

    /**
    * Klawisz &quot;Dodatkowy kasjer&quot;.
    */
   public static final IVirtualKey Btn_ExtOperator = new TVirtualKey
           (
                   "Btn_ExtOperator",
                   new TKeyDefinition[]{
                      new TKeyDefinition(KeyEvent.VK_X,true,false,false)
                   },
                   "Dodatkowy kasjer",
           "DODATKOWY KASJER"
           );
   
     /**
    * Klawisz &quot;Wydruk raportu zmiany&quot;.
    */
   public static final IVirtualKey Btn_ReprintShiftReport = new TVirtualKey
           (
                 "Btn_ReprintShiftReport",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F4,true,false,false)
                 },
                 "Wydruk raportu zmiany",
         "WYDRUK RAPORTU ZMIANY"
           );
   /**
    * Klawisz &quot;Drukuj raport&quot;.
    */
   public static final IVirtualKey Btn_PrintReport = new TVirtualKey
           (
                 "Btn_FastJumpToTab4",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F4,false,false,false)
                 },
                 "Przejście na zakładkę nr:4",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:4"
           );  

  /**
    * Klawisz &quot;Drukarka kuchenna&quot;.
    */
   public static final IVirtualKey Btn_KitchenPrinter = new TVirtualKey
           (
                 "Btn_KitchenPrinter",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_K,true,false,false)
                 },
                 "Drukarka Kuchenna",
         "DRUKARKA KUCHENNA"
           );
   /**
    * Klawisz &quot;Zmiana kolejności wydruku w drukarkach kuchennych&quot;.
    */
   public static final IVirtualKey Btn_KitchenItemOrder = new TVirtualKey
           (
                 "Btn_KitchenItemOrder",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_I,true,false,false)
                 },
                 "Kolejność wydruku potraw",
         "KOLEJNOŚĆ WYDRUKU POTRAW"
           ); 

    /**
    * Klawisz &quot;Wydruk danych dokumentu&quot;.
    */
   public static final IVirtualKey Btn_PrintA4 = new TVirtualKey ("Btn_PrintA4",
           new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_P,true,false,false)},
           "Drukuj","Drukuj");
   
   /**
    * Petrol_Dispenser_01 to Petrol_Dispenser_04 are the only keys here bound to a digit key. They
    * are also the only ones built with the last TKeyDefinition flag set and both of the other two
    * flags cleared. By the pattern of the other entries, the first string is the key's identifier,
    * the second its long Polish description and the third a short label, here "D1". That label is
    * much shorter than the upper-case captions used elsewhere in this class.
    */
   public static final IVirtualKey Petrol_Dispenser_01 = new TVirtualKey ("Petrol_Dispenser_01",
           new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_1,false,false,true)},
           "Dystrybutor 1","D1");
   
   /**
    * Dispenser 2 follows the same scheme as dispenser 1. The identifier "Petrol_Dispenser_02" and
    * the label "D2" both match VK_2, with only the last flag set.
    */
   public static final IVirtualKey Petrol_Dispenser_02 = new TVirtualKey ("Petrol_Dispenser_02",
           new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_2,false,false,true)},
           "Dystrybutor 2","D2");
   
   /**
    * Dispenser 3 uses VK_3 with only the last flag set. The identifier and the label "D3" both
    * carry the same number as the key, following the rule stated above for dispenser 1.
    */
   public static final IVirtualKey Petrol_Dispenser_03 = new TVirtualKey ("Petrol_Dispenser_03",
           new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_3,false,false,true)},
           "Dystrybutor 3","D3");
   
   /**
    * Dispenser 4 is the last one defined, bound to VK_4 with only the last flag set. Its label is
    * "D4".
    */
   public static final IVirtualKey Petrol_Dispenser_04 = new TVirtualKey ("Petrol_Dispenser_04",
           new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_4,false,false,true)},
           "Dystrybutor 4","D4");
      
}
