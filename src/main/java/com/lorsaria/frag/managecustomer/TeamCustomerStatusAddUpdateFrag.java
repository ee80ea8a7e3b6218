/*
 * Edits the name of one customer status for a team, both when adding and when editing. The host
 * calls setData with a team id and a status, either before or after the view exists. displayData
 * fills the field only once edit1 exists, and onStart covers a setData made before the view. On
 * confirm, the text from ValidateUtils is written into the status and passed with the team id to
 * addState.
 */
package com.lorsaria.frag.managecustomer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.entities.managecustomer.CusStatus;
import com.utils.ValidateUtils;

public class TeamCustomerStatusAddUpdateFrag extends Fragment {
	public static final String TAG = TeamCustomerStatusAddUpdateFrag.class.getSimpleName();

	public interface TeamCustomerStatusAddUpdateCallBack {
		void backup();

		void addState(long teamid, CusStatus status);
	}

	public static TeamCustomerStatusAddUpdateFrag newInstance(TeamCustomerStatusAddUpdateCallBack callback) {
		TeamCustomerStatusAddUpdateFrag frag = new TeamCustomerStatusAddUpdateFrag();
		frag.callback = callback;
		return frag;
	}

	TeamCustomerStatusAddUpdateCallBack callback;

	FragmentManager fm;

	Button backup;

	TextView title;

	Button right;

	EditText edit1;

	private long teamId;
	private CusStatus status;
	/**
	 * Reset in each onCreateView so every new view is filled once in onStart.
	 */
	private boolean viewFilled;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.backup:
					if (callback != null) {
						callback.backup();
					}
					break;
				case R.id.right:
					// A null return skips saving. Otherwise the text becomes the value of the same
					// CusStatus object passed to setData.
					String edit = ValidateUtils.isEmpty(edit1, App.optString(R.string.enter_state_name));
					if (edit != null) {
						status.value = edit;

						if (callback != null)
							callback.addState(teamId, status);
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fm = getChildFragmentManager();
	}

	public void setData(long teamId, CusStatus state) {
		this.teamId = teamId;
		this.status = state;

		displayData();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_mcus_addstate, container, false);

		backup = (Button) view.findViewById(R.id.backup);
		title = (TextView) view.findViewById(R.id.title);
		right = (Button) view.findViewById(R.id.right);
		right.setText(R.string.sure);
		edit1 = (EditText) view.findViewById(R.id.edit1);
		viewFilled = false;

		// A null status or an id of -1 counts as a new status. The title reflects the status held
		// at the moment the view is created.
		if (status == null || status.id == -1) {
			title.setText("添加状态");
		} else {
			title.setText("编辑状态");
		}

		backup.setOnClickListener(clickListener);
		right.setOnClickListener(clickListener);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Fills the field once for each created view, so text typed before the fragment went to
		// the background is kept.
		if (!viewFilled) {
			viewFilled = true;
			displayData();
		}
	}

	void displayData() {
		if (edit1 != null) {
			if (status != null) {
				edit1.setText(status.value);
			} else {
				// A missing status is replaced by a new CusStatus so the confirm click has an
				// object to write the name into.
				status = new CusStatus();
				edit1.setText("");
			}
		}
	}
}
