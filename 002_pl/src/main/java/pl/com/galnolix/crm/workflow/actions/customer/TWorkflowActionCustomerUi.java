/*
 * Builds the Swing panel for a workflow step in which the user picks a customer, and keeps that
 * panel in step with the chosen customer. The constructor only stores collaborators, and create()
 * must run before the button can be used, since it builds every label the click handler and
 * listener write to. A click on an enabled action registers a temporary change listener and runs
 * the action with an inner adapter that opens the customer list editor. The listener then fills
 * the name, address and NIP labels and swaps the status icon from wait to ok.
 */
package pl.com.galnolix.crm.workflow.actions.customer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.crm.workflow.base.IWorkflowActionUi;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDefForList;
import pl.com.galnolix.retail.customersui.ICheckChooseCustomer;
import pl.com.galnolix.retail.customersui.IVECustomerListColumnConfig;
import pl.com.galnolix.retail.customersui.IVECustomerListConfig;
import pl.com.galnolix.retail.customersui.IVECustomerParams;
import pl.com.galnolix.retail.customersui.TCheckChooseCustomerFactory;
import pl.com.galnolix.retail.customersui.TVECustomerFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

public class TWorkflowActionCustomerUi implements IWorkflowActionUi {

    private JLabel locLblNazwa = null;
    private JLabel locNazwa = null;
    private JLabel locLblAdres = null;
    private JLabel locAdres = null;
    private JLabel locLblNip = null;
    private JLabel locNip = null;
    private TIconedKeyButton selectBtn = null;
    private IUiToolkit locUiToolkit = null;
    private IVirtualIcon locSelectIcon = null;
    private IWorkflowActionCustomer locAction = null;
    private IVECustomerListConfig locListCfg = null;
    private IVECustomerListColumnConfig locListColCfg = null;
    private IWorkflowActionUiContainer locCont = null;
    private IVirtualIcon locOkIcon = null;
    private IVirtualIcon locWaitIcon = null;
    private JLabel locStatusLbl = null;
    private boolean customerCardWithLetters = false;

