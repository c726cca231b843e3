/*
 * Builds Retrofit clients for the app's backend and exposes one method per endpoint, each
 * returning an Rx Observable for that request. Every call starts from the one injected
 * RestAdapter.Builder, optionally fits it with a chain of request interceptors, builds a fresh
 * adapter and ApiService proxy, and passes a Gson-serialized body object as a form field, query
 * value or body. Authenticated calls take a server nonce and add auth-id, auth-nonce and
 * auth-challenge headers, where the challenge is an HMAC-SHA1 computed once in each interceptor's
 * constructor. Errors on those calls go through DebugErrorLogger, which acts only in debug mode.
 */
package com.ixvidex.essentialnz.hub;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.eo.ENZStaticDbHelper;
import com.ixvidex.essentialnz.eo.model.ENZServerResponse;
import com.ixvidex.essentialnz.utils.HmacSha1Calculator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.proguard.JSAKeep;
import nz.co.meldavia.android.proguard.JSAKeepNames;
import nz.co.meldavia.android.util.JSAApplicationUtil;
import nz.co.meldavia.android.util.JSADeviceUtil;
import nz.co.meldavia.android.util.JSAHashUtil;
import nz.co.meldavia.android.util.JSANetworkUtil;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;
import rx.functions.Action1;

/** Connects to external apis */
public class ENZNetworkHub {
    /**
     * Assigned by ENZNetworkHub$$InjectAdapter.injectMembers; every request method below
     * dereferences it, so injection must have happened before any of them runs.
     */
    @Inject
    public RestAdapter.Builder mRestAdapterBuilder;

    //region Constructors
    public ENZNetworkHub(Context context) {
        // Injection happens here, before any request method can be called on this instance.
        JDHInjectUtil.inject(context, this);
    }
    //endregion

    //region Pojos
    @JSAKeep
    @JSAKeepNames
    @Keep
    public static class ContentUpdateResponse {
        /**
         * Gson maps response JSON keys onto these public field names, so renaming a field silently
         * drops that key; the keep annotations preserve the names through shrinking.
         */
        @Keep
        public Value value;
        @Keep
        public Error error;
        @Keep
        public List<String> errors;
        @Keep
        public Object metadata;

        /**
         * Shares its field names with ContentUpdateBody; the boxed Integer fields stay null rather
         * than zero when the server omits the key.
         */
        public static class Value {
            @Keep
            public String message;
            @Keep
            public Integer store_build_version;
            @Keep
            public String store_build_date;
            @Keep
            public String app_id;
            @Keep
            public String connection_type;
            @Keep
            public String schema_id;
            @Keep
            public Integer build_id;
            @Keep
            public String build_date;
            @Keep
            public String location;
        }

        @Keep
        public static class Error {
            /**
             * Boxed, so a missing error object or flag reads as null rather than false; callers
             * must null-check both error and occured.
             */
            @Keep
            public Boolean occured;
        }
    }

    @JSAKeep
    @JSAKeepNames
    @Keep
    class ContentUpdateBody {
        /**
         * Gson writes these exact field names as JSON keys, so SECURITY_TOKEN goes out under the
         * key SECURITY_TOKEN.
         */
        @Keep
        private final String app_id;
        @Keep
        private final int schema_id;
        @Keep
        private final int build_id;
        @Keep
        private final String build_date;
        @Keep
        private final int store_build_version;
        @Keep
        private final String store_build_date;
        @Keep
        private final String connection_type;
        /**
         * Boxed so null can be passed; a default Gson skips null fields, so the cache key is sent
         * only when a value is given.
         */
        @Keep
        private final Boolean cache;
        @Keep
        private final String SECURITY_TOKEN;

        public ContentUpdateBody(@NonNull String appId, int schemaId, int buildId, @NonNull String buildDate, int storeBuildVersion, @NonNull String storeBuildDate, @NonNull String connectionType, @Nullable Boolean isCached, @NonNull String securityToken) {
            app_id = appId;
            schema_id = schemaId;
            build_id = buildId;
            build_date = buildDate;
            store_build_version = storeBuildVersion;
            store_build_date = storeBuildDate;
            connection_type = connectionType;
            cache = isCached;
            SECURITY_TOKEN = securityToken;
        }
    }

