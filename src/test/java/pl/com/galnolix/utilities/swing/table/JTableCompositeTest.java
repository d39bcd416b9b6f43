package pl.com.galnolix.utilities.swing.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

class JTableCompositeTest {

	private static class TModel extends DefaultTableModel implements ITableModelExtended {
		private static final long serialVersionUID = 1L;

		TModel(int rows) {
			super(rows, 2);
		}

		@Override
		public IBasicColumn getBasicColumn(int col_nr) {
			return null;
		}

		@Override
		public void sortByColumnNr(int col_nr) {
		}

		@Override
		public int getColumnDataOrdering(int row_nr) {
			return 0;
		}
	}

	@Test
	void summaryRowCanBeSelectedAfterTheDataRowsAreGone() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TModel data = new TModel(2);
			TModel sticky = new TModel(2);
			JTableComposite composite = TableFactory.createJTableCompositeWithSummaryAndStableColumns(
					data, new DefaultTableModel(1, 2), sticky, new DefaultTableModel(1, 2), 0);
			data.setRowCount(0);
			sticky.setRowCount(0);

			composite.getSummaryColumnsTable().setRowSelectionInterval(0, 0);

			assertEquals(0, composite.getStickySummaryColumnsTable().getSelectedRow());
		});
	}

	@Test
	void stableColumnsCompositeWorksWithAnEmptyStickyModel() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TModel data = new TModel(0);
			JTableComposite composite = TableFactory.createJTableCompositeWithStableColumns(data, new TModel(0), 0);
			data.setRowCount(2);
			JTableHeader header = composite.getDataColumnsTable().getTableHeader();
			header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));

			composite.getDataColumnsTable().setRowSelectionInterval(1, 1);

			assertEquals(1, composite.getDataColumnsTable().getSelectedRow());
		});
	}
}
