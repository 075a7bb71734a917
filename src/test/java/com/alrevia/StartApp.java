/*
 * Runs as a JUnit test under Robolectric. run sets the data folder before AppRun.start so that the
 * new process and its settings use that folder. It then walks the grid's display positions,
 * indenting each note by its tree depth, and draws the window only in native graphics mode.
 */
package com.alrevia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velsaren.ActivityNotesMain;
import com.velsaren.DataGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;

import unnamed.ColumnTable;

/**
 * The start command of README.md, not a test: starts the app on the data folder
 * target/run-data (or -DdataFolder=...), prints the main screen's title and rows and, with
 * Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE), saves its picture to
 * target/screens/main.png.
 */
public class StartApp extends AppTestBase {

	@Test
	public void run() throws Exception {
		String build = System.getProperty("buildDir", "target");
		// This must happen before start(): newProcess points ClientSettings at dataFolder, and the
		// absolute path fixes the folder against the current working directory.
		TestAlreViaApplication.dataFolder = new File(System.getProperty("dataFolder", build + "/run-data")).getAbsoluteFile();
		ActivityNotesMain main = AppRun.start();

		System.out.println("Title: " + main.getTitle());
		DataGridView grid = (DataGridView) main.findViewById(R.id.datagrid01);
		ColumnTable notes = grid.dataTable;
		// p is a display position; getRow maps it to the row of the notes table.
		for (int p = 0; p < grid.tableAdapter.getVisibleCount(); p++) {
			int row = grid.tableAdapter.getRow(p);
			StringBuilder line = new StringBuilder();
			// Two spaces per level, so a note at depth 2 prints with four leading spaces; depth is
			// indexed by the row's column index, not by the row.
			for (int d = notes.tree.depth[notes.toColumnIndex(row)]; d > 0; d--) line.append("  ");
			System.out.println(line.append(notes.getString(row, 0)));
		}

		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			System.out.println("Picture: none without -Drobolectric.graphicsMode=NATIVE");
			return;
		}
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view, so the picture covers the whole
		// window.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File(build, "screens/main.png").getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file);
	}
}
