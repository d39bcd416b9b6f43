package eu.galnolix.export;

import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.ui.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Parametry eksportu: tytuł raportu, nazwa pliku, okres i eksportowane tabele. */
public class TExportParams implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Dane jednej tabeli: nagłówki kolumn i wiersze wartości. */
	public static class TTableData implements Serializable {

		private static final long serialVersionUID = 1L;
		private String caption;
		private final List<String> headers = new ArrayList<String>();
		private final List<Object[]> rows = new ArrayList<Object[]>();

		public TTableData(String caption) {
			this.caption = caption;
		}

		/** Kolumny widoczne tabeli (bez zwiniętych) i wszystkie jej wiersze w kolejności kontenera. */
		public static TTableData createFromVaadinTable(Table table) {
			TTableData d = new TTableData(table.getCaption());
			List<Object> columns = new ArrayList<Object>();
			for (Object c : table.getVisibleColumns()) {
				if (!table.isColumnCollapsed(c)) {
					columns.add(c);
					String h = table.getColumnHeader(c);
					d.headers.add(h == null ? String.valueOf(c) : h);
				}
			}
			Container container = table.getContainerDataSource();
			for (Object itemId : container.getItemIds()) {
				Object[] row = new Object[columns.size()];
				for (int i = 0; i < row.length; i++) {
					Property<?> p = container.getContainerProperty(itemId, columns.get(i));
					row[i] = p == null ? null : p.getValue();
				}
				d.rows.add(row);
			}
			return d;
		}

		public String getCaption() {
			return caption;
		}

		public List<String> getHeaders() {
			return headers;
		}

		public List<Object[]> getRows() {
			return rows;
		}
	}

	private String reportTitle;
	private String fileName;
	private Date startDate;
	private Date endDate;
	private boolean footer = true;
	private Table vaadinTable;
	private List<TTableData> tables = new ArrayList<TTableData>();

	public String getReportTitle() {
		return reportTitle;
	}

	public TExportParams setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
		return this;
	}

	public String getFileName() {
		return fileName;
	}

	public TExportParams setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public Date getStartDate() {
		return startDate;
	}

	public TExportParams setStartDate(Date startDate) {
		this.startDate = startDate;
		return this;
	}

	public Date getEndDate() {
		return endDate;
	}

	public TExportParams setEndDate(Date endDate) {
		this.endDate = endDate;
		return this;
	}

	public boolean isFooter() {
		return footer;
	}

	public TExportParams setFooter(boolean footer) {
		this.footer = footer;
		return this;
	}

	public Table getVaadinTable() {
		return vaadinTable;
	}

	/** Tabela widoku; eksportowana, gdy nie podano tabel. */
	public TExportParams setVaadinTable(Table vaadinTable) {
		this.vaadinTable = vaadinTable;
		return this;
	}

	public List<TTableData> getTables() {
		if (tables.isEmpty() && vaadinTable != null) {
			tables.add(TTableData.createFromVaadinTable(vaadinTable));
		}
		return tables;
	}

	public TExportParams setTables(List<TTableData> tables) {
		this.tables = tables;
		return this;
	}
}
