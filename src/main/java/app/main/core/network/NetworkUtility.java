/*
 * Holds the single backend client. getInstance creates it once from the application context, and
 * getApiService hands out the Retrofit-built ApiService, rebuilding it whenever the stored
 * base_url differs from the URL it was built with. An OkHttp interceptor sets the headers on every
 * request. Non-suspending endpoints run through BlockingCallAdapterFactory, and the Rx wrappers
 * here defer those blocking calls so they run on whatever scheduler the caller subscribes on.
 * getErrorMessage and ApiError turn failures into text for the screens.
 */
package app.main.core.network;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.code.main.data.DataManager;
import org.galsavik.meet.myroom.model.RoomCorpModel;
import org.galsavik.meet.dashboard.view.activity.model.FavouritesResponse;
import org.galsavik.meet.dashboard.view.activity.model.SearchResponse;
import org.galsavik.meet.schedule.model.MeetingJoin;

import app.core.shared.schedule.model.MeetingJoinResponse;
import app.meeting.core.join.model.RoomDetailsResponse;
import app.main.core.common.utils.UserPreferences;
import org.galsavik.meet.language.LocaleManager;
import org.galsavik.meet.network.header.repository.ApiHeadersRepository;
import org.galsavik.meet.network.header.repository.DefaultApiHeadersRepository;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one way to its backend: a single instance, wired by the application at start with the
 * user's preferences and the data manager. The base URL is the setting "base_url"; requests carry
 * the session token (setting "jwt") once signed in, and the header values of `DefaultApiHeadersRepository`.
 */
public class NetworkUtility {
    private static NetworkUtility instance;
    public UserPreferences userPreferences;
    public DataManager dataManager;
    private final Context context;
    private ApiService api;
    private String apiBaseUrl;

