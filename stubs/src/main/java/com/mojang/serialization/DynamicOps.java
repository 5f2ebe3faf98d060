package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** Stand-in for DataFixerUpper's DynamicOps: builds and reads one tree format (maps keyed by strings). */
public interface DynamicOps<T> {
    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(List<T> values);

    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    /** The entries of a map in order, null values left out. */
    DataResult<Map<String, T>> getMap(T input);
}
