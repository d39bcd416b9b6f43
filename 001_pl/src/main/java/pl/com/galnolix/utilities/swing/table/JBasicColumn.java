/*
 * Holds the texts of one table column: its visible name, one group name and one summary per header
 * level, and a flag for aligning values on the decimal separator. The lists are stored by
 * reference, so later changes the caller makes to them show through.
 */
package pl.com.galnolix.utilities.swing.table;

import java.util.ArrayList;

/**
 * A class represents a single column in the header
 *
 */
public class JBasicColumn implements IBasicColumn {
	/** Levels, from 1 to N description */
	private ArrayList<String> grpName = null;
	/** Summary values, one per level */
	private ArrayList<String> summary = null;
	/** Column name */
	private String name = null;
	
	private boolean isDecimalSeparator = false;

	public JBasicColumn(ArrayList<String> _grpName, ArrayList<String> _summary, String name, boolean isDecimalSeparator) {
		super();
		this.grpName = _grpName;
		this.summary = _summary;
		this.name = name;
		this.isDecimalSeparator = isDecimalSeparator;
	}

	@Override
	public String getGroupName(int nr) {
		// A level past the end of the list gives an empty string rather than an exception; e.g.
		// with two group names, level 2 returns "". getSummary works the same way.
		if (nr < grpName.size())
			return grpName.get(nr);
		else
			return "";
	}

	@Override
	public String getSummary(int nr) {
		if (nr < summary.size())
			return summary.get(nr);
		else
			return "";
	}

	@Override
	public String getVisibleName() {
		return name;
	}

	public void setGroupNames(ArrayList<String> grpName) {
		this.grpName = grpName;
	}

	public void setSummaries(ArrayList<String> summary) {
		this.summary = summary;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isDecimalSeparator() {
		return isDecimalSeparator;
	}

	public void setDecimalSeparator(boolean isDecimalSeparator) {
		this.isDecimalSeparator = isDecimalSeparator;
	}
}
