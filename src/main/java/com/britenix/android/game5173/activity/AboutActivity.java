/*
 * Shows the about screen with the installed version name, a row that opens the protocol page and a
 * row that checks for updates. Tapping the update row calls UpdateVersionUtils.getVerParas, and
 * the replies come back as messages to childerHandler. The handler either offers an update dialog,
 * says the app is current, or passes an error status to tip. The activity registers with
 * ActivityManagerTool in onCreate, unregisters in onDestroy, and reports resume and pause to
 * MobclickAgent.
 */
package com.britenix.android.game5173.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.UpdateParasHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.UpdateVersionUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.service.UpdateService;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.view.CustomDialogUtils;

/***
 * 描述：关于
 */
public class AboutActivity extends BaseActivity implements OnClickListener {
    private ImageView back_iv;//返回按钮
    private TextView back_tv;//返回
    private TextView title_tv;//标题
    private LinearLayout update_layout;//检查升级
    private LinearLayout about_layout;//关于我们
    private TextView bbh_tv;//版本号
    private LinearLayout customer;//客户端使用协议
    /**
     * Created in onCreate with childerHandler as its callback, and used again by the 111 branch to
     * compare versions.
     */
    private UpdateVersionUtils updateUtils=null;
    UpdateParasHandler updateHandler=null;

