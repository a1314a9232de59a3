/*
 * Renders story cards with the first story image cropped to fill, the title, the creation date
 * passed through DateFormatter and the short description parsed as HTML. The hosting Activity is
 * held weakly for Glide. addStories appends to the shared list; callers notify the adapter
 * themselves.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.custom.TextViewSecondary;
import com.teldetra.android.models.Story;
import com.teldetra.android.utility.DateFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private WeakReference<Activity> activityRef;
    private ArrayList<Story> stories;

    public StoryAdapter(Activity activity, ArrayList<Story> stories) {
        this.activityRef = new WeakReference<>(activity);
        this.stories = stories;
    }

    public void addStories(ArrayList<Story> stories) {
        this.stories.addAll(stories);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View storyCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_story, parent, false);
        return new StoryViewHolder(storyCard);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Story story = stories.get(holder.getAdapterPosition());
        StoryViewHolder storyHolder = (StoryViewHolder) holder;
        // Every story must have at least one image: get(0) on an empty list throws
        // IndexOutOfBoundsException; the URL's query string is cut at the first '?'.
        Glide.with(activityRef.get())
                .load(story.getStory_images().get(0).getUrl().getUrl().split("\\?")[0])
                .asBitmap()
                .centerCrop()
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(storyHolder.imageView));
        storyHolder.titleText.setText(story.getTitle());
        storyHolder.dateText.setText(DateFormatter.formatDate(story.getCreated_at()));
        // fromHtml turns tags in the short description into styled text instead of showing them
        // literally.
        storyHolder.contentText.setText(Html.fromHtml(story.getSmall_description()));
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    public static class StoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextViewPrimary titleText;
        private TextViewPrimary contentText;
        private TextViewSecondary dateText;

        public StoryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.story_image_view);
            titleText = (TextViewPrimary) itemView.findViewById(R.id.story_title_text_view);
            contentText = (TextViewPrimary) itemView.findViewById(R.id.story_content_text_view);
            dateText = (TextViewSecondary) itemView.findViewById(R.id.story_date_text_view);
        }
    }
}
