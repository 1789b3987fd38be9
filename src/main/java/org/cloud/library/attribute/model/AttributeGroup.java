package org.cloud.library.attribute.model;

import app.message.MessageRecord;
import org.cloud.library.data.model.ModuleRecord;

/** A module as a cloud message carries it, kept as a ModuleRecord. */
public class AttributeGroup extends ModuleRecord {

    public AttributeGroup(MessageRecord record) {
        super(record.name(), record.version(), record.publishTime());
    }
}
