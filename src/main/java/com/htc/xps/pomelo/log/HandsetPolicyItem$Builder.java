package com.htc.xps.pomelo.log;

import com.squareup.wire.Message$Builder;

import java.util.List;

/**
 * Mutable builder; build() passes its fields straight through, so unset ids arrive as null, not as
 * the "" defaults.
 */
public final class HandsetPolicyItem$Builder extends Message$Builder<HandsetPolicyItem> {
    public List<HandsetAppPolicyItem> app_policy_item;
    public String mgmt_group_id;
    public String policy_group_id;

    public HandsetPolicyItem$Builder() {
    }

    public HandsetPolicyItem$Builder(HandsetPolicyItem message) {
        super(message);
        // With a null message the builder starts empty.
        if (message != null) {
            this.mgmt_group_id = message.mgmt_group_id;
            this.policy_group_id = message.policy_group_id;
            this.app_policy_item = HandsetPolicyItem.copyOf(message.app_policy_item);
        }
    }

    public HandsetPolicyItem$Builder mgmt_group_id(String mgmtGroupId) {
        this.mgmt_group_id = mgmtGroupId;
        return this;
    }

    public HandsetPolicyItem$Builder policy_group_id(String policyGroupId) {
        this.policy_group_id = policyGroupId;
        return this;
    }

    /**
     * The list goes through checkForNulls; the id setters accept any value, null included.
     */
    public HandsetPolicyItem$Builder app_policy_item(List<HandsetAppPolicyItem> list) {
        this.app_policy_item = checkForNulls(list);
        return this;
    }

    @Override
    public final HandsetPolicyItem build() {
        return new HandsetPolicyItem(this);
    }
}
