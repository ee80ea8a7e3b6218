/*
 * An edit screen for one customer: it loads the customer by cusId, fills the text fields and a bar
 * of product images, lets the user add photos from the camera or a picker or remove them, and
 * saves or deletes the customer over the network. Saving validates the fields and writes them into
 * uploadData. It then uploads each newly added local image separately and, once the last upload
 * finishes, posts uploadData together with every image path. expendGoods holds local paths still
 * to upload and expendGoodsUrl the server paths already known, and both are kept in step with the
 * image bar. cusId and callback must be set through newInstance before the view is created.
 */
package com.lorsaria.frag.managecustomer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.managecustomer.Customer;
import com.lorsaria.frag.managecustomer.v2.CustomerMainV2Item1;
import com.lorsaria.frag.managecustomer.v2.CustomerMainV2Item2;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.load.FileUpload;
import com.lorsaria.nets.managecustomer.NetCustomer;
import com.lorsaria.nets.managecustomer.NetCustomerDetailV2;
import com.lorsaria.utils.ToastUtil;
import com.lorsaria.view.AddableItemImage;
import com.lorsaria.view.OptionWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.BmpUtils;
import com.utils.StrUtils;
import com.utils.ValidateUtils;
import com.view.addable.AddableBar;
import com.view.addable.AddableItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class McusEditInfoFrag extends Fragment implements AddableBar.AddableBarCallBack, OptionWindow.OptionListener {
    public final static String     TAG = McusEditInfoFrag.class.getSimpleName();
    @ViewInject(R.id.title)
    TextView                         title;
    @ViewInject(R.id.right)
    TextView                         right;
    @ViewInject(R.id.edit1)
    EditText                         edit1;
    @ViewInject(R.id.edit2)
    EditText                         edit2;
    @ViewInject(R.id.addablebar1)
    AddableBar                       addableBar1;
    @ViewInject(R.id.edit3)
    EditText                         edit3;
    @ViewInject(R.id.btn1)
    Button                           btn1;
    @ViewInject(R.id.btn2)
    Button                           btn2;
    @ViewInject(R.id.btn3)
    Button                           btn3;
    /**
     * Receives editInfo after a successful save, backup when leaving, and backup2list after a
     * deletion.
     */
    McusEditInfoCallBack callback;
    private long cusId;
    private Customer customer;
    protected Animation deleteAnim;
    /**
     * Request parameters built by NetCustomer.updateCustomer and createCustomerAddProduct in sure,
     * then posted by uploadInfo.
     */
    protected HashMap<String,String> uploadData = new HashMap<>();
    /**
     * Local file paths that were captured or picked and are waiting for upload; each is removed as
     * its upload completes.
     */
    private ArrayList<String> expendGoods    = new ArrayList<>();        // 拓展信息
    /**
     * Server paths without the resource prefix, taken from the loaded products and from finished
     * uploads.
     */
    protected ArrayList<String> expendGoodsUrl = new ArrayList<>();
    @ViewInject(R.id.edit4)
    EditText edit4;
    /**
     * Supplies the view the bar shows as its add button.
     */
    @Override
    public View addButton(final AddableBar addableBar) {
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(R.drawable.ic_managercustomer_addgoods);
        return image;
    }

    /**
     * Returns null so the bar adds nothing itself; the image item appears only after the camera or
     * picker result comes back through genAddableItemImage.
     */
    @Override
    public AddableItem addclick(AddableBar addableBar) {
        OptionWindow.show(addableBar, 2049, App.optString(R.string.take_photos), App.optString(R.string.choice_from_photo_album), this);
        return null;
    }

    @Override
    public void itemClick(final AddableItem item) {
        OptionWindow.show(item, 2050, null, null, "删除", new OptionWindow.OptionListener() {
            @Override
            public void action(OptionWindow ow, int type, int ActionID) {
                if (OptionWindow.ACTION_3 == ActionID) {
                    String filepath = (String) item.getTag();         // 不加http前缀的值
                    // The tag sits in only one of the two lists, so removing it from both drops it
                    // wherever it is.
                    expendGoods.remove(filepath);
                    expendGoodsUrl.remove(filepath);
                    // 删除动画
                    if (deleteAnim == null) {
                        deleteAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.addable_delete_scaleanim);
                    }
                    // fillAfter holds the item at its final animated frame until the delayed
                    // removal runs. The view leaves the bar 300 ms after the animation's duration,
                    // so a 200 ms animation removes it at 500 ms.
                    deleteAnim.setFillAfter(true);
                    item.startAnimation(deleteAnim);
                    item.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addableBar1.removeView(item);
                        }
                    }, deleteAnim.getDuration() + 300);

                }
            }
        });
    }

    @Override
    public void deleteClickListener(AddableBar bar, AddableItem item) {
    }

    public static McusEditInfoFrag newInstance(McusEditInfoCallBack callback, long cusId) {
        McusEditInfoFrag frag = new McusEditInfoFrag();
        frag.cusId = cusId;
        frag.callback = callback;
        return frag;
    }
    /**
     * Handles only type 2049, the add-photo menu: the first action opens the camera and the second
     * a JPEG picker.
     */
    @Override
    public void action(OptionWindow ow, int type, int ActionID) {
        if (2049 == type) {   // 添加照片
            if (ActionID == OptionWindow.ACTION_1) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture is written to a fresh temp file from App; any exception, such as
                    // having no camera app, is printed and ignored.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(App.getNewCaptureTmpFile())));
                    startActivityForResult(intent, 61442);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            if (ActionID == OptionWindow.ACTION_2) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/jpeg");
                // The request code depends on the platform level, but onActivityResult treats both
                // codes the same way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4
                    startActivityForResult(intent, 61445);
                } else {
                    startActivityForResult(intent, 61448);
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照上传
        if (requestCode == 61442) {
            if (resultCode == Activity.RESULT_OK) {
                // The image was written to the EXTRA_OUTPUT file, so its path is read back from
                // App instead of from data.
                String path = App.getCaptureTmpFile();
                genAddableItemImage(path, null);
            }
        }
        // 相册上传
        else if (requestCode == 61448 || requestCode == 61445) {
            // resultCode is not checked here; a cancelled pick normally carries no data and ends
            // at this return.
            if (data == null) {
                return;
            }
            String path = BmpUtils.imguri2imgpath(getActivity(), data.getData());
            genAddableItemImage(path, null);
        }
    }

    /**
     * Takes either a local filepath, which is also queued for upload, or a server fileUrl, which
     * is shown with the resource prefix while the tag keeps the bare value. If both are empty, no
     * item is added. Server paths are added to expendGoodsUrl by the caller, not here.
     */
    protected void genAddableItemImage(String filepath, String fileUrl) {
        String path = null;
        String removePath = null;
        if (!TextUtils.isEmpty(filepath)) {
            expendGoods.add(filepath);
            path = filepath;
            removePath = filepath;
        } else if(!TextUtils.isEmpty(fileUrl)) {
            path = App.appendResUrl(fileUrl);
            removePath = fileUrl;
        }

        if(path != null) {
            AddableItemImage item = new AddableItemImage(getActivity());
            item.setDeleteAble(false);
            item.setTag(removePath);
            addableBar1.addNewAddableItem(item);

            // The cache is cleared under filepath, which is null for server images.
            App.noPictureSmall().clearCache(filepath);
            App.noPictureSmall().display(item.getMainView(), path);
        }

    }

    /**
     * Runs asynchronously; on success it stores the customer and refreshes the form, otherwise it
     * shows the server message in an alert.
     */
    protected void loadCustomerDetail() {
        new NetCustomerDetailV2(this, cusId, false) {
            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<Customer> reqResult) {
                if (reqResult.code == NetCallBack.success) {
                    customer = reqResult.data;
                    displayContent();
                } else {
                    SigleBtnAlert.attach(context, reqResult.msg,null);
                }
            }
        }.send();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mcus_customerinfo_edit_oapi, container, false);
        ViewUtils.inject(this, view);
        title.setText(App.optString(R.string.edit_customerinfo));
        right.setText(App.optString(R.string.sure));
        addableBar1.setCallBack(this);
        addableBar1.setStretchType(-2);
        addableBar1.setMaxColumn(3);
        btn1.setCompoundDrawables(null, null, null, null);
        btn2.setCompoundDrawables(null, null, null, null);
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        // displayContent does nothing while the customer is still null; the load's success handler
        // calls it again.
        loadCustomerDetail();
        displayContent();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returns early until the views are injected, and fills nothing until the customer has loaded.
     */
    void displayContent() {
        if (title == null) {
            return;
        }
        if(customer != null) {
            String name = "";
            String mobile = "";
            String address = "";
            CharSequence shopCn = "";
            CharSequence stateCn = "";
            String productName = "";
            if (customer != null) {
                name = customer.name;
                mobile = customer.mobile;       //客户电话
                address = customer.address;       //详细居住地
                shopCn = customer.teamName;       //客户所属门店
                stateCn = customer.statusName;      //客户状态名称
                productName = customer.productName;
                boolean removable = customer.removable;
                ArrayList<String> products = customer.products;//拓展信息图片地址列表
                // products must be non-null here. Each non-empty path becomes an image item and is
                // recorded in expendGoodsUrl.
                for (String product : products) {
                    if (!TextUtils.isEmpty(product)) {
                        genAddableItemImage(null, product);
                        expendGoodsUrl.add(product);
                    }
                }
                // Clears local paths, so photos added before the detail arrived are no longer
                // queued for upload.
                expendGoods.clear();
            }
            edit1.setText(name);
            edit2.setText(mobile);
            edit3.setText(address);
            edit4.setText(productName);

            // Store and status names are placed into HTML-formatted strings on the two hidden
            // buttons.
            shopCn = App.formatHtml(R.string.choice_belonging_store_hfm_addcus, shopCn);
            btn1.setText(shopCn);
            stateCn = App.formatHtml(R.string.state_hfmg_addcus, stateCn);
            btn2.setText(stateCn);
            btn3.setVisibility(View.GONE);
        }
    }

    /**
     * Both ids share this handler; any id other than backup asks for deletion.
     */
    @OnClick({R.id.backup, R.id.delete})
    public void backup(View view) {
        if (view.getId() == R.id.backup) {
            if (callback != null) {
                callback.backup();
            }
        } else {
            alertDelete();
        }
    }

    @OnClick(R.id.sure)
    public void sure(View view) {
        // Checks run in order: name, mobile, mobile format, then a loaded customer. The first
        // failure stops the save, and a null from isEmpty counts as a failure.
        String realName = ValidateUtils.isEmpty(edit1, R.string.enter_name);
        if (realName == null) { return; }
        String mobile = ValidateUtils.isEmpty(edit2, R.string.enter_mobile_no);
        if (mobile == null) { return; }
        if (!ValidateUtils.isMobileNo(mobile)) {
            edit2.requestFocus();
            edit2.setError(App.optString(R.string.mobileno_style_error));
            return;
        }
        // 客户详情尚未加载
        if (customer == null) { return; }
        // A blank or whitespace-only address is sent as null.
        String address = edit3.getText().toString();
        if (address.trim().length() == 0) {
            address = null;
        }
        String productName = edit4.getText().toString();
        customer.name = realName;
        customer.mobile = mobile;
        customer.address = address;
        // Store and status are sent unchanged from the loaded customer.
        long teamId = customer.teamId;
        long statusId = customer.statusId;
        NetCustomer.updateCustomer(uploadData,customer.id, realName, mobile, address, teamId, statusId, productName);

        // With local images pending, the post waits for the last upload's callback; otherwise the
        // known paths are attached and posted now. For example, two new photos plus three loaded
        // images give one post with five paths once both uploads finish.
        if (expendGoods.size() > 0) {
            uploadExpendGoods();
            return;
        }
        NetCustomer.createCustomerAddProduct(uploadData,expendGoodsUrl);
        uploadInfo();
    }

    protected void uploadInfo() {
        new NetCallBack<String>(this){
            @Override
            protected TypeToken<ReqResult<String>> genTypeToken() {
                return new TypeToken<ReqResult<String>>(){};
            }

            @Override
            protected void success(ResponseInfo<String> responseInfo, ReqResult<String> reqResult) {
                ToastUtil.show(reqResult.msg);
                // The message is shown whatever the code; only on success are the three other
                // screens marked for refresh and the callback notified.
                if (reqResult.code == NetCallBack.success) {
                    CustomerMainV2Item1.setRefresh(true);
                    CustomerMainV2Item2.setRefresh(true);
                    McusInfoFrag.setRefresh(true);
                    if(callback != null){
                        callback.editInfo();
                    }

                }
            }
            @Override
            public HttpHandler<String>  send() {
                return post(NetCustomer.updateCustomer, uploadData);
            }
        }.send();
    }

    /**
     * Starts one upload per pending path, and each completes on its own.
     */
    protected void uploadExpendGoods() {
        for (String good : expendGoods) {       // 逐个上传本地图片
            uploadPicture(good);
        }
    }

    /**
     * Each completion moves its path from expendGoods to expendGoodsUrl. With photos A and B,
     * finishing A leaves only B and sends nothing; finishing B empties the list and triggers the
     * post.
     */
    protected void uploadPicture(String filepath) {
        new FileUpload(this, filepath) {
            @Override
            public void result(String picUrl) {
                // A path that was already removed belongs to an earlier completion of the same image.
                if (!expendGoods.remove(filepath)) return;       //移除已经上传好的图片地址
                expendGoodsUrl.add(picUrl);
                // 图片全部上传完毕后提交信息
                if (expendGoods.size() == 0) {
                    NetCustomer.createCustomerAddProduct(uploadData,expendGoodsUrl);
                    uploadInfo();
                }
            }
        }.post();
    }

    /**
     * Deletes by cusId through a GET with an id parameter and, on success, asks the callback to
     * return to the list.
     */
    protected void deleteCustomer() {
        new NetCallBack<String>(this) {
            @Override
            protected TypeToken<ReqResult<String>> genTypeToken() {
                return new TypeToken<ReqResult<String>>() {
                };
            }

            @Override
            protected void success(ResponseInfo<String> responseInfo, ReqResult<String> reqResult) {
                ToastUtil.show(reqResult.msg);
                if (reqResult.code == NetCallBack.success) {
                    callback.backup2list();
                }
            }

            @Override
            public HttpHandler<String> send() {
                String url = App.appendApiUrl("api/customer/remove");
                HashMap<String, String> param = new HashMap<>();
                param.put("id", String.valueOf(cusId));
                return get(url, param, 0);
            }
        }.send();
    }

    /**
     * Shows the confirmation only after the customer has loaded, since the message includes its
     * name; cancelling does nothing.
     */
    protected void alertDelete() {
        if (customer != null) {
            String value = StrUtils.format("您确定要删除%s吗？", customer.name);
            Alert.attach(this,  value, new Alert.AlertListener() {
                @Override
                public void onSure(CharSequence msg, DialogFragment dialog) {
                    deleteCustomer();
                }

                @Override
                public void onCancel(CharSequence msg, DialogFragment dialog) {

                }
            });
        }
    }

    public interface McusEditInfoCallBack {
        void editInfo();

        void backup();

        void backup2list();
    }
}
