package ir.ixnotix.instasmartfull.Get;

import androidx.fragment.app.Fragment;

public class Frag_Main_Like extends Fragment
{

    public static void NotiTimerBlock(int secondsLeft)
    {
    }
}
