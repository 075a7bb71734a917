package unnamed;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Told by the Drive client when connectToDrive could not connect: shows why and leaves the
 * data as it is.
 */
final class DriveConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener
{
		DriveConnectionFailedListener(Activity activity)
		{
		}
		
		@Override
		public void onConnectionFailed(ConnectionResult result)
		{
				HelpDisplay.showShortToast(HelpStrings.googleServicesConnectErrorMessage);
		}
}
