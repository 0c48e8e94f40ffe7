package ir.ixnotix.instasmartfull.Get;

import androidx.fragment.app.Fragment;

public class Frag_Main_View extends Fragment
{
}
