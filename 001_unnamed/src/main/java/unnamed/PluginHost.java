/*
 * Services a plugin may ask its host for: context, activity, a background executor, and
 * result-returning activity launches.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface PluginHost {
	Context getContext();

	Activity getActivity();

	ExecutorService getExecutor();

	void startActivity(Intent intent, int requestCode);

}
