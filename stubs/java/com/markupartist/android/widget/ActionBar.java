// Stand-in for the markupartist android-actionbar widget, in the changed form this app calls: a title bar with
// an optional home button and a row of action buttons, built from the resources its committed R names.
package com.markupartist.android.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.markupartist.android.widget.actionbar.R;

public class ActionBar extends RelativeLayout {
    private final TextView mTitle;
    private final LinearLayout mActions;
    private final View mHomeBg;
    private final View mHomeBtn;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.actionbar, this);
        mTitle = (TextView) findViewById(R.id.actionbar_title);
        mActions = (LinearLayout) findViewById(R.id.actionbar_actions);
        mHomeBg = findViewById(R.id.actionbar_home_bg);
        mHomeBtn = findViewById(R.id.actionbar_home_btn);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    /** Shows the home button with the action's background; a click performs the action. */
    public void setHomeAction(final Action action) {
        mHomeBtn.setBackgroundResource(action.getDrawable());
        mHomeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                action.performAction(view);
            }
        });
        mHomeBg.setVisibility(VISIBLE);
    }

    /** Adds a button at the end of the actions: an image button, or a text button showing the action's text. */
    public void addAction(Action action, OnClickListener listener) {
        View item = LayoutInflater.from(getContext()).inflate(action.isImageButton()
                ? R.layout.actionbar_item_image : R.layout.actionbar_item_button, mActions, false);
        item.setBackgroundResource(action.getDrawable());
        if (!action.isImageButton())
            ((TextView) item).setText(action.getText());
        item.setTag(action);
        item.setOnClickListener(listener);
        mActions.addView(item);
    }

    public void removeAction(Action action) {
        for (int i = mActions.getChildCount() - 1; i >= 0; i--) {
            if (mActions.getChildAt(i).getTag() == action)
                mActions.removeViewAt(i);
        }
    }

    public void removeAllActions() {
        mActions.removeAllViews();
    }

    public interface Action {
        /** The background resource of the action's button: a drawable, or a selector kept in res/layout. */
        int getDrawable();

        void performAction(View view);

        String getText();

        boolean isImageButton();
    }

    public static class IntentAction implements Action {
        private final Context mContext;
        private final Intent mIntent;
        private final int mDrawable;
        private final boolean mImageButton;
        private final String mText;

        public IntentAction(Context context, Intent intent, int drawable, boolean isImageButton, String text) {
            mContext = context;
            mIntent = intent;
            mDrawable = drawable;
            mImageButton = isImageButton;
            mText = text;
        }

        @Override
        public int getDrawable() {
            return mDrawable;
        }

        /** Starts the action's activity, when it has one. */
        @Override
        public void performAction(View view) {
            if (mIntent != null)
                mContext.startActivity(mIntent);
        }

        @Override
        public String getText() {
            return mText;
        }

        @Override
        public boolean isImageButton() {
            return mImageButton;
        }
    }
}
