/*
 * Result contract for server calls. onSuccess2 takes an untyped payload that receivers cast, and
 * onError takes three strings.
 */
package com.oblavex.app.domain.rest;

public interface RestCallback {

	void onSuccess2(Object dataObject);

	void onError(String error, String reason, String details);

}
