/*
 * Shows a shop's details and routes the page's actions to a host callback. newInstance stores the
 * shop id in the fragment arguments, and onCreateView reads it back and requests the details. The
 * request carries a static refresh flag that is read and cleared on each load. A successful reply
 * replaces team and calls display. display fills the name, code, member count, my position, up to
 * four member avatars and the action buttons; the buttons depend on the user's role in the shop,
 * on the enterprise version and on whether the user is an enterprise user. Each click checks that
 * the callback and the loaded team are present before passing the team on.
 */
package com.lorsaria.frag.manageshop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.manageshop.NetTeamDetail;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.StrUtils;

import java.util.ArrayList;

public class MsShopDetailFrag extends Fragment
{
    public static final String	TAG			= MsShopDetailFrag.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. setRefresh raises it and refresh() clears it on
     * read, so only the next load sees it.
     */
    private static boolean		refreshCache;

    private MsDetailCallBack	callback;

    @ViewInject(R.id.title)
    TextView					title;

    @ViewInject(R.id.text2)
    TextView					text2;

    @ViewInject(R.id.text4)
    TextView					text4;

    @ViewInject(R.id.text5)
    TextView					text5;

    @ViewInject(R.id.text7)
    TextView					text7;

    @ViewInject(R.id.text8)
    TextView 					text8;

    @ViewInject(R.id.img21)
    ImageView					img21;

    @ViewInject(R.id.img22)
    ImageView					img22;

    @ViewInject(R.id.img23)
    ImageView					img23;

    @ViewInject(R.id.img24)
    ImageView					img24;
    
    @ViewInject(R.id.img25)
    ImageView					img25;

    @ViewInject(R.id.text21)
    TextView					text21;

    @ViewInject(R.id.text22)
    TextView					text22;

    @ViewInject(R.id.text23)
    TextView					text23;

    @ViewInject(R.id.text24)
    TextView					text24;
    
    @ViewInject(R.id.text25)
    TextView					text25;

    @ViewInject(R.id.layout21)
    LinearLayout			    layout21;

    @ViewInject(R.id.layout22)
    LinearLayout			    layout22;

    @ViewInject(R.id.layout23)
    LinearLayout				layout23;

    @ViewInject(R.id.layout24)
    LinearLayout				layout24;
    
    @ViewInject(R.id.layout25)
    LinearLayout				layout25;
    
    @ViewInject(R.id.layout4)
    LinearLayout				layout4;

    @ViewInject(R.id.layout2)
    RelativeLayout				layout2;

    @ViewInject(R.id.layout31)
    RelativeLayout				layout31;

    @ViewInject(R.id.btn1)
    Button						btn1;

    @ViewInject(R.id.btn2)
    Button						btn2;

    @ViewInject(R.id.btn3)
    Button						btn3;

    @ViewInject(R.id.btn4)
    Button						btn4;

    @ViewInject(R.id.btn5)
    Button						btn5;

    private Team				team;

    /**
     * Kept in the arguments as well, so the id can be read back when the view is created.
     */
    private long				inputTeamId;

    private static final String	ARG_TEAM_ID	= "teamId";

    public static MsShopDetailFrag newInstance(MsDetailCallBack c, long teamId)
    {
        MsShopDetailFrag frag = new MsShopDetailFrag();
        frag.callback = c;
        frag.inputTeamId = teamId;
        Bundle args = new Bundle();
        args.putLong(ARG_TEAM_ID, teamId);
        frag.setArguments(args);
        return frag;
    }

    public static void setRefresh(boolean isRe)
    {
        refreshCache = isRe;
    }

    /**
     * Read-and-clear. Example: after setRefresh(true), the next load passes true and any later
     * load passes false.
     */
    protected static boolean refresh()
    {
        boolean _cache = refreshCache;

        refreshCache = false;
        return _cache;
    }

    protected void loadShopDetail(Long teamid)
    {
        // The flag is consumed here, on every load, whether or not the request succeeds.
        new NetTeamDetail(this, teamid, refresh())
        {
            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<Team> reqResult)
            {
                if (reqResult.code == NetCallBack.success)
                {
                    // The new team is drawn now only if the fragment is resumed; otherwise
                    // onResume draws it.
                    team = reqResult.data;
                    display();
                }
                else
                {
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }

        }.send();
    }

