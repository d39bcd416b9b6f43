package pl.com.galnolix.retail.paymentformui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.retail.paymentform.EPaymentFormEditingException;
import pl.com.galnolix.retail.paymentform.IPaymentFormEditor;
import pl.com.galnolix.retail.paymentformui.TVEPaymentFormFactory.TMonPaymentFormChangeTypes;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * <p> Klasa realizuje specyfikację dla edytora elementu
 * {@link IPaymentFormEditor}, jako {@link IVisualEditor}
 * I wykorzystuje wiele standardowych komponentów oraz komponentów
 * katalogów insoftskich takich jak {@link TIconedKeyButton}. </p>
 *
 */
public class TVEPaymentForm implements IVisualEditor {

	/**
	 * Pole edycyjne zewnętrznego identyfikatora
	 */
	private JTextField ExtIdTxt=null;

	private IVirtualKey locStdAcceptAll=null;
	private IVirtualKey locStdCancel=null;

	/**
	 * Kontener interfejsu edycyjnego, wepchnięty przez wywołującą procedurę
	 */
	private IVisualEditorContainer locCont=null;

	/**
	 * Edytowana forma płatności
	 */
	private IPaymentFormEditor payEditor=null;

	private TIconedKeyButton okBtn=null;
	private TIconedKeyButton cancelBtn=null;

	// poniżej - komponenty ekranu
	private JComboBox cbType=null;
	private JComboBox cbPaymentService=null;
	private JComboBox cbCouponService=null;
	private JCheckBox chbResztaCheck=null;

	private JCheckBox chbRequiredAuthorization=null;

	private IVirtualIcon locIconYes=null;
	private IVirtualIcon locIconCancel=null;
	private Font locLblFont=null;
	private Font locTxtFont=null;

	private final IUiToolkit locUiToolkit;
	// Kontekst klawiatury, ktory zostanie ustawiony na czas edycji
	// usuwany po jej zakończeniu.
	private TKbdContext locContext;

	private boolean locIsEditable=true;

	private TMonChangeSet locMonChangeset;

	private String locInitName=null;
	private int locInitTypeDomainIndex=-1;
	private int locInitPaymentServiceDomainIndex=-1;
	private int locInitCouponServiceDomainIndex=-1;
	private boolean locInitResztaCheck=false;

	private JTextField edTxt=null;

	/**
	 * Konstruktor klasy.
	 *
	 * @param locUiToolkit    katalog rozszerzonych komponentów JFC.
	 * @param payEditor        edytor formy płatności, jako {@link IPaymentFormEditor}.
	 * @param locStdAcceptAll      klawisz akceptacji edytora, widoczny na przycisku w dolnej
	 *                        części okna edycyjnego.
	 * @param locStdCancel       klawisz wyjścia z edycji, widoczny na przycisku w dolnej
	 *                        części okna edycyjnego.
	 * @param locIconYes      ikona dla przycisku {@code stdAcceptAll}.
	 *                        (wartość dostarczana z zewnątrz)
	 * @param locIconCancel        ikona dla przycisku {@code stdCancel}.
	 *                        (wartość dostarczana z zewnątrz)
	 * @param locLblFont     czcionka dla etykiet
	 * @param locTxtFont     czcionka dla pól edycyjnych
	 * @param locIsEditable  czy jest możliwa edycja
	 * @param locMonChangeset zestaw zmian dla monitoringu
	 */
	TVEPaymentForm(
	 IUiToolkit locUiToolkit,
	 IPaymentFormEditor payEditor,
	 IVirtualKey locStdAcceptAll,
	 IVirtualKey locStdCancel,
	 IVirtualIcon locIconYes,
	 IVirtualIcon locIconCancel,
	 Font locLblFont,
	 Font locTxtFont,
	 boolean locIsEditable,
	 TMonChangeSet locMonChangeset) {

		this.payEditor=payEditor;
		this.locStdAcceptAll=locStdAcceptAll;
		this.locStdCancel=locStdCancel;
		this.locUiToolkit=locUiToolkit;
		this.locIconYes=locIconYes;
		this.locIconCancel=locIconCancel;
		this.locTxtFont=locTxtFont;
		this.locLblFont=locLblFont;
		this.locIsEditable=locIsEditable;
		this.locMonChangeset=locMonChangeset;
		// Zapamietano poczatkowe wartosci edycyjne
		this.locInitName=payEditor.getName();
		this.locInitTypeDomainIndex=payEditor.getTypeDefinition().getValueAsDomainIndex();
		this.locInitPaymentServiceDomainIndex=payEditor.getPaymentServiceDef().getValueAsDomainIndex();
		this.locInitCouponServiceDomainIndex=payEditor.getCouponServiceDef().getValueAsDomainIndex();
		this.locInitResztaCheck=payEditor.isChangeAllowed();
	}

