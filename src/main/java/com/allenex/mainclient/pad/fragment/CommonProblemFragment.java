/*
 * Shows a fixed screen by inflating activity_qa without attaching it to the container, leaving
 * that to the fragment manager. The fragment keeps no state.
 */
package com.allenex.mainclient.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.mainclient.R;

/**
 * 常见问题：问题 qr1..qr6 与解答 ar1..ar6（文字写在 activity_qa 布局里）
 */
public class CommonProblemFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_qa, container, false);
	}
}
