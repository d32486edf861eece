/*
 * Static glue between the Cocos JS game and the login and payment services. DoInit stores the
 * AppActivity once, and every other method relies on it, so DoInit must run first. DoPay checks
 * VIP status through getUserStatus, which reads a local member flag and then an HTTP status query.
 * If the user is already VIP it posts a toast through payHandler; otherwise startPay launches
 * DangBeiPayActivity for a result. activityPayBack, DoPayQry and processQrPayResult all report the
 * outcome through DoPayBackJs, which evaluates cc.onPayBack on the GL thread. checkPremissionBack
 * resumes a pay or login that was pending while the user accepted the agreement.
 */
package org.cocos2dx.javascript.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.mizhongtech.bbwhy.tvwhy.Constants;
import com.pp.sdk.PPLogUtil;
import com.pp.sdk.PrivActivity;
import com.pp.sdk.PrivUtil;
import com.pp.sdk.WindPPUtil;
import com.pp.sdk.XieYiActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.quatatro.wxpay.AgreeActivity;
import org.quatatro.wxpay.CommPay;
import org.quatatro.wxpay.HttpUtils;
import org.quatatro.wxpay.Util;

public class GxPay {

	/**
	 * Set once in DoInit; it only cuts the end of DoInit short and gates nothing else.
	 */
	public static boolean isInit = false;
	public static int loginResult = -1;
	/**
	 * Assigned on the first DoInit and never replaced; it is null until then, and the handler and
	 * JS callbacks dereference it.
	 */
	private static AppActivity appActivity;
	/**
	 * Suffix from JS: it is appended to the package name in the order's extra field and echoed as
	 * pkg in cc.onPayBack.
	 */
	public static String pkgEndFix = "";
	public static String playerInfo = "";

	private static String appVersion = "";

