/*
 * Shows the help center as five groups of buttons (team, customer, task, floor and sign) and opens
 * a help page in WebViewActivity for the tapped entry. In each group the button at index 0 takes
 * its label from the string array but opens nothing and is not grayed. The rest are grayed and map
 * to URL arrays that are one entry shorter than their id arrays. The back button goes to the
 * SsHelpCallBack, and in the enterprise version two team entries are hidden.
 */
package com.lorsaria.frag.systemset;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.WebViewActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SsHelpFrag extends Fragment implements View.OnClickListener {
    public static final String TAG = SsHelpFrag.class.getSimpleName();

    public interface SsHelpCallBack {
        void backup();
    }

    private SsHelpCallBack callback;
    @ViewInject(R.id.title)
    TextView title;
    /**
     * Index i of each id array pairs with index i of the matching label array and, from index 1,
     * with index i - 1 of the matching URL array.
     */
    private int[] teamids = {R.id.btn1020, R.id.btn1021, R.id.btn1022, R.id.btn1023, R.id.btn1024,
            R.id.btn1025, R.id.btn1026, R.id.btn1027, R.id.btn1028};
    private Button[] team;

    private int[] customerids = {R.id.btn1030, R.id.btn1031, R.id.btn1032, R.id.btn1033, R.id.btn1034};
    private Button[] customer;
    private int[] taskids = {R.id.btn1040, R.id.btn1041, R.id.btn1042, R.id.btn1043, R.id.btn1044};
    private Button[] task;
    private int[] floorids = {R.id.btn1050, R.id.btn1051, R.id.btn1052, R.id.btn1053};
    private Button[] floor;
    private int[] signids = {R.id.btn1060, R.id.btn1061, R.id.btn1062};
    private Button[] sign;

    /**
     * Eight URLs for the nine team ids, where entry k serves the button at teamids[k + 1]. The
     * other URL arrays use the same offset: customer 4 for 5, task 4 for 5, floor 3 for 4, sign 2
     * for 3. The paths are relative and are made absolute by App.appendApiUrl on each tap.
     */
    private String[] teamUrls = new String[]{
            "help/htmls/team_one.html",
            "help/htmls/team_two.html",
            "help/htmls/team_three.html",
            "help/htmls/team_four.html",
            "help/htmls/team_five.html",
            "help/htmls/team_six.html",
            "help/htmls/team_seven.html",
            "help/htmls/team_eight.html"
    };
    private String[] customerUrls = new String[]{
            "help/htmls/customer_one.html",
            "help/htmls/customer_two.html",
            "help/htmls/customer_three.html",
            "help/htmls/customer_four.html",
    };
    private String[] taskUrls = new String[]{
            "help/htmls/task_one.html",
            "help/htmls/task_two.html",
            "help/htmls/task_three.html",
            "help/htmls/task_four.html",
    };
    private String[] floorUrls = new String[]{
            "help/htmls/house_one.html",
            "help/htmls/house_two.html",
            "help/htmls/house_three.html",
    };
    private String[] signUrls = new String[]{
            "help/htmls/sign_one.html",
            "help/htmls/sign_two.html",
    };

    public static SsHelpFrag newInstance(SsHelpCallBack callback) {
        SsHelpFrag frag = new SsHelpFrag();
        frag.callback = callback;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sysset_help, container, false);
        title = (TextView) view.findViewById(R.id.title);
        title.setText("帮助中心");
        view.findViewById(R.id.backup).setOnClickListener(this);
        final int len1 = teamids.length;
        team = new Button[len1];
        // The label array must hold at least as many entries as teamids, nine, or texts[i] throws;
        // the same holds for each label array read below.
        CharSequence[] texts = getResources().getTextArray(R.array.help_team);
        for (int i = 0; i < len1; i++) {
            final Button btn = (Button) view.findViewById(teamids[i]);
            btn.setText(texts[i]);
            // Only index 0 keeps the default color; it is also the one entry with no page to open.
            if (i != 0) {
                btn.setTextColor(Color.GRAY);
            }
            btn.setOnClickListener(this);
            team[i] = btn;
            // Hides indices 1 and 7, whose pages are teamUrls[0] and teamUrls[6]; the buttons stay
            // in team with their listeners set but are not shown.
            if (App.isEnterpriseVersion()) {
                if (i == 1) {
                    btn.setVisibility(View.GONE);
                }
                if (i == 7) {
                    btn.setVisibility(View.GONE);
                }
            }
        }
        final int len2 = customerids.length;
        customer = new Button[len2];
        texts = getResources().getTextArray(R.array.help_customer);
        for (int i = 0; i < len2; i++) {
            final Button btn = (Button) view.findViewById(customerids[i]);
            btn.setText(texts[i]);
            if (i != 0) {
                btn.setTextColor(Color.GRAY);
            }
            btn.setOnClickListener(this);
            customer[i] = btn;
        }
        final int len3 = taskids.length;
        task = new Button[len3];
        texts = getResources().getTextArray(R.array.help_task);
        for (int i = 0; i < len3; i++) {
            final Button btn = (Button) view.findViewById(taskids[i]);
            btn.setText(texts[i]);
            if (i != 0) {
                btn.setTextColor(Color.GRAY);
            }
            btn.setOnClickListener(this);
            task[i] = btn;
        }
        final int len4 = floorids.length;
        floor = new Button[len4];
        texts = getResources().getTextArray(R.array.help_floor);
        for (int i = 0; i < len4; i++) {
            final Button btn = (Button) view.findViewById(floorids[i]);
            btn.setText(texts[i]);
            if (i != 0) {
                btn.setTextColor(Color.GRAY);
            }
            btn.setOnClickListener(this);
            floor[i] = btn;
        }
        final int len5 = signids.length;
        sign = new Button[len5];
        texts = getResources().getTextArray(R.array.help_sign);
        for (int i = 0; i < len5; i++) {
            Button btn = (Button) view.findViewById(signids[i]);
            btn.setText(texts[i]);
            if (i != 0) {
                btn.setTextColor(Color.GRAY);
            }
            btn.setOnClickListener(this);
            sign[i] = btn;
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The back button is checked first. Every other id is searched group by group, and the
        // first match opens its page and returns, so a tapped id matched by no group does nothing.
        if (id == R.id.backup) {
            if (callback != null) {
                callback.backup();
            }
        } else {
            int len = teamids.length;
            // Starts at 1 so the index-0 button never matches. For example, a tap on btn1023
            // matches i = 3 and opens teamUrls[2], team_three.html, resolved by App.appendApiUrl.
            for (int i = 1; i < len; i++) {
                if (id == teamids[i]) {
                    String url = App.appendApiUrl(teamUrls[i - 1]);
                    // Every page opens under the same help-center title that this fragment sets on
                    // its own header.
                    WebViewActivity.start(getActivity(), "帮助中心", url);
                    return;
                }
            }
            len = customerids.length;
            for (int i = 1; i < len; i++) {
                if (id == customerids[i]) {
                    String url = App.appendApiUrl(customerUrls[i - 1]);
                    WebViewActivity.start(getActivity(), "帮助中心", url);
                    return;
                }
            }
            len = taskids.length;
            for (int i = 1; i < len; i++) {
                if (id == taskids[i]) {
                    String url = App.appendApiUrl(taskUrls[i - 1]);
                    WebViewActivity.start(getActivity(), "帮助中心", url);
                    return;
                }
            }
            len = floorids.length;
            // Same offset here: btn1053 is floorids[3] and opens floorUrls[2], house_three.html.
            for (int i = 1; i < len; i++) {
                if (id == floorids[i]) {
                    String url = App.appendApiUrl(floorUrls[i - 1]);
                    WebViewActivity.start(getActivity(), "帮助中心", url);
                    return;
                }
            }
            len = signids.length;
            for (int i = 1; i < len; i++) {
                if (id == signids[i]) {
                    String url = App.appendApiUrl(signUrls[i - 1]);
                    WebViewActivity.start(getActivity(), "帮助中心", url);
                    return;
                }
            }
        }
    }
}
