package ir.ixnotix.instasmartfull.Sefaresh;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class Sefaresh extends AppCompatActivity
{
    public static Activity activity;
}
