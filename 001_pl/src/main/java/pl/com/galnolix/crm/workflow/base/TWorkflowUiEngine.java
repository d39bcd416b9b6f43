/*
 * Hosts a workflow as a visual editor. create fills the container with a scrolled vertical column
 * of action panels and, on the east side, a scrolled grid holding a single close button. Each
 * action panel is built through IWorkflowActionUi.create with a callback that revalidates the
 * whole container, so a panel can change size after it is built. The close button can be clicked
 * or triggered by its cancel key, which is bound in the engine's own keyboard context;
 * setKeyboardContext installs that context on the toolkit keyboard. Both paths end in cancel,
 * which closes the container, so create must have run first for cancel to have any effect.
 */
package pl.com.galnolix.crm.workflow.base;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IFocusLoopController;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.utilities.swing.fields.JExtScrollPane;
import pl.com.galnolix.utilities.swing.fields.TButtonDescription;
import pl.com.galnolix.utilities.swing.fields.TButtonGridPanel;
import pl.com.galnolix.utilities.swing.fields.TMatrixLayout;

public class TWorkflowUiEngine implements IVisualEditor {
	private String 					locWorkflowTitle = "";
	private IVirtualIcon			locWorkflowIcon = null;
	private IVisualEditorContainer 	locCont = null;
	/**
	 * Shown top to bottom in array order; each element's create call adds exactly one panel to the
	 * column.
	 */
	private IWorkflowActionUi[]		locActions;
	private IUiToolkit 				locUiToolkit;
	private Font					locBtnFont;
	private TLocActionBtnPanel 		locActionBtnPanel = null;
	/**
	 * Extra pixels added to both dimensions of each vertical scroll bar's preferred size; for
	 * example, a 15x48 bar with 10 here becomes 25x58.
	 */
	private int						locScrollBarSize = 0;
	private IVirtualIcon			locCancelIcon = null;
	private IVirtualKey				locCancelKey = null;
	private boolean					locIsKeyInfoOnButton = false; //wstawiac opis klawisza szybkiego wybrania na buton

	/**
	 * Receives the close-key binding when the button grid is built inside create, and is installed
	 * by setKeyboardContext.
	 */
	private TBaseKbdContext 		locKbdContext = new TKbdContext();

	@Override
	public void cancel(boolean b) throws EVisualEditingException {
		// locCont is null until create has run, so cancelling before that does nothing; the flag
		// argument is ignored.
		if (locCont != null) 		
			locCont.close();
	}

	@Override
	public void clearKeyboardContext() {
	}

	@Override
	public void create(IVisualEditorContainer cont) throws EVisualEditingException {
		locCont = cont;
		locCont.getContentPane().setLayout(new BorderLayout());
		// The workflow icon is dereferenced here, so it must be non-null; it is requested at size
		// 50.
		locCont.setIcon(locWorkflowIcon.getIcon(50, false));
		locCont.setTitle(locWorkflowTitle);
		locCont.getContentPane().setBackground(Color.white);
		
		JPanel jp = new JPanel();
		jp.setBackground(Color.white);
		jp.setLayout(new TMatrixLayout(10, 1, TMatrixLayout.MatrixDirection.Vertical, false, null, null));
		
		JExtScrollPane jsp = new JExtScrollPane(jp);
		jsp.forceHorizontalWidth();
		// With horizontal scrolling off and the width forced, the column fits the viewport width
		// and only scrolls vertically.
		jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		Dimension dim = jsp.getVerticalScrollBar().getPreferredSize();
		jsp.getVerticalScrollBar().setPreferredSize(new Dimension(dim.width + locScrollBarSize, dim.height +  locScrollBarSize));
		
		try {
			for (int i = 0; i < locActions.length; i++) {
				// Each action gets its own container whose validate calls locCont.validate(true),
				// so a panel that grows or shrinks can make the editor lay itself out again.
				jp.add(locActions[i].create(
						new IWorkflowActionUi.IWorkflowActionUiContainer() {
							@Override
							public void validate() {
								locCont.validate(true);
							}
						}
				));
			}
			
			locCont.getContentPane().add(jsp, BorderLayout.CENTER);	
			locCont.getContentPane().add(createActionBtnPanel(),  BorderLayout.EAST);
		} catch (Exception e) {
			throw new EVisualEditingException(e.getMessage(), e);
		}
	}

