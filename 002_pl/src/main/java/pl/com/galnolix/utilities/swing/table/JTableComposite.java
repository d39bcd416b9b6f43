/*
 * Builds a Swing panel that shows a data table, an optional summary table beneath it and an
 * optional table of sticky columns to its left, and keeps these tables in step. Each constructor
 * wraps the tables in scroll panes and links scroll bars with adjustment listeners, so moving one
 * bar sets another to the same value. Property-change listeners copy column widths from a table to
 * its summary, and selection listeners tie row selections together across the tables. The fields
 * keep the built components so that the getters and the divider methods can reach them after
 * construction. findRowsNumber scans the data table for the rows that meet a filter condition.
 */
package pl.com.galnolix.utilities.swing.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class JTableComposite extends JPanel {

	static final long serialVersionUID = 1L;
	/**
	 * Main data table. Every constructor sets it, and all later methods read it either directly or
	 * through getDataColumnsTable.
	 */
	JTableExtended dane = null;
	JTable summary = null;
	/**
	 * Stays null unless the third or fourth constructor gets a sticky-columns model with at least
	 * one row.
	 */
	JTableExtended stickyColumns = null;
	/**
	 * Set only by the fourth constructor, and only when the sticky table exists and the columns
	 * summary model has rows.
	 */
	JTable stickyColumnsSummary = null;
	/**
	 * Stays null in the second constructor, which receives a ready table instead of a model.
	 */
	ITableModelExtended model = null;
	JPanel rightpane = null;
	/**
	 * Created only together with stickyColumns. Otherwise it is null, and null is passed to the
	 * split pane as its left component.
	 */
	JPanel leftpane = null;
	JScrollPane scrollDane = null;
	JScrollPane scrollSummary = null;
	JScrollPane scrollColumns = null;
	JScrollPane scrollColumnsSummary = null;
	/**
	 * Every constructor creates the split, but only the third and fourth add it to this panel. The
	 * fourth adds it unless the sticky model has no rows and no columns.
	 */
	JSplitPane split = null;

	/**
	 * The only public constructor. It builds the data table over model and a summary table over
	 * summaryModel, stacked in rightpane. A null model throws NullPointerException before any
	 * component is made. fixedSummary pins the summary pane's height and forces both of its scroll
	 * bars on.
	 */
	public JTableComposite(ITableModelExtended model, TableModel summaryModel, 
			int colSelectionMode, final boolean fixedSummary) {
		super(new BorderLayout());
		if (model == null)
			throw new NullPointerException();
		this.model = model;
		this.dane = new JTableExtended(this.model, colSelectionMode);
		this.scrollDane = new JScrollPane();
		scrollDane.setViewportView(dane);
        // By default the data pane shows no horizontal bar of its own, so horizontal scrolling of
        // the data comes from the summary pane's bar through the listener below.
        scrollDane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        dane.setDragEnabled(false);
        dane.getTableHeader().setReorderingAllowed(false);
		
		summary = new JTable(summaryModel);
		// JTable installs its header into its enclosing scroll pane through setColumnHeaderView.
		// The empty override therefore keeps the summary pane headerless, leaving the data pane's
		// header as the only column labels. The same override is used for every summary pane in
		// this class.
		this.scrollSummary = new JScrollPane()
		{
			static final long serialVersionUID = 1L;
			
		   @Override
		   public void setColumnHeaderView(Component view)
		   {
		        // Do nothing
		   }
		};
		scrollSummary.setViewportView(summary);
		
		// With a fixed summary, the summary's horizontal bar is always present so the height
		// formula below can include it, and the data pane gets its own horizontal bar back as
		// needed.
		if (fixedSummary) {
			scrollSummary.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			scrollSummary.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	        scrollDane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		}
        
        // With auto-resize off, columns keep their own widths and can overflow sideways, which
        // gives the linked horizontal bars something to scroll.
        dane.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        summary.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The link runs one way only: moving the summary's bar moves the data view, but moving the
        // data bar does not move the summary.
        final JScrollBar dataBar = scrollDane.getHorizontalScrollBar();
        scrollSummary.getHorizontalScrollBar().addAdjustmentListener
        (
	        	new AdjustmentListener() {
		        	@Override  
					public void adjustmentValueChanged(AdjustmentEvent e) {
		        		dataBar.setValue(e.getValue());
					}
		        }
	    );
        // Row margin 3 is also an input to the height formula that follows.
        summary.setRowMargin(3);
        if (fixedSummary) {
	        Dimension d = scrollSummary.getPreferredSize();
	        // The height fits every summary row, a margin before, between and after the rows, and
	        // the horizontal bar. For example, 2 rows of height 16 with margin 3 and a bar 17 high
	        // give 32 + 9 + 17 = 58 pixels.
	        d.height = summary.getRowHeight() * summary.getRowCount() + (summary.getRowCount() + 1) * summary.getRowMargin() +
	        		scrollSummary.getHorizontalScrollBar().getPreferredSize().height;
	        // Giving the minimum and maximum sizes the same height fixes the summary pane at the
	        // computed height. The width of -1 is carried in both sizes.
	        d.width = -1;
	        scrollSummary.setMinimumSize(d);
	        scrollSummary.setMaximumSize(d);
        }
        
        this.rightpane = new JPanel();
        rightpane.setLayout(new BorderLayout());
        
        // scrollColumns is still null at this point in this constructor, so the branch that uses
        // these constraints is skipped.
        GridBagConstraints c = new GridBagConstraints();
        c.weightx=1.0;
        c.weighty=1.0;
        c.fill=GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;

        if (this.scrollColumns != null) {
        	leftpane.add(scrollColumns, c);
        	leftpane.setBorder(BorderFactory.createLineBorder(Color.RED));
        }
        c = new GridBagConstraints();
        c.weighty=0.0;
        c.fill=GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // This replaces the BorderLayout set above. With grid bag, the data pane sits in cell
        // (0,0) and takes all spare space, while the summary sits in (0,1) with zero vertical
        // weight.
        rightpane.setLayout(new GridBagLayout());
        
        c = new GridBagConstraints();
        c.gridx = 0;
    	c.gridy = 0;
        c.weightx=1.0;
        c.weighty=1.0;
        c.fill=GridBagConstraints.BOTH;
		rightpane.add(scrollDane, c);
		
        c = new GridBagConstraints();
        c.weighty=0.0;
        c.gridx = 0;
    	c.gridy = 1;
        c.fill=GridBagConstraints.BOTH;
        if (this.scrollSummary != null) {
        	rightpane.add(scrollSummary, c);
        }

        // This constructor builds and configures the split but never adds it, so the divider
        // methods act on a split that is not shown.
        this.split = new JSplitPane();
        split.setDividerLocation(300);
        split.setLeftComponent(leftpane);
        split.setRightComponent(rightpane);

        // A single left click on a header cell sorts the data table by that column. In a double
        // click, the event with count two returns early, so the table sorts only once.
        dane.getTableHeader().addMouseListener(new MouseAdapter(){
	        	@Override  
	        	public void mouseClicked(MouseEvent evt) {
	        		if(evt.getClickCount()>1) return;  
	        		if(evt.getButton()==MouseEvent.BUTTON1) {  
	        			int index = dane.columnAtPoint(evt.getPoint());  
	        			dane.sortByColAtPoint(index);  
					}
	        		
	        	}
        	}  
        );
        
        // Selecting any data row clears the whole summary selection, and the next listener does
        // the reverse, so a new selection in one table empties the other. The clear fires the
        // other listener, which then sees a count of zero and stops, ending the chain.
        dane.getSelectionModel().addListSelectionListener(
        		new ListSelectionListener(){  
        			@Override  
        			public void valueChanged(ListSelectionEvent e){  
        				int selCount = dane.getSelectedRowCount();
        				if (selCount != 0) {
        					// The row-count check skips removeRowSelectionInterval(0, -1) on an
        					// empty summary, a range that JTable rejects.
        					if (summary.getRowCount() > 0) {
        						summary.removeRowSelectionInterval(0, summary.getRowCount()-1);
        					}
        				}        			  
        		   }  
        		}
        );
        summary.getSelectionModel().addListSelectionListener(
        		new ListSelectionListener(){  
        			@Override  
        			public void valueChanged(ListSelectionEvent e){  
        				int selCount = summary.getSelectedRowCount();
        				if (selCount != 0) {
        					if (dane.getRowCount() > 0) {
        						dane.removeRowSelectionInterval(0, dane.getRowCount() - 1);
        					}
        				}        			  
        		   }  
        		}
        );        												        
		// Only rightpane is added to this panel, in the BorderLayout centre.
		add(rightpane);
	}

	// Composite bez kolumn sticky, z summary
	JTableComposite(JTableExtended dane, TableModel summaryModel) {
		super(new BorderLayout());
		if (dane == null)
			throw new NullPointerException();
		this.dane = dane;
		this.scrollDane = new JScrollPane();
		scrollDane.setViewportView(this.dane);
        scrollDane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.dane.setDragEnabled(false);
        this.dane.getTableHeader().setReorderingAllowed(false);
		
		summary = new JTable(summaryModel);
		scrollSummary = new JScrollPane()
		{
			static final long serialVersionUID = 1L;
			
		   @Override
		   public void setColumnHeaderView(Component view)
		   {
		        // Do nothing
		   }
		};
		
		// Each data column gets a listener that, on any property change of that column, copies its
		// preferred width to the summary column at the same index. tableColIndex holds a final
		// copy because the changing loop variable cannot be captured by the anonymous class.
		for (int i=0;i<this.dane.getColumnCount();i++) {
			final int tableColIndex = i; 
			this.dane.getColumnModel().getColumn(i).addPropertyChangeListener(
					new PropertyChangeListener(){
						@Override
						public void propertyChange(PropertyChangeEvent e){
				        	summary.getColumnModel().getColumn(tableColIndex).
				        		setPreferredWidth(dane.getColumnModel().getColumn(tableColIndex).getPreferredWidth());	        		
						}
					});
		}	
		scrollSummary.setViewportView(summary);
		// The data pane's horizontal bar stays at NEVER here, so the always-shown summary bar is
		// the only way to scroll the data sideways.
		scrollSummary.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollSummary.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        this.dane.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        summary.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        final JScrollBar dataBar = scrollDane.getHorizontalScrollBar();
        
        scrollSummary.getHorizontalScrollBar().addAdjustmentListener
        (
	        	new AdjustmentListener() {
		        	@Override  
					public void adjustmentValueChanged(AdjustmentEvent e) {
		        		dataBar.setValue(e.getValue());
					}
		        }
	    );
        
        summary.setRowMargin(3);
        // Same height formula as in the public constructor, here applied unconditionally.
        Dimension d = scrollSummary.getPreferredSize();
        d.height = summary.getRowHeight() * summary.getRowCount() + (summary.getRowCount() + 1) * summary.getRowMargin()+
        			scrollSummary.getHorizontalScrollBar().getPreferredSize().height;
        d.width = -1;
        scrollSummary.setMinimumSize(d);
        scrollSummary.setMaximumSize(d);
        
        this.rightpane = new JPanel();
        rightpane.setLayout(new BorderLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        c.weightx=1.0;
        c.weighty=1.0;
        c.fill=GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;

        // leftpane and scrollColumns are never set in this constructor, so nothing is placed on
        // the left.
        if (this.scrollColumns != null)
        	leftpane.add(scrollColumns, c);
        
        c = new GridBagConstraints();
        c.weighty=0.0;
        c.fill=GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        rightpane.setLayout(new GridBagLayout());
        
        // Cells here are placed by gridwidth REMAINDER instead of explicit gridx and gridy. Each
        // component ends its row, so scrollSummary lands on the row below scrollDane.
        c = new GridBagConstraints();
        c.weightx=1.0;
        c.weighty=1.0;
        c.fill=GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
		rightpane.add(scrollDane, c);
		
        c = new GridBagConstraints();
        c.weighty=0.0;
        c.fill=GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        if (this.scrollSummary != null)
        	rightpane.add(scrollSummary, c);

        this.split = new JSplitPane();
        split.setDividerLocation(300);
        split.setLeftComponent(leftpane);
        split.setRightComponent(rightpane);
        
        this.dane.getTableHeader().addMouseListener(new MouseAdapter(){          
        	@Override  
        	public void mouseClicked(MouseEvent evt) {  
        		if(evt.getClickCount()>1) return;  
        		if(evt.getButton()==MouseEvent.BUTTON1) {  
        			int index = dane.columnAtPoint(evt.getPoint());  
        			dane.sortByColAtPoint(index);  
				}
        		
        	} 
        }); 
        
        this.dane.getSelectionModel().addListSelectionListener(
        		new ListSelectionListener(){  
        			@Override  
        			public void valueChanged(ListSelectionEvent e){  
        				int selRow = dane.getSelectedRow();        			  
        				int selCount = dane.getSelectedRowCount();
        				if (selCount != 0) {
        					if (summary.getRowCount() > 0) {
        						summary.removeRowSelectionInterval(0, summary.getRowCount()-1);
        					}
        				}        			  
        		   }  
        		}
        );
        summary.getSelectionModel().addListSelectionListener(
        		new ListSelectionListener(){  
        			@Override  
        			public void valueChanged(ListSelectionEvent e){  
        				int selRow = summary.getSelectedRow();        			  
        				int selCount = summary.getSelectedRowCount();
        				if (selCount != 0) {
        					if (dane.getRowCount() > 0) {
        						dane.removeRowSelectionInterval(0, dane.getRowCount()-1);
        					}
        				}        			  
        		   }  
        		}
        );        												        
		add(rightpane);
	}

	// Composite z kolumnami sticky ale bez summary
	JTableComposite(ITableModelExtended model, ITableModelExtended columnsModel,final int colSelectionMode) {
		super(new BorderLayout());
		if (model == null)
			throw new NullPointerException();
		this.model = model;
		this.dane = new JTableExtended(this.model, colSelectionMode);
		this.scrollDane = new JScrollPane();
		scrollDane.setViewportView(dane);
        // With no summary bar to borrow, the data pane always shows its own horizontal bar.
        scrollDane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        dane.setDragEnabled(false);
        dane.getTableHeader().setReorderingAllowed(false);
        dane.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // A sticky model with no rows leaves leftpane, stickyColumns and scrollColumns null. Every
        // later step that touches them is behind a null check.
        if (columnsModel.getRowCount() > 0) {
		        this.leftpane = new JPanel();
				
				 this.leftpane.setLayout(new GridBagLayout());
				this.stickyColumns = new JTableExtended(columnsModel, colSelectionMode);
				this.stickyColumns.setAutoscrolls(false);
				stickyColumns.getTableHeader().setReorderingAllowed(false);
				this.scrollColumns = new JScrollPane(stickyColumns);
				// Wheel scrolling is off on the sticky pane, so its rows move only through the
				// data bar's listener below.
				scrollColumns.setWheelScrollingEnabled(false);
				scrollColumns.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			// One-way link: whenever the data pane's vertical bar moves, the sticky pane's bar is
			// set to the same value, so both views show the same vertical offset.
			final JScrollBar dataBar = scrollDane.getVerticalScrollBar();
	        final JScrollBar colBar = scrollColumns.getVerticalScrollBar();
	        
	        dataBar.addAdjustmentListener
	        (
		        	new AdjustmentListener() {
			        	@Override  
						public void adjustmentValueChanged(AdjustmentEvent e) {
			        		colBar.setValue(e.getValue());
						}
			        }
		    );
	        
	        // pasek przewijania kolumn sticky ukryty, przewijany razem z danymi
	        Dimension d = colBar.getPreferredSize();
	        // A zero preferred width removes the bar's space from the layout, while the bar can
	        // still be moved by the listener above.
	        d.width = 0;
	        colBar.setPreferredSize(d);
	        colBar.setAutoscrolls(false);
	        }
        
		// The BorderLayout set here is replaced by GridBagLayout a few lines down.
		this.rightpane = new JPanel();
        rightpane.setLayout(new BorderLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        c.weightx=1.0;
        c.weighty=1.0;
        c.fill=GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;

        if (this.scrollColumns != null) {        
        	this.leftpane.add(scrollColumns, c);
        }
        this.rightpane.setLayout(new GridBagLayout());
        
        c = new GridBagConstraints();
        c.weightx=1.0;
        c.weighty=1.0;
        c.fill=GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
		rightpane.add(scrollDane, c);
        
        // The divider starts 300 pixels from the left. The whole split, not rightpane, is what
        // this constructor adds.
        this.split = new JSplitPane();
        this.split.setDividerLocation(300);
        split.setLeftComponent(leftpane);
	    split.setRightComponent(rightpane);
		
        // Sorting the sticky table ends with dane.pack(), and sorting the data table ends with
        // stickyColumns.pack(), so a sort in either table is followed by a pack of the other.
        if (this.stickyColumns != null)
        stickyColumns.getTableHeader().addMouseListener( new MouseAdapter(){  
		   		@Override
			   	public void mouseClicked(MouseEvent evt){
        			if(evt.getClickCount()>1) return;
        			if(evt.getButton()==MouseEvent.BUTTON1) {
			            int index = stickyColumns.columnAtPoint(evt.getPoint());
			            stickyColumns.sortByColAtPoint(index);
			        	dane.pack();
					}
			   	}
		   	}
	    );
        
        this.dane.getTableHeader().addMouseListener(new MouseAdapter(){  
	        	@Override  
	        	public void mouseClicked(MouseEvent evt) {  
	        		if(evt.getClickCount()>1) return;  
	        		if(evt.getButton()==MouseEvent.BUTTON1) {  
	        			int index = dane.columnAtPoint(evt.getPoint());  
	        			dane.sortByColAtPoint(index);
	        			if (stickyColumns != null)
	        				stickyColumns.pack();
					}
	        		
	        	}
        	}  
        );
        
        // Row selection is mirrored both ways as a range that starts at the first selected row.
        // For example, selRow 4 with count 3 selects rows 4 to 6 in the partner table. Both
        // listeners exist only when a sticky table was made.
        if (this.stickyColumns != null)
        this.dane.getSelectionModel().addListSelectionListener(
        		new ListSelectionListener(){  
        			@Override  
        			public void valueChanged(ListSelectionEvent e){  
        				int selRow = dane.getSelectedRow();        			  
        				int selCount = dane.getSelectedRowCount();
        				if (selCount != 0)
        					stickyColumns.setRowSelectionInterval(selRow, selRow+selCount-1);  
        		   }  
        		}
        );
        if (this.stickyColumns != null)
        stickyColumns.getSelectionModel().addListSelectionListener(
        		new ListSelectionListener(){  
        			@Override  
        			public void valueChanged(ListSelectionEvent e){  
        				int selRow = stickyColumns.getSelectedRow();        			  
        				int selCount = stickyColumns.getSelectedRowCount();
        				if (selCount != 0)
        					dane.setRowSelectionInterval(selRow, selRow+selCount-1);        			  
        		   }  
        		}
        );        											        
		// The split is added even when no sticky table was made, and its left side is then null.
		add(split);
	}

	// Composite z kolumnami sticky i summary
	JTableComposite(ITableModelExtended model, TableModel summaryModel, ITableModelExtended columnsModel, 
			TableModel columnsSummaryModel, final int colSelectionMode) {
		super(new BorderLayout());
		if (model == null)
			throw new NullPointerException();
		// When columnsModel is given, columnsSummaryModel must be present exactly when
		// summaryModel is. Either mismatch throws NullPointerException.
		if ((summaryModel != null) && (columnsModel != null) && (columnsSummaryModel == null))
			throw new NullPointerException();
		if ((summaryModel == null) && (columnsModel != null) && (columnsSummaryModel != null))
			throw new NullPointerException();
		this.model = model;
		this.dane = new JTableExtended(this.model, colSelectionMode);
		this.scrollDane = new JScrollPane();
		scrollDane.setViewportView(dane);
        scrollDane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        dane.setDragEnabled(false);
        dane.getTableHeader().setReorderingAllowed(false);
        
		// The summary is built only when its model has rows. With none, summary and scrollSummary
		// stay null and rightpane holds just the data pane.
		if (summaryModel.getRowCount() > 0) {
			this.summary = new JTable(summaryModel);
			this.scrollSummary = new JScrollPane()
			{
				static final long serialVersionUID = 1L;
				
			   @Override
			   public void setColumnHeaderView(Component view)
			   {
				   // Do nothing
			   }
			};
			
			// Same index-for-index copy of preferred widths from the data columns to the summary
			// columns as in the second constructor.
			for (int i=0;i<this.dane.getColumnCount();i++) {
				final int tableColIndex = i; 
				dane.getColumnModel().getColumn(i).addPropertyChangeListener(
						new PropertyChangeListener(){
							@Override
							public void propertyChange(PropertyChangeEvent e){
					        	summary.getColumnModel().getColumn(tableColIndex).
					        		setPreferredWidth(dane.getColumnModel().getColumn(tableColIndex).getPreferredWidth());	        		
							}
						});
			}	
			scrollSummary.setViewportView(summary);
			scrollSummary.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			scrollSummary.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			dane.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		    summary.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		    // Here dataBar is the data pane's horizontal bar, driven from the summary's bar. The
		    // sticky block below declares its own dataBar for the vertical bar.
		    final JScrollBar dataBar = scrollDane.getHorizontalScrollBar();
		    
		    scrollSummary.getHorizontalScrollBar().addAdjustmentListener
		    (
			        	new AdjustmentListener() {
				        	@Override  
							public void adjustmentValueChanged(AdjustmentEvent e) {
				        		dataBar.setValue(e.getValue());
							}
				        }
			    );
		    
		    summary.setRowMargin(3);
		    Dimension d = scrollSummary.getPreferredSize();
		    d.height = summary.getRowHeight() * summary.getRowCount() + (summary.getRowCount() + 1) * summary.getRowMargin()+
		        			scrollSummary.getHorizontalScrollBar().getPreferredSize().height;
		    d.width = -1;
		    scrollSummary.setMinimumSize(d);
		    scrollSummary.setMaximumSize(d);
		}	
		
		// columnsModel is dereferenced here too. With zero rows, leftpane and stickyColumns stay
		// null, and the listeners on stickyColumns further down are not added.
		if (columnsModel.getRowCount() > 0) {	
			this.leftpane = new JPanel();
			this.leftpane.setLayout(new GridBagLayout());
			this.stickyColumns = new JTableExtended(columnsModel, colSelectionMode);
			this.stickyColumns.setAutoscrolls(false);
			stickyColumns.getTableHeader().setReorderingAllowed(false);
			this.scrollColumns = new JScrollPane(stickyColumns);
			scrollColumns.setWheelScrollingEnabled(false);
			scrollColumns.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			final JScrollBar dataBar = scrollDane.getVerticalScrollBar();
			final JScrollBar colBar = scrollColumns.getVerticalScrollBar();
		        
		    dataBar.addAdjustmentListener
		        (
			        	new AdjustmentListener() {
				        	@Override  
							public void adjustmentValueChanged(AdjustmentEvent e) {
				        		colBar.setValue(e.getValue());
							}
				        }
			    );
		        
		    Dimension d = colBar.getPreferredSize();
		    d.width = 0;
		    colBar.setPreferredSize(d);
		    colBar.setAutoscrolls(false);
		             
		} 
		// w summary columns to w dolnej cześci
		if (this.stickyColumns != null && columnsSummaryModel.getRowCount() > 0) {
			this.scrollColumnsSummary = new JScrollPane()
			{
				static final long serialVersionUID = 1L;
				   @Override
				   public void setColumnHeaderView(Component view)
				   {
				        // Do nothing
				   }
			};
			this.stickyColumnsSummary = new JTable(columnsSummaryModel);
			scrollColumnsSummary.setViewportView(stickyColumnsSummary);
			stickyColumnsSummary.setDragEnabled(false);
			
			Dimension d = scrollSummary.getPreferredSize();
	        d.height = summary.getRowHeight() * summary.getRowCount() + (summary.getRowCount() + 1) * summary.getRowMargin()+
	        			scrollSummary.getHorizontalScrollBar().getPreferredSize().height;
	        d.width = -1;
		        
			scrollColumnsSummary.setMinimumSize(d);
			scrollColumnsSummary.setMaximumSize(d);
			scrollColumnsSummary.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			// Only the horizontal bar shows. Moving it scrolls the sticky table sideways through
			// the listener below, even though the sticky pane hides its own horizontal bar.
			scrollColumnsSummary.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			// przewijanie poziome summary przenoszone na kolumny sticky
			final JScrollBar horizontalColBar = scrollColumns.getHorizontalScrollBar();
			scrollColumnsSummary.getHorizontalScrollBar().addAdjustmentListener
		    (
			        	new AdjustmentListener() {
				        	@Override  
							public void adjustmentValueChanged(AdjustmentEvent e) {
				        		horizontalColBar.setValue(e.getValue());
							}
				        }
			    );
				
			// propagowanie szerokości kolumn sticky do summary
			for (int stickyCol=0; stickyCol < stickyColumns.getColumnCount(); stickyCol++) {
				final int stickyColIndex = stickyCol;
				stickyColumns.getColumnModel().getColumn(stickyCol).addPropertyChangeListener(
						new PropertyChangeListener(){
							@Override
							public void propertyChange(PropertyChangeEvent e){
								stickyColumnsSummary.getColumnModel().getColumn(stickyColIndex)
									.setPreferredWidth(stickyColumns.getColumnModel().getColumn(stickyColIndex).getPreferredWidth());	        										
							}
						});
			}
				
		}
		
		this.rightpane = new JPanel();
        rightpane.setLayout(new BorderLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        c.weightx=1.0;
        c.weighty=1.0;
        c.fill=GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;

        // In leftpane both components use gridwidth REMAINDER. The sticky pane fills the first row
        // with full weight, and the sticky summary, with zero vertical weight, goes in the row
        // below.
        if (this.scrollColumns != null) {        
        	this.leftpane.add(scrollColumns, c);
        }
        c = new GridBagConstraints();
        c.weighty=0.0;
        c.fill=GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        if (this.scrollColumnsSummary != null)
        	this.leftpane.add(scrollColumnsSummary, c);
        this.rightpane.setLayout(new GridBagLayout());
        
        // Explicit cells: the data pane at (0,0) takes all spare space, and the summary at (0,1)
        // takes none.
        c = new GridBagConstraints();
        c.gridx = 0;
    	c.gridy = 0;
        c.weightx=1.0;
        c.weighty=1.0;
        c.fill=GridBagConstraints.BOTH;
		rightpane.add(scrollDane, c);
		
        c = new GridBagConstraints();
        c.weighty=0.0;
        c.gridx = 0;
    	c.gridy = 1;
        c.fill=GridBagConstraints.BOTH;
        if (this.scrollSummary != null) {
        	rightpane.add(scrollSummary, c);
        }
        
        this.split = new JSplitPane();
        this.split.setDividerLocation(300);
        split.setLeftComponent(leftpane);
	    split.setRightComponent(rightpane);
		
        if (this.stickyColumns != null)
        stickyColumns.getTableHeader().addMouseListener( new MouseAdapter(){  
		   		@Override
			   	public void mouseClicked(MouseEvent evt){
        			if(evt.getClickCount()>1) return;
        			if(evt.getButton()==MouseEvent.BUTTON1) {
			            int index = stickyColumns.columnAtPoint(evt.getPoint());
			            stickyColumns.sortByColAtPoint(index);
			        	dane.pack();
					}
			   	}
		   	}
	    );
        
        this.dane.getTableHeader().addMouseListener(new MouseAdapter(){  
	        	@Override  
	        	public void mouseClicked(MouseEvent evt) {  
	        		if(evt.getClickCount()>1) return;  
	        		if(evt.getButton()==MouseEvent.BUTTON1) {  
	        			int index = dane.columnAtPoint(evt.getPoint());  
	        			dane.sortByColAtPoint(index);
	        			if (stickyColumns != null)
	        				stickyColumns.pack();
					}
	        	}
        	}  
        );
        
       // The selection listeners are added only when all four tables exist. Otherwise no selection
       // syncing is set up in this constructor.
       if ((this.stickyColumnsSummary != null) && (this.dane != null)&&(this.summary != null) && (this.stickyColumns != null)) {
    	   // Selecting data rows selects the same range in the sticky table and clears both
    	   // summaries. The sticky listener does the mirror image. The two summary listeners do
    	   // the same for the bottom pair, so a new selection in one pair clears the other pair.
    	   this.dane.getSelectionModel().addListSelectionListener(
	        		new ListSelectionListener(){  
	        			@Override  
	        			public void valueChanged(ListSelectionEvent e){  
	        				int selRow = dane.getSelectedRow();        			  
	        				int selCount = dane.getSelectedRowCount();
	        				if (selCount != 0) {
	        					// For example, selRow 2 with count 3 selects rows 2 to 4 in the
	        					// sticky table.
	        					stickyColumns.setRowSelectionInterval(selRow, selRow+selCount-1);
	        					if (stickyColumnsSummary.getRowCount() > 0) {
	        						stickyColumnsSummary.removeRowSelectionInterval(0, stickyColumnsSummary.getRowCount()-1);
	        					}
	        					if (summary.getRowCount() > 0) {
	        						summary.removeRowSelectionInterval(0, summary.getRowCount()-1);
	        					}
	        				}
	        		   }  
	        		}
   	    );
    	   this.stickyColumns.getSelectionModel().addListSelectionListener(
	        		new ListSelectionListener(){  
	        			@Override  
	        			public void valueChanged(ListSelectionEvent e){  
	        				int selRow = stickyColumns.getSelectedRow();        			  
	        				int selCount = stickyColumns.getSelectedRowCount();
	        				if (selCount != 0) {
	        					dane.setRowSelectionInterval(selRow, selRow+selCount-1);
	        					if (summary.getRowCount() > 0) {
	        						summary.removeRowSelectionInterval(0, summary.getRowCount()-1);
	        					}
	        					if (stickyColumnsSummary.getRowCount() > 0) {
	        						stickyColumnsSummary.removeRowSelectionInterval(0, stickyColumnsSummary.getRowCount()-1);
	        					}
	        				}
	        		   }  
	        		}
    	   );
    	   this.summary.getSelectionModel().addListSelectionListener(
	        		new ListSelectionListener(){  
	        			@Override  
	        			public void valueChanged(ListSelectionEvent e){  
	        				int selRow = summary.getSelectedRow();        			  
	        				int selCount = summary.getSelectedRowCount();
	        				if (selCount != 0) {
	        					// The summary's selection is copied as the same row range into the
	        					// sticky summary before the top pair is cleared.
	        					stickyColumnsSummary.setRowSelectionInterval(selRow, selRow+selCount-1);
	        					// Like the clears above, these calls are guarded by a row-count
	        					// check, so an empty data or sticky table is skipped.
	        					if (dane.getRowCount() > 0)
	        						dane.removeRowSelectionInterval(0, dane.getRowCount()-1);
	        					if (stickyColumns.getRowCount() > 0)
	        						stickyColumns.removeRowSelectionInterval(0, stickyColumns.getRowCount()-1);
	        				}
	        		   }  
	        		}
    	   );
    	   this.stickyColumnsSummary.getSelectionModel().addListSelectionListener(
	        		new ListSelectionListener(){  
	        			@Override  
	        			public void valueChanged(ListSelectionEvent e){  
	        				int selRow = stickyColumnsSummary.getSelectedRow();        			  
	        				int selCount = stickyColumnsSummary.getSelectedRowCount();
	        				if (selCount != 0) {
	        					summary.setRowSelectionInterval(selRow, selRow+selCount-1);
	        					if (dane.getRowCount() > 0)
	        						dane.removeRowSelectionInterval(0, dane.getRowCount()-1);
	        					if (stickyColumns.getRowCount() > 0)
	        						stickyColumns.removeRowSelectionInterval(0, stickyColumns.getRowCount()-1);
	        				}
	        		   }  
	        		}
    	   );
       }
		
       // Only a sticky model with no rows and no columns gets rightpane alone. A model with
       // columns but no rows still gets the split, with a null left side.
       if ((columnsModel.getRowCount() == 0) && (columnsModel.getColumnCount() == 0))
    	   add(rightpane);
       else
    	   add(split);   
	}

	/**
	 * Returns -1 only when split is null. Every constructor creates a split, so this reports its
	 * location even when the split is not shown.
	 */
	public int getDividerLocation ()
	{
		if (this.split != null) {
			return split.getDividerLocation();
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Has no effect when split is null.
	 */
	public void setDividerLocation (int position)
	{		
		if (split != null)		
			split.setDividerLocation(position);
	}
	
	public JTableExtended getDataColumnsTable() {
		return this.dane;
	}
	
	public JScrollPane getDataScrollPane() {
		return scrollDane;
	}

	public JScrollPane getScrollSummary()
	{
		return this.scrollSummary;
	}

	/**
	 * Null unless a sticky-columns model with rows was given.
	 */
	public JTableExtended getStickyColumnsTable() {
		return this.stickyColumns;
	}

	/**
	 * Null when the fourth constructor received a summary model with no rows.
	 */
	public JTable getSummaryColumnsTable() {
		return this.summary;
	}
	
	/**
	 * Non-null only after the fourth constructor built both the sticky table and a sticky summary
	 * with rows.
	 */
	public JTable getStickySummaryColumnsTable() {
		return this.stickyColumnsSummary;
	}
	
	/**
	 * Adds a width-copying listener to each current data column, the same kind that the second and
	 * fourth constructors install. Each call adds another set of listeners, and columns added
	 * later are not covered.
	 */
	public void setColumnSizeListners() {
		for (int col=0;col<dane.getColumnCount();col++) {
			final int vat = col;
			dane.getColumnModel().getColumn(col).addPropertyChangeListener(
					new PropertyChangeListener(){
						@Override
						public void propertyChange(PropertyChangeEvent e){
				        	summary.getColumnModel().getColumn(vat).
				        		setPreferredWidth(dane.getColumnModel().getColumn(vat).getPreferredWidth());	        		
						}
					});
		}
	}
	
	/**
	 * Returns, in ascending order, the indices of data rows whose value in columnNumber meets
	 * condition against filterValue. In numeric mode, filterValue is parsed once through
	 * TNumbersFactory and compared as an INumber. In text mode, each cell's toString() is compared
	 * ignoring case.
	 */
	public ArrayList<Integer> findRowsNumber(int columnNumber, String filterValue, ITableColumnFilter.ColumnFilterConditionType condition, boolean isNumber) {

        ArrayList<Integer> itemsList = new ArrayList<>();
        // addItem is reset right after each match is recorded, so every row starts out unmatched.
        boolean addItem = false;
        
        String value;
        if (isNumber) {
    		INumber data;
    		data = TNumbersFactory.createNumber(filterValue);
            // Every data row is tested. With 0 rows the loop body never runs and the result is
            // an empty list.
            for (int row = 0; row < (this.getDataColumnsTable().getRowCount()); row++) {
            	// Each cell in that column is cast to INumber, so in numeric mode the column must
            	// hold INumber values.
            	INumber valueAt = (INumber) this.getDataColumnsTable().getValueAt(row, columnNumber);
        		switch (condition) {
	        		case EQ:
	        			if (valueAt.compareTo(data) == 0) {
	        				addItem = true;
	        			}
	        			break;
	        		case NOTEQ:
	        			if (valueAt.compareTo(data) != 0) {
	        				addItem = true;
	        			}
	        			break;
	        		case GT:
	        			if (valueAt.compareTo(data) > 0) {
	        				addItem = true;
	        			}
	                    break;	        		
	        		case GTE:
	        			if (valueAt.compareTo(data) >= 0) { 
	        				addItem = true;
	        			}
	        			break;
	        		case LT:
	        			if (valueAt.compareTo(data) < 0) {
	        				addItem = true;
	        			}
	        			break;
	        		case LTE:
	        			if (valueAt.compareTo(data) <= 0) {
	        				addItem = true;
	        			}
	        			break;
	        		// For numbers, CONTAINS is tested as compareTo equal to zero, so it matches
	        		// the same rows as EQ.
	        		case CONTAINS:
	        			if (valueAt.compareTo(data) == 0) {
	        				addItem = true;
	        			}
	        			break;
	        		default:
	        			break;
        		}

        		// Jeśli coś pasuje to dodaję
        		if (addItem == true) {
        			addItem = false;
        			itemsList.add(row);
        		}
            }        	
        }
        else {
        // Iteruje po wierszach tabeli danych
        for (int row = 0; row < (this.getDataColumnsTable().getRowCount()); row++) {
        	// toString() is called on every cell, so in text mode no cell in that column may be
        	// null.
        	value = this.getDataColumnsTable().getValueAt(row, columnNumber).toString();
    		switch (condition) {
        		case EQ:
        			if (value.equalsIgnoreCase(filterValue)) {
        				addItem = true;
        			}
        			break;
        		case NOTEQ:
        			if (value.equalsIgnoreCase(filterValue) == false) {
        				addItem = true;
        			}
        			break;
        		case GT:
        			// Ordering follows compareToIgnoreCase character by character. With filter
        			// "b", "Abc" is less and "c" is greater, and with filter "9", "10" is less
        			// because '1' comes before '9'.
        			if (value.compareToIgnoreCase(filterValue) > 0) {
        				addItem = true;
        			}
                    break;	        		
        		case GTE:
        			if (value.compareToIgnoreCase(filterValue) >= 0) { 
        				addItem = true;
        			}
        			break;
        		case LT:
        			if (value.compareToIgnoreCase(filterValue) < 0) {
        				addItem = true;
        			}
        			break;
        		case LTE:
        			if (value.compareToIgnoreCase(filterValue) <= 0) {
        				addItem = true;
        			}
        			break;
        		case CONTAINS:
        			// CONTAINS upper-cases both sides, so the filter "ab" matches the cell "xAbY".
        			if (value.toUpperCase().contains(filterValue.toUpperCase())) {
        				addItem = true;
        			}
        			break;
        		default:
        			break;
    		}

    		// Jeśli coś pasuje to dodaję
    		if (addItem == true) {
        		addItem = false;
    			itemsList.add(row);
    		}
        }
        }
        // An empty list means no row matched, including when the data table has no rows.
        return itemsList;	
	}

}
