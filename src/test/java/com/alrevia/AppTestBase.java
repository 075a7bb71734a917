package com.alrevia;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the tests that start the app with AppRun: ClientSettings points at the test's data folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClientSettings.class, instrumentedPackages = "com.velsaren.ClientSettings")
public abstract class AppTestBase {
}
