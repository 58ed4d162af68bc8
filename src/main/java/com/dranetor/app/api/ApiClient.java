/*
 * Builds the clients behind both API interfaces and keeps them in step with the configured server
 * address. getApi and getService return proxies that are made once. Every call on them goes
 * through current(), which rebuilds the retrofit 1 and retrofit 2 adapters together when the
 * address setting has changed. One sCookie value is shared by both stacks: CookieClient and
 * CookieInterceptor attach it and hand each response's status and Set-Cookie to onResponse.
 */
package com.dranetor.app.api;

import android.os.Handler;
import android.os.Looper;

import com.dranetor.app.AppConfig;
import com.dranetor.app.event.UnauthorizedEvent;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 两代接口的客户端: getApi() (retrofit 1, api/v3) 与 getService() (retrofit 2, v1)。
 * 服务器地址取自设置 api_base_url (默认 http://127.0.0.1:8080/), 改变后重建;
 * 会话 cookie 随每个请求发送, 应答中的 Set-Cookie 被保存; 401 应答发出 UnauthorizedEvent。
 */
public class ApiClient {
    public static final String KEY_API_BASE_URL = "api_base_url";
    public static final String DEFAULT_API_BASE_URL = "http://127.0.0.1:8080/";

    /**
     * Created during class initialisation; proxy() only records the interface, so no adapter
     * exists until the first method call.
     */
    private static final Api API = proxy(Api.class);
    private static final ApiService SERVICE = proxy(ApiService.class);

    /**
     * The address the current adapters were built for. It is null until the first call, which
     * forces the first build, and it is only touched inside synchronized current().
     */
    private static String sBaseUrl;
    private static Api sApi;
    private static ApiService sService;
    /**
     * Volatile because request threads read it while other threads replace it.
     */
    private static volatile String sCookie;

    public static Api getApi() {
        return API;
    }

    public static ApiService getService() {
        return SERVICE;
    }

    /**
     * 设置会话 cookie, 可以是 Set-Cookie 应答头的值; null 清除会话
     */
    public static void setCookie(String cookie) {
        if (cookie != null) {
            // Keeps only name=value, so "sid=abc; Path=/; HttpOnly" becomes "sid=abc".
            int i = cookie.indexOf(';');
            cookie = (i >= 0 ? cookie.substring(0, i) : cookie).trim();
        }
        // An empty value clears the session: "sid=; Max-Age=0" reduces to "sid=", which ends with
        // '=' and gives null.
        sCookie = cookie == null || cookie.isEmpty() || cookie.endsWith("=") ? null : cookie;
    }

    public static String getCookie() {
        return sCookie;
    }

    public static String getBaseUrl() {
        String url = AppConfig.getString(KEY_API_BASE_URL, DEFAULT_API_BASE_URL);
        if (url == null || url.isEmpty()) {
            url = DEFAULT_API_BASE_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    private static synchronized Object current(Class<?> type) {
        String url = getBaseUrl();
        // The setting is read on every call, so a changed address takes effect on the next
        // request.
        if (!url.equals(sBaseUrl)) {
            Gson gson = new Gson();
            sApi = new RestAdapter.Builder()
                    .setEndpoint(url)
                    .setClient(new CookieClient())
                    .setConverter(new GsonConverter(gson))
                    .build()
                    .create(Api.class);
            OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new CookieInterceptor());
            if (url.startsWith("http:")) {
                // 明文地址(如本机的服务器替身)不用 TLS, 也就不去取系统的 TLS 设置
                builder.connectionSpecs(Collections.singletonList(ConnectionSpec.CLEARTEXT));
            }
            sService = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
                    .create(ApiService.class);
            // Recorded last, so if a build throws, the next call tries again.
            sBaseUrl = url;
        }
        // Any type other than Api gets the retrofit 2 service.
        return type == Api.class ? sApi : sService;
    }

    /** 始终转给按当前地址建立的接口, 所以先取得的引用(如基类的 API 字段)在地址改变后仍然有效 */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(final Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    // Keeps toString, equals and hashCode on the handler so they never build
                    // adapters.
                    return method.invoke(this, args);
                }
                try {
                    return method.invoke(current(type), args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so callers see the RetrofitError or other
                    // exception that the real method threw.
                    throw e.getCause();
                }
            }
        });
    }

    private static void onResponse(int status, String setCookie) {
        if (setCookie != null) {
            setCookie(setCookie);
        }
        if (status == 401) {
            // onResponse runs on whichever thread made the request; the event is always posted
            // from the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new UnauthorizedEvent());
                }
            });
        }
    }

    /** retrofit 1 */
    private static class CookieClient implements Client {
        private final Client mClient = new UrlConnectionClient();

        @Override
        public Response execute(Request request) throws IOException {
            // Copied so that the added header does not change the original request's list.
            List<Header> headers = new ArrayList<>(request.getHeaders());
            boolean hasCookie = false;
            for (Header h : headers) {
                // The check ignores case, so an explicit Cookie header, such as the one logout
                // sends, is never doubled.
                hasCookie |= "Cookie".equalsIgnoreCase(h.getName());
            }
            // Read once, so the null check and the header use the same value.
            String cookie = sCookie;
            if (!hasCookie && cookie != null) {
                headers.add(new Header("Cookie", cookie));
            }
            Response response = mClient.execute(
                    new Request(request.getMethod(), request.getUrl(), headers, request.getBody()));
            String setCookie = null;
            // If several Set-Cookie headers arrive, the last one wins; only one cookie is kept.
            for (Header h : response.getHeaders()) {
                if ("Set-Cookie".equalsIgnoreCase(h.getName())) {
                    setCookie = h.getValue();
                }
            }
            onResponse(response.getStatus(), setCookie);
            return response;
        }
    }

    /** retrofit 2 */
    private static class CookieInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request request = chain.request();
            String cookie = sCookie;
            // Same rule as CookieClient: an explicit Cookie header is left alone.
            if (cookie != null && request.header("Cookie") == null) {
                request = request.newBuilder().header("Cookie", cookie).build();
            }
            okhttp3.Response response = chain.proceed(request);
            onResponse(response.code(), response.header("Set-Cookie"));
            return response;
        }
    }
}
