package com.htc.xps.pomelo.log;

import a.d;

import com.squareup.wire.Message$Builder;

/**
 * Mutable builder; build() hands its fields to the message as they are, with no defaults or
 * checks.
 */
public final class LogPayload$Builder extends Message$Builder<LogPayload> {
    public d attachment;
    public String app_id;
    public String category;
    public String data;
    public Long timestamp;

    public LogPayload$Builder() {
    }

    public LogPayload$Builder(LogPayload message) {
        super(message);
        // A null message leaves every field null.
        if (message != null) {
            this.app_id = message.app_id;
            this.category = message.category;
            this.timestamp = message.timestamp;
            this.data = message.data;
            this.attachment = message.attachment;
        }
    }

    public LogPayload$Builder app_id(String appId) {
        this.app_id = appId;
        return this;
    }

    public LogPayload$Builder category(String category) {
        this.category = category;
        return this;
    }

    public LogPayload$Builder timestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public LogPayload$Builder data(String data) {
        this.data = data;
        return this;
    }

    /**
     * Stored as given; attachment is not run through checkForNulls or any copy step.
     */
    public LogPayload$Builder attachment(d attachment) {
        this.attachment = attachment;
        return this;
    }

    @Override
    public final LogPayload build() {
        return new LogPayload(this);
    }
}
