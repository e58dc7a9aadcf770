/*
 * Receives a request's result: raw JSON text on success, or the exception raised on failure.
 */
package com.sollario.hgpen.api;

public interface ApiCallback{
	void onSuccess(String json);
	
	void onFailure(Exception ex);
}
