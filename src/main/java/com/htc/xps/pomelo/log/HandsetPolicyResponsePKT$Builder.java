package com.htc.xps.pomelo.log;

import com.squareup.wire.Message$Builder;

import java.util.List;

/**
 * Mutable builder; a status left unset reaches the message as null, not as DEFAULT_STATUS.
 */
public final class HandsetPolicyResponsePKT$Builder extends Message$Builder<HandsetPolicyResponsePKT> {
    public List<HandsetPolicyItem> policy;
    public HandsetPolicyResponsePKT$PolicyStatus status;
    public Long update_timestamp;

    public HandsetPolicyResponsePKT$Builder() {
    }

    public HandsetPolicyResponsePKT$Builder(HandsetPolicyResponsePKT message) {
        super(message);
        // A null message leaves the builder empty; policy goes through copyOf while status and
        // timestamp are assigned directly.
        if (message != null) {
            this.status = message.status;
            this.update_timestamp = message.update_timestamp;
            this.policy = HandsetPolicyResponsePKT.copyOf(message.policy);
        }
    }

    public HandsetPolicyResponsePKT$Builder status(HandsetPolicyResponsePKT$PolicyStatus status) {
        this.status = status;
        return this;
    }

    public HandsetPolicyResponsePKT$Builder update_timestamp(Long updateTimestamp) {
        this.update_timestamp = updateTimestamp;
        return this;
    }

    /**
     * Only this setter passes its argument through checkForNulls.
     */
    public HandsetPolicyResponsePKT$Builder policy(List<HandsetPolicyItem> list) {
        this.policy = checkForNulls(list);
        return this;
    }

    @Override
    public final HandsetPolicyResponsePKT build() {
        return new HandsetPolicyResponsePKT(this);
    }
}
