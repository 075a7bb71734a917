/*
 * Exercises saving and loading of the data layer without an Application. setUp points
 * ClientSettings at an empty temporary folder, and start() repeats the start-up load order on
 * fresh singletons. Most tests change data through the static NoteManager.instance,
 * AppState.TableStore or GridPrefsManager tables and save it. They read it back either by calling
 * start() again or through a separate NoteManager reading the same folder. Because those objects
 * are static, every start() replaces them, and references taken before a start() point at the
 * replaced objects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.velsaren.ClientSettings;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataCoreTest {

	/**
	 * A new empty folder per test, so the first start() in each test finds no saved files.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	private AssetManager assets;

	@Before
	public void setUp() {
		HelpDisplay.appContext = RuntimeEnvironment.getApplication();
		assets = RuntimeEnvironment.getApplication().getAssets();
		// The Application touches HelpStrings before AppState, which HelpStrings reads.
		HelpStrings.pickByLocale("", "");
		// A fresh settings object per test, so a password or folder changed by one test does not
		// reach the next.
		ClientSettings.instance = new ClientSettings();
		ClientSettings.instance.databaseFolder = folder.getRoot().getPath();
	}

	/**
	 * The Application's loading steps after the client settings, in its order, as at a new process
	 * start; returns what loading the notes returned.
	 */
	private boolean start() throws Exception {
		forgetColourKeys();
		// Grid preferences load first, then the table and field definitions of AppState, then the
		// notes; NoteManager is built only after AppState has loaded, and the custom-field test
		// expects notes fields linked to tables AppState defines.
		GridPrefsManager.initTables();
		GridPrefsManager.loadPrefs(assets);
		AppState.TableStore = new AppState();
		AppState.TableStore.initialize();
		AppState.TableStore.load();
		NoteManager.instance = new NoteManager();
		NoteManager.instance.init();
		boolean loaded = NoteManager.instance.loadNotes();
		NoteManager.instance.loadFilters();
		return loaded;
	}

	/** The colour key maps of GridPrefsManager as a new process has them (empty). */
	static void forgetColourKeys() throws Exception {
		// The maps are private static fields reached by reflection; get(null) reads a static
		// field, and clear keeps the map objects GridPrefsManager already refers to.
		for (String name : new String[] {"colorIdByName", "schemeIdByName"}) {
			java.lang.reflect.Field f = GridPrefsManager.class.getDeclaredField(name);
			f.setAccessible(true);
			((Map<?, ?>) f.get(null)).clear();
		}
	}

	@Test
	public void notesComeBackWithTheirTree() throws Exception {
		start();
		NoteManager.NotesTable notes = NoteManager.instance.notes;
		int parent = notes.addRow();
		notes.setString(parent, 0, "parent");
		int child = notes.addRow();
		notes.setString(child, 0, "child");
		// Puts the child in the parent's group by storing the parent's row id at the child's
		// index; rebuildLinks then recomputes the tree, which after reloading gives the child
		// depth 1.
		notes.tree.groupRow[notes.toColumnIndex(child)] = notes.rowId(parent);
		notes.rebuildLinks(true, false, false);
		NoteManager.instance.saveNotes();

		// A second NoteManager reading the same folder, not installed as instance, so the reload
		// is checked apart from the one that saved.
		NoteManager fresh = new NoteManager();
		fresh.init();
		assertTrue(fresh.loadNotes());
		assertEquals(2, fresh.notes.size());
		int c = fresh.notes.findDuplicate(0, "child", -1);
		int p = fresh.notes.findDuplicate(0, "parent", -1);
		assertEquals(fresh.notes.rowId(p), fresh.notes.tree.groupRow[fresh.notes.toColumnIndex(c)]);
		assertEquals(1, fresh.notes.tree.depth[fresh.notes.toColumnIndex(c)]);
	}

	@Test
	public void aNoteLongerThanAShortLengthComesBack() throws Exception {
		start();
		NoteManager.NotesTable notes = NoteManager.instance.notes;
		// 40000 characters is more than 32767, the largest signed short, so the length does not
		// fit one; the note saved after it checks that reading resumes at the right place.
		char [] text = new char [40000];
		Arrays.fill(text, 'a');
		notes.setString(notes.addRow(), 0, new String(text));
		notes.setString(notes.addRow(), 0, "next");
		NoteManager.instance.saveNotes();

		NoteManager fresh = new NoteManager();
		fresh.init();
		assertTrue(fresh.loadNotes());
		assertEquals(new String(text), fresh.notes.getString(0, 0));
		assertEquals("next", fresh.notes.getString(1, 0));
	}

	@Test
	public void savedFiltersAreRestoredIntoTheNotesFilter() throws Exception {
		start();
		DataGridFilter panel = NoteManager.instance.notes.filterPanel;
		int row = panel.table.findFilterRow(1);
		// Turns on the filter row for index 1 (column 15) and gives it the text Milk (column 40);
		// after the reload filter 1 is active and holds milk in lower case.
		panel.table.setBool(row, 15, true);
		panel.table.setString(row, 40, "Milk");
		NoteManager.instance.saveFilters();

		start();
		RowFilterSort.Filter contains = NoteManager.instance.notes.sorter.filters.get(1);
		assertTrue(contains.active);
		assertEquals("milk", contains.stringValue);
	}

	@Test
	public void customTableAndFieldAreSavedAndJoinTheNotes() throws Exception {
		addColoursTableAndField();
		start();
		AppState store = AppState.TableStore;
		// Two table definitions: the notes table, with 0 in column 1, and the saved Colours table,
		// which addColoursTableAndField gave 1.
		assertEquals(2, store.table.size());
		assertEquals(0, store.table.getInt(store.table.findIndex(store.notesTableId), 1));
		int field = store.columns.findDuplicate(1, "Colour", -1);
		assertEquals("Colours", store.columns.getString(field, 7));
		assertEquals(AppState.fieldTypeNames[5], store.columns.getString(field, 3));
		ColumnTable colours = NoteManager.instance.notesStore.findTable("Colours");
		assertNotNull(colours);
		// Column 4 of the field row is its index in the notes fields, and that field links to the
		// very table the store found by name.
		assertSame(colours, NoteManager.instance.notes.fields.get(store.columns.getInt(field, 4)).linkTable);
	}

	@Test
	public void aNoteAddedAfterALoadHasNoPopupListValue() throws Exception {
		addColoursTableAndField();
		start();
		ColumnTable colours = NoteManager.instance.notesStore.findTable("Colours");
		// A red record and one note are saved before the reload; a note added afterwards still
		// gets -1 in its link column, no record chosen.
		colours.setString(colours.addRow(), 0, "red");
		NoteManager.instance.notes.addRow();
		NoteManager.instance.saveNotes();

		start();
		NoteManager.NotesTable notes = NoteManager.instance.notes;
		int note = notes.addRow();
		int shown = AppState.TableStore.columns.getInt(AppState.TableStore.columns.findDuplicate(1, "Colour", -1), 4);
		assertEquals(-1, notes.getInt(note, notes.fields.get(shown).linkIndex));
	}

	/** A new popup-list table "Colours" and a new notes field "Colour" bound to it, saved. */
	private void addColoursTableAndField() throws Exception {
		// Starts first so the store and its tables exist; the caller starts again and so reads
		// what saveAll wrote.
		start();
		AppState store = AppState.TableStore;
		int table = store.table.addRow();
		store.table.setString(table, 0, "Colours");
		store.table.setInt(table, 1, 1);
		store.table.setBool(table, 3, true);
		store.table.rebuildLinks(false, false, false);
		int field = store.columns.addRow();
		// Column 0 ties the field to the notes table, 1 is its name, 6 the row id of the Colours
		// table it links to; rebuildLinks runs after the edits and before saveAll.
		store.columns.setInt(field, 0, store.notesTableId);
		store.columns.setString(field, 1, "Colour");
		store.columns.setInt(field, 2, 1000);
		store.columns.setInt(field, 6, store.table.rowId(table));
		store.columns.setBool(field, 5, true);
		store.columns.rebuildLinks(false, false, false);
		store.saveAll();
	}

	@Test
	public void gridPrefsAndColourSchemesAreSavedAndLoaded() throws Exception {
		start();
		int grid = GridPrefsManager.grid.addRow();
		GridPrefsManager.grid.setString(grid, 0, "notes main");
		GridPrefsManager.grid.setDouble(grid, 10, 18.0);
		// Resets the scheme's colours, then sets column 10 to 0x123456 on the group row of each
		// row whose condition in column 6 is the icon-colours one.
		GridPrefsManager.resetSchemeColors(ColorSchemeRef.id);
		ColumnTable colours = GridPrefsManager.colorByScheme;
		for (int row = 0; row < colours.size(); row++)
			if (colours.getInt(row, 6) == IconColorsConditionRef.id)
				colours.setInt(colours.indexOfGroupValue(row), 10, 0x123456);
		String data = ClientSettings.instance.databaseFolder, password = ClientSettings.instance.filePassword;
		assertTrue(GridPrefsManager.prefsDatabase.save(data, "gridprefs.data", password));
		assertTrue(GridPrefsManager.colorSchemesDatabase.save(data, "gridcolorschemes.data", password));

		start();
		grid = GridPrefsManager.grid.findDuplicate(0, "notes main", -1);
		assertEquals(18.0, GridPrefsManager.grid.getDouble(grid, 10), 0);
		// The stored 0x123456 comes back as 0xff123456, with a full alpha byte added.
		assertEquals(0xff123456, GridPrefsManager.findMatchingColor(true, ColorSchemeRef.id, IconColorsConditionRef.id, true, 1));
	}

	@Test
	public void anotherPasswordFailsTheLoadAndAMissingFolderStopsSaving() throws Exception {
		start();
		NoteManager.instance.notes.setString(NoteManager.instance.notes.addRow(), 0, "secret");
		NoteManager.instance.saveNotes();

		// With another password the saved notes cannot be read: loadNotes returns false and the
		// notes stay empty.
		ClientSettings.instance.filePassword = "another";
		assertFalse(start());
		assertEquals(0, NoteManager.instance.notes.size());

		ClientSettings.instance.databaseFolder = new File(folder.getRoot(), "missing").getPath();
		assertFalse(start());
		assertTrue(NoteManager.instance.loadFailed);
		// After the failed load saveNotes does not create the missing folder.
		NoteManager.instance.saveNotes();
		assertFalse(new File(folder.getRoot(), "missing").exists());
	}

	@Test
	public void colourLookupFindsTheSchemeColourOrFallsBack() throws Exception {
		start();
		int scheme = ColorSchemeRef.id;
		// The last argument, 1, comes back when nothing matches. For the default condition the
		// fourth argument picks white or black. An unset condition, a first argument of false or
		// an unknown scheme each give 1.
		assertEquals(0xffffffff, GridPrefsManager.findMatchingColor(true, scheme, DefaultConditionRef.id, false, 1));
		assertEquals(0xff000000, GridPrefsManager.findMatchingColor(true, scheme, DefaultConditionRef.id, true, 1));
		assertEquals(1, GridPrefsManager.findMatchingColor(true, scheme, IconColorsConditionRef.id, true, 1));
		assertEquals(1, GridPrefsManager.findMatchingColor(false, scheme, DefaultConditionRef.id, true, 1));
		assertEquals(1, GridPrefsManager.findMatchingColor(true, scheme + 1, DefaultConditionRef.id, true, 1));

		GridPrefsManager.resetSchemeColors(scheme);
		assertEquals(0xffffffff, GridPrefsManager.findMatchingColor(true, scheme, IconColorsConditionRef.id, true, 1));
		// A condition that only appears together with another one has no colour of its own.
		assertEquals(1, GridPrefsManager.findMatchingColor(true, scheme, MarkedConditionRef.firstId, true, 1));
		HashSet<Integer> conditions = new HashSet<Integer>(Arrays.asList(MarkedConditionRef.firstId, OddEvenConditionRef.firstId));
		// Marked with odd/even has its own colour, 0xffaaaaaa; adding the selected condition gives
		// the fallback 1, so a larger set does not fall back to the colour of its subset.
		assertEquals(0xffaaaaaa, GridPrefsManager.findMatchingColorForSet(true, scheme, conditions, true, 1));
		conditions.add(SelectedConditionRef.firstId);
		assertEquals(1, GridPrefsManager.findMatchingColorForSet(true, scheme, conditions, true, 1));
	}
}
