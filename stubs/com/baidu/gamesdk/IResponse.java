// Stand-in for the channel SDK's callback type: the SDK answers each call with a result code,
// a description and the call's extra data.
package com.baidu.gamesdk;

public interface IResponse<T> {
	void onResponse(int resultCode, String resultDesc, T extraData);
}
