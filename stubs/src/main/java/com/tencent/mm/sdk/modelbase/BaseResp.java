// Stand-in for the WeChat SDK's BaseResp: WeChat's answer, carried to the app's WXEntryActivity in Intent extras (toBundle/fromBundle).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_TYPE = "wx_type";

    public int errCode;
    public String transaction;

    /** The kind of answer, saved under KEY_TYPE so that IWXAPI.handleIntent can rebuild it. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt("wx_errCode", errCode);
        bundle.putString("wx_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_errCode");
        transaction = bundle.getString("wx_transaction");
    }
}
