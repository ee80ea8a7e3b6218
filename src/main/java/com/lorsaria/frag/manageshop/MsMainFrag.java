/*
 * Shows the user's teams as rows in a TableLayout and reuses row views instead of inflating new
 * ones each time. Team data comes from NetTeamList in manageTeams(), which runs on every resume
 * and on pull-to-refresh, and is handed to setData(). displayTeam() then matches the table to the
 * list: it adds rows through genView(), which takes recycled rows first, parks surplus rows in
 * recycleViews, and rebinds each row's ViewTag. Row and button taps are forwarded to
 * MsMainCallBack. A static refreshCache flag is set by pull-down and read once when the next
 * request is built.
 */
package com.lorsaria.frag.manageshop;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.MainV2;
import com.lorsaria.R;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.nets.app.NetTeamList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorroria.PullDownUpdateLayout;
import com.lorroria.XListener;

import java.util.ArrayList;
import java.util.LinkedList;

public class MsMainFrag extends Fragment {

    public static final String TAG = MsMainFrag.class.getSimpleName();

    FragmentManager fm;

    /**
     * Kept in a plain field by newInstance, not in arguments, so every handler checks it for null
     * before use.
     */
    MsMainCallBack callback;

    /**
     * Saved in onCreateView for genView(). displayTeam() only calls genView() after title has been
     * injected, so this is set by then.
     */
    LayoutInflater inflater;

