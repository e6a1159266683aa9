/*
 * Small stand-in for the okhttpfinal library (cn.finalteam.okhttpfinal), not the library itself:
 * written for this app, with only what the app uses, on top of OkHttp 3 and Gson.
 */
package cn.finalteam.okhttpfinal;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields and files of one request, owned by an HttpCycleContext (which may be null).
 * Putting a key again replaces its value.
 */
public class RequestParams {

    final HttpCycleContext httpCycleContext;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final Map<String, File> files = new LinkedHashMap<String, File>();

    public RequestParams(HttpCycleContext httpCycleContext) {
        this.httpCycleContext = httpCycleContext;
    }

    /**
     * A null value is sent as an empty field (TOKEN is null before login).
     */
    public void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    /**
     * A null file, or one that does not exist, is left out of the request.
     */
    public void put(String key, File file) {
        if (file != null && file.exists()) {
            files.put(key, file);
        }
    }

    String getHttpTaskKey() {
        return httpCycleContext == null ? null : httpCycleContext.getHttpTaskKey();
    }
}
