/*
 * Shows one shop's card (its name, ID and QR code image) and lets the user switch between the
 * shops returned by the team list request. onCreateView prepares the views and the empty view,
 * then requests the list; the result picks the first non-null team when none was set through
 * setData, and stores the list. When the list has more than one team, the title gets a drop-down
 * icon and tapping it opens a single-choice picker whose choice replaces the shown team. display
 * draws the shown team only while the fragment is resumed, and onResume calls it again. With no
 * team, an empty view offers to create or join a shop through the host callback.
 */
package com.lorsaria.frag.manageshop;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.frag.floor.SigleChoiceFrag;
import com.lorsaria.nets.app.NetTeamList;
import com.lorsaria.utils.ArraysUtils;
import com.lorsaria.view.EmptyViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.FragUtils;

import java.util.ArrayList;

public class MsShopCardFrag extends Fragment
{
    public static final String	TAG	= MsShopCardFrag.class.getSimpleName();

    /**
     * The click handlers null-check it, but the empty view's options call it directly, so it must
     * be set before those options are shown.
     */
    private MsShopCardCallBack	callback;

    /**
     * Built once and reused across view recreations. Bounds are set because setCompoundDrawables
     * draws nothing for a drawable without bounds.
     */
    private Drawable            dropDown;

    @ViewInject(R.id.title)
    TextView                    title;

    @ViewInject(R.id.img1)
    ImageView                   img1;

    @ViewInject(R.id.text1)
    TextView                    text1;

    @ViewInject(R.id.text2)
    TextView                    text2;

    @ViewInject(R.id.text3)
    TextView                    text3;

    /**
     * Shop being shown. It is set by setData, by the first non-null entry of the loaded list when
     * still unset, or by the picker.
     */
    private Team team;

    public static MsShopCardFrag newInstance(MsShopCardCallBack c)
    {
        MsShopCardFrag frag = new MsShopCardFrag();
        frag.callback = c;
        return frag;
    }

    /**
     * Only stores the team; it is drawn on the next onResume. A team set here is not replaced by
     * the list result.
     */
    public void setData(Team team)
    {
        this.team = team;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_manageshop_shopcard, container, false);
        ViewUtils.inject(this, view);
        title.setText(R.string.shop_name_card);

        // Placeholder shown until the QR code image for a team is loaded.
        img1.setImageResource(R.drawable.ic_loading);

        if (dropDown == null)
        {
            dropDown = getResources().getDrawable(R.drawable.ic_more);
            dropDown.setBounds(0, 0, dropDown.getIntrinsicWidth(), dropDown.getIntrinsicHeight());
        }

        // emptyUtils must exist before the list result arrives, because the result calls
        // displayEmptyView.
        initEmptyView();

        loadTeamList(false);

