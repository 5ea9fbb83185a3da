/*
 * Screen with two buttons: one requests trade details, the other failed trade details, both built
 * by MisComm with the argument "1". Each click shows a progress dialog that cannot be cancelled
 * and starts a worker thread. The worker exchanges the request through MisDataCenter.dataSwitch,
 * formats every returned TLV as Tag and Value lines and posts that text to a main-thread handler.
 * The handler shows the text in an alert and then closes the progress dialog.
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

import com.talnolor.MisComm;

public class TradeDetailActivity extends CustomWindowNoMenuActivity {
	private Button mTradeButton;
	private Button mFailureTradeButton;
	private ProgressDialog m_progressDialog;

	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String strMsg = bundle.getString("INFO");
			// A what of 0 means success and 1 means failure. Both show the same dialog with the
			// same title, so only the text tells them apart.
			switch (msg.what) {
			case 0:
				showDialog("提示", strMsg);
				break;
			case 1:
				showDialog("提示", strMsg);
				break;
			}
			// Runs for every message, including what values not matched above, so the progress
			// dialog always closes once a reply arrives.
			m_progressDialog.dismiss();
		}
	};

	// 显示 进度条
	private void processThread(final int nAction) {
		// A new dialog replaces this field on every click, so handleMessage dismisses the most
		// recent one.
		m_progressDialog = new ProgressDialog(m_activity);
		m_progressDialog.setMessage("等待刷卡，请稍候...");
		m_progressDialog.setCancelable(false);
		m_progressDialog.setCanceledOnTouchOutside(false);
		m_progressDialog.show();
		new Thread() {
			public void run() {
				MisDataResult dataResult = null;
				String strInfo = "";
				switch (nAction) {
				case 0:
				case 1:
					// nAction picks the request builder. Any value other than 0 or 1 skips the
					// exchange, leaves dataResult null and so reports failure with empty text.
					dataResult = MisDataCenter.dataSwitch(m_activity, (nAction == 0
							? MisComm.getReadTradeDetailsArray("1")
							: MisComm.getReadFailureTradeDetailsArray("1")).getEncoder());
					// Each TLV adds two lines ending in CRLF; for example, 3 entries give 6 lines.
					// The text is built even when bSuccess is false.
					int n = dataResult.tlvList.size();
					for (int i = 0; i < n; i++) {
						strInfo += "Tag:  "
								+ MisDataCenter.getByteInfo(dataResult.tlvList
										.get(i).getmTag()) + "\r\n";
						strInfo += "Value:  "
								+ MisDataCenter.getByteInfo(dataResult.tlvList
										.get(i).getmData()) + "\r\n";
					}
					break;
				}

				// 未执行查询时按失败处理
				boolean bRet = dataResult != null && dataResult.bSuccess;
				Bundle bundle = new Bundle();
				Message msg = new Message();
				if (bRet)
					msg.what = 0;
				else
					msg.what = 1;

				bundle.putString("INFO", strInfo);
				msg.setData(bundle);
				m_handler.sendMessage(msg);
			}
		}.start();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_detail);
		mTradeButton = (Button) findViewById(R.id.button_Trade);
		mTradeButton.setOnClickListener(new button_Trade_OnClickListener());
		mFailureTradeButton = (Button) findViewById(R.id.button_FailureTrade);
		mFailureTradeButton
				.setOnClickListener(new button_FailureTrade_OnClickListener());
	}

	class button_Trade_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			processThread(0);
		}
	}

	class button_FailureTrade_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			processThread(1);
		}
	}

	void showDialog(int nConfirmDialogID, String strTitle, String strMessage) {
		ShowConfirmDialog(nConfirmDialogID, strTitle, strMessage);
	}

	void showDialog(String strTitle, String strMessage) {

		ShowConfirmDialog(-1, strTitle, strMessage);
	}

	public void ShowConfirmDialog(int nConfirmDialogID, String strTitle,
			String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
		builder.setMessage(strMessage);
		builder.setIcon(R.drawable.app_tips);
		builder.setCancelable(false);
		builder.setTitle(strTitle);

		switch (nConfirmDialogID) {
		case -1:
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			break;
		default:
			break;

		}

		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
