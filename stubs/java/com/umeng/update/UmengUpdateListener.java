// Stand-in for the Umeng update service's listener: gets an UpdateStatus and the latest version's data.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
