/*
 * Shows one member's profile and offers role actions through a PopupOption menu. newInstance
 * supplies the member and the callback, and display() fills the views from the member.
 * memberOption() picks a menu variant, 1 to 4, from whether the viewer is that member and what the
 * member's role is. optionListener turns the variant and the chosen action id into an
 * MsMemberInfoCallBack code and passes it to the callback with the member.
 */
package com.lorsaria.frag.manageshop;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.PopupOption;
import com.lorsaria.entities.login.UserInfo;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.manageshop.Team;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MsMemberInfoFrag extends Fragment {
    public static final String TAG = MsMemberInfoFrag.class.getSimpleName();

    private MsMemberInfoCallBack callback;
    /**
     * May be null. display() then leaves every field empty and shows no creator status.
     */
    private Member member;

    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.img1)
    ImageView img1;

    @ViewInject(R.id.text1)
    TextView text1;

    @ViewInject(R.id.text2)
    TextView text2;

    @ViewInject(R.id.text3)
    TextView text3;

    @ViewInject(R.id.text5)
    TextView text5;

    @ViewInject(R.id.text7)
    TextView text7;

    @ViewInject(R.id.text9)
    TextView text9;

    @ViewInject(R.id.right)
    Button right;

    public static MsMemberInfoFrag newInstance(MsMemberInfoCallBack callback, Member member) {
        MsMemberInfoFrag frag = new MsMemberInfoFrag();
        frag.callback = callback;
        frag.member = member;
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_manageshop_memberinfo, container, false);
        ViewUtils.inject(this, view);
        title.setText(R.string.member_info);
        Drawable drawable = App.optDrawable(R.drawable.ic_ms_memberoption);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        right.setCompoundDrawables(null, null, drawable, null);
        // The menu is built only here, so memberOption() depends on the view having been created.
        // optionListener is a field initializer and is already set.
        this.option = new PopupOption(optionListener);
        display();
        return view;
    }

    protected void display() {
        // title is null until views are injected, so calling this before onCreateView does
        // nothing.
        if (title != null) {

            String iconUrl = null;
            String realName = null;
            String status = null;
            String position = null;
            String sex = null;
            String mobile = null;
            boolean isCreator = false;

            if (member != null) {
                iconUrl = App.appendResUrl(member.icon);
                realName = member.realName;
                status = Team.type(member.type);
                position = member.position;
                sex = UserInfo.sex(member.gender);
                mobile = member.username;

                final int typeCode = Team.typeInt(member.type);
                UserInfo user = App.getUserInfo();
                // The menu button is hidden only when viewers are looking at their own profile and
                // they are the creator.
                if (user.id == member.id && typeCode == Team.creator) {
                    isCreator = true;
                }
            }

            if (isCreator) right.setVisibility(View.GONE);
            else right.setVisibility(View.VISIBLE);

            // For enterprise users this runs last and overrides the line above. INVISIBLE keeps
            // the button's layout space.
            if (App.isEnterpriseUser()) right.setVisibility(View.INVISIBLE);

            App.iconUtils().display(img1, iconUrl);
            text1.setText(realName);
            text2.setText(status);
            text3.setText(position);
            text5.setText(sex);
            text7.setText(mobile);
            text9.setText(position);
        }
    }

    @OnClick(R.id.backup)
    public void backup(View view) {
        if (callback != null) callback.backup();
    }

    PopupOption option;
    @OnClick(R.id.right)
    public void memberOption(View view) {
        // Does nothing if member is null. Like display(), this handler tolerates a null member.
        if (member == null) return;
        // The numeric role code that the branches below compare with the Team constants.
        final int type = Team.typeInt(member.type);

        UserInfo user = App.getUserInfo();

        // 查看的是自己；513 创建者，514 管理者，515 普通成员
        if (user.id == member.id) {
            if (type == Team.creator) {
                // The first argument is the variant number, which optionListener gets back as
                // type. A null first label leaves only the second action.
                option.showOption(view, 1, null, App.optString(R.string.make_over_creator));
            } else {
                option.showOption(view, 2, null, App.optString(R.string.quit_shop));
            }
        } else if (type == Team.manager) {
            option.showOption(view, 3, App.optString(R.string.remove_manager_qualification),
                    App.optString(R.string.remove_out_shop));
        } else if (type == Team.joiner) {
            option.showOption(view, 4, App.optString(R.string.set_manager),
                    App.optString(R.string.remove_out_shop));
        }
    }

    PopupOption.OptionListener optionListener = new PopupOption.OptionListener() {
        @Override
        public void action(int type, int ActionID) {
            // Any pair not matched below keeps this default. Example: variant 2 with ACTION_ID1
            // still sends MOVEOUT_SHOP.
            int action = MsMemberInfoCallBack.MOVEOUT_SHOP;

            if (type == 1) {
                if (ActionID == PopupOption.ACTION_ID2) {
                    action = MsMemberInfoCallBack.ME_CREATOR_MAKEOVER_SHOP;
                }
            } else if (type == 2) {
                if (ActionID == PopupOption.ACTION_ID2) {
                    action = MsMemberInfoCallBack.ME_QUIT_SHOP;
                }
            } else if (type == 3) {
                if (ActionID == PopupOption.ACTION_ID2) {
                    action = MsMemberInfoCallBack.MOVEOUT_SHOP;
                } else if (ActionID == PopupOption.ACTION_ID1) {
                    action = MsMemberInfoCallBack.MANAGER_MOVEOUT_MANAGER;
                }
            } else if (type == 4) {
                if (ActionID == PopupOption.ACTION_ID1) {
                    action = MsMemberInfoCallBack.JOINER_SET_MANAGER;
                } else if (ActionID == PopupOption.ACTION_ID2) {
                    action = MsMemberInfoCallBack.MOVEOUT_SHOP;
                }
            }

            if (callback != null) {
                callback.memberOption(member, action);
            }
        }
    };

    /**
     * Action codes sent to memberOption(). Each one is chosen in optionListener from a menu
     * variant and an action id.
     */
    public interface MsMemberInfoCallBack {
        int ME_CREATOR_MAKEOVER_SHOP = 780;
        int ME_QUIT_SHOP = 779;
        int MOVEOUT_SHOP = 781;
        int MANAGER_MOVEOUT_MANAGER = 783;
        int JOINER_SET_MANAGER = 782;

        void backup();

        void memberOption(Member member, int action);
    }
}