    private NetworkUtility(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two first callers cannot create two instances; the context passed on later
     * calls is ignored.
     */
    public static synchronized NetworkUtility getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUtility(context);
        }
        return instance;
    }

    /**
     * Reads base_url on every call; e.g. switching the setting from one server to another makes
     * the next call build a fresh Retrofit and ApiService, while an unchanged URL reuses the
     * cached one. Synchronized so the check and the swap happen together.
     */
    public synchronized ApiService getApiService() {
        String baseUrl = UserPreferences.sharedPreferences.getString("base_url", "");
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            api = getRetrofit().create(ApiService.class);
            apiBaseUrl = baseUrl;
        }
        return api;
    }

    /** The backend's Retrofit, for the API services of the parts of the app. */
    public Retrofit getRetrofit() {
        // Each call builds a new header repository, OkHttp client and Retrofit, which is why
        // getApiService caches its result.
        ApiHeadersRepository headers = new DefaultApiHeadersRepository(context, UserPreferences.sharedPreferences,
                LocaleManager.INSTANCE);
        // The interceptor reads the header values and the token as each request is sent, not when
        // the client is built, so signing in or out takes effect without a rebuild.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder().header("deviceId", headers.getDeviceId())
                    .header("identity", headers.getIdentity()).header("language", headers.getLanguage())
                    .header("Content-Type", headers.getContentType()).header("User-Agent", headers.getUserAgent())
                    .header("version", headers.getVersion());
            String jwt = UserPreferences.sharedPreferences.getString("jwt", "");
            if (!jwt.isEmpty()) {
                request.header("Authorization", jwt);
            }
            return chain.proceed(request.build());
        }).build();
        // Retrofit rejects a base URL that is empty or does not end in a slash, so building throws
        // IllegalArgumentException until base_url holds a full URL ending in /.
        return new Retrofit.Builder().baseUrl(UserPreferences.sharedPreferences.getString("base_url", "")).client(client)
                .addCallAdapterFactory(new BlockingCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    /** Sends the user's changed settings; runs where the caller subscribes. */
    public Single<JsonObject> updateSettings(JSONObject settings) {
        // fromCallable defers the blocking call until subscription; an HttpException, an
        // UncheckedIOException or a null body becomes the Single's error.
        return Single.fromCallable(() -> getApiService().updateSettings(
                RequestBody.create(settings.toString(), MediaType.get("application/json"))));
    }

    /**
     * A room's details for someone joining it (by "meetingId" or link "hash", "pin", "memberName",
     * "userId"), asked as its host when signed in; captchaId, when given, is a solved captcha.
     */
    public Single<RoomDetailsResponse> getRoomDetails(JSONObject request, boolean isSignedIn, String captchaId) {
        return Single.fromCallable(() -> {
            // The id is written into the caller's own JSONObject, so it is still there if the same
            // object is sent again.
            if (captchaId != null) {
                request.put("captchaId", captchaId);
            }
            RequestBody body = RequestBody.create(request.toString(), MediaType.get("application/json"));
            // When signed in, the host endpoint is asked; otherwise the public one is, both with
            // the same body.
            return isSignedIn ? getApiService().getHostRoomDetails(body) : getApiService().getRoomDetails(body);
        });
    }

    /** A room to start a meeting in: the personal one ({"usePersonal":true}) or a new one. */
    public Single<RoomCorpModel> getRoom(JSONObject request) {
        return Single.fromCallable(() -> getApiService().getRoom(
                RequestBody.create(request.toString(), MediaType.get("application/json"))));
    }

    /** Schedules a meeting; runs where the caller subscribes. */
    public Single<MeetingJoinResponse> createMeeting(JSONObject meeting) {
        return Single.fromCallable(() -> getApiService().createMeeting(
                RequestBody.create(meeting.toString(), MediaType.get("application/json"))));
    }

    /** Changes a scheduled meeting; runs where the caller subscribes. */
    public Single<MeetingJoin> updateMeeting(String meetingId, JSONObject meeting) {
        return Single.fromCallable(() -> getApiService().updateMeeting(meetingId,
                RequestBody.create(meeting.toString(), MediaType.get("application/json"))));
    }

    /** People, room systems and groups whose names match; runs where the caller subscribes. */
    public Single<SearchResponse> searchContacts(String type, String query) {
        return Single.fromCallable(() -> getApiService().search(type, query));
    }

    /** The user's favourites; runs where the caller subscribes. */
    public Observable<FavouritesResponse> getFavourites(String type) {
        return Observable.fromCallable(() -> getApiService().getFavouriteItems(type));
    }

    /** What dial-out allows ("blockedIpRanges"); runs where the caller subscribes. */
    public Single<JsonObject> getDialOutRooms() {
        return Single.fromCallable(() -> getApiService().getDialOutRooms());
    }

    /** Sends a problem report; runs where the caller subscribes. */
    public Single<JsonObject> reportProblem(JSONObject report) {
        return Single.fromCallable(() -> getApiService().reportProblem(
                RequestBody.create(report.toString(), MediaType.get("application/json"))));
    }

    /**
     * Lets an endpoint that is not suspending return its body: the request runs on the calling
     * thread (the callers run it on a background scheduler) and a refusal throws HttpException.
     */
    static class BlockingCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Retrofit asks for a Call<T> adapter both for suspend endpoints and for methods that
            // return Call. Returning null there lets the built-in adapter handle them, while every
            // other return type is served blocking.
            if (getRawType(returnType) == Call.class) {
                return null;
            }
            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    return returnType;
                }

                @Override
                public Object adapt(Call<Object> call) {
                    try {
                        Response<Object> response = call.execute();
                        // A non-2xx status throws HttpException carrying the response, whose error
                        // body getErrorMessage reads later.
                        if (!response.isSuccessful()) {
                            throw new HttpException(response);
                        }
                        return response.body();
                    } catch (IOException e) {
                        // adapt cannot throw checked exceptions, so network failures are wrapped
                        // in an unchecked one.
                        throw new UncheckedIOException(e);
                    }
                }
            };
        }
    }

    /**
     * The message of a failed request, from the backend's error shapes: 400 {"errors":"..."} and
     * 412 {"errors":[{"error":[{"message":"..."}]}]}; else the failure's own message.
     */
    public static String getErrorMessage(Throwable error) {
        if (error instanceof HttpException) {
            try {
                // Reading the error body consumes it, so a second call on the same error falls
                // into the catch and returns the plain message.
                JsonObject body = JsonParser.parseString(((HttpException) error).response().errorBody().string()).getAsJsonObject();
                JsonElement errors = body.get("errors");
                // A missing errors member leaves errors null, so this line throws into the catch.
                if (errors.isJsonPrimitive()) {
                    return errors.getAsString();
                }
                return errors.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("error")
                        .get(0).getAsJsonObject().get("message").getAsString();
            } catch (Exception e) {
                // A body in neither shape, or no body, gives the exception's own message, which
                // may be null here.
                return error.getMessage();
            }
        }
        // String.valueOf turns a null message into the text null.
        return String.valueOf(error.getMessage());
    }
}
