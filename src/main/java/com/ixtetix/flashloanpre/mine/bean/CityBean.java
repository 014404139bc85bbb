/*
 * Serializable node in a tree of zones. subs holds child CityBean objects of the same type, so one
 * object can carry a whole nested region list. The constructor sets all seven fields at once, and
 * the setters replace them one by one. toString prints only the id and name.
 */
package com.ixtetix.flashloanpre.mine.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization walks subs too, so every child and the List implementation must be
 * serializable for a whole tree to serialize.
 */
public class CityBean implements Serializable {
    private int affiliation;
    private int is_used;
    private String letter;
    private String low_en;
    /**
     * The constructor and setter store the given list reference directly, so later changes to that
     * list show through getSubs.
     */
    private List<CityBean> subs;
    private int zone_id;
    private String zone_name;

    public CityBean(int affiliation, int is_used, String letter, String low_en, List<CityBean> subs, int zone_id, String zone_name) {
        this.affiliation = affiliation;
        this.is_used = is_used;
        this.letter = letter;
        this.low_en = low_en;
        this.subs = subs;
        this.zone_id = zone_id;
        this.zone_name = zone_name;
    }

    public int getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(int affiliation) {
        this.affiliation = affiliation;
    }

    public int getIs_used() {
        return is_used;
    }

    public void setIs_used(int is_used) {
        this.is_used = is_used;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getLow_en() {
        return low_en;
    }

    public void setLow_en(String low_en) {
        this.low_en = low_en;
    }

    public List<CityBean> getSubs() {
        return subs;
    }

    public void setSubs(List<CityBean> subs) {
        this.subs = subs;
    }

    public int getZone_id() {
        return zone_id;
    }

    public void setZone_id(int zone_id) {
        this.zone_id = zone_id;
    }

    public String getZone_name() {
        return zone_name;
    }

    public void setZone_name(String zone_name) {
        this.zone_name = zone_name;
    }

    @Override
    public String toString() {
        // letter, low_en and subs are left out, so logging a parent never recurses into its
        // children; zone_id 5 with name "X" prints CityBean{zone_id=5, zone_name='X'}.
        return "CityBean{" +
                "zone_id=" + zone_id +
                ", zone_name='" + zone_name + '\'' +
                '}';
    }
}
