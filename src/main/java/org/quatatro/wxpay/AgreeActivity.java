/*
 * Pure static state with no screen of its own; OPER_TYPE stores the enum's numbers, not the enum.
 */
package org.quatatro.wxpay;

/**
 * What GxPay reads of the agreement step: whether the agreement was taken, and which operation
 * (login or pay) waits for it.
 */
public class AgreeActivity {
    public enum ENUM_OPER_TYPE {
        OP_NULL(0),
        OP_LOGIN(1),
        OP_PAY(2);

        private final int numVal;

        ENUM_OPER_TYPE(int numVal) {
            this.numVal = numVal;
        }

        public int getNumVal() {
            return numVal;
        }
    }

    public static boolean isReceiveXieYi = false;
    /**
     * Starts at 0 (OP_NULL); compare it against getNumVal() of a constant.
     */
    public static int OPER_TYPE = ENUM_OPER_TYPE.OP_NULL.getNumVal();
}
