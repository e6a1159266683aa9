/*
 * Small stand-in for the okhttpfinal library (cn.finalteam.okhttpfinal), not the library itself:
 * written for this app, with only what the app uses, on top of OkHttp 3 and Gson.
 */
package cn.finalteam.okhttpfinal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The OkHttp calls still running, grouped by task key (null is a key like any other).
 */
public class HttpTaskHandler {

    private static final HttpTaskHandler INSTANCE = new HttpTaskHandler();

    private final Map<String, List<Call>> tasks = new HashMap<String, List<Call>>();

    private HttpTaskHandler() {
    }

    public static HttpTaskHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Cancels every call still running under the key; their callbacks report nothing.
     */
    public synchronized void removeTask(String key) {
        List<Call> calls = tasks.remove(key);
        if (calls != null) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }

    synchronized void addTask(String key, Call call) {
        List<Call> calls = tasks.get(key);
        if (calls == null) {
            calls = new ArrayList<Call>();
            tasks.put(key, calls);
        }
        calls.add(call);
    }

    synchronized void finishTask(String key, Call call) {
        List<Call> calls = tasks.get(key);
        if (calls != null) {
            calls.remove(call);
            if (calls.isEmpty()) {
                tasks.remove(key);
            }
        }
    }
}