	/**
	 * Dispatch codes: 1000 opens PrivActivity, 1002 opens XieYiActivity, 2000 follows agreement,
	 * GOPAY_QRCODE starts another status poll, 3000 shows the login message, and 6006 and 6007
	 * show toasts.
	 */
	private static Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				PPLogUtil.i("gxpay.aHandler...msg.what:" + msg.what);
				switch (msg.what) {
					case 1000: {
						appActivity.startActivity(new Intent(appActivity, PrivActivity.class));
						break;
					}
					case 1002:
					{
						appActivity.startActivity(new Intent(appActivity, XieYiActivity.class));
						break;
					}
					case 2000: {
						// Message 2000 saves the agreement as "1" only when AgreeActivity accepted
						// it, then resumes any pending operation.
						if (AgreeActivity.isReceiveXieYi) {
							XieYiActivity.saveYH_Xieyi(appActivity, "1");
							PrivUtil.receiveXieyi(appActivity);
						}
						checkPremissionBack();
						break;
					}
					case GOPAY_QRCODE:
						processQrPayResult(true);
						break;
					case 3000:
						CommPay.ShowLogingMsg();
						break;
					case 6006: {
						Toast.makeText(appActivity, "暂不支持登录,如有其他疑问，请扫码联系客服！", Toast.LENGTH_LONG).show();
						break;
					}
					case 6007: {
						Toast.makeText(appActivity, "您已经是会员，不能重复支付。请返回首页，会员状态会刷新！如果有疑问，请扫码联系客服！", Toast.LENGTH_LONG).show();
						break;
					}
					default:
						break;
				}
			} catch (Exception e) {
				PPLogUtil.e("Gxpay.err:" + e.getMessage());
			}
		}

	};

	/**
	 * 初始化
	 */
	public static void DoInit(AppActivity arg) {
		try {
			PPLogUtil.i("gxPay.DoInit");
			Util.isLogDebug = PPLogUtil.isIsdebug(); //是否在控制台输出信息
			// The first call wins; later calls ignore their argument.
			if (appActivity == null) {
				appActivity = arg;
				CommPay.setContext(appActivity);
				XieYiActivity.getYH_XY_sts(appActivity); //读取用户协议
			}
			// These two settings are applied on every call, even after initialisation.
			PrivActivity.PRIV_SDK_TYPE = "WX";
			CommPay.setDeviceVersion(CommPay.D_VERSION.DV_DEVICEID);
			if (isInit) {
				return;
			}
			isInit = true;
			PPLogUtil.i("GxPay.DoInit .init over>>");
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}

	}

	private static boolean checkOperEnabled(int type) {
		return true;
	}

	/**
	 * 进行登陆处理
	 */
	public static void DoLogin(AppActivity arg) {
		try {
			// checkOperEnabled always returns true, so login always proceeds to initSdk.
			if (checkOperEnabled(AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal())) {
				initSdk(arg);
			}
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	}

	/**
	 * 判断该用户是否为vip
	 */
	public static String vipUserCheck(String t) {
		// Ignores t and always reports "1".
		return "1";
	}

	/**
	 * 从js获取获取支付信息
	 */
	public static void DoPay(final AppActivity appAc, String pkg) {
		try {
			PPLogUtil.i("Gxpay.DoPay pkg:" + pkg + "|end");
			// An empty or null pkg keeps the previous suffix.
			if (pkg != null && pkg.length() > 0)
				pkgEndFix = pkg;
			// Passing "" makes the result exactly ",1" or ",0", which the comparison below depends
			// on. This may do a blocking HTTP call on the calling thread.
			String userstatus = GxPay.getUserStatus("");
			PPLogUtil.i("processQrResult.getUserStatus:" + userstatus);
			if (",1".equals(userstatus)) {
				Message msg = payHandler.obtainMessage();
				msg.what = 6007;
				msg.sendToTarget();
				PPLogUtil.i("aready vip ");
			} else {
				startPay(appAc, pkg);//正常调用
			}
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	}

	/**
	 * 支付结果的回调函数
	 */
	public static void DoPayBackJs(String arg) {
		try {
			// Builds a JS object literal; for example, pkgEndFix "a" and arg "1" give
			// cc.onPayBack({pkg:'a',sts:'1'});
			String tempStr = "{pkg:'" + pkgEndFix + "',sts:'" + arg + "'}";
			final String jsCallStr = String.format("cc.onPayBack(" + tempStr + ");");
			PPLogUtil.i("gxpay.DoPayBackJs..jsCallStr:" + jsCallStr);
			// JS evaluation is posted to the GL thread instead of running on the calling thread.
			appActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					PPLogUtil.i("runOnGLThread: jsCallStr == " + jsCallStr);
					Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
				}
			});
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	}

	/**
	 * 登陆的回调函数
	 */
	public static void DoUserBackJs(String arg) {
		try {
			// arg is inserted verbatim as a JS expression; for example, "0" gives
			// cc.onUserBack(0);
			final String jsCallStr = String.format("cc.onUserBack(" + arg + ");");
			PPLogUtil.i("gxpay.DoUserBackJs..jsCallStr:" + jsCallStr);
			appActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					PPLogUtil.i("runOnGLThread: jsCallStr == " + jsCallStr);
					Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
				}
			});
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	}

	/**
	 * 支付查询
	 */
	public static void DoPayQry(final String requestId, final String orderId) {
		// The HTTP query runs on its own thread, since Android forbids network calls on the main
		// thread.
		new Thread() {
			public void run() {
				try {
					String deviceID = CommPay.getDeviceID();
					String data = "{ requestid:'"+requestId+"'";
					data += " ,deviceid:'"+deviceID+"'";
					data += " ,orderid:'"+orderId+"'";
					data += "}";
					PPLogUtil.i("game pay: DoPayQry="+data);
					String rtn = HttpUtils.submitPostData("https://api.example/user_login.jsp?Action=payqry",data);
					// Only an exact "1" reply counts as paid; any other reply, including null,
					// reports "0".
					if("1".equals(rtn)){
						GxPay.DoPayBackJs("1"); //支付成功
					}else{
						GxPay.DoPayBackJs("0");
					}

				} catch (Exception e) {
					PPLogUtil.e("Gxpay.err:"+e.getMessage());
				}

			}
		}.start();
	}

	/**
	 * 支付结果上报
	 */
	public static void DoPayOk(final String payOkData) {
		// Fire and forget: the response is ignored and nothing is reported to JS.
		new Thread() {
			public void run() {

				HttpUtils.submitPostData("https://api.example/user_login.jsp?Action=payok",payOkData);

			}
		}.start();
	}

	public static void DoShare() {
		PPLogUtil.i("doShare...");
		try {
			// Sharing only re-runs DoInit with the stored activity.
			DoInit(appActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化相关
	 */
	private static void initSdk(AppActivity arg) {
		try {
			// Ignores arg and passes the stored activity, so a fresh AppActivity only takes effect
			// if none was stored yet.
			DoInit(appActivity);
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	}

	public static void activityPayBack(Bundle data) {
		PPLogUtil.e("dangbei..activityPayBack-------------------------------");
		// Reads the "back" status and "Out_trade_no" from the result bundle. A missing or empty
		// order number means no JS callback at all.
		int back = data.getInt("back");
		String out_trade_no = data.getString("Out_trade_no");
		PPLogUtil.e("activityPayBack.back:" + back);
		PPLogUtil.e("activityPayBack.Out_trade_no:" + out_trade_no);
		if (out_trade_no != null && out_trade_no.length() > 0) {
			if (back == 1) {
				// On success the local member flag is saved with an empty suffix, which is what
				// getUserStatus("") later reads.
				CommPay.SaveIsHuiyuan(appActivity, "");
				DoPayBackJs("1"); //支付成功
			} else {
				DoPayBackJs("0");
			}
		}
	}

	private static void startPay(AppActivity arg, String pkg) {
		DoInit(appActivity);

		// The price is the first entry of Constants.wx_pay_price, turned into a string.
		String PricetxtStr = "" + Constants.wx_pay_price[0];
		// The order id is the device ID plus epoch seconds; for example, device "D1" at 1234567 ms
		// gives "D1-1234".
		String OrderStr = CommPay.getDeviceID() + "-" + (System.currentTimeMillis() / 1000);
		// The extra field carries device ID, "_|_", package and an optional ".suffix"; for
		// example, "D1_|_p.a" for package p and suffix a.
		String CpidStr = CommPay.getDeviceID() + "_|_" + getPackage();
		if (pkgEndFix.length() > 0)
			CpidStr += "." + pkgEndFix;
		PPLogUtil.i("DoPayII.DB_extra:" + CpidStr);
		Intent intent = new Intent();
		intent.setClass(appActivity, DangBeiPayActivity.class);
		intent.putExtra("PID", "YOUR_PRODUCT_ID");
		intent.putExtra("Pname", "十万个为什么+听世界 永久会员");
		intent.putExtra("Pprice", PricetxtStr);
		intent.putExtra("Pdesc", "十万个为什么+听世界 永久会员");
		intent.putExtra("Pchannel", "DB_znds_pay");
		intent.putExtra("order", OrderStr);
		intent.putExtra("extra", CpidStr);
		// Launched for a result with request code 0 on the stored activity, not on arg.
		appActivity.startActivityForResult(intent, 0);
	}

	/**
	 * 权限回调判断
	 */
	public static boolean checkPremissionBack() {

		try {
			PPLogUtil.i("gxpay.checkPremissionBack...................AgreeActivity.OPER_TYPE:" + AgreeActivity.OPER_TYPE);
			// OPER_TYPE is cleared to OP_NULL before acting, so a repeated callback does not
			// replay the operation.
			if (AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal() == AgreeActivity.OPER_TYPE) {
				AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
				if (hasSdkPermission()) {
					// DoPay runs off this thread because getUserStatus may block on HTTP.
					new Thread(new Runnable() {
						@Override
						public void run() {
							DoPay(appActivity, "");//接受用户协议后在支付
						}
					}).start();
				} else {
					DoPayBackJs("0");//返回0
				}
				// Returns true when a pending pay or login was handled, and false when none was
				// pending or an exception occurred.
				return true;
			} else if (AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal() == AgreeActivity.OPER_TYPE) {
				AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
				if (hasSdkPermission()) {
					DoLogin(appActivity);
				} else {
					DoUserBackJs("0");
				}
				return true;
			}
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
		return false;
	}

	private static boolean hasSdkPermission() {
		try {
			// Both the SDK permission check and the stored agreement flag must hold; any exception
			// counts as no permission.
			if (CommPay.checkSdkPermission() && XieYiActivity.receiveXieYi) {
				return true;
			}
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
		return false;
	}

	public static String getAppVersion() {
		PPLogUtil.i("---------------versionName:", appVersion);
		// The version is cached after the first successful lookup; a failed lookup leaves it
		// empty, so the next call retries.
		if (appVersion == null || appVersion.length() <= 0) {//判断是否为空
			try {
				appVersion = appActivity.getPackageManager().getPackageInfo(appActivity.getPackageName(), 0).versionName;
				PPLogUtil.i("---------------versionName:", appVersion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appVersion;
	}

	public static String getPackage() {
		String pkgname = WindPPUtil.pkgname;
		// When the package name is empty, getUMengName is asked to fill WindPPUtil.pkgname, which
		// is then read again.
		if (pkgname == null || pkgname.length() < 1) {
			WindPPUtil.getUMengName(appActivity);
			pkgname = WindPPUtil.pkgname;
		}
		return pkgname;
	}

	/**
	 * Remaining poll count for processQrPayResult; each failed poll decrements it, and it is
	 * shared by every poll thread.
	 */
	private static int qrQueryTimes = 0;

	//VIP状态判断
	public static String getUserStatus(String pkgendfix) {
		try {
			PPLogUtil.i("---------------getUserStatus pkgendfix:" + pkgendfix);
			// The result has the form "suffix,flag"; for example, suffix "a" yields "a,0" or
			// "a,1".
			String rtn = pkgendfix + ",0";
			// A locally saved member flag answers without any network call.
			if (CommPay.GetIsHuiyuan(appActivity, pkgendfix)) {
				rtn = pkgendfix + ",1";
				return rtn;
			}

			// Without SDK permission the user is reported as not VIP and no request is made.
			if (!CommPay.checkSdkPermission()) {
				PPLogUtil.i(" GxPay.getUserStatus.CommPay.checkSdkPermission()=false");
				return rtn;
			}
			String devID = CommPay.getDeviceID();
			String pkgname = getPackage();//取本包名
			String openId = CommPay.getStorageOpenid();
			String urlStr = "";
			if (pkgendfix != null && pkgendfix.length() > 0)
				pkgname += "." + pkgendfix;
			// The query uses the package name with its suffix, so each suffix has its own VIP
			// status.
			urlStr = "https://api.example/user_login.jsp?Action=getstatus" + "&pkg=" + pkgname + "&deviceid=" + devID + "&openId=" + openId + "&deviceidnew=";
			PPLogUtil.i(" GxPay.getUserStatus.url=" + urlStr);
			byte[] retbt = Util.httpGet(urlStr);
			if (retbt != null && retbt.length > 0) {
				String ret = new String(retbt);
				PPLogUtil.i(" GxPay.getUserStatus.ret=" + ret);
				// Only a body of exactly "1" marks VIP; an empty or null body leaves ",0".
				if ("1".equals(ret)) {
					rtn = pkgendfix + ",1";
				}
			}
			return rtn;
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
		// Reached only on exception, and reports not VIP.
		return pkgendfix + ",0";
	}

	public static String isFree(String pkgendfix) {
		String rtn = "0";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Date curDate = new Date(System.currentTimeMillis());
			String dateStr = formatter.format(curDate);
			// yyyyMMdd digits compare as integers in calendar order, so any day before
			// AppActivity.FREETIME returns "1".
			int datei = Integer.parseInt(dateStr);
			if (datei < AppActivity.FREETIME)
				rtn = "1";
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
		return rtn;
	}

	public static void processQrPayResult(final boolean loop) {
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						PPLogUtil.i("processQrResult.times:" + qrQueryTimes);
						String userstatus = GxPay.getUserStatus(pkgEndFix);
						PPLogUtil.i("processQrResult.getUserStatus:" + userstatus);
						// Checks the ending because the result starts with the suffix, such as
						// "a,1".
						if (userstatus.endsWith(",1")) {//获取状态为vip时回调用
							PPLogUtil.i("processQrResult.get status ok");
							DoPayBackJs("1"); //支付成功
						} else {
							// A non-looping call makes a single check and reports "0" when it
							// fails.
							if (!loop) {
								DoPayBackJs("0");
								return;
							}
							// Polling stops only when the counter lands on exactly 0; otherwise it
							// waits 1 s and posts GOPAY_QRCODE, and the handler starts a new poll
							// thread.
							qrQueryTimes--;
							if (qrQueryTimes == 0) {
								PPLogUtil.i("processQrResult.get status failed");
								DoPayBackJs("0");
							} else {
								Thread.sleep(1000);
								Message msg1 = payHandler.obtainMessage();
								msg1.what = GOPAY_QRCODE;
								msg1.sendToTarget();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//dangbeilogo检测 1:显示,0:不显示
	public static String checkDbeiLogo(){
		// Constant "1": the logo is always shown.
		return "1";
	}

	/**
	 * Message code for a status poll, handled by payHandler.
	 */
	private static final int GOPAY_QRCODE = 6003;

	//是否支持华为
	public static int getIsHw() {
		// Always 0.
		return 0;
	}

}
