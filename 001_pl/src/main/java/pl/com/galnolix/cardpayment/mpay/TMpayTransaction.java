/*
 * Runs one mPay payment for the editor's amount through a TMpayEngine built from the service's
 * configuration, log and directory. The engine calls go in a fixed order: key check, NEW to create
 * a terminal, MPY repeated until it answers ACK, RLK to accept the amount, then DEL to remove the
 * terminal. The flags isTerminalCreated and isTransactionStarted record how far that order got. On
 * failure the handler sends CNC and DEL only for the steps that happened, then writes a declined
 * result and unlocks the editor.
 */
package pl.com.galnolix.cardpayment.mpay;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;

class TMpayTransaction implements ICardPaymentTransaction {

	private final ICardPaymentVisualEditorListener visualEditor;
	private final TMpayService service;

	TMpayTransaction(
			ICardPaymentVisualEditorListener visualEditor,
			TMpayService service){
		this.visualEditor = visualEditor;
		this.service = service;
	}

	@Override
	public void executePayment(ICardPaymentEditor editor) {
		TMpayEngine.TResponseParams resParams;
		visualEditor.lockEditor();
		resParams = null;
		TMpayEngine me = new TMpayEngine(
				service.configParams, service.eventLog,
				"1", service.cfgMpayDir);
		String tran_id_long = "";
		boolean isTerminalCreated = false;
		boolean isTransactionStarted = false;

		try{
			me.verifyKeyValidity();
			// At most two NEW attempts. After a failed NEW, DEL is sent on the template, and a
			// second try is made only when DEL returns errno 0 or 1. Any other errno ends the loop
			// with no terminal.
			for(int i=0; i<2; i++){
				visualEditor.setMessage("Łączenie z mPay...");
				resParams = me.postNEW("0", service.cfgTemplateID,
						editor.getAmount(), null, null, null, null, null, null);
				if(resParams.errno==0){
					isTerminalCreated = true;
					break;
				}
				resParams = me.postDEL(service.cfgTemplateID, service.cfgTemplateID);
				if(resParams.errno!=0 && resParams.errno!=1)
					break;
			}
			// Relies on the flag, since the last call in the loop may have been DEL and resParams
			// then holds the DEL result rather than a successful NEW.
			if(!isTerminalCreated)
				throw new ECardPaymentException("Nie można utworzyć terminala mPay");

			String msg = String.format("Proproś klienta, aby zadzwonił na numer:\n*145*%s#", resParams.terminal_id);
			// No attempt limit: a reply other than ACK sends MPY again. A read timeout asks the
			// operator yes/no, and "no" throws into the failure handler.
			while(true){
				visualEditor.setMessage(msg);
				try{
					resParams = me.postMPY(resParams.terminal_id);
					if(resParams.mer_cmd.equals("ACK")){
						isTransactionStarted = true;
						break;
					}
				}catch(EReadTimeoutException e){
					String txt = "Ten klient wydaje się dość powolny...\nMa zadzwonić na nr: *145*%s#\nCzy czekać dalej?";
					if(!visualEditor.getYesNo(String.format(txt, resParams.terminal_id))){
						throw new ECardPaymentException("Transakcja przerwana!");
					}
				}
			}
			// Kept in a local so the failure handler can send CNC with this id if a later step
			// throws.
			tran_id_long = resParams.tran_id_long;

			visualEditor.setMessage("Klient zaakceptował transakcję.\nTrwa autoryzacja w mPay (zdjęcie blokady)...");
			sleepMs(1500);
			// RLK must return errno 0 before the editor is marked accepted. Because
			// isTransactionStarted is already true, a non-zero errno leads the handler to send
			// CNC.
			TMpayEngine.TResponseParams rlkParams = me.postRLK("0", resParams.tran_id_long,
					editor.getAmount(), "Paragon nr: " + editor.getPOSTransactionNumber());
			if(rlkParams.errno!=0)
				throw new ECardPaymentException("Błąd nr "+rlkParams.errno+" podczas próby akceptacji.");

			// Removing the terminal after a good RLK is best effort: a failure is only logged, and
			// the payment still counts as accepted.
			try{
				visualEditor.setMessage("Wyłączanie terminala.\nCzekaj...");
				sleepMs(500);
				me.postDEL(service.cfgTemplateID, resParams.terminal_id);
			}catch(ECardPaymentException e){
				service.eventLog.logEvent(Level.SEVERE, e.getMessage());
			}
			editor.setAcceptance(true);
			editor.setSessionFinished(true);
			editor.setDeclinedMessage("");
			editor.setAccountNumber(resParams.terminal_id + resParams.tran_id_short);
			visualEditor.setMessage("Transakcja zaakceptowana.");
			sleepMs(1500);
			visualEditor.closeEditor();
		}catch(ECardPaymentException e){
			// Each cleanup call below has its own catch, so a failing CNC cannot skip DEL or the
			// editor update.
			service.eventLog.logEvent(Level.SEVERE, e.getMessage());
			if(isTransactionStarted){
				try{
					visualEditor.setMessage("Trwa anulowanie transakcji.\nCzekaj...");
					sleepMs(1000);
					me.postCNC("0", tran_id_long, null);
				}catch(ECardPaymentException e1){
					service.eventLog.logEvent(Level.SEVERE, e1.getMessage());
				}
			}
			if(isTerminalCreated){
				try{
					visualEditor.setMessage("Trwa wyłączanie terminala.\nCzekaj...");
					sleepMs(1000);
					me.postDEL(service.cfgTemplateID, service.cfgTemplateID);
				}catch(ECardPaymentException e1){
					service.eventLog.logEvent(Level.SEVERE, e1.getMessage());
				}
			}
			editor.setAcceptance(false);
			editor.setSessionFinished(true);
			editor.setDeclinedMessage(e.getMessage());
			editor.setAccountNumber("");
			visualEditor.setMessage(e.getMessage());
			visualEditor.unlockEditor();
		}
	}

	/**
	 * Pauses for ms milliseconds. An InterruptedException ends the pause early and is not passed
	 * on.
	 */
	private void sleepMs(int ms){
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {}
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return service.isLastTransactionAvailable();
	}
}
