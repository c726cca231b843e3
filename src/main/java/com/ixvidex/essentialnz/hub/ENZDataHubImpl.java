/*
 * Gives the rest of the app one entry point that routes each request to the network hub, the
 * database hub or the background job queue. Every server call first fetches a nonce and passes it
 * into the real request through flatMap, then maps the server response to a Boolean or stores data
 * on the user model. Lookups of regions, listings, articles and similar items pass straight
 * through to the database hub. Trip changes, image caching, trip sync and analytics breadcrumbs
 * are queued on the JobManager as small job classes nested here, each of which runs a worker from
 * another package. All injected fields are set inside the constructor, so every method may rely on
 * them.
 */
package com.ixvidex.essentialnz.hub;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.Params;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.database.job.ENZGetDbTripItemsJob;
import com.ixvidex.essentialnz.eo.database.job.ENZInsertDbTripItemJob;
import com.ixvidex.essentialnz.eo.database.job.ENZRemoveDbTripItemJob;
import com.ixvidex.essentialnz.eo.database.job.ENZRemoveDbTripItemsJob;
import com.ixvidex.essentialnz.eo.model.ENZServerResponse;
import com.ixvidex.essentialnz.event.ENZPerformTripSyncEvent;
import com.ixvidex.essentialnz.job.ENZPageAnalyticsJob;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.server.job.ENZCacheImagesJob;
import com.ixvidex.essentialnz.server.job.ENZSyncTripCollectionJob;
import com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment;
import com.ixvidex.essentialnz.utils.ENZSimpleJob;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Func1;
import rx.observables.BlockingObservable;

public class ENZDataHubImpl implements ENZDataHub {

	/**
	 * Kept so it can be handed to the jobs that need one: image caching, trip insert, trip sync
	 * and trip reload.
	 */
	private final Context mContext;

	/**
	 * These fields are package-private so the injection adapter can assign them, and they stay
	 * null until the constructor's inject call returns.
	 */
	@Inject
	ENZDatabaseHub mDatabaseHub;

	@Inject
	ENZNetworkHub mNetworkHub;

	@Inject
	ENZApplicationModel mApplicationModel;

	@Inject
	JobManager mJobManager;

	@Inject
	EventBus mEventBus;

	public ENZDataHubImpl(@NonNull Context context) {
		super();
		mContext = context;
		// Injection has to finish here because every public method dereferences the injected hubs,
		// model, job manager or event bus.
		JDHInjectUtil.inject(context, this);
	}

	@Override
	@NonNull
	public final Observable<Boolean> signInWithFacebook(@NonNull final String facebookToken) {
		// The login request is only built once the nonce arrives, and the nonce is read from
		// response.value. An error from fetchNonce skips the login and goes to the subscriber.
		return mNetworkHub.fetchNonce().flatMap(new Func1<ENZServerResponse<String, ENZServerResponse.DefaultResponseMetaData>, Observable<ENZServerResponse<ENZNetworkHub.LoginResponse, ENZServerResponse.DefaultResponseMetaData>>>() {
			@Override
			public final Observable<ENZServerResponse<ENZNetworkHub.LoginResponse, ENZServerResponse.DefaultResponseMetaData>> call(ENZServerResponse<String, ENZServerResponse.DefaultResponseMetaData> response) {
				return mNetworkHub.getLoginTokenWithFB(response.value, "YOUR_FACEBOOK_APP_ID", facebookToken);
			}
		}).map(new Func1<ENZServerResponse<ENZNetworkHub.LoginResponse, ENZServerResponse.DefaultResponseMetaData>, Boolean>() {
			@Override
			public Boolean call(ENZServerResponse<ENZNetworkHub.LoginResponse, ENZServerResponse.DefaultResponseMetaData> response) {
				boolean didFinish = false;
				// A null response or one with the error flag set yields false, and the stored
				// tokens and user details are left as they were.
				if (response != null && !response.error.occured) {
					didFinish = true;
					// The tokens must be stored before fetchUserDetails runs, because that call
					// reads the access token and token key back from the user model.
					mApplicationModel.mUserModel.setAccessToken(response.value.access_token);
					mApplicationModel.mUserModel.setTokenKey(response.value.token_key);
					//Immediately get details about the user
					BlockingObservable.from(fetchUserDetails()).first();
					//Trigger trip sync
					mEventBus.post(new ENZPerformTripSyncEvent());
				}
				// True means the tokens were saved, the user details call was awaited and the trip
				// sync event was posted.
				return didFinish;
			}
		});
	}

