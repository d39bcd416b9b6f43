/*
 * Shows a dialog for entering one number, which can come from typing, an optional on-screen
 * numeric keypad, a barcode scan or a magnetic stripe read. The static create factory hands its
 * settings to the constructor, and create builds the prompt, the number field and either the
 * keypad or a close button. setKeyboardContext and clearKeyboardContext attach and detach the
 * keyboard context and the scanner and card listeners while the dialog is active. Every accept
 * path stores the number in the local TNumberAcceptAction, which getAcceptedNumber and
 * getAcceptedText read, and also passes it to the external action when one is given.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galnolix.barcodereader.BarcodeListener;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.msrreader.IMsrReader;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

public class TVENumberValueEdit implements IVisualEditor, BarcodeListener, IMsrListener
{
    /**
     * Optional caller callback; when it is null, only locAcceptAction records the value.
     */
    protected INumberAcceptAction extAcceptAction = null;
    /**
     * Always receives accepted values, so package code can read the result after the dialog
     * closes.
     */
    protected TNumberAcceptAction locAcceptAction = new TNumberAcceptAction();
    
    /**
     * Overwritten by the constructor and passed together with locDecimal to
     * createDefaultNumberField.
     */
    private int locDefaultLen = 13;
    /**
     * When true, the field starts blank instead of showing the initial value.
     */
    private boolean locEmpty = false;
    private int locDecimal = 0;
    private String locTitle = "";
    private String locPrompt = "";
    private INumber locValue = null;
    private final boolean locUseScanner;
    private final boolean locUseMSRReader;
    private final boolean locUseKeyboard;
    
    protected TNumberField edTxt = null;

    protected IVisualEditorContainer locCont = null;
    private IVisualKeypad.IKeypadListener locKeyPadActionListener = 
    		new TLocNumKeyPadListener();
    private IVisualKeypad virtNumKeypad = null;
    protected TLocContext locContext = new TLocContext();
    
    private IVirtualKey locStdCancel = null;
    protected IUiToolkit locUiToolkit = null;
    private Font locLabelFont = null;
    private IVirtualIcon locCancelIcon = null;
    
    private IBarcodeReader locBcdReader = null;
    private IMsrReader locMsrReader = null;
    
	/**
	 * Overwritten by the constructor and used only as an argument to createNumKeypad.
	 */
	private int locScaleFactor = 100;

    public static IVisualEditor create(final IUiToolkit ctx,
    		final String title, 
    		final String prompt, 
    		final INumber value,
            final INumberAcceptAction out, 
            final int decimal, 
            final int defaultLen, 
            final boolean empty,
            final boolean useScanner, 
            final IBarcodeReader bcdReader,
            final boolean useMSRReader, 
            final IMsrReader locMsrReader,
            final boolean useKeyboard,
            final IVirtualKey stdCancel, 
            final IVirtualIcon cancelIcon, 
            final Font labelFont,
            final int scaleFactor) 
    {
    	// The constructor takes these values in a different order (labelFont, scaleFactor and
    	// cancelIcon come before the readers), so match arguments by name when editing either
    	// signature.
    	return new TVENumberValueEdit(ctx, title, prompt, value, out, 
    			decimal, defaultLen, empty,
                useScanner, useMSRReader, useKeyboard,
    			stdCancel, labelFont, scaleFactor, cancelIcon, bcdReader, locMsrReader);
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException 
    {
        // Throws instead of returning a size, so any caller that asks for a size hint has to
        // handle the exception.
        throw new EVisualEditingException("");
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException 
    {
        return true;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException 
    {
        return false;
    }

    @Override
    public Point getHintLocation() 
    {
        return null;
    }

    @Override
    public void create(final IVisualEditorContainer movie) throws EVisualEditingException 
    {
        final JLabel lblPrompt = new JLabel(locPrompt);
        lblPrompt.setFont(locLabelFont);
        movie.setTitle(locTitle);
        movie.getContentPane().setLayout(new BorderLayout());
        
        final JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p.add(lblPrompt);
        this.edTxt = this.locUiToolkit.createDefaultNumberField(this.locDecimal, this.locDefaultLen);
        this.edTxt.setFont(this.locLabelFont);
        // When locEmpty is set, the text set here is replaced by an empty one below.
        this.edTxt.setNumber(this.locValue);
        
        if (this.locEmpty)  {
	        // The format and the text are reset together so that the field starts empty.
	        edTxt.setFormat("#");
	        edTxt.setText("");
        }
      
        this.edTxt.noFormatAfterDefocus();
        p.add(this.edTxt);
        this.locCont = movie;
        this.locCont.getContentPane().add(p, BorderLayout.NORTH);
        
        if (this.locUseKeyboard == true) {
	        try {
				// The keypad writes into edTxt and reports accept or cancel to
				// locKeyPadActionListener; any creation error aborts create as an
				// EVisualEditingException.
				this.virtNumKeypad = this.locUiToolkit.createNumKeypad(
						this.locKeyPadActionListener,
						this.edTxt,
						true, true, false, this.locScaleFactor, this.locLabelFont
				);
			}
	        catch (Exception ex) {
				throw new EVisualEditingException(ex.getMessage(), ex);
		    } 
	        	
	        this.locCont.getContentPane().add(this.virtNumKeypad.getKeypadComponent(), BorderLayout.CENTER );
	        
	        try {
		        // Maps each key the keypad uses to a physical POS key and registers a TNumAction
		        // for it in locContext, so hardware keys drive the on-screen keypad. A mapping
		        // failure is only printed and leaves the remaining keys unregistered.
		        final IVirtualKey[] keys = TCommonVirtualKeys.keypadKey2PcPosKey(
				virtNumKeypad.getUsedKeyCodes());
		        for (int i = 0;i<keys.length; i++) { 
		        	locContext.addAction(keys[i].getKeyDefinitions(), new TNumAction(keys[i]));}
	        } catch (Exception ex) {
	        	ex.printStackTrace();
			} 
	    } else {
			// Without a keypad, this close button, bound to the standard cancel key, is the only
			// control added; a value then arrives through a scan or a card read.
			final TIconedKeyButton btnSkip = locUiToolkit.createIconedKeyButton(
				this.locCancelIcon,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT
			);
			btnSkip.setText(Messages.getInstance().getString("TVENumberValueEdit.Zamknij"));
	        btnSkip.addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent e) {
	    			try {
						cancel(false);
					} catch (EVisualEditingException ex) {
					}
	    		}
	        });
	        btnSkip.setVirtualKey(this.locStdCancel.getKeyDefinitions(), this.locContext, this.locStdCancel.getKeyText());
	        
	        final JPanel pnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
	        pnl.add(btnSkip);
	        this.locCont.getContentPane().add(pnl, BorderLayout.SOUTH);
	    }
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException 
    {
        return this.edTxt;
    }

    @Override
    public void setKeyboardContext() 
    {
        // The scanner and reader listeners are reset so that this editor is their only listener
        // while it holds the keyboard context.
        this.locUiToolkit.getKeyboard().setContext(this.locContext);  
        
        if (this.locUseScanner == true)
        	if (this.locBcdReader != null) {
        		this.locBcdReader.removeAllBarcodeListeners();
        		this.locBcdReader.registerBarcodeListener(this);
        	}
        
        if (this.locUseMSRReader == true)
        	if (this.locMsrReader != null) {
        		this.locMsrReader.removeAllMsrListeners();
        		this.locMsrReader.registerMsrListener(this);
        	}
    }

    @Override
    public void clearKeyboardContext() 
    {
        // Removes only this editor's listeners; those cleared in setKeyboardContext are not
        // restored.
        this.locUiToolkit.getKeyboard().clearContext();
        
        if (this.locUseScanner == true)
        	if (this.locBcdReader != null)
        		this.locBcdReader.removeBarcodeListener(this);
        
        if (this.locUseMSRReader == true)
        	if (this.locMsrReader != null)
        		this.locMsrReader.removeMsrListener(this);
    }

    @Override
    public void onVisibilitySet(boolean movie) 
    {    
    }

    /**
     * Closes the container once create has set it; the argument is not used.
     */
    @Override
    public void cancel(boolean movie) throws EVisualEditingException 
    {
    	if (this.locCont != null) 
    		this.locCont.close();
    }

    @Override
    public boolean getHintUndecorated() { return false; }    
    
    @Override
    public Component getHintStickyComponent() { return null; }
    
    @Override
    public boolean notifyBarcode(final String code) {
    	// The text is set at once, while reading and reporting the number are queued to run later
    	// on the event dispatch thread. The dialog closes only when an external action exists;
    	// otherwise the scanned value is only recorded locally and the dialog stays open.
    	this.edTxt.setText(code);
    	EventQueue.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				locAcceptAction.numberAccepted(edTxt.getNumber(), edTxt.getText());
				if (extAcceptAction != null) {
	                extAcceptAction.numberAccepted(edTxt.getNumber(), edTxt.getText());
	                if (locCont != null) locCont.close();
				}	
			}
		});    	
    	// Always reports the barcode as handled.
    	return true;
    }
    
    @Override
    public void notifyTrackRead(
    		final String tr1Text, 
    		final String tr1PresentationText, 
    		final String tr2Text, 
    		final String tr2PresentationText) {
    	// Only track 1's presentation text is used and track 2 is ignored. As with barcodes, the
    	// dialog closes only when an external action is set.
    	this.edTxt.setText(tr1PresentationText);
    	EventQueue.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				locAcceptAction.numberAccepted(edTxt.getNumber(), edTxt.getText());
				if (extAcceptAction != null) {
	                extAcceptAction.numberAccepted(edTxt.getNumber(), edTxt.getText());
	                if (locCont != null) locCont.close();
				}	
			}
		});    	
    }
    	
    /**
     * Null until one of the accept paths has run.
     */
    INumber getAcceptedNumber() { 
        return this.locAcceptAction.acceptedNumber;
    }

    String getAcceptedText() { 
        return this.locAcceptAction.acceptedText; 
    }

    protected TVENumberValueEdit(
    		final IUiToolkit ctx, 
    		final String title, 
    		final String prompt, 
    		final INumber value,
            final INumberAcceptAction out, 
            final int decimal, 
            final int defaultLen,
            final boolean empty, 
            final boolean useScanner, 
            final boolean useMSRReader,
            final boolean useKeyboard,
            final IVirtualKey stdCancel, 
            final Font labelFont, 
            final int scaleFactor,
            final IVirtualIcon cancelIcon,
            final IBarcodeReader bcdReader,
            final IMsrReader msrReader)
    {
        this.locUiToolkit = ctx;
        this.locTitle = title;
        this.locPrompt = prompt;
        this.extAcceptAction = out;
        this.locDecimal = decimal;
        
        // The initial value is passed through TNumbersFactory.createNumber rather than stored as
        // given.
        this.locValue = TNumbersFactory.createNumber(value);
        this.locDefaultLen = defaultLen;
        this.locEmpty = empty;
        
        this.locUseScanner = useScanner;
        this.locUseMSRReader = useMSRReader;
        this.locUseKeyboard = useKeyboard;
        
        this.locStdCancel = stdCancel;
        this.locLabelFont = labelFont;
        
        this.locCancelIcon = cancelIcon;
        this.locBcdReader = bcdReader;
        this.locMsrReader = msrReader;
        this.locScaleFactor = scaleFactor;
    }
    
    private class TNumAction implements IExternalAction 
    {
        private IVirtualKey keyCode = null;

        TNumAction(final IVirtualKey keyCode) 
        { 
        	this.keyCode = keyCode; 
        }

        @Override
        public boolean executeAction(final Component receiver, final int typeCode, final KeyEvent event) 
        {
            // Acts only on key release, so each physical key press reaches the keypad once; other
            // event types return false.
            if (typeCode == KeyEvent.KEY_RELEASED) 
            {
                try 
                {
                	// These actions are registered only when the keypad exists, so this flag check
                	// also keeps virtNumKeypad from being used while it is null.
                	if (locUseKeyboard == true)
                		virtNumKeypad.processKeyEvent(TCommonVirtualKeys.pcPosKey2KeypadKey(this.keyCode), event);
                    // Returns true even when the flag is false, which marks the event as handled.
                    return true;
                }
                catch (Exception e) 
                {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }
    
    /**
     * Returns false for every typed key event, so this context consumes none of them.
     */
    private class TLocContext extends TBaseKbdContext 
    {
        public TLocContext() 
        {}

        @Override
        public boolean consumeTypedEvent(KeyEvent e, Component owner) 
        {
            return false;
        }
    }

    /**
     * Keeps the last number and text it was given; each later accept overwrites both.
     */
    protected class TNumberAcceptAction implements INumberAcceptAction 
    {
        INumber acceptedNumber = null;
        String acceptedText = null;

        @Override
        public void numberAccepted(final INumber number, final String value) 
        {
            this.acceptedNumber = number;
            this.acceptedText = value;
        }
    }    
    
    private class TLocNumKeyPadListener implements IVisualKeypad.IKeypadListener 
	{
		/**
		 * Cursor moves and entered codes are not handled here; only accept and cancel act.
		 */
		@Override
		public void cursorUp() {
		}

		@Override
		public void cursorDown() {
		}

		@Override
		public void cursorLeft() {
		}

		@Override
		public void cursorRight() {
		}

		/**
		 * Unlike the scanner and card paths, a keypad accept runs immediately and closes the
		 * dialog whether or not an external action is set.
		 */
		@Override
		public void accept() {
			locAcceptAction.numberAccepted(edTxt.getNumber(), edTxt.getText());
			if (extAcceptAction != null) {
                extAcceptAction.numberAccepted(edTxt.getNumber(), edTxt.getText());
			}	
			if (locCont != null) {
				locCont.close();
			}
		}

		@Override
		public void cancel() {
			if (locCont != null) {
				locCont.close();
			}
		}

		@Override
		public void virtualCodeEntered(final IVisualKeypad.KeypadKeyCode code,
				final boolean textModified, final boolean textAccepted,
				final String text) {
		}	
	}
    
}
