package io.nivad.iab.Databases;

/**
 * One stored Instagram account, a row of the ACCOUNTS table. Every getter but getId returns a
 * non-null String; the counts and coins hold decimal numbers ("0" when unknown).
 */
public class ACCOUNTS
{
    private int id;
    private String USERID = "", USERNAME = "", FULL_NAME = "", PIC = "", BIO = "";
    private String FOLLOWERS = "0", FOLLOWINGS = "0", POSTS = "0", COIN_FOLLOW = "0", COIN_OTHER = "0", TIMER_BLOCK = "0";

    /**
     * The empty account GetLastUser returns when nothing is stored.
     */
    public ACCOUNTS()
    {
    }

    public ACCOUNTS(int id, String USERID, String USERNAME, String FULL_NAME, String PIC, String FOLLOWERS, String FOLLOWINGS, String POSTS, String BIO, String COIN_FOLLOW, String COIN_OTHER, String TIMER_BLOCK)
    {
        this.id = id;
        this.USERID = Text(USERID, "");
        this.USERNAME = Text(USERNAME, "");
        this.FULL_NAME = Text(FULL_NAME, "");
        this.PIC = Text(PIC, "");
        this.FOLLOWERS = Text(FOLLOWERS, "0");
        this.FOLLOWINGS = Text(FOLLOWINGS, "0");
        this.POSTS = Text(POSTS, "0");
        this.BIO = Text(BIO, "");
        this.COIN_FOLLOW = Text(COIN_FOLLOW, "0");
        this.COIN_OTHER = Text(COIN_OTHER, "0");
        this.TIMER_BLOCK = Text(TIMER_BLOCK, "0");
    }

    private static String Text(String value, String empty)
    {
        return value == null ? empty : value;
    }

    public int getId()
    {
        return id;
    }

    public String getUSERID()
    {
        return USERID;
    }

    public String getUSERNAME()
    {
        return USERNAME;
    }

    public String getFULL_NAME()
    {
        return FULL_NAME;
    }

    public String getPIC()
    {
        return PIC;
    }

    public String getFOLLOWERS()
    {
        return FOLLOWERS;
    }

    public String getFOLLOWINGS()
    {
        return FOLLOWINGS;
    }

    public String getPOSTS()
    {
        return POSTS;
    }

    public String getBIO()
    {
        return BIO;
    }

    public String getCOIN_FOLLOW()
    {
        return COIN_FOLLOW;
    }

    public String getCOIN_OTHER()
    {
        return COIN_OTHER;
    }

    public String getTIMER_BLOCK()
    {
        return TIMER_BLOCK;
    }
}