    @Override
    public JPanel create(IWorkflowActionUiContainer aCont) throws Exception {

        // Kept so that both the click handler and the change listener can revalidate the
        // surrounding container after label text changes.
        locCont = aCont;

        JPanel locPanel = new JPanel(new GridBagLayout());

        // The button sits in column 0 and spans all three label rows (gridheight 3), with weightx
        // 0 so it keeps its fixed width.
        GridBagConstraints locConstr = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1, GridBagConstraints.LINE_START,
                new Insets(10, 10, 10, 10), 0, 0, 1, 3);
        selectBtn = locUiToolkit.createIconedKeyButtonWithScale(locSelectIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP, 90);
        selectBtn.setFont(locListCfg.getButtonFont());
        selectBtn.setPreferredSize(new Dimension(140, 90));
        selectBtn.setMinimumSize(new Dimension(140, 90));
        selectBtn.setText("Wybór klienta");
        // The listener is attached only while doAction runs, so any change the action reports
        // after doAction returns does not reach these labels. The remove call is skipped if
        // doAction throws, which leaves the listener attached.
        selectBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aAe) {
                try {
                    if (locAction.isEnabled()) {
                        TLocChangeLstener locChL = new TLocChangeLstener();
                        locAction.addChangeListener(locChL);
                        locAction.doAction(new TLocCustomerActionUi(customerCardWithLetters));
                        locAction.removeChangeListener(locChL);
                    } else {
                        locNazwa.setText("Wybór klienta nie jest konieczny");
                        locAdres.setText("");
                        locNip.setText("");
                        locStatusLbl.setIcon(locOkIcon.getIcon(100, false));
                        locCont.validate();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        locPanel.add(selectBtn, locConstr);

        // Caption labels go in column 1 with weightx 0, and the value labels in column 2 with
        // weightx 1, so any extra width goes to the value column. Rows 0, 1 and 2 hold name,
        // address and NIP.
        locConstr = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 1, 0, 1, 1);
        locLblNazwa = new JLabel("Nazwa klienta:");
        locLblNazwa.setFont(locListCfg.getTextFieldFont());
        locPanel.add(locLblNazwa, locConstr);

        locConstr = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 1, 1, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 2, 0, 1, 1);
        locNazwa = new JLabel("");
        locNazwa.setFont(locListCfg.getTextFieldFont());
        locPanel.add(locNazwa, locConstr);

        locConstr = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 1, 1, 1, 1);
        locLblAdres = new JLabel("Adres klienta:");
        locLblAdres.setFont(locListCfg.getTextFieldFont());
        locPanel.add(locLblAdres, locConstr);

        locConstr = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 1, 1, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 2, 1, 1, 1);
        locAdres = new JLabel("");
        locAdres.setFont(locListCfg.getTextFieldFont());
        locPanel.add(locAdres, locConstr);

        locConstr = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 1, 2, 1, 1);
        locLblNip = new JLabel("NIP/Pesel klienta:");
        locLblNip.setFont(locListCfg.getTextFieldFont());
        locPanel.add(locLblNip, locConstr);

        locConstr = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 1, 1, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 2, 2, 1, 1);
        locNip = new JLabel("");
        locNip.setFont(locListCfg.getTextFieldFont());
        locPanel.add(locNip, locConstr);

        // The wait icon marks that no customer has been chosen yet; notifyChange or the disabled
        // branch replaces it with the ok icon.
        locStatusLbl = new JLabel();
        locStatusLbl.setIcon(locWaitIcon.getIcon(100, false));
        // The status icon is placed in column 3, to the right of the values, and spans the same
        // three rows as the button.
        locConstr = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 3, 0, 1, 3);
        locPanel.add(locStatusLbl, locConstr);

        locPanel.setBackground(Color.white);
        // Preferred and maximum size are both 700x100, so layouts that honour the maximum will not
        // stretch the panel past that.
        locPanel.setPreferredSize(new Dimension(700, 100));
        locPanel.setMaximumSize(new Dimension(700, 100));
        locPanel.setBorder(BorderFactory.createLineBorder(Color.blue));
        return locPanel;

    }

    /**
     * Only stores references and the flag; no Swing component exists until create() is called.
     */
    public TWorkflowActionCustomerUi(IWorkflowActionCustomer aAction, IUiToolkit aUiToolkit,
            IVirtualIcon aSelectCustomerIcon, IVECustomerListConfig aListCfg, IVECustomerListColumnConfig aListColCfg,
            IVirtualIcon aWaitIcon, IVirtualIcon aOkIcon, boolean copmerCardWithLetters) {

        locUiToolkit = aUiToolkit;
        locSelectIcon = aSelectCustomerIcon;
        locAction = aAction;
        locListCfg = aListCfg;
        locListColCfg = aListColCfg;
        locWaitIcon = aWaitIcon;
        locOkIcon = aOkIcon;
        customerCardWithLetters = copmerCardWithLetters;
    }

    /**
     * Arguments follow GridBagConstraints field order as used here: fill, ipadx, ipady, weightx,
     * weighty, anchor, insets, gridx, gridy, gridwidth, gridheight. For example, (HORIZONTAL, 0,
     * 0, 1, 1, LINE_START, insets, 2, 1, 1, 1) places a one-cell, width-absorbing component at
     * column 2, row 1.
     */
    private GridBagConstraints createCs(int aFill, int aIpadx, int aIpady, double aWeightx, double aWeighty, int aAnchor,
            Insets aInsets, int aGridx, int aGridy, int aGridwidth, int aGridheight) {
        GridBagConstraints locC = new GridBagConstraints();
        locC.fill = aFill;
        locC.ipadx = aIpadx;
        locC.ipady = aIpady;
        locC.weightx = aWeightx;
        locC.weighty = aWeighty;
        locC.anchor = aAnchor;
        locC.insets = aInsets;
        locC.gridx = aGridx;
        locC.gridy = aGridy;
        locC.gridwidth = aGridwidth;
        locC.gridheight = aGridheight;
        return locC;
    }

    /**
     * Copies the reported customer onto the three value labels. The address is the
     * street-and-number text and the town-and-post text joined by one space. It then shows the ok
     * icon and revalidates the container so the new text is laid out.
     */
    private class TLocChangeLstener implements IWorkflowActionCustomer.CustomerValueChangeListener {

        @Override
        public void notifyChange(ICustomer aValue) {
            locNazwa.setText(aValue.getName());
            locAdres.setText(aValue.getUlicaDomLokal() + " " + aValue.getMiastoPoczta());
            locNip.setText(aValue.getNip());
            locStatusLbl.setIcon(locOkIcon.getIcon(100, false));
            locCont.validate();
        }

    }

    /**
     * Receives the customer definition from the action and opens the customer list editor over it.
     * The flag is copied from the outer field at click time, so it stays the same for the whole
     * dialog.
     */
    private class TLocCustomerActionUi implements IWorkflowActionCustomer.IWorkflowActionCustomerUi {

        private boolean customerCardWithLetters = false;

        public TLocCustomerActionUi(boolean customerCardWithLetters) {
            super();
            this.customerCardWithLetters = customerCardWithLetters;
        }

        @Override
        public void selectCustomer(IPropertyCustomerDefForList aCustomerDef) {
            // Every check type is NO and unique-TIN checking is off, so the editor opened here
            // enforces none of those checks.
            IVECustomerParams params = TVECustomerFactory.createVECustomerParams(IVECustomerParams.CheckType.NO, false,
                    IVECustomerParams.CheckType.NO,
                    IVECustomerParams.CheckType.NO,
                    IVECustomerParams.CheckType.NO,
                    IVECustomerParams.CheckType.NO,
                    IVECustomerParams.CheckType.NO,
                    IVECustomerParams.CheckType.NO,
                    IVECustomerParams.CheckUniqueTIN.NO
            );
            ICheckChooseCustomer chooseCheck = TCheckChooseCustomerFactory.createDefault();

            // The editor uses the same list and column configs as the panel fonts, an empty title
            // string, and the card-with-letters flag passed in at construction.
            IVisualEditor locEditor = TVECustomerFactory.createVECustomerListWithTitle(locUiToolkit, aCustomerDef, false, locListCfg, locListColCfg, false, "", customerCardWithLetters, true, false, false, false, null, null, params,
                    chooseCheck, null);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locEditor, true);

        }

    }

}
