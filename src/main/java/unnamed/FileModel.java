/*
 * Fills a column table with the entries of one folder for a file dialog. setFolder empties the
 * table, records the folder path, and adds a ".." row when the folder has a parent. It then adds
 * one row per listed entry with its name, extension and folder flag, folders first and then
 * case-insensitively by name. A computed icon column gives a shared folder bitmap for folder rows
 * and null for the others.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The table behind the file dialog: one row per entry of the current folder, ".." first when the
 * folder has a parent, then the folders and then the files, each by name.
 */
public final class FileModel extends ColumnTable
{
    /** The current folder with a trailing separator, so a name can be appended to it. */
    public String currentPath = "";
    public File currentFolder = null;
    /**
     * Decoded on the first construction and shared by every instance.
     */
    private static Bitmap folderIcon;

    public FileModel()
    {
        tableName = "files";
        sparse = true;
        hasTree = true;
        hasOrder = true;
        // checkFieldIndex ties each field to the column number the getters and setters below use:
        // 0 name, 1 extension, 2 folder flag, 3 icon.
        checkFieldIndex(0, defineField("name", FieldType.String));
        checkFieldIndex(1, defineField("extension", FieldType.String));
        checkFieldIndex(2, defineField("is_folder", FieldType.Bool));
        if (folderIcon == null)
        {
            Resources platformResources = Resources.getSystem();
            // Looks up the platform archive drawable by name in the system resources.
            folderIcon = BitmapFactory.decodeResource(platformResources, platformResources.getIdentifier("android:drawable/ic_menu_archive", null, null));
        }
        Field iconField = defineComputedField("icon", FieldType.Object);
        checkFieldIndex(3, iconField);
        iconField.objectSource = new ColumnTable.ObjectSource()
        {
            @Override
            public Object value(int row)
            {
                // Derived from column 2 rather than stored.
                return getBool(row, 2) ? folderIcon : null;
            }
        };
        reallocate(128, false);
    }

    public final void setFolder(String path)
    {
        currentFolder = new File(path);
        currentPath = currentFolder.getPath();
        // For example /sdcard becomes /sdcard/, while / already ends with the separator and stays
        // as it is.
        if (!currentPath.endsWith(File.separator))
        {
            currentPath = currentPath + File.separator;
        }
        clear();
        // The file system root has no parent, so it gets no ".." row.
        if (currentFolder.getParent() != null)
        {
            addEntry("..", "", true);
        }
        File[] entries = currentFolder.listFiles();
        // listFiles returns null when the path is not a readable folder, and the table then holds
        // at most the ".." row.
        if (entries != null)
        {
            Arrays.sort(entries, new Comparator<File>()
            {
                @Override
                public int compare(File a, File b)
                {
                    if (a.isDirectory() != b.isDirectory())
                    {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File entry : entries)
            {
                String name = entry.getName();
                int dot = name.lastIndexOf('.');
                // The extension is the text after the last dot: "a.tar.gz" gives "gz" and "readme"
                // gives "". Folders always get "".
                addEntry(name, (entry.isDirectory() || dot < 0) ? "" : name.substring(dot + 1), entry.isDirectory());
            }
        }
        // Rows keep the order they were added in
        rebuildLinks(true, false, false);
    }

    private void addEntry(String name, String extension, boolean isFolder)
    {
        int row = addRow();
        setString(row, 0, name);
        setString(row, 1, extension);
        setBool(row, 2, isFolder);
    }
}
