package ir.ixnotix.instasmartfull.Get;

/**
 * Earn page for comment orders: comments one of the order's comments for an other coin.
 */
public class Frag_Main_Comment extends Frag_Main_Get
{
    public Frag_Main_Comment()
    {
        part = "2";
    }

    /**
     * Called by ServiceBlock every second from its Timer thread; 0 = the block is over.
     */
    public static void NotiTimerBlock(int secondsLeft)
    {
        ShowBlock(pages[2], secondsLeft);
    }
}
