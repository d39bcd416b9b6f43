package eu.galnolix.ui;

import com.vaadin.ui.JavaScript;
import com.vaadin.ui.JavaScriptFunction;

import elemental.json.JsonArray;

import java.util.List;
import java.util.Map;

/**
 * Opisy filtrów widoku w HTML (z odnośnikami do edycji filtrów kolumn, obsługiwanymi przez funkcje
 * JavaScript zarejestrowane na stronie).
 */
public class TFilterUtils {

	/** Opisy filtrów paneli i kolumn rozdzielone średnikami. */
	public static String createComposedFilterDescription(List<IViewModule.IViewFilter> filters, Map<Object, IViewModule.IViewFilter> columnFilters) {
		StringBuilder sb = new StringBuilder();
		if (filters != null) {
			for (IViewModule.IViewFilter f : filters) {
				append(sb, f.getComposedFilterDescription());
			}
		}
		if (columnFilters != null) {
			for (IViewModule.IViewFilter f : columnFilters.values()) {
				append(sb, f.getComposedFilterDescription());
			}
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, String s) {
		if (s != null && !s.isEmpty()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(s);
		}
	}

	/** Opis filtra kolumny; nazwa kolumny jako odnośnik do edycji, gdy podano funkcję edycji. */
	public static String getComposedDescription(boolean inConfig, String detailDescription, String editFunctionName, String label, String header, Object propertyId) {
		String name = label != null ? label : header;
		if (inConfig && editFunctionName != null) {
			name = "<a href=\"javascript:" + editFunctionName + "('" + escape(String.valueOf(propertyId)) + "')\">" + name + "</a>";
		}
		return "<b>" + name + "</b> " + (detailDescription == null ? "" : detailDescription);
	}

	/** Opis filtrów z odnośnikiem do usunięcia wszystkich filtrów kolumn. */
	public static String getFiltersLinks(String filterDescription, Map<Object, IViewModule.IViewFilter> columnFilters, String editFunctionName, String clearFunctionName) {
		if (filterDescription == null || filterDescription.isEmpty()) {
			return "";
		}
		String s = "Filtr: " + filterDescription;
		if (columnFilters != null && !columnFilters.isEmpty() && clearFunctionName != null) {
			s += " <a href=\"javascript:" + clearFunctionName + "()\">[usuń filtry]</a>";
		}
		return s;
	}

	/**
	 * Rejestruje funkcje JavaScript strony: edycja filtra kolumny (argument: identyfikator kolumny;
	 * bez edytora kolumny edytor ogólny) i usunięcie filtrów kolumn.
	 */
	public static void initJavaScriptListeners(String clearFunctionName, String editFunctionName, final Map<Object, IViewModule.IViewFilter> columnFilters,
			final IFilterableTableModule module, final TAbstractModule generalEditor) {
		JavaScript js = JavaScript.getCurrent();
		if (js == null) {
			return;
		}
		js.addFunction(editFunctionName, new JavaScriptFunction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void call(JsonArray arguments) {
				Object propertyId = arguments.length() > 0 ? arguments.getString(0) : null;
				IViewModule.IViewFilter f = propertyId == null ? null : columnFilters.get(propertyId);
				if (f instanceof TAbstractViewModule.TColumnFilter) {
					((TAbstractViewModule.TColumnFilter) f).edit();
				} else if (propertyId != null && module.isFilterable(propertyId)) {
					module.createColumnFilter(propertyId).edit();
				} else if (generalEditor != null) {
					TApplication.getApp().showInSubWindow(generalEditor, false, false);
				}
			}
		});
		js.addFunction(clearFunctionName, new JavaScriptFunction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void call(JsonArray arguments) {
				module.clearAllColumnFilters();
				module.applyFilters();
			}
		});
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}
}
