package com.st.trace.ost.dictionary.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A dictionary component: its groups keyed by their OST group id.
 */
public class DicoComponent
{
    /** The groups, keyed by OST group id. */
    private final Map<Long, DicoGroup> groups = new LinkedHashMap<Long, DicoGroup>();

    /**
     * Gets the groups, a live map keyed by OST group id.
     * @return The groups.
     */
    public Map<Long, DicoGroup> getGroups()
    {
        return groups;
    }
}
