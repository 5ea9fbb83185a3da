/*
 * Launcher screen with a grid of three entries. When user "99" has no stored password, onCreate
 * starts PosLoginActivity with Action 0, finishes and returns before any layout is set. Otherwise
 * it builds the grid from the icon and label arrays, and a click opens the activity at the same
 * index.
 */
package com.ixtetor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

// 启动界面: 未装机(用户99没有密码)时进入装机流程
public class MainActivity extends CustomWindowActivity {

	/**
	 * The three arrays run in parallel: index i gives the icon, label and activity of grid cell i,
	 * so they must keep the same length and order.
	 */
	static final private int[] m_listReourceId = {
		R.drawable.main_menu_01,
		R.drawable.main_menu_06,
		R.drawable.main_menu_04};

	static final private String[] m_listReourceName = {
		"商户管理",
		"其他交易",
		"刷卡"};

	static final private Class<?>[] m_listActivity = {
		MerchantsManagerActivity.class,
		OtherTradeActivity.class,
		CardReaderActivity.class};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MainApp theApp = (MainApp) getApplication();
		if (theApp.m_posDBOperator.getUserPwd("99") == null) {
			Intent intent = new Intent(this, PosLoginActivity.class);
			intent.putExtra("Action", 0);
			startActivity(intent);
			finish();
			return;
		}

		setContentView(R.layout.all_function_main);
		m_title.setText(R.string.app_name);

		List<GridViewButtonItem> itemList = new ArrayList<GridViewButtonItem>();
		for (int i = 0; i < m_listReourceId.length; i++) {
			itemList.add(new GridViewButtonItem(m_listReourceId[i], m_listReourceName[i]));
		}
		GridView gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(new GridViewButtonAdapter(this, itemList));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes m_listActivity directly.
				startActivity(new Intent(m_activity, m_listActivity[position]));
			}
		});
	}
}