        enterpriseUser();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        display();
    }

    protected void display()
    {
        // While the fragment is not resumed nothing is drawn; onResume draws the current team
        // later.
        if (team != null && title != null && this.isResumed())
        {
            text1.setText(App.format(R.string.shop_id_fm, team.qrcode));
            text3.setText(team.teamName);

            App.noPictureSmall().display(img1, App.appendResUrl(team.qrcodeUrl));
            // The title switches from the page name to the shop name once a team is known.
            title.setText(team.teamName);
        }
    }

    @OnClick({ R.id.back })
    public void backup(View v)
    {
        if (callback != null)
        {
            callback.backup(team);
        }
    }

    @OnClick({ R.id.btn1 })
    public void addMember(View v)
    {
        if (callback != null)
        {
            callback.addMember(team);
        }
    }

    @OnClick({ R.id.btn2 })
    public void inviteMember(View v)
    {
        if (callback != null)
        {
            callback.inviteMember(team);
        }
    }

    /**
     * isCreate is passed through to the request. onCancel is overridden to do nothing, and result
     * handles the list.
     */
    protected void loadTeamList(boolean isCreate)
    {
        new NetTeamList(this, isCreate)
        {

            @Override
            public void onCancel(CharSequence cmd, DialogFragment dialog)
            {
                // donothing
            }

            @Override
            protected void result(ArrayList<Team> result)
            {
                // Here team is the field. The local declared below shadows it inside this block,
                // which is why the field is written through MsShopCardFrag.this.
                if (team == null)
                {
                    Team team = ArraysUtils.getFirstNotNull(result);
                    if (team != null)
                    {
                        MsShopCardFrag.this.team = team;

                        display();
                    }
                }

                // Example: with 2 teams the title gets the drop-down icon with 20 px padding; with
                // 1 team it gets none.
                if (result.size() > 1)
                {
                    title.setCompoundDrawables(null, null, dropDown, null);
                    title.setCompoundDrawablePadding(20);
                }
                teams = result;

                // The local is out of scope here, so this checks the field. An empty list, or one
                // holding only nulls, leaves it null and shows the empty view.
                if (team == null)
                    displayEmptyView(false);
                else
                    displayEmptyView(true);
            }

        }.send();
    }

    @ViewInject(R.id.empty_container)
    FrameLayout    emptyContainer;

    @ViewInject(R.id.bottom_layout)
    private LinearLayout    bottomLayout;

    @ViewInject(R.id.layout1)
    LinearLayout    layout1;

    private EmptyViewUtils emptyUtils;

    private ArrayList<Team> teams;

    /**
     * Picker built on first use and kept for the life of the fragment.
     */
    private SigleChoiceFrag choiceTeam;

    /**
     * position is not used. create true asks the host to create a shop, and false asks it to join
     * one.
     */
    protected EmptyViewUtils.EmptyListener emptyListener = new EmptyViewUtils.EmptyListener()
    {
        public void noTeamOption(int position, boolean create)
        {
            if (create)
            {
                callback.createTeam();
            }
            else
            {
                callback.add2team();
            }
        }

        public void hasTeamOption(int position)
        {
         // donothing
        }
    };

    private void initEmptyView()
    {
        emptyUtils = new EmptyViewUtils(emptyContainer, emptyListener, -1, "暂无门店", null);

    }

    /**
     * With a team, the empty view is dismissed and its container made invisible, which still keeps
     * its layout space; without one, the container is shown.
     */
    private void displayEmptyView(boolean hasTeam)
    {
        if (hasTeam)
        {
            emptyUtils.dismiss();
            emptyContainer.setVisibility(View.INVISIBLE);
        }
        else
        {
            emptyContainer.setVisibility(View.VISIBLE);
            emptyUtils.dispalyEmptyView(false);
        }
    }

    /**
     * Filled only when the picker is first built, skipping null teams.
     */
    private ArrayList<String> teamNames = new ArrayList<String>();

    @OnClick({ R.id.title })
    public void clickTitle(View v)
    {
        // Taps are acted on only when more than one team is loaded, matching when the drop-down
        // icon is added.
        if (teams != null && teams.size() > 1)
        {
            this.choiceTeam();
        }
    }

    protected void choiceTeam()
    {
        if (choiceTeam == null)
        {
            choiceTeam = SigleChoiceFrag.newInstance(choiceTeamCallBack);
            choiceTeam.setText("选择门店", null, null);
            if (teams != null)
            {
                for (Team t : teams)
                {
                    if (t != null)
                    {
                        teamNames.add(t.teamName);
                    }
                }
            }
            choiceTeam.setData(teamNames);
        }
        // The picker is attached only when at least two names were collected.
        if (teamNames.size() > 1)
        {
            FragUtils.attach(getChildFragmentManager(), choiceTeam, SigleChoiceFrag.TAG);
        }
    }

    protected SigleChoiceFrag.SigleChoiceCallBack choiceTeamCallBack = new SigleChoiceFrag.SigleChoiceCallBack()
    {

        @Override
        public void sure(int position)
        {
            // Example: with 3 teams, position 3 or -1 is ignored, and position 1 selects the
            // second team.
            int len = teams != null ? teams.size() : 0;
            if (position < 0 || position >= len)
            {
                // 不处理
                return;
            }
            Team team = teams.get(position);
            MsShopCardFrag.this.team = team;

            // Redraws at once if resumed; otherwise the new team is drawn on the next onResume.
            display();
        }

    };

    private void enterpriseUser()
    {
        // Enterprise users lose the bottom buttons. INVISIBLE keeps their space in the layout.
        if(App.isEnterpriseUser())
        {
            bottomLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    public interface MsShopCardCallBack
    {
        public void backup(Team team);

        public void addMember(Team team);

        public void inviteMember(Team team);

        public void add2team();

        public void createTeam();
    }
}
