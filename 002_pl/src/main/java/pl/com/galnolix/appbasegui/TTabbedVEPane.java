/*
 * Hosts visual editors as tabs of one JTabbedPane that is shown in, and removed from, a parent
 * frame. Each editor is wrapped in an inner tab object that builds a JPanel, hands the editor a
 * container callback through create, and is kept in a list alongside the pane's tabs. Showing the
 * wrapper adds and selects its tab, and disposing it removes the tab and picks another one.
 * Selection goes through a pane subclass that lets a closing policy block leaving the current tab.
 * While the change listener is attached, each selection change moves keyboard context and the
 * visibility notice to the new tab's editor.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TTabbedVEPane {
	/**
	 * Queried when choosing which tab to select after a close, whether the current tab may be
	 * left, and whether an editor may close.
	 */
	private IVisualEditorClosingPolicy locClosingPolicy = null;
	private ABaseMainAppFrame mainFrame = null;
	/**
	 * Told once the last tab has been removed.
	 */
	List<ITabbedVEPaneEventListener> listners = new ArrayList<ITabbedVEPaneEventListener>();
	
	public interface ITabbedVEPaneEventListener {
		public void notifyLastTabClose();
	}
	
	private ILookAndFeelColors locColors = null;
	private boolean locVisible = false; 
	private JTabbedPane locPane = null;
	/**
	 * Holds wrappers in the order setTabVisible added them; removeVisualEditor indexes this list
	 * with pane tab indexes, so it relies on both keeping the same order.
	 */
	private ArrayList<TLocTabPanel> editorTab = null;

	TTabbedVEPane(final IVisualEditorClosingPolicy locClosingPolicy) {
		this(locClosingPolicy, null);
	}
	
	/**
	 * The frame stays null until setParentFrame, so the pane is not shown anywhere before that
	 * call.
	 */
	TTabbedVEPane(final IVisualEditorClosingPolicy locClosingPolicy, ILookAndFeelColors locColors) {
		mainFrame = null;
		this.locClosingPolicy = locClosingPolicy; 
		locPane = new TLocTabbedPane();
		this.locColors = locColors;
		editorTab = new ArrayList<TLocTabPanel>();
		
		locPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				setKeyboardContextForSelectedTab();
				notifySetVisibleForSelectedTab();
			}});
	}
	
	public void setTabFont(Font locFont) {
		if (locPane != null)
			locPane.setFont(locFont);
	} 

	/**
	 * Building the wrapper runs the editor's create; no tab exists until the returned form's
	 * setVisible is called.
	 */
	IEditorForm addVisualEditor(IVisualEditor locViEditor) throws EVisualEditingException {
		return new TLocTabPanel(locPane, locViEditor);
	}
	
	public boolean isVisible() {
		return locVisible;
	}
	
	public int getCount() {
		return locPane.getTabCount();
	}
	
	/**
	 * Only editors that are documents and report being in edition are counted.
	 */
	int getCountActive() {
		int returnValue = 0;
		for (TLocTabPanel locTabPane : editorTab) {
			IVisualEditor locEditor = locTabPane.getEditor();
			if (locEditor instanceof IVisualEditorDocument)
				if (((IVisualEditorDocument) locEditor).isInEdition())
					returnValue++;
		}
		return returnValue;
	}
	
	/**
	 * Cancelling the first editor is expected to dispose it through the container's close, which
	 * shrinks the list; an editing exception ends the loop and is rethrown as a plain Exception.
	 */
	void close(boolean quiet) throws Exception {		
		while (editorTab.size() > 0) {
			try {
				editorTab.get(0).getEditor().cancel(quiet);
			}
			catch(EVisualEditingException e) {
				throw new Exception("");
			}
		}
	}		
	
	void setParentFrame(ABaseMainAppFrame mFrame) {
		mainFrame = mFrame;
	}
	
	/**
	 * Does nothing until a first tab has made the pane visible. The background is white unless Web
	 * look-and-feel colours were supplied.
	 */
	void activateTabbedPane() {
		if (locVisible) {
			Color locColor = Color.WHITE;
			if (locColors != null) {
				if (locColors.isWebLaF())
					locColor = locColors.getBackPanelColor();
			}
			if (mainFrame != null) {
				mainFrame.showTabbedPane(locPane, locColor);
			}
			if (locPane != null) {
				// Adds a listener only when none is registered, for example after
				// deActivateTabbedPane removed them all, so a second one is not stacked on the
				// constructor's listener.
				if (locPane.getChangeListeners().length == 0) {
					locPane.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent event) {
							setKeyboardContextForSelectedTab();
							notifySetVisibleForSelectedTab();
						}});
				}
			}
			notifySetVisibleForSelectedTab();
			setKeyboardContextForSelectedTab();
		}
	}
	
	void updateUI() {
		locPane.updateUI();
	}
	
	/**
	 * Removes every change listener, so later selection changes stop moving keyboard context until
	 * activateTabbedPane adds one again. It also drops the frame, so setParentFrame must be called
	 * again before reactivation shows the pane.
	 */
	void deActivateTabbedPane() {
		//remove listeners
		ChangeListener[] listenerArray = locPane.getChangeListeners();
		for (int i = 0; i < listenerArray.length; i++) {
			locPane.removeChangeListener(listenerArray[i]);
		}
		
		int selectedTabIndex = locPane.getSelectedIndex();
		if (selectedTabIndex >= 0 && selectedTabIndex < locPane.getTabCount()) {
			Component selectedPanel = locPane.getSelectedComponent();
			int selectedPanelIndex = getLocalTndexTabPanel(selectedPanel);
			if (selectedPanelIndex != -1) {
				editorTab.get(selectedPanelIndex).getEditor().clearKeyboardContext();
				editorTab.get(selectedPanelIndex).getEditor().onVisibilitySet(false);
			}
		}

		if (mainFrame != null) 
			mainFrame.removeTabbedPane(locPane);

		mainFrame = null;
	}
	
	/**
	 * Matches panels by identity and returns -1 when nothing matches, including the null component
	 * seen when no tab is selected.
	 */
	private int getLocalTndexTabPanel(Component tabPane) {
		for (int index = 0; index < editorTab.size(); index++) {
			if (editorTab.get(index).getPanel() == tabPane)
				return index;
		}
		return -1;
	}

	private void notifySetVisibleForSelectedTab() {
		Component selectedPanel = locPane.getSelectedComponent();
		int selectedPanelIndex = getLocalTndexTabPanel(selectedPanel);
		if (selectedPanelIndex != -1) {
			editorTab.get(selectedPanelIndex).getEditor().onVisibilitySet(true);
		}
	}	
	
	void setKeyboardContextForSelectedTab() {
		Component selectedPanel = locPane.getSelectedComponent();
		int selectedPanelIndex = getLocalTndexTabPanel(selectedPanel);
		if (selectedPanelIndex != -1) {
			editorTab.get(selectedPanelIndex).getEditor().setKeyboardContext();
		}
	}
	
	void clearKeyboardContextForSelectedTab() {
		Component selectedPanel = locPane.getSelectedComponent();
		int selectedPanelIndex = getLocalTndexTabPanel(selectedPanel);
		if (selectedPanelIndex != -1) {
			editorTab.get(selectedPanelIndex).getEditor().clearKeyboardContext();
		}
	}
	
	void restoreDefaultFocusForSelectedTab() {
		Component selectedPanel = locPane.getSelectedComponent();
		int selectedPanelIndex = getLocalTndexTabPanel(selectedPanel);
		if (selectedPanelIndex != -1) {
			try {
				if (editorTab.get(selectedPanelIndex).getEditor().getFocusedComponent() != null)
					editorTab.get(selectedPanelIndex).getEditor().getFocusedComponent().requestFocusInWindow();
			} catch (EVisualEditingException e) {}
		}
	}

	/**
	 * First clears the closing editor's keyboard context and visibility, then looks for another
	 * tab to select, and only then removes the wrapper and the tab.
	 */
	private void removeVisualEditor(TLocTabPanel locTab) {
		int closedTabIndex = locPane.indexOfComponent(locTab.getPanel());
		if (closedTabIndex >= 0 && closedTabIndex < locPane.getTabCount()) {
			JPanel selectedPanel = locTab.getPanel();
			int selectedPanelIndex = getLocalTndexTabPanel(selectedPanel);
			if (selectedPanelIndex != -1) {
				editorTab.get(selectedPanelIndex).getEditor().clearKeyboardContext();
				editorTab.get(selectedPanelIndex).getEditor().onVisibilitySet(false);
			}
		}
		
		// Holds the first candidate tried; meeting it again means the whole ring was scanned
		// without a match.
		Integer nastIndex = null;
		boolean setNextIndex = false;
		int findIndex = closedTabIndex; 
		// Walks backwards and wraps to the last tab. Example: closing tab 0 of 3 tries 2, then 1,
		// then 0 (the closing tab, still present), then stops on 2; closing tab 2 of 3 tries 1, 0,
		// 2.
		while (!setNextIndex) {//!!znajdujemy następną zakładkę
			if (findIndex > 0)
				findIndex -= 1;
			else {
				findIndex = locPane.getTabCount()-1;
			}
			if (nastIndex == null) {
				nastIndex = findIndex;
			}
			else if (findIndex == nastIndex.intValue()) {
				break;
			}
			
			IVisualEditor locEditor = editorTab.get(findIndex).getEditor();
			// Selection goes through TLocTabbedPane, so if the closing tab's editor may not be
			// left, the selection stays put and the new editor is not activated.
			if (locClosingPolicy.canBeAutomaticalyActivated(locEditor)) {
				//ustawiamy
				locPane.setSelectedIndex(findIndex);

				Component selectedPanel = locPane.getSelectedComponent();
				int selectedPanelIndex = getLocalTndexTabPanel(selectedPanel);
				if (selectedPanelIndex != -1) {
					try {
						editorTab.get(selectedPanelIndex).getEditor().setKeyboardContext();
						editorTab.get(selectedPanelIndex).getEditor().onVisibilitySet(true);
					}
					catch(Throwable error) {
						error.printStackTrace();
					}
				}
				setNextIndex = true;
			}
		}
		
		// Removal happens after the search so the indexes used during it still match both the pane
		// and the list.
		int locIndex = getLocalTndexTabPanel(locTab.getPanel());
		if (locIndex != -1)
			editorTab.remove(locIndex);
		locTab.getPanel().removeAll();
		locPane.remove(locTab.getPanel());
		//wszystkie edytory zamknięte
		if (locPane.getTabCount() == 0) {
			editorTab.clear();
			//remove tab pane
			locPane.removeAll();
			if (mainFrame != null)
				mainFrame.removeTabbedPane(locPane);
			locVisible = false;
			notifyLastTabClose();
		}
	}
	
	/**
	 * Adds the tab and appends the wrapper only when the panel is not already in the pane, then
	 * selects it; the policy in TLocTabbedPane may refuse that selection.
	 */
	private void setTabVisible(TLocTabPanel locTab, boolean visible) {
		// Taken before adding, so only the first tab of an empty pane triggers showing the pane in
		// the frame.
		boolean addTabbedPane = (locPane.getTabCount() == 0 ? true : false);
		
		int locIndex = locPane.indexOfComponent(locTab.getPanel()); 
		if (locIndex == -1) {
			if (locTab.getIcon() == null)
				locPane.addTab(locTab.getTitle(), locTab.getPanel());
			else
				locPane.addTab(locTab.getTitle(), locTab.getIcon(), locTab.getPanel());
			editorTab.add(locTab);			
			locIndex = locPane.indexOfComponent(locTab.getPanel());
		}
		locPane.setSelectedIndex(locIndex);

		setKeyboardContextForSelectedTab();
		notifySetVisibleForSelectedTab();
		
		if (addTabbedPane) {
			Color locColor = Color.WHITE;
			if (locColors != null) {
				if (locColors.isWebLaF())
					locColor = locColors.getBackPanelColor();
			}
			if (mainFrame != null)
				mainFrame.showTabbedPane(locPane, locColor);
			locVisible = true;
		}
	}
	
	/**
	 * Does nothing until the tab has been added. A null icon leaves the earlier icon in place.
	 */
	private void setTabTitle(TLocTabPanel locTab) {
		int locInd = locPane.indexOfComponent(locTab.getPanel());
		if (locInd > -1) {
			locPane.setTitleAt(locInd, locTab.getTitle());
			if (locTab.getIcon() != null)
				locPane.setIconAt(locInd, locTab.getIcon());
		}
	}
	 
	/**
	 * Wraps from the last tab to the first: with 3 tabs and tab 2 selected, tab 0 is chosen.
	 * Context is cleared first; if the policy refuses the switch, context is set again on the same
	 * tab.
	 */
	public void loopSelectNextTab() {
		if (locPane.getTabCount() <= 1)
			return;

		int locIndex = locPane.getSelectedIndex();
		
		clearKeyboardContextForSelectedTab();
		
		locIndex += 1;
		if (locIndex >= locPane.getTabCount())
			locIndex = 0;
		locPane.setSelectedIndex(locIndex);
		setKeyboardContextForSelectedTab();

		notifySetVisibleForSelectedTab();
	}
	
	/**
	 * Wraps from the first tab to the last: with 3 tabs and tab 0 selected, tab 2 is chosen.
	 */
	public void loopSelectPrevTab() {
		if (locPane.getTabCount() <= 1)
			return;

		
		int locIndex = locPane.getSelectedIndex();
		
		clearKeyboardContextForSelectedTab();
		
		locIndex -= 1;
		if (locIndex < 0)
			locIndex = locPane.getTabCount() - 1;
		locPane.setSelectedIndex(locIndex);
		setKeyboardContextForSelectedTab();
		notifySetVisibleForSelectedTab();
	}

	/**
	 * Indexes at or above the tab count are ignored.
	 */
	public void setTabAsActive(int locIndex) {
		if (locPane.getTabCount() <= locIndex)
			return;

		clearKeyboardContextForSelectedTab();
		locPane.setSelectedIndex(locIndex);
		setKeyboardContextForSelectedTab();

		notifySetVisibleForSelectedTab();
	}	
	
	public int getSelectedTab() {
		return locPane.getSelectedIndex();
	}
	
	public Component removeTab(int index) {
		return null;
	}
	
	/**
	 * Returns null for an index outside the list.
	 */
	public IVisualEditor getVisualEditor(int index) {
		IVisualEditor locViEditor = null;
		
		TLocTabPanel locTabPane = null;
		if (editorTab != null) {
			if (index >= 0 && index < editorTab.size())
				locTabPane = editorTab.get(index);
		}
		if (locTabPane != null)
			locViEditor = locTabPane.locViEditor;
		
		return locViEditor;
	}
	
	/**
	 * Compares with equals and returns -1 when no wrapper holds the editor.
	 */
	public int getTabIndexOfVisualEditor(IVisualEditor locViEditor) {
		int returnValue = -1;
		if (editorTab != null) {
			for (int index = 0; index < editorTab.size(); index++) {
				if (editorTab.get(index).locViEditor.equals(locViEditor))
					return index;
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Finds the public setTabComponentAt by name at runtime and invokes it on the pane; reflection
	 * failures reach the caller.
	 */
	public void setTabComponentAt(int ind, Component locComponent) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Class<?> clazz = locPane.getClass();
		Method locMethod = clazz.getMethod("setTabComponentAt", new Class[]{int.class, Component.class});
		locMethod.invoke(locPane, new Object[]{Integer.valueOf(ind), locComponent});
	}
	
	private void notifyLastTabClose() {
		for (ITabbedVEPaneEventListener listener : listners) {
			listener.notifyLastTabClose();
		}
	}
	
	public void addTabbedVEPaneListener(ITabbedVEPaneEventListener locListener) {
		listners.add(locListener);
	}
	
	public void removeTabbedVEPaneListener(ITabbedVEPaneEventListener locListener) {
		listners.remove(locListener);
	}
	
	/**
	 * Both selection setters are overridden so that index-based and component-based selection
	 * apply the same check. The switch proceeds when there is no policy, nothing is selected, or
	 * the selected panel is not tracked.
	 */
	private class TLocTabbedPane extends JTabbedPane {
		private static final long serialVersionUID = 2410322315047780731L;
		
		public void setSelectedComponent(Component locCom) {
			boolean notCheck = false;

			Component selected = getSelectedComponent();
			if (selected != null) {
				int locInd = getLocalTndexTabPanel(selected);
				if (locInd != -1) {
					TLocTabPanel locTab = editorTab.get(locInd);
					IVisualEditor locEditor = locTab.getEditor();
					if (locClosingPolicy != null) {
						if (!locClosingPolicy.isSwitchFromTabAllowed(locEditor)) {
							notCheck = true;
						}
					}
				}
			}
			if (!notCheck)
				super.setSelectedComponent(locCom);
		}
		
        public void setSelectedIndex(int index) {
       		boolean notCheck = false;
			Component selected = getSelectedComponent();
			if (selected != null) {
				int locInd = getLocalTndexTabPanel(selected);
				if (locInd != -1) {
					TLocTabPanel locTab = editorTab.get(locInd);
					IVisualEditor locEditor = locTab.getEditor();
					if (locClosingPolicy != null) {
						if (!locClosingPolicy.isSwitchFromTabAllowed(locEditor)) {
							notCheck = true;
						}
					}
				}
			}
			if (!notCheck)
				super.setSelectedIndex(index);
        }		
	}
	
	/**
	 * Owns one editor's panel, title and icon. The container passed to create routes title and
	 * icon changes to setTabTitle, and close or setVisible(false) to dispose.
	 */
	private class TLocTabPanel implements IEditorForm {
		private String locTitle = "";
		private Icon locIcon = null;
		private JPanel locPanel = null;
		private IVisualEditor locViEditor = null;
		
		TLocTabPanel(JTabbedPane locPane, IVisualEditor locViEditor) throws EVisualEditingException {
			locPanel = new JPanel();
			this.locViEditor = locViEditor;
			try {
				locViEditor.create(new IVisualEditorContainer() {
	
					@Override
					public Component nextFocus() {
						return null;
					}
	
					@Override
					public Component prevFocus() {
						return null;
					}
	
					@Override
					public void requestFocus() {
						locPanel.requestFocusInWindow();
					}
	
					@Override
					public Container getContentPane() {
						return locPanel;
					}
	
					@Override
					public void close() {
						TLocTabPanel.this.dispose();
					}
	
					@Override
					public void setVisible(boolean visible) {
						if (!visible)
							close();
					}
	
					@Override
					public void repaint() {
						locPanel.repaint();
					}
	
					@Override
					public void validate(boolean validateTree) {
						locPanel.validate();
					}
	
					@Override
					public void setTitle(String title) {
						locTitle = title;
						setTabTitle(TLocTabPanel.this);
					}
	
					@Override
					public void setIcon(Icon icon) {
						locIcon = icon;
						setTabTitle(TLocTabPanel.this);
					}
	
					// Returns false while the frame is closing. With no policy it is true only
					// when a single tab remains; otherwise it is the negation of isCloseAllowed,
					// given the other editors.
					@Override
					public boolean getHintResetInsteadClose() {
						if (mainFrame != null) 
							if (mainFrame.getIsClosing())
								return false;
						
						if (locClosingPolicy == null) {
							if (TTabbedVEPane.this.getCount() == 1)
								return true;
							else 
								return false;
						} else {
							return !locClosingPolicy.isCloseAllowed(locViEditor, getActiveEditors());
						}
					}
					
					// Sizes the array one less than the list, which assumes this editor appears
					// exactly once; each other editor that does not fit is reported on the console
					// instead of being stored.
					private IVisualEditor[] getActiveEditors() {
						IVisualEditor[] locEditors = new IVisualEditor[editorTab.size()-1];
						int ind = 0;
						for (int index = 0; index < editorTab.size(); index++) {
							if (!(editorTab.get(index).locViEditor == locViEditor)) {
								if (ind < locEditors.length)
									locEditors[ind++] = editorTab.get(index).locViEditor;
								else 							
									System.out.println("getActiveEditors - przekroczony rozmiar tablicy wynikowej");
							}
						}
						return locEditors;
					}
				});			
			}
			catch(EVisualEditingException e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		/**
		 * Adds and selects the tab through setTabVisible; when the flag is true, it then asks the
		 * editor's focused component for focus, ignoring editing exceptions.
		 */
		public void setVisible(boolean locVisible) {
			setTabVisible(this, locVisible);
			try {
				if (locVisible) {
					if (locViEditor.getFocusedComponent() != null)
						locViEditor.getFocusedComponent().requestFocusInWindow();
				}
			} catch (EVisualEditingException e) {}
		}

		/**
		 * After this, getEditor returns null, so the wrapper must not be used again.
		 */
		public void dispose() {
			removeVisualEditor(this);
			locViEditor = null;
		}

		@Override
		public void setModal(boolean locModal) {
		}
		
		//------------------ metody do komunikacji z obiektem typu TLocTabbedPane	
		JPanel getPanel() {
			return locPanel;
		}
		
		String getTitle() {
			return locTitle;
		}
		
		Icon getIcon() {
			return locIcon;
		}
		
		IVisualEditor getEditor() {
			return locViEditor;
		}
	}
}
