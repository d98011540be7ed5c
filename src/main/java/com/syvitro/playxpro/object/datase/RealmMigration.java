/*
 * Declares an empty class with no fields or methods, so it holds no state.
 */
package com.syvitro.playxpro.object.datase;

public class RealmMigration {
}
