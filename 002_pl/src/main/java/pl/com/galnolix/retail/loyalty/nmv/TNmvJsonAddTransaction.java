package pl.com.galnolix.retail.loyalty.nmv;

/**
 * Parsuje odpowiedź, do pola transaction_id wpada nowe id utworzonej transakcji.
 *
 */
class TNmvJsonAddTransaction {

    /**
     * Stays empty when the response has no transaction_id.
     */
    public String transaction_id = "";

}
