/*
 * Client calls to the Oblavex server, each following the same path. OblavexRequestBuilder turns
 * the arguments into a params map. callWithMapParam from BaseServerConnector sends it under a
 * server method name. KlUtils.getObjectFromJson parses the reply string into a response bean. A
 * "success" status goes to onSuccess2, with the bean or its data field. Any other status goes to
 * onError with the code, then the status twice. Transport errors pass through unchanged.
 */
package com.oblavex.app.domain.rest;

import android.content.Context;

import com.oblavex.app.addeditkloojj.OblavexRequestBuilder;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.bean.BaseResultBean;
import com.oblavex.app.domain.bean.addedit.AddEditResponse;
import com.oblavex.app.domain.bean.addedit.UpdateThumbnailResponse;
import com.oblavex.app.domain.bean.feed.CommentList;
import com.oblavex.app.domain.bean.feed.KlFlagOptions;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.bean.suggestion.HashTagList;
import com.oblavex.app.domain.bean.suggestion.MentionUserList;

import im.delight.android.ddp.ResultListener;

import java.util.List;
import java.util.Map;

public class OblavexApi extends BaseServerConnector {

	final private static String TAG2 = OblavexApi.class.getSimpleName();

	public OblavexApi(Context context) {
		super(context);
	}

	/**
	 * Sends the video params built from oblavexData and, on success, passes only response.data to
	 * the callback, not the whole response.
	 */
	public void generateVKThumbnail(final OblavexData oblavexData, final RestCallback callback) {
		Map<String, Object> params = OblavexRequestBuilder.buildVideoParams(oblavexData);

		callWithMapParam("generateVKThumbnail", params, new ResultListener() {
			@Override
			public void onSuccess(String result) {
				UpdateThumbnailResponse response = KlUtils.getObjectFromJson(result, UpdateThumbnailResponse.class);

				// Calling equals on status means a reply without status throws
				// NullPointerException here instead of reaching onError. The methods that compare
				// with the constant first send such a reply to onError.
				if (response.status.equals("success")) {
					callback.onSuccess2(response.data);
				} else {
					// For a server-side failure the code becomes error, and the status string
					// fills both reason and details.
					callback.onError(response.code, response.status, response.status);
				}
			}

			@Override
			public void onError(String error, String reason, String details) {
				// Only this transport-error path checks the callback for null; the reply path
				// calls it directly, so a callback is needed to receive results.
				if (callback != null)
					callback.onError(error, reason, details);
			}
		});
	}

	/**
	 * The params come from the item id and the mode, and on success the whole KlFlagOptions
	 * response is passed on rather than a data field.
	 */
	public void getFlagOptions(final String _id, final int mode, final RestCallback callback) {
		Map<String, Object> params = OblavexRequestBuilder.buildFlagParams(_id, mode);

		callWithMapParam("getFlagOptions", params, new ResultListener() {
			@Override
			public void onSuccess(String result) {
				KlFlagOptions response = KlUtils.getObjectFromJson(result, KlFlagOptions.class);

				// With the constant first, a missing status goes to onError instead of throwing.
				if ("success".equals(response.status)) {
					callback.onSuccess2(response);
				} else {
					callback.onError(response.code, response.status, response.status);
				}
			}

			@Override
			public void onError(String error, String reason, String details) {
				if (callback != null)
					callback.onError(error, reason, details);
			}
		});
	}

	/**
	 * Builds the report from the mode, the item, a comment and the chosen flag option; success
	 * passes the plain BaseResultBean.
	 */
	public void reportOblavexContent(final String mode, final OblavexData oblavexData, final CommentList.CommentInfo commentInfo, final KlFlagOptions.Option option, final RestCallback callback) {
		Map<String, Object> params = OblavexRequestBuilder.buildReportParams(mode, oblavexData, commentInfo, option);

		callWithMapParam("reportOblavexContent", params, new ResultListener() {
			@Override
			public void onSuccess(String result) {
				BaseResultBean response = KlUtils.getObjectFromJson(result, BaseResultBean.class);

				if ("success".equals(response.status)) {
					callback.onSuccess2(response);
				} else {
					callback.onError(response.code, response.status, response.status);
				}
			}

			@Override
			public void onError(String error, String reason, String details) {
				if (callback != null)
					callback.onError(error, reason, details);
			}
		});
	}

