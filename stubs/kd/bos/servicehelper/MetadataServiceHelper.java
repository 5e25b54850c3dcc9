/*
 * Stand-in for the kd.bos platform's metadata service: it reads entity.properties from the class
 * path, which names each entity's entry collections, comma-separated.
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityName) {
        Properties entities = new Properties();
        try (InputStream in = MetadataServiceHelper.class.getResourceAsStream("/entity.properties")) {
            entities.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String entries = entities.getProperty(entityName);
        if (entries == null) {
            throw new KDBizException("no metadata for entity " + entityName);
        }
        Map<String, EntryProp> properties = new HashMap<>();
        for (String entry : entries.split(",")) {
            properties.put(entry.trim(), new EntryProp(new DynamicObjectType(entry.trim())));
        }
        return new MainEntityType(properties);
    }
}
