/*
 * Models a Wire protobuf log record with an app id, a category, a 64-bit timestamp, a text data
 * field and a binary attachment. Values are set on the Builder, and build() runs the
 * package-private constructor, which assigns all five fields through the public constructor and
 * then calls setBuilder. equals compares and hashCode folds the fields in the order app_id,
 * category, timestamp, data, attachment, which is also tag order and constructor parameter order.
 */
package com.htc.xps.pomelo.log;

import okio.ByteString;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class LogPayload extends Message {
    public static final ByteString DEFAULT_ATTACHMENT = ByteString.EMPTY;
    public static final String DEFAULT_APP_ID = "";
    public static final String DEFAULT_CATEGORY = "";
    public static final String DEFAULT_DATA = "";
    public static final Long DEFAULT_TIMESTAMP = Long.valueOf(0);
    /**
     * The tags 1, 2, 3, 11 and 12 identify each field on the wire, not the order in which the
     * fields are declared.
     */
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String app_id;
    @ProtoField(tag = 12, type = Message.Datatype.BYTES)
    public final ByteString attachment;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String category;
    @ProtoField(tag = 11, type = Message.Datatype.STRING)
    public final String data;
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public final Long timestamp;

    LogPayload(Builder builder) {
        // The arguments here must follow the public constructor's parameter order, which differs
        // from the field declaration order. Swapping category and data would still compile,
        // because both are String.
        this(builder.app_id, builder.category, builder.timestamp, builder.data, builder.attachment);
        setBuilder(builder);
    }

    public LogPayload(String appId, String category, Long timestamp, String data, ByteString attachment) {
        this.app_id = appId;
        this.category = category;
        this.timestamp = timestamp;
        this.data = data;
        this.attachment = attachment;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal;
        boolean result = true;
        if (obj == this) {
            equal = true;
        } else if (!(obj instanceof LogPayload)) {
            equal = false;
        } else {
            LogPayload other = (LogPayload) obj;
            equal = equals(this.app_id, other.app_id) && equals(this.category, other.category) && equals(this.timestamp, other.timestamp) && equals(this.data, other.data) && equals(this.attachment, other.attachment);
        }
        if (!equal) {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int result = this.hashCode;
        // attachmentHash starts at 0 for a null attachment and is later reused to hold the final
        // total.
        int attachmentHash = 0;
        if (result != 0) {
            return result;
        }
        int combined = 0;
        if (this.app_id != null) {
            combined = this.app_id.hashCode();
        }
        // Each step multiplies the running value by 37 and adds the next field's hash, using 0 for
        // a null field. This gives ((((h(app_id)*37 + h(category))*37 + h(timestamp))*37 +
        // h(data))*37 + h(attachment).
        int next = (combined * 37) + (this.category != null ? this.category.hashCode() : 0);
        combined = (next * 37) + (this.timestamp != null ? this.timestamp.hashCode() : 0);
        next = (combined * 37) + (this.data != null ? this.data.hashCode() : 0);
        if (this.attachment != null) {
            attachmentHash = this.attachment.hashCode();
        }
        // If every field is null, or every hash is zero, the total is 0, which the cache check
        // treats as not computed, so the hash is recomputed on each call.
        attachmentHash = (next * 37) + attachmentHash;
        this.hashCode = attachmentHash;
        return attachmentHash;
    }

    public final static class Builder extends Message.Builder<LogPayload> {
        public ByteString attachment;
        public String app_id;
        public String category;
        public String data;
        public Long timestamp;

        public Builder() {
        }

        public Builder(LogPayload message) {
            super(message);
            if (message != null) {
                this.app_id = message.app_id;
                this.category = message.category;
                this.timestamp = message.timestamp;
                this.data = message.data;
                this.attachment = message.attachment;
            }
        }

        public Builder app_id(String appId) {
            this.app_id = appId;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder attachment(ByteString attachment) {
            this.attachment = attachment;
            return this;
        }

        @Override
        public final LogPayload build() {
            return new LogPayload(this);
        }
    }
}
