package ir.ixnotix.instasmartfull.SellCoin;

import androidx.appcompat.app.AppCompatActivity;

public class SellCoinActivity extends AppCompatActivity
{
}
