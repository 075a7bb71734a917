/*
 * Stores a table column by column. Each stored field owns one primitive or object array sized to
 * the capacity. In sparse mode, rowIndex maps each row id to the array slot holding that row, and
 * a sort row is a position within rowIndex. Removal only drops the rowIndex entry; compact later
 * slides surviving slots down so that slot and sort row coincide, which the tree code
 * (rebuildLinks, rebuildOrder, compareRows, sortRange) relies on when it indexes its arrays
 * directly. Linked fields read through an int column of row ids into another ColumnTable, and
 * computed fields call the callbacks set on their Field; removals cascade to child tables through
 * ChildLink entries, and save and load move everything, followed by the sorter's state, as one
 * binary stream.
 */
package unnamed;

import android.util.SparseIntArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Set up in this order: define the fields, set sparse and the tree flags, then call setCapacity or
 * load so the arrays exist. reallocate and load build arrays only for the fields and flags present
 * at that moment, and the row methods index these arrays without null checks.
 */
@Persistent
public class ColumnTable {

    // The column type
	public enum FieldType {
    	/**
    	 * Each field's ordinal is written by save and compared by load, so inserting or reordering
    	 * constants makes stored columns be skipped as type mismatches. Undefined and AsString get
    	 * no storage from reallocate or load; Object columns are allocated, but save writes only
    	 * their name and type.
    	 */
    	Undefined,
    	Int,
    	Bool,
    	Double,
    	String,
    	Long,
    	Object, AsString,
    }

    /**
     * Empties the table without shrinking it. With every rowIndex entry gone and count at zero,
     * compact resets all slots up to the capacity to the field defaults in sparse mode and clears
     * the tree tails. The sorter's cached mappings and counts go to null or -1 so they are
     * rebuilt. Needs rowIndex allocated, that is, setCapacity or load has run.
     */
    public void clear() {

    	count = 0;
    	rowIndex.clear();
    	pendingRemovals.clear();

    	compact();

    	sorter.sortedRows = null;
    	sorter.visibleCount = -1;
    	sorter.selectedCount = -1;
    	sorter.filteredCount = -1;
    	sorter.rowPositions = null;
    	sorter.matchFlags = null;
    	sorter.visibleFlags = null;
    }

    // Child table link
    public final class ChildLink {
    	/**
    	 * The child table whose int column at position holds row ids of this table; applyRemovals
    	 * scans it after rows here are removed.
    	 */
    	public ColumnTable table;
    	/**
    	 * True cascades the removal to matching child rows; false keeps them and sets their
    	 * reference to -1.
    	 */
    	public boolean removeMatch;

    	/**
    	 * Index of the child's int column that holds ids of this table's rows.
    	 */
    	@Serialized
    	public int position;
    }

    // Column attributes
    public final class Field {
       	/**
       	 * Position of the field in fields and in the columns array; createField sets it to the
       	 * number of fields before it, and checkFieldIndex compares it with the index a caller
       	 * expects.
       	 */
       	@Serialized
    	public int index;

    	/**
    	 * Chooses which of the value arrays below reallocate and load allocate; a linked field
    	 * copies it from the column it reads.
    	 */
    	public FieldType type = FieldType.Undefined;
    	public String name = null;

    	public boolean hidden = false;
    	public boolean linked = false;
    	/**
    	 * Computed fields also have linked set, so the getters test linked first and then
    	 * computed; neither kind gets a column array, and save and load skip both.
    	 */
    	public boolean computed = false;

    	/**
    	 * For a linked field, linkIndex is this table's int column holding a row id of linkTable,
    	 * and linkColumn is the column read there.
    	 */
    	public ColumnTable linkTable = null;
    	public int linkColumn, linkIndex;

    	/**
    	 * Fill values for new, trailing and unloaded slots in reallocate, compact, clearTail and
    	 * load; Bool, Double and Object columns use 0, 0.0 and null instead.
    	 */
    	public int defaultInt = -1;
    	public String defaultString = null;
    	public long defaultLong = -1;

    	/**
    	 * Callbacks are read only where needed: validator by passesFilter, textSource by
    	 * getString, getText and isEmptyString, filter by getBool and getByte, binding by getInt,
    	 * objectSource by getDouble, getLong and getObject, and expression by passesCondition; for
    	 * tag, isFlagged only tests for null.
    	 */
    	public RowMatcher validator = null;
    	public Token tag = null;
    	public TextSource textSource = null;
    	public RowFilter filter = null;
    	public StatementBinding binding = null;
    	public ObjectSource objectSource = null;
    	public ExprBinding expression = null;

    	/**
    	 * Only the array for the field's type is set, and it is the same array object as
    	 * columns[index], since reallocate and load assign both at once; a write through either is
    	 * seen by the other.
    	 */
    	@Serialized public int [] intValues = null;
    	@Serialized public byte [] boolValues = null;
    	@Serialized public double [] doubleValues = null;
    	@Serialized public String [] stringValues = null;
    	@Serialized public long [] longValues = null;
    	@Serialized public Object [] objectValues = null;

    	/**
    	 * Set by load for each field matched in the stream; fields left false get fresh default
    	 * arrays right afterwards.
    	 */
    	public boolean loaded;
    }

    /**
     * Single-method callbacks that computed fields and the row checks call with a sort row of this
     * table; TextSource receives it as anchorRow.
     */
    public interface TextSource { String text (int anchorRow, boolean compact, boolean filtered); }
    public interface RowFilter { boolean matches (int r); }
    public interface RowMatcher { boolean accepts (int r); }
    public interface DoubleSource { double value (); }
    public interface ObjectSource { java.lang.Object value (int r); }
    /**
     * Only its presence matters to the shown code: isFlagged tests a field's tag against null.
     */
    public static final class Token { Token () {} }
    /**
     * Holds the FieldTable read by passesCondition, whose bool column 19 at the sort row decides
     * the result.
     */
    public static final class ExprBinding {
    	final DataGridFilter.FieldTable source;

    	ExprBinding (DataGridFilter.FieldTable value) { source = value; }
    }
    /**
     * Returns true when some visible layout row has bool column 32 set and its int column 7 holds
     * the id of an AppState.TableStore.columns row. That row must be Bool typed by int column 2
     * and have bool column 12 set. Its int column 4 names a notes column that must be true for row
     * r.
     */
    public static final class BoolLookup { public static boolean matchesAny (int r) {

    	for (int i = 0; i < GridPrefsManager.columnLayout.layoutFilter.getVisibleCount(); i++) {
    		int idx = GridPrefsManager.columnLayout.layoutFilter.getRow(i);
    		if (GridPrefsManager.columnLayout.getBool(idx, 32)) {
    			int userRef = GridPrefsManager.columnLayout.getInt(idx, 7);

    			// findIndex turns the stored id into a sort row; a negative result means the id is
    			// gone and the layout row is skipped.
    			int ord = AppState.TableStore.columns.findIndex(userRef);
    			if (ord >= 0) {
    				int boolRef = AppState.TableStore.columns.getInt(ord, 4);
    				if (boolRef >= 0) {
    					int type = AppState.TableStore.columns.getInt(ord, 2);
    					// Compared against the ordinal, so the stored type values follow
    					// FieldType's declaration order.
    					if (type == FieldType.Bool.ordinal())
    						if (AppState.TableStore.columns.getBool(ord, 12))
    							if (NoteManager.instance.notes.getBool(r, boolRef))
    								return true;
    				}
    			}
    		}
    	}

    	// Also false when the layout filter shows no rows.
    	return false; }}
   	/**
   	 * Holds the FieldTable that getInt consults for a computed Int field.
   	 */
   	public static final class StatementBinding {
   		final DataGridFilter.FieldTable source;

   		StatementBinding (DataGridFilter.FieldTable value) { source = value; }
   	}

    // Row links
    public final class RowLinks {
    	/**
    	 * Lets code holding only a RowLinks reach its table.
    	 */
    	public final ColumnTable owner = ColumnTable.this;

    	// INDICES

    	// Current sorting order
    	public int [] order = null;

    	// Tree support
    	public byte [] isLink = null;
    	/**
    	 * In parent tables (hasParent), per slot, isLink marks a row that stands for another row,
    	 * and linkTarget holds that row's id. resolveIndex and findLinkedValueIndex follow it, and
    	 * pruneOrphans removes link rows whose target id is gone.
    	 */
    	public int [] linkTarget = null;

    	// TREE

    	// Group row key
    	public int [] groupRow = null;

    	// Parent key chain for all levels
    	public int [][] ancestors = null;

    	// Row depth
    	public int [] depth = null;

    	// Count of children
    	public int [] childCount = null;

    	// Current sorted rows
    	public int [] sortedRows = null;

    	// Rows to sorted position
    	public int [] rowPosition = null;

    	// FLAGS (COMPACTED)
    	public boolean isLinkRow (int idx) { return isLink[toColumnIndex(idx)] == 1; }
    	/**
    	 * These flag arrays exist only with hasTree and are indexed by column slot, so the
    	 * accessors map a sort row to its slot first. New slots start detached (1) and with every
    	 * other flag at 0.
    	 */
    	public byte [] detached = null;
    	public byte [] expanded = null;
    	public byte [] selected = null;
    	public byte [] finalFlag = null;

    	/**
    	 * Each accessor treats only the value 1 as true.
    	 */
    	public boolean isDetachedRow (int idx) { return detached[toColumnIndex(idx)] == 1; }
    	public void setDetached (int idx, boolean tf) { detached[toColumnIndex(idx)] = (byte) (tf ? 1 : 0); }
    	public boolean isExpandedRow (int idx) { return expanded[toColumnIndex(idx)] == 1; }
    	public boolean isSelectedRow (int idx) { return selected[toColumnIndex(idx)] == 1; }
    	public boolean isFinalRow (int idx) { return finalFlag[toColumnIndex(idx)] == 1; }
    	public void setFinal (int idx, boolean tf) { finalFlag[toColumnIndex(idx)] = (byte) (tf ? 1 : 0); }
    }

    /**
     * Put by formatDecimal and formatFixed between the whole and fractional digits; it is static,
     * so it applies to every table at once.
     */
    public static char decimalSeparator = '.';

	/**
	 * Shared scratch buffer of the static formatters; each call clears it and copies it out with
	 * toString, so its content only lasts until the next call.
	 */
	private static StringBuilder formatBuffer = new StringBuilder();

	/**
	 * True only for a computed field with a tag when bool column 3 of
	 * GridPrefsManager.colorByScheme is false at this sort row; every other field gives false.
	 */
	public final boolean isFlagged (int sortRow, int fieldIndex) {

		Field f = fields.get(fieldIndex);
		if (f.computed && f.tag != null) {
    		boolean incomplete = !GridPrefsManager.colorByScheme.getBool(sortRow, 3);
    		if (incomplete) return true;
		}
		return false;
	}

	/**
	 * A field without a validator accepts every row.
	 */
	public final boolean passesFilter (int sortRow, int fieldIndex) {

		Field f = fields.get(fieldIndex);
		return (f.validator == null) || f.validator.accepts(sortRow);
	}

