package ir.ixnotix.instasmartfull.Get;

/**
 * Earn page for follow orders: follows the ordered user for a follow coin.
 */
public class Frag_Main_Follow extends Frag_Main_Get
{
    public Frag_Main_Follow()
    {
        // The part is set here, before onCreateView. It is read as index 0 for pages and for the
        // button labels.
        part = "0";
    }

    /**
     * Called by ServiceBlock every second from its Timer thread; 0 = the block is over.
     */
    public static void NotiTimerBlock(int secondsLeft)
    {
        // pages[0] stays null until the follow page's view is made; ShowBlock then does nothing.
        ShowBlock(pages[0], secondsLeft);
    }
}
