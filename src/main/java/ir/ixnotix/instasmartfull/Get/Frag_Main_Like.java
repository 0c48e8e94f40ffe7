package ir.ixnotix.instasmartfull.Get;

/**
 * Earn page for like orders: likes the ordered post for an other coin.
 */
public class Frag_Main_Like extends Frag_Main_Get
{
    public Frag_Main_Like()
    {
        part = "1";
    }

    /**
     * Called by ServiceBlock every second from its Timer thread; 0 = the block is over.
     */
    public static void NotiTimerBlock(int secondsLeft)
    {
        // pages[1] stays null until the like page's view is made; ShowBlock then does nothing.
        ShowBlock(pages[1], secondsLeft);
    }
}
