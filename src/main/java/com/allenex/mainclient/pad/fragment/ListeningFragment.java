package com.allenex.mainclient.pad.fragment;

import android.support.v4.app.Fragment;

/**
 * 自由听页面的课程片段（ListenningActivity.releaseMemery 的参数类型）
 */
public class ListeningFragment extends Fragment {

}
