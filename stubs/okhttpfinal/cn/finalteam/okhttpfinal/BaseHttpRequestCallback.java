/*
 * Small stand-in for the okhttpfinal library (cn.finalteam.okhttpfinal), not the library itself:
 * written for this app, with only what the app uses, on top of OkHttp 3 and Gson.
 */
package cn.finalteam.okhttpfinal;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Result of one HttpRequest call, delivered on the main thread. The reply body is parsed into
 * T, read from the type argument of the (anonymous) subclass.
 */
public class BaseHttpRequestCallback<T> {

    final Type type;

    public BaseHttpRequestCallback() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        } else {
            type = Object.class;
        }
    }

    protected void onSuccess(T t) {
    }

    /**
     * errorCode is the HTTP status of a non-2xx reply, or -1 when the call or parsing failed.
     */
    public void onFailure(int errorCode, String msg) {
    }
}
