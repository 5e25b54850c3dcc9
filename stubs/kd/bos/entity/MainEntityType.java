/*
 * Stand-in for the kd.bos platform's entity metadata: an entity's entry collections by name.
 */
package kd.bos.entity;

import java.util.Map;

import kd.bos.entity.property.EntryProp;

public class MainEntityType {
    private final Map<String, EntryProp> properties;

    public MainEntityType(Map<String, EntryProp> properties) {
        this.properties = properties;
    }

    public Map<String, EntryProp> getProperties() {
        return properties;
    }
}
