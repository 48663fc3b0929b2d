/*
 * Gates app launch on runtime permissions before opening AppActivity. onResume runs once per
 * instance: on first launch, tracked by a SharedPreferences flag, it shows the slide page and
 * saves the flag; later launches show that page only when a permission is missing. The page's skip
 * button walks needPermissions one at a time through mCurPermissionIndex, and
 * onRequestPermissionsResult then moves to the next entry, re-asks the same one, or offers
 * settings or quit. Once the index passes the end of the array, startAppContext opens AppActivity
 * and finishes this one.
 */
package org.cocos2dx.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.talbeto.and.cljj.R;

import org.cocos2dx.lua.AppActivity;

@SuppressLint("Override")
public class CheckRestrictPermActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Set to this in onCreate so the button listener can reach the activity's request methods.
	 */
	Activity activityContext = null;
	
	private static final int PERMISSON_REQUESTCODE = 1;
	/**
	 * Same value as Build.VERSION_CODES.M, the first release with runtime permissions.
	 */
	private static final int ANDROID_M_VERSION = 23;	//检查目标系统版本
	/**
	 * The order of this array is the order in which permissions are requested one by one.
	 */
	protected String[] needPermissions = {
			Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.VIBRATE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WAKE_LOCK
	};

	/**
	 * Cleared after the first onResume, so returning to this activity does not repeat the launch
	 * check.
	 */
	private boolean isNeedCheck = true;
	private int mCurPermissionIndex = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
    }
    
	void showPermissionView() {
		setContentView(R.layout.slide_main);
		initView();
	}
	
	private ViewPager viewPager;
	private PagerAdapter adapter;
	private ImageView imageView;
	private ImageView[] imageViews;
	// 包含滑动图片
	private ViewGroup group;
	private List<View> viewPages = new ArrayList<View>();
	
	/**
	 * Blocks repeated taps on the skip button while a request is in progress;
	 * onRequestPermissionsResult sets it back to true.
	 */
	private boolean m_bCanTouchConfirm = true;
	
	// 滑动图片部分
	private void initView() {
		// 初始化按钮监听
		ImageButton btn = findViewById(R.id.button_skip);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (m_bCanTouchConfirm) {
					m_bCanTouchConfirm = false;
					Log.e("permission", "ImageButton touch ");
					// Below API 23 permissions come with install, so the app starts at once.
					if (Build.VERSION.SDK_INT >= ANDROID_M_VERSION) {
						Log.e("permission", "Build.VERSION.SDK_INT >= ANDROID_M_VERSION");
						((CheckRestrictPermActivity)activityContext).startReqPermissions();
					} else {
						Log.e("permission", "Build.VERSION.SDK_INT < ANDROID_M_VERSION");
						((CheckRestrictPermActivity)activityContext).startAppContext();
					}
				}
			}
		});
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		if (isNeedCheck) {
			// A saved flag means this is not the first launch.
			if (checkIfShowPermission()) {
    			if (Build.VERSION.SDK_INT >= ANDROID_M_VERSION) {
    				checkPermissions(needPermissions);
    			} else {
    				startAppContext();
    			}
			} else {
				// On first launch the slide page is shown whatever the permission state, and the
				// flag is saved so later launches skip it unless a permission is missing.
				showPermissionView();
                saveShowPermission();
			}
			isNeedCheck = false;
		}
		
	}
	
	private void saveShowPermission() {
        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("SHOW_PERMISSION", true);
        editor.commit();
    }
	
	private boolean checkIfShowPermission() {
        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        // Defaults to false when nothing has been saved, which marks the first launch.
        return sp.getBoolean("SHOW_PERMISSION", false);
    }
	
	/**
     * @param permissions	需要检查的所有权限
     */
    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        // Any permission that is not granted, or that has a pending rationale, keeps the user on
        // the slide page.
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
        	showPermissionView();
        } else {
        	startAppContext();
        }
    }
	
	/**
     * 发起请求
     * @param permissions
     */
	public void reqPermission(String... permissions) {
		// Asks for every missing permission in a single system dialog under the same request code
		// used by the one-by-one flow.
		List<String> needRequestPermissonList = findDeniedPermissions(permissions);
		if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
			// 一次申请所有未授权的权限
			ActivityCompat.requestPermissions(this,
					needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
		} else {
			// 权限都已经申请了的话，启动AppActivity
			startAppContext();
		}
	}
	
	/**
     * 获取权限集中需要申请权限的列表	
     * @param permissions
     * @return
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
        	// 没有权限、或者需要弹出对话窗的要加到list中
            if (!selfPermissionGranted(perm) || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测某权限是否授权
     * @param permission
     * @return
     */
    public boolean selfPermissionGranted(String permission) {
        boolean result = true;
        // Below API 23 every permission counts as granted, so this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 获取app的targetSdkVersion
            int targetSdkVersion = getTargetSdkVersion();
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdkVersion>=23，使用ContextCompat
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
            	// targetSdkVersion< 23，使用PermissionChecker
                if (PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 获取app的targetSdkVersion
     * @return
     */
    public int getTargetSdkVersion() {
        // If the package lookup fails, API 9 is returned, which sends selfPermissionGranted down
        // the PermissionChecker branch.
        int targetSdkVersion = Build.VERSION_CODES.GINGERBREAD;
        try {
            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }
	
	/**
     * 检测权限申请是否通过
     * @param grantResults
     * @return
     */
	private boolean verifyPermissions(int[] grantResults) {
        // 至少有一个权限没有通过
        for (int result : grantResults) {
            // Stops at the first denial; an empty result array, as when the request is
            // interrupted, counts as granted.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
	
	/**
	 * 全部权限都已获取，启动AppActivity
	 */
	private void startAppContext() {
		Intent appActivityIntent = new Intent(this, AppActivity.class);
		startActivity(appActivityIntent);
		// Finishing means the back key from AppActivity does not return to this gate.
		finish();
	}
	
	/**
     * 显示权限不足提示弹框
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);

        // 获取未授权的权限名
        String permission = getPermissionByIndex(mCurPermissionIndex);
        String tipsContent = getPermissionTipContent(permission);
        builder.setMessage(tipsContent);

        // 关闭提示
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        // 跳转到应用设置
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        // The dialog cannot be dismissed, so the user must quit or open settings; opening settings
        // leaves this activity in place.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
    
    /**
     * 返回键关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
        // Back closes the gate without starting AppActivity.
        case KeyEvent.KEYCODE_BACK:
            finish();
            ret = true;
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }
    
    /**
     * 从第一个权限开始逐个请求
     */
    private void startReqPermissions() {
		//正式请求权限申请阶段
		
		mCurPermissionIndex = 0;
		// Each pass restarts from the first entry in needPermissions.
		requestPermissionByindex(mCurPermissionIndex);
	}
    
    /**
     * 重复请求当前权限
     */
    private void repeatRequestPermission() {
		requestPermissionByindex(mCurPermissionIndex);
	}
    
    /**
     * 请求下一个权限
     */
    private void requestNextPermission() {
		// Example with seven permissions: after index 6 is granted the index becomes 7, which is
		// not below the length, so AppActivity starts.
		mCurPermissionIndex++;
		// 所有权限请求完成后，启动AppActivity
		if (mCurPermissionIndex >= needPermissions.length) {
			startAppContext();
		} else {
			requestPermissionByindex(mCurPermissionIndex);
		}
	}
    
    private void requestPermissionByindex(int index) {
		String perm = getPermissionByIndex(index);
		// An empty string, returned for an out-of-range index, skips to the next entry.
		if (perm!="") {
			// 申请单个权限
			if (selfPermissionGranted(perm)) {
				// 权限已经存在且不用弹说明框的直接跳过
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
					// A granted permission with no rationale to show is skipped without any system
					// dialog.
					requestNextPermission();
				} else {
					// 权限已经存在
					reqSinglePermission(perm);
				}
			} else {
				// 权限不存在
				reqSinglePermission(perm);
			}
		} else {
			requestNextPermission();
		}
    }
    
    /**
     * Callers pass mCurPermissionIndex, so the range check and the array read use the same
     * position.
     */
    private String getPermissionByIndex(int index) {
		String perm = "";
		if (index >= 0 && index < needPermissions.length) {
			perm = needPermissions[mCurPermissionIndex];
		}
		return perm;
    }
    
    /**
     * Asks for one permission at a time so a denial can be tied to mCurPermissionIndex.
     */
    private final void reqSinglePermission(String perm) {
		// 申请单个权限
		ActivityCompat.requestPermissions(this,
				new String[]{perm}, PERMISSON_REQUESTCODE);
	}
    
    /**
	 * 系统请求权限回调
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                              int[] grantResults) {
		if (requestCode == PERMISSON_REQUESTCODE) {
			String perm = getPermissionByIndex(mCurPermissionIndex);
			// Denied with no rationale, as after "don't ask again", leaves only the
			// settings-or-quit dialog.
			if (!verifyPermissions(grantResults) && !ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
				showMissingPermissionDialog();
			} else if (!verifyPermissions(grantResults)) {
				// Denied but still askable: explain the reason and ask for the same permission
				// again.
				showMissSinglePermissionDialog();
			} else {
				requestNextPermission();
			}
		}
		// Runs for every result code, which re-enables the skip button.
		m_bCanTouchConfirm = true;
	}
	
	/**
     * 显示某个单独权限不足提示弹框
     */
	private void showMissSinglePermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.notifyTitle);
		String perm = getPermissionByIndex(mCurPermissionIndex);
		String tipsContent = getPermissionTipContent(perm);
		builder.setMessage(tipsContent);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				repeatRequestPermission();
			}
		});
		// Confirm is the only way out, so the flow stays on the current permission until it is
		// granted or permanently denied.
		builder.setCancelable(false);
		builder.show();
	}
	
	String getPermissionTipContent(String Permission) {
		String content = "";
		// Storage permissions get the storage message and READ_PHONE_STATE the phone message; any
		// other permission gets an empty message.
		if (Permission == Manifest.permission.WRITE_EXTERNAL_STORAGE ||
			Permission == Manifest.permission.READ_EXTERNAL_STORAGE) {
			content = getString(R.string.storageNotifyMsg);
		} else if (Permission == Manifest.permission.READ_PHONE_STATE) {
			content = getString(R.string.phoneNotifyMsg);
		}
		return content;
	}
}