    @JSAKeep
    @JSAKeepNames
    @Keep
    public static class UserDetailsJson {
        /**
         * exists is primitive, so a missing key reads as false, while o_id is boxed and stays null
         * when absent.
         */
        @Keep
        public boolean exists;
        @Keep
        public String user_display_name;
        @Keep
        public String user_email;
        @Keep
        public Integer o_id;
    }

    @JSAKeep
    @JSAKeepNames
    @Keep
    class FeedbackJsonBody {
        @Keep
        private final String sender_email;
        @Keep
        private final String feedback_type;
        @Keep
        private final String feedback;
        @Keep
        private final String full_name;
        @Keep
        private final String misc;
        @Keep
        private final String app_id;

        /**
         * Parameter order differs from field order: feedback comes second and feedbackType fourth,
         * so sendFeedback's subject lands in feedback_type and its message in feedback.
         */
        public FeedbackJsonBody(@NonNull String senderEmail, @NonNull String feedback, @NonNull String appId, @NonNull String feedbackType, @NonNull String fullName, @NonNull String misc) {
            sender_email = senderEmail;
            feedback_type = feedbackType;
            this.feedback = feedback;
            full_name = fullName;
            this.misc = misc;
            app_id = appId;
        }
    }

    @JSAKeep
    @JSAKeepNames
    @Keep
    class LoginTokenBody {
        @Keep
        private final String app_id;

        public LoginTokenBody(@NonNull String appId) {
            app_id = appId;
        }
    }

    /** The feedback reply carries no value that the app reads; only its error flag counts. */
    @JSAKeep
    @JSAKeepNames
    @Keep
    public static class UserFeedbackResponse {
    }

    @JSAKeep
    @JSAKeepNames
    @Keep
    public static class LoginResponse {
        @Keep
        public String access_token;
        @Keep
        public String token_key;
    }

    @JSAKeep
    @JSAKeepNames
    @Keep
    class LoginTokenFBBody {
        @Keep
        private final String app_id;
        @Keep
        private final String fb_user_access_token;

        public LoginTokenFBBody(@NonNull String appId, @NonNull String fb_user_access_token) {
            app_id = appId;
            this.fb_user_access_token = fb_user_access_token;
        }
    }

    @JSAKeep
    @JSAKeepNames
    @Keep
    public class SyncTripBody {
        /**
         * A public non-static inner class, so code outside the hub needs a hub instance to
         * construct it.
         */
        @Keep
        private final boolean return_full_data;
        @Keep
        private final String current_data;
        @Keep
        private final boolean first_sync;
        @Keep
        private final boolean is_utc_date;
        @Keep
        private final String modified_date;
        @Keep
        private final String app_id;

        public SyncTripBody(boolean returnFullData, @NonNull String tripData, boolean isFirstSync, boolean isUtcDate, @NonNull String modifiedDate, @NonNull String appId) {
            return_full_data = returnFullData;
            current_data = tripData;
            first_sync = isFirstSync;
            is_utc_date = isUtcDate;
            modified_date = modifiedDate;
            app_id = appId;
        }
    }
    //endregion

    //region Services
    public interface ApiService {
        /**
         * Retrofit 1 interface whose paths are appended to the endpoint the injected builder
         * carries; the form-encoded POSTs carry their JSON text in the single arguments field.
         */
        @GET("/core/getauthnonce/")
        Observable<ENZServerResponse<String, ENZServerResponse.DefaultResponseMetaData>> getNonce();

        @FormUrlEncoded
        @POST("/core/getltat/")
        Observable<ENZServerResponse<LoginResponse, ENZServerResponse.DefaultResponseMetaData>> getLoginToken(@Field("arguments") String jsonBody);

        @FormUrlEncoded
        @POST("/core/getltatfromfbtoken/")
        Observable<ENZServerResponse<LoginResponse, ENZServerResponse.DefaultResponseMetaData>> getLoginTokenWithFB(@Field("arguments") String jsonBody);

        /**
         * Not form-encoded: the access token string itself is the request body, converted by the
         * builder's converter.
         */
        @POST("/core/getmyuserdetails/")
        Observable<ENZServerResponse<UserDetailsJson, ENZServerResponse.DefaultResponseMetaData>> getUserDetails(@Body String ALTATCookie);

