package org.cloud.library.attribute.model;

import app.message.MessageAttribute;
import org.cloud.library.data.model.ConfigRecord;

/**
 * An attribute as a cloud message carries it, kept as a ConfigRecord of its module. type: 0 save
 * the value, 1 delete the key, -1 the key is one of the module's key list.
 */
public class AttributeEntry extends ConfigRecord {

    public final int type;

    public AttributeEntry(MessageAttribute attribute, String module, long time) {
        super(module, attribute.key(), attribute.value(), time);
        this.type = attribute.type();
    }

    /** One key of a module's key list, with the value the server holds for it. */
    public static class KeyValue {
        public final String key;
        public final String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
