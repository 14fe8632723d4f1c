/*
 * A launch screen that shows the start layout and resets the scratch flag in AppContext. On the
 * first run it wipes the app's databases and shared_prefs folders; on later runs it may start a
 * background thread to auto-login. After 3 seconds it opens SplashActivity or BaseActivity, chosen
 * by comparing the saved guide version with the installed versionName, and it does not wait for
 * the login thread. LoginRun reads saved credentials, then calls AppContext's login or weiboLogin
 * and writes the user and the login flag into the shared AppContext.
 */
package com.welvalin.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.welvalin.app.util.SharedPreferencesUtil;
import com.welvalin.entity.User;
import com.dalbevex.BaseActivity;
import com.dalbevex.R;
import com.dalbevex.SplashActivity;

import java.io.File;

/**
 * 启动页面
 */
public class AppStart extends Activity {
	AppContext appContext;
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		// Registered with AppManager, which the delayed task later asks to finish an activity.
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		// Each launch starts outside the scratch screen.
		appContext.setGuajiang(false);
		sp = getSharedPreferences(SharedPreferencesUtil.name,
				AppStart.MODE_PRIVATE);
		boolean isFirst = sp.getBoolean(SharedPreferencesUtil.isFirst, true);
		// On the first launch, the databases and shared_prefs folders beside the files directory
		// are wiped, and the first-run flag is cleared so this runs only once. Auto-login is
		// skipped on that launch.
		if (isFirst) {
			delFolder(getApplication().getFilesDir().getParent() + "/databases");
			delFolder(getApplication().getFilesDir().getParent() + "/shared_prefs");
			sp.edit().putBoolean(SharedPreferencesUtil.isFirst, false).commit();
			sp.edit().putBoolean(SharedPreferencesUtil.wifi_image, false).commit();
		}else{
			String loginType = sp.getString(SharedPreferencesUtil.loginType, "");
			// An empty saved loginType means no saved login, so no thread is started.
			if (!(loginType == null || loginType.equals(""))) {
				// If the key was never saved, auto-login defaults to on.
				boolean autologin = sp.getBoolean(SharedPreferencesUtil.autologing, true);
				if (autologin) {
					// Login needs the network, so it runs off the main thread; the delayed switch
					// below does not wait for it, and the next screen may open before the user is
					// set.
					Thread loginThread = new Thread(new LoginRun());
					loginThread.start();
				}
			}
		}
		File tempFile = new File(getApplication().getFilesDir() + "/temp");
		if (!tempFile.exists()) {
			// mkdir creates only the last level; its parent is the files directory.
			tempFile.mkdir();
		}
		// The Handler is created on the main thread, so run() executes there after 3000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//判断上次引导页的版本，用于判断应该进入哪个页面 
				String lastVersionName = sp.getString(
						SharedPreferencesUtil.lastGuideVersion, "0");
				String versionName;
				try {
					versionName = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					// If both this and the saved value are "0", the versions match and
					// BaseActivity opens.
					versionName = "0";
					e.printStackTrace();
				}

				if (!lastVersionName.equals(versionName)) {
					startActivity(new Intent(AppStart.this,
							SplashActivity.class));
					AppStart.this.overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
					AppManager.getAppManager().finishActivity();
				} else {
					startActivity(new Intent(AppStart.this,
							BaseActivity.class));
					AppStart.this.overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
					AppManager.getAppManager().finishActivity();
				}
			}
		}, 3000);
	}

	/**
	 * 用于删除文件夹
	 * 
	 * @param folderPath
	 */
	public static void delFolder(String folderPath) {
		// Exceptions are printed and swallowed; File.delete fails without an error if the folder
		// is not empty.
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			java.io.File myFilePath = new java.io.File(folderPath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件夹里面的所有文件
	 * 
	 * @param path
	 */
	public static boolean delAllFile(String path) {
		// The result is true only if at least one subfolder was found; a missing path, a plain
		// file, or a folder holding only files gives false.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// A trailing separator is not doubled when the child path is built.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// delFolder calls delAllFile again, so each subfolder is walked a second time, by
				// which point it is already empty.
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	class LoginRun implements Runnable {

		@Override
		public void run() {
			String loginType = sp.getString(SharedPreferencesUtil.loginType, "");
			// The default type uses the saved name and password; every other type is treated as a
			// social login.
			if (loginType.equals(SharedPreferencesUtil.loginTypeDefault)) {

				String name = sp.getString(SharedPreferencesUtil.userName, "");
				String pwd = sp.getString(SharedPreferencesUtil.password, "");
				User user;
				// There are up to three attempts; a null user and an AppException each use one.
				// Example: fail, fail, succeed makes three calls.
				int reqTime = 3;// 重新请求的次数
				while (reqTime != 0) {
					try {
						user = appContext.login(name, pwd);
						if (user != null) {
							appContext.setUser(user);
							appContext.setLogin(true);
							// Setting the count to 0 makes the continue below end the loop.
							reqTime = 0;
						} else {
							reqTime--;
							continue;
						}
						continue;
					} catch (AppException e) {
						reqTime--;
					}
				}
			} else {
				String openID = sp.getString(SharedPreferencesUtil.openId, "");
				String openName = sp
						.getString(SharedPreferencesUtil.openName, "");
				// A social login is tried only when both the ID and the name were saved, and only
				// once.
				if (!openID.equals("") && !openName.equals("")) {

					String m_versions = Build.VERSION.RELEASE;
					try {
						// Weibo maps to "2", QQ to "3" and Renren to "4"; any other type keeps
						// "2".
						String mtype = "2";
						if (loginType.equals(SharedPreferencesUtil.loginTypeWeibo)) {
							mtype = "2";
						} else if (loginType
								.equals(SharedPreferencesUtil.loginTypeQQ)) {
							mtype = "3";
						} else if (loginType
								.equals(SharedPreferencesUtil.loginTypeRenren)) {
							mtype = "4";
						}
						User user = appContext.weiboLogin(openID, mtype,
								openName, "android", m_versions);
						if (user != null) {
							appContext.setUser(user);
							appContext.setLogin(true);
						}
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
