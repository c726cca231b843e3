package com.ixvidex.essentialnz.hub;

import android.util.Log;

import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.eo.model.ENZServerResponse;

import retrofit.RetrofitError;

import rx.functions.Action1;

class ENZNetworkHub$1 implements Action1 {
	final ENZNetworkHub hub;

	ENZNetworkHub$1(ENZNetworkHub hub) {
		this.hub = hub;
	}

	@Override
	public void call(Object o) {
		// Assumes every item is a Throwable.
		Throwable t = (Throwable) o;

		// Does nothing outside debug mode.
		if (ENZApplication.isDebugMode()) {
			t.printStackTrace();

			try {
				ENZServerResponse test = new ENZServerResponse();
				// Throws for non-Retrofit errors, and the catch below handles that.
				final Object body = ((RetrofitError) t).getBodyAs(test.getClass());
				if (body != null) {
					Log.d("FBLoginResponse", body.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
