/*
 * Lists a team's managers, lets the host add new ones, and hands back only the new ones when the
 * user confirms. newInstance stores the team and the host callback. onCreateView injects the
 * views, attaches the adapter and requests the list; a successful reply goes through setData into
 * the adapter and then display. The add button asks the host for a manager, and the public
 * addNewManager(Manager) is the way to append one to the adapter. display keeps the add button
 * enabled only while the list is below the team's total, and keeps the confirm button visible only
 * while some manager is marked new.
 */
package com.lorsaria.frag.manageshop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.manageshop.Manager;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.entities.manageshop.TeamMember;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.manageshop.NetManagerList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class MsSetManager1Frag extends Fragment
{
    public static final String	TAG	= MsSetManager1Frag.class.getSimpleName();

    @ViewInject(R.id.btn1)
    private Button btn1;

    @ViewInject(R.id.list)
    private ListView list;

    @ViewInject(R.id.text1)
    private TextView text1;

    @ViewInject(R.id.title)
    TextView                 title;

    @ViewInject(R.id.right)
    Button                   right;

    /**
     * Host for back, confirm and add requests; each click handler null-checks it, so with no
     * callback those clicks do nothing.
     */
    MsSetManager1CallBack callback;

    /**
     * Team whose managers are listed; it is sent with the list request and handed back in the
     * confirm and add callbacks.
     */
    private Team team;

    /**
     * Last loaded result; display does nothing while it is null, and its total caps how many
     * managers the add button allows.
     */
    private TeamMember teamMember;

    /**
     * Created with the fragment rather than the view, so setData and addNewManager always have an
     * adapter to fill.
     */
    ManageListAdapter adapter = new ManageListAdapter();

    /**
     * Team and callback are stored straight on the instance, not in the fragment arguments.
     */
    public static MsSetManager1Frag newInstance(MsSetManager1CallBack c, Team team)
    {
        MsSetManager1Frag frag = new MsSetManager1Frag();
        frag.team = team;
        frag.callback = c;
        return frag;
    }

    /**
     * teamMember must be non-null because its list is read directly; the adapter's content is
     * replaced by that list and the header and buttons are then refreshed.
     */
    protected void setData(TeamMember teamMember)
    {
        this.teamMember = teamMember;
        adapter.setData(teamMember.list);
        display();
    }

    /**
     * The anonymous subclass overrides success. A success code loads the data through setData, and
     * any other code shows the server message in a single-button alert.
     */
    protected void loadManagerList()
    {
        new NetManagerList(this, team)
        {

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<TeamMember> reqResult)
            {
                if (reqResult.code == NetCallBack.success)
                {
                    setData(reqResult.data);
                }
                else
                {
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }
        }.send();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_manageshop_setmanager1, container, false);
        // The @ViewInject fields stay null until this call, so it must precede every use of title,
        // right and list below.
        ViewUtils.inject(this, view);
        title.setText(R.string.set_manager);

        right.setText(R.string.sure);

        // The confirm button starts hidden and appears only once a new manager is in the list.
        right.setVisibility(View.GONE);

        list.setAdapter(adapter);

        loadManagerList();

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Refreshes the header and buttons whenever the fragment becomes visible; before the data
        // arrives the guard in display makes this a no-op.
        display();
    }

    void display()
    {
        // title is null before the view exists and teamMember is null before the first successful
        // load; either case skips the refresh.
        if (title != null && teamMember != null)
        {
            int count = adapter.getCount();
            text1.setText(App.format(R.string.manager_count, count, teamMember.total));
            // Example: with 3 managers listed and a total of 5, the add button stays enabled; at
            // 5, or more, it is disabled.
            if (count >= teamMember.total)
            {
                btn1.setEnabled(false);
            }
            else
            {
                btn1.setEnabled(true);
            }
            // The confirm button is shown only while the list holds new managers not yet
            // submitted.
            right.setVisibility(hasNewManager() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Scans the adapter in order and stops at the first manager marked new; an empty list gives
     * false.
     */
    private boolean hasNewManager()
    {
        for (Manager m : adapter.getData())
        {
            if (m.isNew)
            {
                return true;
            }
        }
        return false;
    }

    @OnClick({ R.id.back })
    public void backup(View v)
    {
        if (callback != null)
        {
            callback.backup();
        }
    }

    @OnClick({ R.id.right })
    public void sure(View v)
    {
        // Only managers marked new are sent, in list order; if none is new, the host receives an
        // empty list.
        ArrayList<Manager> managers = new ArrayList<Manager>();
        ArrayList<Manager> datas = adapter.getData();
        for (Manager m : datas)
        {
            if (m.isNew)
            {
                managers.add(m);
            }
        }

        if (callback != null)
        {
            callback.sure(team, managers);
        }
    }

    @OnClick(R.id.btn1)
    protected void addnewmanager(View v)
    {
        if (callback != null)
        {
            callback.addNewManager(team);
        }
    }

    /**
     * A null manager is ignored. right is used directly, so the view must already exist; display
     * updates the count and the add button, and the confirm button is then shown even when display
     * would hide it.
     */
    public void addNewManager(Manager manager)
    {
        if (manager != null)
        {
            adapter.addData(manager);

            display();

            right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds each row from a manager: the user's photo and name, the position name and the role
     * text.
     */
    class ManageListAdapter extends BaseListAdapter<Manager>
    {

        @Override
        protected View findMainView(ViewGroup container)
        {
            return LayoutInflater.from(getActivity()).inflate(
                    R.layout.frag_manageshop_setmanager1_item, container, false);
        }

        @Override
        protected IViewTag genViewTag(View mainView)
        {
            // Finds the row's child views once, so setContentToView can reuse them on every bind.
            ViewTag tag = new ViewTag();

            tag.img = (ImageView) mainView.findViewById(R.id.img);
            tag.text1 = (TextView) mainView.findViewById(R.id.text1);
            tag.text2 = (TextView) mainView.findViewById(R.id.text2);
            tag.text3 = (TextView) mainView.findViewById(R.id.text3);

            return tag;
        }

        @Override
        protected void setContentToView(int position, View contentView,
        IViewTag itag)
        {
            Manager item = this.getItem(position);
            // Rows with no item, or a tag of another type, are left untouched.
            if (item != null && itag != null && itag instanceof ViewTag)
            {
                ViewTag tag = (ViewTag) itag;

                String icon = null;

                if (item.user != null)
                {
                    icon = item.user.icon;
                    tag.text1.setText(item.user.realName);
                }
                else
                {
                    // The name is cleared explicitly because ListView reuses row views, and the
                    // old text would otherwise remain.
                    tag.text1.setText("");
                }

                // icon stays null when the manager has no user, and it is passed on as null.
                App.iconUtils().display(tag.img, App.appendResUrl(icon));

                if (item.position != null)
                {
                    tag.text2.setText(item.position.name);
                }
                else
                {
                    tag.text2.setText("");
                }

                tag.text3.setText(Team.type(item.type));
            }
        }

        class ViewTag implements IViewTag
        {
            ImageView img;

            TextView text1;

            TextView text2;

            TextView text3;
        }
    }

    public interface MsSetManager1CallBack
    {

        void backup();

        void sure(Team team, ArrayList<Manager> managers);

        void addNewManager(Team team);
    }
}
