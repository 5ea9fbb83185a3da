/*
 * Base activity that places each screen's layout under a shared title frame. setContentView(int)
 * installs custom_window, finds m_title and inflates the given layout into layout_Content.
 * onCreate sets m_activity, so subclasses call super.onCreate before using it.
 */
package com.ixtetor;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 自定义标题窗口: 内容放在标题栏下, m_title 在 setContentView 之后可用
 */
public class CustomWindowNoMenuActivity extends Activity {
	protected Activity m_activity;
	protected TextView m_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_activity = this;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.custom_window);
		m_title = (TextView) findViewById(R.id.textView_Title);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.layout_Content), true);
	}
}