	@Override
	@NonNull
	public final Observable<Boolean> signInWithEmail(@NonNull final String email,
	                                                 @NonNull final String password) {
		// This follows the same steps as signInWithFacebook, but logs in with email and password instead
		// of a Facebook token.
		return mNetworkHub.fetchNonce().flatMap(new Func1<ENZServerResponse<String, ENZServerResponse.DefaultResponseMetaData>, Observable<ENZServerResponse<ENZNetworkHub.LoginResponse, ENZServerResponse.DefaultResponseMetaData>>>() {
			@Override
			public final Observable<ENZServerResponse<ENZNetworkHub.LoginResponse, ENZServerResponse.DefaultResponseMetaData>> call(ENZServerResponse<String, ENZServerResponse.DefaultResponseMetaData> response) {
				return mNetworkHub.getLoginToken(response.value, email, password);
			}
		}).map(new Func1<ENZServerResponse<ENZNetworkHub.LoginResponse, ENZServerResponse.DefaultResponseMetaData>, Boolean>() {
			@Override
			public Boolean call(ENZServerResponse<ENZNetworkHub.LoginResponse, ENZServerResponse.DefaultResponseMetaData> response) {
				boolean didFinish = false;
				// This success check and the steps after it match the Facebook path, so a change
				// to one path probably belongs in the other as well.
				if (response != null && !response.error.occured) {
					didFinish = true;
					mApplicationModel.mUserModel.setAccessToken(response.value.access_token);
					mApplicationModel.mUserModel.setTokenKey(response.value.token_key);
					//Immediately get details about the user
					BlockingObservable.from(fetchUserDetails()).first();
					//Trigger trip sync
					mEventBus.post(new ENZPerformTripSyncEvent());
				}
				return didFinish;
			}
		});
	}

	/**
	 * @param message  the message that the user sends as feedback
	 * @param subject  the subject of the feedback message
	 * @param email    the sender's address; the user model's value is used when null
	 */
	@Override
	@NonNull
	public final Observable<Boolean> sendFeedback(@NonNull final String name,
	                                              @NonNull final String subject,
	                                              @NonNull final String message,
	                                              @Nullable final String email) {
		// The feedback call gets a fresh nonce first, the same way the sign-in calls do.
		return mNetworkHub.fetchNonce().flatMap(new Func1<ENZServerResponse<String, ENZServerResponse.DefaultResponseMetaData>, Observable<ENZServerResponse<ENZNetworkHub.UserFeedbackResponse, ENZServerResponse.DefaultResponseMetaData>>>() {
			@Override
			public final Observable<ENZServerResponse<ENZNetworkHub.UserFeedbackResponse, ENZServerResponse.DefaultResponseMetaData>>
			call(@NonNull ENZServerResponse<String, ENZServerResponse.DefaultResponseMetaData> response) {
				// A null email falls back to the email stored on the user model, which
				// fetchUserDetails fills in after sign-in.
				return mNetworkHub.sendFeedback(response.value,
						(email == null) ? mApplicationModel.mUserModel.getUserEmail() : email,
						"com.ixvidex.Essential-NZ",
						name,
						subject,
						message);
			}
		}).map(new Func1<ENZServerResponse<ENZNetworkHub.UserFeedbackResponse, ENZServerResponse.DefaultResponseMetaData>, Boolean>() {
			@Override
			public Boolean call(ENZServerResponse<ENZNetworkHub.UserFeedbackResponse, ENZServerResponse.DefaultResponseMetaData> response) {
				// The result depends only on the response, and nothing is stored on the model.
				return response != null && !response.error.occured;
			}
		});
	}

	/**
	 * The sign-in methods block on this call, so by the time they return true the name and email
	 * have already been written to the user model.
	 */
	@NonNull
	public final Observable<Boolean> fetchUserDetails() {
		return mNetworkHub.fetchNonce().flatMap(new Func1<ENZServerResponse<String, ENZServerResponse.DefaultResponseMetaData>, Observable<ENZServerResponse<ENZNetworkHub.UserDetailsJson, ENZServerResponse.DefaultResponseMetaData>>>() {
			@Override
			public Observable<ENZServerResponse<ENZNetworkHub.UserDetailsJson, ENZServerResponse.DefaultResponseMetaData>> call(ENZServerResponse<String, ENZServerResponse.DefaultResponseMetaData> response) {
				// The tokens are read when the nonce arrives, not when this method is called, so
				// they reflect whatever the model holds at that moment.
				return mNetworkHub.getUserDetails(response.value, mApplicationModel.mUserModel.getAccessToken(), mApplicationModel.mUserModel.getTokenKey());
			}
		}).map(new Func1<ENZServerResponse<ENZNetworkHub.UserDetailsJson, ENZServerResponse.DefaultResponseMetaData>, Boolean>() {
			@Override
			public Boolean call(ENZServerResponse<ENZNetworkHub.UserDetailsJson, ENZServerResponse.DefaultResponseMetaData> response) {
				boolean didFinish = false;
				// The name and email are only overwritten on success, so a failed call keeps the
				// earlier values.
				if (response != null && !response.error.occured) {
					didFinish = true;
					mApplicationModel.mUserModel.setUserName(response.value.user_display_name);
					mApplicationModel.mUserModel.setUserEmail(response.value.user_email);
				}
				return didFinish;
			}
		});
	}

