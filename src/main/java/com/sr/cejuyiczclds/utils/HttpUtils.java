/*
 * Sends a signed form POST through OkHttp and reports the raw response body or the failure to a
 * RequestCallback on OkHttp's background thread. getData signs the caller's parameters together
 * with a timestamp, nonce and service name. It then adds timestamp, nonce, signature and service
 * to the same map and posts every entry as a form field.
 */
package com.sr.cejuyiczclds.utils;

import com.elmemex.base.util.LogUtils;
import com.elmemex.base.util.MD5Utlis;
import com.elmemex.base.util.maputils.MapUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    public static void getData(final Map<String, String> map, final String service,final RequestCallback callback) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The nonce is an integer from 0 to 9999.
        String nonce = String.valueOf((int) (Math.random()*10000));
        StringBuilder params = new StringBuilder();
        // Only the values are joined, in the iteration order of the returned map, so that order
        // shapes the signature: values 1 then 2 give params 12.
        Map<String, String> sortMap = MapUtils.sortMapByValue(map);
        if (sortMap != null) {
            for (Map.Entry<String, String> entry : sortMap.entrySet()) {
                params.append(entry.getValue());
            }
        }
        // The MD5 input is salt, timestamp, nonce, service and the joined values in that order;
        // the four extra fields are added afterwards, so they are not in params.
        String content = "YOUR_SIGN_SALT" + timestamp + nonce + service + params;
        String signature = MD5Utlis.md5(content);
        sortMap.put("timestamp", timestamp);
        sortMap.put("nonce", nonce);
        sortMap.put("signature", signature);
        sortMap.put("service", service);
        //创建okHttpClient对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        StringBuilder params2 = new StringBuilder();
        if (sortMap != null) {
            for (Map.Entry<String, String> entry : sortMap.entrySet()) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                formBodyBuilder.add(entry.getKey(), entry.getValue());
                params2.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
        }
        // Drops the trailing ampersand, so a=1&b=2& becomes a=1&b=2; the four added entries ensure
        // there is one, and this string only feeds the log line.
        String substring = params2.substring(0, params2.lastIndexOf("&"));
        // The api.url system property overrides the default endpoint.
        String url = System.getProperty("api.url", "https://api.service.example/api.php");
        LogUtils.INSTANCE.e("请求的网址为------------------>" + url + "?" + substring);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        //new call
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network or I/O failures pass an empty error string along with the exception.
                callback.onFailure("",e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {//回调的方法执行在子线程。
                    String string = response.body().string();
                    callback.onSuccess(string);
                } else {
                    // Any non-2xx status closes the response and reports Not Found with no
                    // exception, whatever the actual code.
                    response.close();
                    callback.onFailure("Not Found", null);
                }
            }
        });

    }

    public interface RequestCallback {
        void onSuccess(String result);

        void onFailure(String error, Exception e);
    }
}
