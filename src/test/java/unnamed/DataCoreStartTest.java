/*
 * Starts the app through AppRun and checks what the data layer holds afterwards. With no saved
 * files the notes are empty and the grid preferences come from the asset files. A splash finished
 * from a background thread still closes and opens the main screen. An unreadable notes file gives
 * a toast with the load error and no notes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alrevia.AppRun;
import com.alrevia.AppTestBase;
import com.alrevia.TestAlreViaApplication;
import com.velsaren.ActivityNotesMain;
import com.velsaren.ActivitySplash;
import com.velsaren.ClientSettings;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The data layer as the Application loads it at start-up. */
public class DataCoreStartTest extends AppTestBase {

	@Test
	public void firstStartTakesTheAssetDefaultsAndHasNoNotes() throws Exception {
		// Empties GridPrefsManager's static colour key maps first so this start fills them as a
		// new process would.
		DataCoreTest.forgetColourKeys();
		AppRun.start();
		assertEquals(0, NoteManager.instance.notes.size());
		assertFalse(NoteManager.instance.loadFailed);
		assertEquals(0, AppState.TableStore.table.getInt(AppState.TableStore.table.findIndex(AppState.TableStore.notesTableId), 1));
		int scheme = GridPrefsManager.colorSchemeByGrid.findIndex(ColorSchemeRef.id);
		assertEquals("colorscheme.default", GridPrefsManager.colorSchemeByGrid.getString(scheme, 2));
		// The shipped defaults open with the default password and are the app's own defaults.
		String password = ClientSettings.instance.filePassword;
		// Loading the shipped assets again with the settings' password must succeed and leave the
		// default scheme row and default colour set where they were, so start-up used these same
		// defaults.
		assertTrue(GridPrefsManager.prefsDatabase.loadFromAssets(RuntimeEnvironment.getApplication().getAssets(), "gridprefs.data", password));
		assertTrue(GridPrefsManager.colorSchemesDatabase.loadFromAssets(RuntimeEnvironment.getApplication().getAssets(), "gridcolorschemes.data", password));
		assertEquals(scheme, GridPrefsManager.colorSchemeByGrid.findIndex(ColorSchemeRef.id));
		assertEquals(DefaultSchemeHolder.id, GridPrefsManager.colorByScheme.rowId(GridPrefsManager.colorByScheme.findDuplicate(2, "colorbyscheme.default", -1)));
	}

	@Test
	public void finishSplashFromTheLoadingThreadClosesTheSplashAndOpensTheMainScreen() throws Exception {
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup().get();
		final Throwable[] thrown = new Throwable[1];
		// The call runs on its own thread; anything it throws is kept in thrown, because an
		// exception on that thread would not fail the test by itself.
		Thread loading = new Thread() {
			@Override
			public void run() {
				try {
					ActivitySplash.finishSplash();
				} catch (Throwable e) {
					thrown[0] = e;
				}
			}
		};
		loading.start();
		loading.join();
		// Idles the main looper after join so any work the call posted there has run before the
		// checks.
		AppRun.idle();
		assertNull(thrown[0]);
		assertTrue(splash.isFinishing());
		assertEquals(ActivityNotesMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedLoadIsShownWithItsErrorText() throws Exception {
		TestAlreViaApplication.dataFolder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(TestAlreViaApplication.dataFolder, "alrevia.data"));
		// A notes file of 100 zero bytes, which the load cannot read.
		out.write(new byte [100]);
		out.close();
		DataCoreTest.forgetColourKeys();
		AppRun.start();
		assertNotNull(NoteManager.instance.notesStore.lastError);
		// The toast text is the locale's template filled with the store's lastError.
		assertTrue(ShadowToast.showedToast(String.format(HelpStrings.pickByLocale("Загрузка данных: %s", "Loading data: %s"), NoteManager.instance.notesStore.lastError)));
		assertEquals(0, NoteManager.instance.notes.size());
	}
}
