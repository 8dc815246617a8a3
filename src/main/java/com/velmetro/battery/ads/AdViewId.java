/*
 * Plain bean for one ad slot: a description, two provider id strings and a cache time, each read
 * and written through its own getter and setter named after the underscored field.
 */
package com.velmetro.battery.ads;

public class AdViewId {
    private String description;
    private String fb_id;
    private int cache_time;
    private String du_id;

    public String getFb_id() {
        return fb_id;
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }

    public int getCache_time() {
        return cache_time;
    }

    public void setCache_time(int cache_time) {
        this.cache_time = cache_time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDu_id() {
        return du_id;
    }

    public void setDu_id(String du_id) {
        this.du_id = du_id;
    }
}
