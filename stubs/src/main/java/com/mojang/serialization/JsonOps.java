/*
 * Reads and writes Gson trees for the codecs.
 */
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for DataFixerUpper's JsonOps over Gson trees. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(List<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> values) {
        JsonObject object = new JsonObject();
        values.forEach(object::add);
        return object;
    }

    /**
     * Accepts only a JSON number, while DataFixerUpper's JsonOps also reads a boolean as 1 or 0.
     */
    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        return input instanceof JsonPrimitive p && p.isNumber()
                ? DataResult.success(p.getAsNumber()) : DataResult.error(() -> "Not a number: " + shown(input));
    }

    /**
     * Accepts only a JSON boolean, while DataFixerUpper's JsonOps also reads a number, with
     * nonzero meaning true.
     */
    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        return input instanceof JsonPrimitive p && p.isBoolean()
                ? DataResult.success(p.getAsBoolean()) : DataResult.error(() -> "Not a boolean: " + shown(input));
    }

    /**
     * Accepts only a JSON string, while DataFixerUpper's JsonOps also gives a number's text.
     */
    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        return input instanceof JsonPrimitive p && p.isString()
                ? DataResult.success(p.getAsString()) : DataResult.error(() -> "Not a string: " + shown(input));
    }

    @Override
    public DataResult<List<JsonElement>> getList(JsonElement input) {
        if (!(input instanceof JsonArray array)) return DataResult.error(() -> "Not a json array: " + shown(input));
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        return DataResult.success(list);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject object)) return DataResult.error(() -> "Not a json object: " + shown(input));
        Map<String, JsonElement> map = new LinkedHashMap<>();
        object.entrySet().forEach(e -> {
            if (!e.getValue().isJsonNull()) map.put(e.getKey(), e.getValue());
        });
        return DataResult.success(map);
    }

    /**
     * Error messages cut the input text to 77 characters plus three dots once it passes 80, where
     * DataFixerUpper's show it whole.
     */
    private static String shown(JsonElement input) {
        String text = String.valueOf(input);
        return text.length() <= 80 ? text : text.substring(0, 77) + "...";
    }
}
