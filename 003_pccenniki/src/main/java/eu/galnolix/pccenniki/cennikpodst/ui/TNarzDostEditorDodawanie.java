/*
 * Editor variant for adding suppliers: same list, lookup and deletion as the base editor, with its
 * own caption and an accept button labelled for adding, while Dodaj and Usuń stay available.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractModule;

import java.util.List;

class TNarzDostEditorDodawanie extends TNarzDostEditor {

    private static final String WINDOW_CAPTION = "Lista narzuconych dostawców do dodania";
    private static final long serialVersionUID = 1L;

    public TNarzDostEditorDodawanie() {
    }

    @Override
    public String getWindowCaption() {
        return WINDOW_CAPTION;
    }

    @Override
    protected void createEditActionDescriptors(List<IModule.IActionDescriptor> actionDescriptors) {
        // The same action ids as the base class are kept, so only the labels differ.
        actionDescriptors.add(new TAbstractModule.TActionDescriptor(this, Integer.valueOf(2), "Zatwierdź - DODAWANIE dostawców", "Akceptuj wybór i zamknij okno", "img/accept.png"));

        actionDescriptors.add(new TActionDescriptor(this, Integer.valueOf(3), "Dodaj", "Dodaj kolejnych dostawców", "img/add.png"));
        actionDescriptors.add(new TAbstractModule.TActionDescriptor(this, Integer.valueOf(5), "Usuń", "Usuń wskazanych dostawców", "img/delete.png"));
    }

}