	/**
	 * The hint getters below give no hints: each returns null or false.
	 */
	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		return null;
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return false;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		return null;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public void onVisibilitySet(boolean arg0) {
		
	}

	@Override
	public void setKeyboardContext() {
    	// Activates the close key by installing the context that TLocGridDesc filled while create
    	// built the button panel.
    	locUiToolkit.getKeyboard().setContext(locKbdContext);
	}
	
	public TWorkflowUiEngine(
			IWorkflowActionUi[] 	locActions,
			IUiToolkit 				locUiToolkit,
			IVirtualIcon			workflowIcon,
			IVirtualIcon			cancelIcon,
			IVirtualKey				cancelKey,
			String					workflowTitle,
			boolean					isKeyInfoOnButton,
			int						scrollBarSize,
			Font					btnFont
	) 
	{
		locWorkflowTitle = workflowTitle;
		locWorkflowIcon = workflowIcon;
		locCancelIcon = cancelIcon;
		locCancelKey = cancelKey;
		this.locActions = locActions;
		this.locUiToolkit = locUiToolkit;
		locIsKeyInfoOnButton = isKeyInfoOnButton;
		locScrollBarSize = scrollBarSize;
		locBtnFont = btnFont;
	}
	
	private JScrollPane createActionBtnPanel() throws EVisualEditingException {
		// One column, text centred on the button, focusable buttons, HTML labels and 140x100
		// buttons; the panel is kept in a field as well as returned inside a scroll pane.
		locActionBtnPanel = new TLocActionBtnPanel(
				locKbdContext,
				locBtnFont,
				true,
				true,
				1,
				true,
				new Dimension(140,100), 
				locUiToolkit.getLog()
		);
		
		JExtScrollPane jsp = new JExtScrollPane(locActionBtnPanel);
		jsp.forceHorizontalWidth();
		jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		Dimension dim = jsp.getVerticalScrollBar().getPreferredSize();
		jsp.getVerticalScrollBar().setPreferredSize(new Dimension(dim.width + locScrollBarSize, dim.height +  locScrollBarSize));
		
		return jsp;
	}
	
    private TButtonDescription[] getBtnDef() {
    	// Exactly one button: close, whose action code DocumentWorkflowUiClose is what
    	// TLocActionListener matches.
    	TButtonDescription btnDefs[] = new TButtonDescription[1];
    	
    	btnDefs[0] = new TButtonDescription(
    			"Zamknij", 
    			locCancelIcon, 
    			"DocumentWorkflowUiClose", 
    			"Zamyka zakładkę z obiegiem dokumentów", 
    			Color.white
    			);
    			
    	// The cancel key must be set, because TLocGridDesc reads its key definitions and the label
    	// below may read its key text.
    	btnDefs[0].btnKey = locCancelKey;

    	if (locIsKeyInfoOnButton)
    		btnDefs[0].btnName = btnDefs[0].btnKey.getKeyText() + " " + btnDefs[0].btnName;

		return btnDefs;
    }

	/**
	 * Button grid for the engine that also joins a focus loop: when focus enters it, focus goes
	 * back to the button that last had it.
	 */
	private class TLocActionBtnPanel extends TButtonGridPanel implements IFocusLoopController.IFocusable {
		private static final long serialVersionUID = 1L;
		
		private TLocActionBtnPanel(
				TBaseKbdContext	ctx, 
				Font			btnFont,
				boolean 		textOnTop,
				boolean 		isBtnFocusable,
				int				cols,
				boolean			useHtml,		
				Dimension		buttonSize,
				IEventJournal	eventJournal
			) 
		{
			super();
			
			TLocActionListener alst = new TLocActionListener();
			
			// Constructing TLocGridDesc builds the button list and registers each button's key, so
			// the keyboard context is filled as a side effect of building this panel.
			super.setButtonDescription(
					new TLocGridDesc(
							ctx,
							textOnTop,
							isBtnFocusable,
							buttonSize, 
							eventJournal
					), 
					alst, 
					cols,
					btnFont,
					useHtml,
					true,
					null
			);
		}
		
		@Override
		public void setFocusListener(FocusListener lst) {
			super.setExtFocusListener(lst);
		}

