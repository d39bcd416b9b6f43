/*
 * Shows one working device as a row: a titled grid of label and editor pairs for its configurable
 * parameters in the center and a remove button on the right. The remove button hands the row to
 * the owning TConfigDeviceBasePanel's removeItem, which asks for confirmation and drops the row.
 * readConfig and accept are forwarded to the inner VEConfigurableDevice. That class either
 * rebuilds its editors from getCfgParams or writes changed parameters back through updateParam.
 */
package pl.com.galnolix.utilities.swing.configurable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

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

class TConfigSingleDeviceBasePanel<D extends IConfigurableDeviceBase>
		extends JPanel {

    private static final long serialVersionUID = 1L;
	/**
	 * Owning screen; receives removeItem calls.
	 */
	private TConfigDeviceBasePanel<D> wybierz = null;
	/**
	 * Device shown by this row; getDevice returns it so the owner can pass it to editor.remove.
	 */
	private LocalConfigDevice<D> dev = null;
	private VEConfigurableDevice veEditor = null;

	TConfigSingleDeviceBasePanel(LocalConfigDevice<D> dev,
			TConfigDeviceBasePanel<D> wybierz) {

		super(new BorderLayout());

		this.wybierz = wybierz;
		this.dev = dev;
		this.veEditor = new VEConfigurableDevice(dev.getDevice().getConfigurable());
		add(veEditor, BorderLayout.CENTER);

		JButton remove = new JButton("Usuń");

		remove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				TConfigSingleDeviceBasePanel.this.wybierz.removeItem(TConfigSingleDeviceBasePanel.this);
			}
		});

		// A GridBagLayout with default constraints centers the single button within the EAST area.
		JPanel north = new JPanel(new GridBagLayout());
		north.add(remove);

		add(north, BorderLayout.EAST);
	}

	void readConfig() {
		veEditor.readConfig();
	}

	void accept() {
		veEditor.accept();
	}

	LocalConfigDevice<D> getDevice() {
		return dev;
	}

	private class VEConfigurableDevice extends JPanel {

        private static final long serialVersionUID = 1L;
		
        /**
         * Editors of the current build in parameter order; create clears and refills it.
         */
        private ArrayList<IVisualSingleParamDef> list = new ArrayList<IVisualSingleParamDef>();
		private IConfigurableDevice cd = null;

		private VEConfigurableDevice(IConfigurableDevice cd) {
			super(new SpringLayout());
			this.cd = cd;
			setBorder(BorderFactory.createTitledBorder(new LineBorder(
					Color.black, 1, true), cd.getCfgDeviceName()));
			create();
		}

		public void readConfig() {
			create();
		}

		/**
		 * Returns true when any editor reported a change; each changed parameter is passed to
		 * updateParam on the device's configurable.
		 */
		boolean accept() {

			boolean accepted = false;

			Iterator<IVisualSingleParamDef> iiter = list.iterator();
			while (iiter.hasNext()) {
				IVisualSingleParamDef vi = iiter.next();
				if (vi.isChange()) {
					dev.getDevice().getConfigurable()
							.updateParam(vi.getEditParam());
					accepted = true;
				}
			}

			return accepted;
		}

		/**
		 * One grid row per parameter, label then editor, so liczba equals the row count; three
		 * parameters give six components in a 3 by 2 grid. vt_Integer always maps to TVEInteger
		 * here. An unlisted type throws IllegalArgumentException after its label has already been
		 * added.
		 */
		private void create() {

			removeAll();
			list.clear();
			int liczba = 0;
			for (ISingleParamDef p : cd.getCfgParams()) {
				// Dodawanie etykiety z opisem pola
				add(new JLabel(p.getDescription()));
				// Dodawanie komponentu służącego do wprowadzania danych
				switch (p.getType()) {
				case vt_IndexedList:
					TVEIndexedList vi = new TVEIndexedList(p, true);
					add(vi);
					list.add(vi);
					break;
				case vt_StringList:
					TVEStringList viStr = new TVEStringList(p);
					add(viStr);
					list.add(viStr);
					break;
				case vt_StringPassword:
					TVEStringPassword viStrPw = new TVEStringPassword(p);
					add(viStrPw);
					list.add(viStrPw);
					break;
				case vt_Integer:
					TVEInteger viI = new TVEInteger(p);
					add(viI);
					list.add(viI);
					break;
				case vt_String:
					if (p instanceof ISingleParamDefFile) {
						TVEStringFilePath viFP = new TVEStringFilePath(
								(ISingleParamDefFile) p);
						add(viFP);
						list.add(viFP);
					} else {
						TVEString vStr = new TVEString(p);
						add(vStr);
						list.add(vStr);
					}
					break;
				default:
					throw new IllegalArgumentException(
							"Nieobsługiwany typ parametru " + p.getType().name());
				}
				liczba++;
			}
			TSpringUtilities.makeCompactGrid(this, liczba, // rows
					2, // cols
					5, 5, // initX, initY
					5, 5);// xPad, yPad

			// Revalidation is needed after removeAll and re-adding for the new editors to be laid
			// out.
			repaint();
			revalidate();
		}

	}

}
