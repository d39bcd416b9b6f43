/*
 * Shows up to three status indicators in a row, one for each platform status added through addBtn.
 * Statuses and their tooltip texts are kept in a map. Each add or remove that changes the map
 * calls refresh, which clears all three icons and then fills the labels from the map entries in
 * the map's iteration order. Callers can ask whether a status is stored and how many are stored,
 * and that count may be larger than the three labels shown.
 */
package pl.com.galnolix.mplatform.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.mplatform.IMPlatformProgressListener.MPLatformStatus;

public class TMPlatformButtonsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private ImageIcon dbLost;
	private ImageIcon ok;
	private ImageIcon no;

	private Icon iconEmpty;
	private Icon iconBlue;

	/**
	 * Fixed at three labels. refresh stops filling them once all three are used, so any further
	 * statuses stay stored but are not shown.
	 */
	private JLabel[] lblTab = new JLabel[3];
	/**
	 * A HashMap keeps no insertion order, so which label shows a given status depends on hashing,
	 * not on the order of the addBtn calls.
	 */
	private HashMap<MPLatformStatus, String> map = new HashMap<MPLatformStatus, String>();

	TMPlatformButtonsPanel() {
		super(new GridBagLayout());

		initIcon();
		for (int i = 0; i < lblTab.length; i++) {
			lblTab[i] = new JLabel();
			lblTab[i].setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			// The empty 32x32 icon keeps each label at full size while it shows nothing.
			lblTab[i].setIcon(iconEmpty);
		}

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		add(lblTab[0], gbc);
		gbc.gridx = 1;
		add(lblTab[1], gbc);
		gbc.gridx = 2;
		add(lblTab[2], gbc);

	}

	public void refresh() {
		for (JLabel lbl : lblTab) {
			lbl.setIcon(iconEmpty);
		}

		int i = 0;
		// Example: with OK and NO_CONNECTION_WITH_DATABASE stored, two labels get the yes icon and
		// the database-offline icon, and the third stays empty. Any status not matched below gets
		// the blue square.
		for (Map.Entry<MPLatformStatus, String> entry : map.entrySet()) {
			if (entry.getKey() == MPLatformStatus.NO_CONNECTION_WITH_DATABASE) {
					lblTab[i].setIcon(dbLost);
					lblTab[i].setToolTipText(entry.getValue());
			} else if (entry.getKey() == MPLatformStatus.NOT_EXIST_SERIAL_MPLATFORM || 
					   entry.getKey() == MPLatformStatus.NO_CONNECTION_WITH_MPL_SERVICE || 
					   entry.getKey() == MPLatformStatus.NOT_EXIST_TABLE_REGULA_KOD ||
					   entry.getKey() == MPLatformStatus.MCUID_PROBLEM) {
				lblTab[i].setIcon(no);
				lblTab[i].setToolTipText(entry.getValue());
			} else if (entry.getKey() == MPLatformStatus.OK) {
				lblTab[i].setIcon(ok);
				lblTab[i].setToolTipText(entry.getValue());
			} else {
				lblTab[i].setIcon(iconBlue);
				lblTab[i].setToolTipText(entry.getValue());
			}
			i++;
			if (i >= lblTab.length) {
				break;
			}
		}
	}

	public boolean containsBtn(MPLatformStatus status) {
		return map.containsKey(status);
	}

	public void removeBtn(MPLatformStatus status) {
		if (!map.containsKey(status)) {
			return;
		}
		map.remove(status);
		refresh();
	}

	public void addBtn(MPLatformStatus status, String text) {
		// A status that is already present keeps its first text. The new text is ignored and no
		// refresh happens.
		if (map.containsKey(status)) {
			return;
		}
		map.put(status, text);
		refresh();
	}

	public int getButtonSize() {
		return map.size();
	}

	private void initIcon() {
		iconEmpty = new Icon() {

			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
			}

			@Override
			public int getIconWidth() {
				return 32;
			}

			@Override
			public int getIconHeight() {
				return 32;
			}
		};

		iconBlue = new Icon() {

			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(Color.blue.brighter().brighter());
				g.fillRect(0, 0, 32, 32);
			}

			@Override
			public int getIconWidth() {
				return 32;
			}

			@Override
			public int getIconHeight() {
				return 32;
			}
		};
		
		dbLost = new ImageIcon();
		dbLost = TCommonIconResource.STA_REMDB_OFFLINE.getIcon(50, false);

		ok = new ImageIcon();
		ok = TCommonIconResource.YES.getIcon(50, false);

		no = new ImageIcon();
		no = TCommonIconResource.CANCEL.getIcon(50, false);

	}
}
