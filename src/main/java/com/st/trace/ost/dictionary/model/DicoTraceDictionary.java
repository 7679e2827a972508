package com.st.trace.ost.dictionary.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A trace dictionary: its components keyed by their OST component id.
 */
public class DicoTraceDictionary
{
    /** The components, keyed by OST component id. */
    private final Map<Long, DicoComponent> components = new LinkedHashMap<Long, DicoComponent>();

    /**
     * Gets the components, a live map keyed by OST component id.
     * @return The components.
     */
    public Map<Long, DicoComponent> getComponents()
    {
        return components;
    }
}
