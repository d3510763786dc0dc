/*
 * One Gson-mapped social link entry, a link paired with its status string, serializable so it can
 * sit inside UserData.
 */
package com.oblavex.app.domain.bean.userinfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SocialLinkInfo implements Serializable {

	@SerializedName(value = "status")
	public String status;
	@SerializedName(value = "link")
	public String link;

}
