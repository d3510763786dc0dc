/*
 * Video section of Vimeo player data, with duration, width, title, thumbnails and an owner. The
 * owner is a nested Owner object holding a name and an id.
 */
package com.oblavex.app.domain.bean.vimeo;

import com.google.gson.annotations.SerializedName;

public class Video {

	public class Owner {

		@SerializedName(value = "name")
		public String name;

		@SerializedName(value = "id")
		public String id;

	}

	@SerializedName(value = "duration")
	public int duration;

	@SerializedName(value = "thumbs")
	public Thumbs thumbs;

	@SerializedName(value = "title")
	public String title;

	@SerializedName(value = "width")
	public int width;

	@SerializedName(value = "owner")
	public Owner owner;

	/**
	 * Owner is left out of this string; thumbs prints through Thumbs.toString.
	 */
	@Override
	public String toString() {
		return "Video{" + "duration=" + duration
				+ ", thumbs=" + thumbs
				+ ", title='" + title + '\''
				+ ", width=" + width
				+ '}';
	}

}
