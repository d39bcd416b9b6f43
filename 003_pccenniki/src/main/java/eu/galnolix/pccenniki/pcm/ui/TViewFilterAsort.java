/*
 * Shows a tree of assortments beside a parent view module and turns the clicked node into a JPQL
 * filter for that module. The tree is bound to a TAsortFilterContainer built in the constructor,
 * whose data is loaded in doCreateUI. Each click replaces the stored filter and its description,
 * then refreshes the parent, which reads them back through getComposedFilter and
 * getComposedFilterDescription.
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.data.Property;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Tree;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pccenniki.pcm.data.TAsortFilterContainer;
import eu.galnolix.ui.IEntityIconProvider;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TFilteredProperty;

import java.util.Collection;
import java.util.List;

public class TViewFilterAsort extends TAbstractModule implements IViewModule.IViewFilter {

    private static final long serialVersionUID = 6737608071689384300L;
    protected Tree asortList = null;
    protected TAsortFilterContainer container = null;
    /**
     * Null until a node other than the clearing one is clicked, and again after the clearing node
     * is clicked.
     */
    protected IJPQLFilter parentModuleFilter = null;
    protected String parentModuleFilterDescr = "";
    /**
     * Property of the parent module's entity type that every built filter compares against.
     */
    protected Object parentModuleFilterPropertyId;

    public TViewFilterAsort(IViewModule parentModule, Object parentModuleFilterPropertyId) {
        this.parentModuleFilterPropertyId = parentModuleFilterPropertyId;
        this.setParentModule(parentModule);
        // The container is built here rather than in doCreateUI, so setIconProvider can reach it
        // before the UI exists.
        container = new TAsortFilterContainer(getDb(), getApp().getUserInfo().getUserId());
    }

    @Override
    protected void doRunToolbarAction(IModule.IActionDescriptor action) {
    }

    @Override
    protected void doCreateUI() {
        Panel panel = new Panel();
        panel.setContent(new VerticalLayout());
        panel.setStyleName("light");
        panel.addStyleName("pcm-filter-panel");
        panel.setSizeFull();
        ((VerticalLayout) panel.getContent()).setMargin(false);
        this.setSizeFull();

        asortList = new Tree();
        asortList.setContainerDataSource(container);
        // Captions and icons come from the container's "nazwa" and "ikona" properties.
        asortList.setItemCaptionMode(AbstractSelect.ItemCaptionMode.PROPERTY);
        asortList.setItemCaptionPropertyId("nazwa");
        asortList.setItemIconPropertyId("ikona");
        asortList.setImmediate(true);
        asortList.setSizeFull();
        ((AbstractOrderedLayout) panel.getContent()).addComponent(asortList);
        this.addComponent(panel);;

        asortList.addItemClickListener(new ItemClickEvent.ItemClickListener() {
            private static final long serialVersionUID = -5681266157043367027L;

            @Override
            public void itemClick(ItemClickEvent event) {
                Object id = event.getItemId();
                // This id drops the filter and empties its description.
                if (id.equals(-999999999l)) {
                    parentModuleFilter = null;
                    parentModuleFilterDescr = "";
                } else {
                    // negative ids denote the assortment itself without its sub-assortments
                    if ((Long) id < 0) {
                        // The stored id is the negated assortment id, so clicking -5 yields an
                        // equality filter against 5.
                        parentModuleFilter = TJPQLFilterFactory.equal(((IViewModule) getParentModule()).getEntityType(), parentModuleFilterPropertyId, -1L * (Long) id);
                        // The caption comes from the tree parent of the clicked node, which is the
                        // assortment's own node.
                        parentModuleFilterDescr = "Asortyment " + asortList.getItemCaption(asortList.getParent(event.getItemId())) + " bez podasortymentów";
                    } else {
                        // Clicking 7 whose descendants are 8 and 9 yields an IN filter over 8, 9
                        // and 7, so the node's own id is included as well.
                        Collection<Object> asortIds = container.getAllDescendants((Long) id);                            
                        asortIds.add(id);
                        parentModuleFilter = TJPQLFilterFactory.in(((IViewModule) getParentModule()).getEntityType(), parentModuleFilterPropertyId, asortIds);                            
                        parentModuleFilterDescr = "Asortyment " + event.getItem().getItemProperty("nazwa").getValue().toString();
                    }
                }
                ((IViewModule) parentModule).refreshUI();
            }
        });

        // prevents the selection from being cleared
        asortList.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;
            // Last non-null selection, restored whenever a change would leave the tree with
            // nothing selected.
            Object previous = null;
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                Object current = asortList.getValue();
                if (current == null) {
                    asortList.setValue(previous);
                } else {
                    previous = current;
                }
            }   
        });

        // Data must be loaded before the initial select and expand, because those look up the
        // clearing id in the container.
        container.loadData();

        // Selecting the clearing node at start matches the null initial filter.
        asortList.select(-999999999l);
        asortList.expandItem(-999999999l);
        asortList.markAsDirty();
    }

    public void setIconProvider(IEntityIconProvider iconProvider) {
        container.setIconProvider(iconProvider);
    }

    @Override
    public void refreshUI() {
        // asortList exists only after doCreateUI has run.
        asortList.markAsDirty();
    }

    @Override
    public IJPQLFilter getComposedFilter() {
        // The parent module reads this after refreshUI to apply the current tree choice.
        return parentModuleFilter;
    }

    @Override
    public String getComposedFilterDescription() {
        return parentModuleFilterDescr;
    }

    @Override
    public List<TFilteredProperty> getFilteredPropertyList() {
        return null;
    }

}
