/*
 * Builds the form for creating a customer: name, mobile, address, product name, an extra note,
 * photos, a store team and a customer status. Creating the view loads the team list, and that
 * result loads the status list for the first non-null team. Each load fills a SparseArrayCompat
 * and a list of names. Teams are chosen in ChoiceDia and statuses in McusAddCusStateDialog, and
 * the choices are kept in checkTeam and checkStatus. Submitting validates the fields, fills
 * uploadData through NetCustomer and uploads each photo. After the last upload it sends the create
 * request; on success it optionally posts the extra note and then hands over to the callback to
 * open the customer.
 */
package com.lorsaria.frag.managecustomer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.ChoiceDia;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.managecustomer.CusStatus;
import com.lorsaria.entities.managecustomer.CustomerStatus;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.frag.managecustomer.v2.CustomerMainV2Item1;
import com.lorsaria.frag.managecustomer.v2.CustomerMainV2Item2;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.app.NetTeamList;
import com.lorsaria.nets.load.FileUpload;
import com.lorsaria.nets.managecustomer.NetCustomer;
import com.lorsaria.nets.managecustomer.oapi.NetOapiCustomerCreate;
import com.lorsaria.nets.managecustomer.oapi.NetOapiCustomerStatusList;
import com.lorsaria.utils.ArraysUtils;
import com.lorsaria.utils.ToastUtil;
import com.lorsaria.view.AddableItemImage;
import com.lorsaria.view.OptionWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.BmpUtils;
import com.utils.DigitalUtils;
import com.utils.FragUtils;
import com.utils.ValidateUtils;
import com.view.addable.AddableBar;
import com.view.addable.AddableItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class McusAddInfoFrag extends Fragment implements AddableBar.AddableBarCallBack, OptionWindow.OptionListener {

    public static final String TAG = McusAddInfoFrag.class.getSimpleName();

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.right)
    TextView right;
    @ViewInject(R.id.edit1)
    EditText edit1;
    @ViewInject(R.id.edit2)
    EditText edit2;
    @ViewInject(R.id.edit3)
    EditText edit3;
    @ViewInject(R.id.edit4)
    EditText edit4;
    @ViewInject(R.id.edit5)
    EditText edit5;
    @ViewInject(R.id.layout5)
    LinearLayout layout5;
    @ViewInject(R.id.btn1)
    Button btn1;
    @ViewInject(R.id.btn2)
    Button btn2;

    ChoiceDia choiceDialog;

    @ViewInject(R.id.addablebar1)
    AddableBar addableBar1;

    /**
     * Set only by newInstance. uploadElseNote and UpdateCustomerCheckListener call it without a
     * null check, so it must be present before a submit.
     */
    McusAddInfoCallBack callback;

    private Drawable rightDrawable = null;

    private Team checkTeam;
    private CusStatus checkStatus;
    /**
     * Both maps are read with the index picked in a dialog (teams.get(which),
     * statusList.get(state)), so their keys must line up with positions in teamNames and
     * statusNames.
     */
    private SparseArrayCompat<Team> teams = new SparseArrayCompat<>();
    private SparseArrayCompat<CusStatus> statusList = new SparseArrayCompat<>();
    /**
     * Reset to false on every status load and passed to the status dialog, where it decides
     * whether the edit link shows.
     */
    private boolean isStatusEditable = false;
    private ArrayList<String> teamNames = new ArrayList<>();
    private ArrayList<String> statusNames = new ArrayList<>();


    public static McusAddInfoFrag newInstance(McusAddInfoCallBack callback) {
        McusAddInfoFrag frag = new McusAddInfoFrag();
        frag.callback = callback;
        return frag;
    }


    @Override
    public View addButton(AddableBar addableBar) {
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(R.drawable.ic_managercustomer_addgoods);
        return image;
    }

    @Override
    public AddableItem addclick(AddableBar addableBar) {
        OptionWindow.show(addableBar, 2049,
                App.optString(R.string.take_photos),
                App.optString(R.string.choice_from_photo_album), this);
        return null;
    }

    @Override
    public void itemClick(AddableItem item) {

    }

    @Override
    public void deleteClickListener(AddableBar addableBar, AddableItem item) {

    }

    @Override
    public void action(OptionWindow ow, int type, int ActionID) {
        if (2049 == type) {
            if (ActionID == OptionWindow.ACTION_1) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(App.getNewCaptureTmpFile())));
                    startActivityForResult(intent, 61442);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (ActionID == OptionWindow.ACTION_2) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/jpeg");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    startActivityForResult(intent, 61445);
                } else {
                    startActivityForResult(intent, 61448);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads the path back from App.getCaptureTmpFile(), so that path must still be the one
        // given to the camera at capture time.
        if (requestCode == 61442) {
            if (resultCode == Activity.RESULT_OK) {
                String path = App.getCaptureTmpFile();
                genAddableItemImage(path);
            }
        } else if (requestCode == 61445 || requestCode == 61448) {
            // The result code is not checked here; a null intent is the only case that stops
            // early.
            if (data == null) return;
            String path = BmpUtils.imguri2imgpath(getActivity(), data.getData());
            genAddableItemImage(path);
        }
    }

    /**
     * An empty path is ignored. Each path is queued in expendGoods for upload at submit time, and
     * the cache entry is cleared before display so a reused temp path shows the new picture and
     * not a cached one.
     */
    protected void genAddableItemImage(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            AddableItemImage item = new AddableItemImage(getActivity());
            item.setDeleteAble(false);
            addableBar1.addNewAddableItem(item);
            expendGoods.add(filepath);
            App.noPictureSmall().clearCache(filepath);
            App.noPictureSmall().display(item.getMainView(), filepath);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.frag_mcus_addcustomerinfo_oapi, container, false);
        // Must run before any annotated field is used.
        ViewUtils.inject(this, view);
        title.setText(R.string.add_customerinfo);
        right.setText(R.string.sure);

        choiceDialog = ChoiceDia.newInstance();
        // One dialog instance is kept and reused each time btn2 is pressed.
        addCusStateDialog = McusAddCusStateDialog.newInstance(addCusAddStateListener);

        addableBar1.setCallBack(this);
        addableBar1.setStretchType(-2);
        addableBar1.setMaxColumn(3);


        loadTeamList();
        rightDrawable = App.optDrawable(R.drawable.ic_app_right);
        // setCompoundDrawables draws with the drawable's own bounds, so without this the arrow
        // would have zero size.
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The display methods do nothing unless the fragment is resumed; redrawing here shows
        // results that arrived earlier.
        displayTeams();
        dispalyStatus();
    }

    public void loadTeamList() {
        NetCallBack loadTeamList = new NetTeamList(this, false) {
            @Override
            protected void result(ArrayList<Team> result) {
                // The first non-null team of the fresh result decides which status list is loaded.
                Team.dispatch(false, result, teams, teamNames);
                Team team = ArraysUtils.getFirstNotNull(result);
                loadCustomerStatusList(team, null);
            }
        };
        loadTeamList.send();
    }

    protected void loadCustomerStatusList(Team team, CusStatus cusStatus) {
        // A null team sends no request, which leaves the status button unchanged.
        if (team != null) {
            NetOapiCustomerStatusList statusRequest = new NetOapiCustomerStatusList(this) {
                @Override
                protected void success(ResponseInfo<String> responseInfo, ReqResult<ArrayList<CustomerStatus>> result) {
                    if (result.code == NetCallBack.success) {
                        ArrayList<CusStatus> arrays = cast2cusstatus(result.data);
                        CusStatus.dispatch(false, arrays, statusList, statusNames);
                        isStatusEditable = false;
                        displayTeams();
                        dispalyStatus();
                    } else {
                        SigleBtnAlert.attach(context, result.msg, null);
                    }
                }
            };
            statusRequest.send();
        }
    }

    protected void displayTeams() {
        // right != null means the views were injected; the isResumed check holds back results that
        // arrive while the fragment is paused.
        if (right != null && teams != null && isResumed()) {
            int teamCount = teams.size();
            // The first team stands until the picker chooses another; a redisplay (back from the
            // camera or the gallery) keeps the choice.
            if (checkTeam == null) checkTeam = ArraysUtils.getFirstNotNull(teams);
            // The arrow appears only with two or more teams, matching btn1click, which opens the
            // picker only then; with zero teams the drawable is left as it was.
            if (1 < teamCount) {
                btn1.setCompoundDrawables(null, null,
                        rightDrawable, null);
            } else if (teamCount == 1) {
                btn1.setCompoundDrawables(null, null, null, null);
            }
            String teamName = "";
            if (checkTeam != null) {
                teamName = checkTeam.teamName;
            }
            btn1.setText(App.formatHtml(R.string.choice_belonging_store_hfm, teamName));
        }

    }

    protected void dispalyStatus() {
        if (right != null && statusList != null && isResumed()) {
            int statusCount = statusList.size();
            // As with teams, a status chosen in the dialog is kept.
            if (checkStatus == null) checkStatus = ArraysUtils.getFirstNotNull(statusList);
            // Same arrow rule as for teams.
            if (1 < statusCount) {
                btn2.setCompoundDrawables(null, null,
                        rightDrawable, null);
            } else if (statusCount == 1) {
                btn2.setCompoundDrawables(null, null, null, null);
            }
            String statusName = "";
            if (checkStatus != null) {
                statusName = checkStatus.value;
            }
            btn2.setText(App.formatHtml(R.string.state_hfmg, statusName));
        }
    }


    @OnClick(R.id.backup)
    public void backup(View view) {
        if (callback != null) {
            callback.backup();
        }
    }

    @OnClick(R.id.btn1)
    public void btn1click(View view) {
        //点击所属门店
        if (teamNames.size() > 1) {
            choiceDialog.setData(teamNames);
            choiceDialog.setTitle(Html.fromHtml(App.optString(R.string.shop)));
            if (checkTeam != null)
                choiceDialog.setDefaultValue(teamNames.indexOf(checkTeam.teamName));
            choiceDialog.setListener(teamChoiceListener);
            ChoiceDia.attach(getChildFragmentManager(), choiceDialog);
        }
    }

    @OnClick(R.id.btn2)
    public void btn2click(View view) {
        // With at most one status loaded, a tap reloads the statuses for the current team instead
        // of opening the dialog.
        if (statusNames.size() <= 1) {
            loadCustomerStatusList(checkTeam, null);
        } else {
            addCusStateDialog.setData(isStatusEditable, statusNames);
            if (addCusStateDialog != null) {
                // The current status's name gives the picker's starting index; no note is preset.
                addCusStateDialog.setDefaultValue(statusNames.indexOf(checkStatus.value), null);
            }
            FragUtils.attach(getChildFragmentManager(), addCusStateDialog, McusAddCusStateDialog.TAG);
        }
    }

    /**
     * Filled by NetCustomer.createCustomer and createCustomerAddProduct, then sent whole by
     * NetOapiCustomerCreate.
     */
    protected HashMap<String, String> uploadData = new HashMap<>();

    /**
     * Captured at submit and read only after creation succeeds, in uploadElseNote.
     */
    private String elsesValue = null;

    @OnClick(R.id.right)
    public void rightclick(View v) {
        //点击完成
        String realName = ValidateUtils.isEmpty(edit1, R.string.enter_name);
        String mobile = null;
        if (realName != null) {
            mobile = ValidateUtils.isEmpty(edit2, R.string.enter_mobile_no);
            if (mobile != null) {
                if (!ValidateUtils.isMobileNo(mobile)) {
                    edit2.requestFocus();
                    edit2.setError(App.optString(R.string.mobileno_style_error));
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }

        String address = edit3.getText().toString();
        // A blank address is sent as null.
        if (address.trim().length() == 0) {
            address = null;
        }
        if (checkTeam == null) {
            ToastUtil.show("您选中门店后，再次提交！");
            return;
        } else if (checkStatus == null) {
            ToastUtil.show("请选中客户状态后，再次提交！");
            return;
        }

        Long teamid = checkTeam.getId();
        String productName = edit4.getText().toString();
        elsesValue = edit5.getText().toString();
        NetCustomer.createCustomer(uploadData, realName, mobile, address, null, teamid,
                checkStatus.id, checkStatus.note, productName);
        // With photos, the create request waits for the last upload to finish; with none, an empty
        // URL list is added and the request goes out at once.
        if (expendGoods.size() > 0) {
            uploadExpendGoods();
        } else {
            NetCustomer.createCustomerAddProduct(uploadData, expendGoodsUrl);
            uploadInfo();
        }
    }


    protected void uploadInfo() {
        new NetOapiCustomerCreate(this, uploadData) {
            @Override
            public void result(ReqResults result) {
                if (result != null) {
                    // Code 1002 with extras stores the returned id and tid in the alert listener;
                    // confirming the alert opens that customer with status 1.
                    if (result.code == 1002 && result.extras != null) {
                        ifUpdateCustomerCheckListener.cusId = result.extras.id;
                        ifUpdateCustomerCheckListener.teamId = result.extras.tid;
                        Alert.attach(McusAddInfoFrag.this, result.error, ifUpdateCustomerCheckListener);
                    } else if (result.code == NetCallBack.success) {
                        // On success both list pages are flagged for refresh. The id passed on is
                        // parsed from result.error by DigitalUtils.praseInt, with -1 given as the
                        // second argument.
                        CustomerMainV2Item1.setRefresh(true);
                        CustomerMainV2Item2.setRefresh(true);
                        uploadElseNote(checkTeam.getId(), DigitalUtils.praseInt(result.error, -1));
                    } else {
                        ToastUtil.show(result.error);
                    }
                }
            }
        }.send();
    }

    /**
     * An empty note skips the request and opens the customer at once, with status 0 in either
     * case.
     */
    protected void uploadElseNote(final long teamid, final long cusId) {
        if (!TextUtils.isEmpty(elsesValue)) {
            NetCallBack<String> addElse = new NetCallBack<String>(this) {
                @Override
                protected TypeToken<ReqResult<String>> genTypeToken() {
                    return new TypeToken<ReqResult<String>>() {
                    };
                }

                @Override
                protected void success(ResponseInfo<String> responseInfo, ReqResult<String> result) {
                    if (result.code == NetCallBack.success) {
                        ToastUtil.show(result.msg);
                        callback.jump2CustomerInfo(0, teamid, cusId);
                    } else {
                        SigleBtnAlert.attach(context, result.msg, null);
                    }
                }

                @Override
                public HttpHandler<String> send() {
                    String url = App.appendApiUrl("api/v2/customer/property/create");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("content", "其他");
                    params.put("name", elsesValue);
                    params.put("tid", String.valueOf(teamid));
                    params.put("id", String.valueOf(cusId));
                    return postOnce(url, params);
                }
            };
            addElse.send();
        } else {
            callback.jump2CustomerInfo(0, teamid, cusId);
        }
    }

    /**
     * Local paths awaiting upload; each finished upload removes its own path.
     */
    private ArrayList<String> expendGoods = new ArrayList<>();
    /**
     * Uploaded URLs, stored in the order the uploads complete.
     */
    protected ArrayList<String> expendGoodsUrl = new ArrayList<>();

    protected void uploadExpendGoods() {
        // All uploads start together and may finish in any order.
        for (String good : expendGoods) {
            uploadPicture(good);
        }
    }

    protected void uploadPicture(final String filepath) {
        new FileUpload(this, filepath) {
            @Override
            public void result(String s) {
                // A path that was already removed belongs to an earlier completion of the same image.
                if (!expendGoods.remove(filepath)) return;
                expendGoodsUrl.add(s);
                // Only the upload that empties the list sends the create request, so it goes out
                // after every photo is done; if some upload never reports a result, no request is
                // sent.
                if (expendGoods.size() == 0) {
                    NetCustomer.createCustomerAddProduct(uploadData, expendGoodsUrl);
                    uploadInfo();
                }
            }
        }.post();
    }

    /**
     * cusId and teamId are filled just before the alert is shown and read when it is confirmed.
     */
    protected class UpdateCustomerCheckListener implements com.lorsaria.dia.Alert.AlertListener {
        long cusId;
        long teamId;

        @Override
        public void onSure(CharSequence msg, DialogFragment dialog) {
            callback.jump2CustomerInfo(1, teamId, cusId);
        }

        @Override
        public void onCancel(CharSequence msg, DialogFragment dialog) {

        }
    }

    UpdateCustomerCheckListener ifUpdateCustomerCheckListener = new UpdateCustomerCheckListener();

    /**
     * which is used directly as the key into teams.
     */
    ChoiceDia.ChoiceListener teamChoiceListener = new ChoiceDia.ChoiceListener() {
        @Override
        public void onSure(int which, CharSequence name, DialogFragment dialog) {
            checkTeam = teams.get(which);
            if (checkTeam != null) {
                btn1.setText(App.formatHtml(R.string.choice_belonging_store_hfm, checkTeam.teamName));
            }
            dialog.dismissAllowingStateLoss();
        }

        @Override
        public void onCancel(CharSequence msg, DialogFragment dialog) {

        }
    };

    McusAddCusStateDialog addCusStateDialog;
    McusAddCusStateDialog.AddStateListener addCusAddStateListener = new McusAddCusStateDialog.AddStateListener() {

        @Override
        public void onSure(int state, String remark, CharSequence stateCn, DialogFragment dialog) {
            // The remark becomes the status note, which rightclick sends; the dialog dismisses
            // itself after this returns.
            checkStatus = statusList.get(state);
            if (checkStatus != null) {
                checkStatus.note = remark;
                btn2.setText(App.formatHtml(R.string.state_hfmg, checkStatus.value));
            }
        }

        @Override
        public void onCancel(int state, CharSequence stateCn, DialogFragment dialog) {

        }

        @Override
        public void editState() {
            // Needs a chosen team, since the edit screen works per team id.
            if (callback != null && checkTeam != null) {
                callback.editTeamCustomerState(checkTeam.getId());
            }
        }

        @Override
        public void dismiss() {

        }
    };

    /**
     * jump2CustomerInfo gets status 0 after a fresh creation and 1 from the confirmed alert path.
     */
    public interface McusAddInfoCallBack {

        void editTeamCustomerState(long teamId);

        void addInfo();

        void backup();

        void jump2CustomerInfo(int status, long teamId, long cusId);
    }
}
