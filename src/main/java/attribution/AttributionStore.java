package attribution;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Adjust attribution (adid, campaign, network) once Adjust has reported it.
 */
public class AttributionStore {
    private static volatile AttributionStore instance;
    private final SharedPreferences prefs;

    private AttributionStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("PrilaRen_attribution", Context.MODE_PRIVATE);
    }

    public static AttributionStore getInstance(Context context) {
        if (instance == null) {
            synchronized (AttributionStore.class) {
                if (instance == null) {
                    instance = new AttributionStore(context);
                }
            }
        }
        return instance;
    }

    public String getAdid() {
        return prefs.getString("adid", null);
    }

    public void setAdid(String adid) {
        prefs.edit().putString("adid", adid).apply();
    }

    public String getCampaign() {
        return prefs.getString("campaign", null);
    }

    public void setCampaign(String campaign) {
        prefs.edit().putString("campaign", campaign).apply();
    }

    public String getNetwork() {
        return prefs.getString("network", null);
    }

    public void setNetwork(String network) {
        prefs.edit().putString("network", network).apply();
    }
}
