/*
 * Holds the files section of Vimeo request data. Expose matters only to a Gson built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.oblavex.app.domain.bean.vimeo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Request {

	@Expose
	@SerializedName(value = "files")
	public VideoUrls files;

	@Override
	public String toString() {
		return "Request{" + "files=" + files + '}';
	}

}
