/*
 * Shows and edits the price list whose status is GLOWNY, using selectors for towary, sklepy and
 * asorty, each with detail views of price rows. The constructor loads that price list and calls
 * init, which builds the four detail views and reads the user's status row to decide between
 * read-only and write-through editing. Toolbar actions come from getOwnToolbarActionDescr and are
 * dispatched by doRunToolbarAction. They toggle the boolean view flags, which handleFiltersChanged
 * turns into JPQL filters. TGiveBackRecordsAction and TSubmitAction run in the background and call
 * back through giveBackFinished and backgroundProcessCallback. Both callbacks clear the edit
 * status and restore the full view.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Field;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Layout;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.Icon;
import de.steinwedel.messagebox.MessageBox;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.export.IExportableView;
import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikczas.ui.TViewCennikPoz;
import eu.galnolix.pccenniki.cennikpodst.data.IGiveBackFinishedListener;
import eu.galnolix.pccenniki.cennikpodst.data.ITakeToEditActionListener;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArch;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodst;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstAsort;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstStatusUz;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstStatusUzPK;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools_Likwidacja;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTow;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTowPK;
import eu.galnolix.pccenniki.dataexport.data.TCennikPodstExcelExporter;
import eu.galnolix.pccenniki.dataexport.ui.TCennikPodstExportForm;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pccenniki.dataimport.ui.TAbstractImportForm;
import eu.galnolix.pccenniki.dataimport.ui.TCennikFastImportForm;
import eu.galnolix.pccenniki.dataimport.ui.TCennikImportForm;
import eu.galnolix.pccenniki.dataimport.ui.TCennikImportFormNarzDost;
import eu.galnolix.pccenniki.pcm.ui.TAbstractSelectorViewModule;
import eu.galnolix.pccenniki.pcm.ui.TViewAsorty;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepy;
import eu.galnolix.pccenniki.pcm.ui.TViewTowary;
import eu.galnolix.pccenniki.rapzmcen.ui.TViewRapZmCenLookup;
import eu.galnolix.pccenniki.ui.TPCCennikiException;
import eu.galnolix.pcmdb.cache.TPcmDbCacheUtil;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmwin.TPCMKonfigParam;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractModuleAction;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TAppException;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TFieldFactory;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.modules.THeaderDetailView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This module is its own listener for the three selectors' group action and take-to-edit
 * callbacks, and the give-back listener for TGiveBackRecordsAction. It also supplies export
 * parameters to TCennikPodstExcelExporter. The inherited editStatus means the user holds records
 * of this price list. The editMode field only narrows the views to the user's own records.
 */
public class TItemCennikGlowny extends TAbstractItemCennikPodst implements TAbstractViewModule.IOtherActionListener, IGiveBackFinishedListener, IExportableView, ITakeToEditActionListener
{

   /**
    * Appended to the header by updateHeaderFrame while niezgodneShown is true.
    */
   private static final String HTML_NIEZGODNE = "<span style='color: red'> Pozycje niezgodne na sklepach</span>";

   /**
    * Appended to the header by updateHeaderFrame while newAndNotConnectedShown is true.
    */
   private static final String HTML_NEW_AND_NOT_CONNECTED = " <span style='font-style: italic'> Pozycje nowe i nieprzydzielone </span>";

   /**
    * Shown by giveBackOthers when the native existence query returns 0.
    */
   private static final String MSG_OTHER_USER_DOES_NOT_GOT_ANY_RECORDS_TO_GIVE_BACK = "Żaden inny użytkownik nie posiada rekordów do zwolnienia";

   private static final String MSG_TAKE_TO_EDIT_FAILTURE = "Wystąpił błąd podczas przejmowania do edycji: ";

   private static final String MSG_TAKE_TO_EDIT_SUCCESS = "Przejomwanie do edycji zakończone powodzeniem ";

   /**
    * Confirmation shown by takeToEdit when the start-edit check result prints as "1" and force
    * mode is off.
    */
   private static final String MSG_SOME_OF_POSITIONS_ARE_TAKEN_BY_OTHERS = "<b>Uwaga</b> niektóre z wybranych pozycji zostały już przejęte przez innego użytkownika.<br/> Czy chcesz kontynuować i przejąć tylko dostępne pozycje ?";

   private static final String MSG_PLEASE_WAIT_TAKE_ACTION_IN_PROGRESS = "Proszę czekać trwa przejmowanie pozycji do edycji";

   private static final String MSG_SELECT_POSITIONS_TO_EDIT = "Proszę zaznaczyć pozycje do przejęcia";

   private static final long serialVersionUID = 1L;

   /**
    * Header prefix used when editStatus is true; HTML_VIEW_MODE below is used otherwise.
    */
   private static final String HTML_EDIT_MODE = "Cennik: <b>Podstawowy obowiązujący - edycja</b>";

   private static final String HTML_VIEW_MODE = "Cennik: <b>Podstawowy obowiązujący - podgląd</b>";

   private static final String SELECT_SELECTOR_POSITION_MSG = "Proszę zaznaczyć pozycje w tabeli ";

   private static final String MSG_CHOOSE_TOWAR_TAB_AND_SELECT_ONE = "Proszę wybrać zakładkę <b>Wg Towarów</b> i zaznaczyć jeden towar.";

   private static final String MSG_SELECT_ONE = "Proszę zaznaczyć jeden towar.";

   /**
    * Format of the shared simpleDateFormat, which turns the last-delivery date into the text
    * stored in sql_date.
    */
   private static final String DATE_PATTERN = "yyyy-MM-dd";

   /**
    * Toolbar action ids serve as descriptor ids and as the cases in doRunToolbarAction, so each
    * must stay unique. The ids of the three group parents (NA_AKCJE_PODST, NA_AKCJE_PRZEL,
    * NA_AKCJE_DOD) are also used as parent ids for the actions beneath them.
    */
   private static final int NA_PRZEJMIJ_DO_EDYCJI = 1;

   private static final int NA_POKAZ_ITEMY_W_EDYCJI = 2;

   private static final int NA_POKAZ_WSZYSTKIE = 3;

   private static final int NA_ZATWIERDZ = 4;

   private static final int NA_ZWOLNIJ = 6;

   private static final int NA_AKCJA_GRUPOWA = 7;

   private static final int NA_JEDNO_WYBOR = 8;

   private static final int NA_WIELO_WYBOR = 9;

   private static final int NA_IMPORT = 10;

   private static final int NA_AKCJE_PODST = 11;

   private static final int NA_AKCJE_PRZEL = 12;

   private static final int NA_AKCJE_DOD = 13;

   private static final int NA_POKAZ_NOWE_NIEPRZYDZIELONE = 14;

   private static final int NA_POKAZ_PRZYDZIELONE = 15;

   private static final int NA_ZWOLNIJ_INNYM = 16;

   private static final int NA_EXPORT = 17;

   private static final int NA_SZYBKI_IMPORT = 18;

   private static final int NA_RAPORT_ZM_CEN = 19;

   private static final int NA_ZMODYFIKOWANE_PRZEZE_MNIE = 20;

   private static final int NA_NIE_ZMODYFIKOWANE_PRZEZE_MNIE = 21;

   private static final int NA_NIEZGODNE_NA_SKLEPACH = 22;

   private static final int NA_ZGODNE_I_NIEZGODNE_NA_SKLEPACH = 23;

   private static final int NA_IMPORT_NARZUCONYCH_DOSTAWCOW = 24;

   /**
    * Caption of the header popup when at least one sklep was loaded into sklepyFromSklepView.
    */
   private static final String NIEZGODNOSC_WARNING = "UWAGA! Niektóre sklepy mogą mieć nieaktualne dane!";

   /**
    * Set by edit, showInEdit and showAll. isEditMode ignores it once the price list status is 3.
    */
   protected boolean editMode;

   /**
    * Initialised to true by init and applied to every selector in doCreateUI; setSelectMode
    * updates it later.
    */
   protected boolean multiSelect;

   /**
    * niezgodneShown and newAndNotConnectedShown exclude each other: each setter that turns one on
    * turns the other off. modifiedByMeShown is independent, so handleFiltersChanged may stack its
    * filters on either of them.
    */
   protected boolean newAndNotConnectedShown;

   protected boolean modifiedByMeShown;

   protected boolean niezgodneShown;

   /**
    * Loaded once in the constructor with every TSklep whose niezgodnoscAsBoolean equals 1. Only
    * the header popup reads it, and nothing here reloads it.
    */
   private List<TSklep> sklepyFromSklepView;

