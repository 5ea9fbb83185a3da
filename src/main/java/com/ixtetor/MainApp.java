package com.ixtetor;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import com.bluetoothutils.RFComm;

import java.util.HashMap;

public class MainApp extends Application {

	public static final String m_strDbFileDirection = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/POSDB";
	public PosDatabaseOperator m_posDBOperator;
	public FutureResult mResult = new FutureResult();
	public RFComm m_rfcComm = new RFComm();
	public String m_strMAC = "";
	
	public HashMap<String, String> m_para_hashmap = new HashMap<String, String>(); 
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		m_para_hashmap.put("MerchantsID", "000000000000000");
		
		//允许在主线程中访问网络
		if (android.os.Build.VERSION.SDK_INT > 9) {
			 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			 StrictMode.setThreadPolicy(policy); 
		}				        
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