		@Override
		public void takeFocus() {
			//podalem fokus na panel z klawiszami - wybieram jeden z nich
			EventQueue.invokeLater(
				new Runnable() {
					@Override
					public void run() {
						Component cp = TLocActionBtnPanel.super.getLastFocusedComponent();
		    			if (cp != null)
		    				cp.requestFocusInWindow();
					}
				}
			);
		}

		@Override
		public boolean canTakeFocus() {
			// Refuses focus when the grid has no child components.
			if (TLocActionBtnPanel.super.getComponentCount() == 0)
				return false;
			
			return true;
		} 

		/**
		 * Describes the grid's buttons; the list is filled once, from getBtnDef, in the
		 * constructor.
		 */
		private class TLocGridDesc implements TButtonGridPanel.ButtonGridDescription {
			private boolean			  					locIsBtnFocusable = false;
			private int									locTextPosition = 0;
			private Dimension		  					locBtnSize = null;
			private ArrayList<TButtonDescription>		locBtnTab = new ArrayList<TButtonDescription>();
			
			TLocGridDesc(TBaseKbdContext ctx, boolean textOnTop, boolean isBtnFocusable, Dimension buttonSize, IEventJournal eventJournal) {
				if (textOnTop) {
					// A true textOnTop maps to CENTER and false to BOTTOM; this engine always
					// passes true.
					locTextPosition = SwingConstants.CENTER;
				} else {
					locTextPosition = SwingConstants.BOTTOM;
				}
				
				locIsBtnFocusable = isBtnFocusable;
				locBtnSize = buttonSize;

		    	TButtonDescription btnDefs[] = getBtnDef();

				for (int i=0; i< btnDefs.length; i++) {
		    		TButtonDescription btn = btnDefs[i];
		    		// Null entries are skipped; each kept button is added to the list and, when a
		    		// context is given, its key definitions are bound to an action that clicks it.
		    		if (btn != null) {
		    			locBtnTab.add(btn);

		    			if (ctx != null)
		    				ctx.addAction(btn.btnKey.getKeyDefinitions(), new TSpcBtnExternalAction(btn.actionCode));
		    		}
				}
			}

			@Override
			public int getButtonCount() {
				return locBtnTab.size();
			}

			@Override
			public IButtonDescription getButtonDescription(int i) {
				return locBtnTab.get(i);
			}

			@Override
			public boolean isButtonFocusable() {
				return locIsBtnFocusable;
			}

			@Override
			public boolean isTextOnButtonAsHtml() {
				// Always reports HTML, independent of the useHtml value passed to the panel.
				return true;
			}

			@Override
			public int getTextPosition() {
				return locTextPosition;
			}

			@Override
			public Dimension getButtonSize() {
				return locBtnSize;
			}
		}
		
		private class TSpcBtnExternalAction implements IExternalAction {
			String actionCommand;
			
			TSpcBtnExternalAction(String actionCommand) {
				this.actionCommand = actionCommand;
			}
			
			@Override
			public boolean executeAction(Component compToFire, int id,	KeyEvent ev) {
				// The button is looked up by action code on every key event and clicked only on
				// key release, so one key stroke gives one click; true is returned whether or not
				// a click happened.
				JButton btn = TLocActionBtnPanel.this.getButtonByActionCommand(actionCommand);
				
				if ((btn != null) && 
					(id == KeyEvent.KEY_RELEASED))
					btn.doClick();
				
				return true; //czy kontynuowac
			}
		}
	}

	private class TLocActionListener implements TButtonGridPanel.ButtonGridActionListener {
		public TLocActionListener() {}
		
		@Override
		public void executeAction(String clientId, String[] clientArgs,
				ActionEvent event) {
			
			// The client id may carry a suffix after the first "-"; for example
			// "DocumentWorkflowUiClose-2" is cut to "DocumentWorkflowUiClose" before matching.
			String pureClientId = clientId;
			if (pureClientId.contains("-")) {
				int idx = pureClientId.indexOf("-");
				pureClientId = pureClientId.substring(0, idx);
			}

			// Compared without regard to case, and any other id is ignored; a failure in cancel is
			// only printed.
			if (pureClientId.compareToIgnoreCase("DocumentWorkflowUiClose") == 0) {
				try {
					cancel(false);
				} catch (EVisualEditingException e) {
					e.printStackTrace();
				}
			};
		}
	}
}
