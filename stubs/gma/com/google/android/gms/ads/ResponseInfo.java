package com.google.android.gms.ads;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public class ResponseInfo {
    private final String adapterClassName;

    ResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }

    /** Each response gets its own id. */
    private final String responseId = java.util.UUID.randomUUID().toString();

    public String getResponseId() {
        return responseId;
    }

    /** The response as JSON, as the real SDK prints it: its id, adapter and one adapter response
        (a house ad, so no ad source name or credentials). */
    @Override
    public String toString() {
        try {
            org.json.JSONObject adapter = new org.json.JSONObject().put("Adapter", adapterClassName)
                    .put("Latency", 0).put("Ad Source Name", "").put("Credentials", new org.json.JSONObject());
            return new org.json.JSONObject().put("Response ID", responseId)
                    .put("Mediation Adapter Class Name", adapterClassName)
                    .put("Adapter Responses", new org.json.JSONArray().put(adapter)).toString(2);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
