/*
 * Gson-mapped envelope of a user info reply: a status string, a code and the UserData payload.
 */
package com.oblavex.app.domain.bean.userinfo;

import com.google.gson.annotations.SerializedName;

public class UserInfoResponse {

    @SerializedName(value = "status")
    public String status;

	@SerializedName(value = "code")
	public String code;

	@SerializedName(value = "data")
	public UserData data;

}
