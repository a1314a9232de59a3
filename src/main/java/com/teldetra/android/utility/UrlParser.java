/*
 * Turns an app path such as "/brand/42?sort_id=3&tag[]=new" into a map of filter keys to values.
 * The second path segment picks the key, and the third, cut at "?", is its value. Each query pair
 * is then matched against known keys, and repeated option_value[] and tag[] pairs are gathered
 * into lists.
 */
package com.teldetra.android.utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class UrlParser {

    public static HashMap<String, Object> parseUrl(String url) {
        Logger.log("Url is " + url);

        // The path must start with "/" so that split[1] is the segment name: "/brand/42" splits
        // into "", "brand" and "42". Fewer than three parts throws here, before the try below, and
        // the exception reaches the caller.
        String[] split = url.split(Pattern.quote("/"));
        HashMap<String, Object> parsedValue = new HashMap<>();

        String[] lastSplit = split[2].split(Pattern.quote("?"));
        String id = lastSplit[0];

        // An unknown segment name stores nothing, but the query is still parsed.
        switch (split[1]) {
            case "seller":
                parsedValue.put("seller", id);
                break;
            case "brand":
                parsedValue.put("brand", id);
                break;
            case "category":
                parsedValue.put("category", id);
                break;
            case "subcategory":
                parsedValue.put("subcategory", id);
                break;
            case "collections":
                parsedValue.put("collections", id);
                break;
            case "color":
                parsedValue.put("color", id);
                break;
            case "location":
                parsedValue.put("location", id);
                break;
            case "type":
                parsedValue.put("type", id);
                break;
        }

        // A missing query, or a pair with no "=", ends parsing there. Pairs read before it stay.
        // Values are not URL-decoded, and an empty one, as in "search_term=", is kept as "".
        try {

            lastSplit = url.split(Pattern.quote("?"));
            List<String> queries = Arrays.asList(lastSplit[1].split(Pattern.quote("&")));
            ArrayList<String> optionValueList = new ArrayList<>();
            ArrayList<String> tagValueList = new ArrayList<>();

            for (String query : queries) {
                // The -1 limit keeps an empty value after "="; with more than one "=", as in
                // "a=b=c", only "b" is kept.
                lastSplit = query.split(Pattern.quote("="), -1);
                Logger.log("Equal split array [0] is " + lastSplit[0]);
                Logger.log("Equal split array [1] is " + lastSplit[1]);

                switch (lastSplit[0]) {
                    case "search_term":
                        parsedValue.put("search_term", lastSplit[1]);
                        break;
                    case "sort_id":
                        parsedValue.put("sort_id", lastSplit[1]);
                        break;
                    case "low_price":
                        parsedValue.put("low_price", lastSplit[1]);
                        break;
                    case "high_price":
                        parsedValue.put("high_price", lastSplit[1]);
                        break;
                    case "option_value[]":
                        optionValueList.add(lastSplit[1]);
                        break;

                    case "tag[]":
                        tagValueList.add(lastSplit[1]);
                        break;
                }

                // Both lists are stored on every pass, so the keys exist, possibly empty, once a
                // pair containing "=" has been read, and are absent when there is no query.
                parsedValue.put("option_value[]", optionValueList);
                parsedValue.put("tag[]", tagValueList);
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.log(e);
        }

        return parsedValue;
    }
}
