/*
 * Checked exception for scale reads that carries a PosScaleExceptionType, so callers can tell a
 * communication failure, an empty scale and an interrupted measurement apart. Each constructor
 * replaces the OTHER default with its own argument.
 */
package pl.com.galnolix.posscale;

public class EPosScaleException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum PosScaleExceptionType{COMMUNICATION_ERROR, SCALE_IS_EMPTY, MEASUREMENT_NOT_FINISHED, OTHER};
	
	private PosScaleExceptionType locType = PosScaleExceptionType.OTHER;
	
	public EPosScaleException(String message, Exception parent, PosScaleExceptionType type) {
		super(message, parent);
		locType = type;
	}
	
	public EPosScaleException(String message, PosScaleExceptionType type) {
		super(message);
		locType = type;
	}
	
	public PosScaleExceptionType getType() {
		return locType;
	}
}
