/*
 * Parses per-key ratio configs of the form day:{id:ratio,...};day:{...} and answers which ids and
 * ratios apply for a given number of install days. addConfig parses the text, stores the
 * day-to-items map in parsedConfigs, then indexConfig rebuilds a key-to-day-to-id-to-ratio lookup
 * and a sorted list of configured days. Lookups resolve the requested day to the greatest
 * configured day not above it; the ForToday variants take the day count from InstallDays and need
 * init to have supplied a context first. All three maps are singleton state, replaced per key on
 * each successful addConfig.
 */
package com.adsdk.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.adsdk.android.ads.events.AdEventUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DynamicConfigManager {

    public volatile static DynamicConfigManager instance;

    /**
     * Key to Map<Integer, List<RatioItem>> in parse order, used for logging; a failed addConfig
     * leaves the previous entry in place.
     */
    public final Map parsedConfigs = new HashMap<String, Map<Integer, List<RatioItem>>>();
    /**
     * Key to day to id to ratio, built from the parsed items; a repeated id within one day keeps
     * its last ratio.
     */
    public final Map ratiosByDay = new HashMap<String, Map<Integer, Map<String, Float>>>();
    /**
     * Key to its configured days sorted ascending, which resolveInstallDay scans from the end.
     */
    public final Map installDaysByKey = new HashMap<String, List<Integer>>();

    /**
     * Application context set by init; while it is null, install-day lookups fall back to 0.
     */
    public Context appContext;

    public DynamicConfigManager() {
        AdLog.logDebug("DynamicConfigManager initialized");
    }

    public static DynamicConfigManager getInstance() {
        if (instance == null) {
            synchronized (DynamicConfigManager.class) {
                if (instance == null) {
                    instance = new DynamicConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the one passed in, so an Activity given here is
     * not retained.
     */
    public void init(@NonNull Context context) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
            AdLog.logDebug("DynamicConfigManager initialized with context");
        }
    }

    /**
     * Returns false without changing any stored config when the key is blank or the text fails to
     * parse; a successful call replaces the whole config for that key.
     */
    public boolean addConfig(@NonNull String key, @NonNull String config) {
        if (key == null || key.trim().isEmpty()) {
            AdLog.logWarning("DynamicConfigManager: key cannot be null or empty");
            return false;
        }

        Map dayConfigs = parseDayConfigs(config);
        if (dayConfigs == null || dayConfigs.isEmpty()) {
            AdLog.logWarning("DynamicConfigManager: failed to parse config for key=" + key);
            return false;
        }

        // The raw and indexed forms are replaced together, so lookups and logging see the same
        // config.
        parsedConfigs.put(key, dayConfigs);
        indexConfig(key, dayConfigs);

        AdLog.logDebug("DynamicConfigManager: config added/updated for key=" + key
                + ", installDays=" + dayConfigs.size());
        logConfigDetails(key);
        return true;
    }

    /**
     * Returns 0 for a null key or id, an unknown key, a day with no entry after resolution, or an
     * id absent from that day, so 0 also stands for missing; e.g. with days 0 and 7, installDays
     * 10 reads the day-7 ratios.
     */
    public float getRatio(@NonNull String key, int installDays, @NonNull String id) {
        if (key == null || id == null) {
            return 0;
        }
        Map dayMap = (Map) ratiosByDay.get(key);
        if (dayMap == null || dayMap.isEmpty()) {
            return 0;
        }
        int resolvedDays = resolveInstallDay(key, installDays);
        Map idMap = (Map) dayMap.get(resolvedDays);
        if (idMap == null) {
            return 0;
        }
        Float v = (Float) idMap.get(id);
        return v != null ? v : 0;
    }

    public float getRatioForToday(@NonNull String key, @NonNull String id) {
        int days = getNaturalInstallDays();
        return getRatio(key, days, id);
    }

    /**
     * Returns a new list on each call, empty when nothing applies; its order follows HashMap key
     * iteration and is not sorted.
     */
    public List getIdsByDay(@NonNull String key, int installDays) {
        Map dayMap = (Map) ratiosByDay.get(key);
        if (dayMap == null || dayMap.isEmpty()) {
            return new ArrayList();
        }
        int resolvedDays = resolveInstallDay(key, installDays);
        Map idMap = (Map) dayMap.get(resolvedDays);
        if (idMap == null) {
            return new ArrayList();
        }
        return new ArrayList(idMap.keySet());
    }

    public List getIdsForToday(@NonNull String key) {
        int days = getNaturalInstallDays();
        return getIdsByDay(key, days);
    }

    /**
     * Without a context from init this logs, reports an error event and returns 0, so the ForToday
     * lookups then use day 0.
     */
    public int getNaturalInstallDays() {
        if (appContext == null) {
            AdLog.logWarning("DynamicConfigManager context is null");
            AdEventUtil.trackGetInstallDaysErrorLog("getNaturalInstallDays : " + "DynamicConfigManager context is null");
            return 0;
        }
        return InstallDays.getNaturalInstallDays(appContext);
    }

    /**
     * Returns the greatest configured day not above installDays, or 0 when the key has no days.
     */
    public final int resolveInstallDay(String key, int installDays) {
        List daysList = (List) installDaysByKey.get(key);
        if (daysList == null || daysList.isEmpty()) {
            return 0;
        }
        int firstDay = ((Integer) daysList.get(0)).intValue();
        // A count below the first configured day comes back unchanged; since that day is not in
        // the map, lookups then find nothing, e.g. days 2 and 5 with count 1 give ratio 0.
        if (installDays < firstDay) {
            return installDays;
        }
        // Scans from the largest day down, e.g. days 0,3,7: count 5 gives 3, count 10 gives 7,
        // count 3 gives 3.
        for (int idx = daysList.size() - 1; idx >= 0; idx--) {
            int day = ((Integer) daysList.get(idx)).intValue();
            if (day <= installDays) {
                return day;
            }
        }
        return firstDay;
    }

    /**
     * Splits on semicolons and returns null if any entry is malformed, so one bad entry rejects
     * the whole config; blank entries are skipped, a repeated day keeps its last entry, and text
     * with only separators yields an empty map that addConfig also rejects.
     */
    public final Map parseDayConfigs(String config) {
        if (config == null || config.trim().isEmpty()) {
            return null;
        }

        Map dayConfigMap = new HashMap<Integer, List<RatioItem>>();
        String[] dayEntries = config.split(";");

        for (String dayEntry : dayEntries) {
            dayEntry = dayEntry.trim();
            if (dayEntry.isEmpty()) {
                continue;
            }

            // Only the first colon separates the day, so the rest keeps the item colons; no colon,
            // or one at index 0, means there is no day and parsing fails.
            int colonIndex = dayEntry.indexOf(":");
            if (colonIndex <= 0) {
                AdLog.logWarning("Invalid day config format: " + dayEntry);
                return null;
            }

            String dayStr = dayEntry.substring(0, colonIndex).trim();
            String configStr = dayEntry.substring(colonIndex + 1).trim();

            // Braces are optional: 3:{a:0.5} and 3:a:0.5 parse the same.
            if (configStr.startsWith("{") && configStr.endsWith("}")) {
                configStr = configStr.substring(1, configStr.length() - 1).trim();
            }

            int day;
            try {
                day = Integer.parseInt(dayStr);
                if (day < 0) {
                    AdLog.logWarning("Install day must be non-negative: " + dayStr);
                    return null;
                }
            } catch (NumberFormatException e) {
                AdLog.logWarning("Invalid install day format: " + dayStr);
                return null;
            }

            // A day with no items, such as 3:{}, fails the whole config because parseItems returns
            // an empty list.
            List items = parseItems(configStr);
            if (items == null || items.isEmpty()) {
                AdLog.logWarning("Failed to parse config content for day " + day);
                return null;
            }

            dayConfigMap.put(day, items);
        }

        return dayConfigMap;
    }

    /**
     * Returns an empty list for blank input and null for any bad item, so callers can tell the two
     * apart.
     */
    public final List parseItems(String configStr) {
        List items = new ArrayList<RatioItem>();
        if (configStr == null || configStr.trim().isEmpty()) {
            return items;
        }

        String[] itemStrings = configStr.split(",");
        // The limit counts comma pieces before blanks are skipped, so a:1,,b:2,c:3,d:4 has six
        // pieces and is rejected.
        if (itemStrings.length > 4) {
            AdLog.logWarning("Config items exceed limit: " + itemStrings.length);
            return null;
        }

        for (String itemStr : itemStrings) {
            itemStr = itemStr.trim();
            if (itemStr.isEmpty()) {
                continue;
            }

            // Exactly one colon is allowed per item, so a:b:1 fails; the ratio goes through
            // Float.parseFloat, which also accepts forms such as .5 or 1e-2.
            String[] parts = itemStr.split(":");
            if (parts.length != 2) {
                AdLog.logWarning("Invalid config item format: " + itemStr);
                return null;
            }

            String id = parts[0].trim();
            String ratioStr = parts[1].trim();

            if (id.isEmpty()) {
                AdLog.logWarning("Config item ID is empty: " + itemStr);
                return null;
            }

            float ratio;
            try {
                ratio = Float.parseFloat(ratioStr);
            } catch (NumberFormatException e) {
                AdLog.logWarning("Invalid ratio format: " + ratioStr);
                return null;
            }

            // Duplicate ids are kept here in order; indexConfig later lets the last one win.
            items.add(new RatioItem(id, ratio));
        }

        return items;
    }

    /**
     * Debug dump of every key's sorted day list and raw items, in HashMap iteration order.
     */
    public void logStatus() {
        AdLog.logDebug("=== DynamicConfigManager Status ===");
        AdLog.logDebug("Total configs: " +
                getConfigCount());

        for (Map.Entry entry : (Set<Map.Entry>) parsedConfigs.entrySet()) {
            String key = (String) entry.getKey();
            Map dayMap = (Map) entry.getValue();

            AdLog.logDebug("Key: " + key);
            AdLog.logDebug("  Install days: " + installDaysByKey.get(key));

            for (Map.Entry dayEntry : (Set<Map.Entry>) dayMap.entrySet()) {
                int day = (Integer) dayEntry.getKey();
                List items = (List) dayEntry.getValue();
                AdLog.logDebug("  Day " + day + ": " + items.size() + " items");
                for (RatioItem item : (List<RatioItem>) items) {
                    AdLog.logDebug("    " + item);
                }
            }
        }
        AdLog.logDebug("==================================");
    }

    public int getConfigCount() {
        return parsedConfigs.size();
    }

    /**
     * Rebuilds both derived maps for the key from scratch, so days dropped from a new config no
     * longer resolve.
     */
    public final void indexConfig(String key, Map dayConfigMap) {
        Map dayStore = new HashMap<Integer, Map<String, Float>>();
        for (Map.Entry dayEntry : (Set<Map.Entry>) dayConfigMap.entrySet()) {
            int day = (Integer) dayEntry.getKey();
            List items = (List) dayEntry.getValue();
            Map idMap = new HashMap<String, Float>();
            for (RatioItem item : (List<RatioItem>) items) {
                idMap.put(item.getId(), item.getRatio());
            }
            dayStore.put(day, idMap);
        }
        ratiosByDay.put(key, dayStore);

        // Sorted ascending because resolveInstallDay treats index 0 as the smallest day and scans
        // downward.
        List daysList = new ArrayList(dayConfigMap.keySet());
        Collections.sort(daysList);
        installDaysByKey.put(key, daysList);
    }

    public final void logConfigDetails(String key) {
        Map dayMap = (Map) parsedConfigs.get(key);
        if (dayMap == null) {
            return;
        }

        AdLog.logDebug("Config details for " + key + ":");
        for (Map.Entry dayEntry : (Set<Map.Entry>) dayMap.entrySet()) {
            int day = (Integer) dayEntry.getKey();
            List items = (List) dayEntry.getValue();

            StringBuilder sb = new StringBuilder();
            sb.append("  Day ").append(day).append(": ");
            for (RatioItem item : (List<RatioItem>) items) {
                sb.append(item.getId()).append(":").append(item.getRatio()).append(" ");
            }
            AdLog.logDebug(sb.toString());
        }
    }
}
