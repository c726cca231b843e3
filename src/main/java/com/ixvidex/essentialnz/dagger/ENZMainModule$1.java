package com.ixvidex.essentialnz.dagger;

import android.accounts.NetworkErrorException;

import java.net.SocketTimeoutException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

class ENZMainModule$1 implements ErrorHandler {
	final ENZMainModule module;

	ENZMainModule$1(ENZMainModule module) {
		this.module = module;
	}

	@Override
	public Throwable handleError(RetrofitError cause) {
        // Only NETWORK errors are rewritten. HTTP, conversion and unexpected errors are returned
        // as they came in.
        if (cause.getKind() == RetrofitError.Kind.NETWORK) {
            if (cause.getCause() instanceof SocketTimeoutException) {
                // The timeout keeps its exception type, so callers can still tell it apart. The
                // original cause and message are dropped.
                return new SocketTimeoutException("Connection timed out");
            }
            // Every other network failure, timeouts aside, is reported as NetworkErrorException.
            return new NetworkErrorException("No network connection");
        }

		return cause;
	}
}