   /**
    * Static, so one formatter is shared by every TSubmitAction dialog.
    */
   private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);

   /**
    * Uses the first TCennikPodst whose status equals GLOWNY. If no such row exists, neither
    * setEntityItem nor init runs, but the sklepy list is still loaded.
    */
   public TItemCennikGlowny()
   {
      super(TCennikPodst.class);
      List<TCennikPodst> cenniki = getDb().getEntityList(TCennikPodst.class, TJPQLFilterFactory.equal(TCennikPodst.class, "status", TCennikPodstEnum.TStatus.GLOWNY.getValue()), null);
      if (cenniki != null && cenniki.size() > 0) {
         setEntityItem(cenniki.get(0).getCennikPodstId());
         init();
      }
      sklepyFromSklepView = getDb().getEntityList(TSklep.class, TJPQLFilterFactory.equal(TSklep.class, "niezgodnoscAsBoolean", (short) 1), null);
   }

   /**
    * Builds the four detail views in pairs that share the entity cache and the modified-entities
    * cache. An entity loaded or changed in the towar-side view is therefore the same one the
    * sklep-side view sees, and the two asort views pair the same way. Each property id names the
    * key field of the detail row that links it to the selected selector item.
    */
   public void init()
   {
      this.pozDlaTowaru = new TViewCennikPodstTowDlaTow(this, TCennikPodstTow.class);
      this.pozDlaTowaru.getColumnParams("extension.niezgodnoscAsBoolean");
      this.pozDlaTowPropertyId = "primaryKey.towId";
      this.pozDlaSklepu = new TViewCennikPodstTowDlaSklepu(this, TCennikPodstTow.class);
      this.pozDlaSklepuPropertyId = "primaryKey.sklepId";
      this.pozDlaSklepu.getDataContainer().setEntityCache(this.pozDlaTowaru.getDataContainer().getEntityCache());
      this.pozDlaSklepu.getDataContainer().setModifiedEntitiesCache(this.pozDlaTowaru.getDataContainer().getModifiedEntitiesCache());
      this.asortyDlaAsortu = new TViewCennikPodstAsortDlaAsortu(this, TCennikPodstAsort.class);
      this.asortyDlaAsortuPropertyId = "primaryKey.asId";
      this.asortyDlaSklepu = new TViewCennikPodstAsortDlaSklepu(this, TCennikPodstAsort.class);
      this.asortyDlaSklepuPropertyId = "primaryKey.sklepId";
      this.asortyDlaSklepu.getDataContainer().setEntityCache(this.asortyDlaAsortu.getDataContainer().getEntityCache());
      this.asortyDlaSklepu.getDataContainer().setModifiedEntitiesCache(this.asortyDlaAsortu.getDataContainer().getModifiedEntitiesCache());
      multiSelect = true;

      //czy jestem w trybie edycji
      TCennikPodstStatusUz status = TCennikPodstTools.readCennikStatusForUser(getDb(), (Long) getCennikId(), getApp().getUserInfo().getUserId());
      // A missing status row means the user has never taken records of this price list, so the
      // module stays read-only.
      if (status != null && status.getStatusAsEnum() == TCennikPodstEnum.TUzStatus.DO_ZATWIERDZENIA) {
         this.editStatus = true;
         setEditMode(true);
      }

      navActionDescr = createNavigatorActionDescr();
      // Detail views write edits straight to the database only while editStatus holds; otherwise
      // they are read-only.
      setDetailsWorkMode(this.editStatus ? IDataContainer.WorkMode.WRITE_THROUGH_DB_EDIT : IDataContainer.WorkMode.READ_ONLY);

      // Must follow the edit-status decision, because the selectors' group action is enabled from
      // editStatus.
      refreshOtherActionListener();
   }

   /**
    * Called from init and from setEditStatus, so the group action on all three selectors always
    * follows the current editStatus. The same call registers this module for the group-action and
    * take-to-edit callbacks.
    */
   protected void refreshOtherActionListener()
   {
      for (TAbstractSelectorViewModule selector : new TAbstractSelectorViewModule[] { this.towary, this.sklepy, this.asorty }) {
         selector.setListener(this);
         selector.setGroupActionEnabled(this.editStatus);
         selector.setTakeToEditListener(this);
      }
   }

   /**
    * Multiple choice is turned on for every non-read-only mode. Switching back to READ_ONLY does
    * not turn it off again.
    */
   public void setDetailsWorkMode(IDataContainer.WorkMode workMode)
   {
      this.asortyDlaAsortu.setWorkMode(workMode);
      this.asortyDlaSklepu.setWorkMode(workMode);
      this.pozDlaTowaru.setWorkMode(workMode);
      this.pozDlaSklepu.setWorkMode(workMode);
      if (workMode != IDataContainer.WorkMode.READ_ONLY) {
         this.asortyDlaAsortu.setMultipleChoice(true);
         this.asortyDlaSklepu.setMultipleChoice(true);
         this.pozDlaTowaru.setMultipleChoice(true);
         this.pozDlaSklepu.setMultipleChoice(true);
      }
   }

   @Override
   protected void doCreateUI()
   {
      // The selectors exist only after the superclass has built the UI, so the stored multiSelect
      // mode is applied afterwards.
      super.doCreateUI();
      setSelectMode(multiSelect);
   }

   /**
    * The database check runs first because it may turn editStatus on. Edit mode then narrows the
    * views through showInEdit; otherwise the superclass refresh runs.
    */
   @Override
   public void refreshUI()
   {
      lookForRecordsInEditMode();
      if (isEditMode()) {
         showInEdit();
      }
      else {
         super.refreshUI();
      }
   }

   /**
    * The native query returns 1 when any cennikpodsttow row with cennikpodstid 1 has uzid equal to
    * the current user id, which is concatenated into the SQL text; otherwise it returns 0. A
    * result of 1 makes sure the status row exists and turns on editStatus and the header. A result
    * of 0 leaves editStatus unchanged.
    */
   private void lookForRecordsInEditMode()
   {
      String NSQL_SELECT_WHEN_IN_EDIT = "select case when exists (select 1 from cennikpodsttow where cennikpodstid=1 and uzId is not null and uzid = "
            + getApp().getUserInfo().getUserId() + ") then 1 else 0 end ";

      Integer result = (Integer) getDb().getNativeQuerySingleResult(NSQL_SELECT_WHEN_IN_EDIT, new Object[] {});
      if (result.intValue() == 1) {
         changeStatusOnEditIfNecessary();
         setEditStatus(true);
         updateHeaderFrame();
      }
   }

   /**
    * Produces HTML with one <br/> before each sklep name. The popup Label renders it in HTML mode.
    */
   private String getPopupViewLabelContent()
   {
      String content = "Lista sklepów mogących mieć nieaktualne dane : ";
      for (TSklep sklep : sklepyFromSklepView) {
         content = content.concat("<br/>");
         content = content.concat(sklep.getNazwa());
      }

      return content;
   }

   @Override
   public void updateHeaderFrame()
   {
      // The header is built from three parts. For example, editStatus true with niezgodneShown
      // true gives HTML_EDIT_MODE followed by HTML_NIEZGODNE, with nothing in between for the
      // new-and-not-connected part.
      this.headerContent.showHtmlAndPopup((editStatus ? HTML_EDIT_MODE : HTML_VIEW_MODE) + (newAndNotConnectedShown ? HTML_NEW_AND_NOT_CONNECTED : "")
            + (niezgodneShown ? HTML_NIEZGODNE : ""), createPopupViewWithNiezgodnosc());
   }

   /**
    * The popup is rebuilt on every header update. When the list is null or empty, a popup with an
    * empty caption and label is returned instead of null.
    */
   private PopupView createPopupViewWithNiezgodnosc()
   {
      PopupView popupView = null;
      if (sklepyFromSklepView != null && sklepyFromSklepView.size() > 0) {
         popupView = new PopupView(NIEZGODNOSC_WARNING, new Label(getPopupViewLabelContent(), ContentMode.HTML));
      }
      else {
         popupView = new PopupView("", new Label(""));
      }

      return popupView;
   }

   public boolean isEditStatus()
   {
      return editStatus;
   }

   /**
    * Changing the flag also switches the detail work mode and re-applies the selector listeners,
    * so all three stay consistent.
    */
   public void setEditStatus(boolean editStatus)
   {
      this.editStatus = editStatus;
      setDetailsWorkMode(editStatus ? IDataContainer.WorkMode.WRITE_THROUGH_DB_EDIT : IDataContainer.WorkMode.READ_ONLY);
      refreshOtherActionListener();
   }

   /**
    * A price list whose status is 3 never reports edit mode, whatever the editMode field holds.
    */
   public boolean isEditMode()
   {
      if (isZatwierdzony()) {
         return false;
      }
      else {
         return editMode;
      }
   }

   public void setEditMode(boolean editMode)
   {
      this.editMode = editMode;
   }

   private boolean isZatwierdzony()
   {
      TCennikPodst cennik = item.getEntity();
      // Reads the status of the entity held by the inherited item and compares its short value
      // with 3.
      if (cennik.getStatus().shortValue() == 3) {
         return true;
      }
      return false;
   }

   /**
    * The descriptor list is rebuilt on every call, so the toolbar reflects the current flags. Each
    * toggle pair shares its texts and differs only in id and icon. The member of a pair that is
    * added is the one that flips the current flag, so clicking it switches to its partner on the
    * next rebuild.
    */
   @Override
   public List<IModule.IActionDescriptor> getOwnToolbarActionDescr()
   {
      List<IModule.IActionDescriptor> actions = super.getOwnToolbarActionDescr();

      // akcja przejmij do edycji
      TAbstractModule.TActionDescriptor przejmijA = new TAbstractModule.TActionDescriptor(this, NA_PRZEJMIJ_DO_EDYCJI, "Przejmij do edycji",
            " Powoduje przejęcie większej części cennika do edycji.<br/> Umożliwia wybór sklepów oraz  towarów/asortymentów, których parametry chcemy zmienić w cenniku.", "img/cennik16-roboczy.png");
      przejmijA.setParentActionId(NA_AKCJE_PODST);

      // zatwierdź cennik
      TAbstractModule.TActionDescriptor zatwB = new TAbstractModule.TActionDescriptor(this, NA_ZATWIERDZ, "Zatwierdź cennik", " Powoduje zapis zmienionych parametrów oraz powrót do trybu podglądu cennika. ",
            "img/cennik16-zatwierdzony.png");
      zatwB.setParentActionId(NA_AKCJE_PODST);

      // pokaż tylko przejęte do edycji
      TAbstractModule.TActionDescriptor pokazWEdycjiD = new TAbstractModule.TActionDescriptor(this, NA_POKAZ_ITEMY_W_EDYCJI, "Pokaż w edycji",
            " Powoduje wyświetlenie tylko tych rekordów które są przez nas przejęte do edycji. ", "img/checkbox_no.png");
      pokazWEdycjiD.setParentActionId(NA_AKCJE_PRZEL);

      // pokaż wszystkie
      TAbstractModule.TActionDescriptor pokazWszystkieC = pokazWEdycjiD.clone().setActionId(NA_POKAZ_WSZYSTKIE).setIconUrl("img/checkbox_yes.png");

      // zwolnij przejęte do edycji
      TAbstractModule.TActionDescriptor zwolnijF = new TAbstractModule.TActionDescriptor(this, NA_ZWOLNIJ, "Zwolnij rekordy - własne", " Powoduje wycofanie zmian oraz zmianę statusu, przejętych do edycji rekordów na podgląd.",
            "img/cancel.png");
      zwolnijF.setParentActionId(NA_AKCJE_PODST);

      // zwolnij przejęte do edycji innym
      TAbstractModule.TActionDescriptor zwolnijInnym = new TAbstractModule.TActionDescriptor(this, NA_ZWOLNIJ_INNYM, "Zwolnij rekordy - innym",
            " Umożliwia wybór rekordów do zwolnienia będących pod kontrolą innych użytkowników ", "img/cancel.png");
      zwolnijInnym.setParentActionId(NA_AKCJE_PODST);

      // pokaż nowe i nieprzydzielone
      TAbstractModule.TActionDescriptor pokazNieprzydzielone = new TAbstractModule.TActionDescriptor(this, NA_POKAZ_NOWE_NIEPRZYDZIELONE, "Pokaż nowe i nieprzydzielone",
            "Przedstawia tylko towary nowe i nieprzydzielone do sklepów ", "img/checkbox_no.png");

      pokazNieprzydzielone.setParentActionId(NA_AKCJE_PRZEL);
      // wyłącz pokazywanie tylko nowych i nieprzydzielonych
      TAbstractModule.TActionDescriptor pokazPrzydzielone = pokazNieprzydzielone.clone().setActionId(NA_POKAZ_PRZYDZIELONE).setIconUrl("img/checkbox_yes.png");

      // akcja grupowa
      TAbstractModule.TActionDescriptor akcjaGrupowaG = new TAbstractModule.TActionDescriptor(this, NA_AKCJA_GRUPOWA, "Akcja grupowa", "Grupowa zmiana parametrów tj. blokad oraz cen dla określonych pozycji.",
            "img/calculate.png");
      akcjaGrupowaG.setParentActionId(NA_AKCJE_DOD);

      // import cen
      TAbstractModule.TActionDescriptor importCenJ = new TAbstractModule.TActionDescriptor(this, NA_IMPORT, "Import cen", "Umożliwia zaimportowanie cen z pliku xls lub xlsx.", "img/microsoft_excel.png");
      importCenJ.setParentActionId(NA_AKCJE_DOD);

      //import dostawcow narzuconych
      TAbstractModule.TActionDescriptor importNarzDost = new TAbstractModule.TActionDescriptor(this, NA_IMPORT_NARZUCONYCH_DOSTAWCOW, "Import narzuconych dostawców", "Umożliwia zaimportowanie dostawców.",
            "img/microsoft_excel.png");
      importNarzDost.setParentActionId(NA_AKCJE_DOD);
      // export danych do OO/Excel
      TAbstractModule.TActionDescriptor export = new TAbstractModule.TActionDescriptor(this, NA_EXPORT, "Export do OO/Excel",
            "Umożliwia wyeksportowanie cennika dla wybranych sklepów i towarów.<br/> Dane dla każdego sklepu przedstawione są na osobnym arkuszu.<br/>Można także wybrać ustawienie gdzie to parametry są na osobnych arkuszach<br/>",
            "img/microsoft_excel.png");
      export.setParentActionId(NA_AKCJE_DOD);

      // szybki import z poprzednio wyeksportowanego pliku
      TAbstractModule.TActionDescriptor szybkiImport = new TAbstractModule.TActionDescriptor(this, NA_SZYBKI_IMPORT, "Import z wyeksportowanego pliku XLSX",
            "Umożliwia zaimportowanie cennika z pliku XSLX z wcześniej wyeksportowanego pliku bez wyboru formatu. <br/>", "img/microsoft_excel.png");
      szybkiImport.setParentActionId(NA_AKCJE_DOD);

      // grupa akcji podstawowych cennika
      TAbstractModule.TActionDescriptor akcjePodstK = new TAbstractModule.TActionDescriptor(this, NA_AKCJE_PODST, "Akcje podstawowe",
            "Grupuje podstawowe akcje jakie można wykonać na cenniku podstawowym tj. przejęcie do edycji, zwolnienie z edycji oraz zatwierdzenie cennika.", "img/cennik16new.png");
      // setGroupParent marks this descriptor as the holder for actions whose parent id is
      // NA_AKCJE_PODST.
      akcjePodstK.setGroupParent(true);

      // grupa akcji przełączających
      TAbstractModule.TActionDescriptor akcjePrzelL = new TAbstractModule.TActionDescriptor(this, NA_AKCJE_PRZEL, "Akcje przełączające",
            "Grupuje akcje przełączające umożliwiające szybkie przełączenie selektora z trybu wielokrotnego wyboru do jednokrotnego i na odwrót oraz trybu wyświetlania wszystkich rekordów do trybu wyświetlania tych, które masz w edycji.",
            "img/cennik16new.png");
      akcjePrzelL.setGroupParent(true);

      // grupa akcji dodatkowych
      TAbstractModule.TActionDescriptor akcjeDodM = new TAbstractModule.TActionDescriptor(this, NA_AKCJE_DOD, "Akcje dodatkowe",
            "Grupuje akcje dodatkowe tj. akcję grupowej zmiany parametrów oraz akcję importu cen. ", "img/cennik16new.png");

      // akcja raport zmian cen
      TAbstractModule.TActionDescriptor raportZmCen = new TAbstractModule.TActionDescriptor(this, NA_RAPORT_ZM_CEN, "Raport zmian cen",
            "Przedstawia ceny z archiwum cennika podstawowego oraz zatwierdzone/zakończone ceny z cennika czasowego dla wybranego towaru", "img/cennik16.png");

      // pokaż zmodyfikowane przeze mnie
      TAbstractModule.TActionDescriptor modifiedByMe = new TAbstractModule.TActionDescriptor(this, NA_ZMODYFIKOWANE_PRZEZE_MNIE, "Pokaż zmodyfikowane przeze mnie",
            "Przedstawia rekordy zmodyfikowane przez zalogowanego uzytkownika", "img/checkbox_no.png");

      modifiedByMe.setParentActionId(NA_AKCJE_PRZEL);
      // ukryj zmodyfikowane przeze mnie
      TAbstractModule.TActionDescriptor notModifiedByMe = modifiedByMe.clone().setActionId(NA_NIE_ZMODYFIKOWANE_PRZEZE_MNIE).setIconUrl("img/checkbox_yes.png");

      // pokaż niezgodne na sklepach
      TAbstractModule.TActionDescriptor niezgodneNaSklepach = new TAbstractModule.TActionDescriptor(this, NA_NIEZGODNE_NA_SKLEPACH, "Pokaż niezgodne na sklepach",
            "Przedstawia rekordy których dane są niezgodne w stosunku do danych w sklepach", "img/checkbox_no.png");

      niezgodneNaSklepach.setParentActionId(NA_AKCJE_PRZEL);

      // ukryj niezgodne na sklepach
      TAbstractModule.TActionDescriptor zgodneNiezgodneNaSklepach = niezgodneNaSklepach.clone().setActionId(NA_ZGODNE_I_NIEZGODNE_NA_SKLEPACH).setIconUrl("img/checkbox_yes.png");

      raportZmCen.setParentActionId(NA_AKCJE_DOD);
      akcjeDodM.setGroupParent(true);

      actions.add(akcjePodstK);
      actions.add(przejmijA);
      // Submit, own give-back, the edit-filter toggle, the modified-by-me toggle and the group
      // action are offered only while the user holds records.
      if (this.editStatus) {
         actions.add(zatwB);
         actions.add(zwolnijF);
         // In edit mode the action that returns to all records is offered; otherwise the one that
         // narrows to the user's records.
         actions.add(isEditMode() ? pokazWszystkieC : pokazWEdycjiD);
         actions.add(modifiedByMeShown ? notModifiedByMe : modifiedByMe);
         actions.add(akcjaGrupowaG);
      }
      actions.add(niezgodneShown ? zgodneNiezgodneNaSklepach : niezgodneNaSklepach);
      actions.add(importCenJ);
      // The supplier import is added only for centrala, and the give-back-for-others action below
      // only for admins.
      if (getApp().isCentrala()) {
         actions.add(importNarzDost);
      }
      actions.add(szybkiImport);
      actions.add(export);
      actions.add(akcjeDodM);
      if (getApp().isAdmin()) {
         actions.add(zwolnijInnym);
      }
      actions.add(akcjePrzelL);
      actions.add(!newAndNotConnectedShown ? pokazNieprzydzielone : pokazPrzydzielone);

      actions.add(raportZmCen);
      return actions;
   }

   @Override
   protected IModule.IActionDescriptor[][] createNavigatorActionDescr()
   {
      // Returns null, which init stores in navActionDescr.
      return null;
   }

   @Override
   public void doRunToolbarAction(IModule.IActionDescriptor action)
   {
      // Toolbar action ids are stored as Integer, so the cast and the switch on int constants line
      // up.
      Integer actionId = (Integer) action.getActionId();
      switch (actionId) {
         case NA_PRZEJMIJ_DO_EDYCJI:
            edit();
            break;
         case NA_POKAZ_ITEMY_W_EDYCJI:
            showInEdit();
            break;
         case NA_POKAZ_WSZYSTKIE:
            showAll();
            break;
         case NA_ZATWIERDZ:
            submit();
            break;
         case NA_ZWOLNIJ:
            giveBackRecords();
            break;
         case NA_AKCJA_GRUPOWA:
            groupAction();
            break;
         case NA_JEDNO_WYBOR:
            showInSingleSelect();
            break;
         case NA_WIELO_WYBOR:
            showInMultiSelect();
            break;
         case NA_IMPORT:
            importAction();
            break;
         case NA_POKAZ_PRZYDZIELONE:
            showConnected();
            break;
         case NA_ZWOLNIJ_INNYM:
            giveBackOthers();
            break;
         case NA_EXPORT:
            exportAction();
            break;
         case NA_SZYBKI_IMPORT:
            fastImport();
            break;
         case NA_RAPORT_ZM_CEN:
            raportZmCen();
            break;
         case NA_ZMODYFIKOWANE_PRZEZE_MNIE:
            modifiedByMe();
            break;
         case NA_NIE_ZMODYFIKOWANE_PRZEZE_MNIE:
            showModifiedAndNotModifiedByMe();
            break;

         case NA_NIEZGODNE_NA_SKLEPACH:
            niezgodneNaSklepach();
            break;
         case NA_ZGODNE_I_NIEZGODNE_NA_SKLEPACH:
            zgodneNiezgodneNaSklepach();
            break;
         case NA_POKAZ_NOWE_NIEPRZYDZIELONE:
            showNewNotConnected();
            break;
         case NA_IMPORT_NARZUCONYCH_DOSTAWCOW:
            importDostAction();
            break;
      }

      // The six toggle handlers above only flip flags. The filters are rebuilt here, with a
      // refresh, after any of them runs.
      if (TObjectUtil.objectIn(actionId, NA_POKAZ_NOWE_NIEPRZYDZIELONE, NA_POKAZ_PRZYDZIELONE, NA_ZMODYFIKOWANE_PRZEZE_MNIE, NA_NIE_ZMODYFIKOWANE_PRZEZE_MNIE, NA_NIEZGODNE_NA_SKLEPACH, NA_ZGODNE_I_NIEZGODNE_NA_SKLEPACH)) {
         handleFiltersChanged(true);
      }
   }

   /**
    * Clears the additional filters of sklepy, towary, pozDlaSklepu and pozDlaTowaru, then re-adds
    * the filters of every active flag, so the filters of two active flags are added together.
    * Asorty and both asort detail views are not touched here.
    */
   private void handleFiltersChanged(boolean refresh)
   {
      TSimpleUtil.clearAdditionalFilters(sklepy, towary, pozDlaSklepu, pozDlaTowaru);
      if (niezgodneShown) {
         // Column filters on the mismatch property are removed from the four modules before the
         // fixed TAK filter on that property is added.
         removeColumnFilterFromModules("niezgodnoscAsBoolean", "niezgodnoscAsBoolean", "extension.niezgodnoscAsBoolean");
         addAdditionalFiltersForModules(TJPQLFilterFactory.equal(TTowar.class, "niezgodnoscAsBoolean", TEntity.TBoolean.TAK.getValue()),
               TJPQLFilterFactory.equal(TSklep.class, "niezgodnoscAsBoolean", TEntity.TBoolean.TAK.getValue()), TJPQLFilterFactory.equal(TCennikPodstTow.class, "extension.niezgodnoscAsBoolean", TEntity.TBoolean.TAK.getValue()));
      }
      if (newAndNotConnectedShown) {
         // Keeps towary that have a price row with null aktywny in a sklep where the user has a
         // rights row with typ other than 0. Parameter ?1 is the user id. The "AND
         // cpt.sklep.aktywny = ?2" part stays only when the towar-side detail has its active flag
         // set; see createNotConnectedFilter.
         IJPQLFilter towarFilter = createNotConnectedFilter(pozDlaTowaru, "SELECT cpt FROM TCennikPodstTow cpt WHERE cpt.towar.towId = ???.towId " + " AND cpt.aktywny IS NULL "
               + " AND cpt.sklep.aktywny = ?2 " + " AND EXISTS (SELECT cus FROM TCentralaUprSklep cus " + " WHERE cus.centralaUprSklepPK.uzId = ?1 AND cus.typ <> 0 "
               + " AND cus.centralaUprSklepPK.sklepId = cpt.primaryKey.sklepId) ", " AND cpt.sklep.aktywny = ?2 ");

         // The sklep-side counterpart: keeps sklepy that have a price row with null aktywny for a
         // towar whose asort the user holds rights to with typ other than 0.
         IJPQLFilter sklepFilter = createNotConnectedFilter(pozDlaSklepu, " SELECT cpt FROM TCennikPodstTow cpt WHERE cpt.sklep.kontrId = ???.kontrId "
               + " AND cpt.aktywny IS NULL " + " AND cpt.towar.aktywny = ?2 " + " AND EXISTS (SELECT cua FROM TCentralaUprAsort cua " + " WHERE cua.centralaUprAsortPK.uzId = ?1 AND cua.typ <> 0 "
               + " AND cua.centralaUprAsortPK.asId = cpt.towar.asort.asId) ", " AND cpt.towar.aktywny = ?2 ");

         // Detail views keep only rows whose aktywnyAsBoolean is null.
         addAdditionalFiltersForModules(towarFilter, sklepFilter, TJPQLFilterFactory.isNull(TCennikPodstTow.class, "aktywnyAsBoolean"));
      }

      if (modifiedByMeShown) {

         // Selectors keep towary or sklepy that have a row with FCeny or FIstotne equal to 1 owned
         // by the current user. Detail views keep rows flagged as modified whose user is the
         // current one.
         addAdditionalFiltersForModules(TJPQLFilterFactory.exists("SELECT cpt FROM TCennikPodstTow cpt" + " WHERE cpt.towar.towId = ???.towId " + " AND (cpt.FCeny = 1 OR cpt.FIstotne = 1) "
               + "AND cpt.uzytkownik.uzId = ?1 ", new Object[] { getApp().getUserInfo().getUserId() }),

               TJPQLFilterFactory.exists("SELECT cpt FROM TCennikPodstTow cpt" + " WHERE cpt.sklep.kontrId = ???.kontrId " + " AND (cpt.FCeny = 1 OR cpt.FIstotne = 1) "
                     + "AND cpt.uzytkownik.uzId = ?1 ", new Object[] { getApp().getUserInfo().getUserId() }),
               TJPQLFilterFactory.and(new IJPQLFilter[] { TJPQLFilterFactory.equal(TCennikPodstTow.class, "zmodyfikowanyAsBoolean", TEntity.TBoolean.TAK.getValue()),
                     TJPQLFilterFactory.equal(TCennikPodstTow.class, "uzytkownik.uzId", getApp().getUserInfo().getUserId()) }));
      }
      if (refresh) {
         // Deselects before refreshing, so no selection survives from the previous filter. showAll
         // passes false because it refreshes through clearCacheAndRefresh itself.
         IViewModule selector = getCurrentView().getSelector();
         selector.deselectAll();
         selector.refreshUI();
         refreshToolbarAndHeader();
      }
   }

   private void removeColumnFilterFromModules(Object... propertyIds)
   {
      for (Object id : propertyIds) {
         towary.removeColumnFilter(id);
         sklepy.removeColumnFilter(id);
         pozDlaSklepu.removeColumnFilter(id);
         pozDlaTowaru.removeColumnFilter(id);
      }
   }

   private void addAdditionalFiltersForModules(IJPQLFilter towarFilter, IJPQLFilter sklepFilter, IJPQLFilter filterForDetails)
   {
      towary.addAdditionalFilter(towarFilter);
      sklepy.addAdditionalFilter(sklepFilter);
      TSimpleUtil.addAdditionalFilter(filterForDetails, pozDlaSklepu, pozDlaTowaru);
   }

   /**
    * When the given detail view is active-filtered, both parameters are bound: ?1 is the user id
    * and ?2 is 1 or 0 from isAktywnySetOnTrue. Otherwise every occurrence of queryPart is cut out,
    * which removes ?2, and only the user id is bound. For example, the towar query loses " AND
    * cpt.sklep.aktywny = ?2 ".
    */
   private IJPQLFilter createNotConnectedFilter(TAbstractViewModule position, String query, String queryPart)
   {
      return position.isAktywny() ? TJPQLFilterFactory.exists(query, new Object[] { getApp().getUserInfo().getUserId(), position.isAktywnySetOnTrue() ? 1 : 0 })
            : TJPQLFilterFactory.exists(query.replace(queryPart, ""), new Object[] { getApp().getUserInfo().getUserId() });

   }

   private void niezgodneNaSklepach()
   {
      // Turning this flag on turns the new-and-not-connected view off, because the two filters
      // exclude each other.
      niezgodneShown = true;
      newAndNotConnectedShown = false;

   }

   private void zgodneNiezgodneNaSklepach()
   {
      niezgodneShown = false;
   }

   private void modifiedByMe()
   {
      this.modifiedByMeShown = true;
   }

   private void showModifiedAndNotModifiedByMe()
   {
      this.modifiedByMeShown = false;
   }

   public void showNewNotConnected()
   {
      // Turning this flag on turns the mismatch view off.
      newAndNotConnectedShown = true;
      niezgodneShown = false;

   }

   public void showConnected()
   {
      newAndNotConnectedShown = false;
   }

   /**
    * Odświerza toolbar oraz ramkę nagłówka
    */
   public void refreshToolbarAndHeader()
   {
      refreshToolbar();
      updateHeaderFrame();
      createPopup();
   }

   public void showInMultiSelect()
   {
      setSelectMode(true);
   }

   public void showInSingleSelect()
   {
      setSelectMode(false);
   }

   /**
    * Every view's selector gets the same mode. The toolbar is refreshed so its items match the new
    * mode.
    */
   private void setSelectMode(boolean multi)
   {
      for (THeaderDetailView view : getAllViews()) {
         view.getSelector().setOperationMode(multi ? IViewModule.OperationMode.VIEW_MULTI : IViewModule.OperationMode.VIEW_SINGLE);
      }
      multiSelect = multi;
      refreshToolbar();
   }

   /**
    * The error names the selector mode. The popup itself receives the selected-or-visible ids
    * together with the selector and detail modes.
    */
   public void groupAction()
   {
      THeaderDetailView currentView = getCurrentView();
      TCennikPodstEnum.TCennikEditorMode selectorMode = checkSelectorMode(currentView.getSelector());

      if (TObjectUtil.nullOrEmpty(currentView.getSelector().getSelectedIds())) {
         getApp().showError(SELECT_SELECTOR_POSITION_MSG + selectorMode.toString());
         return;
      }

      TGroupActionPopup groupActionLookup = createGroupActionLookup(selectorMode, checkDetailMode(currentView.getCurrentDetail()), currentView.getSelector().getSelectedOrVisibleIds());
      getApp().showInSubWindow(groupActionLookup, false, true);
   }

   /**
    * The popup runs against this module and the current selector. readOnlyMode is false, and the
    * new-and-not-connected flag is passed on, presumably so the popup can take that filter into
    * account.
    */
   private TGroupActionPopup createGroupActionLookup(TCennikPodstEnum.TCennikEditorMode selectorMode, TCennikPodstEnum.TCennikEditorMode detailMode, Collection<?> choosenSelectorIds)
   {
      TGroupActionPopup groupActionLookup = new TGroupActionPopup(selectorMode, detailMode, archiwum);
      groupActionLookup.setExecutorModule(this);
      groupActionLookup.setCennikId(getCennikId());
      groupActionLookup.setChoosenSelectorIds(choosenSelectorIds);
      groupActionLookup.setSelector(getCurrentView().getSelector());
      groupActionLookup.setReadOnlyMode(false);
      groupActionLookup.setNewAndNotConnectedShown(newAndNotConnectedShown);
      return groupActionLookup;
   }

   /**
    * Maps the selector's class to an editor mode; any other selector gives null.
    */
   private TCennikPodstEnum.TCennikEditorMode checkSelectorMode(IViewModule module)
   {
      if (module instanceof TViewTowary) {
         return TCennikPodstEnum.TCennikEditorMode.TOWAR;
      }
      if (module instanceof TViewSklepy) {
         return TCennikPodstEnum.TCennikEditorMode.SKLEP;
      }
      if (module instanceof TViewAsorty) {
         return TCennikPodstEnum.TCennikEditorMode.ASORT;
      }
      return null;
   }

   /**
    * Returns the dimension a detail view lists, not the one it belongs to. For example,
    * TViewCennikPodstTowDlaTow shows one towar across sklepy, so it yields SKLEP; any other
    * TViewCennikPodstTow yields TOWAR. The asort views follow the same rule, and any other module
    * gives null.
    */
   private TCennikPodstEnum.TCennikEditorMode checkDetailMode(IViewModule module)
   {
      if (module instanceof eu.galnolix.pccenniki.cennikpodst.ui.TViewCennikPodstTow) {
         return module instanceof TViewCennikPodstTowDlaTow ? TCennikPodstEnum.TCennikEditorMode.SKLEP : TCennikPodstEnum.TCennikEditorMode.TOWAR;
      }
      if (module instanceof eu.galnolix.pccenniki.cennikpodst.ui.TViewCennikPodstAsort) {
         return module instanceof eu.galnolix.pccenniki.cennikpodst.ui.TViewCennikPodstAsortDlaAsortu ? TCennikPodstEnum.TCennikEditorMode.SKLEP : TCennikPodstEnum.TCennikEditorMode.ASORT;
      }

      return null;

   }

   public void importAction()
   {
      // Full import into this price list as PODSTAWOWY. The window is shown before the wizard is
      // activated.
      TCennikImportForm f = new TCennikImportForm(this, (Long) getCennikId(), TCennikImportFormat.TypCennika.PODSTAWOWY, TAbstractImportForm.ImportMode.FULL);
      getApp().showInSubWindow(f, true, true);
      f.activateWizard();
   }

   public void importDostAction()
   {
     // Same flow as importAction, but with the NARZDOST type and its own form.
     TCennikImportFormNarzDost f = new TCennikImportFormNarzDost(this, (Long) getCennikId(), TCennikImportFormat.TypCennika.NARZDOST, TAbstractImportForm.ImportMode.FULL);
     getApp().showInSubWindow(f, true, true);
     f.activateWizard();
   }
  
   public void exportAction()
   {
      // The exporter gets this module, which supplies export parameters through getExportParams.
      TCennikPodstExportForm lookup = new TCennikPodstExportForm(new TCennikPodstExcelExporter(this, getDb()));
      getApp().showInSubWindow(lookup);
   }

   public void fastImport()
   {
      TCennikFastImportForm lookup = new TCennikFastImportForm(this);
      getApp().showInSubWindow(lookup);
      lookup.activateWizard();
   }

   public void giveBackRecords()
   {
      // The module is both the module to refresh and the listener, so the background action ends
      // in giveBackFinished.
      TGiveBackRecordsAction action = new TGiveBackRecordsAction(this, this);
      action.setInBackground(true);
      action.execute();
   }

   public void giveBackOthers()
   {
      // Checks first, so the selection popup never opens when no other user holds records.
      if (!areExistsOtherUsersWithRecordsInEdit()) {
         getApp().showError(MSG_OTHER_USER_DOES_NOT_GOT_ANY_RECORDS_TO_GIVE_BACK);
         return;
      }
      getApp().showInSubWindow(new TStopEditionPopup(this));
   }

   private boolean areExistsOtherUsersWithRecordsInEdit()
   {
      // Returns 1 when any row of cennik 1 is held by a user other than ?1, which is bound to the
      // current user id.
      String sql = "select case when exists (select 1 from CennikPodstTow cpt WHERE cpt.UzId IS NOT NULL and cpt.UzId <> ?1 and cpt.CennikPodstId =1) THEN 1 ELSE 0 END ";
      return ((Integer) getDb().getNativeQuerySingleResult(sql, new Object[] { getApp().getUserInfo().getUserId() })).intValue() == 1;
   }

   public void edit()
   {
      // The start-edit action runs in the background through a wizard, with setStandardWorkingCopy
      // turned off.
      TStartEditAction c = new TStartEditAction(this);
      c.setInBackground(true);
      c.setStandardWorkingCopy(false);
      c.executeWithWizard(this);
      // Both flags are set right after the wizard is launched; this does not wait for the action
      // to finish.
      this.setEditMode(true);
      this.setEditStatus(true);
   }

   private void showNoChangesDialog()
   {
      // Reuses the standard button ids with new captions. SAVE submits anyway, RETRY gives the
      // records back, and CANCEL does nothing.
      MessageBox mb = MessageBox.showHTML(Icon.QUESTION, "Decyzja", "Podczas próby zatwierdzenia cennika podstawowego nie wykryto żadnych zmian", new MessageBoxListener() {
         public void buttonClicked(ButtonId buttonId)
         {
            if (buttonId.equals(ButtonId.RETRY)) {
               TItemCennikGlowny.this.giveBackRecords();
            }
            else if (buttonId.equals(ButtonId.SAVE)) {
               TItemCennikGlowny.this.runSubmitAction();
            }
         }
      }, new ButtonId[] { ButtonId.SAVE, ButtonId.RETRY, ButtonId.CANCEL });

      mb.getButton(ButtonId.SAVE).setCaption("Zatwierdź mimo to");
      mb.getButton(ButtonId.RETRY).setCaption("Zwolnij rekordy");
      mb.getButton(ButtonId.CANCEL).setCaption("Anuluj");
   }

   public void submit()
   {
      // Looks for any row held by the user with FCeny or FIstotne equal to 1; the query does not
      // filter by price list id.
      String sql = "select case when exists(select * from cennikpodsttow where uzId=?1 and (Fceny=1 or FIstotne=1)) then 1 else 0 end";
      Integer result = (Integer) getDb().getNativeQuerySingleResult(sql, new Object[] { (getApp().getUserInfo().getUserId()) });
      // With no changes found, the decision dialog is shown and the view refreshed, and nothing is
      // submitted unless a dialog button is chosen.
      if (result.intValue() != 1) {
         showNoChangesDialog();
         refreshUI();
         return;
      }
      runSubmitAction();
   }

   public void runSubmitAction()
   {
      // The first execute call only shows the start dialog, because the form has not been created
      // yet.
      TSubmitAction submit = new TSubmitAction(this, getDb(), (Long) getCennikId(), getApp().getUserInfo().getUserId());
      submit.setInBackground(true);
      submit.execute();
   }

   public void showInEdit()
   {
      // Permissions are reloaded before the filters are applied, so the edit view uses the current
      // rights.
      uprawnienia.load();
      setEditMode(true);
      updateHeaderFrame();
      createPopup();
      // Narrows all four detail views and the three selectors to records the user holds, then
      // reloads with cleared caches.
      enableEditFiltersForItems(pozDlaTowaru, pozDlaSklepu, asortyDlaAsortu, asortyDlaSklepu);
      enableEditFiltersForSelectors();
      clearCacheAndRefresh();
   }

   /**
    * Reverses showInEdit. It also drops the modified-by-me flag, switches off every edit filter
    * and rebuilds the remaining additional filters without a refresh of their own, because
    * clearCacheAndRefresh follows.
    */
   public void showAll()
   {
      setEditMode(false);
      showModifiedAndNotModifiedByMe();
      updateHeaderFrame();
      createPopup();
      disableEditFilters(towary, sklepy, asorty, pozDlaTowaru, pozDlaSklepu, asortyDlaAsortu, asortyDlaSklepu);

      handleFiltersChanged(false);
      clearCacheAndRefresh();
   }

   /**
    * Clearing the asort and towar entity caches makes the next refresh read rows from the database
    * again rather than reuse cached entities.
    */
   protected void clearCacheAndRefresh()
   {
      getAsortContainer().getEntityCache().clear();
      getTowarContainer().getEntityCache().clear();
      getCurrentView().getSelector().deselectAll();
      getCurrentView().refreshUI();
      refreshToolbar();
   }

   public void raportZmCen()
   {
      THeaderDetailView currentView = getCurrentView();
      IViewModule selector = currentView.getSelector();
      TCennikPodstEnum.TCennikEditorMode mode = checkSelectorMode(selector);
      // The report needs the towar selector with exactly one selected row. Any other selector gets
      // the hint to switch tabs, and any other count on the towar tab gets MSG_SELECT_ONE.
      if (mode == TCennikPodstEnum.TCennikEditorMode.TOWAR && TObjectUtil.oneElement(selector.getSelectedIds())) {
         Set<Object> sklepIds = readSklepIds(currentView);
         Long towId = (Long) selector.getSelectedId();
         TTowar towar = getDb().getEntity(TTowar.class, towId);
         TViewRapZmCenLookup lookup = new TViewRapZmCenLookup(towId, sklepIds, towar.getNazwa());
         getApp().showInSubWindow(lookup);
      }
      else if (mode == TCennikPodstEnum.TCennikEditorMode.TOWAR) {
         getApp().showInfo(MSG_SELECT_ONE);
      }
      else {
         getApp().showInfo(MSG_CHOOSE_TOWAR_TAB_AND_SELECT_ONE);
      }
   }

   /**
    * Takes the first detail view of the current view and collects the sklep id of each selected or
    * visible key. The HashSet drops duplicates, so three rows in two sklepy give two ids.
    */
   protected Set<Object> readSklepIds(THeaderDetailView currentView)
   {
      Collection<TCennikPodstTowPK> primaryKeys = ((IViewModule) TObjectUtil.getFirst(currentView.getDetails())).getSelectedOrVisibleIds();
      Set<Object> sklepIds = new HashSet<>();
      for (TCennikPodstTowPK primaryKey : primaryKeys) {
         sklepIds.add(primaryKey.getSklepId());
      }
      return sklepIds;
   }

   /**
    * Adds nothing, so this module gives the item views no primary filter.
    */
   @Override
   public void addPrimaryFiltersForItems()
   {
   }

   /**
    * Adds nothing, so this module gives the selectors no primary filter.
    */
   @Override
   public void addPrimaryFiltersForSelectors()
   {
   }

   /**
    * TViewCennikPoz modules get the price-row filter on the current user; every other module gets
    * the asort-row filter. The switch filter is turned on in the same step.
    */
   protected void enableEditFiltersForItems(TAbstractViewModule... viewModules)
   {
      IJPQLFilter filterForTow = TJPQLFilterFactory.equal(TCennikPodstTow.class, "uzytkownik.uzId", getApp().getUserInfo().getUserId());
      IJPQLFilter filterForAsort = TJPQLFilterFactory.equal(TCennikPodstAsort.class, "uzytkownik.uzId", getApp().getUserInfo().getUserId());
      for (TAbstractViewModule viewModule : viewModules) {
         if (viewModule instanceof TViewCennikPoz) {
            viewModule.getSwitchFilter().setSwitch(true).filter(filterForTow);
         }
         else {
            viewModule.getSwitchFilter().setSwitch(true).filter(filterForAsort);
         }
      }
   }

   protected void enableEditFiltersForSelectors()
   {
      Long userId = getApp().getUserInfo().getUserId();
      enableEditFilters(userId);
   }

   /**
    * Each selector keeps only the entries for which a TCennikPodstTow row, or a TCennikPodstAsort
    * row for asorty, is held by the given user.
    */
   protected void enableEditFilters(Long userId)
   {
      towary.getSwitchFilter().setSwitch(true)
            .filter(TJPQLFilterFactory.exists("select cp from TCennikPodstTow cp WHERE cp.primaryKey.towId = ???.towId AND cp.uzytkownik.uzId = ?1", new Object[] { userId }));
      sklepy.getSwitchFilter().setSwitch(true)
            .filter(TJPQLFilterFactory.exists("select cp from TCennikPodstTow cp WHERE cp.primaryKey.sklepId = ???.kontrId AND cp.uzytkownik.uzId = ?1", new Object[] { userId }));
      asorty.getSwitchFilter().setSwitch(true)
            .filter(TJPQLFilterFactory.exists("select ca from TCennikPodstAsort ca WHERE ca.primaryKey.asId = ???.asId  AND ca.uzytkownik.uzId =?1", new Object[] { userId }));
   }

   /**
    * Turns the switch filter off and clears its filter on each given module.
    */
   private void disableEditFilters(TAbstractViewModule... viewModules)
   {
      for (TAbstractViewModule viewModule : viewModules) {
         viewModule.getSwitchFilter().setSwitch(false).filter(null);
      }
   }

   /**
    * Gives back the current user's records in its own JPA session. Errors become the returned
    * message instead of propagating, and refreshUI then notifies the listener.
    */
   public static class TGiveBackRecordsAction extends TAbstractModuleAction
   {

      private static final long serialVersionUID = 1L;

      private static final String CAPTION = "Zwalnianie rekordów";

      private static final String ERROR_MSG = "Wystąpił błąd";

      private static final String FINAL_MSG = "Rekordy zostały zwolnione";

      private static final String PROGRESS_MSG = "Trwa zwalnianie rekordów proszę czekać...";

      private IGiveBackFinishedListener listener;

      public TGiveBackRecordsAction(IModule moduleToRefresh, IGiveBackFinishedListener listener)
      {
         super(moduleToRefresh, CAPTION);
         this.listener = listener;

      }

      @Override
      protected String runThreadAction() throws TAppException
      {

         // The session is created before the try block, so both the success path and the failure
         // path can close it.
         TJPASession se = TApplication.getApp().getDb().createJPASession();

         try {
            se.startTransaction();
            setProgressMssg(PROGRESS_MSG);
            TCennikPodstTools.cancelEditSession(se, TApplication.getApp().getUserInfo().getUserId());
            se.commit();
            se.close();
            return FINAL_MSG;
         }
         catch (Exception e) {
            se.rollback();
            se.close();
            return ERROR_MSG + " " + e.getMessage();

         }
      }

      /**
       * Runs after the thread action and hands control back to the listener, which in this module
       * leaves edit status.
       */
      @Override
      protected void refreshUI()
      {
         listener.giveBackFinished();
      }
   };

   /**
    * Confirmation dialog and background job in one class. The form is built once, guarded by
    * created. execute shows the start dialog until the form exists and validates, then runs
    * runThreadAction in the background. refreshUI reports result id 4 to the module.
    */
   public static class TSubmitAction extends TAbstractModuleAction
   {

      private static final long serialVersionUID = 4482199118115545881L;

      private static final String CAPTION = "Zatwierdź zmiany w cenniku";

      private static final String FINAL_MSG = "Cennik został zatwierdzony";

      private static final String ERROR_MSG = "Wystąpił błąd w trakcie zatwierdzania cennika: \n%s";

      /**
       * Submission date and time, visible and required only when the scheduled option 2 is chosen.
       */
      protected DateField data = null;

      /**
       * Last allowed delivery date; its text form is kept in sql_date for the native queries.
       */
      protected DateField data_ownership = null;

      protected ComboBox cbAkcja = null;

      protected CheckBox submitAllCheck;
      
      protected CheckBox cbNarzDost;
      
      protected Label ownership;

      protected Label errorMsg = null;

      protected boolean created = false;

      protected Layout layout = null;

      protected TextField description = null;

      protected TJPADatabase db;

      protected Long userId;

      /**
       * mode and sql_date belong to each submit dialog. They are set when that dialog is
       * initialised or edited.
       */
      protected int mode;

      protected Long cennikId;

      /**
       * Set when the dialog is built from ownershipCheck. It drives the visibility of the delivery
       * date and the extra steps in handleSubmit.
       */
      protected boolean check_likwidacja = false;

      /**
       * Text form of data_ownership, kept current by a value listener and passed to the native
       * queries.
       */
      protected String sql_date = "";

      public TSubmitAction(IModule module, TJPADatabase db, Long cennikId, Long userId)
      {
         super(module, CAPTION);
         this.db = db;
         this.userId = userId;
         this.cennikId = cennikId;
      }

      @Override
      protected Component createStartDialogForm()
      {
         // Built once and reused, so a dialog shown again keeps the values already entered.
         if (!created) {
            this.iconType = Icon.NONE;

            FormLayout fl = new FormLayout();
            fl.addStyleName("formLayout");
            
            FormLayout f2 = new FormLayout();
            f2.addStyleName("formLayout");

            layout = new VerticalLayout();

            // kombo wyboru akcji
            initActionCombo();

            // date descritpion
            initSimpleFields();
            initDescription();

            // Both dates start hidden, because the combo defaults to option 1.
            setFieldVisibleAndRequired(data, false);
            setFieldVisibleAndRequired(data_ownership, false);

            fl.addComponents(cbAkcja, data, description);

            f2.addComponents(data_ownership);
            
            check_likwidacja = ownershipCheck();
            layout.addComponents(fl, submitAllCheck, cbNarzDost ,ownership, f2, errorMsg);

            // The delivery date is required only when ownershipCheck found rows. Outside centrala,
            // it and the warning label stay hidden regardless.
            setFieldVisibleAndRequired(data_ownership, check_likwidacja);
            data_ownership.setRequiredError("Pole wymagane");
            ownership.setVisible(check_likwidacja);
            if (!getApplication().isCentrala())
            {
               setFieldVisibleAndRequired(data_ownership, false);
               ownership.setVisible(false);
            }
            created = true;
         }
         return layout;
      }
      
      /**
       * True when the user holds at least one row with Aktywny 0 and poprzAktywny 1 or null whose
       * joined CennikPodstPozEXT row has Stan other than 0.
       */
      protected boolean ownershipCheck(){
              
         List<?> tmp = db.getNativeQueryResultList( "SELECT 1 FROM CennikPodstTow as t JOIN CennikPodstPozEXT as p ON t.TowId = p.TowId AND t.SklepId = p.SklepId  \r\n" +
            "Where t.Aktywny = 0 AND (t.poprzAktywny = 1 OR t.poprzAktywny is NULL) AND p.Stan!=0 AND t.uzId = ?1", new Object[] {userId});
         if(tmp.isEmpty()) return false;
         return true;
      }

      /**
       * Wraps the checkbox in the layout helper's container and appends it to the dialog layout.
       */
      protected void addSubmitAllCheck()
      {
         Component content = TSimpleUtil.createCheckBoxLayout(submitAllCheck);
         layout.addComponent(content);
      }
      
      protected void addNarzDostCheckBox()
      {
         Component content = TSimpleUtil.createCheckBoxLayout(cbNarzDost);
         layout.addComponent(content);
      }

      /**
       * Creates the dates, the checkboxes, the error label and the warning label, and reads mode
       * from configuration. The delivery date defaults to DateUtil.dateAfter of now and 7.
       */
      protected void initSimpleFields()
      {
         data = TFieldFactory.createDateField("Data zatwierdzenie zmian", Resolution.MINUTE);
         
         data_ownership = TFieldFactory.createDateField("Data ostatniej dozwolonej dostawy",Resolution.DAY);
         data_ownership.setDateFormat("yyyy-MM-dd");
         data_ownership.setValue(DateUtil.dateAfter(new Date(), 7));
         // sql_date is set before the listener is attached, so it holds the default even if the
         // user never edits the date.
         sql_date = simpleDateFormat.format(data_ownership.getValue());
         data_ownership.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = -5913272864781431656L;

            @Override
            public void valueChange(Property.ValueChangeEvent event)
            {
               sql_date = simpleDateFormat.format(data_ownership.getValue());
            }
         });
         
         TPCMKonfigParam param = new TPCMKonfigParam(db);
         // mode comes from a configuration parameter only in centrala; elsewhere it is 0.
         if(getApplication().isCentrala()){
            mode = param.getParamAsInteger(TPCMKonfigParam.TPCMParam.pcmparReplTowStatusZam);}
         else{
            mode = 0;
         }
         
         errorMsg = new Label("",ContentMode.HTML);
         submitAllCheck = new CheckBox("Zatwierdź wszystkie przejęte pozycje");

         cbNarzDost = new CheckBox("Przy braku dostawców narzuconych, narzuć dostawców w sklepach z kartoteki KK");

         ownership = new Label("<br>Wykryto wycofywane towary z niezerowym stanem,<br>     zostanie im ustawiony status do zamówień na \"Wyprzedaż\".",ContentMode.HTML);
      }

      protected void initDescription()
      {
         description = new TextField("Opis dla archiwum");
         // Required, and isFormValid also rejects an empty description.
         description.setRequired(true);
      }

      /**
       * Option 1 makes handleSubmit confirm at once, and option 2 schedules the confirmation for
       * the data field's date.
       */
      protected void initActionCombo()
      {
         cbAkcja = new ComboBox("Sposób zatwierdzenia cennika");
         cbAkcja.setTextInputAllowed(false);
         cbAkcja.setNullSelectionAllowed(false);
         cbAkcja.addItem(1);
         cbAkcja.setItemCaption(1, "Natychmiast");
         cbAkcja.addItem(2);
         cbAkcja.setItemCaption(2, "W wyznaczonym czasie");
         cbAkcja.setImmediate(true);

         cbAkcja.setRequired(true);
         cbAkcja.setRequiredError("Pole wymagane");

         // The default is set before the listener is added, so no change event runs while the date
         // fields are still null.
         cbAkcja.setValue(1);
         cbAkcja.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = -8989584357968920214L;

            // Option 2 shows both dates as required, together with the "possible" warning text.
            // Option 1 hides them but shows them again when check_likwidacja is set. For example,
            // switching back to 1 with check_likwidacja false hides the delivery date and the
            // label.
            public void valueChange(Property.ValueChangeEvent event)
            {
               int value = (Integer) cbAkcja.getValue();
               setFieldVisibleAndRequired(data, value == 2);
               setFieldVisibleAndRequired(data_ownership, value == 2);
               ownership.setVisible(value == 2);
               if (value == 2){
                  ownership.setValue("<br>Możliwe jest wystąpienie wycofywanych towarów z niezerowym stanem,<br>     zostanie im ustawiony status do zamówień na \"Wyprzedaż\".");
               }else{
                  ownership.setValue("<br>Wykryto wycofywane towary z niezerowym stanem,<br>     zostanie im ustawiony status do zamówień na \"Wyprzedaż\".");
               }
                  
               if(value == 1 && check_likwidacja){
                  setFieldVisibleAndRequired(data_ownership, check_likwidacja);
                  ownership.setVisible(check_likwidacja);
               }
            }
         });
      }
      
      public CheckBox getNarzDostawcowCheckBox(){
         return cbNarzDost;
      }
      

      @Override
      protected Layout createLayout()
      {
         return new FormLayout();
      }

      /**
       * Hidden fields are also made not required, so their validation does not block submission.
       */
      protected void setFieldVisibleAndRequired(Field<?> field, boolean visibleAndRequired)
      {
         field.setVisible(visibleAndRequired);
         field.setRequired(visibleAndRequired);
         field.setRequiredError("Pole wymagane");
      }

      /**
       * Checks run in this order: required combo, data and description; a scheduled date not
       * before now; then, for ownership cases or option 2, a non-empty delivery date not before
       * now. The first failure writes its message to errorMsg and returns false.
       */
      public boolean isFormValid()
      {
         if (!cbAkcja.isValid() || !data.isValid() || (description.getValue() == null || description.getValue().isEmpty())) {
            errorMsg.setValue("<i style = \"color:#dd0000; font-size: 11px\">Prosz\u0119 uzupe\u0142ni\u0107 wymagane pola</i>");
            return false;
         }
         else if (((Integer) cbAkcja.getValue()).intValue() == 2 && data.getValue().before(new Date())) {
            errorMsg.setValue("<i style = \"color:#dd0000; font-size: 11px\">Prosz\u0119 wprowadzi\u0107 dat\u0119 p\u00f3\u017aniejsz\u0105 ni\u017c data aktualna</i>");
            return false;
         }
         else if(check_likwidacja || ((Integer) cbAkcja.getValue()).intValue() == 2) {
               if(data_ownership.isEmpty()){
                  errorMsg.setValue("<i style = \"color:#dd0000; font-size: 11px\">Prosz\u0119 uzupe\u0142ni\u0107 wymagane pola</i>");
                  return false;
               } else if(data_ownership.getValue().before(new Date())){
                  errorMsg.setValue("<i style = \"color:#dd0000; font-size: 11px\">Prosz\u0119 poda\u0107 dat\u0119 ostatniej dozwolonej dostawy na p\u00f3\u017aniejsz\u0105 ni\u017c data aktualna</i>");
                  return false;
               }
         }
         return true;
      }

      @Override
      protected void refreshUI()
      {
         // Id 4 is the value backgroundProcessCallback in TItemCennikGlowny checks before
         // resetting the edit state.
         module.backgroundProcessCallback(new IModule.BackgroundProcessData() {
            public Object getResultId()
            {
               return 4;
            }
         });
      }

      @Override
      public void execute()
      {
         // Until the form exists and validates, each call shows the start dialog again; once it
         // does, the job runs in the background.
         if (created && isFormValid()) {
            setInBackground(true);
            super.execute();
         }
         else {
            executeWithStartDlg();
         }
      }

      /**
       * Any exception is logged and turned into the ERROR_MSG text, so the caller always gets a
       * message string.
       */
      protected String runThreadAction() throws TPCCennikiException
      {
         try {
            handleSubmit();
            return FINAL_MSG;
         }
         catch (Exception e) {
            TApplication.putOnLogIfLoggingMode(e);
            return String.format(ERROR_MSG, e.getMessage());
         }
      }

      /**
       * All steps share one transaction, and any Throwable rolls it back and is rethrown as a
       * RuntimeException with only the message. The towar cache is reloaded after the session is
       * closed, and only with ids from an immediate confirmation.
       */
      public void handleSubmit()
      {
         Long cennikArchId = null;
         Collection<Object> towIds = new ArrayList<>();
         TJPASession se = db.createJPASession();
         try {
            se.startTransaction();
            try {
               
               // Runs before publishing, so cennikArchId is still null at this point.
               if(check_likwidacja && cbAkcja.getValue() == Integer.valueOf(1)){
                  TCennikPodstTools_Likwidacja.TowDoLikwidacji_Prepare(se, sql_date, userId, cennikId, cennikArchId, mode);
               }

               //czy narzucić puste dostawcystwa narzucone
               if(cbNarzDost.getValue()){
                  TCennikPodstTools.narzucDostawcowKK(se,userId,cennikId);
               }
               
               // czy zatwierdzić wszsytkie przejęte pozycje
               if (submitAllCheck.getValue()) {
                  TCennikPodstTools.updateFIstotneForSubmitAll(se, userId, cennikId);
               }
               if (cbAkcja.getValue() == Integer.valueOf(1)) {
                  // zatwierdzamy cennik
                  setProgressMssg("Trwa zatwierdzanie cennika proszę czekać...");
                  // Immediate confirmation publishes the price list and collects the towar ids of
                  // the new archive entry for the cache reload.
                  TCennikArch c = TCennikPodstTools.confirmAndPublishCennikPodstByUser(se, userId, description.getValue());
                  Collection<Object> ids = TCennikPodstTools.getTowIdsFromCennikArch(se, c.getCennikPodstId());
                  cennikArchId = c.getCennikPodstId();
                  if (!TObjectUtil.nullOrEmpty(ids)) {
                     towIds.addAll(ids);
                  }
               }
               else {
                  // zatwierdzenie w wyznaczonym czasie
                  setProgressMssg("Trwa tworzenie kopii do zatwierdzenia o ustalonej dacie...");
                  TCennikArch c = TCennikPodstTools.scheduleCennikPodstConfirmation(se, userId, description.getValue(), data.getValue());
                  cennikArchId = c.getCennikPodstId();
                  // Scheduled confirmation stores the delivery date for the archive entry, and
                  // only in centrala.
                  if(db.isCentrala() ){
                     // ?2 is replaced by the yyyy-MM-dd text as written, so the quotes make it a date literal.
                     se.executeNativeQuery("Insert INTO CennikArchParams(cennikArchId , dataDostawy) VALUES ( ?1 , '?2') ",new Object[] {cennikArchId,sql_date});
                  }
               }
               
               // After publishing, the ownership step receives the new archive id.
               if(check_likwidacja && cbAkcja.getValue() == Integer.valueOf(1)){
                  TCennikPodstTools_Likwidacja.TowDoLikwidacji_Update(se, sql_date, userId, cennikId, cennikArchId);
               }
               
               se.commit();
            }
            catch (Throwable t) {
               se.rollback();
               throw new RuntimeException(t.getMessage());
            }
         }
         finally {
            se.close();
         }
         // Runs only after a successful commit and close; with no ids, no reload happens.
         if (!TObjectUtil.nullOrEmpty(towIds)) {
            TPcmDbCacheUtil.reloadCache(db, TTowar.class, towIds);
         }

      }

   }

   @Override
   public void handleOtherAction()
   {
      // The selectors' other-action callback opens the group action.
      groupAction();
   }

   @Override
   public void giveBackFinished()
   {
      // Leaves edit status first, so showAll reloads the views in read-only mode.
      setEditStatus(false);
      showAll();
   }

   @Override
   public TExportParams getExportParams()
   {
      // Start and end dates are both the current moment, since only the current price list is
      // exported.
      return new TExportParams().setStartDate(new Date()).setEndDate(new Date()).setReportTitle("Cennik podstawowy");
   }

   @Override
   public void backgroundProcessCallback(IModule.BackgroundProcessData d)
   {
      // Only id 4 from TSubmitAction triggers the reset; other callbacks are ignored.
      if (d.getResultId().equals(4)) {
         setEditStatus(false);
         showAll();
      }
   }

   @Override
   public void takeToEdit()
   {
      // A selection is required. The force flag and the start-edit parameters come from
      // TCennikPodstTools, and the modes from the selector and the current detail.
      THeaderDetailView headerDetailView = getCurrentView();
      final IViewModule selectorModule = headerDetailView.getSelector();
      final IViewModule detailModule = headerDetailView.getCurrentDetail();
      final Collection<?> selectedIds = selectorModule.getSelectedIds();
      if (TObjectUtil.nullOrEmpty(selectedIds)) {
         getApp().showInfo(MSG_SELECT_POSITIONS_TO_EDIT);
         return;
      }

      final boolean silowo = TCennikPodstTools.isDoEdycjiSilowo(getDb());
      final TCennikPodstEnum.TCennikEditorMode selectorMode = checkSelectorMode(selectorModule);
      final TCennikPodstEnum.TCennikEditorMode detailMode = checkDetailMode(detailModule);
      final TCennikPodstTools.TStartEditParams params = TCennikPodstTools.buildStartEditParams(getDb(), silowo, selectorMode, detailMode, selectedIds, getCennikId(), getApp().getUserInfo().getUserId());

      // The check result is compared as text, so an Integer 1 and a String "1" both trigger the
      // confirmation. In force mode the records are taken without asking.
      if (!silowo && "1".equals(params.getCheckResult() + "")) {
         getApp().showConfirmationDialog(MSG_SOME_OF_POSITIONS_ARE_TAKEN_BY_OTHERS, new MessageBoxListener() {
            public void buttonClicked(ButtonId buttonType)
            {
               if (ButtonId.YES == buttonType) {
                  handleTakeToEditAction(params);
               }
            }
         });
      }
      else {
         handleTakeToEditAction(params);
      }

   }

   /**
    * The status row and the edit view are set up before the background work. The transaction then
    * calls startEditByParams, and the outcome is shown afterwards.
    */
   private void handleTakeToEditAction(final TCennikPodstTools.TStartEditParams params)
   {
      changeStatusOnEditIfNecessary();
      showInEdit();

      TSimpleUtil.runInDifferendThread(MSG_PLEASE_WAIT_TAKE_ACTION_IN_PROGRESS, new IUIActionRunner.IUIActionCode() {
         public void runCode(IUIActionRunner runner) throws Exception
         {
            final TJPASession.TTransactionInfo info = getDb().runInTransaction(new TJPASession.ITransactionCode() {
               public void runCode(TJPASession session) throws Exception
               {
                  TCennikPodstTools.startEditByParams(session, params);
               }
            }, "");

            // The UI updates run under the session lock because this code runs on the background
            // thread.
            TObjectUtil.runWithLockOnSession(new IUIActionRunner.IUIActionCode() {
               public void runCode(IUIActionRunner runner) throws Exception
               {

                  if (info.isSuccess()) {
                     getApp().showInfoNotification(MSG_TAKE_TO_EDIT_SUCCESS);
                     refreshUI();
                     // With exactly one selected id, the item is selected again after the refresh,
                     // because the refresh clears the selection.
                     if (params.getSelectedIds().size() == 1) {
                        THeaderDetailView headerDetailView = getCurrentView();
                        IViewModule selectorModule = headerDetailView.getSelector();
                        if (selectorModule instanceof TAbstractViewModule) {
                           ((TAbstractViewModule) selectorModule).selectItem(params.getSelectedIds().toArray()[0]);
                        }
                     }
                  }
                  else {
                     getApp().showError(MSG_TAKE_TO_EDIT_FAILTURE + info.getMessage());
                  }
               }
            });
         }
      });

   }

   /**
    * Creates the user's status row, keyed by price list and user id, when it is missing. Only a
    * row not already in DO_ZATWIERDZENIA gets a new take date and status, so an existing take date
    * is kept. editStatus is turned on and the toolbar refreshed in every case.
    */
   public void changeStatusOnEditIfNecessary()
   {
      TCennikPodstStatusUz status = TCennikPodstTools.readCennikStatusForUser(getDb(), (Long) getCennikId(), getApp().getUserInfo().getUserId());
      if (status == null || (status.getStatusAsEnum() != TCennikPodstEnum.TUzStatus.DO_ZATWIERDZENIA)) {
         if (status == null) {
            TCennikPodstStatusUzPK pk = new TCennikPodstStatusUzPK((Long) getCennikId(), getApp().getUserInfo().getUserId());
            status = new TCennikPodstStatusUz();
            status.setPrimaryKey(pk);
         }
         status.setPrzejData(new Date());
         status.setStatusAsEnum(TCennikPodstEnum.TUzStatus.DO_ZATWIERDZENIA);
         getDb().updateEntity(status);
      }
      setEditStatus(true);
      refreshToolbar();
   }

   @Override
   public boolean isExportPossible()
   {
      // Always true, so export is offered whatever the edit state.
      return true;
   }
}
