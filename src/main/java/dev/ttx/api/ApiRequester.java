/*
 * Wraps the app's Retrofit calls. getService builds an ApiService against the current server.
 * Request and RequestList enqueue a call, check it in a fixed order (HTTP status, then the
 * envelope's error field, then conversion of data) and post the result to one of OnSuccess,
 * OnError or OnFailure. OnError is for a non-2xx status or an envelope error, and OnFailure is for
 * a network or parse failure. The remaining helpers build the request bodies and parts for
 * multipart uploads.
 */
package dev.ttx.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import dev.ttx.api.http.HttpManager;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.response.ListResponse;
import dev.ttx.api.model.response.ObjectResponse;
import dev.ttx.api.service.ApiService;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs API calls asynchronously and unwraps the {"data": ..., "error": ...} envelope. Each call
 * ends in exactly one listener method, run on the main thread.
 */
public class ApiRequester {

    /**
     * This pattern has to match the server's date strings. Otherwise a field typed Date fails to
     * parse and the call ends in OnFailure.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * Every listener method runs through this handler on the main looper, so listeners can update
     * views directly.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** Built on each call, so a server or token change after login is picked up. */
    public static ApiService getService() {
        return HttpManager.getInstance().prepareRetroFit()
                .baseUrl(HttpManager.getInstance().getApiServerUrl())
                .build()
                .create(ApiService.class);
    }

    /** OnSuccess gets the envelope's data as cls; null when cls is null or there is no data. */
    public static <T> void Request(Call<ObjectResponse> call, final Class<T> cls, final ResponseAsyncListener<T> listener) {
        call.enqueue(new Callback<ObjectResponse>() {
            @Override
            public void onResponse(Call<ObjectResponse> call, Response<ObjectResponse> response) {
                // The status is checked before the body because Retrofit's body() is null for a
                // non-2xx answer.
                if (!response.isSuccessful()) {
                    deliverError(listener, errorOf(response));
                    return;
                }
                ObjectResponse body = response.body();
                // A 2xx answer can still carry an error, and any non-empty error takes priority
                // over the data.
                if (body != null && !TextUtils.isEmpty(body.getError())) {
                    deliverError(listener, body.getError());
                    return;
                }
                T data;
                try {
                    // A null body is treated like absent data, so OnSuccess gets null instead of
                    // the callback crashing.
                    data = convert(body == null ? null : body.getData(), cls);
                } catch (Exception ex) {
                    deliverFailure(listener, ex);
                    return;
                }
                deliverSuccess(listener, data);
            }

            @Override
            public void onFailure(Call<ObjectResponse> call, Throwable t) {
                deliverFailure(listener, t);
            }
        });
    }

    /** OnSuccess gets the envelope's data as a list of cls; null when cls is null or there is no data. */
    public static <T> void RequestList(Call<ListResponse> call, final Class<T> cls, final ResponseAsyncListener<List<T>> listener) {
        call.enqueue(new Callback<ListResponse>() {
            @Override
            public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
                // The checks run in the same order as in Request: status, then envelope error,
                // then conversion to a list.
                if (!response.isSuccessful()) {
                    deliverError(listener, errorOf(response));
                    return;
                }
                ListResponse body = response.body();
                if (body != null && !TextUtils.isEmpty(body.getError())) {
                    deliverError(listener, body.getError());
                    return;
                }
                List<T> data;
                try {
                    // A JSON null, a missing data field or a null cls all give OnSuccess(null),
                    // not an empty list.
                    data = convertList(body == null ? null : body.getData(), cls);
                } catch (Exception ex) {
                    deliverFailure(listener, ex);
                    return;
                }
                deliverSuccess(listener, data);
            }

            @Override
            public void onFailure(Call<ListResponse> call, Throwable t) {
                deliverFailure(listener, t);
            }
        });
    }

    public static RequestBody createRequestBodyImage(File file) {
        return RequestBody.create(MediaType.parse("image/*"), file);
    }

    public static MultipartBody.Part createFormData(String name, String fileName, RequestBody body) {
        return MultipartBody.Part.createFormData(name, fileName, body);
    }

    public static RequestBody createRequestBodyParam(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private static <T> T convert(JsonElement data, Class<T> cls) {
        // A JSON null also returns null, so "data": null and a missing data field look the same to
        // the listener.
        if (cls == null || data == null || data.isJsonNull()) {
            return null;
        }
        return GSON.fromJson(data, cls);
    }

    private static <T> List<T> convertList(JsonElement data, Class<T> cls) {
        if (cls == null || data == null || data.isJsonNull()) {
            return null;
        }
        // getParameterized builds List<cls> at run time. A raw List.class would make Gson return
        // its own maps instead of cls objects.
        return GSON.fromJson(data, TypeToken.getParameterized(List.class, cls).getType());
    }

    /** The server's error for a non-2xx answer, else the HTTP status. */
    private static String errorOf(Response<?> response) {
        // For example, a 404 with an empty error body and the message "Not Found" gives "404 Not
        // Found", and with no message it gives "HTTP 404".
        String error = response.errorBody() != null ? HttpManager.getResponseError(response.errorBody()) : null;
        if (TextUtils.isEmpty(error)) {
            error = TextUtils.isEmpty(response.message()) ? "HTTP " + response.code() : response.code() + " " + response.message();
        }
        return error;
    }

    private static <T> void deliverSuccess(final ResponseAsyncListener<T> listener, final T data) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.OnSuccess(data);
            }
        });
    }

    private static void deliverError(final ResponseAsyncListener<?> listener, final String message) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.OnError(message);
            }
        });
    }

    private static void deliverFailure(final ResponseAsyncListener<?> listener, final Throwable t) {
        // The text is taken before posting. An exception without a message falls back to
        // toString(), which at least holds the class name.
        final String message = !TextUtils.isEmpty(t.getMessage()) ? t.getMessage() : t.toString();
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.OnFailure(message, t);
            }
        });
    }
}
