package pl.com.galnolix.retail.currency;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klasa edytora waluty.
 *
 */
class TCurrencyEditor implements ICurrencyEditor {

    /**
     * Waluta tymczasowa
     */
    private ICurrency tmpCurr = null;
    /**
     * Waluta oryginalna
     */
    private ICurrency orgCurr = null;
    /**
     * true, jesli byla jakas modyfikacja
     */
    private boolean Modified = false;
    /**
     * Czy obsługiwane jest zewnętrzne ID waluty
     */
    private boolean locIsExternalIdSupported = false;

    /**
     * Konstruktor edytora waluty
     *
     * @param curr edytowana waluta
     * @param isExternalIdSupported czy obsluga zewnetrznego identyfikatora waluty
     */
    public TCurrencyEditor(ICurrency curr, boolean isExternalIdSupported) {
        // tmpCurr is the caller's object and is edited directly, so setters change it immediately.
        // orgCurr is a private duplicate used as the reference.
        locIsExternalIdSupported = isExternalIdSupported;

        tmpCurr = curr;
        orgCurr = tmpCurr.duplicate(true);
    }

    /**
     * Nazwa waluty
     *
     * @return nazwa
     */
    @Override
    public String getName() {
        return tmpCurr.getName();
    }

    /**
     * Ustawia nazwe waluty
     *
     * @param name nazwa
     * @throws CurrencyActionException zbyt dluga nazwa
     */
    @Override
    public void setName(String name) throws CurrencyActionException {
        if (name != null && name.length() > 10) {
            throw new CurrencyActionException("Zbyt długa nazwa Waluty");
        } else {
            tmpCurr.setName(name);
        }
    }

    /**
     * Kod waluty
     *
     * @return kod
     */
    @Override
    public String getCode() {
        return tmpCurr.getCode();
    }

    /**
     * Ustawia kod waluty
     *
     * @param code kod
     * @throws CurrencyActionException zbyt dlugi kod
     */
    @Override
    public void setCode(String code) throws CurrencyActionException {
        if (code != null && code.length() > 10) {
            throw new CurrencyActionException("Zbyt długa kod Waluty");
        } else {
            tmpCurr.setCode(code);
        }
    }

    /**
     * Abrewiatura waluty
     *
     * @return abrewiatura
     */
    @Override
    public String getAbbreviation() {
        return tmpCurr.getAbbreviation();
    }

    /**
     * Ustawia abrewiatura waluty
     *
     * @param abbreviation abrewiatura
     */
    @Override
    public void setAbbreviation(String abbreviation) {
        tmpCurr.setAbbreviation(abbreviation);
    }

    /**
     * Kurs
     *
     * @return kurs
     */
    @Override
    public INumber getRate() {
        return tmpCurr.getRate();
    }

    /**
     * Ustawia kurs waluty
     *
     * @param rate kurs
     */
    @Override
    public void setRate(INumber rate) {
        tmpCurr.setRate(rate);
    }

    /**
     * Czy moze sluzyc do wydawania reszty
     *
     * @return true/false
     */
    @Override
    public boolean isChangePayoutAllowed() {

        return tmpCurr.isChangePayoutAllowed();
    }

    /**
     * Ustawia czy moze sluzyc do wydawania reszty
     *
     * @param changePayoutAllowed true/false
     */
    @Override
    public void setChangePayoutAllowed(boolean changePayoutAllowed) {
        tmpCurr.setChangePayoutAllowed(changePayoutAllowed);
    }

    /**
     * Przywraca poprzednia konfiguracje
     */
    @Override
    public void cancelChanges() {
        Modified = false;

        tmpCurr.setCode(orgCurr.getCode());
        tmpCurr.setAbbreviation(orgCurr.getAbbreviation());
        tmpCurr.setName(orgCurr.getName());
        tmpCurr.setRate(orgCurr.getRate());
        tmpCurr.setChangePayoutAllowed(orgCurr.isChangePayoutAllowed());
        tmpCurr.setExternalId(orgCurr.getExternalId());

    }

    /**
     * Akceptuje zmiany
     *
     * @throws CurrencyInvalidParameterException kurs rowny 0
     */
    @Override
    public void acceptChanges() throws CurrencyInvalidParameterException {
        // A zero rate is rejected before anything is copied, so orgCurr is left unchanged when
        // this throws.
        if (tmpCurr.getRate().isZero()) {
            throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyEditor.Kurs_waluty_nie_moze_byc_rowny_0"));
        }

        orgCurr.setAbbreviation(tmpCurr.getAbbreviation());
        orgCurr.setChangePayoutAllowed(tmpCurr.isChangePayoutAllowed());
        orgCurr.setCode(tmpCurr.getCode());
        orgCurr.setDefaultCurrency(tmpCurr.isDefaultCurrency());
        orgCurr.setName(tmpCurr.getName());
        orgCurr.setRate(tmpCurr.getRate());
        // The external id is copied only when the editor supports it. Otherwise orgCurr keeps its
        // own value.
        if (isExternalIdSupported()) {
            orgCurr.setExternalId(tmpCurr.getExternalId());
        }

        // Modified becomes true only after a successful accept. Setters alone never set it.
        Modified = true;
    }

    /**
     * Czy byla jakas modyfikacja
     *
     * @return true/false
     */
    @Override
    public boolean isModified() {
        return Modified;
    }

    /**
     * Metoda zwracająca zewnętrzny identyfikator waluty
     *
     * @return zewnętrzny identyfikator waluty
     */
    @Override
    public String getExternalId() {
        return tmpCurr.getExternalId();
    }

    /**
     * Metoda zwracająca informacje, czy obsługiwany jest zewnętrzny
     * identyfikator waluty
     *
     * @return true/false
     */
    @Override
    public boolean isExternalIdSupported() {
        return locIsExternalIdSupported;
    }

    /**
     * Ustawienie zewnętrznego identyfikatora waluty
     *
     * @param the_externalId zewnętrzny identyfikator waluty
     * @throws CurrencyActionException zbyt dlugi identyfikator
     */
    @Override
    public void setExternalId(String the_externalId) throws CurrencyActionException {
        // The external id allows up to 20 characters, unlike the 10-character limit on name and
        // code.
        if (the_externalId != null && the_externalId.length() > 20) {
            throw new CurrencyActionException("Zbyt długi zewnętrzny identyfikator Waluty");
        } else {
            tmpCurr.setExternalId(the_externalId);
        }
    }
}
