/*
 * A holder fragment that nests a single McusMainFrag in its child fragment manager and turns that
 * child's callbacks into actions. Going back is forwarded to the McusMainCallBack given to
 * newInstance. Adding or opening a customer starts ManageCustomer with this fragment as the
 * starter. A result with request code 250 and a true "id_key" extra makes the child reload its
 * team list.
 */
package com.lorsaria.frag.managecustomer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsaria.ManageCustomer;
import com.lorsaria.R;
import com.lorsaria.entities.managecustomer.Customer;
import com.utils.FragUtils;

public class McusContainerFrag extends Fragment {
    public final static String           TAG = McusContainerFrag.class.getSimpleName();
    /**
     * The child fragment manager, set in onCreate, so main is nested inside this fragment rather
     * than in the activity.
     */
    FragmentManager fm;
    private McusMainFrag main;
    McusMainCallBack     callback;

    public static McusContainerFrag newInstance(McusMainCallBack callback) {
        McusContainerFrag frag = new McusContainerFrag();
        frag.callback = callback;
        return frag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( requestCode == 250 ){
            if(data != null) {
                boolean refresh = data.getBooleanExtra("id_key",false);
                if (refresh) {
                    // genMain runs first so that main is not null even if a result arrives before
                    // the view was created.
                    genMain();
                    main.loadTeamList(true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_container, container, false);
        genMain();
        FragUtils.attach(fm, main, R.id.container, TAG);
        return view;
    }

    /**
     * Creates main only once; later calls keep the same instance, so a reload acts on the fragment
     * that is already attached.
     */
    private void genMain() {
        if (main == null) {
            main = McusMainFrag.newInstance(new McusMainFrag.McusCenterCallBack() {
                @Override
                public void backup() {
                    if (callback != null) {
                        callback.backup();
                    }
                }

                @Override
                public void addInfo() {
                    ManageCustomer.startForResult(McusContainerFrag.this, ManageCustomer.ManageCustomerFragType.AddCustomer,null);
                }

                @Override
                public void customerDetail(Customer customer) {
                    ManageCustomer.startForResult(McusContainerFrag.this, ManageCustomer.ManageCustomerFragType.CustomerInfo, String.valueOf(customer.id));
                }
            });
        }
    }

    public interface McusMainCallBack {
        void backup();
    }
}
