/*
 * Parameter editing view built on TCennikParamsContainer. When getDb().isCentrala() is false it
 * hides nine parameters. It supplies editors for parameter enums that the base class leaves
 * without an editor: selects, booleans and a validated text field. handleAdditionalSaveAction also
 * runs a native update that copies one parameter value into the Konfig table, using the session it
 * is given. A prompt asks whether to save changes before closing.
 */
package eu.galnolix.pccenniki.admin.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.ComboBox;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.params.data.TAbstractParamsContainer;
import eu.galnolix.params.data.TParam;
import eu.galnolix.params.data.TParamPK;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.params.ui.TAbstractViewParams;
import eu.galnolix.pccenniki.admin.data.TCennikParamsContainer;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TViewCennikParams extends TAbstractViewParams {

    private static final long serialVersionUID = 1L;

    @Override
    protected TAbstractParamsContainer createContainer() {
        // This container adds the "_OgolneCennik" root next to the base roots, so those parameters
        // appear in this view.
        return new TCennikParamsContainer(getDb());
    }

    @Override
    protected List<TParamPK> getHiddenParamIds() {
        ArrayList<TParamPK> hiddenListIds = new ArrayList<TParamPK>();
        // Nine keys are hidden here: eight under "_OgolneCennik" and "_sklepyKlas" under
        // "_OgolneAll". When isCentrala is true the list stays empty and nothing is hidden.
        if (!getDb().isCentrala()) { // poza centralą ukrywam część parametrów
            hiddenListIds.add(new TParamPK("_OgolneCennik", "_NarzDostAkcjaDostawca"));

            hiddenListIds.add(new TParamPK("_OgolneCennik", "_AutoprzydzialNowy"));
            hiddenListIds.add(new TParamPK("_OgolneCennik", "_Autoprzydzial"));
            hiddenListIds.add(new TParamPK("_OgolneCennik", "_AutoprzydzialPrzywrocony"));
            hiddenListIds.add(new TParamPK("_OgolneCennik", "_Autousuwanie"));
            hiddenListIds.add(new TParamPK("_OgolneAll", "_sklepyKlas"));

            hiddenListIds.add(new TParamPK("_OgolneCennik", "_BlokZakImport"));
            hiddenListIds.add(new TParamPK("_OgolneCennik", "_BlokSpImport"));
            hiddenListIds.add(new TParamPK("_OgolneCennik", "_BlokadaIPrzydzialCennikCzasowy"));
        }
        return hiddenListIds;
    }

    @Override
    public int getViewId() {
        return 62;
    }

    /**
     * This override and the next one do nothing, so the value-change listener on the
     * cennikKlasyfikacjaSklepow select has no effect in this view.
     */
    @Override
    protected void handleCennikKlasyfikacjaSklepowChange() {
    }

    @Override
    protected void handleKlasyfikacjaSklepowChange() {
    }

    /**
     * Returned by getSuperConditionalClosingQuestion.
     */
    private static final String MSSG_MODULE_MODIFIED = "W parametrach aplikacji dokonano zmian. Czy chcesz zapisać te zmiany do bazy danych ?";

    @Override
    protected IParWartosc createEditField(TParam e) {
        // The base class gets the first try. Only when it returns null does this method switch on
        // the parameter's enum. A parameter with no enum, or with an enum not listed below, still
        // returns null.
        IParWartosc fld = super.createEditField(e);
        if (fld == null) {
            TParamUtil.TParamEnum p = e.getParamEnum();
            if (p != null) {
                switch (p) {
                    case cennikKlasyfikacjaSklepow:
                        // The select's options come from readSklepParams().
                        TParSelect ps = new TParSelect(this, e, ComboBox.class, readSklepParams());
                        ps.addValueChangeListener(new Property.ValueChangeListener() {

                            private static final long serialVersionUID = 1L;

                            @Override
                            public void valueChange(Property.ValueChangeEvent event) {
                                handleCennikKlasyfikacjaSklepowChange();
                            }
                        });
                        return ps;

                    case cennikTowaryNoweKKAutoPrzydzial:
                    case cennikTowaryNoweImportAutoPrzydzial:
                    case cennikTowaryPrzywroconeKKAutoPrzydzial:
                    case cennikTowaryOdlaczoneAutoUsuwanie:
                    case cennikDoEdycjiSilowo:
                    case cennikBlokSpImport:
                    case cennikBlokZakImport:
                    case cennikBlokadaICennikCzasowy:
                    case cennikBlokCenSpNowy:
                    case cennikBlokCenZakNowy:
                        // All ten listed flags share the same boolean editor.
                        return new TParBoolean(this, e);

                    case cennikNarzDostAkcjaDomyslna:
                        // Offers exactly BRAK, DODAJ and NADPISZ, in that order.
                        return new TParSelect(this, e, ComboBox.class,
                                Arrays.asList(TCennikPodstEnum.TDostawcaTabAction.BRAK,
                                                TCennikPodstEnum.TDostawcaTabAction.DODAJ,
                                                TCennikPodstEnum.TDostawcaTabAction.NADPISZ));
                    case cennikAsortNowyDomyslnyPS:
                        // Offers every TNarzCenaOtwartaAsort value.
                        return new TParSelect(this, e, ComboBox.class, TCennikPodstEnum.TNarzCenaOtwartaAsort.values());

                    case cennikMinOkresOpoznienia:
                        // cennikMinOkresOpoznienia is the only parameter here edited as a text
                        // field with a validator.
                        return new TParTextWithValidator(this, e);

                }
            }
        }
        return fld;
    }

    @Override
    protected void handleAdditionalSaveAction(TJPASession jpaSession) throws Exception {
        // Takes max(wartosc) over the "_OgolneCennik"/"_AutoprzydzialNowy" rows of rapparam and
        // writes it into parWartosc of the Konfig row PCCennikiAutoPrzydzial in group Centrala. If
        // no rapparam row matches, max yields NULL and NULL is written.
        jpaSession.executeNativeQuery("update Konfig set " +
                " parWartosc = (select max(wartosc) from rapparam where rapGrupaSkrot = '_OgolneCennik' and skrot = '_AutoprzydzialNowy')" +
                " where parnazwa = 'PCCennikiAutoPrzydzial' and ParGrupa = 'Centrala'", "");
    }

    @Override
    public String getSuperConditionalClosingQuestion() {
        return MSSG_MODULE_MODIFIED;
    }
}
