/*
 * Forms an abstract base for one HTTP call sent through xUtils HttpUtils, where subclasses supply
 * the URL, body parameters and a RequestListener. execute sends the request with the shared
 * requestCallback, which first notifies every registered RequestObserver and then, unless stopped,
 * forwards the event to the subclass listener. isRunning and isStoped track the lifecycle: stop
 * either cancels a running handler or blocks a future execute, and reset clears both so the object
 * can be sent again. A ResultListener plus an optional ProgressDialog lets subclasses report
 * parsed results through notifyResultListener, and getErrorString turns error codes into localized
 * text.
 */
package com.zaltarex.growup.manager;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zaltarex.growup.R;
import com.zaltarex.growup.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.Map;

/**
 * 封装请求的实体类，用户添加请求和请求结果监听器。 本类不提供实际请求和请求监听的实现，仅把相关接口定义了，方便调用者填充基本的请求逻辑和结果显示。
 */
public abstract class Request<T> {
    public static final String TAG = Request.class.getName();
    public static boolean DEBUG = true;

    /**
     * Raw transport events, forwarded from requestCallback only while the request is not stopped.
     */
    public interface RequestListener {
        public void onCancelled();

        public void onFailure(HttpException e, String s);

        public void onLoading(long total, long current, boolean isuploading);

        public void onStart();

        public void onSuccess(ResponseInfo<String> responseInfo);
    }

    /**
     * Observers hear every outcome, even after stop, receiving the raw response body or a failure
     * text.
     */
    public interface RequestObserver {
        public void failure(String info);

        public void success(String json);
    }

    /**
     * Does nothing on either call; subclass it to override only the method needed.
     */
    public static class SimpleRequestObserver implements RequestObserver {
        public void failure(String info) {
        }

        public void success(String json) {
        }
    }

    public interface ResultListener<T> {
        /**
         * 处理请求返回的数据，以及一些错误的显示
         *
         * @param errorCode 错误码
         * @param data      返回的数据
         * @param extra     额外信息
         */
        public void onResult(ProgressDialog dialog, int errorCode, T data, Object extra);
    }

    private HttpHandler<String> handler;
    private Context context;

    /**
     * isRunning becomes true on execute and is cleared only by reset; isStoped is set by stop
     * before execute and is also cleared only by reset.
     */
    private boolean isRunning = false;
    private boolean isStoped = false;

    private ResultListener<T> listener;
    private ProgressDialog dialog;
    /**
     * Created on the first registerObserver, so it stays null while no observer exists.
     */
    private ArrayList<RequestObserver> observers;

    public Request(Context context) {
        this.context = context;
    }

    /**
     * 为请求设置一个提示对话框
     */
    public void setProgressDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    public ProgressDialog getProgressDialog() {
        return dialog;
    }

    /**
     * 请求的类型：POST or GET
     */
    public HttpRequest.HttpMethod getMethod() {
        return HttpRequest.HttpMethod.POST;
    }

