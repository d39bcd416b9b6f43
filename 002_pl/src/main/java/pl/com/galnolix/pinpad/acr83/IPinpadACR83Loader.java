/*
 * Declares the native smart-card calls that the ACR83 pinpad layer uses after loadDLL has loaded
 * the library from the given path. Each call returns an int status, and callers treat zero as
 * success. Single-element int arrays pass handles and lengths in and out.
 */
package pl.com.galnolix.pinpad.acr83;

public interface IPinpadACR83Loader {

	 void loadDLL(String path) throws Exception;

  	// SCardEstablishContext Declaratio

  	int jSCardEstablishContext(int attr1, int attr2, int attr3, int hContext[]);

  	int jSCardReleaseContext(int hContext[]);

  	int jSCardListReaders(int phContextRef[], int apiType,

  			byte mszGroups[], int pcchReaders[]);

  	int jSCardConnect(int phContextRef[], String szReaders,

  			int dwShareMode, int dwPreferredProtocols, int phCard[],

  			int pdwActiveProtocol[]);

  	int jSCardReconnect(int phCardRef[], int dwShareRef, int dwPref,

  			int dwInitialRef, int pdwActiveRef[]);

  	int jSCardDisconnect(int phCardRef[], int dwDisposition);

  	/**
  	 * Each send and receive buffer is paired with its length; the received length is written back
  	 * through pcbRecvLength.
  	 */
  	int jSCardTransmit(int phCardRef[], ACSModule.SCARD_IO_REQUEST pioSendPci,

  			byte pbSendBuf[], int cbSendLen, ACSModule.SCARD_IO_REQUEST pioReceivePci,

  			byte pbRecvBuf[], int pcbRecvLength[]);

  	int jSCardBeginTransaction(int phCardRef[]);

  	int jSCardEndTransaction(int phCardRef[], int dwDisposition);

  	int jSCardState(int phCardRef[], // w

  			int pdwState[],

  			int protocol[], byte devAtr[],

  			int recvLen[]);

  	int jSCardGetStatusChange(int phContextRef[], int dwTimeout,

  			ACSModule.SCARD_READERSTATE readerstate, int i);

  	int jSCardStatus(int phCardRef[], // w

  			byte szReadersName[], int pcchReaderLen[], int pdwState[],

  			int protocol[], byte pbAtr[],

  			int pcbAtrLen[]);

  	/**
  	 * The pinpad layer sends device commands through this call; the count of bytes actually
  	 * returned comes back in lpBytesReturned.
  	 */
  	int jSCardControl(int phCardRef[], // w

  			int dwControlCode, byte pbSendBuff[],

  			int SendLen, byte pbRecvBuff[],

  			int recvLen[], int lpBytesReturned[]);

}
