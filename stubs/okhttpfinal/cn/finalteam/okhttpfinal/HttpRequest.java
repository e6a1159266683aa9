/*
 * Small stand-in for the okhttpfinal library (cn.finalteam.okhttpfinal), not the library itself:
 * written for this app, with only what the app uses, on top of OkHttp 3 and Gson.
 */
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts RequestParams with one shared OkHttpClient: a form, or a multipart form when files are
 * put. The call is registered under the params' task key until it ends.
 */
public class HttpRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    public <T> void post(String url, RequestParams params, final BaseHttpRequestCallback<T> callback) {
        final String key = params.getHttpTaskKey();
        Request request = new Request.Builder().url(url).post(buildBody(params)).build();
        Call call = CLIENT.newCall(request);
        HttpTaskHandler.getInstance().addTask(key, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpTaskHandler.getInstance().finishTask(key, call);
                deliverFailure(call, callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpTaskHandler.getInstance().finishTask(key, call);
                Object result;
                try {
                    if (!response.isSuccessful()) {
                        deliverFailure(call, callback, response.code(), response.message());
                        return;
                    }
                    result = GSON.fromJson(response.body().string(), callback.type);
                    if (result == null) {
                        throw new JsonParseException("empty reply");
                    }
                } catch (IOException | RuntimeException e) {
                    deliverFailure(call, callback, -1, String.valueOf(e.getMessage()));
                    return;
                } finally {
                    response.close();
                }
                deliverSuccess(call, callback, result);
            }
        });
    }

    private static RequestBody buildBody(RequestParams params) {
        if (params.files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.params.entrySet()) {
            multipart.addFormDataPart(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, File> e : params.files.entrySet()) {
            File file = e.getValue();
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            MediaType type = MediaType.parse(mime == null ? "application/octet-stream" : mime);
            multipart.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(type, file));
        }
        return multipart.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliverSuccess(final Call call, final BaseHttpRequestCallback<T> callback,
            Object result) {
        final T t = (T) result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onSuccess(t);
                }
            }
        });
    }

    private static void deliverFailure(final Call call, final BaseHttpRequestCallback<?> callback,
            final int code, final String msg) {
        if (call.isCanceled()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }
}