    /**
     * The fragment's own copy of the teams; setData() copies the caller's items into it instead of
     * keeping the caller's list.
     */
    ArrayList<Team> datas = new ArrayList<>();
    /**
     * Rows currently in the table, in the same order as datas, so index i shows datas.get(i).
     */
    ArrayList<View> tableChildred = new ArrayList<>();
    /**
     * Rows taken out of the table but kept with their ViewTag and click listener, so genView() can
     * reuse them without inflating.
     */
    LinkedList<View> recycleViews = new LinkedList<>();

    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.table)
    TableLayout table;

    @ViewInject(R.id.btn1)
    CheckBox btn1;

    @ViewInject(R.id.btn2)
    Button btn2;

    @ViewInject(R.id.btn3)
    Button btn3;

    @ViewInject(R.id.text1)
    TextView text1;

    @ViewInject(R.id.pull_layout)
    PullDownUpdateLayout refreshLayout;

    /**
     * A null list is treated as empty. displayTeam() then shows the empty text and clears the
     * table.
     */
    public void setData(ArrayList<Team> datas) {
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
        displayTeam();
    }

    public static MsMainFrag newInstance(MsMainCallBack callback) {
        MsMainFrag frag = new MsMainFrag();
        frag.callback = callback;
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getChildFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_manageshop_main, container, false);
        this.inflater = inflater;
        ViewUtils.inject(this, view);
        title.setText(R.string.manage_shop);
        // A new view hierarchy starts with an empty table, so rows tracked from a previous view
        // must not be counted or reused.
        tableChildred.clear();
        recycleViews.clear();
        if (this.datas.size() > 0) {
            displayTeam();
        }
        refreshLayout.setXListener(new XListener() {
            @Override
            public void onUpdate() {
                // Set just before manageTeams() so that refresh() returns true for this request
                // only.
                setRefresh(true);
                manageTeams();
            }

            @Override
            public void onLoadmore() {

            }
        });
        App.hasTeamNotice(false);
        if (App.isEnterpriseVersion()) {
            btn2.setVisibility(View.GONE);
        } else {
            btn2.setVisibility(View.VISIBLE);
        }

        if (App.isEnterpriseUser()) {
            btn3.setVisibility(View.GONE);
        } else {
            btn3.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Static, so the flag is shared by all instances of this fragment, not only this one.
     */
    private static boolean refreshCache = false;

    public static void setRefresh(boolean is) {
        refreshCache = is;
    }

    /**
     * Reads the flag and clears it. After a pull-down, that request gets true, and the next
     * onResume request gets false.
     */
    protected static boolean refresh() {
        boolean ref = refreshCache;
        refreshCache = false;
        return ref;
    }

    protected void manageTeams() {
        new NetTeamList(this, refresh()) {
            @Override
            protected void result(ArrayList<Team> result) {
                setData(result);
                // Ends the pull indicator after the result is shown. This runs for
                // resume-triggered loads too.
                refreshLayout.updateComplete();
            }
        }.send();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The request starts before super.onResume(). displayTeam() runs after it, when
        // isResumed() is true, so any cached teams appear while the request is pending.
        manageTeams();
        super.onResume();
        displayTeam();
    }

    void displayTeam() {
        // Before onCreateView, title is null. Before resume, isResumed() is false. In either case
        // setData() only stores the list, and onResume draws it.
        if (title != null && isResumed()) {
            int dataLen = datas.size();
            if (dataLen > 0) {
                Drawable right = App.optDrawable(R.drawable.ic_app_right);
                // setCompoundDrawables uses the drawable's bounds as they are, so they must be set
                // to the intrinsic size or the icon may not show.
                right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
                btn1.setCompoundDrawables(null, null, right, null);
                text1.setVisibility(View.GONE);
            } else {
                btn1.setCompoundDrawables(null, null, null, null);
                text1.setVisibility(View.VISIBLE);
            }
            if (table != null) {
                int tableLen = tableChildred.size();
                if (datas.size() > 0) {
                    // Example: with 5 teams and 3 rows, genView() runs for i = 3 and 4. With 2
                    // teams and 3 rows, the loop below moves one row to recycleViews.
                    if (dataLen > tableLen) {
                        for (int i = tableLen; i < dataLen; i++) {
                            View view = genView();
                            tableChildred.add(view);
                            table.addView(view);
                        }
                    } else if (dataLen < tableLen) {
                        for (int i = dataLen; i < tableLen; i++) {
                            View view = null;
                            try {
                                // each removal shifts the rest down, so always take the first surplus view
                                view = tableChildred.remove(dataLen);
                            } catch (IndexOutOfBoundsException e) {
                            }
                            if (view != null) {
                                table.removeView(view);
                                recycleViews.add(view);
                            }
                        }
                    }

                    // Read back from the table itself, so the binding loop only touches children
                    // that really exist.
                    tableLen = table.getChildCount();

                    for (int i = 0; i < dataLen; i++) {
                        Team team = datas.get(i);

                        if (tableLen > i) {
                            View view = table.getChildAt(i);
                            Object obj = view.getTag();
                            if (obj != null && obj instanceof ViewTag) {
                                ViewTag tag = (ViewTag) obj;
                                // The team is stored in the tag so the shared click listener
                                // reports the team the row shows now, even after reuse.
                                tag.team = datas.get(i);
                                tag.text1.setText(team.teamName);
                            }
                        }
                    }
                } else {
                    // With no teams, the rows are dropped here rather than moved to recycleViews.
                    tableChildred.clear();
                    table.removeAllViews();
                }
            }
        }
    }

    /**
     * Holder stored as each row's tag. It holds the row's looked-up text views and the team last
     * bound to it.
     */
    class ViewTag {
        TextView text1;
        TextView text2;
        Team team;
    }

    /**
     * One listener is shared by every row. It finds the team through the tapped row's ViewTag.
     */
    View.OnClickListener shopItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj != null && obj instanceof ViewTag) {
                ViewTag tag = (ViewTag) obj;
                if (callback != null) callback.shopItem(tag.team);
            }
        }
    };

    View genView() {
        // poll() returns null when no recycled row is left. A fresh row is then inflated with
        // attachToRoot false, because the caller adds it to the table.
        View result = recycleViews.poll();
        if (result == null) {
            result = inflater.inflate(R.layout.frag_manageshop_main_item, table, false);
            ViewTag tag = new ViewTag();
            tag.text1 = (TextView) result.findViewById(R.id.text1);
            tag.text2 = (TextView) result.findViewById(R.id.text2);
            result.setOnClickListener(shopItemClickListener);
            result.setTag(tag);
        }
        return result;
    }

    @OnClick(R.id.backup)
    public void backup(View view) {
        // With no callback set, leaving this screen falls back to starting MainV2.
        if (callback != null) callback.backup();
        else MainV2.start(getActivity());
    }

    @OnClick(R.id.create_shop)
    public void createShop(View view) {
        if (callback != null) callback.createShop();
    }

    @OnClick(R.id.add2shop)
    public void addShop(View view) {
        if (callback != null) callback.add2Shop();
    }

    public interface MsMainCallBack {
        void shopItem(Team team);

        void backup();

        void createShop();

        void add2Shop();
    }
}
