/*
 * Search screen whose child area first holds GroupBuySearchHistoryFragment, which is given this
 * fragment. The search button and the keyboard search action both call goSearchList with the
 * trimmed input. goSearchList stores the keyword in fdb and swaps the child area to a
 * GroupBuyFlashFragment(2) running that search.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.GroupBuySearchHistoryBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;

/**
 * 团购搜索：输入框下先显示搜索记录和热词，搜索后显示商家列表
 */
public class GroupBuySearchMianFragment extends BaseFragment {

	@InjectByName
	private EditText groupbuy_search_edit;
	@InjectByName
	private TextView groupbuy_search_btn;

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.groupbuy_search_main_layout, null);
		// Must run before the listeners below, which dereference the annotated fields that nothing
		// else here assigns.
		Injection.init(this, mContentView);
		actionBar.setTitle("搜索");
		groupbuy_search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goSearchList(groupbuy_search_edit.getText().toString().trim());
			}
		});
		groupbuy_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					goSearchList(groupbuy_search_edit.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
		getChildFragmentManager().beginTransaction()
				.replace(R.id.groupbuy_search_content, new GroupBuySearchHistoryFragment(this)).commit();
		return mContentView;
	}

	/** 搜索keyword：记入搜索记录（同一关键字只留一条），显示搜索出的商家列表 */
	public void goSearchList(String keyword) {
		// An empty keyword saves nothing and changes no screen.
		if (Util.isEmpty(keyword)) {
			return;
		}
		// Puts the keyword in the box, which matters when the call does not come from the box
		// itself.
		groupbuy_search_edit.setText(keyword);
		// Deletes every stored row with this keyword before saving a new one, so searching "tea"
		// twice leaves one "tea" row.
		for (GroupBuySearchHistoryBean old : fdb.findAll(GroupBuySearchHistoryBean.class)) {
			if (keyword.equals(old.getKeyword())) {
				fdb.delete(old);
			}
		}
		GroupBuySearchHistoryBean bean = new GroupBuySearchHistoryBean();
		bean.setKeyword(keyword);
		fdb.save(bean);
		GroupBuyFlashFragment fragment = new GroupBuyFlashFragment(2);
		// The keyword is handed over before the transaction commits, while the fragment is not yet
		// attached.
		fragment.startSearch(keyword);
		getChildFragmentManager().beginTransaction().replace(R.id.groupbuy_search_content, fragment).commit();
	}
}
