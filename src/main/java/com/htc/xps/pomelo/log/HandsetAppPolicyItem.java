/*
 * An immutable Wire message that ties an application id and a 64-bit end time to a repeated list
 * of HandsetAppCategoryItem groups. Each group holds its own DataPair list, which gives three
 * levels of nested messages. Instances come from the public constructor or from a Builder's
 * build(). Seeding a Builder from a message takes the category list through copyOf, and the setter
 * checks it with checkForNulls.
 */
package com.htc.xps.pomelo.log;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class HandsetAppPolicyItem extends Message {

  public static final String DEFAULT_APP_ID = "";
  /**
   * The 0L default only tells readers what to assume. The constructor stores end_time exactly as
   * given, so an end time that is never set stays null, which is different from 0.
   */
  public static final Long DEFAULT_END_TIME = 0L;
  public static final List<HandsetAppCategoryItem> DEFAULT_CATEGORY_ITEM = Collections.emptyList();

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String app_id;

  @ProtoField(tag = 2, type = Message.Datatype.INT64)
  public final Long end_time;

  /**
   * This is a repeated field of nested messages, so each element is encoded as its own
   * HandsetAppCategoryItem with its own DataPair list.
   */
  @ProtoField(tag = 3, label = Message.Label.REPEATED, messageType = HandsetAppCategoryItem.class)
  public final List<HandsetAppCategoryItem> category_item;

  public HandsetAppPolicyItem(String app_id, Long end_time, List<HandsetAppCategoryItem> category_item) {
    this.app_id = app_id;
    this.end_time = end_time;
    this.category_item = immutableCopyOf(category_item);
  }

  HandsetAppPolicyItem(Builder builder) {
    this(builder.app_id, builder.end_time, builder.category_item);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof HandsetAppPolicyItem)) return false;
    HandsetAppPolicyItem other = (HandsetAppPolicyItem) o;
    // Comparing category_item uses List equality, which calls each HandsetAppCategoryItem's
    // equals. That in turn compares each DataPair, so equality is checked at every level of
    // nesting.
    return equals(app_id, other.app_id)
        && equals(end_time, other.end_time)
        && equals(category_item, other.category_item);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = app_id != null ? app_id.hashCode() : 0;
      result = result * 37 + (end_time != null ? end_time.hashCode() : 0);
      // Each nested item's hashCode is computed on first use and then cached in that item. The
      // first hash of this message therefore walks every category and every DataPair below it, and
      // later calls return the cached value.
      result = result * 37 + (category_item != null ? category_item.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<HandsetAppPolicyItem> {

    public String app_id;
    public Long end_time;
    public List<HandsetAppCategoryItem> category_item;

    public Builder() {
    }

    public Builder(HandsetAppPolicyItem message) {
      super(message);
      if (message == null) return;
      this.app_id = message.app_id;
      this.end_time = message.end_time;
      this.category_item = copyOf(message.category_item);
    }

    public Builder app_id(String app_id) {
      this.app_id = app_id;
      return this;
    }

    public Builder end_time(Long end_time) {
      this.end_time = end_time;
      return this;
    }

    public Builder category_item(List<HandsetAppCategoryItem> category_item) {
      this.category_item = checkForNulls(category_item);
      return this;
    }

    @Override
    public HandsetAppPolicyItem build() {
      return new HandsetAppPolicyItem(this);
    }
  }
}
