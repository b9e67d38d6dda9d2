// Stand-in for the Umeng update SDK (no update is ever available): hears the result of a check.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
