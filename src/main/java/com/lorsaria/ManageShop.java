package com.lorsaria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.manageshop.Manager;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.manageshop.Position;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.frag.manageshop.CheckSigleMemberFrag;
import com.lorsaria.frag.manageshop.MsAdd2ShopFrag;
import com.lorsaria.frag.manageshop.MsAddMemberFrag;
import com.lorsaria.frag.manageshop.MsCreateShopFrag;
import com.lorsaria.frag.manageshop.MsExportDataFrag;
import com.lorsaria.frag.manageshop.MsInviteMemberFrag;
import com.lorsaria.frag.manageshop.MsMainFrag;
import com.lorsaria.frag.manageshop.MsMemberInfoFrag;
import com.lorsaria.frag.manageshop.MsPositionsList;
import com.lorsaria.frag.manageshop.MsQuitShopAlert;
import com.lorsaria.frag.manageshop.MsSetManager1Frag;
import com.lorsaria.frag.manageshop.MsShopCardFrag;
import com.lorsaria.frag.manageshop.MsShopDetailFrag;
import com.lorsaria.frag.manageshop.MsShopMemberListFrag;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.manageshop.NetAdd2Shop;
import com.lorsaria.nets.manageshop.NetExportData;
import com.lorsaria.nets.manageshop.NetMakeOverCreator;
import com.lorsaria.nets.manageshop.NetManagerShopCreate;
import com.lorsaria.nets.manageshop.NetMshop;
import com.lorsaria.nets.manageshop.NetPostNewManager;
import com.lorsaria.nets.manageshop.NetQuitShop;
import com.lorsaria.nets.manageshop.NetRemoveManager;
import com.lorsaria.nets.manageshop.NetRemoveMember;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.FragUtils;

import java.util.ArrayList;

/**
 * Hosts the shop (team) screens in one container; the first screen is chosen from the intent's
 * fragment type. A create, join or quit sets RESULT_OK, on which the callers reload their shops.
 */
public class ManageShop extends BaseActivity {
	public static final String TAG = ManageShop.class.getSimpleName();

	private static final String FRAGTYPE_KEY = "ft_key";
	private static final String TEAMID_KEY = "team_id";

	public enum ManageShopFragType {
		ShopMain, ShopCard, Add2Shop, CreateShop, ChoicePosition
	}

	/** The shop whose member list is open; member actions apply to it. */
	private Team team;
	private MsSetManager1Frag setManager;
	private MsExportDataFrag exportData;
	/** True while the member picker chooses the new creator, false while it adds a manager. */
	private boolean makeOver;

	private static Intent genIntent(Context context, ManageShopFragType fragType, long teamId) {
		Intent intent = new Intent(context, ManageShop.class);
		intent.putExtra(FRAGTYPE_KEY, fragType);
		intent.putExtra(TEAMID_KEY, teamId);
		return intent;
	}

	public static void start(Activity act, ManageShopFragType fragType) {
		act.startActivity(genIntent(act, fragType, -1));
	}

	public static void startForResult(Fragment frag, ManageShopFragType fragType, int reqCode) {
		frag.startActivityForResult(genIntent(frag.getActivity(), fragType, -1), reqCode);
	}

	/** Only ChoicePosition reads the team id. */
	public static void startWithTeamId(Activity act, ManageShopFragType fragType, long teamId) {
		act.startActivity(genIntent(act, fragType, teamId));
	}

	public static void startFragWithTeamId(Fragment frag, ManageShopFragType fragType, long teamId) {
		frag.startActivity(genIntent(frag.getActivity(), fragType, teamId));
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.a_container);

