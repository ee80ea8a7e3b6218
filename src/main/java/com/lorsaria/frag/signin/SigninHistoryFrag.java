/*
 * Shows a pull-to-refresh list of sign-in records, filtered by a team and a member picked from two
 * buttons that open one shared choice dialog. onCreateView sets both filters to the quanbu()
 * entries and preloads the teams and members. onResume then requests the records, and each filter
 * change, pull or successful delete requests them again. A static one-shot flag, set by setRefresh
 * and cleared by refresh(), is passed to each history request, so setting it affects only the next
 * load. A record is deleted after a confirm dialog on long press, or at once from the row button.
 */
package com.lorsaria.frag.signin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.ChoiceDia;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.entities.signin.SigninRecord;
import com.lorsaria.frag.base.BaseFragment;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.signin.NetGetAllMember;
import com.lorsaria.nets.signin.NetGetTeamMember;
import com.lorsaria.nets.signin.NetSignIn;
import com.lorsaria.nets.signin.NetSignInHistory;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.DateUtils;
import com.utils.StaticUtils;
import com.lorroria.XListView;
import com.lorroria.XListener;

import java.util.ArrayList;

public class SigninHistoryFrag extends BaseFragment {
	public static final String TAG = SigninHistoryFrag.class.getSimpleName();
	
	private XListView list;
	/**
	 * Static, so it outlives any one instance and is shared with SigninMainFrag, which reads and
	 * re-sets it. It is read through refresh(), which clears it.
	 */
	private static boolean refreshCache = false;
	
	private Button choiceTeamBtn;
	private Button choiceMemberBtn;
	private Member checkMember;
	private Team checkTeam;
	
	private ChoiceDia choiceDialog;
	
	/**
	 * Pulling down sets the refresh flag before loading, so that request gets true from refresh().
	 * It relies on checkTeam and checkMember having been set in onCreateView. Load-more is turned
	 * off in onCreateView, so onLoadmore is left empty.
	 */
	private XListener xlistener = new XListener() {
		@Override
		public void onUpdate() {
			setRefresh(true);
			loadSignHistoryList(checkTeam.teamId,checkMember.id);
		}
		@Override
		public void onLoadmore() {
		}
	};
	
	/**
	 * Each row shows the name, an address line with tagged people, the time and an icon. Each
	 * row's ViewTag keeps the bound record so its click handlers know which record to delete.
	 */
	private BaseListAdapter<SigninRecord> historyAdapter = new BaseListAdapter<SigninRecord>() {
		@Override
		protected View findMainView(ViewGroup parent) {
			return LayoutInflater.from(getActivity()).inflate(R.layout.frag_signin_history_item, parent, false);
		}
		@Override
		protected IViewTag genViewTag(View contentView) {
			ViewTag tag = new ViewTag();
			tag.imgview = (ImageView) contentView.findViewById(R.id.img);
			tag.text1 = (TextView) contentView.findViewById(R.id.text1);
			tag.text2 = (TextView) contentView.findViewById(R.id.text2);
			tag.text3 = (TextView) contentView.findViewById(R.id.text3);
			tag.btn1 = (Button) contentView.findViewById(R.id.btn1);
			tag.btn1.setOnClickListener(tag);
			contentView.setOnLongClickListener(tag);
			return tag;
		}
		@Override
		protected void setContentToView(int position, View contentView, IViewTag itag) {
			SigninRecord item = getItem(position);
			if(item!=null && itag!=null && itag instanceof ViewTag){
				ViewTag tag = (ViewTag) itag;
				tag.text1.setText(item.realName);
				// Builds the tagged-people suffix. Relations named A and B give " @A @B", and null
				// relations give nothing; the result is formatted into the description together
				// with the address.
				StringBuilder sb = StaticUtils.getClearStrBuilder();
				ArrayList<Member> relations = item.relations;
				if(relations!=null){
					for (Member m : relations) {
						sb.append(" ").append("@").append(m.realName);
					}
				}
				tag.text2.setText(App.formatHtml(R.string.signed_history_desc_hfm,item.address,sb.toString()));
				tag.text3.setText(DateUtils.formatDate(item.createDate,"yyyy-MM-dd HH:mm"));
				App.iconUtils().display(tag.imgview, App.appendResUrl(item.icon));
				
				// Stored because views are recycled; the tag's click handlers read whichever
				// record was bound to this view most recently.
				tag.item = item;
			}
		}
		class ViewTag implements IViewTag,View.OnClickListener,View.OnLongClickListener{
			ImageView imgview;
			TextView text1;
			TextView text2;
			TextView text3;
			Button btn1;
			SigninRecord item;
			@Override
			public void onClick(View v) {
				// The row button deletes straight away, with no confirm dialog.
				uploadDeleteSigninRecord(item.id);
			}
			@Override
			public boolean onLongClick(View v) {
				// A null id becomes -1 before the confirm dialog. Returning false leaves the long
				// press unconsumed.
				long id = item.id==null? -1 : item.id;
				showDeleteAlertDialog(id);
				return false;
			}
		}
	};
	
