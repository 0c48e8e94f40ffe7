package ir.ixnotix.instasmartfull.Profile;

import androidx.appcompat.app.AppCompatActivity;

public class Profile extends AppCompatActivity
{
}
