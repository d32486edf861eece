package org.cocos2dx.javascript.pay;

import org.quatatro.wxpay.HttpUtils;

final class GxPay$5 extends Thread{
    String payOkData;
    public void run() {

        HttpUtils.submitPostData("https://api.example/user_login.jsp?Action=payok",payOkData);

    }

}
