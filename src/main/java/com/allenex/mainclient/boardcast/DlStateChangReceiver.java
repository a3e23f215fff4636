/*
 * Receives download-state broadcasts and refreshes the screens that list downloads. It takes the
 * download list adapter and the expandable section adapter from the GlobalModel singleton and
 * tells each that its data changed, skipping any that is not set. When the intent's finishState
 * extra is 2, it also asks the fragment stored in GlobalModel to reload its list.
 */
package com.allenex.mainclient.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.pad.fragment.LocalCourceFragment3;

public class DlStateChangReceiver extends BroadcastReceiver {
    public static final int UPDATE_PERCENT = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("test", "file download finish");
        BaseAdapter mLocalCourceDownLoadAdapter = GlobalModel.getInstance().getmLocalCourceDownloadAdapter();
        if (mLocalCourceDownLoadAdapter != null) {
            mLocalCourceDownLoadAdapter.notifyDataSetChanged();
        }

        BaseExpandableListAdapter mBaseExpandableListAdapter = GlobalModel.getInstance()
                .getmLocalDownloadCourseSectionAdapter();
        if (mBaseExpandableListAdapter != null) {
            mBaseExpandableListAdapter.notifyDataSetChanged();
        }
        // A missing extra reads as -1, so only an explicit 2 triggers the fragment reload.
        int state = intent.getIntExtra("finishState", -1);
        if (state == 2) {
            // The cast throws ClassCastException if GlobalModel holds a fragment of another type.
            LocalCourceFragment3 fragment = (LocalCourceFragment3) GlobalModel.getInstance().getmFragment();
            if (fragment != null) {
                fragment.refresListView();
            }

        }

    }

}