	/**
	 * True for a null or empty value of a String field; other types always give false. A linked
	 * field whose id is missing in the link table counts as empty, since s keeps its empty start
	 * value.
	 */
	public final boolean isEmptyString (int sortRow, int fieldIndex) {

		Field f = fields.get(fieldIndex);
		if (f.type != FieldType.String) return false;

		String s = "";

		// The plain linked branch reads the link table's raw String array at the resolved slot, so
		// the linked column there has to be a stored String column.
		if (!f.linked) s = f.stringValues[resolveIndex(sortRow)]; else
		if (f.computed) s = f.textSource.text(sortRow, false, false); else {
			int linkRow = findLinkedValueIndex(f, sortRow);

			if (linkRow >= 0)
				s = ((String []) f.linkTable.columns[f.linkColumn])[linkRow];
		}

		return (s == null) || (s.length() == 0);
	}

	/**
	 * A field without an expression passes every row; otherwise the row passes when bool column 19
	 * of the bound FieldTable is false.
	 */
	public final boolean passesCondition (int sortRow, int fieldIndex) {

		Field f = fields.get(fieldIndex);
		return (f.expression == null) || !f.expression.source.getBool(sortRow, 19);
	}

    public static final class Sentinel { Sentinel () {} }

    /**
     * positionOf and positionOfRow handle only Before, After, Begin and End; InsideBegin,
     * InsideEnd and Final make them return -1.
     */
    public enum Anchor { Before, After, Begin, End, InsideBegin, InsideEnd, Final }

    /**
     * Created in the constructor with this table; clear, compareRows, rebuildLinks, save and load
     * read or reset its state.
     */
    public RowFilterSort sorter = null;
    public Sentinel hook = null;
    public BoolLookup lookup = null;

    // Boolean flags
    public boolean sparse = true;
    public boolean indexed;
    /**
     * hasParent adds isLink and linkTarget, hasOrder adds order, and hasTree adds every tree array
     * and also forces hasOrder on in reallocate; they are read when the arrays are allocated, so
     * set them before setCapacity.
     */
    public boolean hasParent = false;
    public boolean hasOrder = false;

    public boolean hasTree = false;
	/**
	 * Written first by save and replaced by load; save needs it non-null. Also named in the
	 * duplicate-name and wrong-index error messages.
	 */
	@Serialized (enabled = false) public String tableName;

	// Table data
	@Serialized (enabled = false) Object [] columns = null;
	/**
	 * In sparse mode the key is a row id and the value its column slot; keys stay ascending
	 * because addRow appends ever larger ids. When not sparse it stays empty and a sort row is the
	 * slot itself.
	 */
	SparseIntArray rowIndex = null;

	// Cursor
	private int nextId = 0;
	/**
	 * capacity is the length of every column and tree array. count is the number of slots in use;
	 * in sparse mode it includes removed rows until compact runs, so it can exceed size().
	 */
	private int capacity = 0;
	private int count = 0;
    /**
     * addRow grows the arrays by this many slots whenever count reaches capacity, keeping the
     * existing values.
     */
    private int growStep = 100;

    // FIELDS

    // Structure
	public ArrayList <Field> fields = new ArrayList<Field>();
	/**
	 * load looks fields up here by the exact stored name, so case matters, while createField
	 * rejects names that differ only in case.
	 */
	HashMap <String, Field> fieldsByName = new HashMap <String, Field> ();

    // Child links
    private ArrayList <ChildLink> links = null;
    /**
     * Ids removed by removeAt while child links exist; applyRemovals reads them for every link and
     * then clears them.
     */
    private HashMap <Integer, Integer> pendingRemovals = new HashMap <Integer, Integer> ();

    // KEY PROPERTY

    // Key lookup
    private HashMap <String, Integer> indexByString = null;
	/**
	 * Built by rebuildKeyIndex from the key column, mapping a non-empty string to its row id and
	 * back; both are null while keyColumn is negative.
	 */
	private HashMap <Integer, String> stringByIndex = null;
	private int keyColumn = -1;

	// Tree and order data
	public RowLinks tree = new RowLinks ();

	// Reallocates table arrays
	public final void setCapacity (int capacity) { reallocate (capacity, false); }

	/**
	 * Throws on a name matching an existing one apart from case, before anything is added. The
	 * Field comes back with name still null; every define method sets it at once, and the check
	 * above reads the names of all earlier fields.
	 */
	private Field createField (String name) {

		// Check for duplicate names
    	for (Field f : fields) if (f.name.equalsIgnoreCase(name))
    		throw new RuntimeException (String.format("Duplicate field name '%s' in '%s'", f.name, tableName));

    	Field f = new Field ();

    	// Initialize
    	f.index = fields.size();
    	// Index and list position agree because the field is appended right after its index is set
    	// to the list size.
    	fields.add(f);
    	fieldsByName.put(name, f);

    	return f;
	}

	/**
	 * Throws when a field did not land at the index the caller expects, for example when
	 * definitions are reordered; the field stays added all the same.
	 */
	final void checkFieldIndex (int idx, Field f) {
		if (idx != f.index) throw new RuntimeException (String.format("Wrong field index %d '%s' in '%s'", idx, f.name, tableName));
	}

	/**
	 * Defines a stored field; its array appears only with the next setCapacity, reallocate or
	 * load.
	 */
	public final Field defineField (String name, FieldType t) { final Field f = createField (name); f.name = name; f.type = t; return f; }
	/** Gives the field a new name, under which it is saved, loaded and found. */
	public final void renameField (Field f, String name) { fieldsByName.remove (f.name); f.name = name; fieldsByName.put (name, f); }
	/**
	 * Same as defineField but fails unless this is field number idx, e.g. defineFieldAt(2, ...)
	 * must follow exactly two earlier fields.
	 */
	public final Field defineFieldAt (int idx, String name, FieldType t) { final Field f = defineField (name, t); checkFieldIndex (idx, f); return f; }
	/**
	 * Hidden fields get storage but are neither written by save nor matched by load, so every load
	 * gives them fresh default arrays.
	 */
	public final Field defineInternalField (int idx, String name, FieldType t) { final Field f = defineField (name, t); f.hidden = true; checkFieldIndex (idx, f); return f; }
	/**
	 * Defines a field that stores nothing itself. Getters read the int at column index of this
	 * table as a row id of link and return link's value in column column. The type is copied from
	 * that column.
	 */
	public final Field defineLinkedField (String name, ColumnTable link, int index, int column) {

		final Field f = createField (name);
    	f.name = name;
    	// The link table's column must already be defined, since its type is read here.
    	f.type = link.fields.get(column).type;
    	f.linked = true;
    	f.linkTable = link;
    	f.linkIndex = index;
    	f.linkColumn = column;

    	return f;
	}

	public final Field defineLinkedFieldAt (int idx, String name, ColumnTable link, int index, int column) {
		final Field f = defineLinkedField (name, link, index, column);
		checkFieldIndex (idx, f);
		return f;
	}

	/**
	 * A computed field has no storage. The caller must set textSource, filter, objectSource or
	 * binding for the getters its type uses, or those getters hit a null callback.
	 */
	public final Field defineComputedField (String name, FieldType t) {
		final Field f = createField (name);

    	f.name = name;
    	f.type = t;
    	f.linked = true;
    	f.computed = true;

    	return f;
	}

	/**
	 * Registers a child table to update when rows here are removed; it must be added before
	 * removeAt, or the removed ids are not recorded.
	 */
	public final ChildLink addLink (ColumnTable table, int position, boolean removeMatch) {

		if (links == null) links = new ArrayList <ChildLink> ();

		ChildLink link = new ChildLink ();
		links.add(link);

		link.table = table;
		link.position = position;
		link.removeMatch = removeMatch;

		return link;
	}

	/**
	 * Rebuilds both key maps from scratch; a later row with the same key string replaces the
	 * earlier one in indexByString.
	 */
	private void rebuildKeyIndex () { if (keyColumn < 0) { indexByString = null; stringByIndex = null; } else {

		    if (indexByString == null) indexByString = new HashMap <String, Integer> ();
		    else indexByString.clear();
		    if (stringByIndex == null) stringByIndex = new HashMap <Integer, String> ();
		    else stringByIndex.clear();

			int rows = size ();

			for (int i = 0; i < rows; i++) {
				String value = getString(i, keyColumn);
				if (value != null && value.length() > 0) {

					// Both maps store ids, not sort rows, so they stay valid across compact and
					// re-sorting.
					indexByString.put(value, rowIndex.keyAt (i));
					stringByIndex.put(rowIndex.keyAt(i), value);
				}
			}
	    }
	}

	/**
	 * Valid only in sparse mode, where rowIndex has an entry for each sort row.
	 */
	public final int rowId (int sortRow) { return rowIndex.keyAt(sortRow); }

	/**
	 * Slot of a sort row; unlike resolveIndex it does not follow link rows.
	 */
	public final int toColumnIndex (int sortRow) { return sparse ? rowIndex.valueAt(sortRow) : sortRow; }

	/**
	 * Maps a sort row to its column slot; a link row in a parent table is sent on to the slot
	 * of the row whose id is held in linkTarget, or -1 when that id is gone.
	 */
	private int resolveIndex (int sortRow) {

		// When not sparse, the sort row is the slot and no link redirect applies.
		int columnRow = sortRow;
		if (sparse) {
			columnRow = rowIndex.valueAt(sortRow);
			// Only one redirect step is taken; a link row pointing at another link row is not
			// followed further.
			if (columnRow >= 0 && hasParent && (tree.isLink[columnRow] == 1))
				columnRow = rowIndex.get(tree.linkTarget[columnRow], -1);
		}

    	return columnRow;
	}

	/**
	 * Sort row of an id, or a negative value when the id is absent.
	 */
	public final int findIndex (int rowId) { return rowIndex.indexOfKey(rowId); }
	/**
	 * Returns a sort row of the link table, not a slot, so the caller hands it back to the link
	 * table's own getters, which apply that table's redirects.
	 */
	private int findLinkedIndex (Field f, int sortRow) {

		ColumnTable link = f.linkTable;
		int linkId = ((int [])columns[f.linkIndex])[resolveIndex(sortRow)];
		return link.rowIndex.indexOfKey(linkId);
	}

	/**
	 * The link column holds a row id of the linked table; the result is a column slot there, -1
	 * when the id is missing, following the same link redirect as resolveIndex.
	 */
	private int findLinkedValueIndex (Field f, int sortRow) {

		ColumnTable link = f.linkTable;

		// The id comes from this table's int column linkIndex at the redirected slot of sortRow.
		final int linkRow = ((int [])columns[f.linkIndex])[resolveIndex(sortRow)];
		int columnRow = link.rowIndex.get(linkRow, -1);

		if (columnRow >= 0) {
			// As in resolveIndex, the redirect is a single step.
			if (link.hasParent && link.tree.isLink[columnRow] == 1)
				columnRow = link.rowIndex.get(link.tree.linkTarget[columnRow], -1);
		}

		return columnRow;
	}

