/*
 * Binds a list of order records, each a string-keyed map, into RecyclerView rows that show the
 * order id, an avatar or post image, the ordered amount with an icon for its kind, a status label
 * with an icon, and a progress bar. onCreateViewHolder picks an English or non-English row layout
 * through Application.isEnglish(), and onBindViewHolder makes the same check to choose label text,
 * so both depend on that flag agreeing. When a row's "part" is not "0", tapping its username line
 * opens a dialog built by AlertDetailMedia that shows the post image and text. The dialog and the
 * status colours both come from the static Sefaresh.activity, so that activity must be set while
 * rows are bound or tapped.
 */
package ir.ixnotix.instasmartfull.Sefaresh;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.R;

import java.util.HashMap;
import java.util.List;

public class Adapter_Sefaresh extends RecyclerView.Adapter<Adapter_Sefaresh.contentViewHolder> {


    /**
     * These dialog fields are shared by every row. Each AlertDetailMedia call overwrites them, so
     * they only ever refer to the most recently opened dialog.
     */
    MaterialDialog alert_detail_media;
    ImageView alert_detail_media_img, alert_detail_media_is_video;
    TextView alert_detail_media_text;
    Button alert_detail_media_copy, alert_detail_media_dl;

    Context context;
    /**
     * Holds one map per row, in display order, and the constructor stores the list it is given.
     * Each map is read with the keys "ID", "part", "status", "darkhasti" and "daryafti", plus
     * either "pic_user" and "username_user" or "link_post" and "text_post", depending on part.
     * Every value goes through toString(), so a missing key throws NullPointerException during
     * binding.
     */
    List<HashMap<String, Object>> hash;

    public Adapter_Sefaresh(Context context, List<HashMap<String, Object>> hash) {
        this.context = context;
        this.hash = hash;
    }

    /**
     * Looks up the row views once per inflated row, so binding does not search the view tree each
     * time. Both row layouts must define every one of these ids, or the matching field is null and
     * binding throws.
     */
    public class contentViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView row_my_sefaresh_follow_avatar;
        ImageView row_my_sefaresh_follow_roman,row_my_sefaresh_follow_darkhasti_ic;
        TextView row_my_sefaresh_follow_id, row_my_sefaresh_follow_username, row_my_sefaresh_follow_username_txt, row_my_sefaresh_follow_darkhasti, row_my_sefaresh_follow_status;
        TextView row_my_sefaresh_follow_prog_min, row_my_sefaresh_follow_prog_max;
        ProgressBar row_my_sefaresh_follow_prog;