	public void getHashTags(String searchStr, final RestCallback callback) {
		// getHashTags and getUserListEs share buildSearchParams and differ only in the third
		// argument, 7 here and 100 there.
		Map<String, Object> params = OblavexRequestBuilder.buildSearchParams(context, searchStr, 7, 0);

		callWithMapParam("getHashTags", params, new ResultListener() {
			@Override
			public void onSuccess(String result) {
				HashTagList response = KlUtils.getObjectFromJson(result, HashTagList.class);

				if (response.status.equals("success")) {
					List<HashTagList.HashTag> tagList = response.data;
					// Each tag is prefixed in place, so "travel" becomes "#travel", and the parsed
					// list itself is handed on. An empty list passes through unchanged, while a
					// null data list throws NullPointerException in this loop.
					for (HashTagList.HashTag ht : tagList) {
						ht.tag = "#" + ht.tag;
					}
					callback.onSuccess2(tagList);
				} else {
					callback.onError(response.code, response.status, response.status);
				}
			}

			@Override
			public void onError(String error, String reason, String details) {
				if (callback != null)
					callback.onError(error, reason, details);
			}
		});
	}

	/**
	 * Sends the mode and the array of ids, and passes the BaseResultBean on success.
	 */
	public void deleteVideoOblavex(final String mode, final String[] kloojId, final RestCallback callback) {
		Map<String, Object> params = OblavexRequestBuilder.buildDeleteParams(mode, kloojId);

		callWithMapParam("deleteVideoOblavex", params, new ResultListener() {
			@Override
			public void onSuccess(String result) {
				BaseResultBean response = KlUtils.getObjectFromJson(result, BaseResultBean.class);

				if ("success".equals(response.status)) {
					callback.onSuccess2(response);
				} else {
					callback.onError(response.code, response.status, response.status);
				}
			}

			@Override
			public void onError(String error, String reason, String details) {
				if (callback != null)
					callback.onError(error, reason, details);
			}
		});
	}

	/**
	 * Whichever branch runs, the reply is handled the same way, and AddEditResponse.data goes to
	 * the callback on success.
	 */
	public void saveOblavex(boolean edit, final OblavexData kData,
						   final List<String> hashTagList,
						   final List<String> mentionUserIdList,
						   final Map<String, Object> updatedFields,
						   final RestCallback callback) {
		String method;
		Map<String, Object> params;
		// Edit calls updateOblavex and adds updatedFields to the built params; add calls addOblavex
		// and ignores updatedFields.
		if (edit) {
			method = "updateOblavex";
			params = OblavexRequestBuilder.buildEditParams(context, kData, hashTagList, mentionUserIdList);
			// Put after the builder, so this value replaces any updatedFields entry the builder
			// may have set.
			params.put("updatedFields", updatedFields);
		} else {
			method = "addOblavex";
			params = OblavexRequestBuilder.buildAddParams(context, kData, hashTagList, mentionUserIdList);
		}

		callWithMapParam(method, params, new ResultListener() {
			@Override
			public void onSuccess(String result) {
				AddEditResponse response = KlUtils.getObjectFromJson(result, AddEditResponse.class);

				if (response.status.equals("success")) {
					callback.onSuccess2(response.data);
				} else {
					callback.onError(response.code, response.status, response.status);
				}
			}

			@Override
			public void onError(String error, String reason, String details) {
				if (callback != null)
					callback.onError(error, reason, details);
			}
		});
	}

	/**
	 * Searches users through getUserListEs and passes MentionUserList.data on success.
	 */
	public void getUserListEs(String searchStr, final RestCallback callback) {
		Map<String, Object> params = OblavexRequestBuilder.buildSearchParams(context, searchStr, 100, 0);

		callWithMapParam("getUserListEs", params, new ResultListener() {
			@Override
			public void onSuccess(String result) {

				MentionUserList response = KlUtils.getObjectFromJson(result, MentionUserList.class);

				if (response.status.equals("success")) {
					callback.onSuccess2(response.data);
				} else {
					callback.onError(response.code, response.status, response.status);
				}
			}

			@Override
			public void onError(String error, String reason, String details) {
				if (callback != null)
					callback.onError(error, reason, details);
			}
		});
	}

}
