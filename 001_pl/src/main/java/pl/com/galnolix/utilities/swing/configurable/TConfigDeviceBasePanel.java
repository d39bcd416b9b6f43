package pl.com.galnolix.utilities.swing.configurable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.configurable.IConfigurableDeviceBase;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Panel konfiguracji urządzeń klasy {@link IConfigurableDeviceBase}.
 * Edycja konfiguracji polega na dołączaniu urządzeń do listy lub usuwaniu ich.
 * 
 * @param <D> Typ urządzeń.
 * 
 * @see ConfigurablePanel
 *
 */
public abstract class TConfigDeviceBasePanel<D extends IConfigurableDeviceBase> implements ClipboardOwner {
	
	private JButton btnRead;
	
	// przycisk który umożliwia skopiowanie adresu http zawartego w opisie urządzenia konfigurowanego 
	private JButton copyHttpToClipboard=null;
	
	/**
	 * widok edytora
	 */
	protected JPanel panel=null;
	
	/**
	 * pole tekstowe wypisujace symbol urzadzenia
	 */
	private JTextField deviceAbrev=new JTextField();
	
	/**
	 * pole wypisujace informacje o wybranym urzadzeniu
	 */
	private JLabel description=new JLabel();

	/**
	 * Glowny panel obslugi parametrow klasy {@link TConfigurableDeviceBaseEditor}
	 */
	private JPanel panelMain=null;
	
	/**
	 * Combo box wyboru danego urzadzenia do edycji
	 */
	private JComboBox combo=null;
	
	/**
	 * Panel gdzie lokowane sa panele edytorów parametrów urzadzen
	 */
	private JPanel devicePanel=null;
	
	/**
	 * Edytor obslugiwany
	 */
	private TConfigurableDeviceBaseEditor<D> editor=null;
	
	/**
	 * wektor z panelami urzadzen
	 */
	private ArrayList<TConfigSingleDeviceBasePanel<D>> list=new ArrayList<TConfigSingleDeviceBasePanel<D>>();
	
	
	/* (non-Javadoc)
	 * @see java.awt.datatransfer.ClipboardOwner#lostOwnership(java.awt.datatransfer.Clipboard, java.awt.datatransfer.Transferable)
	 */
	@Override
	public void lostOwnership(Clipboard arg0, Transferable arg1) {
	}

