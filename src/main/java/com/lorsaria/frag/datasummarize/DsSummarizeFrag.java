/*
 * Shows a ranking summary for a selectable week, month or year: four headline counts, a line chart
 * and a paged list of ranked teams. The period radio buttons and step buttons in Header rewrite
 * cacheDate, type, startDate and endDate, then call loadSummarize. loadSummarize requests one page
 * of 10 rows and hands the result to display or, when paging, to addtoAdapter. Token scopes read
 * in onCreateView decide whether per-row values appear and whether the right button toggles
 * orderValueType between order and money figures. Picking a store sets enterpriseId and teamId and
 * reloads from page 0.
 */
package com.lorsaria.frag.datasummarize;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.datasummarize.Battles;
import com.lorsaria.entities.datasummarize.Charts;
import com.lorsaria.entities.datasummarize.DataSummarize;
import com.lorsaria.entities.datasummarize.Enterprises;
import com.lorsaria.entities.login.OauthToken;
import com.lorsaria.frag.floor.SigleChoiceFrag;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.datasummarize.NetSummarize;
import com.lorsaria.utils.ArraysUtils;
import com.lorsaria.view.CheckPoint;
import com.lorsaria.view.DataSummerizeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.DateUtils;
import com.utils.FragUtils;
import com.lorroria.XListView;
import com.lorroria.XListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DsSummarizeFrag extends Fragment implements XListener {
    public static final String TAG = DsSummarizeFrag.class.getSimpleName();

    /**
     * The callback is kept in a field rather than in arguments, so an instance recreated by the
     * framework has a null callback and the back button does nothing.
     */
    public static DsSummarizeFrag newInstance(SummarizeCallBack callback) {
        DsSummarizeFrag dsSummarizeFrag = new DsSummarizeFrag();
        dsSummarizeFrag.callback = callback;
        return dsSummarizeFrag;
    }

    private SummarizeCallBack callback;

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.right)
    private Button rightBtn;

    @ViewInject(R.id.xlist)
    private XListView mXListView;

    /**
     * Last successful response; display() draws it and choiceTeam reads its enterprises.
     */
    private DataSummarize vo;
    private boolean isShowOrderValue = false;
    /**
     * 1 asks for order figures and 2 for money figures; the value is sent with each request and
     * flipped by the right button.
     */
    private int orderValueType = 1;

    /**
     * Redraws at once, but display() returns without drawing until the views exist. Data set
     * before onCreateView is kept, not drawn, by this call.
     */
    public void setData(DataSummarize dataSummarize) {
        this.vo = dataSummarize;
        display();
    }

    /* 当前选取日 */
    private int current;

    /* 本面板显示的日期范围 - 开始日期 */
    private String startDate;

    /* 本面板显示的日期范围 - 结束日期 */
    private String endDate;

    private Header header = new Header();

    private BattlesAdapter adapter = new BattlesAdapter();

    private Long teamId = null, enterpriseId = null;

    /**
     * page counts the pages already loaded, from zero. type is the period code sent to the server:
     * 0 for year, 1 for month, 2 for week.
     */
    private int page = 0, type = 0;

    /**
     * Anchor date of the shown period; the step buttons move it and the display* methods derive
     * startDate and endDate from it.
     */
    private Calendar cacheDate = null;
    private boolean isLoadMore = false;

    /**
     * Ranks already in the adapter, so appended pages skip rows whose rank is already listed.
     */
    ArrayList<Integer> rankids = new ArrayList<>();

    private boolean canCheck = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_data_summarize, container, false);
        ViewUtils.inject(this, view);
        title.setText("");
        // Inflated against the list to get its layout params but not attached; addHeaderView
        // places it above the rows.
        View headerView = inflater.inflate(R.layout.frag_data_summarize_header, mXListView, false);
        ViewUtils.inject(header, headerView);
        header.checkbox3.setChecked(true);
        mXListView.addHeaderView(headerView);
        mXListView.setAdapter(adapter);
        mXListView.setXListener(this);

        cacheDate = Calendar.getInstance(Locale.getDefault());
        header.checkbox1.setChecked(true);

        // setCompoundDrawables draws with the drawable's own bounds, so they are set here once to
        // its intrinsic size.
        moreDrawable = App.optDrawable(R.drawable.ic_more);
        moreDrawable.setBounds(0, 0, moreDrawable.getIntrinsicWidth(), moreDrawable.getIntrinsicHeight());

        OauthToken token = App.getToken();
        // Per-row values are shown when the scope has either SHOW_MONEY or SHOW_ORDER.
        isShowOrderValue = token.scope.contains("SHOW_MONEY");
        if (!isShowOrderValue) {
            isShowOrderValue = token.scope.contains("SHOW_ORDER");
        }

        boolean showOrder = token.scope.contains("ORDER_BATTLE");
        boolean showMoney = token.scope.contains("MONEY_BATTLE");

        // The toggle appears only when both battle scopes are present. With one scope the type is
        // fixed to it, and with neither it stays at 1.
        if (showOrder && showMoney) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setBackgroundResource(R.drawable.btn_ds_ordervaluetype);
            rightBtn.setText(R.string.show_money);

            ViewGroup.LayoutParams lp = rightBtn.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.topMargin = App.sp2px(8);
                mlp.bottomMargin = App.sp2px(8);
                mlp.rightMargin = App.sp2px(8);
                mlp.leftMargin = App.sp2px(8);
            }

            orderValueType = 1;
        } else {
            rightBtn.setVisibility(View.INVISIBLE);
            rightBtn.setBackgroundResource(0);
            if (showOrder) {
                orderValueType = 1;
            } else if (showMoney) {
                orderValueType = 2;
            }
        }
        // Starts in week mode and triggers the first load. This works because checkbox1 was just
        // checked, since onChecked ignores unchecked buttons.
        header.onChecked(header.checkbox1);
        return view;
    }

    /**
     * replace == true replaces the adapter data; otherwise only battles with an unseen rank are appended.
     */
    public void addtoAdapter(ArrayList<Battles> battles, boolean replace) {
        if (battles != null) {
            if (replace) {
                rankids.clear();
                for (Battles bat : battles) {
                    if (bat != null) {
                        rankids.add(bat.rank);
                    }
                }
                // Every non-null battle's rank is recorded, but the whole list, including nulls
                // and duplicate ranks, goes to the adapter.
                adapter.setData(battles);
            } else {
                for (Battles bat : battles) {
                    if (bat != null) {
                        if (!rankids.contains(bat.rank)) {
                            rankids.add(bat.rank);
                            adapter.addData(bat);
                        }
                    }
                }
            }
        }
    }

    /**
     * Static, so the flag is shared by every instance and consumed by whichever request is built
     * next.
     */
    private static boolean refreshCache = false;

    public static void setRefresh(boolean refresh) {
        refreshCache = refresh;
    }

    /**
     * Returns the flag and clears it, so one onUpdate marks only the next request as a refresh.
     */
    protected static boolean refresh() {
        boolean result = refreshCache;
        refreshCache = false;
        return result;
    }

    public void loadSummarize() {
        // A load-more asks for page + 1 without changing page. page advances only when that
        // request succeeds, so a failed load-more asks for the same page again. Each page holds 10
        // rows.
        new NetSummarize(this, teamId, enterpriseId, type, startDate, endDate, isLoadMore ? page + 1 : page, 10, orderValueType, refresh()) {

            @Override
            public void finishing(boolean iserror) {
                if (!isLoadMore) {
                    mXListView.updateComplete();
                } else {
                    isLoadMore = false;
                    boolean isHasMore = true;
                    // Another page is offered only when vo holds a full page. For example, 7
                    // battles out of 10, or none, ends paging.
                    if (vo == null || vo.battles == null || vo.battles.size() < 10) {
                        isHasMore = false;
                    }
                    mXListView.loadMoreComplete(isHasMore);
                }
            }

            @Override
            protected void success(ResponseInfo<String> responseInfo, ReqResult<DataSummarize> reqResult) {
                if (reqResult.code == NetCallBack.success) {
                    if (!isLoadMore) {
                        vo = reqResult.data;
                        display();
                    } else {
                        vo = reqResult.data;
                        if (vo != null) {
                            ++page;
                            addtoAdapter(vo.battles, false);
                        }
                    }
                } else {
                    // Error codes show the server message in a single-button alert and leave vo
                    // unchanged.
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }
        }.send();
    }

    @Override
    public void onUpdate() {
        // Pull-to-refresh restarts at the first page and marks the request as a refresh.
        page = 0;
        setRefresh(true);
        loadSummarize();
    }

    @Override
    public void onLoadmore() {
        isLoadMore = true;
        loadSummarize();
    }

    protected void displayTextSize(TextView text, int value) {
        // Integer division picks a font size by magnitude. For 2,500,000 the first test gives 0
        // and the second gives 2, so the size is 14sp. Values under 10,000, negatives included,
        // get 24sp.
        if (value / 100000000 > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        } else if (value / 1000000 > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else if (value / 10000 > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
    }

    @ViewInject(R.id.text1)
    private TextView text1;

    @ViewInject(R.id.text2)
    private TextView text2;

    @ViewInject(R.id.text3)
    private TextView text3;

    @ViewInject(R.id.text4)
    private TextView text4;

    /**
     * Axis bounds computed by pack() and read by display() right after.
     */
    private int maxDate, minDate;

    private int minTotal, maxTotal;

    private Drawable moreDrawable;

    /**
     * Clamp limits for the chart's grid line counts: vertical lines for dates, horizontal lines
     * for totals.
     */
    private static final int maxVertiaclLineCount = 16, minVertiaclLineCount = 7;

    private static final int maxHorizantalLineCount = 10, minHorizantalLineCount = 5;

    void display() {
        if (title == null || vo == null) {
            return;
        }

        displayTextSize(text1, vo.rank);
        displayTextSize(text2, vo.year);
        displayTextSize(text3, vo.month);
        displayTextSize(text4, vo.week);

        text1.setText(String.valueOf(vo.rank));
        text2.setText(String.valueOf(vo.year));
        text3.setText(String.valueOf(vo.month));
        text4.setText(String.valueOf(vo.week));

        Enterprises enterprises = null;
        // The title comes from the first non-null enterprise only while no store has been picked;
        // after a pick, the title set by the picker stays.
        if (enterpriseId == null) {
            enterprises = ArraysUtils.getFirstNotNull(vo.enterprises);
        }

        if (enterprises != null) {
            title.setText(enterprises.teamName);
        }

        // The arrow hinting at the store picker follows the rule choiceTeam uses to open it:
        // several enterprises, plus a franchise identity or an enterprise user.
        if (vo.enterprises != null && vo.enterprises.size() > 1) {
            if ("franchise".equals(vo.identityType)) {
                title.setCompoundDrawables(null, null, moreDrawable, null);
                title.setCompoundDrawablePadding(20);
            } else if (App.isEnterpriseUser()) {
                title.setCompoundDrawables(null, null, moreDrawable, null);
                title.setCompoundDrawablePadding(20);
            } else {
                title.setCompoundDrawables(null, null, null, null);
            }
        } else {
            title.setCompoundDrawables(null, null, null, null);
        }

        addtoAdapter(vo.battles, true);

        ArrayList<CheckPoint> lineData = pack(vo.charts);
        // The line count follows the value span but is clamped: below 5 it becomes 4, and above 10
        // it becomes 10. pack keeps minTotal at most 0 and maxTotal at least 5, so the span is
        // never under 5.
        int horizontalLineCount = (maxTotal - minTotal);
        if (horizontalLineCount < minHorizantalLineCount) {
            horizontalLineCount = (minHorizantalLineCount - 1);
        }
        if (horizontalLineCount > maxHorizantalLineCount) {
            horizontalLineCount = maxHorizantalLineCount;
        }

        int vertiaclLineCount = (maxDate - minDate);
        if (vertiaclLineCount < minVertiaclLineCount) {
            vertiaclLineCount = (minVertiaclLineCount - 1);
        }

        if (vertiaclLineCount > maxVertiaclLineCount) {
            vertiaclLineCount = maxVertiaclLineCount;
        }

        // The step between lines is rounded up so that count times step covers the span. For dates
        // 0 to 31, the span 31 exceeds 16, giving 16 lines; 31 / 16 = 1, and 16 < 31 raises the
        // step to 2. The clamps keep both counts above zero, so neither division can fail.
        int vdelta = (maxDate - minDate) / vertiaclLineCount;
        if ((vdelta * vertiaclLineCount) < (maxDate - minDate)) {
            ++vdelta;
        }

        int hdelta = (maxTotal - minTotal) / horizontalLineCount;
        if ((hdelta * horizontalLineCount) < (maxTotal - minTotal)) {
            ++hdelta;
        }

        header.biao.setData(minDate, maxDate, vdelta, minTotal, maxTotal, hdelta);
        header.biao.setLineData(lineData);
    }

    /**
     * Bounds start at 0..1 for dates and 0..5 for totals, so the axes always include zero and a
     * minimum span; each point then widens them. The loop stops at the first null entry and drops
     * any after it. charts must be non-null, and a date that is not an integer string throws
     * NumberFormatException.
     */
    protected ArrayList<CheckPoint> pack(ArrayList<Charts> charts) {
        ArrayList<CheckPoint> result = new ArrayList<>();
        minDate = 0;
        maxDate = 1;

        minTotal = 0;
        maxTotal = 5;
        for (Charts chart : charts) {
            if (chart == null) {
                break;
            }

            int date = Integer.valueOf(chart.date);
            if (chart.total < minTotal) {
                minTotal = chart.total;
            }

            if (chart.total > maxTotal) {
                maxTotal = chart.total;
            }

            if (date < minDate) {
                minDate = date;
            }

            if (date > maxDate) {
                maxDate = date;
            }

            CheckPoint p = new CheckPoint();
            p.xData = date;
            p.yData = chart.total;
            // A point is marked only when canCheck is set and its date equals current, the
            // today-based index stored by onChecked.
            if (canCheck) {
                if (current == date) {
                    p.isChecked = true;
                }
            }
            result.add(p);
        }
        return result;
    }

    @OnClick({R.id.backup, R.id.right, R.id.title})
    public void click(View view) {
        int id = view.getId();
        if (id == R.id.backup) {
            if (callback != null) {
                callback.backup();
            }
        } else if (id == R.id.right) {
            // The label names the figure a tap switches to. With type 1 it reads show_money; a tap
            // moves to 2 and relabels it show_order. Either way the list reloads from page 0.
            if (orderValueType == 1) {
                rightBtn.setText(R.string.show_order);
                orderValueType = 2;
            } else if (orderValueType == 2) {
                rightBtn.setText(R.string.show_money);
                orderValueType = 1;
            }
            page = 0;
            loadSummarize();
        } else if (id == R.id.title) {
            choiceTeam();
        }
    }

    ArrayList<Enterprises> enterprises;

    protected void choiceTeam() {
        // The picker and its list of names are built only once, from the vo present on the first
        // tap; taps before vo arrives do nothing.
        if (vo == null) {
            return;
        }
        if (choiceTeam == null) {
            choiceTeam = SigleChoiceFrag.newInstance(choiceTeamCallBack);
            choiceTeam.setText("选择门店", null, null);
            enterprises = vo.enterprises;
            if (enterprises != null) {
                for (Enterprises ent : enterprises) {
                    if (ent != null) {
                        teamNames.add(ent.teamName);
                    }
                }
            }
            choiceTeam.setData(teamNames);
        }
        // Counts names, not enterprises, so null entries do not count toward the two needed to
        // open the picker.
        if (teamNames.size() > 1) {
            if ("franchise".equals(vo.identityType) || App.isEnterpriseUser()) {
                FragUtils.attach(getChildFragmentManager(), choiceTeam, SigleChoiceFrag.TAG);
            }
        }
    }

    ArrayList<String> teamNames = new ArrayList<>();
    private SigleChoiceFrag choiceTeam;

    protected SigleChoiceFrag.SigleChoiceCallBack choiceTeamCallBack = new SigleChoiceFrag.SigleChoiceCallBack() {
        @Override
        public void sure(int point) {
            // point indexes the enterprises list captured when the picker was built; out-of-range
            // indices and null entries are ignored.
            int size = (enterprises != null) ? (enterprises.size()) : (0);
            if (point >= 0 && point < size) {
                Enterprises ent = enterprises.get(point);
                if (ent != null) {
                    enterpriseId = ent.enterpriseId;
                    teamId = ent.teamId;
                    title.setText(ent.teamName);
                    page = 0;
                    loadSummarize();
                }
            }

        }
    };

    /**
     * Controls in the list header view. They read and write the outer fragment's date and type
     * fields, and the click handlers end by reloading the new range.
     */
    class Header {

        @ViewInject(R.id.btn001)
        private Button btn1;
        @ViewInject(R.id.btn002)
        private Button btn2;
        @ViewInject(R.id.text005)
        private TextView text5;

        @ViewInject(R.id.checkbox001)
        private RadioButton checkbox1;
        @ViewInject(R.id.checkbox002)
        private RadioButton checkbox2;
        @ViewInject(R.id.checkbox003)
        private RadioButton checkbox3;

        @ViewInject(R.id.sumerize001)
        DataSummerizeView biao;

        protected void displayWeek() {
            // The range runs from Monday to Sunday (6 days later), and cacheDate is moved
            // back afterward so paging starts from the same week.
            cacheDate.setFirstDayOfWeek(Calendar.MONDAY);
            cacheDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            startDate = DateUtils.formatDate(cacheDate.getTime(), "yyyy-MM-dd");
            cacheDate.add(Calendar.DAY_OF_YEAR, 6);
            endDate = DateUtils.formatDate(cacheDate.getTime(), "yyyy-MM-dd");
            cacheDate.add(Calendar.DAY_OF_YEAR, -6);
            StringBuilder sb = new StringBuilder(startDate);
            sb.append("~").append(endDate);
            header.text5.setText(sb.toString());
        }

        /**
         * startDate is the 1st of cacheDate's month. cacheDate itself moves to the month's last
         * day, which becomes endDate; for example, the 10th of a 30-day month becomes the 30th.
         */
        protected void displayMonth() {
            String month = DateUtils.formatDate(cacheDate.getTime(), "yyyy-MM");
            startDate = String.format("%1$s-01", month);

            cacheDate.set(Calendar.DAY_OF_MONTH, cacheDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDate = DateUtils.formatDate(cacheDate.getTime(), "yyyy-MM-dd");

            header.text5.setText(month);
        }

        /**
         * Covers the whole calendar year of cacheDate without moving it.
         */
        protected void displayYear() {
            String year = DateUtils.formatDate(cacheDate.getTime(), "yyyy");
            startDate = String.format("%1$s-01-01", year);
            endDate = String.format("%1$s-12-31", year);
            header.text5.setText(year);
        }

        /**
         * Acts only on a checked button. Each mode restarts from today, stores current as today's
         * index within the period and sets type before the range is computed.
         */
        @OnClick({R.id.checkbox001, R.id.checkbox002, R.id.checkbox003})
        public void onChecked(CompoundButton view) {
            int id = view.getId();
            if (view.isChecked()) {
                cacheDate = Calendar.getInstance(Locale.getDefault());
                if (id == R.id.checkbox001) {
                    // DAY_OF_WEEK_IN_MONTH counts occurrences of the weekday within the month, so
                    // the 15th gives 3.
                    current = cacheDate.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                    type = 2;
                    displayWeek();
                } else if (id == R.id.checkbox002) {
                    current = cacheDate.get(Calendar.DAY_OF_MONTH);
                    type = 1;
                    displayMonth();
                } else if (id == R.id.checkbox003) {
                    // Calendar.MONTH is zero-based, so 1 is added to give 1 to 12.
                    current = cacheDate.get(Calendar.MONTH) + 1;
                    type = 0;
                    displayYear();
                }
                page = 0;
                loadSummarize();
            }
        }

        /**
         * btn001 steps back one period with no limit. btn002 steps forward only while the new
         * period would not start after today. The reload at the end runs even when a forward step
         * is refused, requesting the same range again.
         */
        @OnClick({R.id.btn001, R.id.btn002})
        public void onClick(View view) {
            int id = view.getId();
            Calendar cur = Calendar.getInstance(Locale.getDefault());
            if (id == R.id.btn001) {
                if (type == 0) {
                    cacheDate.add(Calendar.YEAR, -1);
                    displayYear();
                } else if (type == 1) {
                    cacheDate.add(Calendar.MONTH, -1);
                    displayMonth();
                } else if (type == 2) {
                    cacheDate.add(Calendar.WEEK_OF_YEAR, -1);
                    displayWeek();
                }
            } else if (id == R.id.btn002) {
                if (type == 0) {
                    if (cur.get(Calendar.YEAR) > cacheDate.get(Calendar.YEAR)) {
                        cacheDate.add(Calendar.YEAR, 1);
                        displayYear();
                    }
                } else if (type == 1) {
                    // && binds tighter than ||, so an earlier year always allows the step, and the
                    // same year allows it only when cacheDate's month is earlier.
                    if (cur.get(Calendar.YEAR) > cacheDate.get(Calendar.YEAR) || cur.get(Calendar.YEAR) == cacheDate.get(Calendar.YEAR)
                            && cur.get(Calendar.MONTH) > cacheDate.get(Calendar.MONTH)) {
                        cacheDate.add(Calendar.MONTH, 1);
                        displayMonth();
                    }
                } else if (type == 2) {
                    // The week check pages forward only while the next week has already begun.
                    Calendar next = (Calendar) cacheDate.clone();
                    next.add(Calendar.DAY_OF_YEAR, 7);
                    if (!next.after(cur)) {
                        cacheDate.add(Calendar.WEEK_OF_YEAR, 1);
                        displayWeek();
                    }
                }
            }
            page = 0;
            loadSummarize();
        }
    }

    public class BattlesAdapter extends BaseListAdapter<Battles> {
        @Override
        protected View findMainView(ViewGroup parent) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_data_summarize_item, parent, false);
        }

        @Override
        protected IViewTag genViewTag(View view) {
            ViewTag tag = new ViewTag();
            tag.text1 = (TextView) view.findViewById(R.id.text001);
            tag.text2 = (TextView) view.findViewById(R.id.text002);
            tag.text3 = (TextView) view.findViewById(R.id.text003);
            // Visibility is fixed when a row view is created, from the scope read in onCreateView.
            if (isShowOrderValue) {
                tag.text3.setVisibility(View.VISIBLE);
            } else {
                tag.text3.setVisibility(View.GONE);
            }
            return tag;
        }

        @Override
        protected void setContentToView(int index, View view, IViewTag tag) {
            Battles item = getItem(index);
            if (item != null) {
                if (tag != null) {
                    if (tag instanceof ViewTag) {
                        ViewTag t = (ViewTag) tag;
                        // Rank 3 shows as NO3.; the total is visible only where the third text is
                        // shown.
                        String ranks = String.format(Locale.getDefault(), "NO%1$d.", item.rank);
                        t.text1.setText(ranks);
                        t.text2.setText(item.teamName);
                        t.text3.setText(String.valueOf(item.total));
                    }
                }
            }
        }

        class ViewTag implements IViewTag {
            TextView text1, text2, text3;
        }
    }

    /**
     * Lets the host react to the back button.
     */
    public interface SummarizeCallBack {
        void backup();
    }
}
