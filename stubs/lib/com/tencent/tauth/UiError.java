/*
 * Stand-in for the Tencent Open SDK's UiError (QQ sign-in): the error handed to
 * IUiListener.onError. The stand-in never makes one.
 */
package com.tencent.tauth;

public class UiError {
}