	/**
	 * Sort row of this row's parent, negative when the parent id is -1 or gone.
	 */
	public final int indexOfGroupValue (int sortRow) {
		return rowIndex.indexOfKey(tree.groupRow[toColumnIndex(sortRow)]);
	}

	/**
	 * Returns the parent id stored for the row with this id, not a position; -1 for a negative id.
	 */
	public final int groupIndexOf (int rowId) {

		if (rowId < 0) return -1;

		int v = -1;
		v = tree.groupRow[toColumnIndex(rowIndex.indexOfKey(rowId))];
		return v;
	}

    /**
     * Gives every column and tree array the new capacity, filled with its default. With freeze the
     * first count slots are copied over and rowIndex is kept, as addRow needs; without it old data
     * is dropped and rowIndex restarts empty. Linked, computed, Undefined and AsString fields get
     * no array.
     */
    public final void reallocate (int capacity, boolean freeze) {

        this.capacity = capacity;
    	// The old arrays are kept only when copying, and columns is rebuilt with one entry per
    	// current field.
    	Object [] oldColumns = (freeze) ? columns : null;
    	columns = new Object [fields.size()];

    	// Column data
    	for (int i = 0; i < fields.size (); i++) { Field f = fields.get(i);
    		if (f.linked) continue;
    		if (f.computed) continue;

    		switch (f.type) {
    		case String:
    			String [] oldStrings = (freeze) ? (String []) oldColumns [i] : null;
    			columns [i] = f.stringValues = new String [this.capacity];
    			Arrays.fill(f.stringValues, f.defaultString);
    			// Copies count slots, so a frozen reallocate needs capacity of at least count.
    			if (freeze) System.arraycopy(oldStrings, 0, columns [i], 0, count);
    			break;

    		case Bool:
    			byte [] oldBytes = (freeze) ? (byte []) oldColumns [i] : null;
    			columns [i] = f.boolValues = new byte [this.capacity];
    			Arrays.fill(f.boolValues, (byte) 0);
    			if (freeze) System.arraycopy(oldBytes, 0, columns [i], 0, count);
    			break;

    		case Int:
    			int [] oldInts = (freeze) ? (int []) oldColumns [i] : null;
    			columns [i] = f.intValues = new int [this.capacity];
    			Arrays.fill(f.intValues, f.defaultInt);
    			if (freeze) System.arraycopy(oldInts, 0, columns [i], 0, count);
    			break;

    		case Long:
    			long [] oldLongs = (freeze) ? (long []) oldColumns [i] : null;
    			columns [i] = f.longValues = new long [this.capacity];
    			Arrays.fill(f.longValues, f.defaultLong);
    			if (freeze) System.arraycopy(oldLongs, 0, columns [i], 0, count);
    			break;

    		case Double:
    			double [] oldDoubles = (freeze) ? (double []) oldColumns [i] : null;
    			columns [i] = f.doubleValues = new double [this.capacity];
    			Arrays.fill(f.doubleValues, 0.0);
    			if (freeze) System.arraycopy(oldDoubles, 0, columns [i], 0, count);
    			break;

    		case Object:
    			Object [] oldValues = (freeze) ? (Object []) oldColumns [i] : null;
    			columns [i] = f.objectValues = new Object [this.capacity];
    			Arrays.fill(f.objectValues, null);
    			if (freeze) System.arraycopy(oldValues, 0, columns [i], 0, count);
    			break;
    		}
    	}

        // Row index
    	if (!freeze)
    		if (sparse) rowIndex = new SparseIntArray (this.capacity);
    		else rowIndex = new SparseIntArray ();

    	// Tree links
		if (hasParent) {
			// The old array references are taken before replacement so freeze can copy from them.
			byte [] oldBytes = tree.isLink;
			tree.isLink = new byte [this.capacity];
            Arrays.fill(tree.isLink, (byte) 0);
			if (freeze) System.arraycopy(oldBytes, 0, tree.isLink, 0, count);

			int [] oldInts = tree.linkTarget;
			tree.linkTarget = new int [this.capacity];
            Arrays.fill(tree.linkTarget, -1);
			if (freeze) System.arraycopy(oldInts, 0, tree.linkTarget, 0, count);
		}

		// The tree code sorts by order, so a tree table always gets the order array.
		if (hasTree) hasOrder = true;

		// Order
		if (hasOrder) {

			int [] oldInts = tree.order;
			tree.order = new int [this.capacity];
            Arrays.fill(tree.order, -1);
			if (freeze) System.arraycopy(oldInts, 0, tree.order, 0, count);
		}

		// Full tree functionality
		if (hasTree) {
			int [] oldInts = tree.groupRow;
			tree.groupRow = new int [this.capacity];
            Arrays.fill(tree.groupRow, -1);
			if (freeze) System.arraycopy(oldInts, 0, tree.groupRow, 0, count);

			int [][] oldMoves = tree.ancestors;
			// Six ancestor levels, so rows sit at depth 0 to 5; level k holds the id of the row's
			// ancestor at depth k, or -1 when there is none.
			tree.ancestors = new int [6][this.capacity];
			for (int i = 0; i < 6; i++) {
				Arrays.fill(tree.ancestors[i], -1);
				if (freeze) System.arraycopy(oldMoves[i], 0, tree.ancestors[i], 0, count);
			}

			oldInts = tree.depth;
			tree.depth = new int [this.capacity];
            Arrays.fill(tree.depth, 0);
			if (freeze) System.arraycopy(oldInts, 0, tree.depth, 0, count);

			oldInts = tree.childCount;
			tree.childCount = new int [this.capacity];
			Arrays.fill(tree.childCount, 0);
			if (freeze) System.arraycopy(oldInts, 0, tree.childCount, 0, count);

			byte [] oldBytes = tree.detached;
			tree.detached = new byte [this.capacity];
			// New slots start detached; rebuildLinks later derives the value from the parent.
			Arrays.fill(tree.detached, (byte) 1);
			if (freeze) System.arraycopy(oldBytes, 0, tree.detached, 0, count);

			oldBytes = tree.expanded;
			tree.expanded = new byte [this.capacity];
			Arrays.fill(tree.expanded, (byte) 0);
			if (freeze) System.arraycopy(oldBytes, 0, tree.expanded, 0, count);

			oldBytes = tree.selected;
			tree.selected = new byte [this.capacity];
			Arrays.fill(tree.selected, (byte) 0);
			if (freeze) System.arraycopy(oldBytes, 0, tree.selected, 0, count);

			oldBytes = tree.finalFlag;
			tree.finalFlag = new byte [this.capacity];
			Arrays.fill(tree.finalFlag, (byte) 0);
			if (freeze) System.arraycopy(oldBytes, 0, tree.finalFlag, 0, count);

			oldInts = tree.sortedRows;
			tree.sortedRows = new int [this.capacity];
			Arrays.fill(tree.sortedRows, -1);
			if (freeze) System.arraycopy(oldInts, 0, tree.sortedRows, 0, count);

			oldInts = tree.rowPosition;
			tree.rowPosition = new int [this.capacity];
			Arrays.fill(tree.rowPosition, -1);
			if (freeze) System.arraycopy(oldInts, 0, tree.rowPosition, 0, count);
		}
	}

	/**
	 * The sorter is created here; fields and capacity still have to be set up before rows are
	 * added.
	 */
	public ColumnTable () { sorter = new RowFilterSort (this); }

	// Compare rows
	private int compareRows (int sortRowA, int sortRowB) {

		// Uses sort rows as direct indexes into tree arrays, valid only after compact made slot
		// and sort row equal. An ancestor sorts before its descendants; otherwise the rows' top
		// differing ancestors are compared, keeping subtrees together. Example: A at depth 1 under
		// P, B at depth 2 under P then R: level 0 matches on P, level 1 gives -1 for A and R for
		// B, so A is compared with R.
		int depthA = tree.depth[sortRowA];
		int depthB = tree.depth[sortRowB];

		// Detect direct parents and return minimum difference by depth
		if (depthA > depthB) { if (rowIndex.keyAt(sortRowB) == tree.ancestors[depthB][sortRowA]) return 1; } else
		if (depthB > depthA) { if (rowIndex.keyAt(sortRowA) == tree.ancestors[depthA][sortRowB]) return -1; }

		// Objects have different tree levels to compare
		int min = Math.min(depthA, depthB);

		int level = 0;
		int groupA = -1, groupB = -1;

		// Skip the levels where both rows share the same ancestor
		while (level <= min) {

			groupA = tree.ancestors[level][sortRowA];
			groupB = tree.ancestors[level][sortRowB];

			if (groupA != groupB || groupA < 0 || groupB < 0) break;
			level = level + 1;
		}

		// Compare the first differing ancestors instead of the rows
		if (level <= min) {
			if (groupA >= 0) sortRowA = rowIndex.indexOfKey(groupA);
			if (groupB >= 0) sortRowB = rowIndex.indexOfKey(groupB);
		}

		// Compare by custom keys or order or both
		int compared = sorter.compareRows(sortRowA, sortRowB);

		// Move selected and expanded rows to the front
		if (compared == 0) {

            // On a tie, when the sorter is ready, rows that are expanded or selected come first;
            // then the order value decides, and finally the sort row itself.
            if (sorter.ready && ((compared = (tree.expanded[sortRowA] | tree.selected[sortRowA]) -
            		(tree.expanded[sortRowB] | tree.selected[sortRowB])) != 0))
            	return -compared; else

            // Fall back to the row index when the order is equal or absent
            if (!hasOrder || ((compared = tree.order[sortRowA] - tree.order[sortRowB]) == 0))
            	return sortRowA - sortRowB;
		}

		// Just order
		return compared;
	}

	/**
	 * Sorts tree.sortedRows[left..right] in place with compareRows: a quicksort using the middle
	 * entry's row as pivot, recursing into the left part and looping on the right one. The i <
	 * right and j > left guards keep both scans inside the range.
	 */
	private final void sortRange (int left, int right) {

	    int i, j;
	    int pivot, temp;

	    while (right > left) {

	    	i = left;
	        j = right;
	        pivot = tree.sortedRows[(right - left)/2 + left];

	        while (i <= j) {

	            while (i < right && compareRows(tree.sortedRows[i], pivot) < 0) i++;
	            while (j > left && compareRows(tree.sortedRows[j], pivot) > 0) j--;

	            if (i <= j) {

	                temp = tree.sortedRows[i];
	                tree.sortedRows[i] = tree.sortedRows[j];
	                tree.sortedRows[j] = temp;

	                i++; j--;
	            }
	        }

	        // Recurse into the left part
	        if (left < j) sortRange(left, j);

	        // Loop on the right part instead of recursing
	        left = i;
	    }
	}