		Intent intent = getIntent();
		Object fragType = intent.getSerializableExtra(FRAGTYPE_KEY);
		Fragment first;
		if (fragType == ManageShopFragType.ShopCard) {
			first = MsShopCardFrag.newInstance(shopCardCallBack);
		} else if (fragType == ManageShopFragType.Add2Shop) {
			first = MsAdd2ShopFrag.newInstance(add2ShopCallBack);
		} else if (fragType == ManageShopFragType.CreateShop) {
			first = MsCreateShopFrag.newInstance(createShopCallBack);
		} else if (fragType == ManageShopFragType.ChoicePosition) {
			first = MsPositionsList.newInstance(positionsCallBack, intent.getLongExtra(TEAMID_KEY, -1));
		} else {
			first = MsMainFrag.newInstance(mainCallBack);
		}
		// The first screen is the root, so backing out of it finishes the activity.
		FragUtils.attach(fm, first, R.id.container, TAG);
	}

	protected void attach(Fragment frag) {
		App.attach2Backstack(fm, frag, R.id.container, TAG);
	}

	protected void backup() {
		App.popBackStack(this, fm);
	}

	/**
	 * The caller reloads its shops on RESULT_OK; the shop list and the shop card here reload when
	 * shown again, past the shops kept by App and by the GET cache.
	 */
	protected void teamsChanged() {
		setResult(RESULT_OK);
		MsMainFrag.setRefresh(true);
		App.refreshTeams(null);
		HttpUtils.sHttpCache.clear();
	}

	/**
	 * Members changed: the member list and the detail reload, and the current screen closes; the
	 * member picker and the manager list, which keep no refresh flag, skip the GET cache.
	 */
	protected void membersChanged() {
		MsShopMemberListFrag.setRefresh(true);
		MsShopDetailFrag.setRefresh(true);
		HttpUtils.sHttpCache.clear();
		backup();
	}

	/** Roles changed so much that every screen of the shop is stale: back to the shop list. */
	protected void backup2list() {
		MsMainFrag.setRefresh(true);
		HttpUtils.sHttpCache.clear();
		App.popBackStack(this, fm, "clear_back_stack");
	}

	protected MsMainFrag.MsMainCallBack mainCallBack = new MsMainFrag.MsMainCallBack() {

		@Override
		public void shopItem(Team team) {
			attach(MsShopDetailFrag.newInstance(detailCallBack, team.getId()));
		}

		@Override
		public void backup() {
			ManageShop.this.backup();
		}

		@Override
		public void createShop() {
			attach(MsCreateShopFrag.newInstance(createShopCallBack));
		}

		@Override
		public void add2Shop() {
			attach(MsAdd2ShopFrag.newInstance(add2ShopCallBack));
		}
	};

	protected MsShopDetailFrag.MsDetailCallBack detailCallBack = new MsShopDetailFrag.MsDetailCallBack() {

		@Override
		public void backup() {
			ManageShop.this.backup();
		}

		@Override
		public void exportData(Team team) {
			exportData = MsExportDataFrag.newInstance(exportCallBack);
			exportData.setData(team);
			attach(exportData);
		}

		@Override
		public void myPosition(Team team) {
			attach(MsPositionsList.newInstance(positionsCallBack, team.getId()));
		}

		@Override
		public void setManager(Team team) {
			setManager = MsSetManager1Frag.newInstance(setManagerCallBack, team);
			attach(setManager);
		}

		@Override
		public void shopMenberList(Team team) {
			ManageShop.this.team = team;
			attach(MsShopMemberListFrag.newInstance(memberListCallBack, team));
		}

		@Override
		public void shopCard(Team team) {
			MsShopCardFrag card = MsShopCardFrag.newInstance(shopCardCallBack);
			card.setData(team);
			attach(card);
		}

		@Override
		public void quitShop(Team team) {
			alertQuit(team);
		}

		@Override
		public void bindingEnterprise(Team team) {
			MsShopDetailFrag.setRefresh(true);
			BindEnterprise.start(ManageShop.this, team);
		}

		@Override
		public void makeOverShop(Team team) {
			makeOver = true;
			attach(CheckSigleMemberFrag.newInstance(checkMemberCallBack, team,
					App.optString(R.string.make_over_creator)));
		}

		@Override
		public void addMember(Team team) {
			MsAddMemberFrag frag = MsAddMemberFrag.newInstance(addMemberCallBack);
			frag.setData(team);
			attach(frag);
		}

		// No request dismisses a shop: the creator only gets the alert's hint that a creator can
		// neither quit nor dismiss the shop.
		@Override
		public void dismissTeam(Team team) {
			alertQuit(team);
		}
	};

	protected void alertQuit(Team team) {
		FragUtils.attach(fm, MsQuitShopAlert.newInstance(quitCallBack, team), MsQuitShopAlert.TAG);
	}

	protected MsQuitShopAlert.QuitShopAlertCallBack quitCallBack = new MsQuitShopAlert.QuitShopAlertCallBack() {

		@Override
		public void quit(Team team) {
			new NetQuitShop(ManageShop.this, team.getId()) {
				@Override
				public void result() {
					teamsChanged();
					backup2list();
				}
			}.send();
		}
	};

	protected MsShopMemberListFrag.ShopMemberListCallBack memberListCallBack = new MsShopMemberListFrag.ShopMemberListCallBack() {

		@Override
		public void backup() {
			ManageShop.this.backup();
		}

		@Override
		public void memberDetail(Member member) {
			attach(MsMemberInfoFrag.newInstance(memberInfoCallBack, member));
		}
	};

	protected MsMemberInfoFrag.MsMemberInfoCallBack memberInfoCallBack = new MsMemberInfoFrag.MsMemberInfoCallBack() {

		@Override
		public void backup() {
			ManageShop.this.backup();
		}

		@Override
		public void memberOption(Member member, int action) {
			switch (action) {
				case ME_QUIT_SHOP:
					alertQuit(team);
					break;
				case ME_CREATOR_MAKEOVER_SHOP:
					detailCallBack.makeOverShop(team);
					break;
				case JOINER_SET_MANAGER: {
					ArrayList<Manager> managers = new ArrayList<>();
					managers.add(toManager(member));
					postNewManagers(team, managers);
				}
					break;
				case MANAGER_MOVEOUT_MANAGER: {
					ArrayList<Long> ids = new ArrayList<>();
					ids.add(member.id);
					new NetRemoveManager(ManageShop.this, team.getId(), ids) {
						@Override
						public void result() {
							membersChanged();
						}
					}.send();
				}
					break;
				default:
					// MOVEOUT_SHOP
					new NetRemoveMember(ManageShop.this, team.getId(), member.id) {
						@Override
						public void result() {
							membersChanged();
						}
					}.send();
					break;
			}
		}
	};

	/** The picked member as a new manager row: the row shows user, position and type. */
	protected static Manager toManager(Member member) {
		Manager manager = new Manager();
		manager.isNew = true;
		manager.user = member;
		manager.type = "manager";
		manager.position = new Position();
		manager.position.name = member.position;
		return manager;
	}

	protected void postNewManagers(Team team, ArrayList<Manager> managers) {
		new NetPostNewManager(this, team, managers) {
			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
				if (reqResult.code == NetCallBack.success) {
					Toast.makeText(App.app(), reqResult.msg, Toast.LENGTH_SHORT).show();
					membersChanged();
				} else {
					SigleBtnAlert.attach(context, reqResult.msg, null);
				}
			}
		}.send();
	}

	protected MsSetManager1Frag.MsSetManager1CallBack setManagerCallBack = new MsSetManager1Frag.MsSetManager1CallBack() {

		@Override
		public void backup() {
			ManageShop.this.backup();
		}

		@Override
		public void sure(Team team, ArrayList<Manager> managers) {
			postNewManagers(team, managers);
		}

		@Override
		public void addNewManager(Team team) {
			makeOver = false;
			// Added over the hidden manager list rather than replacing it: a replaced list
			// reloads when shown again, which would drop the manager picked here.
			fm.beginTransaction().hide(setManager)
					.add(R.id.container, CheckSigleMemberFrag.newInstance(checkMemberCallBack, team, null), TAG)
					.addToBackStack(null).commitAllowingStateLoss();
		}
	};

	protected CheckSigleMemberFrag.CheckSigleMemberCallBack checkMemberCallBack = new CheckSigleMemberFrag.CheckSigleMemberCallBack() {

		@Override
		public void backup() {
			ManageShop.this.backup();
		}

		@Override
		public void checkMember(final Team team, final Member member) {
			if (!makeOver) {
				ManageShop.this.backup();
				setManager.addNewManager(toManager(member));
				return;
			}
			Alert.attach(ManageShop.this, App.formatHtml(R.string.make_over_creator_hfm, member.realName),
					App.sure, App.cancel, new Alert.AlertListener() {
						@Override
						public void onSure(CharSequence msg, DialogFragment frag) {
							new NetMakeOverCreator(ManageShop.this, team.getId(), member.id) {
								@Override
								public void result() {
									backup2list();
								}
							}.send();
						}

						@Override
						public void onCancel(CharSequence msg, DialogFragment frag) {
						}
					});
		}
	};

	protected void checkPosition(final long teamId, final Position position) {
		new NetCallBack<String>(this) {
			@Override
			protected TypeToken<ReqResult<String>> genTypeToken() {
				return new TypeToken<ReqResult<String>>() {
				};
			}

			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
				if (reqResult.code == NetCallBack.success) {
					MsShopDetailFrag.setRefresh(true);
					ManageShop.this.backup();
				} else {
					SigleBtnAlert.attach(context, reqResult.msg, null);
				}
			}

			@Override
			public HttpHandler<String> send() {
				return post(NetMshop.myPosition, NetMshop.myPosition(teamId, position.id));
			}
		}.send();
	}

	protected MsPositionsList.PositionsListCallBack positionsCallBack = new MsPositionsList.PositionsListCallBack() {

		@Override
		public void backup(long teamId) {
			ManageShop.this.backup();
		}

		@Override
		public void checkPosition(long teamId, Position position) {
			ManageShop.this.checkPosition(teamId, position);
		}
	};

	protected MsShopCardFrag.MsShopCardCallBack shopCardCallBack = new MsShopCardFrag.MsShopCardCallBack() {

		@Override
		public void backup(Team team) {
			ManageShop.this.backup();
		}

		@Override
		public void addMember(Team team) {
			detailCallBack.addMember(team);
		}

		@Override
		public void inviteMember(Team team) {
			MsInviteMemberFrag frag = MsInviteMemberFrag.newInstance(inviteCallBack);
			frag.setData(team);
			attach(frag);
		}

		@Override
		public void add2team() {
			mainCallBack.add2Shop();
		}

		@Override
		public void createTeam() {
			mainCallBack.createShop();
		}
	};

	protected MsInviteMemberFrag.InviteMemberCallBack inviteCallBack = new MsInviteMemberFrag.InviteMemberCallBack() {

		@Override
		public void backup() {
			ManageShop.this.backup();
		}
	};

	protected MsAddMemberFrag.MsAddMemberCallBack addMemberCallBack = new MsAddMemberFrag.MsAddMemberCallBack() {

		@Override
		public void backup() {
			ManageShop.this.backup();
		}

		@Override
		public void submitSuccess(Team team) {
			ManageShop.this.backup();
		}

		// The mobile is not registered: it gets the invitation by text message.
		@Override
		public void invite(Team team, String mobile) {
			MsInviteMemberFrag.sms(ManageShop.this, mobile, team);
		}
	};

	protected MsAdd2ShopFrag.MsAdd2ShopCallBack add2ShopCallBack = new MsAdd2ShopFrag.MsAdd2ShopCallBack() {

		@Override
		public void backup() {
			ManageShop.this.backup();
		}

		@Override
		public void submit(String qrcode) {
			new NetAdd2Shop(ManageShop.this, qrcode) {
				@Override
				protected void result(NetManagerShopCreate.ShopCreate result) {
					if (result.code != NetCallBack.success) {
						return;
					}
					ToastUtil.show(String.format("您已成功加入%1$s", result.error.teamName));
					teamsChanged();
					// The join screen gives way to the position choice for the joined shop; as the
					// root it is replaced, so choosing a position then finishes the activity.
					Fragment positions = MsPositionsList.newInstance(positionsCallBack, result.error.getId());
					if (fm.getBackStackEntryCount() > 0) {
						fm.popBackStack();
						attach(positions);
					} else {
						FragUtils.attach(fm, positions, R.id.container, ManageShop.TAG);
					}
				}
			}.send();
		}
	};

	protected MsCreateShopFrag.MsCreateShopCallBack createShopCallBack = new MsCreateShopFrag.MsCreateShopCallBack() {

		@Override
		public void backup() {
			ManageShop.this.backup();
		}

		@Override
		public void create(String name, String desc) {
			new NetManagerShopCreate(ManageShop.this, name, desc) {
				@Override
				protected void result(ShopCreate result) {
					if (result.code != NetCallBack.success) {
						return;
					}
					ToastUtil.show(String.format("您已成功创建%1$s", result.error.teamName));
					teamsChanged();
					ManageShop.this.backup();
				}
			}.send();
		}
	};

	protected MsExportDataFrag.MsExportDataCallBack exportCallBack = new MsExportDataFrag.MsExportDataCallBack() {

		@Override
		public void backup() {
			ManageShop.this.backup();
		}

		@Override
		public void export(Team team, String url) {
			new NetExportData(ManageShop.this, url, team.getId()) {
				@Override
				protected TypeToken<ReqResult<String>> genTypeToken() {
					return new TypeToken<ReqResult<String>>() {
					};
				}

				@Override
				public void result(String url) {
					exportData.exported(url);
				}
			}.send();
		}
	};
}
