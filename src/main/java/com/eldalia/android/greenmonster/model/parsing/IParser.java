package com.eldalia.android.greenmonster.model.parsing;

/**
 * Marks the classes that turn JSON nodes of the content service into model objects. Each parser
 * has a static parse method taking the node (see DefaultParser for the shared key names).
 */
public interface IParser
{
}