	/**
	 * Fetches a content update from the network hub.
	 *
	 * @param contentBuildId the build id of the current content
	 * @param contentBuildDate the build date of the current content
	 * @return an observable of the content update response
	 */
	@NonNull
	@Override
	public final Observable<ENZNetworkHub.ContentUpdateResponse> fetchContentUpdate(final int contentBuildId, @NonNull final String contentBuildDate) {
		// Unlike the other server calls, this one is forwarded without fetching a nonce first.
		return mNetworkHub.fetchContentUpdate(contentBuildId, contentBuildDate);
	}

	@Override
	@NonNull
	public final Observable<ENZRegion> getRegion(@NonNull final String regionId) {
		// The false flag is always passed, whatever the id.
		return mDatabaseHub.getRegion(false, regionId);
	}

	@Override
	@NonNull
	public final Observable<ENZListing> getListing(@NonNull final String nzdid) {
		return mDatabaseHub.getListing(nzdid);
	}

	@Override
	@NonNull
	public final Observable<ENZArticle> getArticle(@NonNull final String nzdid) {
		return mDatabaseHub.getArticle(nzdid);
	}

	@Override
	@NonNull
	public final Observable<ENZIntersection> getIntersection(@NonNull final String nzdid) {
		return mDatabaseHub.getIntersection(nzdid);
	}

	@Override
	@NonNull
	public final Observable<ENZItinerary> getItinerary(@NonNull final String nzdid) {
		return mDatabaseHub.getItinerary(nzdid);
	}

	@Override
	@NonNull
	public final Observable<ENZArticle> getArticleByBaseUrl(@NonNull final String baseUrl) {
		return mDatabaseHub.getArticleByBaseUrl(baseUrl);
	}

	@Override
	@NonNull
	public final Observable<List<ENZNearMeFragment.NearMeListing>> getNearMeListings(@Nullable final Location location, @Nullable final String excludedListingId) {
		// Either argument may be null, and both are forwarded unchanged for the database hub to
		// handle.
		return mDatabaseHub.getNearMeListings(location, excludedListingId);
	}

	@Override
	public final void cacheImages() {
		// The job runs at priority 1, waits for an unmetered network connection, and is keyed by
		// "CACHE_IMAGES_JOB" so that repeated calls while one is queued add no second instance.
		final Params params = new Params(1).requireNetwork().requireUnmeteredNetwork()
				.singleInstanceBy("CACHE_IMAGES_JOB");
		mJobManager.addJobInBackground(new CacheImagesJob(mContext, params));
	}

	@Override
	public final void syncTrip() {
		// The sync job builds its own Params, with priority 3 and a single-instance key.
		mJobManager.addJobInBackground(new SyncTripCollectionJob(mContext));
	}

	@Override
	public final void addToTrip(@NonNull final ENZModel model) {
		// Each add queues its own job at priority 2 with no single-instance key, so two adds of
		// the same model give two jobs.
		mJobManager.addJobInBackground(new InsertDbTripItemJob(mContext,
				new Params(2),
				model));
	}

	@Override
	public final void removeFromTrip(@NonNull final ENZModel model) {
		mJobManager.addJobInBackground(new RemoveDbTripItemJob(new Params(2), model));
	}

	@Override
	public final void removeAllFromTrip(@NonNull final ArrayList<ENZModel> models) {
		// The job copies the list, so changes the caller makes afterwards do not affect which
		// items are removed.
		mJobManager.addJobInBackground(new RemoveDbTripItemsJob(new Params(2), models));
	}

	@Override
	public final void reloadTripItems() {
		mJobManager.addJobInBackground(new GetDbTripItemsJob(mContext));
	}

	@Override
	public final void leaveBreadcrumb(@Nullable final ENZAnalyticsUtil.Breadcrumb breadcrumb) {
		// A null breadcrumb is passed through to the job unchanged.
		mJobManager.addJobInBackground(new ENZPageAnalyticsJob(breadcrumb));
	}

	/**
	 * Caches the images locally
	 */
	static final class CacheImagesJob extends ENZSimpleJob {
		/**
		 * Because the field is transient, the context is left out of Java serialization and exists
		 * only on the queued instance.
		 */
		private final transient Context context;

		CacheImagesJob(Context context, @NonNull Params params) {
			super(params);
			this.context = context;
		}

