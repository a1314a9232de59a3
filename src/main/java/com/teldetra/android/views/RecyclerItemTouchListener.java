/*
 * Turns raw touches on a RecyclerView into item taps and long presses, each reported with the
 * touched child view and its adapter position. onInterceptTouchEvent feeds each event to a
 * GestureDetector. When the detector reports a single tap over a child, it calls onItemClick and
 * consumes the event. Long presses arrive through the detector's onLongPress callback instead,
 * which looks up the child under the press itself.
 */
package com.teldetra.android.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    private ItemClickListener listener;
    GestureDetector gestureDetector;

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, ItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // Returning true makes gestureDetector.onTouchEvent report the tap-up, which is
                // what lets onInterceptTouchEvent fire onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                // Uses the recyclerView captured at construction, not the one passed to
                // onInterceptTouchEvent.
                View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (childView != null && RecyclerItemTouchListener.this.listener != null) {
                    RecyclerItemTouchListener.this.listener
                            .onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // Because && stops short, the detector never sees an event with no child under it or with
        // no listener set. getChildAdapterPosition can return RecyclerView.NO_POSITION (-1), and
        // that value is passed on unchanged.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
            listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
            // Returning true intercepts the touch, so it is taken from the child views.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
