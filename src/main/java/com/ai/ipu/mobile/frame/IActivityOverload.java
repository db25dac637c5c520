package com.ai.ipu.mobile.frame;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * 描述:
 * 活动界面重载接口
 */
public interface IActivityOverload {

	/**
	 * 在activity执行onCreate后自动调用
	 * @exception Exception
	 */
	public void onCreate() throws Exception;

	/**
	 * 在activity执行onStart后自动调用
	 * @exception Exception
	 */
	public void onStart() throws Exception;

	/**
	 * 在activity执行onResume后自动调用
	 * @exception Exception
	 */
	public void onResume() throws Exception;

	/**
	 * 在activity执行onPause后自动调用
	 * @exception Exception
	 */
	public void onPause() throws Exception;

	/**
	 * 在activity执行onStop后自动调用
	 * @exception Exception
	 */
	public void onStop() throws Exception;

	/**
	 * 在activity执行onDestroy后自动调用
	 * @exception Exception
	 */
	public void onDestroy() throws Exception;

	/**
	 * 在activity执行onRestart后自动调用
	 * @exception Exception
	 */
	public void onRestart() throws Exception;

	/**
	 * 在按下返回键后调用
	 * @exception Exception
	 */
	public void onBackPressed()  throws Exception ;
	
	/**
	 * 描述:安卓按键事件.
	 * @param keyCode 按键码
	 * @param event 事件
	 * @return true/false
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) throws Exception;
	/**
	 * 创建菜单
	 * @param menu 对象
	 */
	public void onCreateOptionsMenu(Menu menu);
	/**
	 * 选择菜单项的回调
	 * @param item 点击的对象
	 */
	public void onOptionsItemSelected(MenuItem item);

}