        public contentViewHolder(View view) {
            super(view);

            row_my_sefaresh_follow_avatar = view.findViewById(R.id.row_my_sefaresh_follow_avatar);
            row_my_sefaresh_follow_roman = view.findViewById(R.id.row_my_sefaresh_follow_roman);
            row_my_sefaresh_follow_darkhasti_ic = view.findViewById(R.id.row_my_sefaresh_follow_darkhasti_ic);
            row_my_sefaresh_follow_id = view.findViewById(R.id.row_my_sefaresh_follow_id);
            row_my_sefaresh_follow_username = view.findViewById(R.id.row_my_sefaresh_follow_username);
            row_my_sefaresh_follow_username_txt = view.findViewById(R.id.row_my_sefaresh_follow_username_txt);
            row_my_sefaresh_follow_darkhasti = view.findViewById(R.id.row_my_sefaresh_follow_darkhasti);
            row_my_sefaresh_follow_status = view.findViewById(R.id.row_my_sefaresh_follow_status);
            row_my_sefaresh_follow_prog_min = view.findViewById(R.id.row_my_sefaresh_follow_prog_min);
            row_my_sefaresh_follow_prog_max = view.findViewById(R.id.row_my_sefaresh_follow_prog_max);
            row_my_sefaresh_follow_prog = view.findViewById(R.id.row_my_sefaresh_follow_prog);

        }
    }

    /**
     * Shows a dialog with the post image loaded from link and its caption. The true argument to
     * customView wraps the layout in a scroll view, so a long caption can be scrolled.
     */
    private void AlertDetailMedia(String link, String text) {
        alert_detail_media = new MaterialDialog.Builder(Sefaresh.activity)
                .customView(R.layout.alert_detail_media, true)
                .show();
        alert_detail_media_img = alert_detail_media.findViewById(R.id.alert_detail_media_img);
        alert_detail_media_is_video = alert_detail_media.findViewById(R.id.alert_detail_media_is_video);
        alert_detail_media_text = alert_detail_media.findViewById(R.id.alert_detail_media_text);
        alert_detail_media_copy = alert_detail_media.findViewById(R.id.alert_detail_media_copy);
        alert_detail_media_dl = alert_detail_media.findViewById(R.id.alert_detail_media_dl);

        // The copy, download and video marker views are hidden, leaving only the image and the
        // caption visible.
        alert_detail_media_copy.setVisibility(View.GONE);
        alert_detail_media_dl.setVisibility(View.GONE);
        alert_detail_media_is_video.setVisibility(View.GONE);
        alert_detail_media_text.setText(text);
        // Picasso loads the image asynchronously, so this catch only covers exceptions thrown
        // while the request is built. A download that fails later just leaves the image view
        // without a picture.
        try {
            Picasso.get().load(link).into(alert_detail_media_img);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public void onBindViewHolder(final contentViewHolder holder, int position) {

        // Declared final so that the click listeners below can capture this row's map.
        final HashMap<String, Object> hash_sabt_info;
        hash_sabt_info = hash.get(position);

        // Example: an "ID" of 57 is shown as "#57".
        holder.row_my_sefaresh_follow_id.setText("#"+hash_sabt_info.get("ID").toString());

        // The English branch and the else branch mirror each other except for label language and
        // the status icons. In this branch, completed uses roman_green, while in-progress and
        // unknown use roman_orange.
        if(Application.isEnglish()){
            // A part of "0" is treated as a follower order, with the avatar from "pic_user" and
            // "@username" as text. Every other part value is treated as a post, and its image is
            // loaded from "link_post".
            if(hash_sabt_info.get("part").toString().equals("0")) {
                try {
                    Picasso.get().load(hash_sabt_info.get("pic_user").toString()).into(holder.row_my_sefaresh_follow_avatar);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                holder.row_my_sefaresh_follow_username_txt.setText("ID : ");
                holder.row_my_sefaresh_follow_username.setText("@" + hash_sabt_info.get("username_user").toString());
                // Because holders are recycled, the colour is set on every bind. Without this, a
                // follower row reusing a post row's holder would keep the blue link colour.
                holder.row_my_sefaresh_follow_username.setTextColor(Color.parseColor("#3b3b3b"));
                holder.row_my_sefaresh_follow_username.setOnClickListener(null);
            }else{
                try {
                    Picasso.get().load(hash_sabt_info.get("link_post").toString()).into(holder.row_my_sefaresh_follow_avatar);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                holder.row_my_sefaresh_follow_username_txt.setText("Post : ");
                holder.row_my_sefaresh_follow_username.setText("Show post");
                holder.row_my_sefaresh_follow_username.setTextColor(Color.parseColor("#26a1e9"));
                // The click listener is attached only in the post branch; the follower branch
                // clears one left by a recycled post row. It reads "link_post" and "text_post" from
                // this row's map when tapped, through the final local captured above.
                holder.row_my_sefaresh_follow_username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDetailMedia(hash_sabt_info.get("link_post").toString(),hash_sabt_info.get("text_post").toString());
                    }
                });
            }

            // The part value picks both the icon and the label. Parts "2" and "3" share the
            // comment icon. A part outside "0" to "3" leaves the icon and label from whichever row
            // last used this holder. Example: part "1" with darkhasti "500" gives "Order 500
            // Likes".
            if(hash_sabt_info.get("part").toString().equals("0")) {
                holder.row_my_sefaresh_follow_darkhasti_ic.setImageResource(R.drawable.tab_coin_follow_black);
                holder.row_my_sefaresh_follow_darkhasti.setText("Order " + hash_sabt_info.get("darkhasti").toString() + " Followers");
            }else if(hash_sabt_info.get("part").toString().equals("1")) {
                holder.row_my_sefaresh_follow_darkhasti_ic.setImageResource(R.drawable.tab_coin_like_black);
                holder.row_my_sefaresh_follow_darkhasti.setText("Order " + hash_sabt_info.get("darkhasti").toString() + " Likes");
            }else if(hash_sabt_info.get("part").toString().equals("2")) {
                holder.row_my_sefaresh_follow_darkhasti_ic.setImageResource(R.drawable.tab_coin_comment_black);
                holder.row_my_sefaresh_follow_darkhasti.setText("Order " + hash_sabt_info.get("darkhasti").toString() + " Comments");
            }else if(hash_sabt_info.get("part").toString().equals("3")) {
                holder.row_my_sefaresh_follow_darkhasti_ic.setImageResource(R.drawable.tab_coin_comment_black);
                holder.row_my_sefaresh_follow_darkhasti.setText("Order " + hash_sabt_info.get("darkhasti").toString() + " Views");
            }

            // Status "0", "1" and "2" map to in progress, completed and canceled, and any other
            // value shows an unknown label. Only completed gets the green colour. The colour is
            // resolved through Sefaresh.activity, not through the holder's own context.
            if (hash_sabt_info.get("status").toString().equals("0")) {
                holder.row_my_sefaresh_follow_status.setText("In Progress");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(R.color.TextOrange));
                try {
                    // Local drawables also go through Picasso here. The try only guards building
                    // the request.
                    Picasso.get().load(R.drawable.roman_orange).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (hash_sabt_info.get("status").toString().equals("1")) {
                holder.row_my_sefaresh_follow_status.setText("Completed");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(R.color.TextGreen));
                try {
                    Picasso.get().load(R.drawable.roman_green).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (hash_sabt_info.get("status").toString().equals("2")) {
                holder.row_my_sefaresh_follow_status.setText("Canceled");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(R.color.TextOrange));
                try {
                    Picasso.get().load(R.drawable.roman_orange_left).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                holder.row_my_sefaresh_follow_status.setText("Unknown!");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(R.color.TextOrange));
                try {
                    Picasso.get().load(R.drawable.roman_orange).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }else{
            if(hash_sabt_info.get("part").toString().equals("0")) {
                try {
                    Picasso.get().load(hash_sabt_info.get("pic_user").toString()).into(holder.row_my_sefaresh_follow_avatar);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                holder.row_my_sefaresh_follow_username_txt.setText("آیدی : ");
                holder.row_my_sefaresh_follow_username.setText("@" + hash_sabt_info.get("username_user").toString());
                holder.row_my_sefaresh_follow_username.setTextColor(Color.parseColor("#3b3b3b"));
                holder.row_my_sefaresh_follow_username.setOnClickListener(null);
            }else{
                try {
                    Picasso.get().load(hash_sabt_info.get("link_post").toString()).into(holder.row_my_sefaresh_follow_avatar);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                holder.row_my_sefaresh_follow_username_txt.setText("پست : ");
                holder.row_my_sefaresh_follow_username.setText("مشاهده پست");
                holder.row_my_sefaresh_follow_username.setTextColor(Color.parseColor("#26a1e9"));
                holder.row_my_sefaresh_follow_username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDetailMedia(hash_sabt_info.get("link_post").toString(),hash_sabt_info.get("text_post").toString());
                    }
                });
            }

            // Uses the same part-to-icon mapping as the English branch, including the shared
            // comment icon for "2" and "3" and the carried-over content for other values.
            if(hash_sabt_info.get("part").toString().equals("0")) {
                holder.row_my_sefaresh_follow_darkhasti_ic.setImageResource(R.drawable.tab_coin_follow_black);
                holder.row_my_sefaresh_follow_darkhasti.setText("سفارش " + hash_sabt_info.get("darkhasti").toString() + " فالوور");
            }else if(hash_sabt_info.get("part").toString().equals("1")) {
                holder.row_my_sefaresh_follow_darkhasti_ic.setImageResource(R.drawable.tab_coin_like_black);
                holder.row_my_sefaresh_follow_darkhasti.setText("سفارش " + hash_sabt_info.get("darkhasti").toString() + " لایک");
            }else if(hash_sabt_info.get("part").toString().equals("2")) {
                holder.row_my_sefaresh_follow_darkhasti_ic.setImageResource(R.drawable.tab_coin_comment_black);
                holder.row_my_sefaresh_follow_darkhasti.setText("سفارش " + hash_sabt_info.get("darkhasti").toString() + " کامنت");
            }else if(hash_sabt_info.get("part").toString().equals("3")) {
                holder.row_my_sefaresh_follow_darkhasti_ic.setImageResource(R.drawable.tab_coin_comment_black);
                holder.row_my_sefaresh_follow_darkhasti.setText("سفارش " + hash_sabt_info.get("darkhasti").toString() + " ویو");
            }

            // In this branch, every status except completed uses roman_orange_left, and completed
            // uses roman_green_left.
            if (hash_sabt_info.get("status").toString().equals("0")) {
                holder.row_my_sefaresh_follow_status.setText("درحال انجام");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(R.color.TextOrange));
                try {
                    Picasso.get().load(R.drawable.roman_orange_left).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (hash_sabt_info.get("status").toString().equals("1")) {
                holder.row_my_sefaresh_follow_status.setText("تکمیل شده");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(R.color.TextGreen));
                try {
                    Picasso.get().load(R.drawable.roman_green_left).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (hash_sabt_info.get("status").toString().equals("2")) {
                holder.row_my_sefaresh_follow_status.setText("لغو شده");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(R.color.TextOrange));
                try {
                    Picasso.get().load(R.drawable.roman_orange_left).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                holder.row_my_sefaresh_follow_status.setText("نامشخص!");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(R.color.TextOrange));
                try {
                    Picasso.get().load(R.drawable.roman_orange_left).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        // The left label shows "daryafti" and the right shows "darkhasti", which also serve as the
        // bar's progress and maximum.
        holder.row_my_sefaresh_follow_prog_min.setText(hash_sabt_info.get("daryafti").toString());
        holder.row_my_sefaresh_follow_prog_max.setText(hash_sabt_info.get("darkhasti").toString());
        // Both values must be integer text, or Integer.parseInt throws NumberFormatException and
        // binding fails. The maximum is set before the progress because ProgressBar clamps
        // progress to its current maximum. If the order were reversed, a recycled holder's smaller
        // old maximum would cut the new progress short. Example: darkhasti "200" and daryafti "50"
        // fill a quarter of the bar. A daryafti of "250" fills it completely while the label still
        // reads 250.
        holder.row_my_sefaresh_follow_prog.setMax(Integer.parseInt(hash_sabt_info.get("darkhasti").toString()));
        holder.row_my_sefaresh_follow_prog.setProgress(Integer.parseInt(hash_sabt_info.get("daryafti").toString()));
    }

    /**
     * Called by RecyclerView only when it needs a new holder, and it chooses the layout by
     * language. The parent is passed for layout parameters, and attach is false because
     * RecyclerView adds the view itself.
     */
    @Override
    public contentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView;

        // The language flag is read only when a holder is created. If it changes while holders
        // exist, those holders keep the old layout while binding switches to the new text.
        if(Application.isEnglish())
            itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_sefaresh_follow_en, parent, false);
        else
            itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_sefaresh_follow, parent, false);

        return new contentViewHolder(itemView);

    }

    /**
     * Reports one row per map. An empty list shows no rows, since no placeholder row is added.
     */
    @Override
    public int getItemCount() {
        return hash.size();
    }


}
