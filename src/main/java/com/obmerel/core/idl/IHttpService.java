/*
 * Defines the request contract: get a request from the service, add form parameters, then send it
 * to a url with a listener for the outcome.
 */
package com.obmerel.core.idl;

public interface IHttpService {
	IHttpRequest createHttpRequest();

	public interface IHttpRequest {
		void addFixedParam(String key, String value);

		/**
		 * Asynchronous; the event (may be null) is called on the main thread.
		 */
		void requestUrl(String url, String s, int n, IHttpRequestEvent event);
	}

	public interface IHttpRequestEvent {
		void onHttpRequestSucc(String respContent);

		/**
		 * In CHttpService, errorCode is the HTTP status, or -1 when no reply came.
		 */
		void onHttpRequestFail(int errorCode);
	}
}
