// Stand-in for the host class com.mojang.serialization.JsonOps: a plain replacement, not the original.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** Reading gson JSON trees. */
public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    /**
     * Unlike the library's JsonOps, this stub has no compressed mode: no constructor flag and no
     * COMPRESSED instance.
     */
    protected JsonOps() {
    }

    @Override
    public DataResult<JsonElement> get(JsonElement input, String key) {
        if (input == null || !input.isJsonObject()) return DataResult.error("Not a JSON object: " + input);
        JsonElement value = input.getAsJsonObject().get(key);
        return value == null ? DataResult.error("No key " + key + " in " + input) : DataResult.success(value);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        return input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isString()
                ? DataResult.success(input.getAsString()) : DataResult.error("Not a string: " + input);
    }
}
