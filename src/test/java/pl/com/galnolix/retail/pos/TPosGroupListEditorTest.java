package pl.com.galnolix.retail.pos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Edytor grupy zapisuje zmiany w tej grupie, dla ktorej zostal otwarty, nawet gdy lista
 * zostala w miedzyczasie przesortowana.
 */
class TPosGroupListEditorTest {

	private static IPosGroup group(String name) {
		TPosGroup g = new TPosGroup();
		g.setName(name);
		return g;
	}

	private static IPosListDataSource source(final IPosGroup... groups) {
		return new IPosListDataSource() {
			public IPosState posGetInfoIncremental(UdrIdentifier posId, IDateTime since) { return null; }
			public ArrayList<IPos> readPos(boolean withDeleted) { return new ArrayList<IPos>(); }
			public ArrayList<IPos> readPos(boolean acceptReadOnlyOke, boolean acceptMobile) { return new ArrayList<IPos>(); }
			public void deletePos(UdrIdentifier posId) { }
			public UdrIdentifier writePos(IPos posData) { return null; }
			public ArrayList<IPosGroup> readPosGroup(boolean withDeleted) { return new ArrayList<IPosGroup>(Arrays.asList(groups)); }
			public void deletePosGroup(UdrIdentifier posGroupId) { }
			public UdrIdentifier writePosGroup(IPosGroup posGroup) { return null; }
			public IPosProductGroup[] readPosProductGroups(UdrIdentifier posGroupId) { return new IPosProductGroup[0]; }
			public void writePosProductGroups(IPosProductGroup... posProductGroups) { }
			public void deletePosProductGroups(IPosProductGroup... posProductGroups) { }
		};
	}

	@Test
	void editAcceptedAfterAnAddReplacesTheEditedGroup() throws Exception {
		TPosGroupListEditor list = new TPosGroupListEditor(source(group("B"), group("C")));
		IPosGroupEditor edit = list.getItemEditor(0);
		edit.setName("BB");

		IPosGroupEditor add = list.createNewItemEditor();
		add.setName("A");
		add.acceptChanges();
		edit.acceptChanges();

		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(list.getNameAt(i));
		assertEquals(Arrays.asList("A", "BB", "C"), names);
	}
}
