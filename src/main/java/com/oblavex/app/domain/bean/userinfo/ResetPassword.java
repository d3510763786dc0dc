/*
 * Gson-mapped result of a password reset: the account fields the server returns, added to the
 * status and code that BaseResultBean carries.
 */
package com.oblavex.app.domain.bean.userinfo;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.BaseResultBean;

public class ResetPassword extends BaseResultBean {

	@SerializedName(value = "location")
	public String location;

	@SerializedName(value = "username")
	public String username;

	@SerializedName(value = "email")
	public String email;

	@SerializedName(value = "userId")
	public String userId;

}
