/*
 * Reads the advertising ID via AdIdReader without blocking the main thread and hands it to a
 * callback; also reports whether Google Play Services is usable.
 */
package com.ralvodex.sdk.purchase.playservices;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralvodex.sdk.purchase.adid.AdIdReader;

/**
 * Provides helper methods for interacting with Google Play Services
 */
public class PlayServicesHelper {
	public interface AdIdCallback {
		void onPlayAdIdRead(String googleAdId);
	}

	public static void requestAdId(final Context context, final AdIdCallback callback) {
		// Off the main thread the read runs inline, so the callback fires on the caller's thread
		// before requestAdId returns.
		if(Looper.myLooper() != Looper.getMainLooper()) {
			Log.i("PlayServicesHelper", "Reading GoogleAdId in background thread");
			callback.onPlayAdIdRead(AdIdReader.getInstance().readAdId(context));
		} else {
			new AsyncTask<Context, Void, String>() {
				@Override
				protected String doInBackground(Context... params) {
					Context context = params[0];
					return AdIdReader.getInstance().readAdId(context);
				}

				@Override
				protected void onPostExecute(String ad_id) {
					// onPostExecute runs on the main thread, so here the callback arrives later,
					// on the UI thread.
					callback.onPlayAdIdRead(ad_id);
				}
			}.execute(context);
		}
	}

	public static boolean isPlayServicesAvailable(Context context) {
		final GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
		if(instance != null) {
			// Any status other than SUCCESS counts as unavailable.
			return instance.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
		} else {
			return false;
		}
	}
}
