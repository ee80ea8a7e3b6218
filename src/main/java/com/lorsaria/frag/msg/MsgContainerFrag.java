/*
 * Hosts the message screens in a child fragment container, switching between a personal message
 * list, an enterprise message list and their detail fragments. fragType decides which list
 * attachFrag places in R.id.container. List callbacks open a detail fragment on the child back
 * stack, and back from a list is passed up to the MsgContainerCallBack given to newInstance. Back
 * from the personal detail attaches a new personal list, while back from the enterprise detail
 * pops the child back stack.
 */
package com.lorsaria.frag.msg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.entities.msg.EnterpriseMsg;
import com.lorsaria.entities.msg.JXNMessage;
import com.utils.FragUtils;

public class MsgContainerFrag extends Fragment {

    public static final String TAG = MsgContainerFrag.class.getSimpleName();
    View container;

    /**
     * attachFrag compares only against NOTIFICATION; NOTICE, the default 0 and any other value all
     * show the personal list.
     */
    public static final int NOTICE = 0x20b;
    public static final int NOTIFICATION = 0x20a;

    private int fragType;

    protected PersionMsgListFrag.MsgListCallBack persionMsgListCallBack = new PersionMsgListFrag.MsgListCallBack() {
        @Override
        public void messageDetail(JXNMessage msg) {
            attachPersionDetail(msg);
        }

        @Override
        public void backup() {
            if (callback != null) callback.backup();
        }
    };

    protected MsgPersonDetailFrag.FmPersonDetailCallBack persionalMsgDetailCallBack = new MsgPersonDetailFrag.FmPersonDetailCallBack() {
        @Override
        public void backup() {
            attachPersionalMsgList();
        }
    };

    public static MsgContainerFrag newInstance(MsgContainerCallBack callback){
        MsgContainerFrag frag = new MsgContainerFrag();
        frag.callback = callback;
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getChildFragmentManager();
    }

    /**
     * If the view already exists, the shown list switches at once; otherwise onCreateView uses the
     * stored type.
     */
    public void setFragType(int type){
        fragType = type;
        if (container != null) attachFrag();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = inflater.inflate(R.layout.a_container,container,false);
        attachFrag();
        return this.container;
    }

    /**
     * Each call builds a new list fragment rather than reusing the ones held in the fields below.
     */
    protected void attachFrag(){
        if (fragType == NOTIFICATION) attachEnterpriseMsgList();
        else attachPersionalMsgList();
    }

    private MsgContainerCallBack callback;
    FragmentManager fm;///nested fragment;
    private PersionMsgListFrag persionalMsgListFrag;
    private MsgPersonDetailFrag personDetail;
    private EnterpriseMsgListFrag enterpriseMsgListFrag;
    private MsgFactoryDetailFrag factoryDetail;

    private void attachPersionalMsgList() {
        persionalMsgListFrag = PersionMsgListFrag.newInstance(persionMsgListCallBack);
        FragUtils.attach(getChildFragmentManager(),persionalMsgListFrag,R.id.container,TAG);
    }

    /**
     * Detail fragments go through App.attach2Backstack with the same container and tag, while the
     * lists use FragUtils.attach.
     */
    private void attachPersionDetail(JXNMessage msg) {
        personDetail = MsgPersonDetailFrag.newInstance(persionalMsgDetailCallBack);
        personDetail.setData(msg);
        App.attach2Backstack(getChildFragmentManager(),personDetail,R.id.container,TAG);
    }

    private void attachEnterpriseMsgList() {
        enterpriseMsgListFrag = EnterpriseMsgListFrag.newInstance(enterpriseCallBac);
        FragUtils.attach(getChildFragmentManager(),enterpriseMsgListFrag,R.id.container,TAG);
    }

    private EnterpriseMsgListFrag.EnterpriseMsgListCallBack enterpriseCallBac = new EnterpriseMsgListFrag.EnterpriseMsgListCallBack() {
        @Override
        public void messageDetail(EnterpriseMsg msg) {
            // attachFactoryDetail must run first so factoryDetail is assigned before setData; the
            // detail's view does not exist yet, so its display() does nothing now and its onStart
            // shows the message.
            attachFactoryDetail();
            factoryDetail.setData(msg);
        }

        @Override
        public void backup() {
            if (callback != null) callback.backup();
        }
    };

    void attachFactoryDetail(){
        factoryDetail = MsgFactoryDetailFrag.newInstance(fDetailCallBack);
        App.attach2Backstack(getChildFragmentManager(),factoryDetail,R.id.container,TAG);
    }

    MsgFactoryDetailFrag.FmFactoryDetailCallBack fDetailCallBack = new MsgFactoryDetailFrag.FmFactoryDetailCallBack() {
        @Override
        public void backup() {
            // Pops the child back stack to return to the enterprise list beneath the detail.
            FragUtils.popBackStack(getActivity(),getChildFragmentManager());
        }
    };

    public interface MsgContainerCallBack{
        void backup();
    }
}
