/*
 * Gson-mapped root of Vimeo player info, with SerializedName turning snake_case keys into
 * camelCase fields. Progressive file URLs are reached through request, then files, then
 * progressive; video carries the metadata. toString nests the children's toString output, so one
 * call prints the whole tree except Video's owner.
 */
package com.oblavex.app.domain.bean.vimeo;

import com.google.gson.annotations.SerializedName;

public class VimeoVideoInfo {

	@Override
	public String toString() {
		return "VimeoVideoInfo{"
				+ "cdnUrl='" + cdnUrl + '\''
				+ ", vimeoApiUrl='" + vimeoApiUrl + '\''
				+ ", view=" + view
				+ ", request=" + request
				+ ", playerUrl='" + playerUrl + '\''
				+ ", video=" + video
				+ '}';
	}

	@SerializedName(value = "cdn_url")
	public String cdnUrl;

	@SerializedName(value = "vimeo_api_url")
	public String vimeoApiUrl;

	@SerializedName(value = "view")
	public int view;

	@SerializedName(value = "request")
	public Request request;

	@SerializedName(value = "player_url")
	public String playerUrl;

	@SerializedName(value = "video")
	public Video video;

}
