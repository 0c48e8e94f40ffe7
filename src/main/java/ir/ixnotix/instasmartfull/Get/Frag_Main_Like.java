package ir.ixnotix.instasmartfull.Get;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * Earn page for like orders: likes the ordered post for an other coin.
 */
public class Frag_Main_Like extends Frag_Main_Get
{
    static Frag_Main_Like page;

    public Frag_Main_Like()
    {
        part = "1";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        page = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called by ServiceBlock every second from its Timer thread; 0 = the block is over.
     */
    public static void NotiTimerBlock(int secondsLeft)
    {
        ShowBlock(page, secondsLeft);
    }
}
