// Host patch for Robolectric (not app code): on SDK 35 LocalActivityManager.startActivity dies with an NPE
// inside SdkSandboxActivityAuthority, so ActivityContainer (an ActivityGroup) could not start its tabs.
// No activity of this app is an SDK sandbox activity.
package host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
		isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
