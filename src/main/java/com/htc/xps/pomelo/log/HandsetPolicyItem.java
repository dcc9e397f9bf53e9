/*
 * Models a Wire protobuf message that groups a management group id and a policy group id with a
 * repeated list of per-app policy items. A Builder collects the three values, and build() hands it
 * to the package-private constructor. That constructor assigns the fields through the public
 * constructor and then calls setBuilder. equals compares the fields in the same order hashCode
 * folds them with multiplier 37, and the hash is cached in the inherited hashCode field.
 */
package com.htc.xps.pomelo.log;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class HandsetPolicyItem extends Message {
    public static final List<HandsetAppPolicyItem> DEFAULT_APP_POLICY_ITEM = Collections.emptyList();
    public static final String DEFAULT_MGMT_GROUP_ID = "";
    public static final String DEFAULT_POLICY_GROUP_ID = "";
    /**
     * This repeated field uses tag 3 and the two ids use tags 1 and 2, and any peer decoding the
     * message must use the same numbers.
     */
    @ProtoField(label = Message.Label.REPEATED, tag = 3, messageType = HandsetAppPolicyItem.class)
    public final List<HandsetAppPolicyItem> app_policy_item;
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String mgmt_group_id;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String policy_group_id;

    HandsetPolicyItem(Builder builder) {
        this(builder.mgmt_group_id, builder.policy_group_id, builder.app_policy_item);
        // setBuilder can only follow the this(...) call, because Java requires a delegating
        // constructor call to come first.
        setBuilder(builder);
    }

    public HandsetPolicyItem(String mgmtGroupId, String policyGroupId, List<HandsetAppPolicyItem> list) {
        this.mgmt_group_id = mgmtGroupId;
        this.policy_group_id = policyGroupId;
        this.app_policy_item = immutableCopyOf(list);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal;
        boolean result = true;
        if (obj == this) {
            equal = true;
        } else if (!(obj instanceof HandsetPolicyItem)) {
            equal = false;
        } else {
            HandsetPolicyItem other = (HandsetPolicyItem) obj;
            equal = equals(this.mgmt_group_id, other.mgmt_group_id) && equals(this.policy_group_id, other.policy_group_id) && equals(this.app_policy_item, other.app_policy_item);
        }
        if (!equal) {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int result = this.hashCode;
        // A cached value of zero counts as absent, so a hash of zero is recomputed each time.
        if (result != 0) {
            return result;
        }
        int policyGroupIdHash;
        int appPolicyItemHash = 1;
        if (this.mgmt_group_id != null) {
            result = this.mgmt_group_id.hashCode();
        } else {
            result = 0;
        }
        if (this.policy_group_id != null) {
            policyGroupIdHash = this.policy_group_id.hashCode();
        } else {
            policyGroupIdHash = 0;
        }
        // For example, with mgmt_group_id, policy_group_id and app_policy_item all null the result
        // is (0*37+0)*37 + 1 = 1, because null and empty lists both contribute 1.
        result = (result * 37 + policyGroupIdHash) * 37;
        if (this.app_policy_item != null) {
            appPolicyItemHash = this.app_policy_item.hashCode();
        }
        appPolicyItemHash += result;
        this.hashCode = appPolicyItemHash;
        return appPolicyItemHash;
    }

    public final static class Builder extends Message.Builder<HandsetPolicyItem> {
        public List<HandsetAppPolicyItem> app_policy_item;
        public String mgmt_group_id;
        public String policy_group_id;

        public Builder() {
        }

        public Builder(HandsetPolicyItem message) {
            super(message);
            if (message != null) {
                this.mgmt_group_id = message.mgmt_group_id;
                this.policy_group_id = message.policy_group_id;
                // A null message leaves all three fields null, the same as the no-argument
                // constructor.
                this.app_policy_item = HandsetPolicyItem.copyOf(message.app_policy_item);
            }
        }

        public Builder mgmt_group_id(String mgmtGroupId) {
            this.mgmt_group_id = mgmtGroupId;
            return this;
        }

        public Builder policy_group_id(String policyGroupId) {
            this.policy_group_id = policyGroupId;
            return this;
        }

        public Builder app_policy_item(List<HandsetAppPolicyItem> list) {
            this.app_policy_item = checkForNulls(list);
            return this;
        }

        @Override
        public final HandsetPolicyItem build() {
            return new HandsetPolicyItem(this);
        }
    }
}
