/*
 * Builds a Swing panel around a data table, with optional summary tables fixed beneath it and an
 * optional sticky table shown to its left in a split pane. Each constructor creates the tables and
 * their scroll panes, then links them with listeners. A summary's horizontal bar drives the bar
 * above it, and the data pane's vertical bar drives the sticky pane's. Column width changes are
 * copied from a table to its summary, and row selection is mirrored between tables placed side by
 * side, while selecting in the body clears the summaries and the reverse. Header clicks sort the
 * clicked table, and the getters expose the parts to callers.
 */
package pl.com.galnolix.utilities.swing.table;

import java.awt.BorderLayout;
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

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Komponent zawierajacy JTable z danymi i JTable podsumowujacy wydruk, posiadajace modele typu ITableModelExtended i TableModel
 *
 */

public class JTableComposite extends JPanel
{
	static final long serialVersionUID = 1L;
	//dane sa wyswietlane spod podsumowania
	JTableExtended dane = null;
	// Tabela z podsumowaniem
	JTable summary = null;
	// Tabela z kolumnami przyklejonymi
	JTableExtended stickyColumns = null;
	// Tabela z podsumowaniem kolumn przyklejonych
	JTable stickyColumnsSummary = null;
	//model danych
	ITableModelExtended model = null;
	/**
	 * Right side of the layout: the data scroll pane with the summary scroll pane under it. Every
	 * constructor first gives it a BorderLayout and then replaces that with a GridBagLayout before
	 * any component is added.
	 */
	JPanel rightpane = null;
	//panel lewej strony JSplitPane przeznaczony na przypiete kolumny
	JPanel leftpane = null;
	/**
	 * Scroll pane of the data table. When a sticky table exists, its vertical bar value is copied
	 * to the sticky pane's bar. Its horizontal bar is hidden except in the sticky-only
	 * constructor.
	 */
	JScrollPane scrollDane = null;
	/**
	 * Scroll pane of the summary table. It shows no header, and its always-visible horizontal bar
	 * is the one the user drags to move the data columns.
	 */
	JScrollPane scrollSummary = null;
	/**
	 * Scroll pane of the sticky table. It is built only when the sticky model has rows and is null
	 * otherwise, which is why the step that lays it out checks it first.
	 */
	JScrollPane scrollColumns = null;
	/**
	 * Scroll pane of the sticky summary. It is built only in the five-argument constructor, when a
	 * sticky table exists and stickySum has rows.
	 */
	JScrollPane scrollColumnsSummary = null;
	// rozdzielacz kolumn z danymi, a panelem kolumn przyklejonych do lewej krawedzi
	JSplitPane split = null;