        /**
         * JSON travels as the arguments query parameter, and the reply is a bare
         * ContentUpdateResponse rather than an ENZServerResponse wrapper.
         */
        @GET("/mobile/getupdate/")
        Observable<ContentUpdateResponse> getContentUpdate(@Query("arguments") String jsonBody);

        /**
         * Declared with the raw ENZServerResponse type; sendFeedback turns it into the
         * parameterized form.
         */
        @FormUrlEncoded
        @POST("/mobile/emailappfeedback/")
        Observable<ENZServerResponse> sendFeedback(@Field("arguments") String jsonBody);

        /**
         * Trip data comes back as an untyped JsonObject alongside TripMetaData.
         */
        @FormUrlEncoded
        @POST("/mobile/synctripcollection/")
        Observable<ENZServerResponse<JsonObject, ENZServerResponse.TripMetaData>> syncTrip(@Field("arguments") String jsonBody);
    }
    //endregion

    //region Interceptors
    @JSAKeep
    @JSAKeepNames
    static class AuthorizationRequestInterceptor implements RequestInterceptor {

        private final String mNonce;
        private final String mNonceHash;

        public AuthorizationRequestInterceptor(@NonNull String nonce) {
            mNonce = nonce;
            // The challenge is computed once here, as HMAC-SHA1 over the fixed auth id followed by
            // the nonce with the built-in secret, so one interceptor fits exactly one nonce.
            mNonceHash = hashWithDefaultKey("YOUR_AUTH_ID", nonce);
        }

        @Override
        public void intercept(RequestFacade request) {
            // The same id string is hashed in the constructor; the two must stay equal for the
            // header set to be consistent.
            request.addHeader("auth-id", "YOUR_AUTH_ID");
            request.addHeader("auth-nonce", mNonce);
            request.addHeader("auth-challenge", mNonceHash);
        }
    }
    //endregion

    //region Methods
    public static RestAdapter.Builder applyInterceptors(RestAdapter.Builder builder, RequestInterceptor... requestInterceptors) {
        // All interceptors are wrapped in one ProxyRequestInterceptor because a Retrofit 1 builder
        // holds a single interceptor; setting it replaces any interceptor already on this shared
        // builder, and the builder is returned for chaining.
        return builder.setRequestInterceptor(new ProxyRequestInterceptor(requestInterceptors));
    }

    /**
     * The message is id followed by data, so id "a" and data "n1" sign "an1"; any exception from
     * the calculator is swallowed and null is returned.
     */
    public static String hashWithDefaultKey(String id, String data) {
        String secret = "YOUR_HMAC_SECRET";
        String shaResult = null;
        try {
            shaResult = HmacSha1Calculator.hmacSha1(id + data, secret);
        } catch (Exception ignored) {
        }

        return shaResult;
    }

    /**
     * Same message layout as hashWithDefaultKey, but keyed by the caller's secret; also null on
     * any failure.
     */
    public static String hashWithKey(String id, String data, String secret) {
        String shaResult = null;
        try {
            shaResult = HmacSha1Calculator.hmacSha1(id + data, secret);
        } catch (Exception ignored) {
        }

        return shaResult;
    }

    /**
     * Data comes before id here and the key is the MD5 hex of the secret, so id "n1" and data
     * "a@b" sign "a@bn1"; an MD5 failure is caught too and gives null.
     */
    public static String hashWithSaltedKey(String id, String data, String secret) {
        String shaResult = null;
        try {
            shaResult = HmacSha1Calculator.hmacSha1(data + id, JSAHashUtil.md5Hex(secret));
        } catch (Exception ignored) {

        }

        return shaResult;
    }
    //endregion

    public final Observable<ENZServerResponse<String, ENZServerResponse.DefaultResponseMetaData>> fetchNonce() {
        // Adds no interceptors of its own, so any interceptor an earlier call set on the shared
        // builder still applies.
        return mRestAdapterBuilder
                .build()
                .create(ApiService.class)
                .getNonce();
    }

    /**
     * Reads the application-wide context rather than a passed one, so it can be called from static
     * code.
     */
    static String getDeviceInfo() {
        return "Device Info: " + JSADeviceUtil.getDeviceInfo(ENZApplication.getContext()) +
                ", App Version Name: " + JSAApplicationUtil.getVersionName(ENZApplication.getContext()) +
                ", App Version Code: " + JSAApplicationUtil.getVersionCode(ENZApplication.getContext());
    }