    public void display()
    {
        // title is null before the view exists and team before the first successful load; display
        // also waits until the fragment is resumed.
        if (title != null && team != null && this.isResumed())
        {
            text2.setText(team.teamName);
            text4.setText(team.qrcode);
            // Example: 12 members shows as "12人".
            text5.setText(String.format("%1$s人", team.totalMember));
            
            if(StrUtils.isEmpty(team.position))
            {
        		String notseted = App.optString(R.string.not_seted);
        		// The fallback string is parsed as HTML, so markup in that resource is rendered.
        		text7.setText(Html.fromHtml(notseted));
            }
            else
            {
            	text7.setText(team.position);
            }

            
            LinearLayout[] layouts = null;
            ImageView[] imgs = null;
            TextView[] texts = null;
            
            // Enterprise users get slots 22 to 25 and others slots 21 to 24; both sets have four
            // slots, matching the cap below.
            if(App.isEnterpriseUser())
            {
            	layouts = new LinearLayout[] { layout22, layout23,layout24,layout25 };
                imgs = new ImageView[] { img22, img23,img24,img25 };
                texts = new TextView[] { text22, text23,text24,text25 };
            }
            else
            {
            	layouts = new LinearLayout[] { layout21, layout22, layout23,layout24 };
                imgs = new ImageView[] { img21, img22, img23,img24 };
                texts = new TextView[] { text21, text22, text23,text24 };
            }
            
            ArrayList<Member> members = team.members;
            // With no members, slot visibility is left unchanged from the layout or the previous
            // display.
            if (members != null && members.size() > 0)
            {
                // 最多显示4个
                int len = members.size();
                if (len > 4)
                {
                    len = 4;
                }
                int i = 0;
                for (i = 0; i < len; i++)
                {
                    layouts[i].setVisibility(View.VISIBLE);
                    displayMember(members.get(i), imgs[i], texts[i]);
                }

                // Example: with 2 members, slots 0 and 1 are filled and slots 2 and 3 are hidden;
                // with 6 members, only the first 4 are shown.
                for (; i < 4; i++)
                {
                	layouts[i].setVisibility(View.GONE);
                }
            }
            
            // Buttons depend on the role: the creator gets the creator actions, manager and joiner get
            // quit, with export also for the manager.
            int type = Team.typeInt(team.type);
            if (Team.creator == type)
            {
            	// In the enterprise version the creator gets set-manager and export only, with no
            	// transfer or dismiss buttons.
            	if(App.isEnterpriseVersion())
            	{
            		btn1.setVisibility(View.VISIBLE);
                    btn2.setVisibility(View.VISIBLE);
                    layout31.setVisibility(View.GONE);
                    btn4.setVisibility(View.GONE);
                    btn5.setVisibility(View.GONE);
                	
                    layout31.setVisibility(View.GONE);
                    
            	}
            	else
            	{
            		btn1.setVisibility(View.VISIBLE);
            		btn2.setVisibility(View.VISIBLE);
            		layout31.setVisibility(View.GONE);
            		
            		// Once the status is "pass", btn3 loses its icon and its click listener, and
            		// text8 shows the enterprise name, so binding can no longer be started from
            		// btn3.
            		if("pass".equals(team.status))
            		{
            			btn3.setCompoundDrawables(null, null, null, null);
            			text8.setText(team.enterprise);
            			btn3.setOnClickListener(null);
            		}
            		
            		btn4.setVisibility(View.VISIBLE);
                	btn5.setVisibility(View.VISIBLE) ;
                	
                	// btn4 is also used for quitting in the other roles, so each branch sets its
                	// label.
                	btn4.setText("转让创建者");
                	btn5.setText("解散门店");
            	}
            	
            }
            else if (Team.manager == type)
            {
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.VISIBLE);
                layout31.setVisibility(View.GONE);
                btn4.setVisibility(View.VISIBLE);
                btn4.setText("退出门店");
                btn4.setBackgroundResource(R.drawable.btn_ss_logout);
                btn5.setVisibility(View.GONE);
            }
            else if (Team.joiner == type)
            {
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                layout31.setVisibility(View.GONE);
                btn4.setVisibility(View.VISIBLE);
                btn4.setText("退出门店");
                btn4.setBackgroundResource(R.drawable.btn_ss_logout);
                btn5.setVisibility(View.GONE);
            }
            // Applied after the role branches, so enterprise users have every action, and the
            // position row, hidden whatever their role.
            if(App.isEnterpriseUser())
            {
            	layout2.setVisibility(View.GONE);
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                layout31.setVisibility(View.GONE);
                btn4.setVisibility(View.GONE);
                btn5.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * A null member gives an image request with a null URL and an empty name.
     */
    void displayMember(Member m, ImageView img, TextView text)
    {
        String iconUrl = null;
        String realName = "";
        if (m != null)
        {
            iconUrl = App.appendResUrl(m.icon);
            realName = m.realName;
        }
        App.iconUtils().display(img, iconUrl);
        text.setText(realName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_manageshop_detail, container, false);
        ViewUtils.inject(this, view);
        title.setText(R.string.shop_info);

        if (getArguments() != null)
        {
            // The stored argument takes precedence; the field's value is used only as the default.
            inputTeamId = getArguments().getLong(ARG_TEAM_ID, inputTeamId);
        }

        // Details are requested on each view creation.
        loadShopDetail(inputTeamId);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        display();
    }

    @OnClick({ R.id.back })
    public void backup(View v)
    {
        if (callback != null)
        {
            callback.backup();
        }
    }

    /**
     * team may still be null before loading ends; the buttons do nothing until it is loaded.
     */
    @OnClick({ R.id.layout5, R.id.checkbox1, R.id.layout25, R.id.layout2, R.id.btn1, R.id.btn2,R.id.btn3,R.id.btn4,R.id.btn5 })
    public void click(View v)
    {
        // Each branch needs both the callback and a loaded team; otherwise the click does nothing.
        int vId = v.getId();

        if (vId == R.id.layout5)
        {
            // 门店名片
            if (callback != null && team!=null)
            {
                callback.shopCard(team);
            }
        }
        else if (vId == R.id.checkbox1)
        {
            // 门店成员
            if (callback != null && team != null)
            {
                callback.shopMenberList(team);
            }
        }
        else if (vId == R.id.layout25)
        {
            // 邀请成员
            if (callback != null && team != null)
            {
                callback.addMember(team);
            }
        }
        else if (vId == R.id.layout2)
        {
            // 设置我的职位
            if (callback != null && team != null)
            {
                callback.myPosition(team);
            }
        }
        else if (vId == R.id.btn1)
        {
            // 设置管理者
            if (callback != null && team != null)
            {
                callback.setManager(team);
            }
        }
        else if (vId == R.id.btn2)
        {
            // 导出信息
            if (callback != null && team != null)
            {
                callback.exportData(team);
            }
        }
        else if(vId == R.id.btn3)
        {
        	// 绑定企业
        	if (callback != null && team != null)
            {
                callback.bindingEnterprise(team);
            }
        }
        else if(vId == R.id.btn4)
        {
        	// 转让创建者
        	if (callback != null && team != null)
            {
        		// btn4 transfers ownership for the creator and quits the shop for the others, matching the
        		// label set in display.
        		int type = Team.typeInt(team.type);
                // A type that is none of the three roles does nothing here.
                if (Team.creator == type)
                {
                    callback.makeOverShop(team);
                }
                else if (Team.manager == type || Team.joiner == type)
                {
                    // 退出门店
                    callback.quitShop(team);
                }
            }
        }
        else if(vId == R.id.btn5)
        {
        	if (callback != null && team != null)
            {
        		// 删除门店
        		int type = Team.typeInt(team.type);
                // Dismissing the shop is acted on only for the creator; other roles do nothing.
                if (Team.creator == type)
                {
                    callback.dismissTeam(team);
                }
            }
        }
    }

    /**
     * Every method except backup receives the currently loaded team.
     */
    public interface MsDetailCallBack
    {
        public void backup();

        public void exportData(Team team);

        public void myPosition(Team team);

        public void setManager(Team team);

        public void shopMenberList(Team team);

        public void shopCard(Team team);
        
        public void quitShop(Team team);
        
        public void bindingEnterprise(Team team);
        
        public void makeOverShop(Team team);
        
        public void addMember(Team team);
        
        public void dismissTeam(Team team);
    }

}
