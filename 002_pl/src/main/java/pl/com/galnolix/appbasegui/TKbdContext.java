/*
 * Binds keyboard keys to actions that either type characters straight into an attached text
 * component or pass key events on to a visual keypad. The keypad constructors register one
 * TNumAction for each key the keypad uses, translated through TCommonVirtualKeys. The protected
 * add methods let subclasses also register letters, symbols or digits. When a key is released and
 * a text field is attached, the action appends that key's character, or removes the last character
 * for NumC. Otherwise the event is translated back and handed to the keypad. Each action reads the
 * current textField at event time, so setTextField takes effect for actions registered earlier.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

public class TKbdContext extends TBaseKbdContext{
	
	/**
	 * Stays null only with the no-argument constructor; then typed events are not consumed and
	 * actions report handled without forwarding anything.
	 */
	private final IVisualKeypad vKeyPad;
	/**
	 * Not final because setTextField may replace it; every TNumAction reads this outer field on
	 * each event rather than keeping its own copy.
	 */
	private JTextComponent textField;
	
	
	/**
	 * Konstruktor klasy.
	 * @param vKeyPad - wizualna klawiatura do obsługi.
	 * @param textField - pole tekstowe dostępne w kontrolce TTextComponent.
	 */
	public TKbdContext(IVisualKeypad vKeyPad, JTextComponent textField){
		this.vKeyPad = vKeyPad;
		this.textField = textField;
		// Must run after vKeyPad is assigned, since registration asks the keypad which key codes
		// it uses.
		addNumPadActions();
	}

	/**
	 * Konstruktor klasy.
	 * @param vKeyPad - wizualna klawiatura do obsługi.
	 */
	public TKbdContext(IVisualKeypad vKeyPad){
		this.vKeyPad = vKeyPad;
		this.textField = null;
		addNumPadActions();
	}
	
	/**
	 * Kontruktor bezparametrowy. Służy do przechwytywania zdarzeń i zamiany
	 * ich na inne zdarzenia.
	 */
	public TKbdContext(){
		// No actions are registered here, so this context starts empty until a subclass calls one
		// of the add methods.
		vKeyPad = null;
		this.textField = null;
	}
	
	@Override
	public boolean consumeTypedEvent(KeyEvent e, Component target) {
		// With a keypad, the keypad decides whether the typed event is consumed; without one the
		// method always returns false.
		if(vKeyPad!=null){
			// Keystrokes typed with Alt, Shift or AltGr held are never offered to the keypad.
			if(e.isAltDown() || e.isShiftDown() || e.isAltGraphDown()) return false;
			return vKeyPad.consumeTypedEvent(e);
		}
		return false;
	}
	
	/**
	 * Przypisuje kontrolkę tekstową, która ma być modyfkiowana przez metody 
	 * {@link #fastNumKeyExecuteAction()}.
	 * @param textField - pole tekstowe dostępne w kontrolce TTextComponent.
	 */
	public void setTextField(final JTextComponent textField) {
		this.textField = textField;
	}
	
	/**
	 * Dodaje akcje dla klawiszy używanych przez wizualną klawiaturę.
	 */
	private void addNumPadActions(){
		try{
			if(vKeyPad!=null){
				// Keypad key codes are converted to PC/POS virtual keys; null entries in the
				// result are skipped below.
				IVirtualKey[] keyCodes = TCommonVirtualKeys.keypadKey2PcPosKey(vKeyPad.getUsedKeyCodes());
				for (int i=0; i<keyCodes.length; i++) {
					if(keyCodes[i]==null) continue;
					// Each key gets its own TNumAction, registered in the base class under every
					// key definition of that key.
					super.addAction(keyCodes[i].getKeyDefinitions(), new TNumAction(keyCodes[i]));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

		
	
	/**
	 * Obsługuje procesowanie zdarzeń klawisza numerycznego.
	 *
	 */
	private class TNumAction implements IExternalAction{
		/**
		 * The virtual key this action stands for, compared by reference with the
		 * TCommonVirtualKeys constants.
		 */
		private IVirtualKey keyCode = null;
		
		TNumAction(IVirtualKey keyCode){
			this.keyCode = keyCode;
		}
		
		public boolean executeAction(Component source, int eventId, KeyEvent event) {
			try{
				// The fast path applies only to KEY_RELEASED with a field attached, and never to
				// OK or Cancel. For example, releasing Num5 with field text "12" gives "125" and
				// returns true. Press events and OK/Cancel fall through to the keypad.
				if(textField!=null && eventId == KeyEvent.KEY_RELEASED 
					&& keyCode != TCommonVirtualKeys.Std_Ok && keyCode != TCommonVirtualKeys.Std_Cancel	){
					fastNumKeyExecuteAction();
					return true;
				}
	
				// Without a keypad the event is reported as handled even though nothing was done.
				if(vKeyPad==null) return true;
				// The key is mapped back to the keypad's own code, and the keypad's result becomes
				// this action's result.
				return vKeyPad.processKeyEvent(TCommonVirtualKeys.pcPosKey2KeypadKey(keyCode), event);
				
			}catch (Exception e) {
				e.printStackTrace();
				// Any exception is printed and the event is reported as not handled.
				return false;
			}
		}

		/**
		 * Obsluga szybkich zdarzen klawiatury numerycznej (bez potwierdzanie spezdron 
		 * enterem. Obsluga polegajaca na realizacji jak najmniejszej ilosci operacji
		 * z uwagi na koniecznosc maksymalnie szybkiego reagowania na naciskanie kolejnych
		 * klawiszy.
		 * 
		 * Realizacja polega na modyfikacji tekstu w kontrolce tekstowej.
		 */
		private void fastNumKeyExecuteAction() {
			// 0 means no character to add; it stays 0 for NumC and for unmatched keys whose label
			// is not exactly one character.
			char addChar = 0;
			// NumDecimal and Alf_Period both produce '.', so either key adds the same character.
			if( keyCode == TCommonVirtualKeys.Num0 ) 											addChar = '0';
			else if( keyCode == TCommonVirtualKeys.Num1 ) 										addChar = '1';
			else if( keyCode == TCommonVirtualKeys.Num2 ) 										addChar = '2';
			else if( keyCode == TCommonVirtualKeys.Num3 ) 										addChar = '3';
			else if( keyCode == TCommonVirtualKeys.Num4 ) 										addChar = '4';
			else if( keyCode == TCommonVirtualKeys.Num5 ) 										addChar = '5';
			else if( keyCode == TCommonVirtualKeys.Num6 ) 										addChar = '6';
			else if( keyCode == TCommonVirtualKeys.Num7 ) 										addChar = '7';
			else if( keyCode == TCommonVirtualKeys.Num8 ) 										addChar = '8';
			else if( keyCode == TCommonVirtualKeys.Num9 ) 										addChar = '9';
			else if( keyCode == TCommonVirtualKeys.NumDecimal ) 								addChar = '.';
			
			else if( keyCode == TCommonVirtualKeys.Alf_A )										addChar = 'A';		
			else if( keyCode == TCommonVirtualKeys.Alf_B )										addChar = 'B';		
			else if( keyCode == TCommonVirtualKeys.Alf_C )										addChar = 'C';		
			else if( keyCode == TCommonVirtualKeys.Alf_D )										addChar = 'D';		
			else if( keyCode == TCommonVirtualKeys.Alf_E )										addChar = 'E';		
			else if( keyCode == TCommonVirtualKeys.Alf_F )										addChar = 'F';		
			else if( keyCode == TCommonVirtualKeys.Alf_G )										addChar = 'G';		
			else if( keyCode == TCommonVirtualKeys.Alf_H )										addChar = 'H';		
			else if( keyCode == TCommonVirtualKeys.Alf_I )										addChar = 'I';		
			else if( keyCode == TCommonVirtualKeys.Alf_J )										addChar = 'J';		
			else if( keyCode == TCommonVirtualKeys.Alf_K )										addChar = 'K';		
			else if( keyCode == TCommonVirtualKeys.Alf_L )										addChar = 'L';		
			else if( keyCode == TCommonVirtualKeys.Alf_M )										addChar = 'M';		
			else if( keyCode == TCommonVirtualKeys.Alf_N )										addChar = 'N';		
			else if( keyCode == TCommonVirtualKeys.Alf_O )										addChar = 'O';		
			else if( keyCode == TCommonVirtualKeys.Alf_P )										addChar = 'P';		
			else if( keyCode == TCommonVirtualKeys.Alf_Q )										addChar = 'Q';		
			else if( keyCode == TCommonVirtualKeys.Alf_R )										addChar = 'R';		
			else if( keyCode == TCommonVirtualKeys.Alf_S )										addChar = 'S';		
			else if( keyCode == TCommonVirtualKeys.Alf_T )										addChar = 'T';		
			else if( keyCode == TCommonVirtualKeys.Alf_U )										addChar = 'U';		
			else if( keyCode == TCommonVirtualKeys.Alf_V )										addChar = 'V';		
			else if( keyCode == TCommonVirtualKeys.Alf_W )										addChar = 'W';		
			else if( keyCode == TCommonVirtualKeys.Alf_X )										addChar = 'X';		
			else if( keyCode == TCommonVirtualKeys.Alf_Y )										addChar = 'Y';		
			else if( keyCode == TCommonVirtualKeys.Alf_Z )										addChar = 'Z';		

			else if( keyCode == TCommonVirtualKeys.Alf_Slash )									addChar = '/';		
			else if( keyCode == TCommonVirtualKeys.Alf_Comma )									addChar = ',';		
			else if( keyCode == TCommonVirtualKeys.Alf_Period )									addChar = '.';		
			else if( keyCode == TCommonVirtualKeys.Alf_Minus )									addChar = '-';		
			else if( keyCode == TCommonVirtualKeys.Alf_Space )									addChar = ' ';		
			
			else {
				// Fallback for keys not listed above: a one-character label is typed as-is, and
				// longer labels add nothing.
				String keyLabel = keyCode.getKeyLabel();
				if (keyLabel.length() == 1 )
					addChar = keyLabel.charAt(0); 
			}
			
			// Appending replaces the whole text through setText instead of inserting at the caret,
			// so the character always goes at the end.
			if( addChar != 0 ){
				String text = textField.getText();
				// An empty TNumberField has its current text thrown away first, so the typed
				// character becomes the whole text instead of being appended to what the field
				// shows.
				if( textField instanceof TNumberField ) {
					TNumberField numField = (TNumberField)textField;
					if( numField.isEmpty() )
						text = "";
				}
				textField.setText(text + addChar);
				
			}else if( keyCode == TCommonVirtualKeys.NumC ){
				String text = textField.getText();
				if( text.length() > 0)
					textField.setText(text.substring(0, text.length() -1));
			}
			// Repaint happens in every case, including when no key matched and the text is
			// unchanged.
			textField.repaint();
		}
	} 
	
	/**
	 * Dodaje do obslugi zdarzenia obsluge liter czesci kodow.
	 */
	protected void addLetterBarcodeActions(){
		// The 26 letters A–Z, each bound to a TNumAction that, on the fast path, appends the
		// capital letter.
		IVirtualKey[] keyCodes = new IVirtualKey[26];
		
		try{
			keyCodes[0] = TCommonVirtualKeys.Alf_A;
			keyCodes[1] = TCommonVirtualKeys.Alf_B;
			keyCodes[2] = TCommonVirtualKeys.Alf_C;
			keyCodes[3] = TCommonVirtualKeys.Alf_D;
			keyCodes[4] = TCommonVirtualKeys.Alf_E;
			keyCodes[5] = TCommonVirtualKeys.Alf_F;
			keyCodes[6] = TCommonVirtualKeys.Alf_G;
			keyCodes[7] = TCommonVirtualKeys.Alf_H;
			keyCodes[8] = TCommonVirtualKeys.Alf_I;
			keyCodes[9] = TCommonVirtualKeys.Alf_J;
			keyCodes[10] = TCommonVirtualKeys.Alf_K;
			keyCodes[11] = TCommonVirtualKeys.Alf_L;
			keyCodes[12] = TCommonVirtualKeys.Alf_M;
			keyCodes[13] = TCommonVirtualKeys.Alf_N;
			keyCodes[14] = TCommonVirtualKeys.Alf_O;
			keyCodes[15] = TCommonVirtualKeys.Alf_P;
			keyCodes[16] = TCommonVirtualKeys.Alf_Q;
			keyCodes[17] = TCommonVirtualKeys.Alf_R;
			keyCodes[18] = TCommonVirtualKeys.Alf_S;
			keyCodes[19] = TCommonVirtualKeys.Alf_T;
			keyCodes[20] = TCommonVirtualKeys.Alf_U;
			keyCodes[21] = TCommonVirtualKeys.Alf_V;
			keyCodes[22] = TCommonVirtualKeys.Alf_W;
			keyCodes[23] = TCommonVirtualKeys.Alf_X;
			keyCodes[24] = TCommonVirtualKeys.Alf_Y;
			keyCodes[25] = TCommonVirtualKeys.Alf_Z;
			for (int i=0; i<keyCodes.length; i++) {
				// The first exception, for example a null key definition, stops the loop and
				// leaves the later letters unregistered.
				super.addAction(keyCodes[i].getKeyDefinitions(), new TNumAction(keyCodes[i]));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	
	
	/**
	 * Dodaje do obslugi zdarzenia obsluge znakow specjalnych klawiatury PC.
	 */
	protected void addOtherAlphaBarcodeActions(){
		// Of these 26 symbol keys, only comma, minus, period and slash are mapped explicitly in
		// fastNumKeyExecuteAction; the rest depend on the one-character label fallback.
		IVirtualKey[] keyCodes = new IVirtualKey[26];
		
		try{
			keyCodes[0] = TCommonVirtualKeys.Alf_Parenth_Open;
			keyCodes[1] = TCommonVirtualKeys.Alf_Parenth_Close;
			keyCodes[2] = TCommonVirtualKeys.Alf_Bracket1_Open;
			keyCodes[3] = TCommonVirtualKeys.Alf_Bracket1_Close;
			keyCodes[4] = TCommonVirtualKeys.Alf_Bracket2_Open;
			keyCodes[5] = TCommonVirtualKeys.Alf_Bracket2_Close;
			keyCodes[6] = TCommonVirtualKeys.Alf_Bracket3_Open;
			keyCodes[7] = TCommonVirtualKeys.Alf_Bracket3_Close;
			keyCodes[8] = TCommonVirtualKeys.Alf_Ampersand;
			keyCodes[9] = TCommonVirtualKeys.Alf_Colon;
			keyCodes[10] = TCommonVirtualKeys.Alf_Comma;
			keyCodes[11] = TCommonVirtualKeys.Alf_Dollar;
			keyCodes[12] = TCommonVirtualKeys.Alf_Equals;
			keyCodes[13] = TCommonVirtualKeys.Alf_Exclamation;
			keyCodes[14] = TCommonVirtualKeys.Alf_Hash;
			keyCodes[15] = TCommonVirtualKeys.Alf_Minus;
			keyCodes[16] = TCommonVirtualKeys.Alf_Percent;
			keyCodes[17] = TCommonVirtualKeys.Alf_Period;
			keyCodes[18] = TCommonVirtualKeys.Alf_Plus;
			keyCodes[19] = TCommonVirtualKeys.Alf_Question_Mark;
			keyCodes[20] = TCommonVirtualKeys.Alf_Semicolon;
			keyCodes[21] = TCommonVirtualKeys.Alf_Slash;
			keyCodes[22] = TCommonVirtualKeys.Alf_Underscore;
			keyCodes[23] = TCommonVirtualKeys.Alf_Asterisk;
			keyCodes[24] = TCommonVirtualKeys.Alf_At;
			keyCodes[25] = TCommonVirtualKeys.Alf_Backslash;
			for (int i=0; i<keyCodes.length; i++) {
				super.addAction(keyCodes[i].getKeyDefinitions(), new TNumAction(keyCodes[i]));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Dodaje do obslugi zdarzenia liczb i klawisza 'C' czesci kodow.
	 */
	protected void addNumericActions(){
		// Twelve keys: the digits, the decimal key and NumC, the last of which deletes instead of
		// appending.
		IVirtualKey[] keyCodes = new IVirtualKey[12];
		
		try{
			keyCodes[0] = TCommonVirtualKeys.Num0;
			keyCodes[1] = TCommonVirtualKeys.Num1;
			keyCodes[2] = TCommonVirtualKeys.Num2;
			keyCodes[3] = TCommonVirtualKeys.Num3;
			keyCodes[4] = TCommonVirtualKeys.Num4;
			keyCodes[5] = TCommonVirtualKeys.Num5;
			keyCodes[6] = TCommonVirtualKeys.Num6;
			keyCodes[7] = TCommonVirtualKeys.Num7;
			keyCodes[8] = TCommonVirtualKeys.Num8;
			keyCodes[9] = TCommonVirtualKeys.Num9;
			keyCodes[10] = TCommonVirtualKeys.NumDecimal;
			keyCodes[11] = TCommonVirtualKeys.NumC;
			for (int i=0; i<keyCodes.length; i++) {
				super.addAction(keyCodes[i].getKeyDefinitions(), new TNumAction(keyCodes[i]));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}


}
