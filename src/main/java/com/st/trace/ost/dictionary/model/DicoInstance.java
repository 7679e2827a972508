package com.st.trace.ost.dictionary.model;

/**
 * A dictionary trace instance, the last level that a trace's OST ids lead to.
 */
public class DicoInstance
{
}
