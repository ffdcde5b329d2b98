/*
 * Stand-in for the Tencent Open SDK's IUiListener (QQ sign-in): the answer to Tencent.login.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
