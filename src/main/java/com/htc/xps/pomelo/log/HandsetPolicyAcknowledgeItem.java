/*
 * An immutable Wire message that reports an outcome for one policy. Two group id strings identify
 * the policy, and an AckStatus holds either the done or the failed constant. The nested AckStatus
 * enum implements ProtoEnum, and getValue returns the number each constant was declared with.
 * Instances come from the constructor or from a Builder's build().
 */
package com.htc.xps.pomelo.log;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class HandsetPolicyAcknowledgeItem extends Message {

  public static final String DEFAULT_MGMT_GROUP_ID = "";
  public static final String DEFAULT_POLICY_GROUP_ID = "";
  /**
   * The default is POLICY_DONE, but the constructor stores status as given. A status that is never
   * set is therefore null, not POLICY_DONE, and any reader that wants to treat null as done has to
   * do so itself.
   */
  public static final AckStatus DEFAULT_STATUS = AckStatus.POLICY_DONE;

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String mgmt_group_id;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String policy_group_id;

  @ProtoField(tag = 3, type = Message.Datatype.ENUM)
  public final AckStatus status;

  public HandsetPolicyAcknowledgeItem(String mgmt_group_id, String policy_group_id, AckStatus status) {
    this.mgmt_group_id = mgmt_group_id;
    this.policy_group_id = policy_group_id;
    this.status = status;
  }

  HandsetPolicyAcknowledgeItem(Builder builder) {
    this(builder.mgmt_group_id, builder.policy_group_id, builder.status);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof HandsetPolicyAcknowledgeItem)) return false;
    HandsetPolicyAcknowledgeItem other = (HandsetPolicyAcknowledgeItem) o;
    return equals(mgmt_group_id, other.mgmt_group_id)
        && equals(policy_group_id, other.policy_group_id)
        && equals(status, other.status);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = mgmt_group_id != null ? mgmt_group_id.hashCode() : 0;
      result = result * 37 + (policy_group_id != null ? policy_group_id.hashCode() : 0);
      // status.hashCode() is the enum's identity-based Object hash, which can differ between JVM
      // runs. This message's hash is therefore only stable within one process, even though equals
      // compares status by constant.
      result = result * 37 + (status != null ? status.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Each constant carries an explicit number, 200 or 201, which getValue returns instead of the
   * ordinal 0 or 1. Reordering the constants leaves those numbers unchanged, but editing a number
   * changes what getValue reports for that constant.
   */
  public enum AckStatus implements ProtoEnum {
    POLICY_DONE(200),

    POLICY_FAILED(201);

    private final int value;

    private AckStatus(int value) {
      this.value = value;
    }

    @Override public int getValue() {
      return value;
    }
  }

  public static final class Builder extends Message.Builder<HandsetPolicyAcknowledgeItem> {

    public String mgmt_group_id;
    public String policy_group_id;
    public AckStatus status;

    public Builder() {
    }

    /**
     * This copies both ids and the status from an existing message, so a caller can change, for
     * example, only the status and build a new acknowledgement. A null message leaves all three
     * fields null.
     */
    public Builder(HandsetPolicyAcknowledgeItem message) {
      super(message);
      if (message == null) return;
      this.mgmt_group_id = message.mgmt_group_id;
      this.policy_group_id = message.policy_group_id;
      this.status = message.status;
    }

    public Builder mgmt_group_id(String mgmt_group_id) {
      this.mgmt_group_id = mgmt_group_id;
      return this;
    }

    public Builder policy_group_id(String policy_group_id) {
      this.policy_group_id = policy_group_id;
      return this;
    }

    public Builder status(AckStatus status) {
      this.status = status;
      return this;
    }

    @Override
    public HandsetPolicyAcknowledgeItem build() {
      return new HandsetPolicyAcknowledgeItem(this);
    }
  }
}
