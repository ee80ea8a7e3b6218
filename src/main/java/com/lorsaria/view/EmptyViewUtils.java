/*
 * Swaps one of three placeholder views into a caller-supplied ViewGroup: a no-team view with a
 * message and two buttons, a has-team view that is a clickable TextView with a top icon, and a
 * plain text view that starts with 无数据. Each view is inflated on first use and cached in fields.
 * Every display call empties the parent, then reuses or inflates the view, detaches it from any
 * former container and adds it back. Button and text taps go to the optional EmptyListener
 * together with the type last set through displayEmptyView.
 */
package com.lorsaria.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;

/**
 * 
 * @description <br/>
 *              EmptyViewUtils <br/>
 * 
 */
public class EmptyViewUtils {
    public static final String TAG = EmptyViewUtils.class.getSimpleName();

    /**
     * Container that receives the placeholder; non-null after construction and emptied by every
     * display and dismiss call.
     */
    private ViewGroup parent = null;

    /**
     * Built from the parent's context in the constructor and shared by all three lazy inflations.
     */
    private LayoutInflater inflater;

    // 没有球队时的view
    private View hasNoTeam;

    // 建立球队
    private Button createTeam;

    // 加入球队
    private Button addTeam;

    /**
     * Root of the has-team placeholder; null until findHasTeamEmptyView first runs, and text2
     * lives inside it.
     */
    private View hasTeam;

    // 有球队时的提示
    private TextView text2;

    // 无数据
    private TextView text3;

    // 没有球队时的提示
    private TextView text1;

    /**
     * Icon resource handed to App.optDrawable when the has-team view is first inflated; the
     * no-team view never uses it.
     */
    private int noTeamDrawable = -1;

    /**
     * Default messages applied only when a view is first inflated; displayEmptyView changes the
     * shown text but not these fields.
     */
    private CharSequence noTeamMsg;

    private CharSequence hasTeamMsg;

    /**
     * Echoed back in both listener callbacks; only displayEmptyView changes it, so if only
     * dispalyEmptyView is used it stays 0.
     */
    private int type;

