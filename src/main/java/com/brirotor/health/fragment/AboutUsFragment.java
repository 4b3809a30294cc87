/*
 * Inflates the about-us layout and wires its contact rows to outgoing intents. These open an email
 * chooser, a QQ chat, a QQ group link and the website in a browser. The QQ chat and group actions
 * first check that the QQ package is installed. If it is missing, they show a dialog that can open
 * its app-store listing. Two taps on the logo within 500 ms show the MiPush registration id in a
 * Snackbar and write it to Logcat.
 */
package com.brirotor.health.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirotor.health.R;
import com.dallelio.easy.core.fragment.BaseFragment;
import com.dallelio.easy.core.utils.SystemUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

public class AboutUsFragment extends BaseFragment {

    public static final String QQ_PKG_NAME = "com.tencent.mobileqq";

    /**
     * Holds the uptime in milliseconds of the last two logo taps, oldest at index 0. It starts as
     * zeros.
     */
    private long[] logoHits = new long[2];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_about_us, container, false);
        
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailClick(v);
            }
        });
        findView(R.id.qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqClick(v);
            }
        });
        findView(R.id.qq_qun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqQunClick(v);
            }
        });
        findView(R.id.weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinClick(v);
            }
        });
        findView(R.id.website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                websiteClick(v);
            }
        });
        findView(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogoClick(v);
            }
        });
    }

    private void onLogoClick(View v) {
        // Shifts the window left by one, dropping the oldest tap, then stores the newest at the
        // end. Taps at 1000 and 1300 give [1000, 1300], and 1000 >= 1300 - 500 = 800, so the id is
        // shown. A second tap at 1600 instead gives 1000 >= 1100, which is false.
        System.arraycopy(logoHits, 1, logoHits, 0, logoHits.length - 1);
        logoHits[logoHits.length - 1] = SystemClock.uptimeMillis();
        if (logoHits[0] >= (SystemClock.uptimeMillis() - 500)) {
            // LENGTH_INDEFINITE keeps the Snackbar visible until it is dismissed or replaced.
            Snackbar.make(v, "RegId:" + MiPushClient.getRegId(getContext()), Snackbar.LENGTH_INDEFINITE)
                    .show();
            Log.d("MiPush", "RegId:" + MiPushClient.getRegId(getContext()));
        }
    }

    public void weixinClick(View view) {

    }

    public void qqQunClick(View view) {
        // The group link opens through a plain VIEW intent only when QQ is present. Otherwise the
        // install dialog appears.
        if(SystemUtils.isPkgInstalled(getBaseContext(), QQ_PKG_NAME)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://jq.qq.com/?_wv=1027&k=W7D2OY"));
            startActivity(intent);
        }else{
            installQQAlert();
        }
    }

    /**
     * Asks whether to install QQ now. The positive button dismisses the dialog and opens the store
     * listing. The negative button only dismisses.
     */
    private void installQQAlert() {
        new AlertDialog.Builder(getActivity())
                .setTitle("应用更新")
                .setMessage("没有安装QQ，现在安装吗？")
                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        installQQ();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void installQQ() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.tencent.mobileqq"));
        startActivity(Intent.createChooser(intent, getString(R.string.settings_market)));
    }

    public void qqClick(View view) {
        if(SystemUtils.isPkgInstalled(getBaseContext(), QQ_PKG_NAME)) {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + getString(R.string.qq);//uin是发送过去的qq号码
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }else{
            installQQAlert();
        }

    }

    public void emailClick(View view) {
        Uri uriEmail = Uri.parse("mailto:" + getString(R.string.support_email));
        // ACTION_SENDTO with a mailto: URI limits the targets to email apps. The subject and body
        // extras prefill the message.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uriEmail);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_text));

        startActivity(Intent.createChooser(intent, getString(R.string.settings_email)));
    }

    public void websiteClick(View view) {
        String url = getString(R.string.website);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://" + url));
        startActivity(intent);
    }
}
