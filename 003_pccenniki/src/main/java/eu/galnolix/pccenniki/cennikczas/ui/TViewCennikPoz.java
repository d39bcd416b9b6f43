/*
 * Base view for the goods positions of a price list, shown inside a parent price-list module. It
 * lists rows in multi-selection mode with no toolbar and a vertical filter panel. It renders every
 * general cell as a cached TPropertyLink and highlights the columns that subclasses register
 * through addCentralaPropertyId. TPriceColumnEditor is a dialog opened from a column header click.
 * The user picks a TProcedure and a value, check() enforces the range that procedure allows, and
 * updateSelectedItems hands the property, procedure, value and chosen rows to the
 * IPriceActionListener. Subclasses fill the dialog by calling enableProcedure for each procedure
 * they offer.
 */
package eu.galnolix.pccenniki.cennikczas.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Resource;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikczas.data.IPriceActionListener;
import eu.galnolix.pcmdb.model.TCennikTowar;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractItemModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.converters.TNumberConverter;
import eu.galnolix.ui.views.TAbstractViewPoz;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public abstract class TViewCennikPoz extends TAbstractViewPoz implements IPriceActionListener {

	private static final long serialVersionUID = 4758515580719627654L;

	public TViewCennikPoz(final TAbstractItemModule cennik, Class<? extends TEntity> clazz) {
		super(clazz);
		setParentModule(cennik);
		setToolbarVisible(false);
		setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
		setVerticalFilterPanelVisible(true);		
	}

	/**
	 * Only stored and exposed here; nothing in this class reads the flag.
	 */
	protected boolean shownNewAndNotConnected;
	
	public boolean isShownNewAndNotConnected() {
		return shownNewAndNotConnected;
	}

	public void setShownNewAndNotConnected(boolean shownNewAndNotConnected) {
		this.shownNewAndNotConnected = shownNewAndNotConnected;
	}

	protected TAbstractItemModule getCennik() {
		return (TAbstractItemModule)getParentModule();
	}
	
	/**
	 * Property ids of the columns that the cell style generator highlights; filled by subclasses
	 * through addCentralaPropertyId.
	 */
	private List<Object> centralaPropertyIds = new ArrayList<Object>();
	protected void addCentralaPropertyId(Object propId) {
		centralaPropertyIds.add(propId);
	}
	
	@Override
	public TAbstractViewModule.TColumnFilter createColumnFilter(Object propertyId) {
		// The VAT rate column gets a numeric filter; every other column keeps the filter the base
		// view builds.
		if(TCennikTowar.P_STAWKA_VAT.equals(propertyId))
			return new TAbstractViewModule.TNumberColumnFilter(propertyId, this);
		return super.createColumnFilter(propertyId);
	}

	@Override
	protected Resource getItemIcon(Object ItemId) {
		// The active icon marks rows that isItemEditable accepts, and every other row gets the
		// inactive icon.
		if (isItemEditable(ItemId))
			return getDefaultIconAktywny();
		else
			return getDefaultIconNieaktywny();
	}
	
	@Override
	protected void createTable() {
		super.createTable();
		getTable().setCellStyleGenerator(new Table.CellStyleGenerator() {
			private static final long serialVersionUID = -9166385195241989672L;
			@Override
			public String getStyle(Table source, Object itemId, Object propertyId) {
				// Registered columns get the highlight style class only on unselected rows;
				// returning null leaves the default styling.
				if(centralaPropertyIds.contains(propertyId) && !isItemSelected(itemId))
					return "pcm-view-table-exposed-column";
				return null;
			}
		});		
	}

	@Override
	protected Component createGeneralCellComponent(Object itemId, Object propertyId) {
		// Builds one TPropertyLink per item and property pair and reuses it on later calls; it
		// returns whatever the cache then holds.
		Component cell = getFieldFromCache(itemId, propertyId);
		if(cell!=null)
			return cell;
		putFieldIntoCache(itemId, propertyId, new TPropertyLink(this, itemId, propertyId));
		return getFieldFromCache(itemId, propertyId);		
	}
	
	@Override
	protected void handleFieldValueChange(final TFieldData data) {
		// Negative values are always rejected, and zero is accepted only when
		// isPropertyZeroAllowed returns true for the edited property.
		handleFieldValueChangeNotAllowingNegative(data, isPropertyZeroAllowed(data.getPropertyId()));
	}
	
	/**
	 * Price calculation procedures, each with a caption and a Short code; the code is the combo
	 * box item id and getProcedure maps it back. KWOTA and KWOTA_AS_IT_IS share a caption and
	 * differ only by code (1 and 2), so setProcedureCaption can tell them apart on screen.
	 */
	public static enum TProcedure implements TEntity.IEnumType {
		
		KWOTA ("Wartość wprowadzona z ręki", 1), 
		KWOTA_AS_IT_IS ("Wartość wprowadzona z ręki", 2),
		
		PROCENT_WYKAZ ("Procent ceny z centralnego wykazu towarów", 11),		
		PROCENT_CENNIK ("Procent ceny narzuconej", 12),	
		PROCENT_SKLEP ("Procent aktualnej ceny w sklepie", 13),			
		PROCENT_DET_WYKAZ ("Procent ceny detalicznej z centralnego wykazu towarów", 21),		
		PROCENT_DET_CENNIK ("Procent narzuconej ceny detalicznej", 22),	
		PROCENT_DET_SKLEP ("Procent aktualnej ceny detalicznej w sklepie", 23),

		NARZUT_ZAK_WYKAZ ("Narzut na cenę zakupu z centralnego wykazu towarów", 31),
		NARZUT_ZAK_CENNIK ("Narzut na narzuconą cenę zakupu", 32),
		NARZUT_ZAK_SKLEP ("Narzut na aktualną cenę zakupu w sklepie", 33),
		
		MARZA_ZAK_WYKAZ ("Marża od ceny zakupu z centralnego wykazu towarów", 41),
		MARZA_ZAK_CENNIK ("Marża od narzuconej ceny zakupu", 42),
		MARZA_ZAK_SKLEP ("Marża od aktualnej ceny zakupu w sklepie", 43),
						
		DOK_OMNIBUS ("Minimalna cena z dokumentów w ostatnich 30 dniach", 51),
		WYK_OMNIBUS ("Minimalna cena z centralnej karty towaru", 52);
		
		private final String name;
		private final Short value;
		TProcedure(String n, int v) {
	        name = n;
	        value = new Short((short)v); 
	    }
		@Override
		public String toString() {
			return name;
		}
		@Override
		public Short getValue() {
			return value;
	    }
	}

	public static class TPriceColumnEditor extends TColumnEditor {

		public TPriceColumnEditor(Table.HeaderClickEvent event, TAbstractViewModule parentModule, IPriceActionListener listener) {
			super(event, parentModule);
			this.listener = listener;
			procSelection.setNullSelectionAllowed(false);
			procSelection.setImmediate(true);
			procSelection.setTextInputAllowed(false);
			procSelection.addValueChangeListener(new Property.ValueChangeListener() {
				private static final long serialVersionUID = 1L;
				@Override
				public void valueChange(Property.ValueChangeEvent event) {
					// The two omnibus procedures take no input value, so the value field is hidden
					// for them and shown for every other procedure.
					if(procValue != null) {
						TProcedure procedure = getProcedure();
						procValue.setVisible(!procedure.equals(TProcedure.DOK_OMNIBUS) && !procedure.equals(TProcedure.WYK_OMNIBUS)) ;
					}
				}			
			});
			// The typed text is converted to an INumber, and a failed conversion shows the
			// conversion error instead of a value.
			procValue.setConverter(new TNumberConverter());
			procValue.setConversionError("Błędnie podana wartość dla procedury przeliczania cen");
			procValue.setValidationVisible(true);
			procValue.setRequired(true);
			procValue.setRequiredError("Proszę podać wartość");
		}

		/**
		 * Stores the reference property for the procedure and offers its code in the combo box
		 * under the enum caption; the map is not read in this class.
		 */
		public void enableProcedure(TProcedure proc, Object refValuePropId) {
			refValuePropIdMap.put(proc, refValuePropId);
			procSelection.addItem(proc.getValue());
			procSelection.setItemCaption(proc.getValue(), proc.toString());
		}
		
		public void setProcedureCaption(TProcedure proc, String caption) {
			procSelection.setItemCaption(proc.getValue(), caption);
		}
		
		public void setDefaultProcedure(TProcedure proc) {
			procSelection.setValue(proc.getValue());
		}
		
		@Override
		protected VerticalLayout createWindowContent() {
			VerticalLayout layout = super.createWindowContent();
			FormLayout form = new FormLayout();
			form.addComponent(procSelection);
			form.addComponent(procValue);
			// The procedure form goes at index 0, above the content the base editor builds.
			layout.addComponent(form, 0);
			procValue.focus();
			return layout;
		}

		@Override
		protected Object getValue(Object itemId) {
			// The dialog has no per-item starting value.
			return null;
		}
		
		/**
		 * A null value passes only for DOK_OMNIBUS and WYK_OMNIBUS. Amount and percent procedures
		 * need at least 0, or more than 0 when zero is not allowed. Markup must exceed -100, so
		 * -100 fails and -99.5 passes. Margin must stay below 100, so 100 fails and 99.9 passes.
		 * Any exception, such as a conversion error, becomes the error message. Only after these
		 * checks does the base check run.
		 */
		protected boolean check() {
			try {
				INumber number = (INumber)(procValue.getConvertedValue());
				if(number == null && !getProcedure().equals(TProcedure.DOK_OMNIBUS) && !getProcedure().equals(TProcedure.WYK_OMNIBUS)) {
					setErrMessage("Proszę wprowadzić wartość odpowiednią dla wybranej procedury");
					return false;
				}				
				switch (getProcedure()) {
				case KWOTA: case KWOTA_AS_IT_IS: case PROCENT_WYKAZ: case PROCENT_CENNIK: case PROCENT_SKLEP:
				case PROCENT_DET_WYKAZ: case PROCENT_DET_CENNIK: case PROCENT_DET_SKLEP:
					boolean zeroAllowed = listener.isPropertyZeroAllowed(propertyId); 
					if(number.isNegative() || (!zeroAllowed  &&  number.isZero())) {
						setErrMessage("Proszę podać wartość większą " + (zeroAllowed ? "lub równą 0" : "od 0"));
						return false;
					}
					break;
				case NARZUT_ZAK_WYKAZ: case NARZUT_ZAK_CENNIK: case NARZUT_ZAK_SKLEP:
					if(number.compareTo(TNumbersFactory.createNumber(-100)) <= 0) {
						setErrMessage("Proszę podać wartość większą niż -100");
						return false;
					}					
					break;
				case MARZA_ZAK_WYKAZ: case MARZA_ZAK_CENNIK: case MARZA_ZAK_SKLEP:
					if(number.compareTo(TNumbersFactory.createNumber(100)) >= 0) {
						setErrMessage("Proszę podać wartość mniejszą niż 100");
						return false;
					}					
					break;
				default:
					break;
				}
			} catch (Exception e) {
				setErrMessage(e.getMessage());
				return false;
			}
			return super.check();
		}

		protected TProcedure getProcedure() {
			return TEntity.getEnumValue(TProcedure.values(), (Short)procSelection.getValue());
		}
		protected Object getProcValue() {
			return procValue.getConvertedValue();
		}

		protected void updateSelectedItems() {
			// scope 2: all visible items, otherwise only the selected ones
			Collection<TEntity> ids = (Collection) (scope.getValue().equals(Integer.valueOf(2))
					? parentModule.getVisibleIds() : parentModule.getSelectedIds());
			// The listener is called only with a non-empty id set.
			if(ids != null && ids.size() > 0 && listener != null)
				listener.updatePriceProperty(propertyId, getProcedure(), getProcValue(), ids);
		}

		protected ComboBox procSelection = new ComboBox("Procedura wyliczania:");
		protected TextField procValue = new TextField("Wartość dla procedury:");
		protected Map<TProcedure, Object> refValuePropIdMap = new HashMap<TProcedure, Object>();
		protected IPriceActionListener listener;
	}			
	
}
