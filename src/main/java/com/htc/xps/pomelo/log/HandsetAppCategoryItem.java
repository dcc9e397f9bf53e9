/*
 * An immutable Wire message that pairs a category string with a repeated list of DataPair entries,
 * so one category carries any number of key/value pairs. The constructor stores the list through
 * immutableCopyOf. Seeding a Builder from a message takes the list through copyOf, and the
 * Builder's setter passes it through checkForNulls before build() hands it to the constructor.
 */
package com.htc.xps.pomelo.log;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class HandsetAppCategoryItem extends Message {

  public static final String DEFAULT_CATEGORY = "";
  public static final List<DataPair> DEFAULT_ITEM = Collections.emptyList();

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String category;

  @ProtoField(tag = 2, label = Message.Label.REPEATED, messageType = DataPair.class)
  public final List<DataPair> item;

  /**
   * The list passes through immutableCopyOf before it is stored, so the field the message keeps is
   * whatever that base-class helper returns, not the caller's list object.
   */
  public HandsetAppCategoryItem(String category, List<DataPair> item) {
    this.category = category;
    this.item = immutableCopyOf(item);
  }

  HandsetAppCategoryItem(Builder builder) {
    this(builder.category, builder.item);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof HandsetAppCategoryItem)) return false;
    HandsetAppCategoryItem other = (HandsetAppCategoryItem) o;
    return equals(category, other.category)
        && equals(item, other.item);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = category != null ? category.hashCode() : 0;
      // A null list adds 1 instead of 0. That matches List.hashCode for an empty list, so a null
      // list and an empty one contribute the same value.
      result = result * 37 + (item != null ? item.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<HandsetAppCategoryItem> {

    public String category;
    public List<DataPair> item;

    public Builder() {
    }

    public Builder(HandsetAppCategoryItem message) {
      super(message);
      if (message == null) return;
      this.category = message.category;
      this.item = copyOf(message.item);
    }

    public Builder category(String category) {
      this.category = category;
      return this;
    }

    /**
     * The list passes through the base class's checkForNulls before it is kept, and it is kept
     * until build() passes it to the constructor.
     */
    public Builder item(List<DataPair> item) {
      this.item = checkForNulls(item);
      return this;
    }

    @Override
    public HandsetAppCategoryItem build() {
      return new HandsetAppCategoryItem(this);
    }
  }
}
