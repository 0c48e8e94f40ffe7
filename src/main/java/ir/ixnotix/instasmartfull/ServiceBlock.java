/*
 * Counts down a block time in seconds, one second per tick. It starts from the TIMER_BLOCK value
 * of the last stored account and sends the remaining seconds to the NotiTimerBlock of the follow,
 * like and comment fragments on every tick. Progress is saved to the database every third tick. At
 * zero it saves the value, sends 0 to all three fragments and drops the timer.
 */
package ir.ixnotix.instasmartfull;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.nivad.iab.Databases.ACCOUNTS;
import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.instasmartfull.Get.Frag_Main_Comment;
import ir.ixnotix.instasmartfull.Get.Frag_Main_Follow;
import ir.ixnotix.instasmartfull.Get.Frag_Main_Like;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceBlock extends Service {

    Timer blockTimer = null;
    int remainingBlockSeconds = 0;
    int tickCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown ends with the service; a later start resumes from the stored value.
        Timer timer = blockTimer;
        if (timer != null)
            timer.cancel();
        stopSelf();
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while a countdown is running does nothing, so there is never more than one timer
        // per instance.
        if (blockTimer == null) {
            remainingBlockSeconds = 0;
            tickCount = 0;

            // Load remaining block time & start timer
            try {
                ACCOUNTS accounts = FuncDatabases.GetLastUser();
                // A stored value that is not an integer falls back to 300 seconds, which is 5 *
                // 60.
                remainingBlockSeconds = Integer.parseInt(accounts.getTIMER_BLOCK());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                // Use default block time
                remainingBlockSeconds = 5 * 60;
            }
            blockTimer = new Timer();
            // The first tick runs after 1 ms, then every 1000 ms, on the Timer's own background
            // thread.
            blockTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    if (remainingBlockSeconds >= 1) {
                        --remainingBlockSeconds;
                        //SAVE TIMER IN DATABASES
                        tickCount++;
                        // Saving on every third tick means that, if the service dies, at most two
                        // seconds go unrecorded. For example, starting at 10, the third tick saves
                        // 7.
                        if (tickCount >= 3) {
                            tickCount = 0;
                            FuncDatabases.Update("TIMER_BLOCK", "" + remainingBlockSeconds);
                        }
                        Frag_Main_Follow.NotiTimerBlock(remainingBlockSeconds);
                        Frag_Main_Like.NotiTimerBlock(remainingBlockSeconds);
                        Frag_Main_Comment.NotiTimerBlock(remainingBlockSeconds);
                    } else {

                        //SAVE TIMER IN DATABASES
                        FuncDatabases.Update("TIMER_BLOCK", "" + remainingBlockSeconds);

                        Frag_Main_Follow.NotiTimerBlock(0);
                        Frag_Main_Like.NotiTimerBlock(0);
                        Frag_Main_Comment.NotiTimerBlock(0);

                        // Cleared so that a later start of this same instance counts down again.
                        blockTimer.cancel();
                        blockTimer = null;
                    }
                }

            }, 1, 1 * 1000);


        }
        // START_STICKY asks the system to restart the service after killing it; onStartCommand
        // then reloads the saved countdown.
        return START_STICKY;
    }
}
