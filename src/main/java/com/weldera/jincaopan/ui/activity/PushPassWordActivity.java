/*
 * Sets a new password as the last step of password recovery. It takes from the intent the map
 * already used for verification and checks the two entries when the button is tapped. Then it adds
 * the password to that map and posts it with FragetPassWord. On success it also closes
 * FindPassWordActivity if its static reference is set, so the user lands back on the login screen.
 * On failure it keeps this screen open and shows the task's message.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.FragetPassWord;

import java.util.HashMap;

/**
 * 找回密码第二步：实名校验通过后设置新密码。"map"里是FindPassWordActivity校验用的phone、idcard、truename，
 * 加上"password"再提交一次即设置新密码，成功后回到登录界面。
 */
public class PushPassWordActivity extends Activity {
    private EditText enter_pass_word, enter_pass_word_again;
    private Button post_pass_word;
    /**
     * Received as a Serializable extra; postPassWord adds "password" to this same map before
     * sending it.
     */
    private HashMap<String, String> map;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postpasswordmsg);
        map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
        TextView title_text = (TextView) findViewById(R.id.tv_second_title);
        ImageView back = (ImageView) findViewById(R.id.iv_second_return);
        enter_pass_word = (EditText) findViewById(R.id.enter_pass_word);
        enter_pass_word_again = (EditText) findViewById(R.id.enter_pass_word_again);
        post_pass_word = (Button) findViewById(R.id.post_pass_word);
        title_text.setText("设置新密码");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        post_pass_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = enter_pass_word.getText().toString();
                // 与注册时一样，密码至少6位
                if (password.length() < 6) {
                    Toast.makeText(getApplicationContext(), "请输入6位以上的新密码", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(enter_pass_word_again.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    postPassWord(password);
                }
            }
        });
    }

    private void postPassWord(String password) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在提交...");
        dialog.show();
        // Put just before the request, so a retry after a failure overwrites the earlier password
        // in the map.
        map.put("password", password);
        new FragetPassWord(map, new BaseTask.Listener() {

            @Override
            public void doSuccess(Object obj) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "密码设置成功，请使用新密码登录", Toast.LENGTH_SHORT).show();
                // 关闭实名校验界面，回到输入登录密码界面
                if (FindPassWordActivity.activity != null) {
                    FindPassWordActivity.activity.finish();
                }
                finish();
            }

            @Override
            public void doFail(Object obj) {
                dialog.dismiss();
                // obj.toString() requires doFail to receive a non-null value.
                Toast.makeText(getApplicationContext(), obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }).post();
    }
}
