/*
 * Thumbnail URLs of a Vimeo video, one per size key in the JSON plus a base entry; toString prints
 * all four.
 */
package com.oblavex.app.domain.bean.vimeo;

import com.google.gson.annotations.SerializedName;

public class Thumbs {

	/**
	 * A JSON key that starts with a digit can't be a Java identifier, so these fields take an
	 * underscore prefix and SerializedName maps the real key.
	 */
	@SerializedName(value = "640")
	public String _640;

	@SerializedName(value = "960")
	public String _960;

	@SerializedName(value = "1280")
	public String _1280;

	@SerializedName(value = "base")
	public String base;

	@Override
	public String toString() {
		return "Thumbs{"
				+ "_640='" + _640 + '\''
				+ ", _960='" + _960 + '\''
				+ ", _1280='" + _1280 + '\''
				+ ", base='" + base + '\''
				+ '}';
	}

}