    /**
     * Shared by both no-team buttons: btn999 reports createTeam false and btn998 reports true,
     * matching the addTeam and createTeam fields they are bound to.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.btn999:
                    if (listener != null) {
                        // 加入球队
                        listener.noTeamOption(type, false);
                    }
                    break;

                case R.id.btn998:
                    if (listener != null) {
                        // 创建球队
                        listener.noTeamOption(type, true);
                    }
                    break;
            }
        }

    };

    /**
     * Handles taps on the has-team text (text999) and reports hasTeamOption with the current type.
     * The clear view's text comes from the same layout but never gets this listener.
     */
    private View.OnClickListener onClickListener2 = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.text999:
                    if (listener != null) {
                        listener.hasTeamOption(type);
                    }
                    break;

            }
        }

    };

    // 数据监听,可以为空
    private EmptyListener listener;

    /**
     * 
     * @description <br/>
     *              No team button/click listener <br/>
     * 
     */
    public interface EmptyListener {

        /**
         * 
         * @param type <br/>
         * @param createTeam <br/>
         *            void <br/>
         */
        public void noTeamOption(int type, boolean createTeam);

        /**
         * 
         * @param type <br/>
         *            void <br/>
         */
        public void hasTeamOption(int type);

    }

    /**
     * Only stores settings and builds the inflater; nothing is inflated or added until a display
     * method runs. A null parent throws NullPointerException at once, while a null listener is
     * allowed and just silences clicks.
     */
    public EmptyViewUtils(final ViewGroup parent, final EmptyListener l, final int noTeamDrawable, final CharSequence noTeamMsg,
            final CharSequence hasTeamMsg) {
        if (parent == null) {
            throw new NullPointerException(" parent can't be null ! ");
        }
        this.parent = parent;
        this.listener = l;
        this.noTeamDrawable = noTeamDrawable;
        this.noTeamMsg = noTeamMsg;
        this.hasTeamMsg = hasTeamMsg;

        this.inflater = LayoutInflater.from(parent.getContext());

    }

    /**
     * 
     * @Description: 显示emptyView <br/>
     * @param hasTeam <br/>
     *            void <br/>
     */
    public void dispalyEmptyView(final boolean hasTeam) {
        // 移除所有的view
        parent.removeAllViews();
        // Unlike displayEmptyView, this leaves text, icon and type as they were, so a cached view
        // shows whatever the last call set.
        if (hasTeam) {
            if (this.hasTeam == null) {
                findHasTeamEmptyView();
            } else {
                // 寻找parent
                final ViewParent p = this.hasTeam.getParent();
                // A cached view may still sit in another container, and adding a view that already
                // has a parent throws IllegalStateException, so it is detached first.
                if ((p != null) && p instanceof ViewGroup) {
                    // 先移除
                    ((ViewGroup) p).removeView(this.hasTeam);
                }
            }
            parent.addView(this.hasTeam);
        } else {
            if (hasNoTeam == null) {
                findHasNoTeamEmptyView();
            } else {
                // 寻找parent
                final ViewParent p = hasNoTeam.getParent();
                if ((p != null) && p instanceof ViewGroup) {
                    // 先移除
                    ((ViewGroup) p).removeView(hasNoTeam);
                }
            }
            parent.addView(hasNoTeam);
        }
    }

    /**
     * 
     * @Description: 显示emptyView,并更新提示和图标 <br/>
     * @param hasTeam
     * @param drawable
     * @param noTeamMsg
     * @param hasTeamMsg
     * @param type <br/>
     *            void <br/>
     */
    public void displayEmptyView(final boolean hasTeam, final int drawable, final String noTeamMsg, final String hasTeamMsg,
            final int type) {
        // 移除所有的view
        this.parent.removeAllViews();
        // Stored before branching so both the button and text callbacks report this type.
        this.type = type;
        if (hasTeam) {
            if (this.hasTeam == null) {
                findHasTeamEmptyView();
            } else {
                // 寻找parent
                final ViewParent p = this.hasTeam.getParent();
                if ((p != null) && p instanceof ViewGroup) {
                    // 先移除
                    ((ViewGroup) p).removeView(this.hasTeam);
                }
            }

            // Overrides the constructor message; on first use findHasTeamEmptyView has just set
            // hasTeamMsg and this replaces it.
            this.text2.setText(hasTeamMsg);

            // If App.optDrawable returns null the previous top icon stays, for example the
            // noTeamDrawable icon set on first inflation.
            final Drawable top = App.optDrawable(drawable);
            if (top != null) {
                // setCompoundDrawables draws nothing without bounds, so they are sized to the
                // drawable's intrinsic width and height.
                top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
                text2.setCompoundDrawables(null, top, null, null);
            }

            parent.addView(this.hasTeam);
        } else {
            if (hasNoTeam == null) {
                findHasNoTeamEmptyView();
            } else {
                // 寻找parent
                final ViewParent p = hasNoTeam.getParent();
                if ((p != null) && p instanceof ViewGroup) {
                    // 先移除
                    ((ViewGroup) p).removeView(hasNoTeam);
                }
            }
            // Only the message changes in this branch; the drawable argument has no effect on the
            // no-team view.
            this.text1.setText(noTeamMsg);

            parent.addView(hasNoTeam);
        }
    }

    /**
     * 
     * @Description: 显示clear <br/>
     * @param text <br/>
     *            void <br/>
     */
    public void displayClearEmptyView(final String text) {
        // 移除所有的view
        if (parent.getChildCount() > 0) {
            parent.removeAllViews();
        }

        // The cached and attached view is the inner text999 TextView itself, not the inflated
        // clearView root.
        if (text3 == null) {
            findClearEmptyView();
        } else {
            // 寻找parent
            final ViewParent p = text3.getParent();
            if ((p != null) && p instanceof ViewGroup) {
                // 先移除
                ((ViewGroup) p).removeView(text3);
            }
        }
        // A null or empty text keeps the previous text, which is 无数据 on first use.
        if (!TextUtils.isEmpty(text)) {
            text3.setText(text);
        }
        parent.addView(text3);
    }

    /**
     * 隐藏
     * 
     * @Description
     */
    public void dismiss() {

        // Cached views stay in their fields, so the next display call reuses them instead of
        // inflating again.
        if (parent.getChildCount() > 0) {
            parent.removeAllViews();
        }

    }

    private void findHasNoTeamEmptyView() {
        // Inflated against parent for its layout params but not attached; the display method adds
        // it after clearing the parent.
        hasNoTeam = inflater.inflate(R.layout.view_empty_team, parent, false);
        text1 = (TextView) hasNoTeam.findViewById(R.id.label999);

        createTeam = (Button) hasNoTeam.findViewById(R.id.btn998);
        addTeam = (Button) hasNoTeam.findViewById(R.id.btn999);

        createTeam.setOnClickListener(onClickListener);
        addTeam.setOnClickListener(onClickListener);

        // Starts with the constructor message; displayEmptyView may replace it right after.
        text1.setText(noTeamMsg);

    }

    private void findHasTeamEmptyView() {
        hasTeam = inflater.inflate(R.layout.view_empty_textview, parent, false);
        text2 = (TextView) hasTeam.findViewById(R.id.text999);

        text2.setText(hasTeamMsg);

        final Drawable top = App.optDrawable(noTeamDrawable);
        if (top != null) {
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
            text2.setCompoundDrawables(null, top, null, null);
        }

        text2.setOnClickListener(onClickListener2);
    }

    private void findClearEmptyView() {
        final View clearView = inflater.inflate(R.layout.view_empty_textview, parent, false);
        text3 = (TextView) clearView.findViewById(R.id.text999);

        text3.setText("无数据");
    }
}
