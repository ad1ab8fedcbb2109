package app.resources;

/**
 * Fixed ints must match the generated resource table or lookups fail.
 */
public final class ResourceIds
{
    /** Raw Android resource ids. */
    public final static int firstResourceId = 2131296562;

    public final static int secondResourceId = 2131296647;
}
