/*
 * Hosts visual editors as tabs of one Swing JTabbedPane and tracks which editor belongs to which
 * tab. addVisualEditor wraps an editor in a TLocTabPanel, which gives the editor a JPanel and a
 * container callback, but the tab appears only when the form's setVisible runs setTabVisible.
 * Showing the first tab puts the pane into the main frame and sets locVisible; removing the last
 * tab takes the pane out again, resets locVisible and tells the registered listeners. Each
 * selection change clears keyboard context on the old editor (where the caller does it) and gives
 * the new one keyboard context and visibility true, and the selected component is mapped back to
 * its editor by panel identity through editorTab.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TTabbedVEPane {

	/**
	 * Optional policy asked by getHintResetInsteadClose whether an editor may close; when null, a
	 * lone remaining tab is reset instead of closed.
	 */
	private IVisualEditorClosingPolicy locClosingPolicy = null;
	/**
	 * Frame the pane is shown in, set by setParentFrame and cleared by deActivateTabbedPane;
	 * showing and removing the pane check it for null first.
	 */
	private ABaseMainAppFrame mainFrame = null;
	/**
	 * Receivers of notifyLastTabClose, called when a removal leaves the pane with no tabs.
	 */
	List<ITabbedVEPaneEventListener> listners = new ArrayList<ITabbedVEPaneEventListener>();
	
	
	/**
	 * True from the moment the first tab is shown until the last one is removed;
	 * activateTabbedPane does nothing while it is false.
	 */
	private boolean locVisible = false;
	private JTabbedPane locPane  = null;
	/**
	 * Wrappers in the order their panels were added to locPane; an editor enters this list only
	 * when setVisible shows it, not when addVisualEditor creates it.
	 */
	private ArrayList<TLocTabPanel> editorTab = null;

	/**
	 * Implemented by code that must react when the final tab of this pane is closed.
	 */
	public interface ITabbedVEPaneEventListener {
		public void notifyLastTabClose();
	}
	
	// /////////////////////////////////////////////////////////////////////////
	TTabbedVEPane( IVisualEditorClosingPolicy closingPolicy){
		
		mainFrame = null;
		locClosingPolicy = closingPolicy;
		locPane  = new JTabbedPane();
		editorTab = new ArrayList<TLocTabPanel>();

		// Runs on every selection change, including the setSelectedIndex calls below; it does not
		// clear the previous editor's keyboard context, so the cycling methods do that before
		// changing selection.
		locPane.addChangeListener(new ChangeListener() {
		    public void stateChanged(ChangeEvent e) {

		    	setKeyboardContextForSelectedTab();
				notifySetVisibleForSelectedTab();
		      
		    }
		});
		
	}
	
	// /////////////////////////////////////////////////////////////////////////
	
	public void setTabFont(Font fnt) {
		if(locPane != null) {
			locPane.setFont(fnt);	
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	IEditorForm addVisualEditor(IVisualEditor visualeditor) throws EVisualEditingException {
		// The wrapper calls create on the editor right away but adds no tab; the caller must call
		// setVisible on the returned form for a tab to appear.
		return new TLocTabPanel(locPane,  visualeditor);		
	}
	
	// /////////////////////////////////////////////////////////////////////////
	boolean isVisible() { 
		return locVisible ; 
	}

	// ///////////////////////////////////////////////////////////////////////
	int getCount() {  
		// Counts tabs in the Swing pane, so editors created but never shown are not included.
		return locPane.getTabCount(); 
	}
	
	// ///////////////////////////////////////////////////////////////////////
	int getCountActive() {  
		
		// Only editors implementing IVisualEditorDocument whose isInEdition returns true are
		// counted; other editors are skipped.
		int counter = 0;
		
		for( TLocTabPanel loc: editorTab ) {
			
			if(loc.getEditor() instanceof IVisualEditorDocument){
				
				if(( (IVisualEditorDocument)(loc.getEditor()) ).isInEdition() ) {
					counter++;
				}				
			}
		}
		
		return counter;	
		
	}

	// ///////////////////////////////////////////////////////////////////////
	void close( boolean querySilent ) throws Exception { 
	
		// Each cancel is expected to end with the form disposed, which removes element 0 from
		// editorTab; the loop stops only once the list is empty.
		while(editorTab.size() > 0) {
			try {
				editorTab.get(0).getEditor().cancel( querySilent );
			} catch( EVisualEditingException e ) {
				// The editing exception is replaced, not wrapped, so its message and cause do not
				// reach the caller.
				throw new Exception("");
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	void setParentFrame(ABaseMainAppFrame frame) { 
		this.mainFrame = frame; 
	}

	// /////////////////////////////////////////////////////////////////////////
	void activateTabbedPane() {
	
		// Only a pane that already holds tabs is shown again; an empty one stays hidden.
		if(locVisible) {

			if(mainFrame != null ) {
				
				mainFrame.showTabbedPane(locPane);
						
			}
			
			notifySetVisibleForSelectedTab();		
			setKeyboardContextForSelectedTab();		
		}

		
	}

	// /////////////////////////////////////////////////////////////////////////
	void updateUI() { 
		locPane.updateUI(); 
	}

	// ///////////////////////////////////////////////////////////////////////
	void deActivateTabbedPane() {
		
		// The index is -1 when nothing is selected, so the range check skips the editor
		// notification on an empty pane.
		int selIndex = locPane.getSelectedIndex();

		if(selIndex >= 0 && selIndex < locPane.getTabCount()) {
			int indexInTabsTable = getLocalTndexTabPanel(locPane.getSelectedComponent());
			if(indexInTabsTable != -1){
				
				editorTab.get(indexInTabsTable).getEditor().clearKeyboardContext();
				editorTab.get(indexInTabsTable).getEditor().onVisibilitySet(false);
			}
		}
		
		if(mainFrame != null ) {
			mainFrame.removeTabbedPane(locPane);
		}
		
		// From here on, showing or removing the pane touches no frame until setParentFrame is
		// called again.
		this.mainFrame = null;
		
	}

	// /////////////////////////////////////////////////////////////////////////
	private int getLocalTndexTabPanel(Component tb) {
		
		// Matches by reference to the JPanel and returns the list position, or -1 for a component
		// not registered, such as null when no tab is selected.
		for(int cc = 0; cc < editorTab.size(); cc++) {
			
			if(editorTab.get(cc).getPanel() == tb) {
				return cc;
			}
		}
		
		return -1;
	}
	
	// /////////////////////////////////////////////////////////////////////////
	private void notifySetVisibleForSelectedTab() {
		
		int indexInTabsTable = getLocalTndexTabPanel(locPane.getSelectedComponent());
		if(indexInTabsTable != -1){
			editorTab.get(indexInTabsTable).getEditor().onVisibilitySet(true);
		}
	}
	
	// ///////////////////////////////////////////////////////////////////////
	void setKeyboardContextForSelectedTab() {

		int indexInTabsTable = getLocalTndexTabPanel(locPane.getSelectedComponent());
		if(indexInTabsTable != -1){
			editorTab.get(indexInTabsTable).getEditor().setKeyboardContext();
		}
		
	}

	// ///////////////////////////////////////////////////////////////////////
	void clearKeyboardContextForSelectedTab() {
		
		int indexInTabsTable = getLocalTndexTabPanel(locPane.getSelectedComponent());
		if(indexInTabsTable != -1){
			editorTab.get(indexInTabsTable).getEditor().clearKeyboardContext();
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	void restoreDefaultFocusForSelectedTab() {
		
		int indexInTabsTable = getLocalTndexTabPanel(locPane.getSelectedComponent());
		if(indexInTabsTable != -1){
			// A failure to get the focused component is ignored, leaving focus where it was.
			try {
				if(editorTab.get(indexInTabsTable).getEditor().getFocusedComponent() != null) {
					
					editorTab.get(indexInTabsTable).getEditor().getFocusedComponent().requestFocusInWindow();
					
				}
				
			} catch (EVisualEditingException e) {
			}
			
		}
	}

	
	// /////////////////////////////////////////////////////////////////////////
	private void removeVisualEditor(TLocTabPanel visualeditor) {
	
		
		// Position of the panel in the pane, or -1 if the tab was never shown.
		int visIndx = locPane.indexOfComponent(visualeditor.getPanel());
		int indexInTabsTable = 0;
		
		// Only a panel that is actually in the pane is taken out of editorTab; the editor is told
		// to drop keyboard context and visibility first.
		if(visIndx >= 0 && visIndx < locPane.getTabCount() ) {
			
			indexInTabsTable = getLocalTndexTabPanel(visualeditor.getPanel());
			if(indexInTabsTable != -1){
				editorTab.get(indexInTabsTable).getEditor().clearKeyboardContext();
				editorTab.get(indexInTabsTable).getEditor().onVisibilitySet(false);
				editorTab.remove(indexInTabsTable);
			}
			
		}
		
		visualeditor.getPanel().removeAll();
		locPane.remove(visualeditor.getPanel());
		
		// Selects the tab before the removed one, or the first tab; e.g. removing index 2 of 4
		// selects index 1, and removing index 0 of 3 (or a never shown panel, -1) selects the new
		// index 0.
		if(visIndx > 0) {
			visIndx--;
		}
		else {
			visIndx = 0;
		}
		
		if(visIndx >= 0 && visIndx < locPane.getTabCount() ) {

			// The change listener fires only when the selection actually changes, so the explicit
			// calls below make sure the new editor is notified even when the index stays the same.
			locPane.setSelectedIndex( visIndx);
			
			indexInTabsTable = getLocalTndexTabPanel(locPane.getSelectedComponent());
			if(indexInTabsTable != -1){
				try {
					editorTab.get(indexInTabsTable).getEditor().setKeyboardContext();
					editorTab.get(indexInTabsTable).getEditor().onVisibilitySet(true);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
		}
		
		// Last tab gone: the list is cleared, the pane leaves the frame, locVisible is reset and
		// listeners are told, so the next setTabVisible treats its tab as the first.
		if(locPane.getTabCount() == 0) {

			editorTab.clear();
			locPane.removeAll();
			
			if(mainFrame != null ) {
				mainFrame.removeTabbedPane(locPane);
			}

			locVisible = false;

			notifyLastTabClose();
			
		}	
			
		
		
		
	}
	
	// /////////////////////////////////////////////////////////////////////////
	private void setTabVisible(TLocTabPanel visualeditor, boolean visible) {
		
		
		boolean visIsSet = false;
		
		// An empty pane before adding means this is the first tab, so afterwards the pane must be
		// shown in the frame.
		if( locPane.getTabCount() == 0 ) {
			visIsSet = true;
		}

		int winIndex = locPane.indexOfComponent(visualeditor.getPanel());
		
		// The first call for a panel adds the tab, with its icon if one is set, and registers the
		// wrapper; later calls only select it again.
		if(winIndex == -1 ) {

			if(visualeditor.getIcon() == null) {
				locPane.addTab(visualeditor.getTitle(), visualeditor.getPanel() );
			}
			else {
				locPane.addTab(visualeditor.getTitle(), visualeditor.getIcon(), visualeditor.getPanel() );
			}
			editorTab.add(visualeditor);

			winIndex = locPane.indexOfComponent(visualeditor.getPanel());
		}
		
		// If this tab was already selected no change event fires, hence the explicit keyboard and
		// visibility calls after it.
		locPane.setSelectedIndex(winIndex);
		
		setKeyboardContextForSelectedTab();
		notifySetVisibleForSelectedTab();
		
		if( visIsSet ) {
			
			if(mainFrame != null ) { 
				mainFrame.showTabbedPane(locPane); 
			}
			
			locVisible = true;
			
		}			
		
	}

	// /////////////////////////////////////////////////////////////////////////
	private void setTabTitle(TLocTabPanel visualeditor) {
		
		// A title or icon set before the tab is shown is only stored; addTab picks it up in
		// setTabVisible.
		int winIndex = locPane.indexOfComponent(visualeditor.getPanel());

		if(winIndex > -1) {
			locPane.setTitleAt(winIndex, visualeditor.getTitle());
			
			// A null icon leaves the tab's current icon unchanged.
			if(visualeditor.getIcon() != null) {
				locPane.setIconAt(winIndex, visualeditor.getIcon());
			}

		}
		
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	public void loopSelectNextTab() {

		// With zero or one tab there is nothing to cycle to.
		if(locPane.getTabCount() <= 1) {
			return;
		}
		
		int currIndex =  locPane.getSelectedIndex();
		clearKeyboardContextForSelectedTab();
		
		currIndex++;
		
		// Wraps from last to first; with 3 tabs, index 2 becomes 0.
		if( currIndex >= locPane.getTabCount() ) {
			currIndex = 0;
		}
		
		locPane.setSelectedIndex(currIndex);
		setKeyboardContextForSelectedTab();
		notifySetVisibleForSelectedTab();
		
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////
	public void loopSelectPrevTab() {
		

		if(locPane.getTabCount() <= 1) {
			return;
		}

		int currIndex =  locPane.getSelectedIndex();
		clearKeyboardContextForSelectedTab();
		
		currIndex--;
		
		// Wraps from first to last; with 3 tabs, index 0 becomes 2.
		if( currIndex < 0 ) {
			currIndex = locPane.getTabCount() - 1;
		}
		
		locPane.setSelectedIndex(currIndex);
		setKeyboardContextForSelectedTab();
		notifySetVisibleForSelectedTab();
		
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////
	public void setTabAsActive(int currIndex) {
		
		// Only the upper bound is checked here; an index at or past the tab count is ignored.
		if(locPane.getTabCount() <=  currIndex) {
			return;
		}

		int locCntIndex =  currIndex;
		clearKeyboardContextForSelectedTab();
		
		locPane.setSelectedIndex(locCntIndex);
		setKeyboardContextForSelectedTab();
		notifySetVisibleForSelectedTab();
		
		
	}
	

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	public int getSelectedTab() {
		// Returns -1 when no tab is selected.
		return locPane.getSelectedIndex();		
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////
	public Component removeTab(int index) {
		return null;
		
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////
	public IVisualEditor getVisualEditor(int index) {
	
		
		
		IVisualEditor vEdit = null;
		TLocTabPanel vebp = null;
		
		if(editorTab != null ) {
			// The index is a position in editorTab; an index out of range gives null.
			if(index >= 0 && index < editorTab.size())
			{
				vebp = editorTab.get(index);
			}
		}
		
		if(vebp != null ) {
			vEdit = vebp.locViEditor;
		}
		
		
		return vEdit;
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////
	public int getTabIndexOfVisualEditor(IVisualEditor viEditor) {
		
		int ret = -1;
		
		if(editorTab != null ) {
			
			for( int cc = 0; cc < editorTab.size(); cc++ ) {
				
				// Compared with equals on the editor; the result is the position in editorTab, or
				// -1 when no wrapper holds the editor.
				if(	editorTab.get(cc).locViEditor.equals( viEditor )) {
					return cc;
				}
			}
		}
		
		
		return ret;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// wywołanie setTabComponentAt przez refleksję
	public void setTabComponentAt(int index, Component component) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// Looks up JTabbedPane.setTabComponentAt at run time, so a missing method surfaces as
		// NoSuchMethodException instead of failing at compile time.
		locPane.getClass().getMethod( "setTabComponentAt", new Class[] { Integer.TYPE, Component.class }).invoke(locPane, index, component);
	}	
	
	
	
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private class TLocTabPanel implements IEditorForm {

		/**
		 * Tab title, kept up to date by the container's setTitle and read when the tab is added.
		 */
		private String locTitle = "";
		private Icon locIcon = null;
		private JPanel locPanel = null;
		private IVisualEditor locViEditor = null;

		// /////////////////////////////////////////////////////////////////////////
		TLocTabPanel(final JTabbedPane pane, IVisualEditor visualeditor)
				throws EVisualEditingException {

			// This panel is both the editor's content pane and the tab component; its identity is
			// how the outer class finds this wrapper.
			locPanel = new JPanel();
			locViEditor = visualeditor;

			try {
				// The callback lets the editor set its tab title and icon, request focus, repaint,
				// and close itself, which disposes the wrapper and removes its tab.
				visualeditor.create(new IVisualEditorContainer() {
					
					public void requestFocus() { locPanel.requestFocusInWindow(); }
					
					public Component nextFocus() {	return null; }
					public Component prevFocus() { return null; }
					
					public void validate(boolean dummy) { locPanel.validate(); }

					public void close() { dispose(); }

					public void setTitle(String title) { 
						locTitle = title; 
						setTabTitle(TLocTabPanel.this); 
					}

					public void setIcon(Icon icon) { 
						locIcon = icon; 
						setTabTitle(TLocTabPanel.this); 
					}
					
					public void repaint() { 
						locPanel.repaint(); 
					}
					
					public Container getContentPane() { 
						return locPanel; 
					}

					public boolean getHintResetInsteadClose() {
						
						// Podczas zamykania aplikacji okno dokumentu jest zamykane, a nie resetowane
						if( mainFrame.getIsClosing() ) {
							return false;
						}

						// Without a policy, the only remaining tab is reset and any other tab is
						// closed.
						if( locClosingPolicy == null ) {
							
							if( TTabbedVEPane.this.getCount() == 1 ) {
								return true;
							}
							else {
								return false;
							}
						}
				
						// The policy gets this editor and all the other registered editors; the
						// tab is reset when closing is not allowed.
						boolean close = locClosingPolicy.isCloseAllowed(locViEditor, getActiveEditors());
						return !close;
						
						
					}

					private IVisualEditor[] getActiveEditors() {

						// Sized for the other editors, one less than the list because this editor
						// is registered too; e.g. 4 tabs give an array of 3.
						IVisualEditor[] locEditors = new IVisualEditor[ editorTab.size() - 1 ];
						int indexSet = 0;

						for (int cc = 0; cc < editorTab.size(); cc++) {

							if (editorTab.get(cc).locViEditor != locViEditor) {

								// If this editor is not in the list, the extra editor is reported
								// on standard output and left out.
								if (indexSet < locEditors.length) {
									locEditors[indexSet++] = editorTab.get(cc).locViEditor;
								} else {
									System.out
											.println("getActiveEditors - przekroczony rozmiar tablicy wynikowej");
								}

							}
						}

						return locEditors;
					}
				});

			} catch (EVisualEditingException e) {
				e.printStackTrace();
				// The trace is printed, then the exception propagates so addVisualEditor returns
				// no form.
				throw e;
			}
		}

		// ///////////////////////////////////////////////////////////////////////
		public void setVisible(boolean visible) {

			// Adds or selects the tab; afterwards, only when visible is true, focus goes to the
			// editor's focused component.
			setTabVisible(this, visible);
			
			
			try {
				if( visible ) {
					if( locViEditor.getFocusedComponent() != null) {
						locViEditor.getFocusedComponent().requestFocusInWindow();
					}
				}
			} catch (EVisualEditingException e) {	
			}
			
			
		}

		// ///////////////////////////////////////////////////////////////////////
		public void dispose() {
			// The tab is removed while the editor reference is still set, since removeVisualEditor
			// notifies the editor through getEditor.
			removeVisualEditor(this);
			locViEditor = null;
		}
		
		// ///////////////////////////////////////////////////////////////////////
		public void setModal(boolean modal) {
		}
		
		// ///////////////////////////////////////////////////////////////////////////////////////////
		JPanel getPanel() {
			return locPanel;
		}

		// ///////////////////////////////////////////////////////////////////////////////////////////
		String getTitle() {
			return locTitle;
		}

		// ///////////////////////////////////////////////////////////////////////////////////////////
		Icon getIcon() {
			return locIcon;
		}

		// ///////////////////////////////////////////////////////////////////////////////////////////
		IVisualEditor getEditor() {
			return locViEditor;
		}
		
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////	
	private void notifyLastTabClose() {
		
		// Listeners are called in the order they were added.
		Iterator<ITabbedVEPaneEventListener> iter = listners.iterator();
		while(iter.hasNext()) {	
			iter.next().notifyLastTabClose();
		}
	}	
	

	// /////////////////////////////////////////////////////////////////////////////////////////////////	
	public void addTabbedVEPaneListener(ITabbedVEPaneEventListener invidualListner) {
		listners.add(invidualListner);
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////	
	public void removeTabbedVEPaneListener(ITabbedVEPaneEventListener invidualListner) {
		listners.remove(invidualListner);
	}	

}
