/*
 * Screen that voids an earlier transaction by its trade number. The OK button rejects an empty
 * number and calls processThread, which shows a modal progress dialog and runs the exchange
 * through MisDataCenter on a new thread. That thread reports back through m_handler, whose
 * handleMessage closes the progress dialog and shows the outcome with showDialog.
 */
package com.ixtetor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talnolor.MisComm;

public class ConsumeRedoActivity extends CustomWindowNoMenuActivity {
	private EditText m_editText_TradeNo;
	private ProgressDialog m_progressDialog;

	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			m_progressDialog.dismiss();
			String strMsg = msg.getData().getString("INFO");
			if (msg.what == 0)
				showDialog("提示", "撤销成功" + strMsg);
			else
				showDialog("提示", "撤销失败" + strMsg);
		}
	};

	// 显示 进度条
	private void processThread(final String strID) {
		m_progressDialog = new ProgressDialog(m_activity);
		m_progressDialog.setMessage("正在撤销,请稍候...");
		// Not cancelable, so the dialog stays up until handleMessage dismisses it.
		m_progressDialog.setCancelable(false);
		m_progressDialog.setCanceledOnTouchOutside(false);
		m_progressDialog.show();
		new Thread() {
			public void run() {
				// The exchange runs here, off the main thread; the dialogs are only touched back
				// in handleMessage.
				MisDataResult dataResult = MisDataCenter.dataSwitch(m_activity,
						MisComm.getConsumeRedoArray(strID).getEncoder());

				Bundle bundle = new Bundle();
				Message msg = new Message();
				msg.what = dataResult.bSuccess ? 0 : 1;
				bundle.putString("INFO", dataResult.strMsg);
				msg.setData(bundle);
				m_handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_redo);
		m_title.setText("撤销");
		m_editText_TradeNo = (EditText) findViewById(R.id.editText_TradeNo);
		Button btnOK = (Button) findViewById(R.id.button_OK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strID = m_editText_TradeNo.getText().toString();
				// Only an empty field is rejected; spaces pass.
				if (strID.length() == 0) {
					showDialog("提示", "请输入原交易编号");
					return;
				}
				processThread(strID);
			}
		});
	}

	/**
	 * Used by both the empty-input check and the result handler; the dialog closes only through
	 * its OK button.
	 */
	void showDialog(String strTitle, String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
		builder.setMessage(strMessage);
		builder.setIcon(R.drawable.app_tips);
		builder.setCancelable(false);
		builder.setTitle(strTitle);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
