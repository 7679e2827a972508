package com.st.trace.ost.dictionary.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A dictionary group: its trace instances keyed by their OST trace id.
 */
public class DicoGroup
{
    /** The instances, keyed by OST trace id. */
    private final Map<Long, DicoInstance> instances = new LinkedHashMap<Long, DicoInstance>();

    /**
     * Gets the instances, a live map keyed by OST trace id.
     * @return The instances.
     */
    public Map<Long, DicoInstance> getInstances()
    {
        return instances;
    }
}
