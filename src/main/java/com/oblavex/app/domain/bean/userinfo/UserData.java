/*
 * Gson-mapped user record with a flat set of profile fields, which can be filled in two ways. A
 * reply can map straight onto the top-level fields. Or setKlUserData can parse a nested
 * logged-in-user JSON into the private LoggedInUser, Profile, Email, Settings and BirthDate
 * classes and copy the chosen values across. The private nested classes exist only as parse
 * targets for that method. The utm fields carry Room's Ignore marker, which leaves a field out of
 * Room persistence.
 */
package com.oblavex.app.domain.bean.userinfo;

import android.arch.persistence.room.Ignore;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.oblavex.app.common.utils.KlUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class UserData implements Serializable {

	@SerializedName(value = "name")
	public String name;

	@SerializedName(value = "IsInternal")
	public String IsInternal;

	@SerializedName(value = "status")
	public int status;

	@SerializedName(value = "verificationStatus")
	public int verificationStatus;

	@SerializedName(value = "photoUrl")
	public String photoUrl;

	@SerializedName(value = "bdate")
	public String bdate;

	@SerializedName(value = "gender")
	public String gender;

	@SerializedName(value = "username")
	public String username;

	@SerializedName(value = "follow")
	public String follow;

	@SerializedName(value = "following")
	public String following;

	@SerializedName(value = "_id")
	public String _id;

	@SerializedName(value = "firstname")
	public String firstname;

	@SerializedName(value = "lastname")
	public String lastname;

	@SerializedName(value = "id")
	public String id;

	@SerializedName(value = "token")
	public String token;

	@SerializedName(value = "objUserSessionData")
	public JSONObject objUserSessionData;

	@SerializedName(value = "kloojjs")
	public String kloojjs;

	@SerializedName(value = "badge")
	public String badge;

	@SerializedName(value = "badgeTitle")
	public String badgeTitle;

	@SerializedName(value = "badgeUrl")
	public String badgeUrl;

	@SerializedName(value = "socialLinks")
	public SocialLinks socialLinks;
	
	@Ignore
	private String utm_campaign;

	@Ignore
	private String utm_medium;

	@Ignore
	private String utm_source;

	@SerializedName(value = "isFollowing")
	public boolean isFollowing;


	/**
	 * Target for a date wrapped as an object under the "$date" key; Profile.bdate uses it, and
	 * setKlUserData flattens it into the string field bdate.
	 */
	public static class BirthDate implements Serializable {

		@SerializedName(value = "$date")
		public String birthDate;

	}

	@SerializedName(value = "badgeName")
	public String badgeName;


	/**
	 * Parsed as part of Profile, but setKlUserData copies none of its values into UserData.
	 */
	private static class Settings implements Serializable {

		@SerializedName(value = "language")
		public String language;

		@SerializedName(value = "storagelocation")
		public String storagelocation;

		@SerializedName(value = "brightnesslevel")
		public int brightnesslevel;

		@SerializedName(value = "autoUpdateapps")
		public int autoUpdateapps;

	}

	/**
	 * Nested profile of the logged-in-user JSON; setKlUserData copies its fields into the
	 * same-named top-level fields, except upDt and settings, which it does not copy.
	 */
	private static class Profile implements Serializable {

		@SerializedName(value = "IsInternal")
		public String IsInternal;

		@SerializedName(value = "status")
		public int status;

		@SerializedName(value = "verificationStatus")
		public int verificationStatus;


		@SerializedName(value = "photoUrl")
		public String photoUrl;

		@SerializedName(value = "bdate")
		public BirthDate bdate;

		@SerializedName(value = "gender")
		public String gender;


		@SerializedName(value = "lastname")
		public String lastname;

		@SerializedName(value = "name")
		public String name;

		@SerializedName(value = "firstname")
		public String firstname;

		@SerializedName(value = "upDt")
		public long upDt;

		@SerializedName(value = "settings")
		public Settings settings;

		@SerializedName(value = "badgeUrl")
		public String badgeUrl;

		@SerializedName(value = "badgeTitle")
		public String badgeTitle;

	}

	private static class Email implements Serializable {

		@SerializedName(value = "address")
		public String address;
		@SerializedName(value = "verified")
		public boolean verified;

	}

	/**
	 * Root shape of the JSON given to setKlUserData; its emails are parsed but never copied into
	 * UserData.
	 */
	private static class LoggedInUser implements Serializable {

		@SerializedName(value = "_id")
		public String _id;

		@SerializedName(value = "username")
		public String username;

		@SerializedName(value = "emails")
		public List<Email> emails = null;

		@SerializedName(value = "profile")
		public Profile profile;

	}

	/**
	 * Empty input, as KlUtils.isEmpty judges it, leaves every field unchanged. Otherwise _id is
	 * always overwritten, even with null. username is replaced only when the parsed one is
	 * non-empty, so an existing username survives a payload without one. Profile fields are copied
	 * only when profile is present, and then each is overwritten even when the parsed value is
	 * null.
	 */
	public void setKlUserData(String klUserData) {
		if (!KlUtils.isEmpty(klUserData)) {
			Gson gson = new Gson();
			// Gson throws JsonSyntaxException on malformed JSON, and that exception reaches the
			// caller of this method.
			LoggedInUser loggedInUser = gson.fromJson(klUserData, LoggedInUser.class);
			_id = loggedInUser._id;
			if (!KlUtils.isEmpty(loggedInUser.username)) {
				username = loggedInUser.username;
			}
			Profile profile = loggedInUser.profile;
			if (profile != null) {
				name = profile.name;
				IsInternal = profile.IsInternal;
				status = profile.status;
				verificationStatus = profile.verificationStatus;
				photoUrl = profile.photoUrl;
				firstname = profile.firstname;
				lastname = profile.lastname;
				gender = profile.gender;
				// A missing bdate object gives an empty string rather than null. For {"$date":"X"}
				// the field becomes "X". A bdate object without $date gives null.
				bdate = profile.bdate == null ? "" : profile.bdate.birthDate;
				badgeUrl = profile.badgeUrl;
				badgeTitle = profile.badgeTitle;
			}
		}
	}
}
