/*
 * Pairs a list of banners with a list of product locations; it offers only storage and a toString.
 */
package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuInfo implements Serializable {
    private ArrayList<Banner> banners;
    private ArrayList<ProductLocation> locations;

    /**
     * Both lists start empty, so the getters return non-null lists unless a setter is later given
     * null.
     */
    public MenuInfo() {
        this.banners = new ArrayList<Banner>();
        this.locations = new ArrayList<ProductLocation>();
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
    }

    public ArrayList<ProductLocation> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<ProductLocation> locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        return "MenuInfo{" +
                "banners=" + banners +
                ", locations=" + locations +
                '}';
    }
}
