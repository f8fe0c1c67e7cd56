/*
 * Lets the user edit a text message and stores it in shared preferences. onCreate wires up the
 * input field and a back image, and hands the field to CheckVip. doClick handles the confirm
 * button: it refuses empty input, and otherwise writes the text under both the "msg" and "text"
 * keys, returns RESULT_OK and closes.
 */
package com.telnevio.lost.guajimessage.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telnevio.lost.guajimessage.R;
import com.telnevio.lost.guajimessage.payutil.CheckVip;
import com.telnevio.lost.guajimessage.util.SharedPreferenceHelper;

public class ContentActivity extends AppCompatActivity{
    private EditText et_content;
    private ImageView imageView;
    private SharedPreferences spf;
    private CheckVip checkVip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conten);
        et_content = (EditText) findViewById(R.id.et_content);
        SharedPreferenceHelper helper = new SharedPreferenceHelper(this);
        spf = helper.getInstence();
        checkVip = new CheckVip(this);
        checkVip.doCheckMsg(et_content);
        imageView = (ImageView) findViewById(R.id.iv_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Bound to views from the layout, since no listener is set here. Only the confirm button is
     * handled, and other ids fall through with no effect.
     */
    public void doClick(View v){
        switch (v.getId()){
            case R.id.btn_sure:
                String msg = et_content.getText().toString();
                // Empty input only shows a toast and keeps the screen open, so nothing is saved.
                if(msg.equals("")){
                    Toast.makeText(this,"请您输入内容先!",Toast.LENGTH_SHORT).show();

                }else {
                    SharedPreferences.Editor edit = spf.edit();
                    if (msg.equals("") || msg == null) {
                         msg = "您好，感谢您的致电，我们将竭诚为您服务。";
                    }
                    edit.putString("msg", msg);
                    edit.putString("text", msg);
                    // commit writes synchronously, so the values are stored before the result is
                    // returned and the activity finishes.
                    edit.commit();
                    Intent intent = new Intent();
                    // The intent carries no extras, so the caller has to read the new text back
                    // from the preferences.
                    setResult(RESULT_OK, intent);//返回修改的内容
                    Toast.makeText(this,"您编辑的内容已保存",Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }
}
