// Stand-in for the outside HTTP library com.welib.http, which no registry serves: a form POST off
// the main thread, whose JSON reply {"code", "msg", "data"} reaches the callback on the main thread.
package com.welib.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welib.http.entity.ErrorInfo;
import com.welib.http.entity.Result;

import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public class HttpUtil {
    private final HashMap<String, String> params = new HashMap<>();
    private boolean needSign;
    private String url;

    public static HttpUtil newBuilder() {
        return new HttpUtil();
    }

    public HttpUtil setNeedSign(boolean needSign) {
        this.needSign = needSign;
        return this;
    }

    public HttpUtil param(HashMap<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public HttpUtil addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public HttpUtil url(String url) {
        this.url = url;
        return this;
    }

    public HttpUtil build() {
        if (needSign) {
            params.put("sign", sign(params));
        }
        return this;
    }

    // MD5 hex of the params sorted by name, as name=value joined with &.
    public static String sign(Map<String, String> params) {
        StringJoiner text = new StringJoiner("&");
        new TreeMap<>(params).forEach((name, value) -> text.add(name + "=" + value));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public <T> void post(final Callback<T> callback) {
        // The type argument of Callback<T>, or of a callback's parameterized superclass.
        Type type = callback.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            type = callback.getClass().getGenericInterfaces()[0];
        }
        final Type dataType = ((ParameterizedType) type).getActualTypeArguments()[0];
        new Thread(() -> {
            Result<T> result = new Result<>();
            try {
                StringJoiner form = new StringJoiner("&");
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(URLEncoder.encode(param.getKey(), "UTF-8") + "=" + URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
                JsonObject reply = JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
                result.code = reply.get("code").getAsInt();
                result.msg = reply.get("msg").getAsString();
                if (result.code == 0) {
                    result.data = new Gson().fromJson(reply.get("data"), dataType);
                }
            } catch (Exception e) {
                result.code = -1;
                result.msg = e.toString();
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result.code == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onFail(new ErrorInfo(result.code, result.msg));
                }
            });
        }).start();
    }
}