	/**
	 * Tworzy interfejs wprowadzania danych zewnętrznego identyfikatora skladnika naliczenia
	 *
	 * @return panel z polem zewnętrznego identyfikatora
	 */
	private JPanel createExternalIdPanel(String externalId) {
		JLabel lblEI=
		 new JLabel(Messages.getInstance().getString("TVEPaymentForm.Zewnetrzny_identyfikator"));

		JPanel panel=new JPanel(new SpringLayout());

		ExtIdTxt=new JTextField(10);
		// The document replaces the default one before setText; its limit is 20 characters, or the
		// length of a longer initial external id, so the stored value is shown in full.
		ExtIdTxt.setDocument(new JTextFieldLimit(
		 Math.max(20, externalId==null ? 0 : externalId.length())));

		lblEI.setFont(this.locLblFont);
		ExtIdTxt.setFont(this.locTxtFont);
		ExtIdTxt.setText(externalId);
		panel.add(lblEI);
		panel.add(ExtIdTxt);

		panel.setBorder(BorderFactory.createTitledBorder(""));

		// One label and one field give a single-row grid.
		TSpringUtilities.makeCompactGrid(panel,
		 (panel.getComponentCount()/2), 2,
		 10, 10,
		 10, 10);

		return panel;
	}


	/**
	 * <p> Procedura przetwarza akceptację edycji.
	 */
	private void accept() {

		// With editing blocked only a message is shown; the window stays open and no changes are
		// recorded or accepted.
		if(!locIsEditable) {
			showNotEditableMessage();
			return;
		}

		// Zamiana deklaracji zmienianych parametrów na zestaw zmian w historii
		if (locMonChangeset!=null) {
			// The external id is compared before setExternalId is called further down, so the
			// editor still holds the old value here; moving the history block below the try would
			// lose this change.
			if (ExtIdTxt!=null && !payEditor.getExternalId().equals(ExtIdTxt.getText())) {
				locMonChangeset.addChange(payEditor.getExternalId(), ExtIdTxt.getText(), TMonPaymentFormChangeTypes.paymentFormExtId);
			}

			// The name is written into the editor on every keystroke, so the current name is read
			// from payEditor, not from edTxt.
			if (!locInitName.equals(payEditor.getName())) {
				locMonChangeset.addChange(locInitName, payEditor.getName(), TMonPaymentFormChangeTypes.name);
			}
			// An initial index of -1 means no value was selected when the editor was built; no
			// type change is recorded then, because getValueAt(-1) would have no domain value to
			// report.
			if (locInitTypeDomainIndex!=-1 && locInitTypeDomainIndex!=payEditor.getTypeDefinition().getValueAsDomainIndex()) {
				int locNewIdx=payEditor.getTypeDefinition().getValueAsDomainIndex();
				locMonChangeset.addChange(
				 payEditor.getTypeDefinition().getPropertyDomain().getValueAt(locInitTypeDomainIndex),
				 payEditor.getTypeDefinition().getPropertyDomain().getValueAt(locNewIdx),
				 TMonPaymentFormChangeTypes.paymentFormType);
			}
			if (locInitPaymentServiceDomainIndex!=-1 && locInitPaymentServiceDomainIndex!=payEditor.getPaymentServiceDef().getValueAsDomainIndex()) {
				int locNewIdx=payEditor.getPaymentServiceDef().getValueAsDomainIndex();
				locMonChangeset.addChange(
				 payEditor.getPaymentServiceDef().getPropertyDomain().getValueAt(locInitPaymentServiceDomainIndex),
				 payEditor.getPaymentServiceDef().getPropertyDomain().getValueAt(locNewIdx),
				 TMonPaymentFormChangeTypes.paymentService);
			}
			if (locInitCouponServiceDomainIndex!=-1 && locInitCouponServiceDomainIndex!=payEditor.getCouponServiceDef().getValueAsDomainIndex()) {
				int locNewIdx=payEditor.getCouponServiceDef().getValueAsDomainIndex();
				locMonChangeset.addChange(
				 payEditor.getCouponServiceDef().getPropertyDomain().getValueAt(locInitCouponServiceDomainIndex),
				 payEditor.getCouponServiceDef().getPropertyDomain().getValueAt(locNewIdx),
				 TMonPaymentFormChangeTypes.couponService);
			}
			if (locInitResztaCheck!=payEditor.isChangeAllowed()) {
				locMonChangeset.addChange(
				 String.valueOf(locInitResztaCheck),
				 String.valueOf(payEditor.isChangeAllowed()),
				 TMonPaymentFormChangeTypes.rest);
			}
		}

		// Zobowiązano edytor elementów złożonych do przejścia w faze akceptacji
		try {
			// ExtIdTxt stays null unless the editor supports an external id, so nothing is written
			// in that case.
			if (ExtIdTxt!=null) {
				payEditor.setExternalId(ExtIdTxt.getText());
			}

			payEditor.acceptChanges();
		} catch (EPaymentFormEditingException e) {
			// On a failed accept the window stays open and payEditor is kept, so the user can
			// correct the data and press Zapisz again; the history entries above have already been
			// added to locMonChangeset.
			locUiToolkit.showErrorMessage(
			 Messages.getInstance().getString("TVEPaymentForm.Blad"), e.getMessage(), e);
			return;
		}
		if(locCont!=null) {
			locCont.close();
		}
		// Clearing payEditor makes any later accept or cancel on this instance throw
		// NullPointerException, so the container must not call them again after closing.
		payEditor=null;
		locCont=null;
		clearKeyboardContext();
	}

