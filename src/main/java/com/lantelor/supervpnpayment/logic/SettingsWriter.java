package com.lantelor.supervpnpayment.logic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects settings for the native charon library and writes them in its settings format. A
 * dotted key names nested sections: "global.mtu" becomes the key "mtu" in section "global":
 *
 * <pre>
 * global {
 *     mtu = "1360"
 * }
 * </pre>
 *
 * Keys keep the order in which they were first set; setting a key again replaces its value.
 */
public class SettingsWriter {
    private final Map<String, Object> root = new LinkedHashMap<>();

    public void setValue(String key, String value) {
        Map<String, Object> section = root;
        String[] parts = key.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.get(parts[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                section.put(parts[i], child);
            }
            section = (Map<String, Object>) child;
        }
        section.put(parts[parts.length - 1], value);
    }

    public void setValue(String key, int value) {
        setValue(key, String.valueOf(value));
    }

    public void setValue(String key, boolean value) {
        setValue(key, value ? "1" : "0");
    }

    public String serialize() {
        StringBuilder builder = new StringBuilder();
        write(builder, root, "");
        return builder.toString();
    }

    private static void write(StringBuilder builder, Map<String, Object> section, String indent) {
        for (Map.Entry<String, Object> entry : section.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                builder.append(indent).append(entry.getKey()).append(" {\n");
                write(builder, (Map<String, Object>) value, indent + "    ");
                builder.append(indent).append("}\n");
            } else if (value != null) {
                // Values are quoted; a quote or backslash inside is escaped with a backslash.
                String text = ((String) value).replace("\\", "\\\\").replace("\"", "\\\"");
                builder.append(indent).append(entry.getKey()).append(" = \"").append(text).append("\"\n");
            }
        }
    }
}
