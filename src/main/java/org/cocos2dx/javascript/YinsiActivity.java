/*
 * Shows the privacy-policy pop-up, built for a TV remote rather than touch. The text starts as the
 * local policy from PrivUtil. It is then replaced either by the network copy cached in the static
 * netPriStr or by the reply to a PrivUtil.ReqNet request, which reaches privHandler as message
 * 1000. The D-pad left and right keys move a blue highlight between the agree and cancel buttons
 * through selectedIndex, and the center or enter key acts on it. Agreeing records acceptance
 * against AppActivity._activity and closes only the pop-up. Cancelling closes both activities and
 * kills the process.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mizhongtech.bbwhy.tvwhy.R;
import com.pp.sdk.PPLogUtil;
import com.pp.sdk.PrivUtil;
import com.pp.sdk.XieYiActivity;

public class YinsiActivity extends Activity {
	private ScrollView descScroll;
	private ImageView closeImage;
	Button agreeButton,cancelButton;
	private TextView adDescription;
	/**
	 * Set to true in onCreate; nothing shown here resets it.
	 */
	public static boolean ispop=false;
	/**
	 * Static, so it outlives the activity: a later pop-up reuses a copy fetched earlier and skips
	 * the network when it is longer than 100 characters.
	 */
	public static String netPriStr="";
	/**
	 * Starts at 1 to match the agree button, which onCreate colours blue.
	 */
	private int selectedIndex=1;//0 取消 1 同意

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that creates the activity, where adDescription may be touched.
	 */
	private Handler privHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			// Message 1000 carries the fetched policy text under PrivUtil.PRI_MSG; it is cached
			// before binding so the next pop-up can reuse it.
			if (msg.what == 1000) {
				Bundle bundle = msg.getData();
				String msgstr=bundle.getString(PrivUtil.PRI_MSG);
				netPriStr=msgstr;
				PrivUtil.bindText(msgstr,adDescription);
			}
		}
	};

	/**
	 * 切换选择按钮
	 */
	private void switchPosition(){
		PPLogUtil.i("changePos handpos :" + selectedIndex);
		// Flips between the two buttons: 1 becomes 0 and 0 becomes 1. A value of -1 is first set
		// to 0 and then flipped, so it ends at 1.
		if(selectedIndex==-1) selectedIndex = 0;
		if(selectedIndex==0) selectedIndex = 1;
		else selectedIndex = 0;
		
		// Both buttons are reset to white first, so only the selected one is left blue.
		cancelButton.setTextColor(Color.WHITE);
		agreeButton.setTextColor(Color.WHITE);
		if(selectedIndex== 1){
			agreeButton.setTextColor(Color.BLUE);
		}else{
			cancelButton.setTextColor(Color.BLUE);
		}
	}

	/**
	 * Finishes the pop-up and the main activity, then kills its own process, so no code after this
	 * call gets to run.
	 */
	private void exitApp(){
		this.finish();
		AppActivity._activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Acceptance is recorded against the main activity; only the pop-up closes, and the game keeps
	 * running underneath.
	 */
	private void agree(){
		PrivUtil.receiveXieyi(AppActivity._activity);
		this.finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {//启动时
		super.onCreate(savedInstanceState);
		ispop=true;
		setContentView(R.layout.app_priv_pop_tv);
		PPLogUtil.i("YinsiActivity.onCreate..");
		// Every view lookup is inside the try, so a missing view id is logged instead of crashing
		// the pop-up.
		try {
			TextView tv = findViewById(R.id.tv_xieyi);
			// Hidden, yet its underlined label and its click handler to XieYiActivity are still
			// set up.
			tv.setVisibility(View.INVISIBLE);
			tv.setText(Html.fromHtml("<u>" + "用户协议" + "</u>"));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(YinsiActivity.this, XieYiActivity.class));
				}
			});
			
			descScroll = findViewById(R.id.svdesc);
			closeImage = findViewById(R.id.img_close);
			// Removed from the layout; if shown, it would reject the agreement and close only the
			// pop-up.
			closeImage.setVisibility(View.GONE);
			closeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PrivUtil.rejectXieyi(YinsiActivity.this);
					YinsiActivity.this.finish();
				}
			});

			agreeButton = findViewById(R.id.readokk);
			agreeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					agree();
				}
			});
			agreeButton.setTextColor(Color.BLUE);
			
			cancelButton = findViewById(R.id.btncancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					exitApp();
				}
			});

			adDescription = findViewById(R.id.ad_description);
		    // The local text is bound first, so the dialog has content before any network reply
		    // arrives.
		    PrivUtil.bindText(PrivUtil.getRawLocalPriv(this),adDescription);
		    
		    String newstr = netPriStr;
		    // The 100-character bar treats an empty or short cache as not fetched; for example, a
		    // 40-character cached string triggers a new ReqNet.
		    if (newstr != null && newstr.length()> 100) {
		    	PPLogUtil.i("RequestNetPriv newstr is ready.");
		        PrivUtil.bindText(newstr,adDescription);
		        return;
		    } else {
		        PrivUtil.ReqNet(privHandler);
		    }
		    
			PPLogUtil.i("YinsiActivity.popup..end ");
		} catch (Exception e) {
			PPLogUtil.e(e.getMessage());
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// True means the key is consumed here and is not passed to Activity.onKeyDown.
		Boolean bAction=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			PPLogUtil.i("back--->");
			bAction=true;
			break;
		case KeyEvent.KEYCODE_INFO:
			PPLogUtil.i("info--->");
				break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_PAGE_UP:
			PPLogUtil.i("page up--->");
				break;
		case KeyEvent.KEYCODE_PAGE_DOWN:
			PPLogUtil.i("page down--->");
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			PPLogUtil.i("page down--->");
			break;
		case KeyEvent.KEYCODE_SETTINGS:
			PPLogUtil.i("setting--->");
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN://25
			PPLogUtil.i("voice down--->");
			break;
		case KeyEvent.KEYCODE_VOLUME_UP://24
			PPLogUtil.i("voice up--->");
				break;
		case KeyEvent.KEYCODE_VOLUME_MUTE://164
			PPLogUtil.i("voice mute--->");
				break;
		case KeyEvent.KEYCODE_0:
			PPLogUtil.i("0--->");
			break;
			
		//确定键敲下
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Acts on the current highlight: 1 agrees and 0 exits. The key is consumed either way,
			// even when neither branch runs.
			bAction=true;
			PPLogUtil.i("KEYCODE_DPAD_CENTER--->");
			if(selectedIndex==1){
				agree();
			}
			if(selectedIndex==0){
				exitApp();
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Left and right both just toggle, because there are only two buttons.
			switchPosition();
			PPLogUtil.i("left--->");
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			switchPosition();
			PPLogUtil.i("right--->");
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			PPLogUtil.i("up--->");
			// Each up-key event scrolls the policy text 30 pixels and is consumed.
			descScroll.smoothScrollBy(0, -30);
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Only the press action scrolls; any other action breaks out and goes to super.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				descScroll.smoothScrollBy(0, 30);
				PPLogUtil.i("down--->");
				return true;
			}else
				break;
		case KeyEvent.KEYCODE_ENTER:
			bAction=true;
			PPLogUtil.i("KEYCODE_ENTER--->");
			if(selectedIndex==1){
				agree();
			}
			if(selectedIndex==0){
				exitApp();
			}
			return true;
		default:
			break;
		}
		// Keys that are only logged, such as volume, fall through to super, so the system still
		// handles them.
		if(bAction){
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
