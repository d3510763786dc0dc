/*
 * Files section of Vimeo player data, holding the progressive file list, which stays null when the
 * JSON has no progressive key.
 */
package com.oblavex.app.domain.bean.vimeo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoUrls {

	@SerializedName(value = "progressive")
	public ArrayList<Progressive> progressive = null;

	@Override
	public String toString() {
		return "VideoUrls{" + "progressive=" + progressive + '}';
	}

}
