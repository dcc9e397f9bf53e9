/*
 * The top-level log packet. It carries a version string, one nested DeviceInfo, a repeated list of
 * LogPayload entries, and two integers named lookup and check_sum, all encoded with Wire. The tags
 * jump from 2 to 11 and from 11 to 21. A new field must take an unused number, because reusing one
 * changes how packets that are already encoded are read. Build the packet with a Builder by
 * setting device_info to a built DeviceInfo and payload to a list of built LogPayload messages,
 * then calling build().
 */
package com.htc.xps.pomelo.log;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class HandsetLogPKT extends Message {

  /**
   * These defaults, such as "1.0" for version and 1 for lookup, describe what a reader should
   * assume when a field is absent. Nothing here fills them in, so a packet built without a version
   * holds null, not "1.0".
   */
  public static final String DEFAULT_VERSION = "1.0";
  public static final List<LogPayload> DEFAULT_PAYLOAD = Collections.emptyList();
  public static final Integer DEFAULT_LOOKUP = 1;
  public static final Integer DEFAULT_CHECK_SUM = 0;

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String version;

  @ProtoField(tag = 2)
  public final DeviceInfo device_info;

  @ProtoField(tag = 11, label = Message.Label.REPEATED, messageType = LogPayload.class)
  public final List<LogPayload> payload;

  /**
   * lookup uses INT32 while check_sum uses SINT32. A negative lookup costs ten bytes when encoded,
   * whereas a negative check_sum is zigzag-encoded; for example, -3 becomes 5 and takes one byte.
   */
  @ProtoField(tag = 21, type = Message.Datatype.INT32)
  public final Integer lookup;

  @ProtoField(tag = 22, type = Message.Datatype.SINT32)
  public final Integer check_sum;

  public HandsetLogPKT(String version, DeviceInfo device_info, List<LogPayload> payload, Integer lookup, Integer check_sum) {
    this.version = version;
    this.device_info = device_info;
    // The payload list passes through immutableCopyOf, while device_info is kept as the same
    // object that was passed in. That is possible because DeviceInfo exposes only final fields.
    this.payload = immutableCopyOf(payload);
    this.lookup = lookup;
    this.check_sum = check_sum;
  }

  HandsetLogPKT(Builder builder) {
    this(builder.version, builder.device_info, builder.payload, builder.lookup, builder.check_sum);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof HandsetLogPKT)) return false;
    HandsetLogPKT other = (HandsetLogPKT) o;
    return equals(version, other.version)
        && equals(device_info, other.device_info)
        && equals(payload, other.payload)
        && equals(lookup, other.lookup)
        && equals(check_sum, other.check_sum);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = version != null ? version.hashCode() : 0;
      // device_info.hashCode() hashes all ten DeviceInfo fields and caches the result in that
      // object. payload.hashCode() does the same for each LogPayload. A null payload adds 1, which
      // matches the hash of an empty list.
      result = result * 37 + (device_info != null ? device_info.hashCode() : 0);
      result = result * 37 + (payload != null ? payload.hashCode() : 1);
      result = result * 37 + (lookup != null ? lookup.hashCode() : 0);
      result = result * 37 + (check_sum != null ? check_sum.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<HandsetLogPKT> {

    public String version;
    public DeviceInfo device_info;
    public List<LogPayload> payload;
    public Integer lookup;
    public Integer check_sum;

    public Builder() {
    }

    /**
     * device_info is shared by reference with the source message, while the payload list goes
     * through copyOf. A null message leaves all five builder fields null.
     */
    public Builder(HandsetLogPKT message) {
      super(message);
      if (message == null) return;
      this.version = message.version;
      this.device_info = message.device_info;
      this.payload = copyOf(message.payload);
      this.lookup = message.lookup;
      this.check_sum = message.check_sum;
    }

    public Builder version(String version) {
      this.version = version;
      return this;
    }

    public Builder device_info(DeviceInfo device_info) {
      this.device_info = device_info;
      return this;
    }

    /**
     * The list passes through checkForNulls when it is set, so this is the point where a list is
     * checked by that helper, before build() runs.
     */
    public Builder payload(List<LogPayload> payload) {
      this.payload = checkForNulls(payload);
      return this;
    }

    public Builder lookup(Integer lookup) {
      this.lookup = lookup;
      return this;
    }

    public Builder check_sum(Integer check_sum) {
      this.check_sum = check_sum;
      return this;
    }

    @Override
    public HandsetLogPKT build() {
      return new HandsetLogPKT(this);
    }
  }
}
