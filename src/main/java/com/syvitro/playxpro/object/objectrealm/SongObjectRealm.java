package com.syvitro.playxpro.object.objectrealm;

/**
 * Declares an empty class with no fields or methods, so it holds no state.
 */
public class SongObjectRealm {
}
