/*
 * Holds a cache refresh time and a list of ad id entries as a plain bean with getters and setters.
 */
package com.velmetro.battery.ads;

import java.util.List;

public class AdCacheResponse {
    private int updateCacheTime;
    private List<AdViewId> AdViewIds;

    public int getUpdateCacheTime() {
        return updateCacheTime;
    }

    public void setUpdateCacheTime(int updateCacheTime) {
        this.updateCacheTime = updateCacheTime;
    }

    public List<AdViewId> getAdViewIds() {
        return AdViewIds;
    }

    public void setAdViewIds(List<AdViewId> adViewIds) {
        AdViewIds = adViewIds;
    }
}
