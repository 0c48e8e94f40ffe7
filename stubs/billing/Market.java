// Stand-in for the store billing library: the store a processor talks to.
package billing;

public enum Market
{
    CAFE_BAZAAR,
    MYKET
}
