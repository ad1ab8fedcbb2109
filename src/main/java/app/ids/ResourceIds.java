/*
 * Holds two fixed integer identifiers as public static constants.
 */
package app.ids;

public final class ResourceIds {

    public static final int firstId = 2131296426;
    public static final int secondId = 2131296669;

}
