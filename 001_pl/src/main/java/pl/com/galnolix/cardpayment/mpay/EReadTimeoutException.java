/*
 * Checked exception that TMpayEngine.sendAndReceive throws when a connect or read times out.
 */
package pl.com.galnolix.cardpayment.mpay;

/**
 * Wyjatek symbolizujacy timeout operacji odczytu strumienia danych
 */
class EReadTimeoutException extends Exception{
	private static final long serialVersionUID = 1L;
}
