/*
 * Caches UTM campaign data parsed from a path, keyed by a reference string in a static map shared
 * by every caller. A singleton also holds one current KLUtmAnalytics and some thumbnail size
 * fields. getObjUtmData fills the cache lazily, and deleteObjUtmData drops an entry so it is
 * parsed again.
 */
package com.oblavex.app.common.utils;

import com.oblavex.app.domain.bean.KLUtmAnalytics;

import java.util.HashMap;

// For UTM Tracing
public class UtmParamSingleton {

    private static final UtmParamSingleton ourInstance = new UtmParamSingleton();
    /**
     * Static, so entries outlive any instance and are seen by every caller.
     */
    public static HashMap<String, Object> analyticsData = new HashMap();
    public int mThumbMaxWidth;
    public int mThumbWidthDefault;
    public int mThumbHeightDefault;
    public int mUtm;
    public KLUtmAnalytics objUtmData = new KLUtmAnalytics();

    public static UtmParamSingleton getInstance() {
        return ourInstance;
    }

    private UtmParamSingleton() {
    }

    public static HashMap getObjUtmData(String ref, String path) {

        // A cached ref returns the stored entry without reparsing, even if path has changed.
        if (analyticsData.containsKey(ref)) {
            return (HashMap) analyticsData.get(ref);
        } else {
            String utmSource = KlUtils.getUtmSearchParams(path, "utm_source");
            // Only a non-empty utm_source creates an entry; otherwise nothing is cached, null is
            // returned and the next call parses again.
            if (utmSource != null && utmSource.length() > 0) {

                KLUtmAnalytics objUtm = new KLUtmAnalytics();
                objUtm.setUtm_source(utmSource);
                objUtm.setUtm_medium(KlUtils.getUtmSearchParams(path, "utm_medium"));
                objUtm.setUtm_campaign(KlUtils.getUtmSearchParams(path, "utm_campaign"));
                objUtm.setRefurl(KlUtils.getUtmSearchParams(path, "refurl"));

                analyticsData.put(ref, objUtm);
            }
            return (HashMap) analyticsData.get(ref);
        }

    }


    public void deleteObjUtmData(String ref) {
        analyticsData.remove(ref);
    }

    /**
     * Replaces only this instance field; the static map is untouched.
     */
    public void setObjUtmData(KLUtmAnalytics objUtmData) {
        this.objUtmData = objUtmData;
    }


}
