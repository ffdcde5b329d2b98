/*
 * Shows one help entry: the strings in the "question" and "answer" intent extras fill two text
 * views under a fixed title. The return icon is the only click handled, and it closes the screen.
 * Baidu statistics are told of each resume and pause.
 */
package com.weldera.jincaopan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;

/**
 * 帮助详情页面
 */
public class HelpDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_detail);
		((TextView) findViewById(R.id.tv_second_title)).setText("常见问题");
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		
		Intent intent = getIntent();
		// An absent extra gives null, which TextView shows as empty text.
		String question = intent.getStringExtra("question");
		String answer = intent.getStringExtra("answer");
		
		TextView tvQuestion = (TextView) findViewById(R.id.tv_help_detail_question);
		TextView tvAnswer = (TextView) findViewById(R.id.tv_help_detail_answer);
		
		tvQuestion.setText(question);
		tvAnswer.setText(answer);
	}
	
	@Override
	void click(View v) {
		switch (v.getId()) {
		case R.id.iv_second_return:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {  
	    StatService.onResume(this);
	    super.onResume();  
	}  
	@Override  
	protected void onPause() {  
	    StatService.onPause(this);  
	    super.onPause();  
	}  
}
