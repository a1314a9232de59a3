/*
 * Holds the data for one category screen: a parent category, banners, subbanners, collections and
 * option types, plus helpers that filter or count them. getLargeBanners and getKindSubbanners
 * build new lists and leave the stored ones alone. normalizeTypes replaces the stored types list,
 * and getOptionTypeCount calls it first, so reading the count changes what getTypes returns
 * afterwards. The helpers iterate the lists directly, so each list they use must be set before
 * they are called.
 */
package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CategoryInfo implements Serializable {
    private ParentCategory parent_category;
    private ArrayList<Banner> banners;
    private ArrayList<Subbanner> subbanners;
    private ArrayList<Collection> collections;
    /**
     * After normalizeTypes has run, this holds only the types with more than three option values.
     */
    private ArrayList<OptionType> types;

    public ArrayList<OptionType> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<OptionType> types) {
        this.types = types;
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
    }

    public ArrayList<Subbanner> getSubbanners() {
        return subbanners;
    }

    public void setSubbanners(ArrayList<Subbanner> subbanners) {
        this.subbanners = subbanners;
    }

    public ArrayList<Collection> getCollections() {
        return collections;
    }

    public void setCollections(ArrayList<Collection> collections) {
        this.collections = collections;
    }

    public ParentCategory getParent_category() {

        return parent_category;
    }

    public void setParent_category(ParentCategory parent_category) {
        this.parent_category = parent_category;
    }

    @Override
    public String toString() {
        return "CategoryInfo{" +
                "parent_category=" + parent_category +
                ", banners=" + banners +
                ", subbanners=" + subbanners +
                ", collections=" + collections +
                ", types=" + types +
                '}';
    }

    /**
     * Returns a new list of the banners whose is_large() is true, in stored order; an empty
     * banners list gives an empty result.
     */
    public ArrayList<Banner> getLargeBanners(){
        Iterator<Banner> iterator = this.banners.iterator();
        ArrayList<Banner> largeBanners = new ArrayList<>();
        while(iterator.hasNext()){
            Banner banner = iterator.next();
            if(banner.is_large()){
                largeBanners.add(banner);
            }
        }
        return largeBanners;
    }

    /**
     * Matches kinds ignoring case, so a kindName of "abc" selects subbanners of kind "ABC" and
     * "abc" alike.
     */
    public ArrayList<Subbanner> getKindSubbanners(String kindName){
        Iterator<Subbanner> iterator = this.subbanners.iterator();
        ArrayList<Subbanner> kindSubbanners = new ArrayList<>();
        while(iterator.hasNext()){
            Subbanner subbanner = iterator.next();
            if(subbanner.getKind().equalsIgnoreCase(kindName)){
                kindSubbanners.add(subbanner);
            }
        }
        return kindSubbanners;
    }

    /**
     * Counts distinct kinds, not subbanners, and compares them case-sensitively. Kinds "A", "a"
     * and "A" give 2, although getKindSubbanners would treat them as one kind.
     */
    public int getSubbannerCount(){
        Set<String> kinds = new HashSet<>();
        for(Subbanner subbanner:this.subbanners){
            kinds.add(subbanner.getKind());
        }
        return kinds.size();
    }

    /**
     * Filters the stored list before counting. For example, types with 2, 4 and 5 values leave 2
     * types, and the method returns 2.
     */
    public int getOptionTypeCount() {
        normalizeTypes();
        return this.types.size();
    }

    public boolean isCollectionPresent(){
        return this.collections.size() != 0;
    }

    /**
     * Keeps a type only when it has more than three option values, so a type with exactly 3 is
     * dropped. Running it again keeps the same types.
     */
    public void normalizeTypes(){
        Iterator<OptionType> iterator = this.types.iterator();
        ArrayList<OptionType> normalizedOptionTypes = new ArrayList<>();
        while (iterator.hasNext()) {
            OptionType optionType = iterator.next();
            if(optionType.getOption_values().size() > 3){
                normalizedOptionTypes.add(optionType);
            }
        }
        this.types = normalizedOptionTypes;
    }
}
