/*
 * Loads a native library and exposes its JNEFT entry points as native methods on one shared
 * instance, which getInstance creates on first use. A registered ICeltoStatusListener receives
 * status reports through UpdateCeltoStatus, which first rewrites Polish letters from the charSets
 * WINDOWS row into the UTF8 row.
 */
package pl.aldelin.celto;

public class CeltoLib {

	private static CeltoLib instance = null;	
	private ICeltoStatusListener statusListener = null;
	
	public native boolean JNEFTOpen(java.lang.String lastTicketResult);
	public native boolean JNEFTMinimize();
	public native boolean JNEFTRestore();
	public native void JNEFTAuthorize(int PLN);
	public native void JNEFTFinalize();
	public native boolean JNEFTClose();
	public native boolean JNEFTRelease();

	/**
	 * A missing trailing backslash is appended, so "C:\\x" yields "C:\\x\\CeltoLib.dll". If that
	 * absolute load fails, the library is retried by name on java.library.path. A second link
	 * failure is reported with the first error as its cause.
	 */
	private CeltoLib(String dllDir) throws ECeltoException {
		if(!dllDir.endsWith("\\"))
			dllDir = dllDir + "\\";
		String fileName = dllDir + "CeltoLib.dll";
		try{
			System.load(fileName);
		} catch(UnsatisfiedLinkError e) {
			try {
				System.loadLibrary("CeltoLib");
			} catch(UnsatisfiedLinkError e1) {
				throw new ECeltoException("Błąd ładowania biblioteki CeltoLib.dll: " + fileName, e);
			} catch(Throwable e1) {
				throw new ECeltoException("Błąd typu \"throwable\" podczas ładowania biblioteki CeltoLib.dll: " + fileName, e1);				
			}
		}
	}
	
	/**
	 * Does nothing without a listener. Both texts must be non-null, since convertPl calls
	 * replaceAll on them.
	 */
	private void UpdateCeltoStatus(int CeltoStatusCode, String CeltoStatusText, int CeltoErrorCode, String CeltoErrorText, boolean CeltoYieldPrinter) {
		if(statusListener != null) {
			CeltoStatusText = convertPl(CeltoStatusText, PlCharSet.WINDOWS, PlCharSet.UTF8);
			CeltoErrorText  = convertPl(CeltoErrorText,  PlCharSet.WINDOWS, PlCharSet.UTF8);
			statusListener.updateStatus(CeltoStatusCode, CeltoStatusText, CeltoErrorCode, CeltoErrorText, CeltoYieldPrinter);
		}
	}
	
	/**
	 * Only the first call's dllDir is used; later calls return the existing instance whatever path
	 * they pass.
	 */
	public static CeltoLib getInstance(String dllDir) throws ECeltoException {
		if(instance == null)
			instance = new CeltoLib(dllDir);
		return instance;
	}
	
	public void registerStatusListener(ICeltoStatusListener listener) {
		this.statusListener = listener;
	}
	
	public void removeStatusListener() {
		this.statusListener = null;
	}

    // Polish letters: first row as Unicode, second row as Windows-1250 bytes read one char per byte
    private static final String[][] charSets = new String[][] {
        {"Ą", "Ć", "Ę", "Ł", "Ń", "Ó", "Ś", "Ż", "Ź", "ą", "ć", "ę", "ł", "ń", "ó", "ś", "ż", "ź"},
        {"¥", "Æ", "Ê", "£", "Ñ", "Ó", "\u008C", "¯", "\u008F",  "¹", "æ", "ê", "³", "ñ", "ó", "\u009C", "¿", "\u009F"}
    };
    
    private enum PlCharSet {
    	UTF8,
    	WINDOWS
    }
    
    /**
     * Runs one replaceAll per column of charSets in column order, swapping the from-row letter for
     * the to-row letter; none of the entries are regex metacharacters, so each matches literally.
     */
    private String convertPl(String input, PlCharSet from, PlCharSet to) {
    	int count = charSets[0].length;
    	String src = input;
    	for(int i = 0; i < count; i++)
    		src = src.replaceAll(charSets[from.ordinal()][i], charSets[to.ordinal()][i]);
    	return new String(src);
    }
}
