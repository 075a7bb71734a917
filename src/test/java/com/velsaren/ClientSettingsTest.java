/*
 * Checks that client settings survive a save and reload, and that a missing or cut-off settings
 * file is refused. The second test also checks that a reset then writes a file that loads again.
 */
package com.velsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrevia.AppTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class ClientSettingsTest extends AppTestBase {

	@Test
	public void changedSettingsAreSavedAndLoadedBack() throws Exception {
		ClientSettings settings = ClientSettings.instance;
		settings.donateNotifyCounter = 7;
		settings.donateNotifyDate = 1234567890123L;
		settings.alreadyDonated = true;
		settings.upgradedAdvancedExport = true;
		// Quotes, an entity, apostrophes and a non-ASCII letter check that markup-like text is
		// escaped on save and read back unchanged.
		settings.stats1 = "<a b=\"c\">&amp; 'd' é</a>";
		Method save = ClientSettings.class.getDeclaredMethod("saveSettings");
		save.setAccessible(true);
		assertTrue((Boolean) save.invoke(null));

		// A fresh instance makes the asserted values come from the file rather than from the
		// fields set above.
		ClientSettings.instance = new ClientSettings();
		assertTrue(ClientSettings.loadSettings());
		ClientSettings loaded = ClientSettings.instance;
		assertEquals(7, loaded.donateNotifyCounter);
		assertEquals(1234567890123L, loaded.donateNotifyDate);
		assertTrue(loaded.alreadyDonated);
		assertTrue(loaded.upgradedAdvancedExport);
		assertEquals(settings.stats1, loaded.stats1);
	}

	@Test
	public void missingOrBrokenFileDoesNotLoadAndResetWritesOneThatLoads() throws Exception {
		ClientSettings before = ClientSettings.instance;
		// Fails because no settings file exists yet in the data folder.
		assertFalse(ClientSettings.loadSettings());

		new File(before.databaseFolder).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(before.databaseFolder, "settings_agent_notes.xml"));
		// The XML stops inside a closing tag, so loading fails and the earlier instance must stay
		// in place.
		out.write("<clientSettings><donateNotifyDate>5</donateNotifyDate><donateNotifyCounter>3</donate".getBytes("UTF-8"));
		out.close();
		assertFalse(ClientSettings.loadSettings());
		assertSame(before, ClientSettings.instance);

		// The reset stamps donateNotifyDate with a positive value, and the reload must bring back
		// that same value.
		assertTrue(ClientSettings.resetSettings());
		long stamped = ClientSettings.instance.donateNotifyDate;
		assertTrue(stamped > 0);
		assertTrue(ClientSettings.loadSettings());
		assertEquals(stamped, ClientSettings.instance.donateNotifyDate);
	}
}
