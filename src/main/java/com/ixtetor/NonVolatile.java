/*
 * Keeps one shared instance that mirrors login and Bluetooth settings from a private
 * SharedPreferences file in public fields. The constructor loads the fields, callers read or
 * change them, and save writes them back. The context passed on the first getInstance call is the
 * one kept.
 */
package com.ixtetor;

import android.content.Context;
import android.content.SharedPreferences;

public class NonVolatile{
	private Context context;
	
	private static NonVolatile nonVolatile;
	private static final String NV_FILE_NAME = "nonVolatileFile";
	//程序的配置文件
	private SharedPreferences settings; 
	
	//登录的工号
	public String userName = "";
	//登录的密码
	public String userPwd = "";
	//蓝牙名称
	public String bluetoothName = "";
	//蓝牙的MAC地址
	public String bluetoothMac = "";
	
	//记住登录名
	public boolean isRememberLogNmae = false;
	
	
	public String md5Key = "";
	
   private NonVolatile(Context context){
	   	 this.context = context;
	   	 load();
   }
	
   public static NonVolatile getInstance(Context context)
   {
	   if(nonVolatile == null)
	   {
		   nonVolatile = new NonVolatile(context);
	   }
	   
	   return nonVolatile;
   }
   
   public void load()
   {
	   // settings is assigned here and save relies on it, so save works only after load has run,
	   // which the constructor ensures. Each read below passes the field's current value as its
	   // default, so a key missing from the file leaves that field as it is in memory.
	   settings = context.getSharedPreferences(NV_FILE_NAME, Context.MODE_PRIVATE);
	   // 读取数据
	   userName = settings.getString("userName", userName);
	   userPwd = settings.getString("userPwd", userPwd);
	   bluetoothName = settings.getString("bluetoothName", bluetoothName);
	   bluetoothMac = settings.getString("bluetoothMac", bluetoothMac);
	   isRememberLogNmae = settings.getBoolean("isRememberLogNmae", isRememberLogNmae);
	   md5Key        = settings.getString("md5Key", md5Key);
	   
   }
   
   public void save() {
	// 保持数据
		SharedPreferences.Editor editor = settings.edit();
	// 采用putXXX方法存入各类数据
		editor.putString("userName", userName);
		// The password key is removed from the file instead of written, so userPwd is kept only in
		// memory. A later load finds no key and keeps whatever value the field already holds.
		editor.remove("userPwd");
		editor.putString("bluetoothName", bluetoothName);
		editor.putString("bluetoothMac", bluetoothMac);
		editor.putBoolean("isRememberLogNmae", isRememberLogNmae);
		editor.putString("md5Key", md5Key);
	// 当完成数据的存放时必须使用commit方法提交才能真正完成数据的保存操作
		editor.commit();
	}
}
