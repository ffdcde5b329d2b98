package com.weldera.jincaopan.net;

import android.util.Base64;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.stroe.UserSetting;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 上传头像
 * <p>method: jin.users.avatar (sent with post())</p>
 * <p>params: auth_token, avatar (the picture file's bytes, base64 without line breaks), api_sig =
 * MD5 of the secret and the keys in alphabetical order (api_key, auth_token, avatar, method). A
 * file that can't be read is sent without avatar.</p>
 * <p>answer: url, the address the server keeps the picture at; it is stored as the user's photo
 * (UserSetting.putUserPhoto) and handed to the listener.</p>
 */
public class PutPhtoTask extends BaseTask {
	String mFile;
	String mAvatar;

	public PutPhtoTask(String file, Listener listener) {
		mFile = file;
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams param) {
		// The file is read when the request is built and is held whole in memory. getMd5 then
		// reads mAvatar, so this must come first.
		try {
			mAvatar = Base64.encodeToString(readFile(mFile), Base64.NO_WRAP);
		} catch (IOException e) {
			mAvatar = null;
		}
		param.put("auth_token", MyApp.auth_token);
		param.put("avatar", mAvatar);
		param.put("api_sig", getMd5());
	}

	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		// An empty file gives "", not null, so avatar is sent and signed with an empty value.
		return out.toByteArray();
	}

	String getMd5() {
		String md5 = "YOUR_API_SECRET" + "api_key" + "YOUR_API_KEY" + "auth_token" + MyApp.auth_token
				+ (mAvatar == null ? "" : "avatar" + mAvatar) + "method" + getMethod();
		return MD5(md5);
	}

	@Override
	String getMethod() {
		return "jin.users.avatar";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		// A missing url throws, and nothing is stored or passed on.
		String url = result.getString("url");
		UserSetting.putUserPhoto(url);
		if (mListener != null) {
			mListener.doSuccess(url);
		}
	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		if (mListener != null) {
			mListener.doFail(strMsg);
		}
	}

	@Override
	void doCancel() {

	}

	@Override
	void updateUI(long count, long current) {

	}

}