	/**
	 * 	Konstruktor panelu.
	 *	
	 *	@param qEditor Edytor obslugiwany
	 */
	protected TConfigDeviceBasePanel(TConfigurableDeviceBaseEditor<D> qEditor) {
		
		editor=qEditor;
		
		// The read button calls readParams, which goes through the panel list. That list is filled
		// only in ukladaniePaneli, so the readParams call below, made before the layout is built,
		// goes through an empty list.
		btnRead=createButton();
		btnRead.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				readParams();
			}
		});

		readParams();
		
		// This runs after readParams, and here the panels are built from the editor's working
		// devices.
		ukladaniePaneli();
	}

	/**
	 * Metoda kostruuje caly panel
	 */
	private void ukladaniePaneli() {
		
		panelMain=new JPanel(new BorderLayout());
		
		Color kolor1=new Color(255,255,224);
		
		final JPanel panelPom=new JPanel();
		
		panelPom.setLayout(new BoxLayout(panelPom, BoxLayout.Y_AXIS));
		panelPom.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.black, 1, true),"Obsługiwane urządzenia"));
		
		ArrayList<String> pomList=new ArrayList<String>();
		for(IConfigurableDeviceBase e:editor.getAvailableDevices()) pomList.add(e.getConfigurable().getCfgDeviceName());
		
		// Combo positions match the order of getAvailableDevices, and that same index is later
		// passed to getDeviceByIndex and getDeviceClassByIndex.
		combo=new JComboBox<String>(pomList.toArray(new String[pomList.size()]));
		combo.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				setInfoIndex(combo.getSelectedIndex());
				
				panelPom.revalidate();
				panelPom.repaint();
			}
			
		});

		copyHttpToClipboard=new JButton("Zapamiętaj adres http w schowku komputera");
		copyHttpToClipboard.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				final String subS="http://";
				if (description.getText().contains(subS)) {
					String []res=description.getText().split(subS);
					if (res.length>1) {
						res=res[1].split("[ ]");
						
						String httpAdress=subS+res[0];
						httpAdress=httpAdress.replace("</html>", "");
						StringSelection data = new StringSelection(httpAdress);
						
						Toolkit.getDefaultToolkit ().getSystemClipboard().setContents(data,TConfigDeviceBasePanel.this);
					}
				}
			}
		});
		copyHttpToClipboard.setEnabled(false);
		
		JButton btnPlus=new JButton("Dodaj");
		btnPlus.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int index=combo.getSelectedIndex();
				try {
					IConfigurableDeviceBase devTest=editor.getDeviceByIndex(index);
					String classDevName=editor.getDeviceClassByIndex(index);
					// With no driver class, the device cannot be created, so this is reported
					// through the catch block below.
					if (classDevName==null) throw new Exception("Brak klasy sterownika");
					
					if (showQuestion("?", "Czy na pewno dodać:\n"+devTest.getConfigurable().getCfgDeviceName())==IUiToolkit.AnswerType.YES) {
						
						//szukam czy mogę dodać urządzenie
						if (!editor.isSerialization()) showErrorMessage("Brak serializacji", "Nie można dodać urządzeń typu:\n"+devTest.getConfigurable().getCfgDeviceName()+"\nbrak serializacji modułu!");
						else if (editor.permisionAdd(classDevName)>0) {
							// A device is added only when the editor has serialization and
							// permisionAdd returns a positive number.
							LocalConfigDevice<D> dat=editor.createDevice(classDevName);
							
							TConfigSingleDeviceBasePanel<D> act=new TConfigSingleDeviceBasePanel<D>(dat, TConfigDeviceBasePanel.this);

							devicePanel.add(act);
							
							devicePanel.repaint();
							devicePanel.revalidate();
							
							// The panel also goes into the list, so that accept and readParams
							// reach the new device.
							list.add(act);
						} else showErrorMessage("Wyczerpano limit", "Nie można już dodać urządzeń typu:\n"+devTest.getConfigurable().getCfgDeviceName());
					}
					
				} catch (Exception e1) {
					e1.printStackTrace();
					showErrorMessage("Błąd", "Brak urządzenia", e1);
				}
					
			}
		});
		
		deviceAbrev.setEditable(false);
		deviceAbrev.setBackground(kolor1);
		deviceAbrev.setForeground(Color.BLACK);
		deviceAbrev.setHorizontalAlignment(JTextField.RIGHT);
		
		description.setBackground(kolor1);
		description.setForeground(Color.BLACK);
		
		JPanel paneAdd=new JPanel(new SpringLayout());

		paneAdd.add(btnPlus);
		paneAdd.add(combo);
		
		TSpringUtilities.makeCompactGrid(paneAdd,
				1, 2, //rows, cols
				5, 5, //x,y
				5, 5);//x,y
		
		panelPom.add(paneAdd);
		
		// opisy
		paneAdd=new JPanel(new SpringLayout());

		paneAdd.add(new JLabel("Symbol        "));
		paneAdd.add(deviceAbrev);
		
		TSpringUtilities.makeCompactGrid(paneAdd,
				1, 2, //rows, cols
				5, 5, //x,y
				5, 5);//x,y
		
		panelPom.add(paneAdd);

		paneAdd=new JPanel(new SpringLayout());

		paneAdd.add(new JLabel("Opis            :"));
		JViewport viewPort=new JViewport();
		viewPort.setBackground(kolor1);
		
		JScrollPane scroll=new JScrollPane();
		scroll.setBackground(kolor1);
		scroll.setViewport(viewPort);
		scroll.setViewportView(description);
		
		scroll.setPreferredSize(new Dimension(500,100));
		scroll.setSize(new Dimension(500,100));
		
		paneAdd.add(scroll);
		
		
		TSpringUtilities.makeCompactGrid(paneAdd,
				1, 2, //rows, cols
				5, 5, //x,y
				5, 5);//x,y
		
		panelPom.add(paneAdd);
		
		paneAdd=new JPanel(new SpringLayout());
		paneAdd.add(copyHttpToClipboard);
				
		TSpringUtilities.makeCompactGrid(paneAdd,
				1, 1, //rows, cols
				5, 5, //x,y
				5, 5);//x,y
		
		panelPom.add(paneAdd);
		
		// The list of supported devices sits at the top, and the device editors go to the south of
		// panelMain.
		panelMain.add(panelPom, BorderLayout.NORTH);
		
		// wstawiam jeszce pane na edytory
		
		paneAdd=new JPanel(new BorderLayout());
		
		panelMain.add(paneAdd);

		devicePanel=new JPanel();
		devicePanel.setLayout(new BoxLayout(devicePanel, BoxLayout.Y_AXIS));
		
		for(LocalConfigDevice<D> e:editor.getWorkingDevice() ) {
			
			TConfigSingleDeviceBasePanel<D> act=new TConfigSingleDeviceBasePanel<D>(e, TConfigDeviceBasePanel.this);
			devicePanel.add(act);
			list.add(act);
		
		}
		
		panelMain.add(devicePanel, BorderLayout.SOUTH);
		
		panel=new JPanel(new BorderLayout());
		
		// scrola wstawiam
		
		paneAdd=new JPanel(new BorderLayout());
		paneAdd.add(panelMain,BorderLayout.NORTH);
		scroll=new JScrollPane(paneAdd);
		// The vertical scrollbar is always shown, so the width does not jump as device panels are
		// added.
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		panel.add(scroll, BorderLayout.CENTER);
		
		paneAdd=new JPanel(new FlowLayout());
		paneAdd.add(btnRead);
		
		panel.add(paneAdd, BorderLayout.SOUTH);
		
		// ustawiam opis pierwszego urzedzenia
		if (pomList.size()>0) setInfoIndex(0);
		
	}

	/**
	 * Metoda usuwa urzadzenie z panelu i z edytora
	 * 
	 * @param it Obiekt który ma być usunięty 
	 */
	void removeItem(TConfigSingleDeviceBasePanel<D> it) {
		if (showQuestion("?", "Czy na pewno usunąć:\n"+it.getDevice().getDevice().getConfigurable().getCfgDeviceName())==IUiToolkit.AnswerType.YES) {
			// The device is removed from the editor and the view only after the user confirms with
			// YES.
			editor.remove(it.getDevice());
			devicePanel.remove(it);
			devicePanel.repaint();
			devicePanel.revalidate();
		}
	}
	
	/**
	 * Metoda wyswietla symbol urzadzenia i jego opis wg podanego indexu z combo
	 * 
	 * @param index Wybrane combo
	 */
	private void setInfoIndex(int index) {
		try {
			IConfigurableDeviceBase dev=editor.getDeviceByIndex(index);
			deviceAbrev.setText(dev.getConfigurable().getCfgDeviceUniqueName());
			// The description is wrapped in html so that the label can render markup and break
			// lines.
			description.setText("<html>"+dev.getConfigurable().getCfgDeviceDescription()+"</html>");
			
			copyHttpToClipboard.setEnabled(description.getText().contains("http://"));
		} catch (Exception e) {
			showErrorMessage("Błąd", "Nie można wyświetlić parametrów", e);
		}
	}
	
	/**
	 * Wywołuje metodę odczytu parametrów wszystkich urzadzen z edytora
	 */
	public void readParams() {
		for(TConfigSingleDeviceBasePanel<D> e:list) e.readConfig();
	}
	
	/**
	 * Metoda zapisuje parametry do obiektów konfiguracji
	 */
	public void accept() {
		// Each panel writes its values into its device first, and only then does the editor save.
		// A save error is shown to the user rather than thrown.
		for(TConfigSingleDeviceBasePanel<D> e:list) e.accept();
		try {
			editor.accept();
		} catch (IConfigurableDeviceBase.EDeviceBase e2) {
			e2.printStackTrace();
			showErrorMessage("Błąd", "Nie można zapisać konfiguracji", e2);
		}
	}
	
	/**
	 * Metoda tworzy przycisk odczytu parametrów edytora
	 */
	public abstract JButton createButton();

 	/**
	 * Wyswietla pytajnik
	 */
	public abstract IUiToolkit.AnswerType showQuestion(String title, String message);
	
	/**
	 * Metoda pozwala wywolac okno informacyjne
	 * @param title tytul okna
	 * @param message tresc komunikatu
	 */
	public abstract void showInfoMessage(String title, String message);
	
	/**
	 * Metoda pozwala wywolac okno bledu
	 * @param title tytul okna
	 * @param message tresc komunikatu
	 */
	public abstract void showErrorMessage(String title, String message);
	
	/**
	 * Metoda pozwala wywolac okno bledu
	 * @param title tytul okna
	 * @param message tresc komunikatu
	 * @param e wyjątek do wyświetlenia
	 */
	public abstract void showErrorMessage(String title, String message, Exception e);

		
	/**
	 * Popup listbox
	 */
	class PopupListener extends MouseAdapter {
		JPopupMenu popup;
	
		PopupListener(JPopupMenu popupMenu) {
			popup = popupMenu;
		}
	
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}
	
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}
	
		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup.show(e.getComponent(),
						e.getX(), e.getY());
			}
		}
	}
}