	/**
	 * Recomputes depth, ancestors, expanded and detached from each row's parent id in groupRow,
	 * then rebuilds sorted order and the sorter. orderOnly first resets order to slot order, and
	 * clearFlag sets every finalFlag to flag. Does nothing without hasTree.
	 */
	public final void rebuildLinks (boolean orderOnly, boolean clearFlag, boolean flag) {

		if (!hasTree) return;

		// First, compact
		compact ();

		// Reset depths, ancestors and expanded flags
		Arrays.fill(tree.depth, 0);
		// The loops below use i both as slot and as sort row, which the compact above has made
		// equal.
		for (int i = 0; i < 6; i++) Arrays.fill(tree.ancestors[i], -1);
		Arrays.fill(tree.expanded, (byte) 0);

		// Create full order
		if (orderOnly) for (int i = 0; i < count; i++) tree.order[i] = i;
		if (clearFlag) Arrays.fill(tree.finalFlag, (byte) (flag ? 1 : 0));

		// Capacity count + 1 stays above zero for an empty table, which ArrayBlockingQueue
		// requires; a row is queued at most once at a time, so it never overflows.
		BlockingQueue <Integer> nested = new ArrayBlockingQueue <Integer> (count + 1, false);
		for (int i = 0; i < count; i++) {

			int parentRow = tree.groupRow[i];
			int columnRow = rowIndex.indexOfKey(parentRow);

			// Create root links and mark parents as expanded
			if (columnRow >= 0) {
				// Rows whose parent exists wait in the queue with depth -1, meaning unresolved,
				// and their parent is marked expanded; every other row becomes a detached root.
				nested.add(i);
				tree.depth[i] = -1;
				tree.expanded[columnRow] = 1;
			} else {
				tree.groupRow[i] = -1;
				tree.detached[i] = 1;
			}
		}

		// Process nested nodes
		int padding = nested.size() * 3;
		// padding, three times the queued count, bounds how often a row with an unresolved parent
		// can be put back, so a parent cycle cannot loop forever; with 4 queued rows, 12 put-backs
		// are allowed.
		while (nested.size() > 0 && padding > 0) {

			// Next object
			int i = nested.remove();
			int parentRow = tree.groupRow[i];

			int columnRow = rowIndex.indexOfKey(parentRow);
			if (columnRow >= 0) {
				// level is the parent's depth; -1 means the parent is still queued, and the row is
				// put back below.
				int level = tree.depth[columnRow];
				// parentLevel is the depth this row gets. Once it is set, the row is detached only
				// when its parent is detached and not marked final.
				int parentLevel = level + 1;

				// Find the first parent up
				while (parentLevel >= 6 && level >= 0) {
					// A parent at depth 5 would put the child at depth 6, beyond the six ancestor
					// levels. The child is re-parented to the nearest ancestor that leaves room,
					// and its groupRow change is kept.
					parentRow = tree.groupRow[columnRow];
					columnRow = rowIndex.indexOfKey(parentRow);
					level = columnRow >= 0 ? tree.depth[columnRow] : -1;
					parentLevel = level + 1;

					// Move up through deleted content
					tree.groupRow[i] = parentRow;
				}

				// We know the depth now
				if (level >= 0) {

					// Remember the tree depth
					tree.depth [i] = level = parentLevel;

					// Detached state contributed by the parent
					tree.detached [i] = (tree.finalFlag [columnRow] != 1 && tree.detached [columnRow] == 1) ? (byte) 1 : 0;

					// Create chains of ancestors for every tree level
					while (--level >= 0 && i >= 0) {

						// Bottom-up move with all parents
						tree.ancestors[level][i] = parentRow;
						// The ancestor chain is filled bottom-up: for depth 3, level 2 gets the
						// parent, level 1 the grandparent and level 0 the root, each step looking
						// up the next parent id.
						int index = rowIndex.indexOfKey(parentRow);
						parentRow = (index >= 0) ? tree.groupRow [index] : -1;
					}
				} else {

					// Put back bad branch for later
					padding = padding - 1;
					// Put back at the end of the queue, so its parent can be resolved first.
					nested.add(i);
					continue;
				}
			} else {

				// Cropped branches
				tree.groupRow[i] = -1;
				tree.detached[i] = 1;
				tree.depth[i] = 0;
			}
		}

		// Cleanup detached
		while (nested.size() > 0 && padding > 0) {
			int i = nested.remove();
			tree.groupRow[i] = -1;
			tree.detached[i] = 1;
			tree.depth[i] = 0;
		}

		// Empty everything else again
		for (int i = 0; i < count; i++) {
			// Rows still at -1, such as rows in a parent cycle or those left when padding ran out,
			// become detached roots.
			if (tree.depth[i] == -1) {
				tree.groupRow[i] = -1;
				tree.detached[i] = 1;
				tree.depth[i] = 0;
			}
		}

		// Rebuild all sort order
		rebuildOrder();
		sorter.rebuild ();
	}

	/**
	 * Compacts and re-sorts without recomputing tree links or rebuilding the sorter.
	 */
	public final void reindex () { compact (); rebuildOrder (); }

	/**
	 * Uses sortedRows, rowPosition, depth and ancestors, which reallocate creates only with
	 * hasTree, and needs a compacted table. rowPosition becomes the inverse of sortedRows:
	 * sortedRows [2,0,1] gives rowPosition [1,2,0].
	 */
	private void rebuildOrder () {

		int rows = size();

		// Fill tree order
		for (int i = 0; i < rows; i++)
			tree.sortedRows[i] = i;

		// Sort tree order
		sortRange (0, rows - 1);

		// Remember position
		for (int i = 0; i < rows; i++) tree.rowPosition[tree.sortedRows[i]] = i;

		// Rebuild order values
		if (hasTree && !sorter.hasSortKeys ()) {

			// Without sort keys the tree order is renumbered 0..n-1 in sorted order, closing gaps
			// and negative values left by setOrder or firstOrder.
			for (int i = 0; i < rows; i++)
				tree.order[tree.sortedRows[i]] = i;
		}

		// Update child count
		if (hasTree) {

			Arrays.fill(tree.childCount, 0);
			// childCount counts all descendants, not only direct children: each row adds one to
			// every ancestor, so root R with child C and grandchild G gets 2, and C gets 1.
			for (int i = 0; i < rows; i++)
				for (int level = 0; level < tree.depth[i]; level++)
					tree.childCount [rowIndex.indexOfKey(tree.ancestors[level][i])]++;
		}
	}

	public final int peekNextId () { return nextId + 1; }
	/**
	 * Returns the new row's sort row, which is the last one since ids only grow. The new slot is
	 * count and holds whatever defaults reallocate, compact or clearTail left there.
	 */
	public final int addRow () {

		// Aquire id
		int id = nextId++;

		// Resize if needed
		if (count >= capacity)
			reallocate (count + growStep, true);

		// append keeps keys ascending because id exceeds every earlier id; when not sparse the id
		// is not recorded anywhere.
		if (sparse) rowIndex.append(id, count);

		// Return row index
		count++;
		return size () - 1;
	}

	/**
	 * Works only in sparse mode: the rowIndex entry goes, but the slot's data stays until compact,
	 * and count is unchanged. Every later sort row shifts down by one, which is why callers loop
	 * from the end.
	 */
	public final void removeAt (int sortRow) {

		if (sparse) {
			// The id is kept for applyRemovals only if child links exist.
			if (links != null) pendingRemovals.put(rowIndex.keyAt(sortRow), -1);
			rowIndex.removeAt(sortRow);
		}
	}

	/**
	 * Carries the ids recorded by removeAt into each child table: matching child rows are removed,
	 * with the cascade continuing into that child's own links, or their reference is set to -1.
	 * The id set is cleared only after every link, so all links see all ids.
	 */
	public final void applyRemovals () {

		if (links != null) {

			for (int i = 0; i < links.size(); i++) {
				ChildLink link = links.get(i);

				// Backwards, so removeAt does not shift rows still to be visited.
				for (int k = link.table.size() - 1; k >= 0; k--) {

					if (pendingRemovals.containsKey(link.table.getInt(k, link.position))) {
						if (link.removeMatch)
							link.table.removeAt(k);
						else link.table.setInt(k, link.position, -1);
					}
				}

				// Only a cascade removes child rows; a tree child is then compacted and re-sorted
				// right away.
				if (link.removeMatch) {
					link.table.applyRemovals();
					if (link.table.hasTree) {

						link.table.compact();
						link.table.rebuildOrder();
						link.table.sorter.rebuildIndex ();
					}
				}
			}
			pendingRemovals.clear();
		}
	}

	/**
	 * Slides surviving rows down so the row at sort row k ends up in slot k, then resets every
	 * slot from the new count to capacity. Example: slots 0..3 with slot 1 removed leave entries
	 * valued 0, 2, 3; slot 2 moves to 1, slot 3 to 2, and count becomes 3. sortedRows and
	 * rowPosition are not moved, so rebuildOrder must follow before they are read.
	 */
	public final void compact () {

		// Move the remaining rows to the front of the columns
		if (sparse) {

			int newIndex = 0;
			for (int i = 0; i < count; i++) {

				// The row index is sorted by id, so the kept rows only move down
				if (newIndex < rowIndex.size() && i == rowIndex.valueAt(newIndex)) {

					// Compact primitive values
					for (int column = 0; column < fields.size(); column++) { Field c = fields.get(column);
						// Linked and computed fields have no array to move.
						if (c.linked) continue;
						if (c.computed) continue;

						switch (c.type) {
						case String: ((String [])columns[column])[newIndex] = ((String [])columns[column])[i]; break;
						case Bool: ((byte [])columns[column])[newIndex] = ((byte [])columns[column])[i]; break;
						case Int: ((int [])columns[column])[newIndex] = ((int [])columns[column])[i]; break;
						case Long: ((long [])columns[column])[newIndex] = ((long [])columns[column])[i]; break;
						case Double: ((double [])columns[column])[newIndex] = ((double [])columns[column])[i]; break;
						case Object: ((Object [])columns[column])[newIndex] = ((Object [])columns[column])[i]; break;
						}
					}

					// Compact links
					if (hasParent) {
						// groupRow, ancestors and linkTarget hold ids, not slots, so they stay
						// valid when copied unchanged.
						tree.isLink [newIndex] = tree.isLink [i];
						tree.linkTarget [newIndex] = tree.linkTarget [i];
					}

					if (hasOrder)
						tree.order [newIndex] = tree.order [i];

					if (hasTree) {
						tree.groupRow [newIndex] = tree.groupRow [i];
						for (int j = 0; j < 6; j++)
							tree.ancestors [j][newIndex] = tree.ancestors [j][i];
						tree.depth [newIndex] = tree.depth [i];
						tree.childCount [newIndex] = tree.childCount [i];

						tree.detached [newIndex] = tree.detached [i];
						tree.expanded [newIndex] = tree.expanded [i];

						tree.selected [newIndex] = tree.selected [i];
						tree.finalFlag [newIndex] = tree.finalFlag [i];
					}

					// Points the entry at its new slot; as it is the newIndex-th entry,
					// keyAt(newIndex) is its own id.
					rowIndex.put(rowIndex.keyAt(newIndex), newIndex);
					newIndex++;
				}
			}

			// Reset several trailing bytes
			count = newIndex;
			// Clears the slots freed by compaction so addRow later finds defaults there.
			for (int column = 0; column < fields.size(); column++) { Field c = fields.get(column);
				if (c.linked) continue;
				if (c.computed) continue;

				switch (c.type) {
				case Int: Arrays.fill(c.intValues, count, capacity, c.defaultInt); break;
				case Long: Arrays.fill(c.longValues, count, capacity, c.defaultLong); break;
				case Bool: Arrays.fill(c.boolValues, count, capacity, (byte) 0); break;
				case Double: Arrays.fill(c.doubleValues, count, capacity, 0.0); break;
				case String: Arrays.fill(c.stringValues, count, capacity, c.defaultString); break;
				case Object: Arrays.fill(c.objectValues, count, capacity, null); break;
				}
			}
		}

		// Reset empty links
		clearTail();
	}