	public static SigninHistoryFrag newInstance(){
		return new SigninHistoryFrag();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_signin_history, container,false);
		list = (XListView) view.findViewById(R.id.list);
		list.setXListener(xlistener);
		list.setCanLoadmore(false);
		list.setAdapter(historyAdapter);
		int emptyImage = R.drawable.ic_empty_location;
		String emptyHintText = "还没有签到记录哦~";
		String emptyRequestingHint = "还没有签到记录哦~";
		String emptyQueryHint = "无结果";
		initEmptyViewUtils(view,emptyImage,emptyHintText,emptyRequestingHint,emptyQueryHint);
		initChoiceTeam(view);
		initChoiceMember(view);
		// Preloads teams and members without opening a dialog, so a later tap on the team button
		// can show its list at once.
		loadAllTeamAndMembers(false);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// checkTeam and checkMember are set in onCreateView, which runs before onResume, so both
		// are set by the time they are read here.
		loadSignHistoryList(checkTeam.teamId,checkMember.id);
	}
	
	public static void setRefresh(boolean refresh){
		refreshCache = refresh;
	}
	
	/**
	 * Reads and clears the flag, so only the first caller after setRefresh(true) sees true.
	 */
	protected static boolean refresh(){
		boolean ret = refreshCache;
		refreshCache = false;
		return ret;
	}
	
	private void loadSignHistoryList(long teamId,long userId) {
		// The consumed flag goes into the request. On success the rows are replaced and the pull
		// indicator is closed; on error an alert shows the server message. The empty view is
		// updated in both cases.
		new NetSignInHistory(this, teamId, userId,refresh()) {
			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<SigninRecord>> reqResult) {
				if(reqResult.code==NetCallBack.success){
					historyAdapter.setData(reqResult.data);
					list.updateComplete();
				}else{
					SigleBtnAlert.attach(context, reqResult.msg, null);
				}
				displayEmptyView(historyAdapter.getCount()>0,isQuery());
			}
		}.send();
	}
	
	private boolean isQuery() {
		// Compares by reference with what quanbu() returns; any other team or member counts as a
		// filtered query.
		return checkTeam!=Team.quanbu() || checkMember!=Member.quanbu();
	}
	
	/**
	 * Holds the id between the long press and the confirm tap. A second long press before
	 * confirming overwrites it.
	 */
	private long signinId = 0;
	protected void showDeleteAlertDialog(long signinId) {
		this.signinId = signinId;
		Alert.attach(this, "确定要删除该签到记录吗？", alertListener);
	}

	protected Alert.AlertListener alertListener  = new Alert.AlertListener() {
		@Override
		public void onSure(CharSequence msg, DialogFragment dialog) {
			uploadDeleteSigninRecord(signinId);
		}
		@Override
		public void onCancel(CharSequence msg, DialogFragment dialog) {
			
		}
	};
	/**
	 * The server message is always toasted. Only on success is the refresh flag set and the list
	 * reloaded with the current filters.
	 */
	protected void uploadDeleteSigninRecord(final long signinId) {
		new NetCallBack<String>(this) {
			@Override
			protected TypeToken<ReqResult<String>> genTypeToken() {
				return new TypeToken<ReqResult<String>>(){};
			}
			@Override
			protected void success(ResponseInfo<String> respInfo,ReqResult<String> reqResult) {
				ToastUtil.show(reqResult.msg);
				if(reqResult.code == NetCallBack.success){
					setRefresh(true);
					loadSignHistoryList(checkTeam.teamId,checkMember.id);
				}
			}
			@Override
			public HttpHandler<String> send() {
				return post(NetSignIn.removeSignin, NetSignIn.removeSignin(signinId));
			}
		}.send();
	}
	
	/**
	 * Once filled, index 0 of allTeams, allMembers and teamMembers is the quanbu() entry, added
	 * before the server data. The name lists below are rebuilt from these.
	 */
	private ArrayList<Team> allTeams = new ArrayList<Team>();
	private ArrayList<Member> allMembers = new ArrayList<Member>();
	private ArrayList<Member> teamMembers = new ArrayList<Member>();
	private ArrayList<String> teamNames = new ArrayList<String>();
	/**
	 * Uses the loaded teams if there are any. Otherwise it fetches them and opens the dialog when
	 * they arrive; a failed fetch only shows a toast.
	 */
	private View.OnClickListener choiceTeamBtnListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			if(allTeams.size()>0){
				dispatchTeamName(allTeams);
				displaySiftTeam();
			}else{
				loadAllTeamAndMembers(true);
			}
		}
	};
	private ChoiceDia.ChoiceListener teamChoiceListener = new ChoiceDia.ChoiceListener() {
		@Override
		public void onSure(int position, CharSequence msg, DialogFragment dialog) {
			// The dialog position indexes both teamNames and allTeams; they line up because
			// dispatchTeamName ran on allTeams before the dialog opened. Choosing a team resets
			// the member to quanbu() and loads with userId -1. Only the all-teams choice rebuilds
			// memberNames here; for a single team, the member list is fetched when the member
			// button is tapped.
			choiceTeamBtn.setText(teamNames.get(position));
			checkTeam = allTeams.get(position);
			checkMember = Member.quanbu();
			choiceMemberBtn.setText(checkMember.realName);
			if(checkTeam==Team.quanbu()){
				dispatchMemberName(allMembers);
				loadSignHistoryList(checkTeam.teamId,-1);
			}else{
				loadSignHistoryList(checkTeam.teamId,-1);
			}
		}
		@Override
		public void onCancel(CharSequence msg, DialogFragment dialog) {
		}
	};
	
	private ArrayList<String> memberNames = new ArrayList<String>();
	private View.OnClickListener choiceMemberBtnListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// For a single team the members are fetched on every tap, and the dialog opens when
			// they arrive. For all teams the loaded member list is shown directly.
			if(checkTeam!=Team.quanbu()){
				loadMemberByTeam(checkTeam.teamId, true);
			}else{
				dispatchMemberName(allMembers);
				displaySiftMember();
			}
		}
	};
	private ChoiceDia.ChoiceListener memberChoiceListener = new ChoiceDia.ChoiceListener() {
		@Override
		public void onSure(int position, CharSequence msg, DialogFragment dialog) {
			choiceMemberBtn.setText(memberNames.get(position));
			// The position must index the same list that memberNames was built from: allMembers
			// under all teams, teamMembers otherwise. Under all teams, teamId -1 is sent rather
			// than the team's own id.
			if(checkTeam==Team.quanbu()){
				checkMember = allMembers.get(position);
				loadSignHistoryList(-1,checkMember.id);
			}else{
				checkMember = teamMembers.get(position);
				loadSignHistoryList(checkTeam.teamId, checkMember.id);
			}
		}
		@Override
		public void onCancel(CharSequence msg, DialogFragment dialog) {
		}
	};
	private ChoiceDia getChoiceDialog() {
		// One dialog serves both pickers. Each display call resets its data, title, default and
		// listener.
		if(choiceDialog==null){
			choiceDialog = ChoiceDia.newInstance();
		}
		return choiceDialog;
	}
	
	private void loadAllTeamAndMembers(final boolean ispopTeam) {
		new NetGetAllMember(this, false) {
			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<NetGetAllMember.SigninHistoryInitData> reqResult) {
				if(reqResult.code==NetCallBack.success){
					allTeams.clear();
					allTeams.add(Team.quanbu());
					allTeams.addAll(reqResult.data.teams);
					allMembers.clear();
					allMembers.add(Member.quanbu());
					allMembers.addAll(reqResult.data.members);
					if(ispopTeam){
						dispatchTeamName(allTeams);
						displaySiftTeam();
					}
				}else{
					ToastUtil.show(reqResult.msg);
				}
			}
		}.send();
	}
	
	/**
	 * Null teams are skipped, so a name's index matches its team's index only while the list holds
	 * no null entries.
	 */
	private void dispatchTeamName(ArrayList<Team> teams){
		teamNames.clear();
		if(teams!=null){
			for (Team team : teams) {
				if(team!=null){
					teamNames.add(team.teamName);
				}
			}
		}
	}
	
	/**
	 * Null members are skipped, so a name's index matches its member's index only while the list
	 * holds no null entries.
	 */
	private void dispatchMemberName(ArrayList<Member> members){
		memberNames.clear();
		if(members!=null){
			for (Member member : members) {
				if(member!=null){
					memberNames.add(member.realName);
				}
			}
		}
	}
	
	private void loadMemberByTeam(long teamId, final boolean ispopMember) {
		new NetGetTeamMember(this,teamId,false) {
			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<Member>> reqResult) {
				if(reqResult.code==NetCallBack.success){
					teamMembers.clear();
					teamMembers.add(Member.quanbu());
					teamMembers.addAll(reqResult.data);
					if(ispopMember){
						dispatchMemberName(teamMembers);
						displaySiftMember();
					}
				}else{
					ToastUtil.show(reqResult.msg);
				}
			}
		}.send();
	}
	
	private void initChoiceTeam(View view) {
		// Must run before onResume, which reads checkTeam.
		checkTeam = Team.quanbu();
		choiceTeamBtn = (Button) view.findViewById(R.id.btn1);
		choiceTeamBtn.setText(Team.quanbu().name);
		choiceTeamBtn.setOnClickListener(choiceTeamBtnListener);
	}
	private void displaySiftTeam() {
		ChoiceDia dia = getChoiceDialog();
		dia.setData(teamNames);
		dia.setTitle(Html.fromHtml(App.optString(R.string.choice_blue_html)));
		// Preselects the entry whose name equals the button text; indexOf gives -1 when none
		// matches.
		dia.setDefaultValue(teamNames.indexOf(choiceTeamBtn.getText().toString()));
		dia.setListener(teamChoiceListener);
		ChoiceDia.attach(getChildFragmentManager(), dia);
	}
	private void initChoiceMember(View view) {
		checkMember = Member.quanbu();
		choiceMemberBtn = (Button) view.findViewById(R.id.btn2);
		choiceMemberBtn.setText(checkMember.realName);
		choiceMemberBtn.setOnClickListener(choiceMemberBtnListener);
	}
	private void displaySiftMember() {
		ChoiceDia dia = getChoiceDialog();
		dia.setData(memberNames);
		dia.setTitle(Html.fromHtml(App.optString(R.string.choice_blue_html)));
		dia.setDefaultValue(memberNames.indexOf(choiceMemberBtn.getText().toString()));
		dia.setListener(memberChoiceListener);
		ChoiceDia.attach(getChildFragmentManager(), dia);
	}
}
