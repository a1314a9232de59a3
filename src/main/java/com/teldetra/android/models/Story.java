/*
 * Serializable story: slug, title, creation time kept as a string, a short description and its
 * images.
 */
package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Story implements Serializable {
    private String slug;
    private String title;
    private String created_at;
    private String small_description;
    private ArrayList<StoryImage> story_images;

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getSmall_description() {
        return small_description;
    }

    public ArrayList<StoryImage> getStory_images() {
        return story_images;
    }
}