	/**
	 * Procedura przetwarza wyjście z trybu edycji. Tu bez kontroli błędów
	 */
	@Override
	public void cancel(boolean ShowMessages) throws EVisualEditingException {
		// No editable check is made: cancelling is allowed even when editing is blocked.
		payEditor.cancelChanges();
		if(locCont!=null) {
			locCont.close();
		}
		payEditor=null;
		locCont=null;
		clearKeyboardContext();
	}

	/**
	 * Rozmiar okna edycyjnego nie jest podpowiadany - zawsze zgłaszany jest wyjątek
	 */
	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// The empty-message exception signals the container that no size hint is given.
		throw new EVisualEditingException("");
	}

	/**
	 * Procedura zwraca informację o tym czy okno edycyjne powinno być modalne
	 */
	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	/**
	 * Procedura zwraca informację o tym czy okno edycyjne powinno być powiększalne
	 */
	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	/**
	 * Procedura zwraca obiekt punktu, w którym powinno zostać otwierane
	 * okno edycyjne. Procedura moze zwracać wartość <code>null</code> ale musi
	 * być obsługiwana przez kontener - tu nic nie robi.
	 *
	 * @return  "null".
	 */
	@Override
	public Point getHintLocation() {
		return null;
	}

	/**
	 * Procedura wywoływana przez kontener okien edycyjnych, która powinna utworzyć
	 * interfejs dostępny dla użytkownika. W naszym przykładzie jest to zestaw
	 * etykiet i pól edycyjnych oraz przycisków akceptacji i rezygnacji.
	 */
	@Override
	public void create(IVisualEditorContainer locCont) throws EVisualEditingException {

		this.locCont=locCont;
		this.locCont.getContentPane().setLayout(new BorderLayout());

		// The keyboard context must exist before the buttons are bound to their virtual keys
		// below.
		this.locContext=new TKbdContext();

		// interfejs zaczynamy od dolnego wiersza przycisków nawigacyjnych
		JPanel tmpPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		okBtn=locUiToolkit.createIconedKeyButton(
		 locIconYes,
		 TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		okBtn.setVirtualKey(
		 locStdAcceptAll.getKeyDefinitions(),
		 this.locContext, locStdAcceptAll.getKeyText());
		okBtn.setText(Messages.getInstance().getString("TVEPaymentForm.Zapisz"));
		okBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				accept();
			}
		});
		tmpPanel.add(okBtn);

		cancelBtn=locUiToolkit.createIconedKeyButton(
		 locIconCancel,
		 TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		cancelBtn.setVirtualKey(
		 locStdCancel.getKeyDefinitions(),
		 this.locContext,
		 locStdCancel.getKeyText());
		cancelBtn.setText(Messages.getInstance().getString("TVEPaymentForm.Anuluj"));
		cancelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				try {
					// Errors while cancelling are ignored here; the window may stay open without a
					// message.
					cancel(false);
				} catch (EVisualEditingException e) {
				}
			}
		});
		tmpPanel.add(cancelBtn);

		this.locCont.getContentPane().add(tmpPanel, BorderLayout.SOUTH);

		// Nazwa formy płatności
		JPanel panel0=new JPanel(new SpringLayout());
		JLabel elCarType=
		 new JLabel(Messages.getInstance().getString("TVEPaymentForm.Nazwa"),
		 SwingConstants.TRAILING);
		elCarType.setFont(this.locLblFont);
		edTxt=new JTextField(10);
		// The initial name is also subject to the 60-character limit, since the text is set after
		// the document.
		edTxt.setDocument(new JTextFieldLimit(60));
		edTxt.setFont(this.locTxtFont);
		edTxt.setText(payEditor.getName());
		// changedUpdate is left empty because a plain document only reports attribute changes
		// there; the text itself changes through insert and remove events. Editing errors from
		// setName are swallowed, so an invalid name is silently not stored.
		edTxt.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent documentEvent) {
			}

			@Override
			public void insertUpdate(DocumentEvent documentEvent) {
				try {
					payEditor.setName(documentEvent.getDocument().getText(0,
					 documentEvent.getDocument().getLength()));
				} catch (BadLocationException | EPaymentFormEditingException e) {
				}
			}

			@Override
			public void removeUpdate(DocumentEvent documentEvent) {
				try {
					payEditor.setName(documentEvent.getDocument().getText(0,
					 documentEvent.getDocument().getLength()));
				} catch (BadLocationException | EPaymentFormEditingException e) {
				}
			}
		});
		panel0.add(elCarType);
		panel0.add(edTxt);

		// Typ płatności
		JLabel elType=
		 new JLabel(Messages.getInstance().getString("TVEPaymentForm.Typ_platnosci"),
		 SwingConstants.TRAILING);
		elType.setFont(this.locLblFont);

		String[] locTypeRelations=new String[payEditor.getTypeDefinition().getPropertyDomain().getCount()];
		for (int i=0; i<payEditor.getTypeDefinition().getPropertyDomain().getCount(); i++) {
			locTypeRelations[i]=new String(payEditor.getTypeDefinition().getPropertyDomain().getValueAt(i));
		}

		cbType=
		 new JComboBox(locTypeRelations);
		cbType.setFont(this.locTxtFont);
		cbType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb=(JComboBox)e.getSource();
				payEditor.getTypeDefinition().setValueAsDomainIndex(cb.getSelectedIndex());
				if (cbPaymentService!=null) {
					cbPaymentService.setEnabled(payEditor.isPaymentServiceNameSupported());
				}
				if (cbCouponService!=null) {
					cbCouponService.setEnabled(payEditor.isCouponServiceNameSupported());
				}
				// The container is revalidated after the enabled state of the service combos
				// changes.
				if(TVEPaymentForm.this.locCont!=null){
					TVEPaymentForm.this.locCont.validate(true);
				}
			}
		});
		// Setting the index fires the listener above, so the service combos are enabled or
		// disabled at this point too; cbPaymentService and cbCouponService are still null on first
		// creation, hence the null checks in the listener.
		cbType.setSelectedIndex(payEditor.getTypeDefinition().getValueAsDomainIndex());

		panel0.add(elType);
		panel0.add(cbType);

		// Serwis autoryzujący karty płatnicze
		JLabel elPaymentService=
		 new JLabel(Messages.getInstance().getString("TVEPaymentForm.Serwis_platnosci"),
		  SwingConstants.TRAILING);
		elPaymentService.setFont(this.locLblFont);

		IPropertyEnumDef paymentServiceDef=payEditor.getPaymentServiceDef();
		String[] locPaymentServiceRelations=new String[paymentServiceDef.getPropertyDomain().getCount()];
		for (int i=0; i<paymentServiceDef.getPropertyDomain().getCount(); i++) {
			locPaymentServiceRelations[i]=paymentServiceDef.getPropertyDomain().getValueAt(i);
		}

		cbPaymentService=
		 new JComboBox(locPaymentServiceRelations);
		cbPaymentService.setToolTipText(
		 Messages.getInstance().getString("TVEPaymentForm.Zewnetrzny_serwis_realizujacy_karty"));
		cbPaymentService.setFont(this.locTxtFont);
		cbPaymentService.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb=(JComboBox)e.getSource();
				payEditor.getPaymentServiceDef().setValueAsDomainIndex(cb.getSelectedIndex());

			}
		});
		cbPaymentService.setSelectedIndex(payEditor.getPaymentServiceDef().getValueAsDomainIndex());

		panel0.add(elPaymentService);
		panel0.add(cbPaymentService);
		// Called after setSelectedIndex so the state matches the type chosen at start-up.
		cbPaymentService.setEnabled(payEditor.isPaymentServiceNameSupported());

		// Serwis akceptujący bony
		JLabel elCouponService=
		 new JLabel(Messages.getInstance().getString("TVEPaymentForm.Serwis_bonow"),
		  SwingConstants.TRAILING);
		elCouponService.setFont(this.locLblFont);

		IPropertyEnumDef couponServiceDef=payEditor.getCouponServiceDef();
		String[] locCouponServiceRelations=new String[couponServiceDef.getPropertyDomain().getCount()];
		for (int i=0; i<couponServiceDef.getPropertyDomain().getCount(); i++) {
			locCouponServiceRelations[i]=couponServiceDef.getPropertyDomain().getValueAt(i);
		}

		cbCouponService=
		 new JComboBox(locCouponServiceRelations);
		cbCouponService.setToolTipText(
		 Messages.getInstance().getString("TVEPaymentForm.Zewnetrzny_serwis_akceptujacy_bony"));
		cbCouponService.setFont(this.locTxtFont);
		cbCouponService.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb=(JComboBox)e.getSource();
				payEditor.getCouponServiceDef().setValueAsDomainIndex(cb.getSelectedIndex());

			}
		});
		cbCouponService.setSelectedIndex(payEditor.getCouponServiceDef().getValueAsDomainIndex());

		panel0.add(elCouponService);
		panel0.add(cbCouponService);
		cbCouponService.setEnabled(payEditor.isCouponServiceNameSupported());

		// Czy reszta dozwolona?
		JLabel elReszta=new JLabel("", SwingConstants.TRAILING);
		elReszta.setFont(this.locLblFont);

		chbResztaCheck=
		 new JCheckBox(Messages.getInstance().getString("TVEPaymentForm.Reszta_dozwolona"));
		chbResztaCheck.setFont(this.locLblFont);
		chbResztaCheck.setSelected(payEditor.isChangeAllowed());
		chbResztaCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				payEditor.setChangeAllowed(chbResztaCheck.isSelected());
			}
		});

		panel0.add(elReszta);
		panel0.add(chbResztaCheck);

		// Czy wymaga autoryzacji?
		JLabel elRequiredAuthorization=new JLabel("", SwingConstants.TRAILING);
		elRequiredAuthorization.setFont(this.locLblFont);

		this.chbRequiredAuthorization=
		 new JCheckBox("Wymaga autoryzacji");
		this.chbRequiredAuthorization.setFont(this.locLblFont);
		this.chbRequiredAuthorization.setSelected(payEditor.isRequiredAuthorization());
		this.chbRequiredAuthorization.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				payEditor.setRequiredAuthorization(chbRequiredAuthorization.isSelected());
			}
		});

		panel0.add(elRequiredAuthorization);
		panel0.add(this.chbRequiredAuthorization);

		// wyrównujemy panel i dodajemy go do ramki głównej
		TSpringUtilities.makeCompactGrid(panel0,
		 (panel0.getComponentCount()/2), 2,
		 10, 10,
		 10, 10);

		JPanel tmpPanel2=new JPanel(new BorderLayout());
		tmpPanel2.add(panel0, BorderLayout.CENTER);

		// Jeżeli jest obsługiwany zewnetrzny identyfikator ?
		if (payEditor.isExternalIdSupported()) {
			tmpPanel2.add(createExternalIdPanel(payEditor.getExternalId()), BorderLayout.SOUTH);
		}

		this.locCont.getContentPane().add(tmpPanel2, BorderLayout.CENTER);

		this.locCont.setTitle(Messages.getInstance().getString("TVEPaymentForm.Forma_platnosci")+payEditor.getName());

		// Only the controls listed in enableDisable are locked; the service combos keep the state
		// set from the payment type, and the cancel button always stays active.
		enableDisable(locIsEditable);
	}

	/**
	 * Komponent z kursorem wprowadzania nie jest wskazywany - zawsze zgłaszany jest wyjątek.
	 */
	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		// The empty-message exception signals that no component is marked to receive focus.
		throw new EVisualEditingException("");
	}

	/**
	 * Podpina do systemu kontrolek klawiszowych kontekst przeznaczony dla
	 * elementów ekranowych dodanych na potrzeby edytora. W przypadku braku
	 * zdefiniowanego kontekstu - zero i brak efektu.
	 */
	@Override
	public void setKeyboardContext() {
		if(locContext!=null) {
			locUiToolkit.getKeyboard().setContext(locContext);
		}
	}

	/**
	 * Zdejmuje kontekst obsługi klawiatury z kontrolek ekranowych. W przypadku
	 * braku wcześniejszego wywołania - bez skutku.
	 */
	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}


	/**
	 * Pusta metoda - w razie gdyby szczegółowo sterowane miały być akcje przy
	 * kontrolowaniu wyświetlania - np. wstawianie nagłówka, aktualizacja nagłówka
	 * itp.
	 */
	@Override
	public void onVisibilitySet(boolean visible) {
		return;
	}


	/**
	 * Procedura zwraca false zeby traktowało jako komponent standardowy
	 */
	@Override
	public boolean getHintUndecorated() {
		return false;
	}


	/**
	 * Kontrolka komponentu, który powinien pozostać stały razem z nagłówkiem a pozostałe
	 * mogą być przemieszczane. Tu brak takiego komponentu.
	 * + null - bedzie obsluzone
	 */
	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	/**
	 * Procedura dostarczająca wiadomość dotyczącą zaistniałej sytuacji, gdy edytowany
	 * element jest zablokowany do edycji
	 */
	private void showNotEditableMessage() {
		locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVEPaymentForm.Edycja_zablokowana"),
		 Messages.getInstance().getString("TVEPaymentForm.Nie_mozna_edytowac_listy_form_platnosci"));
	}

	private void enableDisable(boolean enable){
		// Przyciski
		okBtn.setEnabled(enable);
		chbResztaCheck.setEnabled(enable);
		chbRequiredAuthorization.setEnabled(enable);
		edTxt.setEditable(enable);
		cbType.setEnabled(enable);

		if (ExtIdTxt!=null) {
			ExtIdTxt.setEditable(enable);
		}
	}

	/**
	 * Wewnętrzna klasa obsługująca ograniczenie długości pola tekstowego.
	 *
	 */
	private class JTextFieldLimit extends PlainDocument {
		private static final long serialVersionUID = 1L;
		private int limit;
		private boolean toUppercase = false;

		JTextFieldLimit(int limit) {
			super();
			this.limit = limit;
		}

		@Override
		public void insertString(int offset, String  str, AttributeSet attr)
		 throws BadLocationException {
			// A null insert is ignored rather than passed to PlainDocument.
			if (str == null) {
				return;
			}

			// An insert that would push the length past the limit is dropped whole, not truncated;
			// a paste of 25 characters into an empty field limited to 20 inserts nothing.
			if ((getLength() + str.length()) <= limit) {
				// toUppercase is never set to true in this class, so text is stored as typed.
				if (toUppercase) {
					str = str.toUpperCase();
				}
				super.insertString(offset, str, attr);
			}
		}
	}
}
