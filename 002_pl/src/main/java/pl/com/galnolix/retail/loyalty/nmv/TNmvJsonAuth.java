package pl.com.galnolix.retail.loyalty.nmv;

/**
 * Parsuje odpowiedź, do pola token wpada token autoryzacji.
 *
 */
class TNmvJsonAuth {

    /**
     * Stays empty when the response has no token.
     */
    public String token = "";

}
