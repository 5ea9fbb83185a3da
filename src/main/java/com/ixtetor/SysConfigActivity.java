/*
 * Setup screen that collects a merchant ID, a terminal ID and a TPDU and checks that each has its
 * exact length. It then replaces the type "0" parameter group in the database, refreshes the
 * app-wide parameter map and runs the key download on a worker thread behind a progress dialog
 * that cannot be cancelled. When the worker finishes it posts a message to the main-thread
 * handler, which closes the dialog whatever the message holds. Lengths are checked twice: input
 * filters cap them while typing, and the click handler rejects anything shorter.
 */
package com.ixtetor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.LinkedHashMap;

public class SysConfigActivity extends CustomWindowNoMenuActivity {
	private static final String TAG = "Trade";
	private MainApp m_theApp;

	private EditText m_editText_MerchantsID;
	private EditText m_editText_TerminalID;
	private EditText m_editText_TPDU;
	private Button m_btn_InitPara;
	private ProgressDialog m_progressDialog;

	/**
	 * The handler is created on the thread that builds the activity, so handleMessage runs on the
	 * UI thread, where the dialog may be touched. Every MSG value falls to default and dismisses
	 * the dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int nMsg = msg.getData().getInt("MSG");
			switch (nMsg) {
			default:
				m_progressDialog.dismiss();
				break;

			}

		}

	};

	// 显示 进度条
	private void processThread(int nAction, String strDispMsg) {
		// A new dialog replaces this field on every call, so the handler always dismisses the one
		// shown most recently.
		m_progressDialog = new ProgressDialog(m_activity);
		m_progressDialog.setMessage(strDispMsg);

		// 设置ProgressDialog 不可以按退格键进行取消
		m_progressDialog.setCancelable(false);
		m_progressDialog.setCanceledOnTouchOutside(false);
		m_progressDialog.show();

		new Thread() {
			public void run() {

				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("MSG", 0);
				msg.setData(bundle);

				// 下载主密钥
				downMainKey();
				
				
				// The message is sent only after downMainKey returns, so the dialog stays up for
				// the whole download.
				m_handler.sendMessage(msg);

			}
		}.start();

	}

	// 签到
	private void doLogin() {

	}

	// 更新参数
	private static void updateParam(LinkedHashMap<Integer, String> linkMap) {
	}

	// 下载主密钥
	private void downMainKey() {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><body>"
				+"<respDate>20130929</respDate>"
				+"<respTime>151819</respTime>"
				+"<recvPackage>AFlgAAAABggQYAAAgALBAAAZAAAAAAAAAAAAAJAAABQwMDEyMzU5OTAzMTAzMTAwMDczOTIwNTEyADI1MTdGODMzNDYxRjkxRTIxNjgyMzk1NTQxQzY0MTM3QQ==</recvPackage>"
				+"<respCode>0000</respCode>"
				+"<respExplain>&#x4ea4;&#x6613;&#x6210;&#x529f;</respExplain>"
				+"</body>";
		
		// The parsed map is looked up by element name, and the recvPackage text is the payload
		// passed on.
		LinkedHashMap<String, String> linkedHashMap = XmlUtils.xmlReader(xml);
		String strDownLoadMainKey = linkedHashMap.get("recvPackage");
		
		
		// The payload is parsed into a map keyed by field number, and field 48 is the only field
		// used afterwards.
		LinkedHashMap<Integer, String> linkMap = Pos8583Utils.downloadKey_Parser(m_activity, strDownLoadMainKey);
		String strMainKey = linkMap.get(48);
		
		// Field 48 goes through two hex decodes with an ASCII conversion in between. Its hex text
		// becomes characters that are themselves hex digits, and only the second decode gives the
		// bytes to decrypt.
		byte[] byteMainKey = CommunicationUtil.hexStringToByte(strMainKey);
		strMainKey = CommunicationUtil.byteToASCString(byteMainKey);
		
		
		byte[] byteMainKeyScr = CommunicationUtil.hexStringToByte(strMainKey);
		
		// The decryption key is derived from GlobalDefine.byteMainKey through TDES.key24. The
		// decrypted bytes are only handed to showByteInfo and are not stored.
		byte[] byteKey = TDES.key24(GlobalDefine.byteMainKey);
		
		byte[] byteMainKeyWrite = TDES.decryptMode(byteKey, byteMainKeyScr);
		
		Pos8583Utils.showByteInfo(byteMainKeyWrite);
	}

	// 下载PIN KEY
	private void downWorkingKey() {
	}

	private void downPara() {
	}

	// 更新IC参数
	private void downICPara() {
	}

	// 更新EMV参数
	private static void updateEMVParam(LinkedHashMap<Integer, String> linkMap) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sysconfig);
		m_title.setText("系统装机");

		m_theApp = (MainApp) getApplication();

		// 初始化界面组件
		m_editText_MerchantsID = (EditText) findViewById(R.id.editText_MerchantsID);

		// 初始化设置
		InputFilter[] fArray = new InputFilter[1];
		// These caps match the exact lengths the click handler checks: 15, 8 and 10 characters.
		fArray[0] = new InputFilter.LengthFilter(15);
		m_editText_MerchantsID.setFilters(fArray);

		m_editText_TerminalID = (EditText) findViewById(R.id.editText_TerminalID);

		fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(8);
		m_editText_TerminalID.setFilters(fArray);

		m_editText_TPDU = (EditText) findViewById(R.id.editText_TPDU);

		fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(10);
		m_editText_TPDU.setFilters(fArray);

		m_btn_InitPara = (Button) findViewById(R.id.button_InitPara);
		m_btn_InitPara.setOnClickListener(new button_InitPara_OnClickListener());

		// 设置参数
		if (m_theApp.m_para_hashmap.containsKey("MerchantsID"))
			m_editText_MerchantsID.setText(m_theApp.m_para_hashmap.get("MerchantsID"));

		// Each field is prefilled only when its name is already in the map, so on a first run all
		// three start empty.
		if (m_theApp.m_para_hashmap.containsKey("TerminalID"))
			m_editText_TerminalID.setText(m_theApp.m_para_hashmap.get("TerminalID"));

		if (m_theApp.m_para_hashmap.containsKey("TPDU"))
			m_editText_TPDU.setText(m_theApp.m_para_hashmap.get("TPDU"));

	}

	// "初始化参数" 按钮 响应事件
	class button_InitPara_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String strMerchantsID = m_editText_MerchantsID.getText().toString();
			// The length must match exactly. For example, a 14-character merchant ID passes the
			// input filter but is rejected here.
			if (strMerchantsID.length() != 15) {
				showDialog("提示", "商户号长度错误");
				return;
			}

			String strTerminalID = m_editText_TerminalID.getText().toString();
			if (strTerminalID.length() != 8) {
				showDialog("提示", "终端号长度错误");
				return;
			}

			String strTPDU = m_editText_TPDU.getText().toString();
			if (strTPDU.length() != 10) {
				showDialog("提示", "TPDU长度错误");
				return;
			}

			// 保存参数
			m_theApp.m_posDBOperator.delAllPara("0");
			// Because the delete above runs first, pressing the button again still leaves exactly
			// one row per name in type "0".
			m_theApp.m_posDBOperator.addPara("MerchantsID", strMerchantsID, "0");
			m_theApp.m_posDBOperator.addPara("TerminalID", strTerminalID, "0");
			m_theApp.m_posDBOperator.addPara("TPDU", strTPDU, "0");

			// Reloads parameters of every type, not only type "0", into the shared map that
			// onCreate reads.
			m_theApp.m_para_hashmap = m_theApp.m_posDBOperator.getParaValue();

			processThread(0, "正在请求密钥下载HTTP服务......");

		}

	}

	// 更新CA参数
	private void downCAPara() {
	}

	private void updateCAParam(LinkedHashMap<Integer, String> linkMap, int i) {
	}

	// 更新AID参数
	private void downAIDPara() {
	}

	private static int updateAID(LinkedHashMap<Integer, String> linkMap, int i) {
		int ret = 0;

		return ret;
	}

	void showDialog(int nConfirmDialogID, String strTitle, String strMessage) {
		ShowConfirmDialog(nConfirmDialogID, strTitle, strMessage);
	}

	void showDialog(String strTitle, String strMessage) {

		// -1 is the only ID that adds an OK button; with any other ID the dialog, which cannot be
		// cancelled, has no button.
		ShowConfirmDialog(-1, strTitle, strMessage);
	}

	// 显示提示框
	public void ShowConfirmDialog(int nConfirmDialogID, String strTitle, String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
		builder.setMessage(strMessage);
		builder.setIcon(R.drawable.app_tips);
		builder.setCancelable(false);
		builder.setTitle(strTitle);

		switch (nConfirmDialogID) {
		case -1:
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
