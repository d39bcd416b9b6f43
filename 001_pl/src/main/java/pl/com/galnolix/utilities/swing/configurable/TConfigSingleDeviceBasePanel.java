package pl.com.galnolix.utilities.swing.configurable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;

import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDeviceBase;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDefFile;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Panel pojedynczego urządzenia listy obsługiwanych urządzeń klasy {@link IConfigurableDeviceBase}.
 * 
 * @param <D> Klasa urządzenia klasy {@link IConfigurableDeviceBase}.
 * 
 */
class TConfigSingleDeviceBasePanel<D extends IConfigurableDeviceBase> extends JPanel {

	private static final long serialVersionUID = 1L;
	
	// Panel nadrzędny
	private TConfigDeviceBasePanel<D> parent=null;
	/**
	 * Element obsługiwanego urządzenia
	 */
	private LocalConfigDevice<D> configDevice=null;
	/**
	 * Edytor parametrów urządzenia
	 */
	private VEConfigurableDevice veEditor=null;

	/**
	 * konstruktor widoku pojedynczego urządzenia - klasa obsługuje jeden obiekt
	 * 
	 * @param qd Device który chcemy przekazać
	 * @param p Rodzic
	 */
	TConfigSingleDeviceBasePanel(LocalConfigDevice<D> qd, TConfigDeviceBasePanel<D> p) {
		super(new BorderLayout());
		
		parent=p;
		configDevice=qd;
		
		// edytowane urzadzenie
		veEditor=new VEConfigurableDevice(configDevice.getDevice().getConfigurable());
		// Each device gets its own editor view, so identical devices do not share one component.
		this.add(veEditor, BorderLayout.CENTER);

		// usuń
		JButton btn=new JButton("Usuń");
		btn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				parent.removeItem(TConfigSingleDeviceBasePanel.this);
			}
			
		});
		JPanel buttons=new JPanel(new GridBagLayout());
		buttons.add(btn);
		
		this.add(buttons, BorderLayout.EAST);
	}

	/**
	 * Metoda pozwala odczytać parametry urządzenia
	 */
	void readConfig() {
		veEditor.readConfig();
	}
	
	/**
	 * Metoda pozwala zapisać parametry na panelu do obiektu konfiguracji klasy.
	 */
	void accept() {
		veEditor.accept();
	}

	/**
	 *  Metoda zwraca obudowane urządzenie
	 */
	LocalConfigDevice<D> getDevice() {
		return configDevice;
	}
	
	
	/////////////////efekt do edycji obiektu 
	///////////////////////////////////////////////////////////
	
	/**
	 * Edytor obiektów konfiguracji. Jeśli będzie wiele takich samych, każdy musi
	 * mieć własny widok.
	 */
	private class VEConfigurableDevice extends JPanel {
		private static final long serialVersionUID = 1L;

		private ArrayList<IVisualSingleParamDef> list=new ArrayList<IVisualSingleParamDef>();
		private IConfigurableDevice confDevice=null;

		/**
		 * Kostruktor edytora
		 * 
		 * @param cfDev Device do podłączenia
		 */
		private VEConfigurableDevice(IConfigurableDevice cfDev) {
			super(new SpringLayout());
			
			confDevice=cfDev;
			
			setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.black, 1, true),cfDev.getCfgDeviceName()));
			
			create();
		}

		/**
		 * Metoda umożliwiająca ponowny odczyt parametrów urządzenia na panel edytora
		 *
		 */
		public void readConfig() {
			create();
		}
		
		/* 
		 *  Metoda umożliwia zapis zmienionych parametrów do obiektów konfiguracji.
		 */
		boolean accept() {
			boolean change=false;
			
			for(IVisualSingleParamDef f:list) if (f.isChange()) {
				ISingleParamDef param=f.getEditParam();
				// The changed value is written into the configurable of the device this panel
				// wraps. Nothing is saved until the editor's accept runs.
				TConfigSingleDeviceBasePanel.this.configDevice.getDevice().getConfigurable().updateParam(param);
				change=true;
			}
			
			return change;
		}
		
		/////////////////  METODA TWORZĄCA OBRAZ W EDYTORZE //////////////////////////////////
		
		/**
		 * Metoda tworząca panel widoku edytora
		 * 
		 */
		private void create() {
			
			this.removeAll();
			this.list.clear();

			int index=0;
			for(ISingleParamDef e:confDevice.getCfgParams()) {
				
				// nazwa parameru
				JLabel desc=new JLabel(e.getDescription());
				this.add(desc);
				
				
				// Unlike ConfigurablePanel, this always uses TVEInteger for integers and does not
				// choose TVENumber.
				switch (e.getType()) {
				case vt_IndexedList: {
					// 1. indexed list
					TVEIndexedList veEdit=new TVEIndexedList(e, true);
					this.add(veEdit);
					list.add(veEdit);
					break;
				}
				case vt_StringList: {
					// 2. lista
					TVEStringList veEdit=new TVEStringList(e);
					this.add(veEdit);
					list.add(veEdit);
					break;
				}
				case vt_Integer: {
					// 3. liczba
					TVEInteger veEdit=new TVEInteger(e);
					this.add( veEdit );
					list.add( veEdit );
					break;
				}
				case vt_String: {
					// 4. String
					if( e instanceof ISingleParamDefFile ){
						TVEStringFilePath veEdit= new TVEStringFilePath( (ISingleParamDefFile)e );
						this.add( veEdit );
						list.add( veEdit );
					}
					else {
						TVEString veEdit=new TVEString(e);
						this.add( veEdit );
						list.add( veEdit );
					}
					break;
				}
				default: {
					throw new IllegalArgumentException("Nieobsługiwany typ parametru "+e.getType().name());
				}
				}
				
				index++;
			}
			
			// There is one row per parameter, with the label and the editor as the two columns.
			TSpringUtilities.makeCompactGrid(this, 
					index, 2, 
					5, 5, //x,y
					5, 5);//x,y
			
			repaint();
			revalidate();
		}
	}
}
