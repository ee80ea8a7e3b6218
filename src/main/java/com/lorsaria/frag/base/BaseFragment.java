/*
 * Gives fragments shared helpers for a title bar and an empty-state view. The initTitleView
 * overloads look up the back, title and right widgets in a given view and chain into one another,
 * optionally setting the title text and the right button's label through rightOption.
 * initEmptyViewUtils must run before displayEmptyView, which uses the helper it builds to show a
 * team-dependent empty message, a query-specific message, or nothing.
 */
package com.lorsaria.frag.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.view.EmptyViewUtils;

public class BaseFragment extends Fragment implements  EmptyViewUtils.EmptyListener {
    protected Button left, right;
    protected TextView title;
    protected boolean isQuery=false;
    public static final String TAG = BaseFragment.class.getSimpleName();
    private FrameLayout emptyViewContainer;
    private EmptyViewUtils emptyUtils;
    /**
     * Message shown when a query returns nothing; initEmptyViewUtils stores it and
     * displayEmptyView passes it on.
     */
    private String clearEmpty=null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * A widget missing from titleview leaves its field null, and a null titleview leaves all three
     * fields untouched, so the overloads below check title before using it.
     */
    protected void initTitleView(View titleview) {
        if (titleview != null) {
            left = (Button) titleview.findViewById(R.id.backup);
            title = (TextView) titleview.findViewById(R.id.title);
            right = (Button) titleview.findViewById(R.id.right);
        }
    }

    protected void initTitleView(View titleview, int textId) {
        this.initTitleView(titleview);
        if (this.title != null) {
            this.title.setText(textId);
        }
    }

    protected void initTitleView(View titleview, CharSequence text) {
        this.initTitleView(titleview);
        if (this.title != null) {
            this.title.setText(text);
        }
    }

    protected void initTitleView(View titleview, int textId, int strId) {
        this.initTitleView(titleview, textId);
        this.rightOption(strId);
    }

    protected void initTitleView(View titleview, CharSequence txt, int strId) {
        this.initTitleView(titleview, txt);
        this.rightOption(strId);
    }

    protected void initTitleView(View titleview, CharSequence txt, CharSequence sel) {
        this.initTitleView(titleview, txt);
        this.rightOption(sel);
    }

    protected void rightOption(int strId) {
        String txt = App.optString(strId);
        rightOption(txt);
    }

    /**
     * Enterprise users never see the right button: it is made INVISIBLE, keeping its space, and
     * its text is not set. For everyone else it is shown and labelled with txt. Nothing happens if
     * the right button was not found.
     */
    protected void rightOption(CharSequence txt) {
        if (this.right != null) {
            int visiable = this.right.getVisibility();
            if (App.isEnterpriseUser()) {
                if (visiable == View.VISIBLE) {
                    this.right.setVisibility(View.INVISIBLE);
                }
            } else {
                if (visiable != View.VISIBLE) {
                    this.right.setVisibility(View.VISIBLE);
                }
                this.right.setText(txt);
            }
        }
    }

    protected void initEmptyViewUtils(View parent, int needDrawable, String emptyMsg, String youTeamEmptyMsg, String clearEmpty) {
        this.clearEmpty = clearEmpty;
        emptyViewContainer = (FrameLayout) parent.findViewById(R.id.empty_container);
        emptyUtils = new EmptyViewUtils(emptyViewContainer, this, needDrawable, emptyMsg, youTeamEmptyMsg);
    }

    /**
     * Same as the overload above, but empty-view events go to listener instead of this fragment's
     * noTeamOption and hasTeamOption.
     */
    protected void initEmptyViewUtils(View parent, int needDrawable, String emptyMsg, String youTeamEmptyMsg, String clearEmpty, EmptyViewUtils.EmptyListener listener) {
        this.clearEmpty = clearEmpty;
        emptyViewContainer = (FrameLayout) parent.findViewById(R.id.empty_container);
        emptyUtils = new EmptyViewUtils(emptyViewContainer, listener, needDrawable, emptyMsg, youTeamEmptyMsg);
    }

    /**
     * The isQuery parameter chooses the message, not the field of the same name. With no data, a
     * plain list shows the empty view for the App.hasTeam() state and a query shows the clearEmpty
     * text. With data, the empty view is dismissed.
     */
    protected void displayEmptyView(boolean hasData, boolean isQuery) {
        if (!hasData) {
            if (!isQuery) {
                emptyUtils.dispalyEmptyView(App.hasTeam());
            } else {
                emptyUtils.displayClearEmptyView(clearEmpty);
            }
        } else {
            emptyUtils.dismiss();
        }
    }

    /**
     * Empty by default; subclasses override these to react to the empty view's actions.
     */
    @Override
    public void noTeamOption(int emptyViewId,boolean isTouristModel) {

    }

    @Override
    public void hasTeamOption(int emptyViewId) {

    }
}
