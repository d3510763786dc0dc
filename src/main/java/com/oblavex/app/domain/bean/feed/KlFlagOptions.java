/*
 * Parses the flag options reply with Gson, extending BaseResultBean. Data holds a list of Option
 * entries, each with int parentId and id, a title and infText.
 */
package com.oblavex.app.domain.bean.feed;

import com.google.gson.annotations.SerializedName;
import com.oblavex.app.domain.bean.BaseResultBean;

import java.util.List;

public class KlFlagOptions extends BaseResultBean {

  @SerializedName("data")
  public Data data;

  /**
   * An inner, non-static class; parentId and id are ints and default to 0 when absent.
   */
  public class Option {
    @SerializedName("parentId")
    public int parentId;
    @SerializedName("id")
    public int id;
    @SerializedName("title")
    public String title;
    @SerializedName("infText")
    public String infText;
  }

  public class Data {
    @SerializedName("options")
    public List<Option> options = null;
  }
}
