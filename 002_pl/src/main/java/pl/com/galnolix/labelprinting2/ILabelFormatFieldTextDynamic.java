package pl.com.galnolix.labelprinting2;

/**
 * Interfejs etykiety -  dynamiczne pole tekstowe.
 */

public interface ILabelFormatFieldTextDynamic extends ILabelFormatFieldBase {

  // Enum odwołanie dynamiczne do pola
  public static enum EFieldDynamicRef {
    /**
     * The order of these constants fixes their ordinal values, so new references should be added
     * only at the end if ordinals are stored or compared anywhere.
     */
    REF_NONE, // Brak
    // KARTA PRODUKTU
    REF_PRODUCT_NAME, // Artykuł / karta produktu: nazwa
    REF_PRODUCT_NAME_SHORT, // Artykuł / karta produktu: nazwa skrócona
    REF_PRODUCT_BARCODE, // Artykuł / karta produktu: kod kreskowy (EAN)
    REF_PRODUCT_PRICE_1, // Artykuł / karta produktu: cena 1 (detal)
    REF_PRODUCT_PRICE_2, // Artykuł / karta produktu: cena 2 (hurt)
    REF_PRODUCT_PRICE_3, // Artykuł / karta produktu: cena 3 (netto)
    REF_PRODUCT_PRICE_4, // Artykuł / karta produktu: cena 4 (dodatkowa)
    REF_PRODUCT_PRICE_PURCHASE, // Artykuł / karta produktu: cena zakupu
    REF_PRODUCT_DESCRIPTION_1, // Artykuł / karta produktu: opis 1 (ogólny)
    REF_PRODUCT_DESCRIPTION_2, // Artykuł / karta produktu: opis 2 (techniczny)
    REF_PRODUCT_SUPPLIER_NAME, // Artykuł / karta produktu: nazwa dostawcy
    REF_PRODUCT_SUPPLIER_CODE, // Artykuł / karta produktu: kod u dostawcy
    REF_DATE_CURRENT, // Data bieżąca
    REF_DOC_DATE, // Dokument: Data wystawienia
    REF_PRODUCT_TIME_EXPIRY, // Artykuł / karta produktu: jednostki czasu definicji dynamicznej daty ważności
    REF_PRODUCT_UNIT_NAME, // Artykuł / karta produktu: nazwa grupy jednostek czasu
    REF_PRODUCT_PRICE_PER_UNIT, // Artykuł / karta produktu: cena za jednostkę (1)
    REF_PRODUCT_MANUFACTURER_NAME, // Artykuł / karta produktu: nazwa producenta
    REF_PRODUCT_MANUFACTURER_CODE, // Artykuł / karta produktu: kod u producenta
    REF_PRODUCT_PKWIU, // Artykuł / karta produktu: PKWiU
    REF_PRODUCT_INDEX, // Artykuł / karta produktu: indeks wewnętrzny
    REF_PRODUCT_DESCRIPTION_3, // Artykuł / karta produktu: opis 3 (techniczny)
    REF_PRODUCT_DESCRIPTION_4, // Artykuł / karta produktu: opis 4 (techniczny)
    REF_PRODUCT_NOTES, // Artykuł / karta produktu: uwagi
    REF_PRODUCT_PRICE_1_CURR, // Artykuł / karta produktu: cena detaliczna (1) w walucie
    /**
     * Falls back to retail price 1 when the document has no foreign currency.
     */
    REF_CURR_RATE, // Waluta obca na dokumencie - kurs aktualny. Jeśli nie ma podanej waluty obcej cena 1 detal
    REF_PRODUCT_PROPERTY_1, // Artykuł / karta produktu: cecha 1 (kod)
    REF_PRODUCT_PROPERTY_2, // Artykuł / karta produktu: cecha 2 (kod)
    REF_PRODUCT_DATE_EXPIRY, // Artykuł / karta produktu: bezwzględna data ważności
    REF_DOC_NUMBER, // Dokument: wypełniany numerem dokumentu
    REF_DOC_APPLIESTO, // Dokument: wypełniany kontrahentem
    REF_PRODUCT_BATCH_QUANTITY, // Artykuł / karta produktu: wielkość przesyłki zbiorczej
    REF_PRODUCT_PRICE_2_PER_UNIT, // Artykuł / karta produktu: cena za jednostkę (2)
    REF_PRODUCT_PRICE_3_PER_UNIT, // Artykuł / karta produktu: cena za jednostkę (3)
    REF_TIME_CURRENT, // Czas bieżący
    REF_PRODUCT_NAME_SHORT_ADD, // Artykuł / karta produktu: informacja dodatkowa dla drukowanej etykiety (nazwa skrócona)
    REF_PRODUCT_BARCODE_ADD, // Artykuł / karta produktu: informacja dodatkowa dla drukowanej etykiety (kod kreskowy)
    REF_PRODUCT_PRICE_1_NETTO, // Artykuł / karta produktu: cena netto 1 (detal)
    REF_PRODUCT_PRICE_2_NETTO, // Artykuł / karta produktu: cena netto 2 (hurt)
    REF_PRODUCT_PRICE_3_NETTO, // Artykuł / karta produktu: cena netto 3 (netto)
    REF_PRODUCT_PRICE_4_NETTO, // Artykuł / karta produktu: cena netto 4 (dodatkowa)
    REF_PRODUCT_PRICE_PER_UNIT_NETTO, // Artykuł / karta produktu: cena za jednostkę (1) netto
    REF_PRODUCT_PRICE_2_PER_UNIT_NETTO, // Artykuł / karta produktu: cena za jednostkę (2) netto
    REF_PRODUCT_PRICE_3_PER_UNIT_NETTO, // Artykuł / karta produktu: cena za jednostkę (3) netto
    REF_PRODUCT_PRICE_4_PER_UNIT_NETTO, // Artykuł / karta produktu: cena za jednostkę (4) netto
    REF_PRODUCT_PRICE_4_PER_UNIT, // Artykuł / karta produktu: cena za jednostkę (4)
    REF_NALEZNOSC_PRICE_1, // Należność: cena 1
    REF_NALEZNOSC_PRICE_2, // Należność: cena 2
    REF_NALEZNOSC_PRICE_3, // Należność: cena 3
    REF_NALEZNOSC_PRICE_4, // Należność: cena 4
    REF_NALEZNOSC_PRICE_ZAK, // Należność: cena zakupu
    REF_NALEZNOSC_PRICE_1_NETTO, // Należność: cena 1 netto
    REF_NALEZNOSC_PRICE_2_NETTO, // Należność: cena 2 netto
    REF_NALEZNOSC_PRICE_3_NETTO, // Należność: cena 3 netto
    REF_NALEZNOSC_PRICE_4_NETTO, // Należność: cena 4 netto
    REF_NALEZNOSC_PRICE_ZAK_NETTO, // Należność: cena zakupu netto
    REF_NAZWA_ASORTYMENTU, // Nazwa asortymentu
    REF_NAZWA_KATEGORII, // Nazwa kategorii
    REF_NAZWA_PRODUCENTA, // Nazwa producenta
    REF_NOWOSC, // Pole opisowe określające czy to nowość
    REF_ID_PARTII, // ID Partii
    REF_NUMER_PARTII, // Numer Partii
    REF_NUMER_DOSTAWY, // Numer Dostawy
    REF_DATA_DOSTAWY, // Data Dostawy
    REF_DATA_WAZNOSCI, // Data Ważności
    REF_CENA_ZAKUPU_Z_PARTII, // Cena zakupu z partii
    REF_STAWKA_Z_PARTII, // Stawka VAT partii
    REF_ILOSC_DOSTARCZONA_PARTII, // Ilość Dostarczona
    REF_ILOSC_POZOSTALA_PARTII, // Ilość Pozostała
    REF_OPIS1_PARTII, // Opis Dodatkowy opis 1
    REF_OPIS2_PARTII, // Opis Dodatkowy opis 2
    REF_OPIS3_PARTII, // Opis Dodatkowy opis 3
    REF_OPIS4_PARTII, // Opis Dodatkowy opis 4
    REF_DATA_KURSU_EURO, // Data ważności kursu EURO (dla drukowanej etykiety)
    REF_NAZWA_WALUTY, // Nazwa waluty
    REF_KOD_WALUTY, // Kod waluty
    REF_KURS_WALUTY, // Kurs waluty
    REF_DATA_KURSU, // Data kursu waluty
    REF_CENA_DET_W_WAL_NETTO, // Cena detaliczna {netto}
    REF_CENA_HURT_W_WAL_NETTO, // Cena hurtowa {netto}
    REF_CENA_NOC_W_WAL_NETTO, // Cena NoClass {netto}
    REF_CENA_DOD_W_WAL_NETTO, // Cena dodatkowa {netto}
    REF_CENA_ZAK_W_WAL_NETTO, // Cena zakupu {netto}
    REF_CENA_DET_W_WAL_BRUTTO, // Cena detaliczna {brutto}
    REF_CENA_HURT_W_WAL_BRUTTO, // Cena hurtowa {brutto}
    REF_CENA_NOC_W_WAL_BRUTTO, // Cena NoClass {brutto}
    REF_CENA_DOD_W_WAL_BRUTTO, // Cena dodatkowa {brutto}
    REF_CENA_ZAK_W_WAL_BRUTTO, // Cena zakupu {brutto}
    REF_PRZEZNACZENIE_UE, // Przeznaczenie w UE
    REF_PRZEZNACZENIE_POZA_UE, // Przeznaczenie poza UE
    REF_ZNACZNIK_AKCYZOWY, // Znacznik akcyzowy
    REF_KOD_CN_1, // Kod CN 1
    REF_KOD_CN_2, // Kod CN 2
    REF_KOD_CN_3, // Kod CN 3
    REF_GRUPA_AKCYZOWA_1, // Grupa akcyzowa towaru (procentowa)
    REF_GRUPA_AKCYZOWA_2, // Grupa akcyzowa towaru (stopień blg.)
    REF_GRUPA_AKCYZOWA_3, // Grupa akcyzowa towaru (kwotowa)
    REF_ZAWARTOSC_ALKOHOLU_1, // Zawartość alkoholu 1
    REF_ZAWARTOSC_ALKOHOLU_2, // Zawartość alkoholu 2
    REF_ZAWARTOSC_ALKOHOLU_3, // Zawartość alkoholu 3
    REF_STOPIEN_PLATO_1, // Stopień plato 1
    REF_STOPIEN_PLATO_2, // Stopień plato 2
    REF_STOPIEN_PLATO_3, // Stopień plato 3
    REF_WARTOSC_OPALOWA_1, // Wartość opałowa 1
    REF_WARTOSC_OPALOWA_2, // Wartość opałowa 2
    REF_WARTOSC_OPALOWA_3, // Wartość opałowa 3
    REF_CENA_MAX_1, // Cena maksymalna 1
    REF_CENA_MAX_2, // Cena maksymalna 2
    REF_CENA_MAX_3, // Cena maksymalna 3
    REF_ILE_AKCYZ_JM_1, // Ile akcyzy jednostkowej 1
    REF_ILE_AKCYZ_JM_2, // Ile akcyzy jednostkowej 2
    REF_ILE_AKCYZ_JM_3, // Ile akcyzy jednostkowej 3
    REF_JEDNOSTKA_AKCYZY_1, // Jednostka akcyzy 1
    REF_JEDNOSTKA_AKCYZY_2, // Jednostka akcyzy 2
    REF_JEDNOSTKA_AKCYZY_3, // Jednostka akcyzy 3
    REF_NAZWA_PROMOCJI_SPRZEDAZY, // Nazwa promocji sprzedaży
    REF_PROMOCJA_SPRZEDAZY_OD, // Promocja sprzedaży od
    REF_PROMOCJA_SPRZEDAZY_DO, // Promocja sprzedaży do
    REF_NAZWA_PROMOCJI_ZAKUPU, // Nazwa promocji zakupu
    REF_PROMOCJA_ZAKUPU_OD, // Promocja zakupu od
    REF_PROMOCJA_ZAKUPU_DO, // Promocja zakupu do
    REF_PRZED_PROM_DET_NETTO, // Cena detaliczna przed promocją {netto}
    REF_PRZED_PROM_HURT_NETTO, // Cena hurtowa przed promocją {netto}
    REF_PRZED_PROM_NOC_NETTO, // Cena NoClass przed promocją {netto}
    REF_PRZED_PROM_DOD_NETTO, // Cena dodatkowa przed promocją {netto}
    REF_PRZED_PROM_ZAK_NETTO, // Cena zakupu przed promocją {netto}
    REF_PRZED_PROM_DET_BRUTTO, // Cena detaliczna przed promocją {brutto}
    REF_PRZED_PROM_HURT_BRUTTO, // Cena hurtowa przed promocją {brutto}
    REF_PRZED_PROM_NOC_BRUTTO, // Cena NoClass przed promocją {brutto}
    REF_PRZED_PROM_DOD_BRUTTO, // Cena dodatkowa przed promocją {brutto}
    REF_PRZED_PROM_ZAK_BRUTTO, // Cena zakupu przed promocją {brutto}
    REF_PRZED_PROM_W_WAL_DET_NETTO, // Cena detaliczna przed promocją w walucie obcej {netto}
    REF_PRZED_PROM_W_WAL_HURT_NETTO, // Cena hurtowa przed promocją w walucie obcej {netto}
    REF_PRZED_PROM_W_WAL_NOC_NETTO, // Cena NoClass przed promocją w walucie obcej {netto}
    REF_PRZED_PROM_W_WAL_DOD_NETTO, // Cena dodatkowa przed promocją w walucie obcej {netto}
    REF_PRZED_PROM_W_WAL_ZAK_NETTO, // Cena zakupu przed promocją w walucie obcej {netto}
    REF_PRZED_PROM_W_WAL_DET_BRUTTO, // Cena detaliczna przed promocją w walucie obcej {brutto}
    REF_PRZED_PROM_W_WAL_HURT_BRUTTO, // Cena hurtowa przed promocją w walucie obcej {brutto}
    REF_PRZED_PROM_W_WAL_NOC_BRUTTO, // Cena NoClass przed promocją w walucie obcej {brutto}
    REF_PRZED_PROM_W_WAL_DOD_BRUTTO, // Cena dodatkowa przed promocją w walucie obcej {brutto}
    REF_PRZED_PROM_W_WAL_ZAK_BRUTTO, // Cena zakupu przed promocją w walucie obcej {brutto}
    REF_CENA_JEDN_W_WAL_CENA_DET, // Cena za jednostkę detaliczna w walucie obcej
    REF_CENA_JEDN_W_WAL_CENA_HURT, // Cena za jednostkę hurtowa w walucie obcej
    REF_CENA_JEDN_W_WAL_CENA_NOC, // Cena za jednostkę NoClass w walucie obcej
    REF_CENA_JEDN_W_WAL_CENA_DOD, // Cena za jednostkę dodatkowa w walucie obcej
    REF_PROMOCJA_SPRZ_OD_CZAS_PROM, // Promocja sprzedaży od - czas bieżący
    REF_PROMOCJA_SPRZ_DO_CZAS_PROM, // Promocja sprzedaży do - czas bieżący
    REF_PROMOCJA_ZAK_OD_CZAS_PROM, // Promocja zakupu od - czas bieżący
    REF_PROMOCJA_ZAK_DO_CZAS_PROM, // Promocja zakupu do - czas bieżący
    REF_PRODUCT_VAT_RATE, // Stawka VAT na dokument
    REF_ILOSC_TOWARU, // Ilość towaru
    REF_PRODUCT_PRICE_OF_PACKAGE, // Karta produktu: Cena opakowania
    /**
     * The printed value is the sum of price 1 and the package price.
     */
    REF_PRODUCT_PRICE_1_AND_PACKAGE, // Karta produktu: cena = cena 1 + cena opakowania
    REF_PRICE_PROMOTION_DURING, // Cena na czas trwania promocji
    /**
     * Paired with REF_PRICE_PROMOTION_DURING, this is the price from before the promotion, shown
     * while the promotion is running.
     */
    REF_PRICE_PROMOTION_BEFORE  // Stara cena na czas trwania promocji
  } // EFieldDynamicRef

