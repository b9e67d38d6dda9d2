// Stand-in for the Umeng update SDK (no update is ever available): hears a button of the update dialog, which never shows.
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
