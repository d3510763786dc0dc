/*
 * One progressive video file in Vimeo player data, a URL with its quality label; toString shows
 * both in quotes.
 */
package com.oblavex.app.domain.bean.vimeo;

import com.google.gson.annotations.SerializedName;

public class Progressive {

	@SerializedName(value = "url")
	public String url;
	@SerializedName(value = "quality")
	public String quality;

	@Override
	public String toString() {
		return "Progressive{"
				+ "url='" + url + '\''
				+ ", quality='" + quality + '\''
				+ '}';
	}

}
