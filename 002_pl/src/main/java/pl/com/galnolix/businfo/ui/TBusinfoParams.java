/*
 * Mutable pair of token strings that TVEBusinfoConfig reads and overwrites in place.
 */
package pl.com.galnolix.businfo.ui;

public class TBusinfoParams {
    public String ceidgToken;
    public String gusToken;
}