	/**
	 * Resets order and tree slots from count to capacity to the values reallocate starts with: -1
	 * for ids and order, 0 for depth, counts and flags, and 1 for detached.
	 */
	private void clearTail () {

		if (hasParent) {
    		Arrays.fill(tree.isLink, count, capacity, (byte) 0);
    		Arrays.fill(tree.linkTarget, count, capacity, -1);
    	}

    	if (hasOrder) Arrays.fill(tree.order, count, capacity, -1);

    	if (hasTree) {
    		Arrays.fill(tree.groupRow, count, capacity, -1);
    		for (int i = 0; i < 6; i++)
    			Arrays.fill(tree.ancestors[i], count, capacity, -1);

    		Arrays.fill(tree.depth, count, capacity, 0);
    		Arrays.fill(tree.childCount, count, capacity, 0);
    		Arrays.fill(tree.detached, count, capacity, (byte) 1);
    		Arrays.fill(tree.expanded, count, capacity, (byte) 0);
    		Arrays.fill(tree.selected, count, capacity, (byte) 0);
    		Arrays.fill(tree.finalFlag, count, capacity, (byte) 0);
    	}
	}

	/**
	 * Live rows: the rowIndex entries in sparse mode, otherwise count.
	 */
	public final int size () { return sparse ? rowIndex.size() : count; }
	public final int getCapacity () { return capacity; }

	// Returns the order value for inserting at the anchor
	public final int positionOf (int sortRow, ColumnTable.Anchor anchor) {

		// Gives an order value at which a new row sorts at the anchor. Before takes the row's own
		// order, which setOrder then pushes up; After takes its order plus one, Begin one below
		// the first sorted row, and End one above the last.
		int index = -1;

		switch (anchor) {
		case After: index = orderAfter (sortRow); break;
		case Begin: index = firstOrder(); break;
		case Before: index = orderOf (sortRow); break;
		case End: index = nextOrder (); break;
		}

		return index;
	}

	/**
	 * Begin and End use the row with rowId: just after it, or after its last descendant.
	 */
	public final int positionOfRow (int sortRow, int rowId, ColumnTable.Anchor anchor) {

		// index is the sort row of rowId, negative when absent, in which case orderAfter falls
		// back to nextOrder. Before gives the order after the anchor row when sortRow is that row,
		// otherwise the order of sortRow.
		int index = findIndex (rowId);

		switch (anchor) {
		case Begin: return orderAfter (index);
		case Before: return index == sortRow ? orderAfter (index) : orderOf (sortRow);
		case End: return orderAfter (findLastDescendant (index));
		case After: return orderAfter (sortRow);
		}

		return -1;
	}

	/**
	 * Walks the sorted list from the row's position while the next row has this row as its
	 * ancestor at this row's depth, returning the last such sort row, or the row itself when it
	 * has none. Example: sorted R, C, G, S with C and G under R stops at S and returns G. Reaching
	 * the end returns the last sorted row; a negative row gives -1.
	 */
	public final int findLastDescendant (int row) {

		int last = -1;
		if (row >= 0) {

			int parent = rowIndex.keyAt(row);
			int level = tree.depth[toColumnIndex(row)];

			for (int i = tree.rowPosition[row] + 1, count = size (); i < count; i++)
				if (tree.ancestors[level][toColumnIndex (tree.sortedRows[i])] != parent) return tree.sortedRows[i - 1];

			last = tree.sortedRows[size () - 1];
		}

		return last;
	}

	/**
	 * Same walk as findLastDescendant, returning the largest depth among the row and its
	 * descendants; that is the row's own depth when it has none.
	 */
	public final int findMaxDepth (int row) {

		int parent = rowIndex.keyAt(row);
		int level = tree.depth[toColumnIndex (row)];

		int maxDepth = level;
		for (int i = tree.rowPosition[row] + 1, count = size (); i < count; i++) {

			int next = tree.sortedRows[i];
			if (tree.ancestors[level][toColumnIndex (next)] != parent) break;

			// And move to the maximum tree depth found
			if (maxDepth < tree.depth[toColumnIndex(next)])
				maxDepth = tree.depth[toColumnIndex(next)];
		}

		return maxDepth;
	}

	/**
	 * Sort row offset + 1 places after current in sorted order, so offset 0 gives the next row;
	 * the position must stay inside sortedRows.
	 */
	public final int rowOffset (int current, int offset) { return tree.sortedRows[tree.rowPosition[current] + 1 + offset]; }
	/**
	 * Removes every row whose sorted position lies between row and its last descendant, then
	 * refreshes the former group.
	 */
	public final void removeSubtree (int row) {

		// Positions and the parent id are read before any removal, because removeAt shifts sort
		// rows and updateAfterRemove re-sorts.
		int last = tree.rowPosition[findLastDescendant (row)];
		int first = tree.rowPosition[row];
		int group = tree.groupRow[toColumnIndex (row)];

		// Remove all subitems
		for (int i = size () - 1; i >= 0; i--) { int current = tree.rowPosition[i];
			// i runs from the end, so removeAt leaves the lower sort rows, and the rowPosition
			// entries read for them, where they were.
			if (current >= first && current <= last) removeAt (i);
		}

		// Cleanup ancestors
		updateAfterRemove(group);
	}

	/**
	 * Removes the subtree of every link row whose target id no longer exists in this table; only
	 * for sparse parent tables.
	 */
	public final void pruneOrphans () {

		if (hasParent && sparse) {
			for (int i = size() - 1; i >= 0; i--) {
				int columnRow = rowIndex.valueAt(i);
				if (columnRow >= 0 && tree.isLink [columnRow] == 1) {
					int linkRow = tree.linkTarget[columnRow];
					// removeSubtree compacts and re-sorts, so the scan restarts from the new last
					// row: i is set to size() and the loop's decrement follows.
					if (rowIndex.get(linkRow, -1) < 0) { removeSubtree (i); i = size(); }
				}
			}
		}
	}

	/**
	 * Compacts and re-sorts after removals, then keeps the group expanded only if some descendant
	 * is deeper than the group itself; a gone or negative group id changes no flag.
	 */
	public final void updateAfterRemove (int groupRowKey) {

		compact ();
		rebuildOrder ();

		// Keep the group expanded only while it still has deeper rows
		int group = rowIndex.indexOfKey(groupRowKey);
		if (hasTree && group >= 0) {
			int max = findMaxDepth (group);
			int columnRow = toColumnIndex (group);
			tree.expanded [columnRow] = (byte) ((max > tree.depth [columnRow]) ? 1 : 0);
		}
	}

	/**
	 * Opens a gap at order by raising every order value at or above it by one, then gives the row
	 * that value. Example: other rows at orders 0, 1, 2 and setOrder(row, 1) leave them at 0, 2, 3
	 * with the row at 1.
	 */
	public final void setOrder (int sortRow, int order) {

		int rows = size ();
		for (int i = 0; i < rows; i++) {
			if (tree.order [toColumnIndex (i)] >= order)
				tree.order [toColumnIndex (i)] = tree.order [toColumnIndex (i)] + 1;
		}

		tree.order [toColumnIndex (sortRow)] = order;
	}

	/**
	 * One above the order of the last sorted row; 0 for an empty table, and size minus one when
	 * that sortedRows entry is -1.
	 */
	public final int nextOrder () {

		int v = 0, s = size ();
		if (s > 0) {
			int last = tree.sortedRows[s - 1];
			v = last >= 0 ? tree.order [toColumnIndex (last)] + 1 : s - 1;
		}

		return v;
	}

	/**
	 * One below the order of the first sorted row, so it can be negative: a first order of 0 gives
	 * -1; an empty table gives 0.
	 */
	public final int firstOrder () {

		int v = 0;
		if (size () > 0) {
			int first = tree.sortedRows[0];
			v = first >= 0 ? tree.order [toColumnIndex (first)] - 1 : 0;
		}

		return v;
	}

	/**
	 * A row outside 0..size()-1, such as -1, maps to firstOrder, that is, the start.
	 */
	public final int orderOf (int row) {

		int index = -1;
		if (row >= 0 && row < size ())
			index = tree.order [toColumnIndex (row)]; else
		    	index = firstOrder ();

		return index;
	}

	/**
	 * A row outside range maps to nextOrder, that is, the end.
	 */
	public final int orderAfter (int row) {

		int index = -1;
		if (row >= 0 && row < size ())
	 	   index = tree.order [toColumnIndex (row)] + 1; else
	 		   index = nextOrder ();

		return index;
	}

	/**
	 * Scans from the last sort row down and returns the highest match other than except, using
	 * getString so linked and computed fields work too; -1 when none. text must be non-null, while
	 * null cells never match.
	 */
	public final int findDuplicate (int column, String text, int except) {

		for (int i = size () - 1; i >= 0; i--)
			// Verify the value
			if (i != except && text.equals(getString(i, column)))
				return i;

		return -1;
	}

	public final boolean hasDuplicate (int column, String text, int except) { return findDuplicate (column, text, except) >= 0; }

	/**
	 * Setters and adders write the raw array at resolveIndex, so on a link row they change the
	 * target row. They work only on stored fields: a linked or computed field has a null column
	 * entry, and indexing it throws.
	 */
	public final void addInt (int sortRow, int fieldIndex, int value) {
		((int [])columns[fieldIndex])[resolveIndex(sortRow)] += value;
	}

	public final void setInt (int sortRow, int fieldIndex, int value) {
		((int [])columns[fieldIndex])[resolveIndex(sortRow)] = value;
	}

	/**
	 * Fills every slot up to capacity, not only live rows; fillBool and clearDouble do the same.
	 */
	public final void fillInt (int fieldIndex, int value) {
		Arrays.fill(((int [])columns[fieldIndex]), value);
	}

	public final void setBool (int sortRow, int fieldIndex, boolean tf) {
		((byte [])columns[fieldIndex])[resolveIndex(sortRow)] = (byte) (tf ? 1 : 0);
	}

	public final boolean toggleBool (int sortRow, int fieldIndex) {
		// XOR with 1 flips a stored 0 to 1 and back; the result is the new state.
		return (((byte [])columns[fieldIndex])[resolveIndex(sortRow)] ^= 1) == 1 ;
	}

	public final void fillBool (int fieldIndex, boolean value) {
		Arrays.fill(((byte [])columns[fieldIndex]), (byte) (value ? 1 : 0));
	}

