/*
 * Small stand-in for the okhttpfinal library (cn.finalteam.okhttpfinal), not the library itself:
 * written for this app, with only what the app uses, on top of OkHttp 3 and Gson.
 */
package cn.finalteam.okhttpfinal;

/**
 * Owner of HTTP calls: calls made with its RequestParams are grouped under its key, so
 * HttpTaskHandler.removeTask(key) cancels them.
 */
public interface HttpCycleContext {
    String getHttpTaskKey();
}
