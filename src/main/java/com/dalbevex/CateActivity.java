/*
 * Shows a two-level category picker built from the shared appContext.cateList: the left list holds
 * top-level names and the right list holds the children of the selected one. Selecting a top-level
 * entry either opens results directly, when it has no children, or fills the right list through
 * showSonList. Selecting a child opens results for that child. curCateIndex links the two lists,
 * so the right list's handler reads children from whichever parent was shown last.
 */
package com.dalbevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppManager;
import com.welvalin.entity.Category;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部分类：左边一级分类，右边其子分类
 */
public class CateActivity extends Activity implements View.OnClickListener {

	AppContext appContext;
	private LinearLayout back;
	private ListView cate0List;
	private ListView cate1List;
	// 当前选中的一级分类
	private int curCateIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morecate);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();

		back = (LinearLayout) findViewById(R.id.back);
		cate0List = (ListView) findViewById(R.id.cate0tList);
		cate1List = (ListView) findViewById(R.id.cate1tList);
		back.setOnClickListener(this);

		// 分类数据由MainActivity进入前加载
		List<String> names = new ArrayList<String>();
		// Position i in the left list equals index i in cateList, and both click handlers rely on
		// that.
		for (int i = 0; i < appContext.cateList.size(); i++) {
			names.add(appContext.cateList.get(i).getTypeName());
		}
		cate0List.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		cate0List.setAdapter(new ArrayAdapter<String>(this,
				R.layout.cate_more_item, R.id.cate_text, names));
		cate0List.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				curCateIndex = position;
				List<Category> sonList = appContext.cateList.get(position).getCateList();
				// A null child list and an empty one are treated alike, as a leaf.
				if (sonList == null || sonList.size() == 0) {
					// 全部分类没有子分类，直接进入
					enterResult(position, 0, appContext.cateList.get(position).getId());
				} else {
					showSonList(position);
				}
			}
		});
		cate1List.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The right list only ever holds the children of cateList[curCateIndex], because
				// showSonList sets both together, so the positions match.
				Category son = appContext.cateList.get(curCateIndex).getCateList().get(position);
				enterResult(curCateIndex, position, son.getId());
			}
		});

		// Preselects the second entry, not the first. With one or zero categories the right list
		// stays empty. For example, three categories show the children of index 1 when the screen
		// opens.
		if (appContext.cateList.size() > 1) {
			showSonList(1);
		}
	}

	private void showSonList(int position) {
		curCateIndex = position;
		// Marking the item checked keeps the left list's single-choice highlight in step with what
		// the right list shows.
		cate0List.setItemChecked(position, true);
		List<Category> sonList = appContext.cateList.get(position).getCateList();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < sonList.size(); i++) {
			names.add(sonList.get(i).getTypeName());
		}
		cate1List.setAdapter(new ArrayAdapter<String>(this,
				R.layout.cate_more_item, R.id.cate_text, names));
	}

	/**
	 * ResultActivity把cateIndex加1后取appContext.cateList
	 */
	private void enterResult(int cateIndex, int cateIndex2, String cateId) {
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("from", "CateActivity");
		intent.putExtra("cate_ID", cateId);
		// The top-level index is sent one lower than its left-list position, so position 2 goes
		// out as 1. The child position is sent unchanged.
		intent.putExtra("cateIndex", cateIndex - 1);
		intent.putExtra("cateIndex2", cateIndex2);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key after closing through AppManager, so the
			// default handling does not also run.
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
