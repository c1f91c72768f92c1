package com.torteno.game.session;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Array list of objects with names.
 */
@SuppressWarnings("serial")
public final strictfp class NamedList extends ArrayList
{
    /**
     * Initializes new instance of NamedList class.
     */
    public NamedList() {}

    /**
     * Initializes new instance of NamedList class.
     *
     * @param collection Collection of objects to initialize with.
     */
    public NamedList(Collection collection) {
        super(collection);
    }

    /**
     * Locates an object in the collection with specified name.
     *
     * @param name Name of the object to locate.
     * @return Located object, otherwise null.
     */
    public final LevelKind findByName(String name) {
        for (int i = 0; i < size(); i++) {
            // Every element is cast to LevelKind, so an element of any other type throws
            // ClassCastException here.
            LevelKind localKind = (LevelKind)get(i);
            // The first match wins. A later element with the same name is never returned.
            if (localKind.getName().equals(name)) {
                return localKind;
            }
        }

        return null;
    }
}