	public final void addDouble (int sortRow, int fieldIndex, double value) {
		((double [])columns[fieldIndex])[resolveIndex(sortRow)] += value;
	}

	public final void setDouble (int sortRow, int fieldIndex, double value) {
		((double [])columns[fieldIndex])[resolveIndex(sortRow)] = value;
	}

	public final void clearDouble (int fieldIndex) {
		Arrays.fill(((double [])columns[fieldIndex]), 0.0);
	}

	public final void setString (int sortRow, int fieldIndex, String value) {
		((String [])columns[fieldIndex])[resolveIndex(sortRow)] = value;
	}

	public final void setLong (int sortRow, int fieldIndex, long value) {
		((long [])columns[fieldIndex])[resolveIndex (sortRow)] = value;
	}

	public final void setObject (int sortRow, int fieldIndex, java.lang.Object value) {
		((java.lang.Object [])columns[fieldIndex])[resolveIndex (sortRow)] = value;
	}

	/**
	 * Stored fields read their slot; linked fields read the link table's int array at the resolved
	 * slot and give -1 when the id is missing there.
	 */
	public final int getInt (int sortRow, int fieldIndex) {

    	Field f = fields.get(fieldIndex);

    	int v = -1;
    	if (!f.linked) v = ((int [])columns[fieldIndex])[resolveIndex(sortRow)]; else
    	if (f.computed) { ColumnTable.StatementBinding binding = f.binding;
    		// A computed Int field returns the linkIndex of a field picked through the binding's
    		// FieldTable. With bool column 14 set, int column 31 indexes the fields of the owner's
    		// dataModel.table; otherwise int column 1 indexes the owner's dataTable.
    		if (binding.source.getBool(sortRow, 14))
    			v = binding.source.getOwner().dataModel.table.fields.get(binding.source.getInt(sortRow, 31)).linkIndex;
    		else v = binding.source.getOwner().dataTable.fields.get(binding.source.getInt(sortRow, 1)).linkIndex;
    	} else {

			int linkRow = findLinkedValueIndex(f, sortRow);
			if (linkRow >= 0)
				v = ((int [])f.linkTable.columns[f.linkColumn])[linkRow];
		}

		return v;
	}

	/**
	 * Computed fields ask filter; linked fields call the link table's getBool with its sort row,
	 * so a link to another linked or computed field resolves through. A missing id gives false.
	 */
	public final boolean getBool (int sortRow, int fieldIndex) {

    	Field f = fields.get(fieldIndex);

    	boolean v = false;
    	if (!f.linked) v = ((byte []) columns[fieldIndex])[resolveIndex(sortRow)] == 1; else
    	if (f.computed) v = f.filter.matches(sortRow); else {

			int linkRow = findLinkedIndex(f, sortRow);
			if (linkRow >= 0)
				v = f.linkTable.getBool(linkRow, f.linkColumn);
		}

		return v;
	}

	/**
	 * Like getBool but returns the stored byte, which setBool and toggleBool keep at 0 or 1; 0 for
	 * a missing link.
	 */
	public final byte getByte (int sortRow, int fieldIndex) {

    	Field f = fields.get(fieldIndex);

    	byte v = 0;
    	if (!f.linked) v = ((byte []) columns[fieldIndex])[resolveIndex(sortRow)]; else
    	if (f.computed) v = (byte) (f.filter.matches(sortRow) ? 1 : 0); else {

			int linkRow = findLinkedIndex (f, sortRow);
			if (linkRow >= 0)
				v = f.linkTable.getByte(linkRow, f.linkColumn);
		}

		return v;
	}

	public final double getDouble (int sortRow, int fieldIndex) {

    	Field f = fields.get(fieldIndex);

    	// -1.0 for a missing link; a computed field's objectSource must return a Double, which the
    	// cast unboxes.
    	double v = -1.0;
    	if (!f.linked) v = ((double []) columns[fieldIndex])[resolveIndex (sortRow)]; else
    	if (f.computed) v = (Double) f.objectSource.value (sortRow); else {

			int linkRow = findLinkedValueIndex (f, sortRow);
			if (linkRow >= 0)
				v = ((double [])f.linkTable.columns[f.linkColumn])[linkRow];
		}

		return v;
	}

	public final String getString (int sortRow, int fieldIndex) {

    	Field f = fields.get(fieldIndex);

    	String v = "";
    	if (!f.linked) v = ((String [])columns[fieldIndex])[resolveIndex (sortRow)]; else
    	if (f.computed) v = f.textSource.text(sortRow, false, false); else {

    		// Unlike the other linked getters, this one goes through getInt and the link table's
    		// getString, so both the id column and the linked column may themselves be linked or
    		// computed; a missing id gives the empty string.
    		int linkRow = getInt(sortRow, f.linkIndex);
    		linkRow = f.linkTable.rowIndex.indexOfKey(linkRow);

			if (linkRow >= 0)
				v = f.linkTable.getString(linkRow, f.linkColumn);
		}

		return v;
	}

	/**
	 * Same sources as getString, but multiLine and showParams are passed on to a computed field's
	 * textSource, and a linked field reads the link table's stored String array directly.
	 */
	public final String getText (int sortRow, int fieldIndex, boolean multiLine, boolean showParams) {

		Field f = fields.get(fieldIndex);

		String v = "";
		if (!f.linked)
			v = ((String [])columns[fieldIndex])[resolveIndex (sortRow)]; else

		if (f.computed) {

	    	v = f.textSource.text(sortRow, multiLine, showParams);
	    } else {

			int linkRow = findLinkedValueIndex (f, sortRow);
			if (linkRow >= 0)
				v = ((String []) f.linkTable.columns[f.linkColumn])[linkRow];
		}

		return v;
	}

	/**
	 * 0 for a missing link; a computed field's source must return a Long.
	 */
	public final long getLong (int sortRow, int fieldIndex) {

    	Field f = fields.get(fieldIndex);

    	long v = 0;
    	if (!f.linked) v = ((long [])columns[fieldIndex])[resolveIndex (sortRow)]; else
    	if (f.computed) v = (Long) f.objectSource.value (sortRow); else {

			int linkRow = findLinkedValueIndex (f, sortRow);
			if (linkRow >= 0)
				v = ((long [])f.linkTable.columns[f.linkColumn])[linkRow];
		}

		return v;
	}

	public final java.lang.Object getObject (int sortRow, int fieldIndex) {

    	Field f = fields.get(fieldIndex);

    	// A missing link yields the boxed Integer 0, not null.
    	java.lang.Object v = 0;
    	if (!f.linked) v = ((java.lang.Object [])columns[fieldIndex])[resolveIndex (sortRow)]; else
    	if (f.computed) v = f.objectSource.value (sortRow); else {

			int linkRow = findLinkedValueIndex (f, sortRow);
			if (linkRow >= 0)
				v = ((java.lang.Object [])f.linkTable.columns[f.linkColumn])[linkRow];
		}

		return v;
	}

	/**
	 * Formats to two decimals with at least one whole digit. The value is rounded to cents and
	 * digits are appended least significant first, with the separator after the second, then
	 * reversed. Example: 3.456 rounds to 346, builds 6, 4, separator, 3 and reverses to 3.46; -0.5
	 * gives 50, then 0, 5, separator and a padded 0, so -0.50.
	 */
	public static final String formatDecimal (double value) {

		formatBuffer.setLength(0);

	  // Work with absolute value
      boolean negative = false;
      if (value < 0.0) {
    	  negative = true;
          value = -value;
      }

      int cents = (int)Math.round(100 * value);

      // The length test pads with zeros until there are two decimals, the separator and one whole
      // digit.
      while (formatBuffer.length() < 4 || cents != 0) {
    	  formatBuffer.append((char) ('0' + cents % 10));
          cents /= 10;
          if (formatBuffer.length() == 2) formatBuffer.append(decimalSeparator);
      }

      formatBuffer.reverse();
      if (negative) formatBuffer.insert(0, '-');

      return formatBuffer.toString();
	}

	/**
	 * With trim, rounds to decPlaces decimals and writes at least decPlaces + 2 characters digit
	 * by digit like formatDecimal: 1.5 with 2 places gives 150, then 0, 5, separator, 1, reversed
	 * to 1.50. Without trim only the truncated whole part is written, so 3.9 gives 3 and decPlaces
	 * is ignored.
	 */
	public static final String formatFixed (double value, boolean trim, int decPlaces) {

		formatBuffer.setLength(0);

	    // Work with absolute value
		boolean negative = false;
        if (value < 0.0) {
        	negative = true;
            value = -value;
        }

        if (trim) {

        	long scaled = Math.round(Math.pow(10, decPlaces) * value);
            while (formatBuffer.length() < (decPlaces + 2) || scaled != 0) {
            	formatBuffer.append((char) ('0' + scaled % 10));
                scaled /= 10;
                // The separator follows the decPlaces-th digit, so after reversal it sits before
                // the fractional digits.
                if (formatBuffer.length() == decPlaces) formatBuffer.append(decimalSeparator);
            }
            
            formatBuffer.reverse();
        } else {

        	int out = (int) value;
            do {
            	formatBuffer.append((char) ('0' + out % 10));
                out /= 10;
            } while (out != 0);
            formatBuffer.reverse();
        } 

        if (negative) formatBuffer.insert(0, '-');
        return formatBuffer.toString();
	}

	/**
	 * Writes dd.mm.yy, or dd.mm.yyyy when fullYear is set, into the given buffer after clearing
	 * it.
	 */
	public static final void formatDateInto(long time, boolean fullYear, StringBuilder formatBuffer) {

        // Uses the default time zone's calendar; MONTH counts from 0, hence the +1 below. Each
        // component is written as two digits, so day 5 becomes 05.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // Format numbers
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH) + 1;

        int year = calendar.get(Calendar.YEAR) % 100;
		formatBuffer.setLength(0);

		// Put components
		formatBuffer.append((char) ('0' + day / 10));
		formatBuffer.append((char) ('0' + day % 10));
		formatBuffer.append('.');
		formatBuffer.append((char) ('0' + month / 10));
		formatBuffer.append((char) ('0' + month % 10));
		formatBuffer.append('.');

		if (fullYear) {

			// The century digits precede the two-digit year, giving four digits for years 1000 to
			// 9999.
			int century = calendar.get(Calendar.YEAR) / 100;
			formatBuffer.append((char) ('0' + century / 10));
			formatBuffer.append((char) ('0' + century % 10));
		}

		formatBuffer.append((char) ('0' + year / 10));
		formatBuffer.append((char) ('0' + year % 10));