	/**
	 * Konstruktor klasy
	 *
	 * @param dane
	 *            model tabeli
	 * @param summary
	 *            model tabeli podsumowywaj¹cej
	 */
	public JTableComposite(ITableModelExtended dane, TableModel summary, int imageColumnIndex)
	{
		super(new BorderLayout());

		if(dane==null) throw new NullPointerException();

		this.model=dane;

		// imageColumnIndex is passed to JTableExtended unchanged; this class does not read it.
		this.dane = new JTableExtended(this.model,imageColumnIndex);
		scrollDane = new JScrollPane();
		scrollDane.setViewportView(this.dane);


		// The data pane never shows its own horizontal bar; horizontal scrolling comes from the
		// summary pane's bar, which is linked to it below.
		scrollDane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.dane.setDragEnabled(false);
		// With reordering off, view column positions stay fixed, so column i of the data table
		// stays lined up with column i of the summary.
		this.dane.getTableHeader().setReorderingAllowed(false);

		this.summary = new JTable(summary);

		//tworze panele na dane oraz podsumowanie
		scrollSummary = new JScrollPane() {

			static final long serialVersionUID = 1L;

			// Ignoring the header view stops JTable from installing its header here when it is
			// placed in this scroll pane, so the summary rows sit directly under the data with no
			// second header.
			@Override
			public void setColumnHeaderView(Component view) {

			}

		};

		scrollSummary.setViewportView(this.summary);

		// The summary's horizontal bar is always shown because the data pane hides its own bar and
		// follows this one.
		scrollSummary.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollSummary.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		// With auto-resize off, each table is exactly as wide as the sum of its column widths.
		// That makes horizontal scrolling possible, and equal preferred widths then give columns
		// of equal width.
		this.dane.setAutoResizeMode(JTableExtended.AUTO_RESIZE_OFF);
		this.summary.setAutoResizeMode(JTableExtended.AUTO_RESIZE_OFF);

		// The link is one-way and copies the value as it is: a summary bar at 120 puts the data
		// bar at 120. The two panes line up only while their total column widths match.
		final JScrollBar sb=scrollDane.getHorizontalScrollBar();
		scrollSummary.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {

			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				sb.setValue(e.getValue());

			}
		});

		// The height fits every summary row, its margins and the horizontal bar. For example,
		// rowHeight 16, two rows and rowMargin 1 give 16*2 + 3*1 = 35, plus the bar's preferred
		// height. The height is fixed at construction, so rows added to the summary model later do
		// not enlarge it.
		Dimension dsum=scrollSummary.getPreferredSize();
		dsum.height=this.summary.getRowHeight()*this.summary.getRowCount()+(this.summary.getRowCount()+1)*this.summary.getRowMargin()+scrollSummary.getHorizontalScrollBar().getPreferredSize().height;
		dsum.width=-1;
		scrollSummary.setMinimumSize(dsum);
		scrollSummary.setMaximumSize(dsum);

		rightpane = new JPanel();
		rightpane.setLayout(new BorderLayout());

		if(scrollColumns != null )
		{
			GridBagConstraints leftPaneConstraints= new GridBagConstraints();
			leftPaneConstraints.weightx=1;
			leftPaneConstraints.weighty=1;
			leftPaneConstraints.fill=GridBagConstraints.BOTH;
			leftPaneConstraints.gridwidth=GridBagConstraints.REMAINDER;
			this.leftpane.add(scrollColumns,leftPaneConstraints);
		}

		GridBagConstraints leftPaneSummaryConstraints= new GridBagConstraints();
		leftPaneSummaryConstraints.weighty=0;
		leftPaneSummaryConstraints.fill=GridBagConstraints.BOTH;
		leftPaneSummaryConstraints.gridwidth=GridBagConstraints.REMAINDER;

		rightpane.setLayout(new GridBagLayout());

		// The data fills cell (0,0) and takes all the extra space. The summary goes in (0,1) with
		// weighty 0, so it keeps its height while the data grows.
		GridBagConstraints daneConstraints = new GridBagConstraints();
		daneConstraints.gridx = 0;
		daneConstraints.gridy = 0;
		daneConstraints.weightx = 1;
		daneConstraints.weighty = 1;
		daneConstraints.fill = GridBagConstraints.BOTH;

		rightpane.add(scrollDane, daneConstraints);

		GridBagConstraints summaryConstraints = new GridBagConstraints();
		summaryConstraints.weighty = 0;
		summaryConstraints.gridx = 0;
		summaryConstraints.gridy=1;
		summaryConstraints.fill = GridBagConstraints.BOTH;

		if(scrollSummary != null )
			rightpane.add(scrollSummary, summaryConstraints);

		// The split is built with a null left side, but add(rightpane) at the end moves rightpane
		// out of it into this panel, since a Swing component has only one parent.
		// getDividerLocation still reports this unshown split.
		split= new JSplitPane();
		split.setDividerLocation(300);
		split.setLeftComponent(leftpane);
		split.setRightComponent(rightpane);

		this.dane.getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only a single left click sorts. A double click's second event, with a count of
				// 2, is dropped, though its first click has already sorted. columnAtPoint gives
				// the view column, or -1 outside any column, and that value is passed on as it is.
				if(e.getClickCount()>1) return;
				if(e.getButton()==MouseEvent.BUTTON1)
				{
					int col = JTableComposite.this.dane.columnAtPoint(e.getPoint());
					JTableComposite.this.dane.sortByColAtPoint(col);
				}
			}
		});
		// Selecting any data row clears every summary row, so at most one of the two tables holds
		// a selection. Clearing the summary fires its listener with a count of 0, which does
		// nothing, so the two listeners do not loop.
		this.dane.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{

			@Override
			public void valueChanged(ListSelectionEvent arg0)
			{
				int row=JTableComposite.this.dane.getSelectedRow();
				if(JTableComposite.this.dane.getSelectedRowCount()!=0 &&
				   JTableComposite.this.summary.getRowCount()>0)
					JTableComposite.this.summary.removeRowSelectionInterval(0, JTableComposite.this.summary.getRowCount()-1);
			}
		});
		// This is the reverse of the data listener: a summary selection clears all data rows.
		this.summary.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent arg0)
			{
				int row=JTableComposite.this.summary.getSelectedRow();
				if(JTableComposite.this.summary.getSelectedRowCount()!=0 && JTableComposite.this.dane.getRowCount()>0)
				{
					JTableComposite.this.dane.removeRowSelectionInterval(0, JTableComposite.this.dane.getRowCount()-1);
				}
			}
		});
		add(rightpane);
	}

	/**
	 * Konstruktor klasy
	 *
	 * @param dane
	 *            tabela z danymi
	 * @param summaryModel
	 *            model tabeli podsumowywaj¹cej
	 */
	JTableComposite(JTableExtended dane, TableModel summaryModel)
	{
		super(new BorderLayout());

		if(dane==null) throw new NullPointerException();

		// The caller's table is used as given. The model field is not set here and stays null.
		this.dane=dane;
		scrollDane = new JScrollPane();
		scrollDane.setViewportView(this.dane);


		scrollDane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.dane.setDragEnabled(false);
		this.dane.getTableHeader().setReorderingAllowed(false);

		this.summary = new JTable(summaryModel);

		//tworze panele na dane oraz podsumowanie
		scrollSummary = new JScrollPane() {

			static final long serialVersionUID = 1L;

			@Override
			public void setColumnHeaderView(Component view) {

			}

		};

		// Wymaganie: sumy i dane powinny zachowaæ jedn¹ spójn¹ szerokoœæ kolumn, ale zmiana szerokoœci kolumn powinna byæ
		// tylko w ramach tabeli scrollSummary i tabeli z danymi. Wysokoœæ wiersza sumy a wysokoœæ scrollSummary za³o¿ona na sta³e.
		for(int i=0;i<this.dane.getColumnCount();i++)
		{
			// Every property change on data column i, not only a width change, copies that
			// column's preferred width to summary column i. The summary must have a column at each
			// index the data has, or getColumn throws. Columns added to the data after
			// construction get no listener.
			final int cIdx=i;
			this.dane.getColumnModel().getColumn(i).addPropertyChangeListener(new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					JTableComposite.this.summary.getColumnModel().getColumn(cIdx).setPreferredWidth(
							JTableComposite.this.dane.getColumnModel().getColumn(cIdx).getPreferredWidth());
				}
			});
		}

		scrollSummary.setViewportView(this.summary);

		scrollSummary.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollSummary.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		this.dane.setAutoResizeMode(JTableExtended.AUTO_RESIZE_OFF);
		this.summary.setAutoResizeMode(JTableExtended.AUTO_RESIZE_OFF);

		final JScrollBar sb=scrollDane.getHorizontalScrollBar();
		scrollSummary.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {

			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				sb.setValue(e.getValue());

			}
		});

		Dimension dsum=scrollSummary.getPreferredSize();
		dsum.height=this.summary.getRowHeight()*this.summary.getRowCount()+(this.summary.getRowCount()+1)*this.summary.getRowMargin()+scrollSummary.getHorizontalScrollBar().getPreferredSize().height;
		dsum.width=-1;
		scrollSummary.setMinimumSize(dsum);
		scrollSummary.setMaximumSize(dsum);

		rightpane = new JPanel();
		rightpane.setLayout(new BorderLayout());

		if(scrollColumns != null )
		{
			GridBagConstraints leftPaneConstraints= new GridBagConstraints();
			leftPaneConstraints.weightx=1;
			leftPaneConstraints.weighty=1;
			leftPaneConstraints.fill=GridBagConstraints.BOTH;
			leftPaneConstraints.gridwidth=GridBagConstraints.REMAINDER;
			this.leftpane.add(scrollColumns,leftPaneConstraints);
		}

		GridBagConstraints leftPaneSummaryConstraints= new GridBagConstraints();
		leftPaneSummaryConstraints.weighty=0;
		leftPaneSummaryConstraints.fill=GridBagConstraints.BOTH;
		leftPaneSummaryConstraints.gridwidth=GridBagConstraints.REMAINDER;

		rightpane.setLayout(new GridBagLayout());

		// Here each component ends its row with REMAINDER instead of taking a fixed cell, which
		// still puts the summary in the row under the data.
		GridBagConstraints daneConstraints = new GridBagConstraints();
		daneConstraints.weightx = 1;
		daneConstraints.weighty = 1;
		daneConstraints.fill = GridBagConstraints.BOTH;
		daneConstraints.gridwidth=GridBagConstraints.REMAINDER;

		rightpane.add(scrollDane, daneConstraints);

		GridBagConstraints summaryConstraints = new GridBagConstraints();
		summaryConstraints.weighty = 0;
		summaryConstraints.fill = GridBagConstraints.BOTH;
		summaryConstraints.gridwidth=GridBagConstraints.REMAINDER;

		if(scrollSummary != null )
			rightpane.add(scrollSummary, summaryConstraints);

		// As in the public constructor, the split is built, but rightpane is added to this panel
		// on its own.
		split= new JSplitPane();
		split.setDividerLocation(300);
		split.setLeftComponent(leftpane);
		split.setRightComponent(rightpane);

		// Header sorting and the selection exclusion below work as in the public constructor.
		this.dane.getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount()>1) return;
				if(e.getButton()==MouseEvent.BUTTON1)
				{
					int col = JTableComposite.this.dane.columnAtPoint(e.getPoint());
					JTableComposite.this.dane.sortByColAtPoint(col);
				}
			}
		});
		this.dane.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{

			@Override
			public void valueChanged(ListSelectionEvent arg0)
			{
				int row=JTableComposite.this.dane.getSelectedRow();
				if(JTableComposite.this.dane.getSelectedRowCount()!=0 &&
				   JTableComposite.this.summary.getRowCount()>0)
					JTableComposite.this.summary.removeRowSelectionInterval(0, JTableComposite.this.summary.getRowCount()-1);
			}
		});
		this.summary.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent arg0)
			{
				int row=JTableComposite.this.summary.getSelectedRow();
				if(JTableComposite.this.summary.getSelectedRowCount()!=0 && JTableComposite.this.dane.getRowCount()>0)
					JTableComposite.this.dane.removeRowSelectionInterval(0, JTableComposite.this.dane.getRowCount()-1);
			}
		});
		this.add(rightpane);
	}


	/**
	 * Variant with a data table and a sticky table on the left of a split pane, without summaries.
	 * sticky must be non-null; while it has no rows there is no sticky table, and the listeners
	 * that tie it to the data table are not added.
	 */
	JTableComposite( ITableModelExtended dane, ITableModelExtended sticky, int imageColumnIndex )
	{
		super(new BorderLayout());

		if(dane==null) throw new NullPointerException();

		this.model=dane;

		this.dane = new JTableExtended(this.model,imageColumnIndex);
		scrollDane = new JScrollPane();
		scrollDane.setViewportView(this.dane);

		// With no summary pane, the data pane shows its own horizontal bar.
		scrollDane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		this.dane.setDragEnabled(false);
		this.dane.getTableHeader().setReorderingAllowed(false);
		this.dane.setAutoResizeMode(JTableExtended.AUTO_RESIZE_OFF);

		// sticky is used without a null check, so a null sticky model throws NullPointerException
		// here. A sticky model with no rows produces no sticky table and no left pane.
		if( sticky.getRowCount() > 0 )
		{
			leftpane	= new JPanel();
			leftpane.setLayout(new GridBagLayout());
			this.stickyColumns = new JTableExtended( sticky, imageColumnIndex );
			// With autoscroll off, a selection change in the sticky table does not scroll its own
			// pane; its position comes from the data bar.
			this.stickyColumns.setAutoscrolls(false);
			this.stickyColumns.getTableHeader().setReorderingAllowed(false);
			scrollColumns = new JScrollPane( this.stickyColumns );
			// With wheel scrolling off, this pane does not scroll by itself on the wheel. Its
			// horizontal bar is hidden.
			scrollColumns.setWheelScrollingEnabled(false);
			scrollColumns.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

			// The link is one-way: the data pane's vertical value is copied to the sticky bar, so
			// data at 320 puts sticky at 320. Rows line up while both tables use the same row
			// height.
			final JScrollBar sb1=scrollDane.getVerticalScrollBar();
			final JScrollBar sb2=scrollColumns.getVerticalScrollBar();
			sb1.addAdjustmentListener(new AdjustmentListener() {

				@Override
				public void adjustmentValueChanged(AdjustmentEvent e) {
					sb2.setValue(e.getValue());

				}
			});
			// A preferred width of 0 keeps the sticky bar from taking any space, while the bar
			// still holds the value set from the data bar.
			Dimension dim=sb2.getPreferredSize();
			dim.width=0;
			sb2.setPreferredSize(dim);
			sb2.setAutoscrolls(false);
		}

		rightpane = new JPanel();
		rightpane.setLayout(new BorderLayout());

		if(scrollColumns != null )
		{
			GridBagConstraints leftPaneConstraints= new GridBagConstraints();
			leftPaneConstraints.weightx=1;
			leftPaneConstraints.weighty=1;
			leftPaneConstraints.fill=GridBagConstraints.BOTH;
			leftPaneConstraints.gridwidth=GridBagConstraints.REMAINDER;
			this.leftpane.add(scrollColumns,leftPaneConstraints);
		}

		rightpane.setLayout(new GridBagLayout());

		GridBagConstraints daneConstraints = new GridBagConstraints();
		daneConstraints.weightx = 1;
		daneConstraints.weighty = 1;
		daneConstraints.fill = GridBagConstraints.BOTH;
		daneConstraints.gridwidth=GridBagConstraints.REMAINDER;

		rightpane.add(scrollDane, daneConstraints);

		// The divider starts 300 pixels from the left. leftpane is null when the sticky model has
		// no rows, which leaves the split with no left component. This constructor always adds the
		// split.
		split= new JSplitPane();
		split.setDividerLocation(300);
		split.setLeftComponent(leftpane);
		split.setRightComponent(rightpane);

		// Sorting the sticky table is followed by pack on the data table; below, sorting the data
		// table is followed by pack on the sticky table when one exists.
		if(this.stickyColumns!=null)
		this.stickyColumns.getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount()>1) return;
				if(e.getButton()==MouseEvent.BUTTON1)
				{
					int col = JTableComposite.this.stickyColumns.columnAtPoint(e.getPoint());
					JTableComposite.this.stickyColumns.sortByColAtPoint(col);
					JTableComposite.this.dane.pack();
				}
			}
		});

		this.dane.getTableHeader().addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount()>1) return;
				if(e.getButton()==MouseEvent.BUTTON1)
				{
					int col = JTableComposite.this.dane.columnAtPoint(e.getPoint());
					JTableComposite.this.dane.sortByColAtPoint(col);
					if(JTableComposite.this.stickyColumns!=null)
						JTableComposite.this.stickyColumns.pack();
				}
			}
		});

		if(this.stickyColumns!=null)
		this.dane.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

			@Override
			public void valueChanged(ListSelectionEvent arg0) {

				// getSelectedRow gives the lowest selected row and getSelectedRowCount the number
				// of rows selected, and they are mirrored as one interval. Rows 3 to 5 give r=3,
				// c=3 and select 3..5, while rows 1 and 4 give 1..2. setRowSelectionInterval
				// throws IllegalArgumentException for a row the sticky table lacks.
				int r=JTableComposite.this.dane.getSelectedRow();
				int c=JTableComposite.this.dane.getSelectedRowCount();
				if(c!=0)
					JTableComposite.this.stickyColumns.setRowSelectionInterval(r, r+c-1);
			}
		});

		if(this.stickyColumns!=null)
		this.stickyColumns.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

			@Override
			public void valueChanged(ListSelectionEvent arg0) {

				// Setting the other table's selection fires that table's listener back, which sets
				// the same interval again. An unchanged interval raises no further event, so the
				// pair settles. Clearing a selection gives c=0 and is not mirrored.
				int r=JTableComposite.this.stickyColumns.getSelectedRow();
				int c=JTableComposite.this.stickyColumns.getSelectedRowCount();
				if(c!=0)
					JTableComposite.this.dane.setRowSelectionInterval(r, r+c-1);
			}
		});

		this.add(split);
	}

	/**
	 * Konstruktor klasy
	 *
	 * @param dane
	 *            model tabeli g³ównej
	 * @param sum
	 *            model tabeli wiersza podsumowywuj¹cego
	 * @param sticky
	 *            model tabeli przyklejonych kolumn
	 */
	JTableComposite( ITableModelExtended dane, TableModel sum, ITableModelExtended sticky, TableModel stickySum, int imageColumnIndex )
	{
		super(new BorderLayout());

		if(dane==null) throw new NullPointerException();
		// The summary arguments must fit the sticky one. If sum and sticky are both given,
		// stickySum is required; if sticky is given without sum, stickySum must be null. Either
		// breach throws NullPointerException. When sticky is null, these two checks do not apply.
		if((sum!=null && sticky!=null)&& stickySum==null) throw new NullPointerException();
		if((sum==null && sticky!=null)&& stickySum!=null) throw new NullPointerException();

		this.model=dane;

		this.dane = new JTableExtended(this.model,imageColumnIndex);
		scrollDane = new JScrollPane();
		scrollDane.setViewportView(this.dane);

		scrollDane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.dane.setDragEnabled(false);
		this.dane.getTableHeader().setReorderingAllowed(false);

		// A summary is built only for a non-null model with at least one row. An empty model
		// leaves summary and scrollSummary null, and auto-resize is then not switched off for the
		// data table.
		if( sum!=null && sum.getRowCount()>0 )
		{
			this.summary = new JTable( sum );

			//tworze panele na dane i wiersz podsumowuj¹cy
			this.scrollSummary = new JScrollPane() {

				static final long serialVersionUID = 1L;

				@Override
				public void setColumnHeaderView(Component view) {

				}

			};

			// Wymaganie: sumy i dane powinny zachowaæ jedn¹ spójn¹ szerokoœæ kolumn, ale zmiana szerokoœci kolumn powinna byæ
			// tylko w ramach tabeli scrollSummary i tabeli z danymi. Wysokoœæ wiersza sumy a wysokoœæ scrollSummary za³o¿ona na sta³e.

			for(int i=0;i<this.dane.getColumnCount();i++)
			{
				// As in the table-taking constructor, any property change on data column i sets
				// the preferred width of summary column i.
				final int cIdx=i;
				this.dane.getColumnModel().getColumn(i).addPropertyChangeListener(new PropertyChangeListener()
				{
					@Override
					public void propertyChange(PropertyChangeEvent evt)
					{
						JTableComposite.this.summary.getColumnModel().getColumn(cIdx).setPreferredWidth(
								JTableComposite.this.dane.getColumnModel().getColumn(cIdx).getPreferredWidth());
					}
				});
			}

			scrollSummary.setViewportView(this.summary);

			scrollSummary.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			scrollSummary.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

			this.dane.setAutoResizeMode(JTableExtended.AUTO_RESIZE_OFF);
			this.summary.setAutoResizeMode(JTableExtended.AUTO_RESIZE_OFF);

			// The summary's horizontal bar drives the data bar, one way, value for value.
			final JScrollBar sb=this.scrollDane.getHorizontalScrollBar();
			this.scrollSummary.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {

				@Override
				public void adjustmentValueChanged(AdjustmentEvent e) {
					sb.setValue(e.getValue());

				}
			});

			// This is the same fixed height as in the public constructor: all summary rows, their
			// margins and the horizontal bar.
			Dimension dsum=scrollSummary.getPreferredSize();
			dsum.height=this.summary.getRowHeight()*this.summary.getRowCount()+(this.summary.getRowCount()+1)*this.summary.getRowMargin()+this.scrollSummary.getHorizontalScrollBar().getPreferredSize().height;
			dsum.width=-1;
			this.scrollSummary.setMinimumSize(dsum);
			this.scrollSummary.setMaximumSize(dsum);
		}

		// Unlike the sticky-only constructor, a null sticky model is allowed here and simply
		// produces no sticky table.
		if( sticky!=null && sticky.getRowCount() > 0 )
		{
			leftpane	= new JPanel();
			leftpane.setLayout(new GridBagLayout());
			this.stickyColumns = new JTableExtended( sticky, imageColumnIndex );
			this.stickyColumns.setAutoscrolls(false);
			this.stickyColumns.getTableHeader().setReorderingAllowed(false);
			scrollColumns = new JScrollPane( this.stickyColumns );
			scrollColumns.setWheelScrollingEnabled(false);
			scrollColumns.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

			// The data pane's vertical bar drives the hidden sticky bar, as in the sticky-only
			// constructor.
			final JScrollBar sb1=scrollDane.getVerticalScrollBar();
			final JScrollBar sb2=scrollColumns.getVerticalScrollBar();
			sb1.addAdjustmentListener(new AdjustmentListener() {

				@Override
				public void adjustmentValueChanged(AdjustmentEvent e) {
					sb2.setValue(e.getValue());

				}
			});
			Dimension dim=sb2.getPreferredSize();
			dim.width=0;
			sb2.setPreferredSize(dim);
			sb2.setAutoscrolls(false);
		}

		// The sticky summary needs the sticky table and a non-empty stickySum. It also reads
		// scrollSummary and summary, so it relies on the main summary having been built above.
		if(stickySum!=null && this.stickyColumns!=null && stickySum.getRowCount()>0)
		{
			scrollColumnsSummary = new JScrollPane() {

				static final long serialVersionUID = 1L;

				@Override
				public void setColumnHeaderView(Component view) {

				}

			};
			this.stickyColumnsSummary = new JTable(stickySum);
			scrollColumnsSummary.setViewportView(stickyColumnsSummary);
			stickyColumnsSummary.setDragEnabled(false);
			// Wysokoœæ wiersza sumy przyklejonych kolumn taka sama jak wysokoœæ scrollSummary.

			Dimension dsum=this.scrollSummary.getPreferredSize();
			// Its height is taken from the main summary, not from stickySum, so the bottom strips
			// on both sides of the split are equally tall. With two main summary rows, for
			// example, it is two rows high even if stickySum has only one.
			dsum.height=this.summary.getRowHeight()*this.summary.getRowCount()+(this.summary.getRowCount()+1)*this.summary.getRowMargin()+this.scrollSummary.getHorizontalScrollBar().getPreferredSize().height;
			dsum.width=-1;
			scrollColumnsSummary.setMinimumSize(dsum);
			scrollColumnsSummary.setMaximumSize(dsum);
			// The visible horizontal bar drives the sticky pane's hidden horizontal bar. This pane
			// has no vertical bar.
			scrollColumnsSummary.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

			scrollColumnsSummary.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			final JScrollBar sb=  scrollColumns.getHorizontalScrollBar();
			scrollColumnsSummary.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {

				@Override
				public void adjustmentValueChanged(AdjustmentEvent e) {
					sb.setValue(e.getValue());

				}
			});

			// Width changes on sticky column i are copied to sticky summary column i, in the same
			// way as for the data columns.
			for(int i=0;i<this.stickyColumns.getColumnCount();i++)
			{
				final int cIdx=i;
				this.stickyColumns.getColumnModel().getColumn(i).addPropertyChangeListener(new PropertyChangeListener()
				{
					@Override
					public void propertyChange(PropertyChangeEvent evt)
					{
						JTableComposite.this.stickyColumnsSummary.getColumnModel().getColumn(cIdx).setPreferredWidth(
								JTableComposite.this.stickyColumns.getColumnModel().getColumn(cIdx).getPreferredWidth());
					}
				});
			}
		}

		rightpane = new JPanel();
		rightpane.setLayout(new BorderLayout());

		// The sticky pane goes on top with weighty 1 and the sticky summary below it with weighty
		// 0, each ending its row, so the left side stacks like the right.
		if(scrollColumns != null )
		{
			GridBagConstraints leftPaneConstraints= new GridBagConstraints();
			leftPaneConstraints.weightx=1;
			leftPaneConstraints.weighty=1;
			leftPaneConstraints.fill=GridBagConstraints.BOTH;
			leftPaneConstraints.gridwidth=GridBagConstraints.REMAINDER;
			this.leftpane.add(scrollColumns,leftPaneConstraints);
		}

		if(scrollColumnsSummary!=null)
		{
			GridBagConstraints leftPaneSummaryConstraints= new GridBagConstraints();
			leftPaneSummaryConstraints.weighty=0;
			leftPaneSummaryConstraints.fill=GridBagConstraints.BOTH;
			leftPaneSummaryConstraints.gridwidth=GridBagConstraints.REMAINDER;
			this.leftpane.add(this.scrollColumnsSummary,leftPaneSummaryConstraints);
		}

		rightpane.setLayout(new GridBagLayout());

		GridBagConstraints daneConstraints = new GridBagConstraints();
		daneConstraints.gridx = 0;
		daneConstraints.gridy = 0;
		daneConstraints.weightx = 1;
		daneConstraints.weighty = 1;
		daneConstraints.fill = GridBagConstraints.BOTH;

		rightpane.add(scrollDane, daneConstraints);

		GridBagConstraints summaryConstraints = new GridBagConstraints();
		summaryConstraints.weighty = 0;
		summaryConstraints.gridx = 0;
		summaryConstraints.gridy=1;
		summaryConstraints.fill = GridBagConstraints.BOTH;

		if(this.scrollSummary != null )
			rightpane.add(scrollSummary, summaryConstraints);

		// The split's left side is null when sticky has columns but no rows. Whether the split or
		// rightpane alone is added is decided at the end.
		split= new JSplitPane();
		split.setDividerLocation(300);
		split.setLeftComponent(leftpane);
		split.setRightComponent(rightpane);

		if(this.stickyColumns!=null)
		this.stickyColumns.getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount()>1) return;
				if(e.getButton()==MouseEvent.BUTTON1)
				{
					int col = JTableComposite.this.stickyColumns.columnAtPoint(e.getPoint());
					JTableComposite.this.stickyColumns.sortByColAtPoint(col);
					JTableComposite.this.dane.pack();
				}
			}
		});
		this.dane.getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount()>1) return;
				if(e.getButton()==MouseEvent.BUTTON1)
				{
					int col = JTableComposite.this.dane.columnAtPoint(e.getPoint());
					JTableComposite.this.dane.sortByColAtPoint(col);
					if(JTableComposite.this.stickyColumns!=null)
						JTableComposite.this.stickyColumns.pack();
				}
			}
		});


		// Selection listeners are added only when all four tables exist. Otherwise, for example
		// with a sticky table but no summaries, this constructor mirrors no rows.
		if(	this.stickyColumnsSummary!=null && (this.dane!=null && this.summary!=null) && this.stickyColumns!=null)
		{
			this.dane.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					// Body rows are mirrored to the sticky table by index, and both summaries are
					// cleared, so a selection is held either by the body pair or by the summary
					// pair.
					int r=JTableComposite.this.dane.getSelectedRow();
					int c=JTableComposite.this.dane.getSelectedRowCount();

					if(c!=0)
					{
						JTableComposite.this.stickyColumns.setRowSelectionInterval(r, r+c-1);
						if(JTableComposite.this.stickyColumnsSummary.getRowCount()>0)
						{
							JTableComposite.this.stickyColumnsSummary.removeRowSelectionInterval(0, JTableComposite.this.stickyColumnsSummary.getRowCount()-1);
						}
						if(JTableComposite.this.summary.getRowCount()>0)
						{
							JTableComposite.this.summary.removeRowSelectionInterval(0, JTableComposite.this.summary.getRowCount()-1);
						}

					}
				}
			});
			this.stickyColumns.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

				@Override
				public void valueChanged(ListSelectionEvent e) {

					// This works like the data listener in the other direction: rows go to the
					// data table and both summaries are cleared.
					int r=JTableComposite.this.stickyColumns.getSelectedRow();
					int c=JTableComposite.this.stickyColumns.getSelectedRowCount();

					if(c!=0)
					{
						JTableComposite.this.dane.setRowSelectionInterval(r, r+c-1);
						if(JTableComposite.this.summary.getRowCount()>0)
						{
							JTableComposite.this.summary.removeRowSelectionInterval(0, JTableComposite.this.summary.getRowCount()-1);
						}
						if(JTableComposite.this.stickyColumnsSummary.getRowCount()>0)
						{
							JTableComposite.this.stickyColumnsSummary.removeRowSelectionInterval(0, JTableComposite.this.stickyColumnsSummary.getRowCount()-1);
						}
					}
				}

			});

			this.summary.getSelectionModel().addListSelectionListener( new ListSelectionListener(){
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					// A summary selection is copied by index to the sticky summary, which must
					// have those rows. If summary has two rows and stickySum has one, selecting
					// row 1 throws. Both body tables are then cleared.
					int r=JTableComposite.this.summary.getSelectedRow();
					int c=JTableComposite.this.summary.getSelectedRowCount();

					if(c!=0)
					{
						JTableComposite.this.stickyColumnsSummary.setRowSelectionInterval(r, r+c-1);
						if(JTableComposite.this.dane.getRowCount()>0)
							JTableComposite.this.dane.removeRowSelectionInterval(0, JTableComposite.this.dane.getRowCount()-1);
						if(JTableComposite.this.stickyColumns.getRowCount()>0)
							JTableComposite.this.stickyColumns.removeRowSelectionInterval(0, JTableComposite.this.stickyColumns.getRowCount()-1);
					}
				}
			});
			this.stickyColumnsSummary.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					// This is the reverse of the summary listener: the interval goes to the
					// summary, and both body tables are cleared.
					int r=JTableComposite.this.stickyColumnsSummary.getSelectedRow();
					int c=JTableComposite.this.stickyColumnsSummary.getSelectedRowCount();

					if(c!=0)
					{
						JTableComposite.this.summary.setRowSelectionInterval(r, r+c-1);
						if(JTableComposite.this.dane.getRowCount()>0)
							JTableComposite.this.dane.removeRowSelectionInterval(0, JTableComposite.this.dane.getRowCount()-1);
						if(JTableComposite.this.stickyColumns.getRowCount()>0)
							JTableComposite.this.stickyColumns.removeRowSelectionInterval(0, JTableComposite.this.stickyColumns.getRowCount()-1);
					}
				}
			});
		}
		// The split pane is shown unless the sticky model is missing or has neither rows nor
		// columns; then only the right pane is added.
		if(sticky==null || (sticky.getRowCount()==0 && sticky.getColumnCount()==0) )
			this.add(rightpane);
		else
			this.add(split);
	}
	/**
	 * Returns the split's divider position, or -1 when there is no split. Every constructor builds
	 * a split, but this panel shows it only where it was added, so the value can belong to a pane
	 * that is not on screen.
	 */
	public int getDividerLocation()
	{
		int result=-1;
		if(split!=null)
			result=split.getDividerLocation();
		return result;
	}

	/**
	 * Moves the divider, measured in pixels, and does nothing when there is no split.
	 */
	public void setDividerLocation(int newLocation)
	{
		if(split!=null)
			split.setDividerLocation(newLocation);
	}

	/**
	 * Returns the data table, which is non-null after any constructor.
	 */
	public JTableExtended getDataColumnsTable() {
		return dane;
	}

	public JScrollPane getDataScrollPane() {
		return scrollDane;
	}

	/**
	 * Returns null when no sticky table was built: in the first two constructors, or when the
	 * sticky model was missing or had no rows.
	 */
	public JTableExtended getStickyColumnsTable() {
		return stickyColumns;
	}

	/**
	 * Returns null in the sticky-only constructor, and in the five-argument one when sum was
	 * missing or had no rows.
	 */
	public JTable getSummaryColumnsTable() {
		return summary;
	}
	/**
	 * Returns non-null only after the five-argument constructor with a sticky table and a
	 * non-empty stickySum.
	 */
	public JTable getStickySummaryColumnsTable() {
		return stickyColumnsSummary;
	}

	/**
	 * Synchronizacja szerokoœci kolumn miêdzy tabel¹ danych a podsumowania
	 */
	public void setColumnSizeListners()
	{
		// Links each current data column to the summary column at the same index; the public
		// constructor adds no such link of its own. A summary table must exist. Each call adds
		// another listener per column, and each of these copies the same width again.
		for(int i=0;i<dane.getColumnCount();i++)
		{
			final int cIdx=i;
			this.dane.getColumnModel().getColumn(i).addPropertyChangeListener(new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					summary.getColumnModel().getColumn(cIdx).setPreferredWidth(dane.getColumnModel().getColumn(cIdx).getPreferredWidth());
				}
			});
		}
	}

}
