package org.cocos2dx.javascript.pay;

import com.pp.sdk.PPLogUtil;

import org.quatatro.wxpay.CommPay;
import org.quatatro.wxpay.HttpUtils;

final class GxPay$4 extends Thread{
    String requestId;
    String orderId;
    public void run() {
        try {
            String deviceID = CommPay.getDeviceID();
            String data = "{ requestid:'"+requestId+"'";
            data += " ,deviceid:'"+deviceID+"'";
            data += " ,orderid:'"+orderId+"'";
            data += "}";
            PPLogUtil.i("game pay: DoPayQry="+data);
            String rtn = HttpUtils.submitPostData("https://api.example/user_login.jsp?Action=payqry",data);
            if("1".equals(rtn)){
                GxPay.DoPayBackJs("1"); //支付成功
            }else{
                GxPay.DoPayBackJs("0");
            }

        } catch (Exception e) {
            PPLogUtil.e("Gxpay.err:"+e.getMessage());
        }

    }

}
