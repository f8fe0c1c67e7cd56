/*
 * Shows the current auto-reply text in a label under a banner ad, and opens ContentActivity so the
 * user can edit that text. The text is read from preferences under the key "text", with a fixed
 * greeting as the fallback. It is then passed, together with the label, to
 * CheckVip.doCheckContent. The same read-and-display step runs when the view is created, after an
 * OK result from the editor, and on every resume, so the label follows whatever the preferences
 * hold.
 */
package com.telnevio.lost.guajimessage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.telnevio.lost.guajimessage.R;
import com.telnevio.lost.guajimessage.activity.ContentActivity;
import com.telnevio.lost.guajimessage.payutil.CheckVip;
import com.telnevio.lost.guajimessage.util.SharedPreferenceHelper;

/**
 * Desc:编辑自动回复短信内容Fragment
 */

public class EditFragment extends Fragment {
    private Button btn_edit;
    private FrameLayout fl_ad;
    /**
     * Request code that links startActivityForResult to the check in onActivityResult; any value
     * works as long as both places use this field.
     */
    private static int CODE = 0x11;
    private BannerView ad;
    private TextView tv_msg;
    private SharedPreferenceHelper helper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit, container, false);
        btn_edit = (Button) view.findViewById(R.id.btn_edit);
        fl_ad = (FrameLayout) view.findViewById(R.id.fl_ad_edit);
        ad = new BannerView(getActivity(), ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
        // Both callbacks are empty, so a failed ad request changes nothing on screen and the
        // container stays in the layout either way.
        ad.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(int i) {

            }

            @Override
            public void onADReceiv() {

            }
        });
        fl_ad.addView(ad);
        ad.loadAD();// 发起广告请求，收到广告数据后会展示数据
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ContentActivity.class);
                startActivityForResult(intent, CODE);
            }
        });
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        // helper is created only here and reused by onActivityResult and onResume, so both of
        // those rely on onCreateView having run first.
        helper = new SharedPreferenceHelper(getContext());
        String text = helper.getInstence().getString("text", "您好，感谢您的致电，我们将竭诚为您服务。");
        new CheckVip(getActivity()).doCheckContent(text, tv_msg);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit or any other request code is ignored here; the label is still refreshed
        // by the next onResume.
        if (requestCode == CODE && resultCode == Activity.RESULT_OK) {
            String text = helper.getInstence().getString("text", "您好，感谢您的致电，我们将竭诚为您服务。");
            new CheckVip(getActivity()).doCheckContent(text, tv_msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the editor also resumes this fragment, so after an OK result the label is
        // set twice: once here and once in onActivityResult.
        String text = helper.getInstence().getString("text", "您好，感谢您的致电，我们将竭诚为您服务。");
        new CheckVip(getActivity()).doCheckContent(text, tv_msg);
        Log.d("MBD", "onResume: " + text);
    }
}