		return;
	}

	/**
	 * Uses the shared static buffer, so the string must be taken before another static format
	 * call; the year has four digits.
	 */
	public static final String formatDate (long time) {
		
		formatDateInto(time, true, formatBuffer);
		return formatBuffer.toString();
	}

	/**
	 * Writes hh:mm in 24-hour form into the caller's buffer after clearing it; a time of 0 or less
	 * gives --:-- instead.
	 */
	public static final void formatTimeInto(long time, StringBuilder formatBuffer) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        int minutes = calendar.get(Calendar.MINUTE);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);

		formatBuffer.setLength(0);

		// Put components
		if (time > 0) {

			formatBuffer.append((char) ('0' + hours / 10));
			formatBuffer.append((char) ('0' + hours % 10));
		}
		else {

			formatBuffer.append('-');
			formatBuffer.append('-');
		}

		formatBuffer.append(':');

		// Put components
		if (time > 0) {

			formatBuffer.append((char) ('0' + minutes / 10));
			formatBuffer.append((char) ('0' + minutes % 10));
		}
		else {

			formatBuffer.append('-');
			formatBuffer.append('-');
		}

		return;
	}

	/**
	 * Writes dd.mm.yy hh:mm:ss, with a two-digit year and 24-hour clock, into the caller's buffer
	 * and returns its content.
	 */
	public static final String formatDateTime (long time, StringBuilder formatBuffer) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

		// Format numbers
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1;

		int year = calendar.get(Calendar.YEAR) % 100;
		formatBuffer.setLength(0);

		// Put components
		formatBuffer.append((char) ('0' + day / 10));
		formatBuffer.append((char) ('0' + day % 10));
		formatBuffer.append('.');
		formatBuffer.append((char) ('0' + month / 10));
		formatBuffer.append((char) ('0' + month % 10));
		formatBuffer.append('.');
		formatBuffer.append((char) ('0' + year / 10));
		formatBuffer.append((char) ('0' + year % 10));
		formatBuffer.append(' ');

		int seconds = calendar.get(Calendar.SECOND);
		int minutes = calendar.get(Calendar.MINUTE);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);

		// Put components
		formatBuffer.append((char) ('0' + hours / 10));
		formatBuffer.append((char) ('0' + hours % 10));
		formatBuffer.append(':');
		formatBuffer.append((char) ('0' + minutes / 10));
		formatBuffer.append((char) ('0' + minutes % 10));
		formatBuffer.append(':');
		formatBuffer.append((char) ('0' + seconds / 10));
		formatBuffer.append((char) ('0' + seconds % 10));

		return formatBuffer.toString();
	}

    /**
     * Writes the first count values big-endian, the ByteBuffer default that readInts expects; the
     * array may be longer than count.
     */
    private void writeInts (OutputStream s, int [] data) throws IOException {

        ByteBuffer buffer = ByteBuffer.allocate(count * 4);
        buffer.asIntBuffer().put(data, 0, count);
        s.write(buffer.array());
    }

    /**
     * Writes the first count bytes unchanged.
     */
    private void writeBytes (OutputStream s, byte [] data) throws IOException {

        ByteBuffer buffer = ByteBuffer.allocate(count);
        buffer.put(data, 0, count);
        s.write(buffer.array());
    }

    // Compact and save data
    public final void save (OutputStream s) throws IOException {

    	// Compaction makes slots 0..count-1 exactly the live rows and count equal to the rowIndex
    	// size, so every array below is written with count entries.
    	compact();

    	int i;
        // o writes straight through to s without buffering of its own, so calls on o and direct
        // writes on s land in the stream in program order.
        DataOutputStream o = new DataOutputStream(s);

        // Write the name
        byte [] b = tableName.getBytes("UTF-8");
        // Name: a short length, then the UTF-8 bytes; load reads at most 256 of them.
        o.writeShort(b.length);
        s.write(b);

        // Write the basic properties
        o.writeBoolean(sparse);
        o.writeBoolean(hasParent);
        o.writeBoolean(hasOrder);
        o.writeBoolean(hasTree);
         
        // load reads the flags, capacity and count in this order and sizes its arrays by capacity.
        o.writeInt(capacity);
        o.writeInt(count);
        
        // Save row index
        if (sparse)
            for (i = 0; i < count; i++) {
            
                // Id and slot pairs; after compaction ids are ascending, so load can append them
                // and take nextId from the last.
                o.writeInt(rowIndex.keyAt(i));
                o.writeInt(rowIndex.valueAt(i));
            }
        
        // Save drop-down links
        if (hasParent) {
            // Tree arrays follow in a fixed order, each present only when its flag is set; load
            // reads them in the same order.
            writeBytes(s, tree.isLink);
            writeInts(s, tree.linkTarget);
        }
        
        // Save order data
        if (hasOrder) {

            writeInts(s, tree.order);
        }

        if (hasTree) {

            // The level count written next lets load accept streams with more or fewer levels.
            writeInts(s, tree.groupRow);

            // Save levels
            o.writeShort(6);
            for (i = 0; i < 6; i++)
                writeInts(s, tree.ancestors[i]);

            writeInts(s, tree.depth);
            writeInts(s, tree.childCount);

            writeBytes(s, tree.detached);
            writeBytes(s, tree.expanded);

            writeBytes(s, tree.selected);
            writeBytes(s, tree.finalFlag);

            // compact does not touch sortedRows or rowPosition, so these hold the values from the
            // last rebuildOrder.
            writeInts(s, tree.sortedRows);
            writeInts(s, tree.rowPosition);
        }
        
        // Write column values
		short writtenColumns = 0;

		// Enumerate columns being written
		for (i = 0; i < fields.size(); i++)
			if (!fields.get(i).hidden && !fields.get(i).linked && !fields.get(i).computed) writtenColumns++;

		// Write column count, must be synced
		o.writeShort(writtenColumns);

		// Write columns
		for (i = 0; i < fields.size(); i++) {
			// This filter must stay the same as in the counting loop above, since load reads
			// exactly the written number of columns; hidden, linked and computed fields are not
			// written.
			if (!fields.get(i).hidden && !fields.get(i).linked && !fields.get(i).computed) {

				// Column name
				b = fields.get(i).name.getBytes("UTF-8");
				o.writeShort(b.length);
				s.write(b);

				// Испускает тип колонки
				o.writeShort(fields.get(i).type.ordinal());

				// Write std values
				switch (fields.get(i).type) {
				// Numeric columns are raw big-endian arrays of count values following the type
				// ordinal; Object columns get no values at all.
				case Double: {
                    ByteBuffer buffer = ByteBuffer.allocate(count * 8);
                    buffer.asDoubleBuffer().put(fields.get(i).doubleValues, 0, count);
                    s.write(buffer.array());
                }
                break;
                case Long: {
                    ByteBuffer buffer = ByteBuffer.allocate(count * 8);
                    buffer.asLongBuffer().put(fields.get(i).longValues, 0, count);
                    s.write(buffer.array());
                }
                break;
				case Int: {
				    ByteBuffer buffer = ByteBuffer.allocate(count * 4);
				    buffer.asIntBuffer().put(fields.get(i).intValues, 0, count);
                    s.write(buffer.array());
                }
				break;
				case Bool: {
                    ByteBuffer buffer = ByteBuffer.allocate(count);
                    buffer.put(fields.get(i).boolValues, 0, count);
                    s.write(buffer.array());
                }
				break;

				case String: {
					String [] content = (String []) columns[i];
					for (int from = 0; from < count; from++) {
						if (content [from] != null) {

							// Write string including length; a length too long for a short is -2
							// followed by the length as an int
							b = content [from].getBytes("UTF-8");
							// Length -1 marks null; more than Short.MAX_VALUE bytes is written as
							// -2 and then an int, e.g. 40000 bytes become -2 and 40000.
							if (b.length <= Short.MAX_VALUE) o.writeShort(b.length); else { o.writeShort(-2); o.writeInt(b.length); }
							s.write(b);
						} else {

							// We use the NULL as zero-truncated len
							o.writeShort(-1);
						}
					}
				}
				break;
				}
			}
		}

		// Service table in stand-alone mode
        if (persisting) saveToFile ();

        // ----------------------------
        // Save sort and filter data
        // ----------------------------
        DataOutputStream out = new DataOutputStream(s);
        
		// Save properties
		out.writeBoolean(sorter.truncated);
		out.writeInt(sorter.depth);

		// Sorter state follows the table data; this layout, with the range and the per-row arrays,
		// is what load reads when version is 3 or more.
		out.writeInt(sorter.anchorRow);
		out.writeInt(sorter.rangeStart);
		out.writeInt(sorter.rangeEnd);

		// A visibleCount of -1 marks no mapping, and nothing more is written.
		out.writeInt(sorter.visibleCount);

		// Save MAPPING
		if (sorter.visibleCount >= 0) {
			sorter.ensureCapacity();

			// The valid records count
			RowFilterSort.writeInts(s, sorter.sortedRows, sorter.visibleCount);

			// The per-row arrays hold size() entries of the sorter's table and are written only
			// when it has rows, matching load's check.
			if (sorter.table.size() > 0) {

				RowFilterSort.writeInts(s, sorter.rowPositions, sorter.table.size());
				RowFilterSort.writeBytes(s, sorter.matchFlags, sorter.table.size());
				RowFilterSort.writeBytes(s, sorter.visibleFlags, sorter.table.size());
			}
		}
    }

    /**
     * Reads count big-endian ints into an array of capacity length; slots past count stay 0 until
     * clearTail or an explicit fill sets their default.
     */
    private int [] readInts (InputStream s) throws IOException {

    	int [] values = null;
        ByteBuffer buffer = ByteBuffer.allocate(count * 4);
        s.read(buffer.array(), 0, buffer.capacity());

        IntBuffer ib = buffer.asIntBuffer();
        values = new int [capacity];
        ib.get(values, 0, count);

	    return values;
    }

    /**
     * Same as readInts for single bytes.
     */
    private byte [] readBytes (InputStream s) throws IOException {

    	byte [] values = null;
        ByteBuffer buffer = ByteBuffer.allocate(count);
        s.read(buffer.array(), 0, buffer.capacity());

        values = new byte [capacity];
        buffer.get(values, 0, count);

	    return values;
    }

    /* ------------------------------------- LOADING ------------------------------------- */

	public final void load (InputStream s, int version) throws IOException {

         // Reads a stream written by save. version selects older layouts: version 1 has one extra
         // tree byte array, versions below 2 lack the sorter's per-row arrays, and versions below
         // 3 lack the range, which then becomes -1.
         DataInputStream o = new DataInputStream (s);
						
		// Read the name first
        int len = Math.min(o.readShort(), 256);

        byte [] b = new byte [len];
        o.read(b);
        tableName = new String (b, "UTF-8");

        // Read flags
        sparse = o.readBoolean();
        hasParent = o.readBoolean();
        hasOrder = o.readBoolean();
        hasTree = o.readBoolean();
        
        // Capacity and count replace the current values, so every array built below has the stored
        // capacity.
        capacity = o.readInt();
        count = o.readInt();

        // Не перезатираем удачно загруженные данные
    	if (columns == null) setCapacity(capacity);
    	
        // Read row id table
        if (sparse) {

            // setCapacity above runs only on the first load, creating rowIndex, the tree arrays
            // and the six ancestor arrays that the reads below fill; later loads replace them
            // piece by piece.
            int pos1, pos2;
            // Pairs come back in ascending id order, so append keeps rowIndex ordered; nextId
            // becomes the last id plus one, or 0 when empty.
            rowIndex = new SparseIntArray (capacity);
            for (int i = 0; i < count; i++) {
            
                pos1 = o.readInt(); 
                pos2 = o.readInt();
                
                rowIndex.append(pos1, pos2);
            }

            // Поиск id для обновления
            if (rowIndex.size() > 0)
            	nextId = rowIndex.keyAt (count - 1) + 1;
            else nextId = 0;
        }
    
        // Read drop-down links
        if (hasParent) {
            // Each read must match the order save used for its flag.
            tree.isLink = readBytes(s);
            tree.linkTarget = readInts(s);
        }
        
        // Read сортировку
        if (hasOrder) tree.order = readInts(s);
        
        if (hasTree) {

            tree.groupRow = readInts(s);
           
            // Only the first six stored levels are kept; extra ones are read and dropped, and
            // missing ones become arrays of -1.
            int parentCount = o.readShort();
            for (int i = 0; i < Math.min(parentCount, 6); i++)
            	tree.ancestors[i] = readInts(s);
            
            // Read extra incoming array
            if (parentCount > 6) {
            	for (int i = 6; i < parentCount; i++)
            		readInts(s);
            } else if (parentCount < 6) {
            	for (int i = parentCount; i < 6; i++) {
            		tree.ancestors[i] = new int [capacity];
            		Arrays.fill(tree.ancestors[i], -1);
            	}
            }

            tree.depth = readInts(s);
            tree.childCount = readInts(s);

            tree.detached = readBytes(s);
            tree.expanded = readBytes(s);
            tree.selected = readBytes(s);
            tree.finalFlag = readBytes(s);
            
            // Version 1 stores one more byte array here
            if (version == 1) readBytes(s);

            tree.sortedRows = readInts(s);
            tree.rowPosition = readInts(s);
        }
        
        // readInts and readBytes leave the slots past count at 0, but order, groupRow, ancestors
        // and linkTarget need -1 there, and detached needs 1.
        clearTail();

        // Read columns
        int i, columns = o.readShort();
        
		// Every field starts unloaded; the loop below marks those found in the stream.
		for (i = 0; i < fields.size(); i++) {
			fields.get(i).loaded = false;
		}
        
        // Linked and computed fields keep a null entry; stored fields not matched get theirs from
        // the loop after the reading.
        this.columns = new Object [fields.size ()];
    
        // Read column data and type
        for (int loadedColumn = 0; loadedColumn < columns; loadedColumn++) {
        
        	// Read column name
            len = Math.min(o.readShort(), 256);

            b = new byte [len];
            o.read(b);
            String name = new String(b, "UTF-8");
            
            // Read column type
            short type = o.readShort();
            
            Field substituteColumn;
            long skip = 0;
            // A stored column is skipped when no field has that exact name, its type ordinal
            // differs, or the field is linked, computed or hidden; its bytes are then skipped by
            // type so the next column starts in the right place.
            if (null == (substituteColumn = fieldsByName.get(name)) ||

            		// Type mismatch
            		substituteColumn.type.ordinal() != type ||
            		substituteColumn.linked ||
            		substituteColumn.computed ||
            		substituteColumn.hidden) {

            	// Skip sizes: count bytes for Bool, 4 per value for Int, 8 for Long and Double;
            	// Object columns stored no values and skip nothing.
            	switch (FieldType.values()[type]) {
            	case Bool: skip = count; break;
            	case Int: skip = count * 4; break;
            	case Long: skip = count * 8; break;
            	case Double: skip = count * 8; break;
            	case String:

            		// Each stored string is a short length (-2 and an int for a long one) followed
            		// by that many bytes; a length of -1 marks null and skips nothing.
            		for (int j = 0; j < count; j++) {
            			len = o.readShort();
            			if (len == -2) len = o.readInt();
            			while (len > 0) len -= s.skip(len);
            	}
            	break;
            	}

            	while (skip > 0) skip -= s.skip(skip);
            	continue;
            }
        
            // Read column type and size  
            substituteColumn.loaded = true;
            // i now names the field's own index, which may differ from the stored column's
            // position.
            i = substituteColumn.index;
           
            // Read std values
            switch (substituteColumn.type) {
            case Double: {
            
                ByteBuffer buffer = ByteBuffer.allocate(count * 8);		            
                s.read(buffer.array(), 0, buffer.capacity());
                DoubleBuffer db = buffer.asDoubleBuffer();
                // Each array is allocated at the loaded capacity, and only its first count slots
                // are read. Double and Bool tails stay 0, which are their defaults; Int, Long and
                // String tails are filled with the field defaults.
                this.columns[i] = substituteColumn.doubleValues = new double [capacity];
                db.get((double[]) this.columns[i], 0, count);
            }
            break;

            case Long: {
            
                ByteBuffer buffer = ByteBuffer.allocate(count * 8);
                s.read(buffer.array(), 0, buffer.capacity());
                LongBuffer lb = buffer.asLongBuffer();
                this.columns[i] = substituteColumn.longValues = new long [capacity];
                lb.get((long[]) this.columns[i], 0, count);
                Arrays.fill(substituteColumn.longValues, count, capacity, substituteColumn.defaultLong);
            }
            break;

            case Int: {
            
                ByteBuffer buffer = ByteBuffer.allocate(count * 4);		            
                s.read(buffer.array(), 0, buffer.capacity());
                IntBuffer ib = buffer.asIntBuffer();
                this.columns[i] = substituteColumn.intValues = new int [capacity];
                ib.get((int[]) this.columns[i], 0, count);
                Arrays.fill(substituteColumn.intValues, count, capacity, substituteColumn.defaultInt);
            }
            break;

            case Bool: {
            
            	ByteBuffer buffer = ByteBuffer.allocate(count);
                s.read(buffer.array(), 0, buffer.capacity());
                this.columns[i] = substituteColumn.boolValues = new byte [capacity];
                buffer.get((byte[]) this.columns[i], 0, count);
            }
            break;

            case String: {
            
                this.columns[i] = substituteColumn.stringValues = new String [capacity];
                String [] content = (String []) this.columns[i];
                Arrays.fill(content, count, capacity, substituteColumn.defaultString);

                for (int k = 0; k < count; k++) {
                    len = o.readShort();
                    if (len == -2) len = o.readInt();
                    
                    // NULL значение
                    if (len < 0) { content [k] = null; continue; }
                    
                    // Читаем строку размером len
                    b = new byte [len];
                    o.read(b);
                    
                    content [k] = new String (b, "UTF-8");
                }
            }
            break;

            // Object columns come back empty, since save stores no values for them.
            case Object:
                this.columns[i] = substituteColumn.objectValues = new Object [capacity];
                break;
            } 
        }
        
        // Fields absent from the stream, including hidden ones and those whose stored column was
        // skipped, get fresh default arrays, so their previous content is lost.
        for (i = 0; i < fields.size(); i++) { Field c = fields.get(i);
        	if (c.loaded || c.linked || c.computed) continue;
        	
        	switch (c.type) {
        	case Int:
        		this.columns [i] = c.intValues = new int [capacity];
        		Arrays.fill(c.intValues, c.defaultInt);
        		break;
        	case Long: this.columns [i] = c.longValues = new long [capacity];
        		Arrays.fill(c.longValues, c.defaultLong);
        		break;
        	case Bool:
        		this.columns [i] = c.boolValues = new byte [capacity];
        		Arrays.fill(c.boolValues, (byte) 0);
        		break;
        	case String:
        		this.columns [i] = c.stringValues = new String [capacity];
        		Arrays.fill(c.stringValues, c.defaultString);
        		break;
            case Object:
                this.columns [i] = c.objectValues = new Object [capacity];
                Arrays.fill(c.objectValues, null);
                break;
        	case Double:
        		this.columns [i] = c.doubleValues = new double [capacity];
        		Arrays.fill(c.doubleValues, 0.0);
        		break;
        	}
        }

        // Clear pending
        pendingRemovals.clear(); rebuildKeyIndex ();

		// Runs only once persisting is set; both file methods keep it true.
		if (persisting) restoreFromFile ();

		// =====================
        // Read filter and sorting data
        // =====================
        DataInputStream in = new DataInputStream (s);
        
		// Load properties
		sorter.truncated = in.readBoolean();
		sorter.depth = in.readInt();

		sorter.anchorRow = in.readInt();
		if (version >= 3) { sorter.rangeStart = in.readInt();
							sorter.rangeEnd = in.readInt(); }
		else { sorter.rangeStart = -1;
			   sorter.rangeEnd = -1; }

		// A negative visibleCount means the sorter had no mapping, and its arrays are cleared.
		sorter.visibleCount = in.readInt();

		// Read MAPPING
		if (sorter.visibleCount >= 0) {

			// The valid records count
			sorter.sortedRows = sorter.readInts (s, sorter.visibleCount);
			// The per-row arrays are sized by the table's size(), as save wrote them.
			if (version >= 2 && sorter.table.size() > 0) {

				sorter.rowPositions = sorter.readInts (s, sorter.table.size());
				sorter.matchFlags = sorter.readBytes (s, sorter.table.size());
				sorter.visibleFlags = sorter.readBytes (s, sorter.table.size());
			} else {

				// Streams before version 2, or an empty table, carry no per-row arrays; they are
				// created at capacity with positions -1 and every row matching and visible.
				sorter.rowPositions = new int [sorter.table.capacity];
				sorter.matchFlags = new byte [sorter.table.capacity];
				sorter.visibleFlags = new byte [sorter.table.capacity];

				Arrays.fill(sorter.rowPositions,-1);
				Arrays.fill(sorter.matchFlags, (byte) 1);
				Arrays.fill(sorter.visibleFlags, (byte) 1);
			}
		} else { sorter.sortedRows = null;
			sorter.rowPositions = null;
			sorter.matchFlags = null;
			sorter.visibleFlags = null; }
    }

    /**
     * Reads, through TableSerializer, a file named after this class in the working directory; any
     * exception is printed and reported as false. Setting the static flag makes later save and
     * load calls on every ColumnTable use the file too.
     */
    private boolean restoreFromFile () {

    	persisting = true;

    	try {

    		FileInputStream fs = new FileInputStream (getClass().getName ());
    		TableSerializer ts = new TableSerializer ();
    		ts.readObject (getClass(), fs);
    		fs.close();
    	}

    	catch (Exception e) { System.out.println(e.getMessage()); return false; }
    	return true;
    }

    /**
     * Writes this table through TableSerializer to the file named after the class; exceptions are
     * printed and give false.
     */
    private boolean saveToFile () {

    	persisting = true;

    	try {

    		FileOutputStream fs = new FileOutputStream(getClass().getName());
    		TableSerializer ts = new TableSerializer ();
    		ts.writeObject (this, fs);
    		fs.flush();
    		fs.close();
    	}

    	catch (Exception e) { System.out.println(e.getMessage()); return false; }
    	return true;
    }

    /**
     * Static, so shared by all tables; only the two file methods set it.
     */
    private static boolean persisting = false;
}
