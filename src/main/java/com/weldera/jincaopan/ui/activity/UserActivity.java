/*
 * Lets the user change the nickname and the profile photo. The nickname path checks the text
 * field, sends it with UserEditNameTask and stores it locally on success. The photo path runs
 * through startActivityForResult in stages: a chooser dialog picks gallery or camera, both feed a
 * square crop, and the cropped bitmap is saved to a cache file and uploaded with PutPhtoTask. The
 * fields filename and mFile carry the target path across these stages, and fb redraws the photo
 * from UserSetting on each resume and after a successful upload.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.PutPhtoTask;
import com.weldera.jincaopan.net.UserEditNameTask;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.ui.view.RoundedCornerBitmap;
import com.weldera.jincaopan.utils.BitmapTools;
import com.weldera.jincaopan.utils.FileReadeWrite;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import net.tsz.afinal.FinalBitmap;

/**
 * 设置个人信息
 * 
 */
public class UserActivity extends BaseActivity {
	EditText mETnickName;
	RoundedCornerBitmap mIVphoto;
	/**头像缓存文件名**/
	String filename;
	/**头像存储完成地址**/
	String mFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		mETnickName=(EditText) findViewById(R.id.et_user_nickname);
		mIVphoto=(RoundedCornerBitmap) findViewById(R.id.iv_photo);
		findViewById(R.id.tv_user_nickname_next).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_second_title)).setText("设置个人信息");
		// Prefills the field when the caller passes the current nickname. Without the extra, the
		// field keeps its layout text.
		String nickname=getIntent().getStringExtra("nickname");
		if (nickname!=null) {
			mETnickName.setText(nickname);
		}
		mIVphoto.setOnClickListener(listener);
		// fb must be created here, before onResume first uses it to draw the photo.
		fb=FinalBitmap.create(this);
	}

	@Override
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_user_nickname_next:
			editNickName();
			break;
		case R.id.iv_second_return:
			finish();
			break;
		default:
			break;
		}
	}
	/**更换昵称 */
	private void editNickName(){
		// Only an empty field is rejected. A string of spaces passes and is sent as it is.
		if (mETnickName.getText().length()==0) {
			Toast.makeText(UserActivity.this, "昵称不能为空", Toast.LENGTH_LONG).show();
		}else {
			final ProgressDialog dialog=new ProgressDialog(this);
			dialog.setMessage("正在修改...");
			dialog.show();
			final String nickName=mETnickName.getText().toString();
			UserEditNameTask task=new UserEditNameTask(nickName, new BaseTask.Listener() {
				
				@Override
				public void doSuccess(Object object) {
					
					// The new name is written both to the in-memory MyApp.nickName and to
					// UserSetting, then the activity closes. On failure it stays open so the user
					// can retry.
					MyApp.nickName=nickName;
				UserSetting.putNickname(nickName);
				dialog.dismiss();
				Toast.makeText(UserActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				finish();
				}
				
				@Override
				public void doFail(Object object) {
					dialog.dismiss();
					Toast.makeText(UserActivity.this, "修改失败", Toast.LENGTH_LONG).show();
				}
			});
			task.get();
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    Log.e("requestCode","requestCode==="+requestCode);
	    // Request codes: 1 gallery pick, 2 camera capture, 3 crop result. Codes 1 and 2 both lead
	    // into the crop step, which returns as 3. A cancelled capture (2) goes no further, as
	    // the camera wrote nothing.
	    switch(requestCode){
		 case 1:
			 if (data != null && data.getData()!=null) {
				 startPhotoZoom(data.getData());
			}
			 break;
		 case 2:
			 if (resultCode != RESULT_OK) break;
			 // mFile is the same path handed to the camera as its output file in ShowPickDialog,
			 // so the captured image is read back from it.
			 File temp = new File(mFile);
			 startPhotoZoom(Uri.fromFile(temp));
			 break;
	     case 3: //取得裁剪后的图片
	    	 if(data != null){
	    	//放弃裁剪时返回的data可能为null
	    	 setPicToView(data);
	    	 }else {
	 			Log.e("data", "data==null");
	 		}
	    	 break;
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 */
	public String  getPhotoFileName() {
	    // The pattern gives 14 digits, so with the .jpg suffix the name is 18 characters. Two
	    // picks within one second get the same name.
	    Date date = new Date(System.currentTimeMillis());
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	    return dateFormat.format(date)+".jpg";
	}
	FinalBitmap fb;
	@Override
	protected void onResume() {
		// Runs on every resume, including the return from the crop or gallery activity. The
		// bundled default image is passed as the fallback bitmap.
		fb.display(mIVphoto, UserSetting.getUserPhto(), ((BitmapDrawable)getResources().getDrawable(R.drawable.user_defaut)).getBitmap());
		StatService.onResume(this);  
		super.onResume();
	}
	@Override
	protected void onPause() {
		 StatService.onPause(this);  
		super.onPause();
	}
	/*************** 弹出对话框                 **********************/
	/** 监听点击事件 **/
	// 点击
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			ShowPickDialog();
		}

	};

	/** 选择获取来源事件 **/
	private void ShowPickDialog() {
		final AlertDialog aDialog = new AlertDialog.Builder(this).show();
		aDialog.getWindow().setContentView(R.layout.activity_dialog);
		Button button1 = (Button) aDialog.getWindow().findViewById(
				R.id.dialog_button1);
		// A fresh name and path are computed each time the dialog opens, before either source is
		// chosen, so mFile is ready when a later result arrives.
		filename=getPhotoFileName();
		mFile=FileReadeWrite.isCacheFileIsExit(getApplicationContext(),"/jincaopan/cache")+"/"+filename;
		button1.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				aDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 1);
			}
		});
		Button button2 = (Button) aDialog.getWindow().findViewById(
				R.id.dialog_button2);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				aDialog.dismiss();
				// 系统常量， 启动相机拍照
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(FileReadeWrite.isCacheFileIsExit(getApplicationContext(),"/jincaopan/cache"), filename)));
				// The camera output path is built from the same directory and filename as mFile,
				// which lets request code 2 read the capture back from mFile.
				startActivityForResult(intent, 2);
			}
		});
		
		Button button3 = (Button) aDialog.getWindow().findViewById(
				R.id.dialog_button3);
		button3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				aDialog.cancel();
			}
		});

	}
	/*************** 弹出对话框                 **********************/
	
	/*****************剪切图片^**********************/
	/**
	 * 裁剪图片方法实现
	 * @param uri
	 */
	/**
	 * 提供一个设置图片宽高的方法
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The output side is 40 percent of the screen width; for example, a screen 1080 pixels
		// wide gives a 432 by 432 crop.
		int w=(int)(dm.widthPixels*0.4);
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    // crop为true是设置在开启的intent中设置显示的view可以剪裁
	    intent.putExtra("crop", "true");
	 
	    // aspectX aspectY 是宽高的比例，这里设置正方形
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	 
	    //设置要裁剪的宽高
	    intent.putExtra("outputX", w);
	    intent.putExtra("outputY", w);
	    // return-data asks the crop activity to put the bitmap in the result extras, which
	    // setPicToView reads as "data" instead of from a file.
	    intent.putExtra("return-data", true);
	    startActivityForResult(intent, 3);
	}
	/**
	 * 保存裁剪之后的图片数据
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
	    // No extras means no cropped bitmap came back, which is reported with the toast in the
	    // else branch.
	    Bundle extras = picdata.getExtras();
	    if (extras != null) {
	    	Log.e("setPicToView", "执行存储加载到控件");
	        Bitmap photo = extras.getParcelable("data");
	        Log.e("photo", "photo==="+photo);
	        try {
				// If saving fails, nothing is sent and the upload is reported as failed.
				BitmapTools.saveBitmap(mFile,photo);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				return;
			}
	       // The dialog is shown after post, and both listener branches dismiss it.
	       final ProgressDialog mDialog=new ProgressDialog(this);
	       mDialog.setMessage("正在提交数据...");
	    	PutPhtoTask task=new PutPhtoTask(mFile, new BaseTask.Listener() {
				
				@Override
				public void doSuccess(Object object) {
					Toast.makeText(UserActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					// Redraws from UserSetting rather than from the local file, so the view shows
					// whatever photo reference the stored setting now holds.
					fb.display(mIVphoto, UserSetting.getUserPhto(), ((BitmapDrawable)getResources().getDrawable(R.drawable.user_defaut)).getBitmap());
					mDialog.dismiss();
					
				}
				
				@Override
				public void doFail(Object object) {
					Toast.makeText(UserActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					mDialog.dismiss();
				}
			});
	   	task.post();
		 mDialog.show();
	      
	    }else {
	    	Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
		}
	}

	/*****************剪切图片v**********************/
	
}
