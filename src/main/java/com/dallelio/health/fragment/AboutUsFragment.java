/*
 * Shows the about screen and turns taps on its contact rows into outside intents. onViewCreated
 * wires each of five rows to a public handler. The email and website handlers build their intents
 * from string resources. The two chat handlers first check that the package in QQ_PKG_NAME is
 * installed; when it is not, they show a dialog that can send the user to that package's market
 * listing instead.
 */
package com.dallelio.health.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallelio.easy.core.fragment.BaseFragment;
import com.dallelio.easy.core.utils.SystemUtils;
import com.dallelio.health.R;

public class AboutUsFragment extends BaseFragment {

    /**
     * Checked by qqClick and qqQunClick before they fire their intents; installQQ's market link
     * names the same package.
     */
    public static final String QQ_PKG_NAME = "com.tencent.mobileqq";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_about_us, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The rows are looked up only here, once the inflated view exists.
        super.onViewCreated(view, savedInstanceState);

        // Each listener just forwards to the matching public handler, and no handler reads the
        // view it is given, so they can also be called directly.
        findView(R.id.email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsFragment.this.emailClick(v);
            }
        });
        findView(R.id.qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsFragment.this.qqClick(v);
            }
        });
        findView(R.id.qq_qun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsFragment.this.qqQunClick(v);
            }
        });
        findView(R.id.weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsFragment.this.weixinClick(v);
            }
        });
        findView(R.id.website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsFragment.this.websiteClick(v);
            }
        });
    }

    public void weixinClick(View view) {
    }

    public void qqQunClick(View view) {
        // When the package is missing, the group link is not opened and the install prompt is
        // shown instead.
        boolean installed = SystemUtils.isPkgInstalled(getBaseContext(), QQ_PKG_NAME);
        if (installed) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://jq.qq.com/?_wv=1027&k=W7D2OY"));
            startActivity(intent);
        } else {
            installQQAlert();
        }
    }

    /**
     * Both buttons dismiss the dialog, and only the positive one goes on to installQQ. The dialog
     * is built on getActivity(), so this must run while the fragment is attached.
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
                }).show();
    }

    private void installQQ() {
        // The store listing opens through a chooser titled by settings_market, so the user picks
        // which app handles the market: link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.tencent.mobileqq"));
        startActivity(Intent.createChooser(intent, getString(R.string.settings_market)));
    }

    public void qqClick(View view) {
        boolean installed = SystemUtils.isPkgInstalled(getBaseContext(), QQ_PKG_NAME);
        if (installed) {
            // The number from the qq string resource goes in as the uin parameter of the chat
            // link.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + getString(R.string.qq);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            installQQAlert();
        }
    }

    public void emailClick(View view) {
        // ACTION_SENDTO with a mailto: URI limits the choice to mail apps, and the subject and
        // body come from string resources.
        Uri uriEmail = Uri.parse("mailto:" + getString(R.string.support_email));
        Intent intent = new Intent(Intent.ACTION_SENDTO, uriEmail);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_text));
        startActivity(Intent.createChooser(intent, getString(R.string.settings_email)));
    }

    public void websiteClick(View view) {
        String path = getString(R.string.website);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://" + path));
        startActivity(intent);
    }
}