		@Override
		public final void onRun() throws Throwable {
			// A new worker is created on every run, including retries, so no state carries over
			// between attempts.
			final ENZCacheImagesJob imagesJob = new ENZCacheImagesJob(context);
			imagesJob.downloadImages(context);
		}

		@Override
		protected final int getRetryLimit() {
			// This job allows 3 retries, while the other nested jobs keep ENZSimpleJob's limit.
			return 3;
		}
	}

	/**
	 * Removes the given trip items from the database
	 */
	static final class RemoveDbTripItemsJob extends ENZSimpleJob {
		private final transient ArrayList<ENZModel> models;

		RemoveDbTripItemsJob(@NonNull Params params, ArrayList<ENZModel> models) {
			super(params);
			// The defensive copy fixes the set of items to remove at the moment the job is
			// created.
			this.models = new ArrayList<>(models);
		}

		@Override
		public final void onRun() throws Throwable {
			final ENZRemoveDbTripItemsJob removeDbTripItemsJob = new ENZRemoveDbTripItemsJob();
			// buildArgs converts the models into the arguments that deleteTripItems expects, and
			// this runs on the job thread, not the caller's.
			removeDbTripItemsJob.deleteTripItems(ENZRemoveDbTripItemsJob.buildArgs(models));
		}
	}

	/**
	 * Removes a trip item from the database
	 */
	static final class RemoveDbTripItemJob extends ENZSimpleJob {
		private final transient ENZModel model;

		RemoveDbTripItemJob(@NonNull Params params, ENZModel model) {
			super(params);
			this.model = model;
		}

		@Override
		public final void onRun() throws Throwable {
			final ENZRemoveDbTripItemJob removeDbTripItemJob = new ENZRemoveDbTripItemJob();
			// The single-item job uses the worker's buildArguments and removeTripItems methods,
			// not the list variants.
			removeDbTripItemJob.removeTripItems(ENZRemoveDbTripItemJob.buildArguments(model));
		}
	}

	/**
	 * Inserts a trip item into the database
	 */
	static final class InsertDbTripItemJob extends ENZSimpleJob {
		private final transient Context context;
		private final transient ENZModel model;

		InsertDbTripItemJob(@NonNull final Context context, @NonNull final Params params, @NonNull final ENZModel model) {
			super(params);
			this.context = context;
			this.model = model;
		}

		@Override
		public final void onRun() throws Throwable {
			final ENZInsertDbTripItemJob insertDbTripItemJob = new ENZInsertDbTripItemJob(context);
			// createBundle packs the model into the form insertTripItem reads, and the context is
			// needed for the worker to be constructed.
			insertDbTripItemJob.insertTripItem(ENZInsertDbTripItemJob.createBundle(model));
		}
	}


	/**
	 * Synchronise trip collection
	 */
	static final class SyncTripCollectionJob extends ENZSimpleJob {
		private static final long serialVersionUID = -5564773889792424931L;

		private final transient Context context;

		SyncTripCollectionJob(@NonNull final Context context) {
			// The Params come from a static helper because super must be the first statement, so
			// no instance method can run before it.
			super(createParams(3, "SYNC_TRIP_COLLECTION_JOB"));
			this.context = context;
		}

		private static Params createParams(final int jobPriority, final String jobTag) {
			// Jobs sharing this tag are kept to one queued instance, so frequent sync requests
			// collapse into one.
			return new Params(jobPriority).singleInstanceBy(jobTag);
		}

		@Override
		public final void onRun() throws Throwable {
			final ENZSyncTripCollectionJob job = new ENZSyncTripCollectionJob(context);
			job.performSync();
		}

		@Override
		protected final void onCancel(int current, @Nullable Throwable throwable) {
			super.onCancel(current, throwable);
		}
	}

	/**
	 * Loads the trip items currently in the database
	 */
	static final class GetDbTripItemsJob extends ENZSimpleJob {
		private static final long serialVersionUID = -2861835225995120706L;

		private final transient Context context;

		GetDbTripItemsJob(@NonNull final Context context) {
			// Priority 2 with the "GET_DB_TRIPS_ITEMS_JOB" key, so repeated reloads while one is
			// queued add no second instance.
			super(createParams(2, "GET_DB_TRIPS_ITEMS_JOB"));
			this.context = context;
		}

		private static Params createParams(final int jobPriority, final String jobTag) {
			return new Params(jobPriority).singleInstanceBy(jobTag);
		}

		@Override
		public final void onRun() throws Throwable {
			final ENZGetDbTripItemsJob job = new ENZGetDbTripItemsJob(context);
			// The worker loads the trip items, and what happens to the loaded items is up to that
			// class.
			job.loadTripItems();
		}
	}
}
