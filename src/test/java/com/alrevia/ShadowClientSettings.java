package com.alrevia;

import com.velsaren.ClientSettings;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Every new ClientSettings (the loaded ones and the reset ones too) points at the test's data
 * folder instead of the default folder on /sdcard; nothing else changes.
 */
@Implements(ClientSettings.class)
public class ShadowClientSettings {

	@RealObject
	private ClientSettings real;

	@Implementation
	protected void __constructor__() {
		Shadow.invokeConstructor(ClientSettings.class, real);
		if (TestAlreViaApplication.dataFolder != null) {
			real.databaseFolder = TestAlreViaApplication.dataFolder.getPath();
			real.backupFolder = new File(TestAlreViaApplication.dataFolder, "backup").getPath();
		}
	}
}
