// Stand-in for the Baidu navigation SDK's key-check listener (never registered by the app).
package com.baidu.navisdk.util.verify;

public interface BNKeyVerifyListener {

	void onVerifySucc();

	void onVerifyFailed(int errorCode, String errorMessage);
}
