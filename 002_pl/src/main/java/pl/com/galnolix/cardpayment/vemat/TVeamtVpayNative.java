/*
 * Binds Java to a native reader library loaded from the working directory. The constructor refuses
 * any system whose os.name lacks "Windows", then loads the library and turns load failures into
 * the module's exception. The transaction uses the native methods in sequence: open a session,
 * open the card, run the read calls, fetch the values through the getters, update credit, then
 * close. After a failed call it consults GetErrorCode to choose between retrying and aborting.
 */
package pl.com.galnolix.cardpayment.vemat;

import java.io.File;

public final class TVeamtVpayNative {
	public TVeamtVpayNative(String workingdir) throws EVematVpayException{
		
		
		String osName = System.getProperty("os.name");
		
		if(osName.contains("Windows") == false)
			throw new EVematVpayException("Brak obsługi dla tego systemu operacyjnego. Obecnie pracujesz na: " + osName);
				
		String path;
		
		// A separator is appended only when it is missing, so "C:\app" and "C:\app\" give the same
		// library path.
		if (workingdir.endsWith(File.separator)) {
			path = workingdir;
		} else {
			path = workingdir + File.separator;
		}
		
		try{
			System.load(path + "VpayDll.dll");
		}catch (UnsatisfiedLinkError e) {
			throw new EVematVpayException("Błąd podczas ładowania biblioteki " + path+ "VpayDll.dll: " + e.getMessage());
		}catch (Exception e) {
			throw new EVematVpayException("Błąd podczas ładowania biblioteki " + path+ "VpayDll.dll", e);
		}

	}
	public native void OpenSession(int comPort, int comSpeed) throws EVematVpayException;
	
	public native void OpenReadUserCard(int code1, int code2, int code3) throws EVematVpayException;
	
	public native void ReadUserCardCredit() throws EVematVpayException;
	
	public native void ReadUserCard() throws EVematVpayException;
	
	public native void ReadUserCardExpDate() throws EVematVpayException;
	
	public native void UpdateCredit(int value) throws EVematVpayException;
	
	public native void PlaySound(int value) throws EVematVpayException;
	
	public native void CloseSession() throws EVematVpayException;

	public native int  GetErrorCode() throws EVematVpayException;
	
	// Return the card's credit
	public native long   GetCardCredit() throws EVematVpayException;
	// Return the value of card's number
	public native String GetCardNumber() throws EVematVpayException;
	// Return the value of card's expire date
	public native String GetCardExpDate() throws EVematVpayException;
}
