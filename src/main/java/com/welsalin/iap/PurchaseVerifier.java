/*
 * Queues purchases for server verification and keeps the queue in the "purchases" preferences
 * under "tokens", so unverified entries survive restarts. Entries are posted one at a time with
 * OkHttp to serverUrl plus a fixed path, with the account token and app version as headers.
 * Nothing is sent until setAccountToken supplies a non-empty token. A response carrying any parsed
 * code removes its entry, and code 0 moves on to the next one. The values -2 (HTTP, body or parse
 * failure) and -3 (no code field) keep the entry for a later attempt from addPurchase or
 * setAccountToken.
 */
package com.welsalin.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVerifier {

    private final GooglePay pay;
    private final String serverUrl;
    /**
     * The head entry is verified first. Most access synchronizes on this list.
     */
    private final ArrayList<PendingPurchase> pendingPurchases = new ArrayList<>();
    /**
     * True while a request is in flight. It is set before enqueueing and cleared in both OkHttp
     * callbacks.
     */
    private boolean verifying = false;
    private String accountToken;

    /**
     * loadPending reads preferences through pay.getContext(), so the GooglePay activity reference
     * must already be set.
     */
    public PurchaseVerifier(GooglePay pay, String url) {
        this.pay = pay;
        serverUrl = url;
        loadPending();
    }

    // Logging is disabled.
    private static void log(String message) {
    }

    /**
     * Feeds the X-CLIENT header, and is empty when the context is gone or the package lookup
     * fails.
     */
    private String appVersion() {
        Context context = pay.getContext();
        if (context == null) return "";
        PackageManager packageManager = context.getPackageManager();
        String name = "";
        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return name;
    }

    private SharedPreferences prefs() {
        return pay.getContext().getSharedPreferences("purchases", Context.MODE_PRIVATE);
    }

    /**
     * Stored entries are appended to the list. Corrupt JSON stops parsing but keeps the entries
     * read before it.
     */
    private void loadPending() {
        synchronized (pendingPurchases) {
            SharedPreferences prefs = prefs();
            String json = prefs.getString("tokens", null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0, size = array.length(); i < size; i++) {
                        PendingPurchase p = new PendingPurchase(array.optJSONObject(i));
                        pendingPurchases.add(p);
                    }
                } catch (JSONException e) {
                    log("purchase data corrupted");
                }
            }
        }
    }

    /**
     * Writes the preferences back only when the entry was actually in the list.
     */
    private void removePending(PendingPurchase s) {
        if (pendingPurchases.remove(s)) {
            savePending();
        }
    }

    /**
     * Rewrites the whole array each time; a JSONException skips the save.
     */
    private void savePending() {
        synchronized (pendingPurchases) {
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < pendingPurchases.size(); i++) {
                    array.put(i, pendingPurchases.get(i).toJson());
                }
                prefs().edit().putString("tokens", array.toString()).apply();
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Starts the head entry only when no request is in flight and the queue is non-empty.
     */
    private void verifyNext() {
        synchronized (pendingPurchases) {
            if (verifying) {
                log("wait verify complete");
            } else if (pendingPurchases.isEmpty()) {
                log("no pending purchase to verify");
            } else {
                verify(pendingPurchases.get(0));
            }
        }
    }

    /**
     * Without a token it returns and the entry stays queued, so a later setAccountToken can retry
     * it.
     */
    private void verify(PendingPurchase purchase) {
        if (accountToken == null || accountToken.isEmpty()) {
            log("Purchase account token is null or empty!");
            return;
        }
        if (verifying) {
            log("verify purchase one by one");
            return;
        }
        verifying = true;
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        Request request = new Request.Builder()
                .url(serverUrl + "purchase/google/product/query")
                .addHeader("X-SNB-SESSION-TOKEN", accountToken)
                .addHeader("X-CLIENT", "Android/" + appVersion())
                .post(RequestBody.create(purchase.toJson().toString(), MediaType.parse("application/json")))
                .build();
        // OkHttp calls these callbacks on its own thread, not the UI thread.
        httpClient.newCall(request).enqueue(new Callback() {
            // A non-2xx status, a missing body or unparsable JSON gives -2. A missing code field
            // gives -3. Otherwise it returns the server's code with an optional iapEnv.
            private VerifyResult parseResponse(Response response) {
                if (!response.isSuccessful()) {
                    return new VerifyResult(-2, null);
                }
                ResponseBody body = response.body();
                if (body == null) {
                    return new VerifyResult(-2, null);
                }
                try {
                    JSONObject object = new JSONObject(body.string());
                    int code = object.optInt("code", -3);
                    String iapEnv = object.optString("iapEnv", null);
                    return new VerifyResult(code, iapEnv);
                } catch (Exception e) {
                    return new VerifyResult(-2, null);
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                verifying = false;
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                verifying = false;
                VerifyResult result = parseResponse(response);
                // Any server-supplied code drops the entry, so only -2 and -3 leave it for a
                // retry.
                if (result.code != -2 && result.code != -3) {
                    removePending(purchase);
                }
                // Only code 0 continues the chain. Any other result waits for the next addPurchase
                // or setAccountToken.
                if (result.code == 0) {
                    verifyNext();
                }
            }
        });
    }

    /**
     * Created on the first verification and reused after that.
     */
    private OkHttpClient httpClient;

    public void setAccountToken(String token) {
        log("Purchase set account token: " + token);
        accountToken = token;
        verifyNext();
    }

    /**
     * The purchase is saved before verification starts, so it stays queued if the request fails or
     * the app stops.
     */
    public void addPurchase(Purchase purchase) {
        synchronized (pendingPurchases) {
            PendingPurchase stored = new PendingPurchase(purchase);
            pendingPurchases.add(stored);
            savePending();
        }
        verifyNext();
    }

    /**
     * code holds either the server's value or the -2/-3 local values from parseResponse.
     */
    private class VerifyResult {
        public int code;
        public String env;

        public VerifyResult(int code, String env) {
            this.code = code;
            this.env = env;
        }
    }


}
