/*
 * Hosts two child fragments, the activity list and the challenge list, in one container and
 * switches between them with two buttons. setViews creates both pages, removes any child fragments
 * the system restored, and adds only the activity page; the challenge page is added on its first
 * selection. Later switches hide the current page and show the chosen one, so each page keeps its
 * state. currentIndex tracks the visible page, and btnArray marks the matching button as selected.
 */
package com.example.jibu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.jibu.R;
import com.example.jibu.activity.MyActivityActivity;
import com.example.jibu.util.ActivityUtils;

/**
 * 活动、挑战切换界面
 */

public class AllActivityFragment extends Fragment implements View.OnClickListener{
	private ImageView iv_myActivity;
	private RadioGroup rg_all_activity;
	private View view;
	/*该数组保存两个按钮*/
	private RadioButton[] btnArray=new RadioButton[2];
	/**
	 * Indices match btnArray: 0 is the activity page and 1 is the challenge page.
	 */
	private Fragment[] fragmentArray=null;
	/*这两个变量用于记录两个下标*/
	int currentIndex=0;
	/**
	 * Set from the clicked button's id; it is compared with currentIndex to skip a tap on the
	 * button that is already active.
	 */
	int selectedIndex;
	
	// 定义2个fragment页面
	private ActivityFragment activityFragment;
	private ChallengeFragment challengeFragment;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			view = inflater.inflate(R.layout.fragment_all_activity, null);
			setViews();
			addListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * 初始化UI
	 */
	private void setViews() {
		
		iv_myActivity = (ImageView) view.findViewById(R.id.iv_myActivity);
		rg_all_activity = (RadioGroup) view.findViewById(R.id.rg_all_activity);
		btnArray[0] = (RadioButton) view.findViewById(R.id.rbt_activity);
		btnArray[1] = (RadioButton) view.findViewById(R.id.rbt_challenge);
		// Marks button 0 as selected to match the initial currentIndex of 0 and the activity page
		// shown by setViews.
		btnArray[0].setSelected(true);
		
		// 初始化每个fragment
		activityFragment = new ActivityFragment();
		challengeFragment = new ChallengeFragment();
		fragmentArray = new Fragment[]{activityFragment, challengeFragment};
		
		/*初始显示第一个*/
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 视图重建时（如旋转后）先移除恢复出来的旧页面，以免与新页面重叠
		if (fragmentManager.getFragments() != null) {
			for (Fragment old : fragmentManager.getFragments()) {
				if (old != null) transaction.remove(old);
			}
		}
		transaction.add(R.id.linearLayout_fragment_container,activityFragment);
		transaction.show(activityFragment);
		transaction.commit();
	}
	
	/**
	 * 添加监听事件
	 */
	private void addListener() {
		//********************对按钮进行监听**************************
		MyButtonListener myButtonListener = new MyButtonListener();
		for (int i = 0; i < btnArray.length; i++) {
			btnArray[i].setOnClickListener(myButtonListener);
		}
		iv_myActivity.setOnClickListener(this);
	}
	
	// 设置按钮切换
    class MyButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	try {
    			// Only the two buttons receive this listener, so both ids are covered; another id
    			// would reuse the previous selectedIndex.
    			switch (v.getId()) 
    			{
				case R.id.rbt_activity:
					selectedIndex=0;
					break;
				case R.id.rbt_challenge:
					selectedIndex=1;
					break;
				}
    			// 判断是否点击了相同的按钮
    			if(selectedIndex != currentIndex){
    				// 切换Fragment
    				FragmentTransaction transaction= getChildFragmentManager().beginTransaction();
    				transaction.hide(fragmentArray[currentIndex]);
    				// For example, the first tap on the challenge button hides page 0, then adds
    				// and shows page 1; switching back only hides page 1 and shows page 0.
    				if(!fragmentArray[selectedIndex].isAdded()){
    					transaction.add(R.id.linearLayout_fragment_container,fragmentArray[selectedIndex]);
    				}
    				transaction.show(fragmentArray[selectedIndex]);
    				transaction.commit();
    				// 需要把前一个选中焦点给清除，在添加现有的
    				btnArray[currentIndex].setSelected(false);
    				// The button states are swapped only after a real switch, so the selected
    				// button always matches the visible page.
    				btnArray[selectedIndex].setSelected(true);
    				// 上一个已经执行完了，接下来我赋予新值作为下次的准备
    				currentIndex=selectedIndex;
    			}
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_myActivity:
			ActivityUtils.startAty(getActivity(), MyActivityActivity.class);
			break;
		}
	}
	
}
