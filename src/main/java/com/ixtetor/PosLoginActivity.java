/*
 * Login screen whose only handled mode is Action 0, which is also the default. In that mode it
 * fixes the user ID at "99", limits the password to 8 characters, stores the pair through the
 * app's database operator and then opens SysConfigActivity. Cancel sends the user to the home
 * screen and Back does nothing, so the screen closes only after a confirmed login.
 */
package com.ixtetor;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class PosLoginActivity extends CustomWindowNoMenuActivity {
	private MainApp m_theApp;

	private EditText m_editText_USERID;
	private EditText m_editText_PWD;

	private Button m_btnOK, m_btnCancle;

	private int m_nAction = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poslogin);
		m_title.setText("用户登陆");

		m_theApp = (MainApp)getApplication();
		
		//初始化界面组件
		m_btnOK = (Button) findViewById(R.id.button_OK);
		m_btnOK.setOnClickListener(new button_OK_OnClickListener());

		m_btnCancle = (Button) findViewById(R.id.button_Cancle);
		m_btnCancle.setOnClickListener(new button_Cancle_OnClickListener());

		m_editText_USERID = (EditText) findViewById(R.id.editText_USERID);
		m_editText_PWD = (EditText) findViewById(R.id.editText_PWD);
		
		//请求信息
		if (getIntent().getExtras().containsKey("Action")) {
			m_nAction = getIntent().getExtras().getInt("Action");
		}

		// Action is read from the starting Intent, whose extras must not be null. Without an
		// Action key the mode stays 0, the only case the switch handles.
		switch (m_nAction) {
		case 0:

			m_editText_USERID.setText("99");
			m_editText_USERID.setEnabled(false);

			InputFilter[] fArray = new InputFilter[1];
			fArray[0] = new InputFilter.LengthFilter(8);
			m_editText_PWD.setFilters(fArray);

			break;
		}

	}

	// "用户登陆" 按钮 响应事件
	class button_OK_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (m_nAction) {
			case 0:
				String strPwd = m_editText_PWD.getText().toString();
				// If the insert fails, the screen stays open and shows no message.
				if (!m_theApp.m_posDBOperator.addUser("99", strPwd))
					return;

				Intent intent = new Intent();
				intent.setClass(m_activity, SysConfigActivity.class);
				startActivity(intent);

				// finish() takes the login screen off the back stack, so pressing Back on the
				// configuration screen does not return here.
				finish();
				break;
			}

		}
	}

	// "取消" 按钮 响应事件
	class button_Cancle_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		return;

	}

}
