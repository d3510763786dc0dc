/*
 * Gson-mapped social links of a user, with one list of SocialLinkInfo entries per network under
 * the JSON key of that network. It is serializable so it can travel inside UserData.
 */
package com.oblavex.app.domain.bean.userinfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SocialLinks implements Serializable {

	@SerializedName(value = "Facebook")
	public List<SocialLinkInfo> Facebook;
	@SerializedName(value = "Twitter")
	public List<SocialLinkInfo> Twitter;
	@SerializedName(value = "Instagram")
	public List<SocialLinkInfo> Instagram;
	@SerializedName(value = "Blog")
	public List<SocialLinkInfo> Blog;
	@SerializedName(value = "Youtube")
	public List<SocialLinkInfo> Youtube;
	/**
	 * The JSON key holds a plus sign, which a Java identifier can't contain, so the field takes
	 * another name and SerializedName maps the real key.
	 */
	@SerializedName(value = "Google+")
	public List<SocialLinkInfo> gPlus;

}
