/*
 * Real-name check for password recovery: the user enters a name and an ID card number, which are
 * sent through FragetPassWord together with the phone number from the launching intent. A reply
 * whose status is not "fail" opens PushPassWordActivity with the same map, so the next screen
 * receives phone, idcard and truename together.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassWordActivity extends Activity {
    private EditText find_pass_word_name,find_pass_word_shenfenzheng;
    private Button find_pass_word_sure;
    private TextView title_text;
    private ImageView back;
    private String phone;
    private String name;
    private String shenfenzheng;
    /**
     * Assigned the current instance in onCreate.
     */
    public static Activity  activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pass_word);
        // Read once at creation. A missing extra leaves phone null, and that null goes into the
        // request map.
        phone = getIntent().getStringExtra("phone");
        activity=this;
        init();
    }
    private void init() {
        find_pass_word_name = (EditText)findViewById(R.id.find_pass_word_name);
        find_pass_word_shenfenzheng = (EditText)findViewById(R.id.find_pass_word_shenfenzheng);
        find_pass_word_sure = (Button)findViewById(R.id.find_pass_word_sure);
        title_text = (TextView) findViewById(R.id.tv_second_title);
        back = (ImageView) findViewById(R.id.iv_second_return);
        title_text.setText("实名校验");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        find_pass_word_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked in order, name first. Only an empty string is rejected,
                // so input made only of spaces passes.
                if(find_pass_word_name.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
                }else{
                    name = find_pass_word_name.getText().toString();
                    if(find_pass_word_shenfenzheng.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(), "请输入身份证", Toast.LENGTH_SHORT).show();
                    }else{
                        shenfenzheng = find_pass_word_shenfenzheng.getText().toString();
                        // These keys are the field names handed to FragetPassWord and later
                        // forwarded to the next screen.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("phone", phone);
                        map.put("idcard", shenfenzheng);
                        map.put("truename", name);
                        getPhonePassWord(map);
                    }
                }
                
                
            }
        });
    }
    protected void getPhonePassWord(final HashMap<String, String> map) {
        FragetPassWord task = new FragetPassWord(map, new BaseTask.Listener() {

            @Override
            public void doSuccess(Object obj) {
                try {
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    String status = jsonObject.getString("status");
                    
                    // Only the exact status "fail" is refused, and any other value opens the next
                    // screen.
                    if(status.equals("fail")){
                        Toast.makeText(getApplicationContext(), "请输入与该账户绑定的身份信息。", Toast.LENGTH_SHORT).show();
                    }else{
                        Intent it  = new Intent(FindPassWordActivity.this,PushPassWordActivity.class);
                        // HashMap is Serializable, so the whole map travels as one intent extra.
                        it.putExtra("map",map);
                        startActivity(it);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or has no status is only logged, and the user sees
                    // no message.
                    e.printStackTrace();
                }
                
            }

            @Override
            public void doFail(Object obj) {
                Log.e("obj====", obj.toString());
                // The failure object's text is shown to the user as it is.
                Toast.makeText(getApplicationContext(), obj.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        task.post();
       
    }
}
