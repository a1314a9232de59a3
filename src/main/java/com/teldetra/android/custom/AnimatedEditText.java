/*
 * Builds a labelled input field. After XML inflation it adds a child layout holding a title
 * TextView and an EditText, then sets them up from attributes read in the constructor. The title
 * starts shifted down by titleOffset so it sits over the empty field. It moves up to translation 0
 * when the field gains focus or text is set, and moves back down when focus leaves an empty field.
 * Text and focus changes are forwarded to an optional Callback. titleView and editText are
 * assigned only in onFinishInflate, so the other public methods depend on that having run first.
 */
package com.teldetra.android.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetra.android.R;

public class AnimatedEditText extends LinearLayout {

    private EditText editText;
    private TextView titleView;

    /**
     * Downward shift of the title in pixels while the field is empty and unfocused: 30dp, for
     * example 60px at density 2.
     */
    private float titleOffset;

    private String titleText = null;
    private boolean multiline = false;

    private Callback callback = null;

    private final OvershootInterpolator interpolator = new OvershootInterpolator(1f);

    private TextWatcher textWatcher = null;

    private int inputType = InputType.TYPE_CLASS_TEXT;

    public AnimatedEditText(Context context) {
        super(context);
        readAttributes(null);
    }

    public AnimatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public AnimatedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false and then added, so the inflated layout becomes one
        // child of this LinearLayout; the findViewById calls below search inside it.
        View layout = inflater.inflate(R.layout.animated_edittext, this, false);
        this.addView(layout);

        titleView = (TextView) findViewById(R.id.tvanim_01);
        if (titleText != null) {
            titleView.setText(titleText);
        }

        editText = (EditText) findViewById(R.id.etanim_01);

        // Multiline fields are 112dp tall, with text starting at the top left and a vertical
        // scroll bar; single-line fields are 52dp.
        if (multiline) {
            editText.setHeight((int) dpToPx(112));
            editText.setGravity(Gravity.TOP | Gravity.LEFT);
            editText.setVerticalScrollBarEnabled(true);
        } else {
            editText.setHeight((int) dpToPx(52));
        }

        editText.setInputType(inputType);

        editText.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "pangram_regular.otf"));

        // A zero-duration animation puts the title at titleOffset at once, through the same
        // translationY property the focus animations later change.
        ViewCompat.animate(titleView)
                .translationY(titleOffset)
                .withLayer()
                .setDuration(0L)
                .setInterpolator(interpolator)
                .start();

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ViewCompat.animate(titleView)
                            .translationY(0)
                            .withLayer()
                            .setDuration(500L)
                            .setInterpolator(interpolator)
                            .start();
                } else if (!hasFocus && editText.getText().length() == 0) {
                    ViewCompat.animate(titleView)
                            .translationY(titleOffset)
                            .setDuration(500L)
                            .setInterpolator(interpolator)
                            .start();
                }
                // Runs on every focus change, after any animation has been started.
                if (callback != null) callback.onFocusChanged(hasFocus);
            }
        });

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Forwards the whole current text on each edit, including edits made through
                // setText.
                if (callback != null) callback.onTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        editText.addTextChangedListener(textWatcher);
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        titleView.setText(titleText);
    }

    public void hideTitle() {
        ViewCompat.animate(titleView)
                .translationY(0)
                .withLayer()
                .setDuration(500L)
                .setInterpolator(interpolator)
                .start();
    }

    private void readAttributes(AttributeSet attrs) {
        titleOffset = dpToPx(30);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.AnimatedEditText, 0, 0);
            titleText = a.getString(R.styleable.AnimatedEditText_title);
            multiline = a.getBoolean(R.styleable.AnimatedEditText_multiline, false);
            // Reads the standard android:inputType attribute as a raw int; without it the field
            // stays plain text.
            inputType = a.getInteger(R.styleable.AnimatedEditText_android_inputType, InputType.TYPE_CLASS_TEXT);
            a.recycle();
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * The title moves up even for an empty string, since hideTitle is called unconditionally.
     */
    public void setText(String text) {
        editText.setText(text);
        hideTitle();
    }

    public TextView getTextView() {
        return titleView;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Converts density-independent pixels to pixels for the current display, e.g. 52dp becomes
     * 156px at density 3.
     */
    private float dpToPx(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setCallback(Callback c) {
        this.callback = c;
    }

    public interface Callback {
        void onTextChanged(String text);
        void onFocusChanged(boolean hasFocus);
    }

}
