/*
 * Starts the app's data loading on a background AsyncTask so that process start does not block the
 * main thread. The background step loads client settings, resetting them if loading fails. It then
 * creates and configures the grid tables, loads the column descriptions into AppState.TableStore,
 * and finally restores the notes into NoteManager.instance. Progress strings are shown as long
 * toasts on the UI thread, and the splash is closed once the work returns.
 */
package com.alrevia;

import android.app.Application;
import android.content.res.Configuration;
import android.os.AsyncTask;

import com.velsaren.ActivitySplash;
import com.velsaren.ClientSettings;

import unnamed.AppState;
import unnamed.GridPrefsManager;
import unnamed.HelpDisplay;
import unnamed.HelpStrings;
import unnamed.NoteManager;

public class AlreViaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned before the task starts, so every HelpDisplay call made while loading already
		// has a context.
		HelpDisplay.appContext = this;
		// запустить загрузку данных в фоновом режиме, чтобы не блокировать основной поток
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
			// выполняется в фоновом потоке, NEVER interact with the UI (!)
			protected final String doInBackground(String... params) {
				// покажем сообщение, чтобы пользователь видел, что программа загружается
				publishProgress(HelpStrings.pickByLocale("Загрузка данных...", "Loading data..."));
				
				// заставка
				ActivitySplash.showSplashImage();
				
				// загрузить настройки клиента, при неудаче сбросить их
				if (!ClientSettings.loadSettings())
					ClientSettings.resetSettings();

				// создавать таблицы только после загрузки свойств клиента и до использования наборов данных!
				GridPrefsManager.initTables();

				// загрузка настроек таблиц
				GridPrefsManager.loadPrefs(getAssets());
				
				// загрузка описания столбцов
				AppState.TableStore = new AppState();
				// The new store is placed in the static field before initialize and load run, so
				// initialize always comes before load.
				AppState.TableStore.initialize();
				AppState.TableStore.load();
				
				// загрузка данных и состояния
				NoteManager.instance = new NoteManager();
				NoteManager.instance.init();
				// A failed restore does not stop loading: the notesStore error text is shown as a
				// toast, and the saved filters below are loaded either way.
				if (!NoteManager.instance.loadNotes())
					publishProgress(String.format(HelpStrings.pickByLocale("Загрузка данных: %s", "Loading data: %s"), NoteManager.instance.notesStore.lastError));
				NoteManager.instance.loadFilters();
				return "Ok";
			}

			// reacts to a progress notification on the UI thread
			protected final void onProgressUpdate(String... progress) {
				// Each publishProgress call above passes exactly one string, so only the first
				// element is read.
				HelpDisplay.showLongToast(progress[0]);
			}

			// выполняется из UI потока
			protected final void onPostExecute(String result) {
				// Runs only after doInBackground returns, so the splash stays up through every
				// loading step.
				ActivitySplash.finishSplash();
			}

		};

		// запуск фоновой работы
		task.execute("Start");
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	public void onTerminate()
	{
		super.onTerminate();
	}
}
