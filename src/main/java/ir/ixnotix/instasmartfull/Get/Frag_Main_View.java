package ir.ixnotix.instasmartfull.Get;

/**
 * Earn page for view orders: opens the ordered post for an other coin.
 */
public class Frag_Main_View extends Frag_Main_Get
{
    public Frag_Main_View()
    {
        // No NotiTimerBlock here, because a view order never gets an action block.
        part = "3";
    }
}
