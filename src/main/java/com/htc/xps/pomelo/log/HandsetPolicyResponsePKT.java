/*
 * Models a Wire protobuf response holding a policy status, an update timestamp and a repeated list
 * of policy items. A Builder gathers the values, and build() runs the package-private constructor,
 * which assigns the fields through the public constructor and then calls setBuilder. equals and
 * hashCode both walk status, update_timestamp and policy in that order, and the hash is cached in
 * the inherited hashCode field.
 */
package com.htc.xps.pomelo.log;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class HandsetPolicyResponsePKT extends Message {
    /**
     * The constructors do not apply these defaults, so an unset status stays null and does not
     * become NEW_POLICIES.
     */
    public static final HandsetPolicyResponsePKT$PolicyStatus DEFAULT_STATUS = HandsetPolicyResponsePKT$PolicyStatus.NEW_POLICIES;
    public static final Long DEFAULT_UPDATE_TIMESTAMP = Long.valueOf(0);
    public static final List<HandsetPolicyItem> DEFAULT_POLICY = Collections.emptyList();
    @ProtoField(label = Message.Label.REPEATED, tag = 11, messageType = HandsetPolicyItem.class)
    public final List<HandsetPolicyItem> policy;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public final Long update_timestamp;
    /**
     * The enum is encoded through its ProtoEnum value (100 or 101), not its ordinal.
     */
    @ProtoField(tag = 1, type = Message.Datatype.ENUM)
    public final HandsetPolicyResponsePKT$PolicyStatus status;

    HandsetPolicyResponsePKT(Builder builder) {
        this(builder.status, builder.update_timestamp, builder.policy);
        setBuilder(builder);
    }

    public HandsetPolicyResponsePKT(HandsetPolicyResponsePKT$PolicyStatus status, Long updateTimestamp, List<HandsetPolicyItem> list) {
        this.status = status;
        this.update_timestamp = updateTimestamp;
        this.policy = immutableCopyOf(list);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal;
        boolean result = true;
        if (obj == this) {
            equal = true;
        } else if (!(obj instanceof HandsetPolicyResponsePKT)) {
            equal = false;
        } else {
            HandsetPolicyResponsePKT other = (HandsetPolicyResponsePKT) obj;
            equal = equals(this.status, other.status) && equals(this.update_timestamp, other.update_timestamp) && equals(this.policy, other.policy);
        }
        if (!equal) {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int result = this.hashCode;
        // A cached zero means uncomputed, so a total of zero is rebuilt on each call.
        if (result != 0) {
            return result;
        }
        int updateTimestampHash;
        int policyHash = 1;
        if (this.status != null) {
            // An enum's hashCode is the identity hash from Object, so this value, and the whole
            // message hash, can differ between JVM runs even for equal messages.
            result = this.status.hashCode();
        } else {
            result = 0;
        }
        if (this.update_timestamp != null) {
            updateTimestampHash = this.update_timestamp.hashCode();
        } else {
            updateTimestampHash = 0;
        }
        // The total is (h(status)*37 + h(update_timestamp))*37 + h(policy). With all three null
        // that is (0*37+0)*37 + 1 = 1, because a null list counts as 1, the same as an empty one.
        result = (result * 37 + updateTimestampHash) * 37;
        if (this.policy != null) {
            policyHash = this.policy.hashCode();
        }
        policyHash += result;
        this.hashCode = policyHash;
        return policyHash;
    }

    public final static class Builder extends Message.Builder<HandsetPolicyResponsePKT> {
        public List<HandsetPolicyItem> policy;
        public HandsetPolicyResponsePKT$PolicyStatus status;
        public Long update_timestamp;

        public Builder() {
        }

        public Builder(HandsetPolicyResponsePKT message) {
            super(message);
            if (message != null) {
                this.status = message.status;
                this.update_timestamp = message.update_timestamp;
                // A null message leaves status, update_timestamp and policy null, the same as the
                // no-argument constructor.
                this.policy = HandsetPolicyResponsePKT.copyOf(message.policy);
            }
        }

        public Builder status(HandsetPolicyResponsePKT$PolicyStatus status) {
            this.status = status;
            return this;
        }

        public Builder update_timestamp(Long updateTimestamp) {
            this.update_timestamp = updateTimestamp;
            return this;
        }

        public Builder policy(List<HandsetPolicyItem> list) {
            this.policy = checkForNulls(list);
            return this;
        }

        @Override
        public final HandsetPolicyResponsePKT build() {
            return new HandsetPolicyResponsePKT(this);
        }
    }
}
