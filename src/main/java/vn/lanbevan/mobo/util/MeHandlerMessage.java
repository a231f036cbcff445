/*
 * Plain holder for a request string, its result and a callback.
 */
package vn.lanbevan.mobo.util;

import vn.lanbevan.sdk.lib.ResultListener;

class MeHandlerMessage {
	String request;
	String result;
	ResultListener<String> callBack;
}
