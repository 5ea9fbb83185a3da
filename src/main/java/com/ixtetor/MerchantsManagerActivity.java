/*
 * Shows a six-button merchant menu and runs the chosen action. The first three items each send a
 * request through MisDataCenter.dataSwitch on a background thread behind a modal progress dialog;
 * the handler then closes the dialog and shows the returned message. Item 3 opens
 * TradeDetailActivity, item 4 runs a main-key request directly, logs the returned tags in hex and
 * opens ElectricSignatureActivity, and item 5 finishes with RESULT_OK. m_progressDialog is shared
 * between processThread and the handler, so each handled message dismisses the dialog shown most
 * recently.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talnolor.MisComm;

import java.util.ArrayList;
import java.util.List;

public class MerchantsManagerActivity extends CustomWindowActivity {

	private GridView m_gridView;
	private GridViewButtonAdapter m_gridViewButtonAdapter;
	private List<GridViewButtonItem> m_gridViewButtonItemList;
	/**
	 * Icons and labels are paired by index in InitGridItem, so both arrays must keep the same
	 * length and the same order as the position cases in onItemClick.
	 */
	private final static int m_listReourceId[] ={
		R.drawable.main_menu_01, R.drawable.main_menu_02, R.drawable.main_menu_03, 
		R.drawable.main_menu_04, R.drawable.main_menu_05, R.drawable.main_menu_10
	} ;
	private final static String m_listReourceName[] ={
		"签到", "终端参数下载", "主密钥", "流水查询", "密码修改", "返回"
	} ;
	private ProgressDialog m_progressDialog;
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			m_progressDialog.dismiss();
			Bundle data = msg.getData();
			MisDataResult dataResult = (MisDataResult)data.getSerializable("DATARESULT");
			switch(msg.what)
			{
			// what is 0 on success and 1 on failure, but both cases show the same dialog with the
			// result's message.
			case 0:
				showDialog(-1, "提示", dataResult.strMsg);
				break;
			case 1:
				showDialog(-1, "提示", dataResult.strMsg);
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchants_manager);
		m_title.setText("商户管理");
		
		InitGridItem();
	}
	
	void InitGridItem()
	{
		m_gridViewButtonItemList = new ArrayList<GridViewButtonItem>();
		
		for (int i = 0; i < m_listReourceId.length; i++)
		{
			m_gridViewButtonItemList.add(new GridViewButtonItem(m_listReourceId[i], m_listReourceName[i]));
		}
		
		m_gridView = (GridView) findViewById(R.id.GridView_MenuItem);
		m_gridViewButtonAdapter = new GridViewButtonAdapter(this, m_gridViewButtonItemList);
		m_gridView.setAdapter(m_gridViewButtonAdapter);
		m_gridView.setOnItemClickListener(new gridView_Item_OnItemClickListener());
	}
	
	public class gridView_Item_OnItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			switch(position)
			{
			
			case 0:	//签到
				processThread(0, "正在签到,请稍候...");
				break;
			case 1:	//终端参数下载
				processThread(1, "正在下载终端参数,请稍候...");
				break;
			case 2:	//主密钥
				processThread(2, "正在下载主密钥,请稍候...");
				break;
			case 3:	//流水查询	
				{
				Intent intent = new Intent();
                intent.setClass(m_activity, TradeDetailActivity.class);
                startActivity(intent);	
                }
				break;
			case 4:	//密码修改
				{
					// This request runs synchronously on the UI thread, unlike the first three
					// items, and the activity starts only after it returns.
					MisDataResult dataResult = MisDataCenter.dataSwitch(m_activity, MisComm.getDownLoadMainKeyArray().getEncoder());
					if(dataResult.tlvList != null)
					{
						for(int i=0;i<dataResult.tlvList.size();i++)
						{
							showByteInfo(dataResult.tlvList.get(i).getmTag());
							Log.e("测试TLVREtrun", dataResult.tlvList.get(i).getmData().length + " bytes");
						}
					}					
					Intent intent = new Intent();
					intent.setClass(m_activity, ElectricSignatureActivity.class);
					startActivity(intent);					
				}
				break;
	
			case 5:	//返回
				// The empty intent only carries RESULT_OK back to the caller before finish.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	}

	/**
	 * nAction selects request 0, 1 or 2. The dialog cannot be cancelled, so it stays up until the
	 * handler dismisses it.
	 */
	private void processThread(int nAction, String strMsg) 
	{
		m_progressDialog = new ProgressDialog(m_activity);
		m_progressDialog.setMessage(strMsg);
		m_progressDialog.setCancelable(false);
		m_progressDialog.setCanceledOnTouchOutside(false);
		m_progressDialog.show();
		
		new Thread()
		{ 
		    @Override  
		    public void run() 
		    {
		    	MisDataResult dataResult = null;
		    	
		    	switch(nAction)
		    	{
		    	case 0:	//签到		    		
		    		dataResult = MisDataCenter.dataSwitch(m_activity, MisComm.getLoginArray().getEncoder());
		    		break;
		    	case 1:	//下载终端参数
		    		dataResult = MisDataCenter.dataSwitch(m_activity, MisComm.getDownLoadParaArray().getEncoder());
		    		break;
		    	case 2:	//下载主密钥		    		
		    		dataResult = MisDataCenter.dataSwitch(m_activity, MisComm.getDownLoadMainKeyArray().getEncoder());
		    		break;
		    	default:
		    		break;
		    	}
		    	
		    	// Only actions 0 to 2 set dataResult, and the click listener passes only those
		    	// values.
		    	boolean bRet = dataResult.bSuccess;
		    	
		    	//发送交易结果
				Bundle bundle = new Bundle();
				// The result travels in the message's Bundle under DATARESULT, which handleMessage
				// reads back with getSerializable.
				Message msg = new Message();
				if(bRet) msg.what = 0;
				else msg.what = 1;
				
				bundle.putSerializable("DATARESULT", dataResult);
				msg.setData(bundle);
				m_handler.sendMessage(msg);
		    }
		}.start();		
	}
	
	/**
	 * Logs each byte as two uppercase hex digits followed by a space. %2X pads with a space, which
	 * replace turns into a leading zero, so 0x0A logs as "0A " and a byte of -1 logs as "FF ".
	 */
	public static void showByteInfo(byte[] byteInfo)
	{
		String strDisp = "";
		for(int i=0;i<byteInfo.length;i++)
		{
			strDisp += String.format("%2X", byteInfo[i]).replace(" ", "0");
			strDisp += " ";
		}
		
		  Log.e("测试TLVREtrun", strDisp); 		
	}
	
	void showDialog(int nConfirmDialogID, String strTitle, String strMessage)
	{
		ShowConfirmDialog(nConfirmDialogID, strTitle, strMessage);
	}
	
	void showDialog(String strTitle, String strMessage)
	{
		ShowConfirmDialog(-1, strTitle, strMessage);
	}
	
	public void ShowConfirmDialog(int nConfirmDialogID, String strTitle, String strMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
        builder.setMessage(strMessage);
        
        builder.setIcon(R.drawable.app_tips).setCancelable(false);
        builder.setTitle(strTitle);
        
        // Only ID -1 adds an OK button that dismisses the dialog; any other ID builds a
        // non-cancelable dialog with no button.
        switch(nConfirmDialogID)
        {
        case -1:
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
	        {
	        	public void onClick(DialogInterface dialog, int which)
	            {
	                dialog.dismiss();
	            }
	        });
	        
        	break;
        }
        
        AlertDialog dialog = builder.create();
        dialog.show();
	}	
}