  // Enum justowanie tekstu
  public static enum EJustify {
    /**
     * Only left and right alignment exist; there is no centred option.
     */
    LEFT, // Do lewej
    RIGHT, // Do prawej
  } //  EJustify

  // Getter pobierający referencję pola
  public ILabelFormatFieldTextDynamic.EFieldDynamicRef getFieldDynamicReference();

  // Getter pobierający rodzaj wielkości czcionki
  public ILabelFormatFont getFont();

  // Getter pobierający margines wyjustowania
  public EJustify getJustify();

  // Getter pobierający rotację
  public int getRotation();

  // Getter pobierający maksymalną długość tekstu (0-bez ograniczeń)
  public int getMaxTextLength();

  // Getter - czy używac dwukolorowych czcionek z numeru grupy jako indeksu ?
  public boolean getGrAsIndex();

  // Czy zawijać słowa (jeżeli tekst nie mieści się w jednym wierszu)
  public boolean getWrapWords();

  // Getter pobierający liczbę wierszy (po jej zmianie na większa czcionka jest zmniejszona,
  // aby cała treść mogła zmieścić się w podanym polu (w zadanej liczbie wierszy)
  public int getRowsNo();

  // Określa, czy rysować tło (w pełnym obszarze pola)
  public boolean getDrawBackground();

} // interface ILabelFormatFieldTextDynamic