    /**
     * Dispatches version replies by msg.what: 999 rebuilds the utility and asks again, 111 carries
     * version parameters, and 331 carries an error status. Messages that arrive once the activity
     * is finishing are dropped, so no dialog opens on a closing screen.
     */
    Handler childerHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(!isFinishing()){
                switch (msg.what) {
                case 999:
                    // Rebuilt rather than reused before the new request; tip gives this same
                    // handler to GetRequestAndAccessUtils.getToken when the status is 63.
                    updateUtils=new UpdateVersionUtils(AboutActivity.this, childerHandler);
                    updateUtils.getVerParas();
                    break;

                case 111:
                    updateHandler=(UpdateParasHandler)msg.obj;
                    if(updateHandler!=null){
                        String num = updateHandler.paras.info;
                        String ver = updateHandler.paras.latestVersion;
                        final String downUrl = updateHandler.paras.updateUrl;
                        // The info text may hold a backslash followed by n as two plain
                        // characters; these become real line breaks before display.
                        final String upMessage = num.replace("\\n", "\n");
                        final Dialog tempDialog=new Dialog(AboutActivity.this,R.style.MyDialog);
                        // A forced update shows a dialog whose only button starts UpdateService
                        // with the download URL and message.
                        if(updateHandler.paras.isForce.equals("true")){
                            CustomDialogUtils.show(AboutActivity.this , tempDialog, "升级提示", upMessage, "立即更新", new OnClickListener() {
                                public void onClick(View v) {
                                    tempDialog.dismiss();
                                    Intent updateIntent = new Intent(AboutActivity.this, UpdateService.class);
                                    updateIntent.putExtra("downloadURL", downUrl);
                                    updateIntent.putExtra("updateMessage", upMessage);
                                    startService(updateIntent);
                                }
                            });
                        }else{
                            // An optional update is offered only when isUpgrade judges ver newer;
                            // otherwise the user is told the version is current.
                            if(updateUtils.isUpgrade(ver)){
                                    String versionInfo = "";
                                    // A null or empty version shows no dialog at all, because the
                                    // whole dialog is built inside this check.
                                    if(ver!=null&&!"".equals(ver)){
                                        // 版本号每位之间加点，如 123 -> 1.2.3
                                        for(int i=0;i<ver.toCharArray().length;i++){
                                            if(i==0){
                                                versionInfo+=String.valueOf(ver.toCharArray()[i]);
                                            }else{
                                                versionInfo+="."+String.valueOf(ver.toCharArray()[i]);
                                            }
                                        }
                                        // The title shows the dotted version and the content shows
                                        // the message; one button starts the download and the
                                        // other only closes.
                                        View dialogView = LayoutInflater.from(AboutActivity.this).inflate(R.layout.dialog_tip2, null);
                                        ((TextView) dialogView.findViewById(R.id.txtTipTitle)).setText("发现新版本"+versionInfo);
                                        ((TextView) dialogView.findViewById(R.id.txtTipContent)).setText(upMessage);
                                        Button submitBtn = (Button) dialogView.findViewById(R.id.btn_submit);
                                        submitBtn.setText("立即升级");
                                        submitBtn.setOnClickListener(new OnClickListener() {
                                            public void onClick(View v) {
                                                tempDialog.dismiss();
                                                Intent updateIntent = new Intent(AboutActivity.this, UpdateService.class);
                                                updateIntent.putExtra("downloadURL", downUrl);
                                                updateIntent.putExtra("updateMessage", upMessage);
                                                startService(updateIntent);
                                            }
                                        });
                                        Button cancelBtn = (Button) dialogView.findViewById(R.id.btn_cancel);
                                        cancelBtn.setText("稍后再说");
                                        cancelBtn.setOnClickListener(new OnClickListener() {
                                            public void onClick(View v) {
                                                tempDialog.dismiss();
                                            }
                                        });
                                        // The back key cannot close it, so the user must pick one
                                        // of the two buttons.
                                        tempDialog.setCancelable(false);
                                        tempDialog.show();
                                        // Replaces the dialog window's content with the inflated
                                        // layout after show.
                                        tempDialog.getWindow().setContentView(dialogView);
                                        // 弹窗宽度为屏幕宽度的5/6
                                        DisplayMetrics metrics = new DisplayMetrics();
                                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                        // On a screen 1080 pixels wide, 1080 * 5 / 6 gives 900
                                        // pixels; the height wraps the content.
                                        tempDialog.getWindow().setLayout(metrics.widthPixels * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    }
                            }else{
                                CustomDialogUtils.show(AboutActivity.this,"友情提示","当前为最新版本！");
                            }
                        }
                    }
                    break;
                    // Error reply: a non-null Status goes to tip, and a null one is ignored.
                    case 331:
                        updateHandler=(UpdateParasHandler)msg.obj;
                        if(updateHandler!=null){
                            String Status = updateHandler.Status;
                            if(Status!=null)
                                tip(Status);
                        }
                        break;
                    default:
                        break;
            }
        }
    }
};

    /***
     * 根据返回状态码进行提示
     * */
    private void tip(String status){
        // Status 63 asks for a token with this activity's handler, 42 and 51 report a timeout or
        // system error, 50 opens LoginActivity, and any other non-empty code shows a generic
        // failure; a null or empty status does nothing.
        if(status!=null&&!"".equals(status)){
            if("63".equals(status)){
                GetRequestAndAccessUtils.getToken(true,childerHandler);
            }else if("42".equals(status)||"51".equals(status)){
                Toast.makeText(this, "访问超时或者系统异常，请重试", 2000).show();
            }else if("50".equals(status)){
                startActivity(new Intent(this,LoginActivity.class));
            }else{
                Toast.makeText(this, "获取失败", 2000).show();
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so ActivityManagerTool tracks this screen while
		// it exists.
		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_about);
		initPages();
		updateUtils=new UpdateVersionUtils(this, childerHandler);
	}

	@Override
	public void initPages() {
		back_iv=(ImageView)findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		back_tv = (TextView)findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		title_tv=(TextView)findViewById(R.id.title_tv);
		title_tv.setText("关于");
		update_layout=(LinearLayout)findViewById(R.id.update_layout);
		update_layout.setOnClickListener(this);
		about_layout=(LinearLayout)findViewById(R.id.about_layout);
		about_layout.setOnClickListener(this);
		customer=(LinearLayout)findViewById(R.id.customer);
		// The client protocol row is hidden, so only the about row leads to SoftProtocolActivity.
		customer.setVisibility(View.GONE);
		bbh_tv=(TextView)findViewById(R.id.bbh_tv);
		
		PackageInfo packageInfo;
		try {
			// If the app's own package is not found, the label keeps its layout text and the
			// exception is only printed.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			bbh_tv.setText("版本号："+packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClickListener(View v) {
	}

	@Override
	public void getAccessSucCallback() {
	}

	@Override
	public void onClick(View v) {
		// The back image and back text both close the screen; the about row opens
		// SoftProtocolActivity with paraInfo 4.
		switch (v.getId()) {
		case R.id.update_layout:
			// The reply is handled in childerHandler, which was given to this utility in onCreate.
			updateUtils.getVerParas();
			break;
		case R.id.back_iv:
		case R.id.back_tv:
			finish();
			break;
		case R.id.about_layout:
			Intent intent =new Intent(this, SoftProtocolActivity.class);
			intent.putExtra("paraInfo", "4");
			startActivity(intent);
			break;
		default:
			break;
		}
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerTool.getInstance().removeActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
