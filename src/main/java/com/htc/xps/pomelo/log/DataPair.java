/*
 * An immutable protocol-buffer message, built on the Wire library, that holds one string key and
 * one string value under tags 1 and 2. You can create one with the public constructor, or fill in
 * a Builder and call build(); build() goes through the package-private constructor, which also
 * calls setBuilder with the builder.
 */
package com.htc.xps.pomelo.log;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class DataPair extends Message {

  public static final String DEFAULT_KEY = "";
  public static final String DEFAULT_VALUE = "";

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String key;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String value;

  public DataPair(String key, String value) {
    this.key = key;
    this.value = value;
  }

  DataPair(Builder builder) {
    this(builder.key, builder.value);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof DataPair)) return false;
    DataPair other = (DataPair) o;
    return equals(key, other.key)
        && equals(value, other.value);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A pair
    // whose fields are both null hashes to 0*37+0 = 0, so its hash is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = key != null ? key.hashCode() : 0;
      result = result * 37 + (value != null ? value.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<DataPair> {

    public String key;
    public String value;

    public Builder() {
    }

    public Builder(DataPair message) {
      super(message);
      if (message == null) return;
      this.key = message.key;
      this.value = message.value;
    }

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    public Builder value(String value) {
      this.value = value;
      return this;
    }

    @Override
    public DataPair build() {
      return new DataPair(this);
    }
  }
}