    public void setResultListener(ResultListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while no ResultListener is set; the listener receives the dialog, which may be
     * null.
     */
    protected void notifyResultListener(int errorCode, T result, Object extra) {
        if (listener != null)
            listener.onResult(getProgressDialog(), errorCode, result, extra);
    }

    /**
     * Copies each map entry into a body parameter; an empty map gives empty params. With DEBUG on
     * it logs the URL and the parameters it built.
     */
    public RequestParams createParams(Map<String, String> params) {
        RequestParams p = new RequestParams();
        for (String key : params.keySet()) {
            p.addBodyParameter(key, params.get(key));
        }

        if (DEBUG) {
            Log.i(TAG, "Request Url:" + getUrl());
            Log.i(TAG, "Request Params:");
            p.printBodyParams();
        }

        return p;
    }

    /**
     * 执行请求
     */
    public void execute(HttpUtils http) {
        // A request stopped before running is skipped entirely, with no callback at all.
        if (!isStoped) {
            isRunning = true;

            debugParams();

            handler = http.send(getMethod(), getUrl(), getParams(),
                    requestCallback);
        }
    }

    public void execute(HttpUtils http, Map<String, String> params) {
        if (!isStoped) {
            isRunning = true;

            // A non-null map overrides getParams; createParams logs by itself, so debugParams is
            // needed only on the getParams path.
            if (params != null) {
                handler = http.send(getMethod(), getUrl(),
                        createParams(params), requestCallback);
            } else {

                debugParams();

                handler = http.send(getMethod(), getUrl(), getParams(),
                        requestCallback);
            }
        }
    }

    private void debugParams() {
        if (DEBUG) {
            Log.i("Request", "Request Url:" + getUrl());

            // getParams is called up to three times here and once more when the request is sent.
            if (getParams() != null) {
                Log.i("Request", "Request Params:");
                getParams().printBodyParams();
            } else {
                Log.i("Request", "Request Params: han no params");
            }
        }
    }

    /**
     * Duplicates are allowed; an observer added twice is notified twice, in registration order.
     */
    public void registerObserver(RequestObserver observer) {
        if (observers == null)
            observers = new ArrayList<RequestObserver>();

        observers.add(observer);
    }

    /**
     * One callback per Request object; its user tag is what getUserTag and setUserTag read and
     * write.
     */
    RequestCallBack<String> requestCallback = new RequestCallBack<String>() {
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (DEBUG) {
                Log.i(TAG, "Request onLoading");
            }

            if (!isStoped) {
                if (getListener() != null)
                    getListener().onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onStart() {
            if (DEBUG) {
                Log.i(TAG, "Request onStart");
            }

            if (!isStoped) {
                if (getListener() != null)
                    getListener().onStart();
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (DEBUG) {
                Log.i(TAG, "Request onSuccess");
            }

            // Observers get the raw body before any substitution below, and regardless of
            // isStoped.
            notifySuccess(responseInfo.result);

            if (!isStoped) {
                if (getListener() != null) {
                    // Only a body that starts with '{' and ends with '}' passes through; anything
                    // else, e.g. an HTML error page, reaches the listener as a fixed failure
                    // object with STATUS false.
                    if (!responseInfo.result.startsWith("{")
                            || !responseInfo.result.endsWith("}"))
                        responseInfo.result = "{INFO:\"networkError\",STATUS:false}";

                    getListener().onSuccess(responseInfo);
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if (DEBUG) {
                Log.i(TAG, "Request onFailure");
            }

            // Observers hear the message even for a stopped request; only the listener is gated by
            // isStoped.
            notifyFailure(msg);

            if (!isStoped) {
                if (getListener() != null)
                    getListener().onFailure(error, msg);
            }
        }

        @Override
        public void onCancelled() {
            if (DEBUG) {
                Log.i(TAG, "Request onStopped");
            }

            // Cancellation reaches observers as a failure with the text stopped.
            notifyFailure("stopped");

            if (!isStoped) {
                if (getListener() != null)
                    getListener().onCancelled();
            }
        }
    };

    /**
     * 获取错误提示
     *
     * @param errorCode     错误码
     * @param defaultString 如果没有指定错误码对应的字符串，使用此默认值
     * @return 通过错误码获取到对应的字符串，在此使用错误码查找其对应的中文字符串。
     *         默认可在定义于values中strings.xml中设置
     */
    protected String getErrorString(int errorCode, int defaultString) {
        // Codes 400, 500 and 1000 through 1015 have their own string resources; any other code
        // uses defaultString, e.g. 404 returns the default. With no context the result is null.
        if (context == null)
            return null;

        switch (errorCode) {
            case 400:
                return context.getString(R.string.error_400);
            case 500:
                return context.getString(R.string.error_500);
            case 1000:
                return context.getString(R.string.error_1000);
            case 1001:
                return context.getString(R.string.error_1001);
            case 1002:
                return context.getString(R.string.error_1002);
            case 1003:
                return context.getString(R.string.error_1003);
            case 1004:
                return context.getString(R.string.error_1004);
            case 1005:
                return context.getString(R.string.error_1005);
            case 1006:
                return context.getString(R.string.error_1006);
            case 1007:
                return context.getString(R.string.error_1007);
            case 1008:
                return context.getString(R.string.error_1008);
            case 1009:
                return context.getString(R.string.error_1009);
            case 1010:
                return context.getString(R.string.error_1010);
            case 1011:
                return context.getString(R.string.error_1011);
            case 1012:
                return context.getString(R.string.error_1012);
            case 1013:
                return context.getString(R.string.error_1013);
            case 1014:
                return context.getString(R.string.error_1014);
            case 1015:
                return context.getString(R.string.error_1015);
            default:
                return context.getString(defaultString);
        }
    }

    protected String getString(int strId) {
        // Unlike getErrorString, a missing context yields an empty string rather than null.
        return context != null ? context.getString(strId) : "";
    }

    /**
     * 停止请求，如果当前请求还没开始，那么将会取消请求
     */
    public void stop() {
        // Before execute this only sets the flag, so every later execute does nothing until reset;
        // once running it cancels the handler.
        if (isRunning)
            this.handler.cancel();
        else
            this.isStoped = true;
    }

    /**
     * 重置Request对象，以便下次请求时能直接重用对象
     */
    public void reset() {
        // Needed after a stop before execute will send this object again.
        this.isRunning = false;
        this.isStoped = false;
    }

    /**
     * 获取上下文对象
     */
    public Context getContext() {
        return context;
    }

    public Object getUserTag() {
        return requestCallback.getUserTag();
    }

    public void setUserTag(Object userTag) {
        requestCallback.setUserTag(userTag);
    }

    /**
     * 获取请求参数，由实现者决定
     */
    public abstract RequestParams getParams();

    /**
     * 获取请求Url
     */
    public abstract String getUrl();

    /**
     * Returning null is allowed; every callback checks for it before forwarding.
     */
    public abstract RequestListener getListener();

    /**
     * Notifies each registered observer in order; nothing happens when none were registered.
     */
    protected void notifySuccess(String info) {
        if (observers != null) {
            for (RequestObserver o : observers)
                o.success(info);
        }
    }

    protected void notifyFailure(String info) {
        if (observers != null) {
            for (RequestObserver o : observers)
                o.failure(info);
        }
    }

}
