/*
 * Declares one callback, onSuccess, which is handed a HanziResult.
 */
package com.mibelia.service;

import com.mibelia.pinyin.HanziResult;

public interface WordCallBack {
	void onSuccess(HanziResult result);
}