    /**
     * Builds the update request from the caller's content build id and date plus fixed app, schema
     * and store values and the current connection type, then sends it URL-encoded as the arguments
     * query value.
     */
    public final Observable<ContentUpdateResponse> fetchContentUpdate(final int contentBuildId, @NonNull final String contentBuildDate) {
        // If MD5 is unavailable the token keeps its initial value and the request is still sent.
        String securityToken = "";
        try {
            securityToken = JSAHashUtil.md5Hex("YOUR_SECURITY_TOKEN_SEED");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Connection type is "Wifi" only while Wi-Fi is connected, otherwise "3G"; cache is true
        // in debug mode and null otherwise, so release requests omit that key.
        String jsonBody = new Gson().toJson(
                new ContentUpdateBody(
                        "Android",
                        ENZStaticDbHelper.latestDbVersion,
                        contentBuildId,
                        contentBuildDate,
                        85,
                        "Oct, 08 2018 09:55:26",
                        JSANetworkUtil.isWifiConnected(ENZApplication.getContext()) ? "Wifi" : "3G",
                        ENZApplication.isDebugMode() ? true : null,
                        securityToken
                )
        );
        String encodedBody = "";
        try {
            // URL-encoding makes the JSON text fit a query string, for example a space becomes +
            // and a double quote becomes %22.
            encodedBody = URLEncoder.encode(jsonBody, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return mRestAdapterBuilder
                .build()
                .create(ApiService.class)
                .getContentUpdate(encodedBody);
    }

    /** Logs in with a Facebook token; the request carries the app's own auth headers. */
    public final Observable<ENZServerResponse<LoginResponse, ENZServerResponse.DefaultResponseMetaData>> getLoginTokenWithFB(@NonNull String nonce, @NonNull String appId, @NonNull String fbToken) {
        // The global interceptor comes first and the auth one second, so User-Agent is added
        // before the auth headers; the body holds the app id and token as JSON in the arguments
        // field.
        return applyInterceptors(mRestAdapterBuilder, new GlobalRequestInterceptor(), new AuthorizationRequestInterceptor(nonce))
                .build()
                .create(ApiService.class)
                .getLoginTokenWithFB(new Gson().toJson(new LoginTokenFBBody(appId, fbToken)))
                .doOnError(new DebugErrorLogger(this));
    }

    /** Logs in with e-mail and password; the password only keys the auth challenge. */
    public final Observable<ENZServerResponse<LoginResponse, ENZServerResponse.DefaultResponseMetaData>> getLoginToken(@NonNull String nonce, @NonNull String email, @NonNull String password) {
        // The app id in the body is a fixed string rather than a parameter, and auth-id carries
        // the email.
        return applyInterceptors(mRestAdapterBuilder, new GlobalRequestInterceptor(), new AuthorizationFromEmailRequestInterceptor(nonce, email, password))
                .build()
                .create(ApiService.class)
                .getLoginToken(new Gson().toJson(new LoginTokenBody("com.ixvidex.Essential-NZ")))
                .doOnError(new DebugErrorLogger(this));
    }

    /** Fetches the signed-in user's details with the LTAT headers. */
    public final Observable<ENZServerResponse<UserDetailsJson, ENZServerResponse.DefaultResponseMetaData>> getUserDetails(@NonNull String nonce, @NonNull String accessToken, @NonNull String tokenKey) {
        // Auth-id is the access token itself, and the same token is also posted as the request
        // body.
        return applyInterceptors(mRestAdapterBuilder, new GlobalRequestInterceptor(), new AuthorizationFromLtatRequestInterceptor(nonce, accessToken, tokenKey))
                .build()
                .create(ApiService.class)
                .getUserDetails(accessToken)
                .doOnError(new DebugErrorLogger(this));
    }

    /** Sends the user's feedback; the device info goes in the misc field. */
    @SuppressWarnings("unchecked")
    public final Observable<ENZServerResponse<UserFeedbackResponse, ENZServerResponse.DefaultResponseMetaData>> sendFeedback(@NonNull String nonce, @NonNull String email, @NonNull String appId, @NonNull String name, @NonNull String subject, @NonNull String message) {
        // Raw Observable because the endpoint is declared with the raw ENZServerResponse;
        // returning it as the parameterized type is the unchecked step the suppression covers.
        Observable response = applyInterceptors(mRestAdapterBuilder, new GlobalRequestInterceptor(), new AuthorizationRequestInterceptor(nonce))
                .build()
                .create(ApiService.class)
                .sendFeedback(new Gson().toJson(new FeedbackJsonBody(email, message, appId, subject, name, getDeviceInfo())));
        // doOnError only observes: the error still reaches the subscriber after logging.
        return response.doOnError(new DebugErrorLogger(this));
    }

    //region Classes
    @JSAKeep
    @JSAKeepNames
    static class GlobalRequestInterceptor implements RequestInterceptor {
        /**
         * Private, yet the enclosing hub can still create it, since Java lets an outer class reach
         * a nested class's private constructor.
         */
        private GlobalRequestInterceptor() {
        }

        @Override
        public void intercept(RequestFacade request) {
            // No separator between the two build strings, so manufacturer "acme" and model "X1"
            // give "acmeX1".
            request.addHeader("User-Agent", Build.MANUFACTURER + Build.MODEL);
        }
    }

    @JSAKeep
    @JSAKeepNames
    @Keep
    public static class AuthorizationFromLtatRequestInterceptor implements RequestInterceptor {
        @Keep
        private final String mNonce;
        @Keep
        private final String mLtatAccessToken;
        @Keep
        private final String mNonceHash;

        public AuthorizationFromLtatRequestInterceptor(@NonNull String nonce, @NonNull String ltatAccessToken, @NonNull String saltedToken) {
            mNonce = nonce;
            mLtatAccessToken = ltatAccessToken;
            // The access token is passed as id, so the challenge is HMAC-SHA1 over token followed
            // by nonce, keyed by saltedToken, which getUserDetails fills with its tokenKey.
            mNonceHash = hashWithKey(ltatAccessToken, nonce, saltedToken);
        }

        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("auth-id", mLtatAccessToken);
            request.addHeader("auth-nonce", mNonce);
            request.addHeader("auth-challenge", mNonceHash);
        }
    }

    @JSAKeep
    @JSAKeepNames
    @Keep
    static class AuthorizationFromEmailRequestInterceptor implements RequestInterceptor {
        @Keep
        private final String mNonce;
        @Keep
        private final String mEmail;
        @Keep
        private final String mNonceHash;

        public AuthorizationFromEmailRequestInterceptor(@NonNull String nonce, @NonNull String email, @NonNull String saltedToken) {
            mNonce = nonce;
            mEmail = email;
            // Nonce is passed as id and email as data, and hashWithSaltedKey puts data first, so
            // the signed message is email followed by nonce, keyed by the MD5 hex of the password.
            mNonceHash = hashWithSaltedKey(nonce, email, saltedToken);
        }

        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("auth-id", mEmail);
            request.addHeader("auth-nonce", mNonce);
            request.addHeader("auth-challenge", mNonceHash);
        }
    }

    @JSAKeep
    @JSAKeepNames
    static class ProxyRequestInterceptor implements RequestInterceptor {

        private final RequestInterceptor[] mInterceptors;

        public ProxyRequestInterceptor(RequestInterceptor... interceptors) {
            mInterceptors = interceptors;
        }

        @Override
        public void intercept(RequestFacade request) {
            // Runs the wrapped interceptors in array order, so headers appear in the order the
            // caller listed them; an empty array leaves the request unchanged.
            for (RequestInterceptor interceptor : mInterceptors) {
                interceptor.intercept(request);
            }
        }
    }

    /**
     * Raw Action1 so one instance fits every Observable type; it only logs and never alters the
     * error.
     */
    static class DebugErrorLogger implements Action1 {
        final ENZNetworkHub hub;

        DebugErrorLogger(ENZNetworkHub hub) {
            this.hub = hub;
        }

        @Override
        public void call(Object o) {
            // doOnError always hands over a Throwable, so this cast holds.
            Throwable t = (Throwable) o;

            // Outside debug mode nothing is logged at all.
            if (ENZApplication.isDebugMode()) {
                t.printStackTrace();

                try {
                    // This instance only supplies the class for getBodyAs, which parses the error
                    // response body as an ENZServerResponse.
                    ENZServerResponse test = new ENZServerResponse();
                    // A Throwable that is not a RetrofitError fails this cast with
                    // ClassCastException, which the catch below absorbs; every caller logs under
                    // the same tag.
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
    //endregion
}
